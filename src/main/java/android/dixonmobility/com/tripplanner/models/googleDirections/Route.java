/*
 * Gson fills legs and warnings from one entry of the routes array; a missing key leaves its list
 * null rather than empty.
 */
package android.dixonmobility.com.tripplanner.models.googleDirections;

import java.util.List;

/**
 * One route of a Directions answer.
 */
public class Route {
    private List<Leg> legs;
    private List<String> warnings;

    public List<Leg> getLegs() {
        return legs;
    }

    public List<String> getWarnings() {
        return warnings;
    }

    @Override
    public String toString() {
        return "Route [legs=" + legs + ", warnings=" + warnings + "]";
    }
}

/*
 * Gson fills routes from the answer's routes array; the list stays null when the JSON lacks that
 * key.
 */
package android.dixonmobility.com.tripplanner.models.googleDirections;

import java.util.List;

/**
 * A Google Directions answer, read by Gson.
 */
public class GoogleDirectionsResponse {
    private List<Route> routes;

    public List<Route> getRoutes() {
        return routes;
    }

    @Override
    public String toString() {
        return "GoogleDirectionsResponse [routes=" + routes + "]";
    }
}

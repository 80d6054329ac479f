/*
 * Holds a point as Gson reads it; lat and lng are primitives, so a missing key gives 0.0, not
 * null.
 */
package android.dixonmobility.com.tripplanner.models.googleDirections;

/**
 * A point in degrees.
 */
public class Location {
    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    @Override
    public String toString() {
        return "Location [lat=" + lat + ", lng=" + lng + "]";
    }
}

package android.dixonmobility.com.tripplanner.models.googleDirections;

/**
 * A line in Google's encoded polyline format.
 */
public class Polyline {
    private String points;

    public String getPoints() {
        return points;
    }

    @Override
    public String toString() {
        return "Polyline [points=" + points + "]";
    }
}

package android.dixonmobility.com.tripplanner.models.googleDirections;

/**
 * The vehicle of a line; type is BUS, SUBWAY, TRAIN, RAIL, TRAM, HEAVY_RAIL and so on.
 */
public class Vehicle {
    private String type;

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "Vehicle [type=" + type + "]";
    }
}

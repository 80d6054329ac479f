package android.dixonmobility.com.tripplanner.models.googleDirections;

/**
 * A stop where a ride starts or ends.
 */
public class TransitStop {
    private String name;

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "TransitStop [name=" + name + "]";
    }
}

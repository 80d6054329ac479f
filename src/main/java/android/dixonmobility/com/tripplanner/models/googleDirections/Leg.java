/*
 * Holds one leg as Gson reads it: its departure time, its duration and its steps in order. Any key
 * missing from the JSON leaves its field null.
 */
package android.dixonmobility.com.tripplanner.models.googleDirections;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A leg of a route, from one waypoint to the next.
 */
public class Leg {
    @SerializedName("departure_time")
    private TextValue departureTime;
    private TextValue duration;
    private List<Step> steps;

    public TextValue getDepartureTime() {
        return departureTime;
    }

    public TextValue getDuration() {
        return duration;
    }

    public List<Step> getSteps() {
        return steps;
    }

    @Override
    public String toString() {
        return "Leg [departureTime=" + departureTime + ", duration=" + duration + ", steps=" + steps + "]";
    }
}

/*
 * Holds the ride of a transit step as Gson reads it: stops, times, headsign, stop count and line.
 * SerializedName maps the snake_case keys. Every field is an object or boxed type, so each key
 * missing from the JSON leaves null.
 */
package android.dixonmobility.com.tripplanner.models.googleDirections;

import com.google.gson.annotations.SerializedName;

/**
 * The ride of a transit step.
 */
public class TransitDetails {
    @SerializedName("departure_stop")
    private TransitStop departureStop;
    @SerializedName("arrival_stop")
    private TransitStop arrivalStop;
    @SerializedName("departure_time")
    private TextValue departureTime;
    @SerializedName("arrival_time")
    private TextValue arrivalTime;
    private String headsign;
    /**
     * Integer rather than int, so a missing num_stops reads as null instead of a count of 0.
     */
    @SerializedName("num_stops")
    private Integer numStops;
    private Line line;

    public TransitStop getDepartureStop() {
        return departureStop;
    }

    public TransitStop getArrivalStop() {
        return arrivalStop;
    }

    public TextValue getDepartureTime() {
        return departureTime;
    }

    public TextValue getArrivalTime() {
        return arrivalTime;
    }

    public String getHeadsign() {
        return headsign;
    }

    public Integer getNumStops() {
        return numStops;
    }

    public Line getLine() {
        return line;
    }

    @Override
    public String toString() {
        return "TransitDetails [departureStop=" + departureStop + ", arrivalStop=" + arrivalStop + ", departureTime=" + departureTime + ", arrivalTime=" + arrivalTime + ", headsign=" + headsign + ", numStops=" + numStops + ", line=" + line + "]";
    }
}

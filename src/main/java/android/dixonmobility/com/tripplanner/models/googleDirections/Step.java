/*
 * Holds one step as Gson reads it, with SerializedName mapping each snake_case key onto its
 * camel-case field. Duration, locations, polyline and instructions describe the step itself.
 * transitDetails is read only from a transit_details key and is null when the JSON has none.
 */
package android.dixonmobility.com.tripplanner.models.googleDirections;

import com.google.gson.annotations.SerializedName;

/**
 * One step of a leg: a walk or a ride.
 */
public class Step {
    private TextValue duration;
    @SerializedName("travel_mode")
    private String travelMode;
    @SerializedName("html_instructions")
    private String htmlInstructions;
    @SerializedName("start_location")
    private Location startLocation;
    @SerializedName("end_location")
    private Location endLocation;
    /**
     * The step's path, still in its encoded form; Polyline only carries the string.
     */
    private Polyline polyline;
    @SerializedName("transit_details")
    private TransitDetails transitDetails;

    public TextValue getDuration() {
        return duration;
    }

    public String getTravelMode() {
        return travelMode;
    }

    public String getHtmlInstructions() {
        return htmlInstructions;
    }

    public Location getStartLocation() {
        return startLocation;
    }

    public Location getEndLocation() {
        return endLocation;
    }

    public Polyline getPolyline() {
        return polyline;
    }

    public TransitDetails getTransitDetails() {
        return transitDetails;
    }

    @Override
    public String toString() {
        return "Step [duration=" + duration + ", travelMode=" + travelMode + ", htmlInstructions=" + htmlInstructions + ", startLocation=" + startLocation + ", endLocation=" + endLocation + ", polyline=" + polyline + ", transitDetails=" + transitDetails + "]";
    }
}

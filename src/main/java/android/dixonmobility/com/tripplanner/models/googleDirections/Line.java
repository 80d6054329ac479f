/*
 * Holds a transit line as Gson reads it: long and short names, colours and vehicle. SerializedName
 * maps short_name and text_color onto the camel-case fields, and any key missing from the JSON
 * leaves its field null.
 */
package android.dixonmobility.com.tripplanner.models.googleDirections;

import com.google.gson.annotations.SerializedName;

/**
 * The transit line of a ride. The colours are "#rrggbb" text.
 */
public class Line {
    private String name;
    @SerializedName("short_name")
    private String shortName;
    private String color;
    @SerializedName("text_color")
    private String textColor;
    private Vehicle vehicle;

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public String getColor() {
        return color;
    }

    public String getTextColor() {
        return textColor;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    @Override
    public String toString() {
        return "Line [name=" + name + ", shortName=" + shortName + ", color=" + color + ", textColor=" + textColor + ", vehicle=" + vehicle + "]";
    }
}

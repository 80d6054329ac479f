package android.dixonmobility.com.tripplanner.models.googleDirections;

/**
 * A value with its text, such as a duration (value in seconds) or a time (value in epoch seconds).
 */
public class TextValue {
    private String text;
    private Long value;

    public String getText() {
        return text;
    }

    public Long getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "TextValue [text=" + text + ", value=" + value + "]";
    }
}

package android.dixonmobility.com.tripplanner.util;

/**
 * The app's screen measures, under the trip planner's package.
 */
public class Display extends com.obmevo.android.ttc.util.Display {
}

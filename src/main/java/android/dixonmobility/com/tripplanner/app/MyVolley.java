package android.dixonmobility.com.tripplanner.app;

/**
 * The trip planner shares the app's Volley queue.
 */
public class MyVolley extends com.obmevo.android.ttc.app.MyVolley {
}

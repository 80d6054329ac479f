package android.dixonmobility.com.tripplanner.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * The app's screen measures, plus dp to pixels by the display's own scaled density.
 */
public class Display extends com.obmevo.android.ttc.util.Display {

    public static float convertDpToPixel2(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}

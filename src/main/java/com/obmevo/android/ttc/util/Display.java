package com.obmevo.android.ttc.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.obmevo.android.ttc.R;

/**
 * Screen measures and the colours of each bus agency.
 */
public class Display {

    protected Display() {
    }

    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * The colour resource of an agency's tag text: agency 0 (TTC) is white on red.
     */
    public static int getTextColorForBusAgency(Context context, int agencyId) {
        return agencyId == 0 ? R.color.white : R.color.black;
    }

    /**
     * The colour resource of an agency's tag background.
     */
    public static int getColorForBusAgency(Context context, int agencyId) {
        return agencyId == 0 ? R.color.red : R.color.gray;
    }
}

package android.dixonmobility.com.tripplanner.listeners;

import android.content.Context;

/**
 * The app's row-tap listener, under the trip planner's package.
 */
public class RecyclerItemClickListener extends com.obmevo.android.ttc.listener.RecyclerItemClickListener {
    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        super(context, listener);
    }
}

package android.dixonmobility.com.tripplanner.fragment;

/**
 * The app's location-aware fragment, under the trip planner's package.
 */
public class BaseLocationAwareFragment extends com.obmevo.android.ttc.fragments.BaseLocationAwareFragment {
}

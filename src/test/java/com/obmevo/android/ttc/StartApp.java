/*
 * Two Robolectric tests that each build an activity through create, start and resume, pump the
 * main looper until the first screen has content, then draw the window's decor view into a bitmap
 * and save it as a PNG. The launcher test waits for the route list to fill before drawing. The
 * trip planner test draws after one short looper pass.
 */
package com.obmevo.android.ttc;

import static com.obmevo.android.ttc.TestSupport.waitUntil;

import android.app.Activity;
import android.dixonmobility.com.tripplanner.TripPlannerActivity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches an activity in Robolectric against the server that the transit.server
 * property names, lets its first screen load and writes what the screen shows to target/. Not a
 * test; the README runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp {

    @Test
    public void launcher() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView routes = activity.findViewById(R.id.recycler_view);
        // waitUntil runs the main looper in 20 ms steps until the list has at least one row, so
        // the picture shows the server's answer and not an empty list; it fails after 15 seconds.
        waitUntil(() -> routes.getAdapter().getItemCount() > 0);
        screen(activity, "screen-launcher.png");
    }

    @Test
    public void tripPlanner() throws Exception {
        screen(Robolectric.buildActivity(TripPlannerActivity.class).setup().get(), "screen-trip-planner.png");
    }

    static void screen(Activity activity, String name) throws Exception {
        // A condition that is already true still runs one 20 ms pass of the main looper, so
        // messages posted during setup are handled before drawing.
        waitUntil(() -> true);
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist,
        // or FileOutputStream throws FileNotFoundException.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality argument.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file.getAbsolutePath());
    }
}

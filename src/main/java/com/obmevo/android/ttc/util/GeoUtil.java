/*
 * Location.distanceTo gives metres, and dividing by 1609.344 gives miles: for example, 804.672 m
 * becomes 0.5.
 */
package com.obmevo.android.ttc.util;

import android.location.Location;

/**
 * Distances between places.
 */
public class GeoUtil {
    private static final double METRES_PER_MILE = 1609.344;

    public static double calcDistance(Location from, Location to) {
        return from.distanceTo(to) / METRES_PER_MILE;
    }
}

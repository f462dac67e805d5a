/*
 * Shared constants for a location refresh value and a path-refresh distance threshold.
 */
package com.meltatix.cmxsdk.location;

public class Config {

    public final static long LOCATION_REFRESH = 3000;
    public final static int MAX_FEET_TO_REFRESH_PATH = 10;
}

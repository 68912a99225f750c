package com.crashlytics.android;

/**
 * Stand-in for the crash reporting kit (not rebuilt here): nothing is reported.
 */
public class Crashlytics {
}

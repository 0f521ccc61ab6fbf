/*
 * Stand-in for the crash-reporting kit com.crashlytics.android.Crashlytics (a remote service, not
 * served by any registry): a kit that reports nothing, so that the app's start-up call runs.
 */
package com.crashlytics.android;

public class Crashlytics {
}

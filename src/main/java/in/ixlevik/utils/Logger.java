/*
 * Logging entry points used across these helpers; every overload has an empty body, so calls such
 * as Logger.show("Show()") produce no output and LOG_TAG is never read.
 */
package in.ixlevik.utils;

import android.content.Context;

public class Logger {

	private static final String LOG_TAG = "RFM";

	public static void show(String message) {
	}

    public static void show(float message) {
    }

    public static void show(int message) {
    }

    public static void show(boolean message) {
    }

    public static void show(Context context , int message) {
    }

    public static void show(Context context , String message) {
    }

    public static void show(Context context , float message) {
    }

    public static void show(Context context , boolean message) {
    }
}

// Stand-in for ExoPlayer 1's util.Util (com.google.android.exoplayer r1), which no registry
// serves: only the User-Agent the player sends.
package com.google.android.exoplayer.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class Util {

    private Util() {
    }

    /**
     * @return e.g. "MediaService/1.0 (Linux;Android 15) ExoPlayerLib" for the app's version name,
     *         or "?" as version when the package is not found
     */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE
                + ") ExoPlayerLib";
    }
}

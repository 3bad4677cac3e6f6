/*
 * Writes a player session to logcat under one tag. startSession fixes the time base. Each state,
 * info and error callback then prints its values with the seconds elapsed since that base, to two
 * decimals. It implements all three DemoPlayer listener interfaces, so one instance can be
 * attached to each.
 */
package in.ixlevik.exoplayer;

import android.os.SystemClock;
import android.util.Log;

import java.util.Locale;

/**
 * Logs a player session's state changes, info events and errors with the time since
 * startSession(), in seconds.
 */
public class EventLogger implements DemoPlayer.Listener, DemoPlayer.InfoListener,
        DemoPlayer.InternalErrorListener {

    private static final String TAG = "EventLogger";

    /**
     * Zero until startSession runs, so times logged before it are measured from device boot and
     * read large.
     */
    private long sessionStartTimeMs;

    public void startSession() {
        sessionStartTimeMs = SystemClock.elapsedRealtime();
        Log.d(TAG, "start [0]");
    }

    public void endSession() {
        Log.d(TAG, "end [" + getSessionTimeString() + "]");
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, "state [" + getSessionTimeString() + ", " + playWhenReady + ", "
                + getStateString(playbackState) + "]");
    }

    @Override
    public void onError(Exception e) {
        Log.e(TAG, "playerFailed [" + getSessionTimeString() + "]", e);
    }

    /**
     * Logged without a session time, unlike the other callbacks.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.d(TAG, "videoSizeChanged [" + width + ", " + height + ", " + unappliedRotationDegrees
                + ", " + pixelWidthHeightRatio + "]");
    }

    @Override
    public void onInfo(int what, int extra) {
        Log.d(TAG, "info [" + getSessionTimeString() + ", " + what + ", " + extra + "]");
    }

    @Override
    public void onRendererInitializationError(Exception e) {
        Log.e(TAG, "internalError [" + getSessionTimeString() + ", rendererInitError]", e);
    }

    private String getSessionTimeString() {
        // Example: a start at 10000 ms and a call at 12500 ms give 2500 / 1000f = 2.5, printed
        // "2.50". Locale.US keeps the decimal separator a dot.
        return String.format(Locale.US, "%.2f", (SystemClock.elapsedRealtime() - sessionStartTimeMs) / 1000f);
    }

    /**
     * The letters follow DemoPlayer's constants 1, 3, 4 and 5; any other value, such as 2, logs
     * "?".
     */
    private static String getStateString(int state) {
        switch (state) {
            case DemoPlayer.STATE_IDLE:
                return "I";
            case DemoPlayer.STATE_BUFFERING:
                return "B";
            case DemoPlayer.STATE_READY:
                return "R";
            case DemoPlayer.STATE_ENDED:
                return "E";
            default:
                return "?";
        }
    }
}

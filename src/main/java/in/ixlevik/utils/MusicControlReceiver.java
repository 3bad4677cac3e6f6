/*
 * Turns hardware media-button presses into the app's own broadcasts: the play, pause, next and
 * previous keys become the actions PLAY_CRNT_ITEM, PAUSE_CRNT_ITEM, PLAY_NEXT_ITEM and
 * PLAY_PREV_ITEM. These are sent through the context the receiver was called with. onReceive
 * stores that context before it passes the key event to onMediaButtonClick, which needs the
 * context to send. The audio-becoming-noisy action and the play/pause, headset-hook and stop keys
 * are only logged.
 */
package in.ixlevik.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

public class MusicControlReceiver extends BroadcastReceiver {
    private final String TAG = "RFM";
    /**
     * Set on each onReceive call and read by onMediaButtonClick; it is null until the first
     * broadcast arrives.
     */
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, " ACTION : MusicIntent of onReceive" + intent.getAction());
        // Must run before onMediaButtonClick, which sends its broadcasts through this field.
        this.context = context;
        if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            Log.d(TAG, "ACTION: ACTION_AUDIO_BECOMING_NOISY ");
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            Bundle extras = intent.getExtras();
            // A media-button intent carries its key event in the EXTRA_KEY_EVENT extra.
            KeyEvent keyEvent = (KeyEvent) extras.get(Intent.EXTRA_KEY_EVENT);
            Log.d(TAG, "ACTION: ACTION_MEDIA_BUTTON ");
            onMediaButtonClick(keyEvent);
        }
    }

    private void onMediaButtonClick(KeyEvent event) {
        Log.d("TEST", "onMediaButtonClick : " + event.getKeyCode());
        // A press arrives as a key-down and a key-up event; only the key-down sends the broadcast.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        // Only play, pause, next and previous send a broadcast; any other key code has no effect
        // beyond logging.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                Log.e(TAG, "ACTION: KEYCODE_MEDIA_PLAY_PAUSE ");
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                Log.e(TAG, "***** ACTION: KEYCODE_MEDIA_PLAY ");
                Intent playIntent = new Intent();
                playIntent.setAction("PLAY_CRNT_ITEM");
                context.sendBroadcast(playIntent);
                break;

            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                Intent pauseIntent = new Intent();
                pauseIntent.setAction("PAUSE_CRNT_ITEM");
                context.sendBroadcast(pauseIntent);
                Log.e(TAG, "***** ACTION: KEYCODE_MEDIA_PAUSE ");
                break;

            case KeyEvent.KEYCODE_MEDIA_STOP:
                Log.e(TAG, "***** ACTION: KEYCODE_MEDIA_STOP ");
                break;

            case KeyEvent.KEYCODE_MEDIA_NEXT:
                Log.e(TAG, "***** ACTION: KEYCODE_MEDIA_NEXT ");
                Intent nextIntent = new Intent();
                nextIntent.setAction("PLAY_NEXT_ITEM");
                context.sendBroadcast(nextIntent);
                break;

            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                Log.e(TAG, "***** ACTION: KEYCODE_MEDIA_PREV ");
                Intent previousIntent = new Intent();
                previousIntent.setAction("PLAY_PREV_ITEM");
                context.sendBroadcast(previousIntent);
                break;

        }
    }
}

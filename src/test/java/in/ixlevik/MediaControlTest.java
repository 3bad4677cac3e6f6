/*
 * Sends media buttons, Bluetooth and headset broadcasts and audio focus changes to a playing
 * radio, then checks the state codes its callback records. Each test starts from the play of
 * station 250201 in setUp, whose codes 7, 10 and 8 begin every expected list. TestHost.runService
 * is called after each event so the service handles the request before the checks.
 */
package in.ixlevik;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

import in.ixlevik.utils.MusicControlReceiver;

import static in.ixlevik.PlaybackTest.station;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MediaControlTest extends TestHost {

    private PlaybackTest.Radio radio;

    @Before
    public void setUp() {
        // Radio registers itself as the app callback, so states collects from this point on.
        radio = new PlaybackTest.Radio();
        radio.app.play(station("250201"));
        TestHost.runService();
    }

    @Test
    public void mediaButtonsControlThePlayer() {
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        // After the first 7, 10, 8, next and previous each add one 17, and playback stays on.
        assertEquals(Arrays.asList(7, 10, 8, 17, 17), radio.states);
        assertTrue(radio.app.isPlaying());

        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        // Pause adds 11, and play repeats 7, 10, 8 for the same station.
        assertEquals(Arrays.asList(7, 10, 8, 17, 17, 11, 7, 10, 8), radio.states);
        assertEquals("250201", radio.last.getStationModel().getStationId());

        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(Arrays.asList(7, 10, 8, 17, 17, 11, 7, 10, 8, 17), radio.states);
    }

    @Test
    public void bluetoothOffOrDisconnectedAndHeadsetUnplugStop() {
        Intent off = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
        Intent disconnected = new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTED);
        Intent unplugged = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0);
        // Each event must end in 11; the station is then played again so that the next event also
        // starts from playing.
        for (Intent intent : Arrays.asList(off, disconnected, unplugged)) {
            radio.app.sendBroadcast(intent);
            TestHost.runService();
            assertEquals(11, (int) radio.states.get(radio.states.size() - 1));
            radio.app.play(station("250201"));
            TestHost.runService();
        }
        // Four play sequences of 7, 10, 8, with an 11 after each of the first three.
        assertEquals(Arrays.asList(7, 10, 8, 11, 7, 10, 8, 11, 7, 10, 8, 11, 7, 10, 8), radio.states);
    }

    @Test
    public void audioFocusLossStopsAndGainAfterTransientLossReplays() {
        AudioManager.OnAudioFocusChangeListener service = shadowOf((AudioManager) radio.app
                .getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        TestHost.runService();
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        TestHost.runService();
        // A transient loss stops with 11, and the gain that follows replays with 7, 10, 8.
        assertEquals(Arrays.asList(7, 10, 8, 11, 7, 10, 8), radio.states);

        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        TestHost.runService();
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        TestHost.runService();
        // A permanent loss stops with 11, and the later gain adds nothing.
        assertEquals(Arrays.asList(7, 10, 8, 11, 7, 10, 8, 11), radio.states);
    }

    /** A media button press as the system delivers it to the app's receiver: key down, then up. */
    private void press(int keyCode) {
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // setClass makes each broadcast explicit, so it goes straight to MusicControlReceiver.
            radio.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .setClass(radio.app, MusicControlReceiver.class)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
        }
        // One runService call covers both key events.
        TestHost.runService();
    }
}

/*
 * Tests the playback path: AppApplication's play, stop, exit and resume calls go through the
 * playback service to the MediaPlayerCallback, and Radio records each reported state code and
 * metadata. Cases cover the guards against repeat plays and empty links, the failure path when a
 * stream throws or buffers past the limit, and how network class, signal and head unit connection
 * change the outcome and the dialog flag. setUp and tearDown swap NetworkInfoManager's
 * process-wide readings, so each test starts with none known and later tests get the earlier
 * readings back. station and Radio are package-visible and are reused by the media control and
 * notification tests.
 */
package in.ixlevik;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bosch.internal.networkmanager.NetworkInfoManager;
import com.bosch.internal.networkmanager.datattypes.NetworkType;
import com.bosch.internal.networkmanager.datattypes.SignalLevel;
import com.bosch.internal.networkmanager.models.NetworkInfo;
import com.bosch.myspin.serversdk.MySpinServerSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import in.ixlevik.interfaces.MediaPlayerCallback;
import in.ixlevik.models.MetadataModel;
import in.ixlevik.models.StationModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaybackTest extends TestHost {

    /**
     * The readings in place before the test, put back in tearDown.
     */
    private NetworkInfo network;

    /** The network manager's readings are process-wide: each test starts with none known. */
    @Before
    public void setUp() {
        network = NetworkInfoManager.getInstance().getNetworkInfo();
        NetworkInfoManager.getInstance().setNetworkInfo(new NetworkInfo());
    }

    @After
    public void tearDown() {
        NetworkInfoManager.getInstance().setNetworkInfo(network);
    }

    @Test
    public void playStopAndExitReachTheCallback() {
        Radio radio = new Radio();
        radio.app.play(station("250201"));
        TestHost.runService();
        // A successful play reports 7, 10, 8; stop adds 11; exit adds another 11 and then 16, and
        // stops the service.
        assertEquals(Arrays.asList(7, 10, 8), radio.states);
        assertTrue(radio.app.isPlaying());
        assertEquals("250201", radio.last.getStationModel().getStationId());

        radio.app.stop(false);
        TestHost.runService();
        assertEquals(Arrays.asList(7, 10, 8, 11), radio.states);
        assertFalse(radio.app.isPlaying());

        radio.app.exitApp();
        TestHost.runService();
        assertEquals(Arrays.asList(7, 10, 8, 11, 11, 16), radio.states);
        assertFalse("service stopped", TestHost.serviceRunning());
    }

    @Test
    public void playGuards() {
        Radio radio = new Radio();
        radio.app.play(station("250201"));
        TestHost.runService();
        // A repeat of the station already playing, then a station with an empty link; neither one
        // reaches the service.
        radio.app.play(station("250201"));
        StationModel noLink = station("250202");
        noLink.setStreamLink("");
        radio.app.play(noLink);
        assertNull("nothing asked of the service", shadowOf(radio.app).peekNextStartedService());

        radio.app.play(station("250202"));
        TestHost.runService();
        // A different station with a link replaces the current one: 11 for the old station, then
        // 7, 10, 8.
        assertEquals(Arrays.asList(7, 10, 8, 11, 7, 10, 8), radio.states);
        assertEquals("250202", radio.last.getStationModel().getStationId());
    }

    @Test
    public void failingStreamEndsInTheFailurePath() {
        Radio radio = new Radio();
        StationModel station = station("250201");
        ShadowMediaPlayer.addException(DataSource.toDataSource(station.getStreamLink()), new IOException());

        // No known network class or signal: stopped, and the app is asked to show its dialog.
        radio.app.play(station);
        TestHost.runService();
        // The failure path reports 7 and then 11, with no 10.
        assertEquals(Arrays.asList(7, 11), radio.states);
        assertTrue(radio.app.getMessageHandler().shouldShowDialog());

        // A good Wi-Fi network: the station itself failed.
        NetworkInfoManager.getInstance().setNetworkType(NetworkType.WIFI);
        NetworkInfoManager.getInstance().setSignalLevel(SignalLevel.GOOD);
        radio.app.play(station);
        TestHost.runService();
        // With good Wi-Fi the failure is reported as 9 instead, no dialog is wanted, and the wake
        // lock is released.
        assertEquals(Arrays.asList(7, 11, 7, 9), radio.states);
        assertFalse(radio.app.getMessageHandler().shouldShowDialog());
        assertFalse("wake lock kept", ShadowPowerManager.getLatestWakeLock().isHeld());

        // No connection while the head unit is connected: stopped, and resumePlay tries again.
        MySpinServerSDK.sharedInstance().setConnected(true);
        // Screens that earlier tests left started hear the process-wide head unit connect and
        // take the callback; this test has none, so it takes it back.
        TestHost.runService();
        radio.app.setCallback(radio);
        // With no active network while the head unit is connected, the result is 7, 11 and the
        // dialog flag; resumePlay makes the same attempt again.
        shadowOf((ConnectivityManager) radio.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        radio.app.play(station);
        TestHost.runService();
        assertEquals(Arrays.asList(7, 11, 7, 9, 7, 11), radio.states);
        assertTrue(radio.app.getMessageHandler().shouldShowDialog());
        radio.app.resumePlay();
        TestHost.runService();
        assertEquals(Arrays.asList(7, 11, 7, 9, 7, 11, 7, 11), radio.states);
    }

    @Test
    public void bufferingLongerThan15SecondsFails() {
        Radio radio = new Radio();
        StationModel slow = station("250201");
        // Preparation takes 60 s, far beyond the wait that the following 16 s idle crosses, so 7,
        // 10 are followed by 11 and the dialog flag.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(slow.getStreamLink()),
                new ShadowMediaPlayer.MediaInfo(3600000, 60000));
        radio.app.play(slow);
        TestHost.runService();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        TestHost.runService();
        assertEquals(Arrays.asList(7, 10, 11), radio.states);
        assertTrue(radio.app.getMessageHandler().shouldShowDialog());

        // Ready within the wait: the timer is cancelled and the station keeps playing.
        StationModel late = station("250202");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(late.getStreamLink()),
                new ShadowMediaPlayer.MediaInfo(3600000, 5000));
        radio.app.play(late);
        TestHost.runService();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        TestHost.runService();
        assertEquals(Arrays.asList(7, 10, 11, 7, 10, 8), radio.states);

        // Stopped while buffering: the timer goes with the station, so no failure follows.
        radio.app.play(slow);
        TestHost.runService();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        radio.app.stop(false);
        TestHost.runService();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        TestHost.runService();
        assertEquals(Arrays.asList(7, 10, 11, 7, 10, 8, 11, 7, 10, 11), radio.states);
        assertFalse(radio.app.getMessageHandler().shouldShowDialog());

        // A good Wi-Fi network: the station itself failed, and its locks are let go.
        NetworkInfoManager.getInstance().setNetworkType(NetworkType.WIFI);
        NetworkInfoManager.getInstance().setSignalLevel(SignalLevel.GOOD);
        radio.app.play(slow);
        TestHost.runService();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        TestHost.runService();
        // With good Wi-Fi a buffer timeout also ends in 9, and the wake lock is released.
        assertEquals(9, (int) radio.states.get(radio.states.size() - 1));
        assertFalse("wake lock kept", ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** The metadata report comes 10 s after ready; a stop drops the pending one. */
    @Test
    public void metadataFollowsReady() throws Exception {
        Radio radio = new Radio();
        radio.app.play(station("250201"));
        TestHost.runService();
        radio.app.stop(false);
        TestHost.runService();
        radio.app.play(station("250201"));
        TestHost.runService();
        // A wall-clock wait: the loop sleeps in real time and idles the main looper so posted
        // callbacks are delivered, giving up after 15 s.
        long ready = System.currentTimeMillis();
        while (radio.metadata.isEmpty() && System.currentTimeMillis() < ready + 15000) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked against 8 s, below the stated 10 s delay.
        assertTrue(System.currentTimeMillis() - ready >= 8000);
        // One more second and idle confirm that the stopped first play never reports: exactly one
        // metadata arrives, for the second play.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, radio.metadata.size());
        assertEquals("250201", radio.metadata.get(0).getStationModel().getStationId());
        assertEquals(Arrays.asList(7, 10, 8, 11, 7, 10, 8), radio.states);
    }

    /** A station from the stand-in directory, as its station list gives it. */
    static StationModel station(String id) {
        // Name, link, genre and logo URL all follow from the id; for example, 250201 gives the
        // name Station 250201 and the genre Genre 250201, which the notification test expects.
        StationModel model = new StationModel(id, "Station " + id,
                "http://127.0.0.1:18089/stream/" + id + ".mp3", "MP3", "Genre " + id, "India");
        model.setImageUrl("http://127.0.0.1:18089/images/300/300_" + id + ".png");
        return model;
    }

    /** The app's player as the system runs it; the callback records what it reports. */
    static class Radio implements MediaPlayerCallback {
        /**
         * The Robolectric application cast to AppApplication; the constructor makes this Radio its
         * callback, replacing any earlier callback.
         */
        final AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        final List<Integer> states = new ArrayList<>();
        final List<MetadataModel> metadata = new ArrayList<>();
        /**
         * The metadata passed with the most recent state change.
         */
        MetadataModel last;

        Radio() {
            app.setCallback(this);
        }

        /** The service's notification as the system shows it, or null. */
        android.app.Notification notification() {
            // Reads notification id 110110 from the shadow NotificationManager.
            return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                    .getNotification(110110);
        }

        @Override
        public void updateFavoriteSelected(boolean isSelected) {
        }

        @Override
        public void onMetaDataChange(MetadataModel metadataModel) {
            metadata.add(metadataModel);
        }

        @Override
        public void onMediaStateChange(int state, MetadataModel metadataModel) {
            states.add(state);
            last = metadataModel;
        }
    }
}

/*
 * Tests how the app reads network quality and acts on it. Telephony data-connection type and LTE
 * signal, Wi-Fi RSSI broadcasts and connectivity broadcasts feed the tracked network in
 * NetworkInfoManager and NetworkHandler; the application turns that network into a state code and
 * retry messages. broadcast sends an intent and idles the main looper so that receivers run at
 * once. mobile pushes a data connection and then a signal strength through the telephony shadow.
 * setUp resets the tracked network and tearDown resets the Wi-Fi level share, since both outlive a
 * single test.
 */
package in.ixlevik;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.bosch.internal.networkmanager.NetworkHandler;
import com.bosch.internal.networkmanager.NetworkInfoManager;
import com.bosch.internal.networkmanager.NetworkMessage;
import com.bosch.internal.networkmanager.models.NetworkInfo;
import com.bosch.myspin.serversdk.MySpinServerSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import in.ixlevik.activities.MySpinHomeActivity;
import in.ixlevik.models.StationModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NetworkQualityTest extends TestHost {

    /**
     * The Robolectric application that broadcasts are sent from and system services are read from.
     */
    private Application app;
    private StationModel station;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        station = new StationModel("250201", "Sai", "http://127.0.0.1:18089/stream/250201.mp3", "MP3", "", "India");
        // The tracked network lives in a singleton; a new process starts with all values unknown.
        NetworkInfoManager.getInstance().setNetworkInfo(new NetworkInfo());
    }

    @After
    public void tearDown() {
        // The Wi-Fi level share is static in ShadowWifiManager; setting it back to 1 keeps later
        // tests from seeing a weak Wi-Fi level.
        ShadowWifiManager.setSignalLevelInPercent(1f);
    }

    @Test
    public void weakMobileSignalGivesRetryDialogThatReplays() {
        Robolectric.buildActivity(MySpinHomeActivity.class).setup();
        // Any attempt to open this stream throws IOException, which drives playback into its
        // failure path.
        ShadowMediaPlayer.addException(DataSource.toDataSource(station.getStreamLink()), new IOException());
        AppApplication.getInstance().play(station);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        mobile(TelephonyManager.NETWORK_TYPE_LTE, -110);
        TestHost.runService();

        // LTE at an RSRP of -110 counts as poor signal, so the failure shows the weak-signal
        // message.
        assertEquals("Could not play due to weak signal", TestHost.dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_myspin_dialog_retry_button).performClick();
        Intent replay = shadowOf(app).getNextStartedService();
        // The retry button sends the same station to the service again with request_play_state 1.
        assertEquals(1, replay.getIntExtra("request_play_state", -1));
        assertEquals("250201", ((StationModel) replay.getSerializableExtra("service_media_request_play_model")).getStationId());
    }

    @Test
    public void trackedNetworkMapsToRetryCodes() {
        Robolectric.buildActivity(MySpinHomeActivity.class).setup();
        AppApplication application = AppApplication.getInstance();
        application.play(station);
        // Before any network reading arrives, the state is 1.
        assertEquals(1, application.getCurrentNetworkState());

        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Traced values: HSPA at -110 gives 2, EDGE at -90 gives 3, GPRS at -110 gives 4, and LTE
        // at -100 gives -1.
        mobile(TelephonyManager.NETWORK_TYPE_HSPA, -110);
        assertEquals(2, application.getCurrentNetworkState());
        mobile(TelephonyManager.NETWORK_TYPE_EDGE, -90);
        assertEquals(3, application.getCurrentNetworkState());
        mobile(TelephonyManager.NETWORK_TYPE_GPRS, -110);
        assertEquals(4, application.getCurrentNetworkState());
        mobile(TelephonyManager.NETWORK_TYPE_LTE, -100);
        assertEquals(-1, application.getCurrentNetworkState());

        // Makes Wi-Fi the connected network so that the following RSSI broadcasts decide the
        // state.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Robolectric's WifiManager turns an RSSI into a level by this share, not by the value.
        ShadowWifiManager.setSignalLevelInPercent(0.25f);
        broadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -85));
        // At a 0.25 share the state is 5; at 0.75 it is -1, the same as strong LTE.
        assertEquals(5, application.getCurrentNetworkState());
        ShadowWifiManager.setSignalLevelInPercent(0.75f);
        broadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -60));
        assertEquals(-1, application.getCurrentNetworkState());
    }

    @Test
    public void networkHandlerReportsSignalLossAndUnregisters() {
        List<NetworkMessage> messages = new ArrayList<>();
        NetworkHandler handler = NetworkHandler.getInstance();
        // The application is registered before the listener; messages then collects every reported
        // message.
        handler.registerApplication(app);
        handler.registerForNetworkStateChange(messages::add);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        mobile(TelephonyManager.NETWORK_TYPE_LTE, -110);
        assertEquals(NetworkMessage.POOR_SIGNAL, messages.get(messages.size() - 1));
        mobile(TelephonyManager.NETWORK_TYPE_LTE, -130);
        assertEquals(NetworkMessage.NO_SIGNAL, messages.get(messages.size() - 1));
        // After NO_SIGNAL, isNetworkAvailable still reports true.
        assertTrue(handler.isNetworkAvailable());

        handler.unregisterNetworkStateChange();
        // The second unregister must not throw; afterwards isNetworkAvailable reports false.
        handler.unregisterNetworkStateChange();
        assertFalse(handler.isNetworkAvailable());
    }

    @Test
    public void internetBackDismissesNoInternetDialogAndResumes() {
        MySpinServerSDK.sharedInstance().setConnected(true);
        Robolectric.buildActivity(MySpinHomeActivity.class).setup();
        // The stream never gets ready, so the service's buffer timer decides.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3600000, -1));
        AppApplication.getInstance().play(station);
        TestHost.runService();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Keeps the current active network so it can be restored later.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Sixteen seconds on the main clock is enough for the buffer timer to fire while no
        // network is active.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        Dialog noInternet = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.myspin_connection_weak_message), TestHost.dialogText());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertFalse(noInternet.isShowing());
        // Once the network is back the dialog is dismissed and runService is expected to return 6;
        // playback is on again.
        assertEquals(6, TestHost.runService());
        assertTrue(AppApplication.getInstance().isPlaying());
    }

    @Test
    public void usbConnectionWhilePlayingStopsPlayback() {
        Robolectric.buildActivity(MySpinHomeActivity.class).setup();
        AppApplication.getInstance().play(station);
        TestHost.runService();
        assertTrue(AppApplication.getInstance().isPlaying());

        broadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", false));
        // A USB state broadcast with connected set to false asks nothing of the service.
        assertNull(shadowOf(app).getNextStartedService());
        broadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true));
        // Connected set to true while playing gives 3 from runService and stops playback.
        assertEquals(3, TestHost.runService());
        assertFalse(AppApplication.getInstance().isPlaying());
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Idling runs the receivers and any work they post before the caller checks state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Telephony reports a data connection of this type and an LTE signal of this RSRP. */
    private void mobile(int networkType, int rsrp) {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The data connection state goes straight to the last PhoneStateListener the app
        // registered, and is pushed before the signal strength is set.
        shadowOf(telephony).getListener().onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, networkType);
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Collections.singletonList(CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).build())).build());
    }
}

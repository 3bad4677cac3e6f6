/*
 * Tests how screens react to the head unit SDK's connection state and vehicle data, driving both
 * through the shared MySpinServerSDK instance. A connection change recreates the home screen,
 * switching between the vertical phone button column and the horizontal car row, even when the
 * change arrives while the screen is stopped. The country screen instead keeps its instance and
 * sends the playback service a stop request. Vehicle data under key 3 with a value of true or
 * false switches the toolbars of started screens between the night colour and white. The main
 * looper is idled after connection changes so that posted work runs before the checks.
 */
package in.ixlevik;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.bosch.myspin.serversdk.MySpinServerSDK;
import com.bosch.myspin.serversdk.vehicledata.MySpinVehicleData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;

import in.ixlevik.activities.MySpinCountryActivity;
import in.ixlevik.activities.MySpinHomeActivity;
import in.ixlevik.activities.MySpinPlayerActivity;
import in.ixlevik.activities.MySpinRecentActivity;
import in.ixlevik.models.StationModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class HeadUnitTest extends TestHost {

    /**
     * Process-wide SDK instance; the tests set the head unit's connection and vehicle data through
     * it.
     */
    private final MySpinServerSDK sdk = MySpinServerSDK.sharedInstance();

    @Test
    public void connectionChangeRebuildsTheHomeScreen() {
        ActivityController<MySpinHomeActivity> home = Robolectric.buildActivity(MySpinHomeActivity.class).setup();
        MySpinHomeActivity phone = home.get();
        assertEquals(LinearLayout.VERTICAL, buttonRow(phone));

        sdk.setConnected(true);
        shadowOf(Looper.getMainLooper()).idle();
        // The connection change recreated the activity, so the controller now holds a new
        // instance.
        assertNotSame(phone, home.get());
        assertEquals(LinearLayout.HORIZONTAL, buttonRow(home.get()));

        // A change while the screen is stopped is caught when it starts again.
        home.pause().stop();
        sdk.setConnected(false);
        home.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LinearLayout.VERTICAL, buttonRow(home.get()));
    }

    @Test
    public void countryScreenStopsPlaybackOnDisconnectInsteadOfRebuilding() {
        sdk.setConnected(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MySpinCountryActivity.class)
                .putExtra(MySpinCountryActivity.EXTRA_COUNTRY_LIST, new ArrayList<>());
        ActivityController<MySpinCountryActivity> country = Robolectric.buildActivity(MySpinCountryActivity.class, intent).setup();
        MySpinCountryActivity shown = country.get();
        AppApplication.getInstance().play(new StationModel("250201", "Sai", "http://127.0.0.1:18089/stream/250201.mp3", "MP3", "", "India"));
        // Takes the play request off the queue, so the next started service read is the one the
        // disconnect causes.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();

        sdk.setConnected(false);
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame shows that the country screen was not recreated.
        assertSame(shown, country.get());
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The disconnect is expected to send the service request_play_state 3.
        assertEquals(3, request.getIntExtra("request_play_state", -1));
    }

    @Test
    public void nightModeFromVehicleDataColoursTheToolbars() {
        sdk.setConnected(true);
        // The home screen's toolbar belongs to its fragment, the recent screen's to the activity.
        Activity home = Robolectric.buildActivity(MySpinHomeActivity.class).setup().get();
        Activity recent = Robolectric.buildActivity(MySpinRecentActivity.class).setup().get();
        // The expected night colour is read from resources rather than written as a number.
        int night = ContextCompat.getColor(home, R.color.night_toolbar_color);

        // The value arrives as the string true inside a single-entry map under the key value.
        sdk.setVehicleData(3, new MySpinVehicleData(Collections.singletonMap("value", "true")));
        assertEquals(night, toolbarColour(home));
        assertEquals(night, toolbarColour(recent));
        // A screen opened while night mode is on starts in night colours.
        home.findViewById(R.id.id_myspin_player_button).performClick();
        Activity player = next(MySpinPlayerActivity.class);
        // The player, opened while night mode was on, starts with the night toolbar.
        assertEquals(night, toolbarColour(player));

        // A false value restores white on all three screens, including the player opened during
        // night mode.
        sdk.setVehicleData(3, new MySpinVehicleData(Collections.singletonMap("value", "false")));
        assertEquals(Color.WHITE, toolbarColour(home));
        assertEquals(Color.WHITE, toolbarColour(recent));
        assertEquals(Color.WHITE, toolbarColour(player));
    }

    private static int buttonRow(Activity home) {
        // The orientation of the layout holding the country button tells the phone layout from the
        // car layout.
        return ((LinearLayout) home.findViewById(R.id.id_myspin_home_country_button).getParent()).getOrientation();
    }

    private static int toolbarColour(Activity activity) {
        // The cast assumes a plain ColorDrawable background; any other drawable makes it throw
        // ClassCastException.
        return ((ColorDrawable) activity.findViewById(R.id.id_myspin_toolbar).getBackground()).getColor();
    }
}

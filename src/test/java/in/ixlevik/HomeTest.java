/*
 * Checks the home screen's layout choice and its button guards. With no active network, each of
 * the five buttons adds the weak-connection dialog and starts no activity. With no stored
 * favourites or recent stations, those two buttons show their empty-list dialogs instead.
 */
package in.ixlevik;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.LinearLayout;

import com.bosch.myspin.serversdk.MySpinServerSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import in.ixlevik.activities.MySpinHomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends TestHost {

    private static MySpinHomeActivity home() {
        // Builds a fresh, fully set-up home screen on each call, so its layout reflects the SDK
        // state at that moment.
        return Robolectric.buildActivity(MySpinHomeActivity.class).setup().get();
    }

    /** The phone layout stacks the buttons; with a head unit the car layout sets them in a row. */
    private static int buttonOrientation(MySpinHomeActivity home) {
        return ((LinearLayout) home.findViewById(R.id.id_myspin_home_country_button).getParent()).getOrientation();
    }

    @Test
    public void phoneLayoutOrCarLayoutWithHeadUnit() {
        assertEquals(LinearLayout.VERTICAL, buttonOrientation(home()));
        MySpinServerSDK.sharedInstance().setConnected(true);
        // The second home screen is built after connecting, so it takes the car layout.
        assertEquals(LinearLayout.HORIZONTAL, buttonOrientation(home()));
    }

    @Test
    public void everyButtonOfflineShowsNoInternetDialog() {
        MySpinHomeActivity home = home();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the offline condition that the buttons check.
        shadowOf(cm).setActiveNetworkInfo(null);
        String message = home.getString(R.string.myspin_connection_weak_message);
        int[] ids = {R.id.id_myspin_home_country_button, R.id.id_myspin_home_favorite_button,
                R.id.id_myspin_home_recent_button, R.id.id_myspin_home_search_button, R.id.id_myspin_player_button};
        for (int i = 0; i < ids.length; i++) {
            home.findViewById(ids[i]).performClick();
            // Dialogs accumulate across presses, so after press i the count is i + 1, one new
            // dialog per button.
            assertEquals(i + 1, ShadowDialog.getShownDialogs().size());
            assertEquals(message, TestHost.dialogText());
            // getNextStartedActivity consumes the started intent, so each press is checked on its
            // own.
            assertNull(shadowOf(home).getNextStartedActivity());
        }
    }

    @Test
    public void emptyFavouritesAndRecentShowDialogs() {
        MySpinHomeActivity home = home();
        home.findViewById(R.id.id_myspin_home_favorite_button).performClick();
        assertEquals(home.getString(R.string.myspin_empty_favorites), TestHost.dialogText());
        home.findViewById(R.id.id_myspin_home_recent_button).performClick();
        assertEquals(home.getString(R.string.myspin_empty_recent), TestHost.dialogText());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}

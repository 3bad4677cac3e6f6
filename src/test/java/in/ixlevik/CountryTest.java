/*
 * Robolectric tests of the country screen against the local DirectoryServer. They cover the list
 * built from the server's countries, the filter box with its no-match dialog, and the error dialog
 * when the server is down. The helpers open the screen from home, advance the main looper, and
 * read the row texts a RecyclerView has laid out for any list and text view ids.
 */
package in.ixlevik;

import android.app.Activity;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import in.ixlevik.activities.MySpinCountryActivity;
import in.ixlevik.activities.MySpinHomeActivity;
import in.ixlevik.models.CountryModel;
import radiodirectory.DirectoryServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CountryTest extends TestHost {

    /** Home screen, country button, and the country screen the app opens with the server's list. */
    static MySpinCountryActivity openCountries() {
        // setup() takes the activity through create, start and resume, so the button exists before
        // it is clicked.
        Robolectric.buildActivity(MySpinHomeActivity.class).setup().get()
                .findViewById(R.id.id_myspin_home_country_button).performClick();
        return TestHost.next(MySpinCountryActivity.class);
    }

    /** Runs the main looper through a second of fake time, so layout and item animations end. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The texts of the rows the list shows. */
    static List<String> rows(Activity activity, int listId, int textId) {
        // Settling first lets the list lay out its rows. Only attached children are read, so rows
        // scrolled off screen are missing.
        settle();
        RecyclerView list = activity.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static List<String> rows(Activity activity) {
        return rows(activity, R.id.id_myspin_country_recycler_view, R.id.cust_country_name);
    }

    @Test
    public void listsCountriesWithStationCountsFromServer() {
        MySpinCountryActivity countries = openCountries();
        assertEquals(Arrays.asList("India (5 stations)", "United States (5 stations)",
                "Dominican Republic (3 stations)", "Scotland (4 stations)", "Germany (4 stations)"), rows(countries));
        List<String> codes = new ArrayList<>();
        for (CountryModel country : countries.getCountryList()) {
            codes.add(country.getCountryIsoCode());
        }
        // The codes are compared in the same order as the shown rows, so model order must match
        // display order.
        assertEquals(Arrays.asList("IN", "US", "DR", "GB_SCT", "DE"), codes);
    }

    @Test
    public void filterNarrowsWidensAndDoneOnNoMatchShowsDialog() {
        MySpinCountryActivity countries = openCountries();
        EditText filter = countries.findViewById(R.id.id_myspin_toolbar_country_edit_text);
        // Matching ignores case here: "IN" keeps India and Dominican Republic, the only names
        // containing "in".
        filter.setText("IN");
        assertEquals(Arrays.asList("India (5 stations)", "Dominican Republic (3 stations)"), rows(countries));
        // Dialogs are counted first so the next check proves that Done with matches opens none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        filter.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        filter.setText("zz");
        assertEquals(0, rows(countries).size());
        filter.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The no-match message is formatted with the typed text.
        assertEquals(countries.getString(R.string.myspin_no_local_results_found_message, "zz"), TestHost.dialogText());
        filter.setText("");
        assertEquals(5, rows(countries).size());
    }

    @Test
    public void serverDownShowsUnableToConnect() {
        MySpinHomeActivity home = Robolectric.buildActivity(MySpinHomeActivity.class).setup().get();
        // Stopped after the home screen is set up, so only the country fetch fails. It is started
        // again at the end for later tests.
        DirectoryServer.stop();
        home.findViewById(R.id.id_myspin_home_country_button).performClick();
        String message = home.getString(R.string.myspin_unable_to_connect_to_server_message);
        TestHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && message.equals(TestHost.dialogText()));
        // No activity was started, so the country screen never opened.
        assertNull(shadowOf(home).getNextStartedActivity());
        DirectoryServer.start();
    }
}

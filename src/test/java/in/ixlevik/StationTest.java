/*
 * Robolectric tests for the station list screen: each opens the country list, clicks a country
 * row, and checks the station screen's names, search filter, logos, domain retry and vertical seek
 * bar. The helpers row, stationRow and names find rows by the leading text of a given text view,
 * and openStations goes from the country screen to the station screen. Each test follows its
 * clicks with TestHost.next and checks what was started or shown.
 */
package in.ixlevik;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bosch.myspin.serversdk.MySpinServerSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import in.ixlevik.activities.MySpinCountryActivity;
import in.ixlevik.activities.MySpinPlayerActivity;
import in.ixlevik.activities.MySpinStationActivity;
import in.ixlevik.models.StationModel;
import in.ixlevik.service.MediaService;
import in.ixlevik.utils.PreferenceHelper;
import in.ixlevik.utils.VerticalSeekBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StationTest extends TestHost {

    /** The row of the list whose text view textId starts with the given text. */
    private static View row(RecyclerView list, int textId, String text) {
        // Only the list's current children are searched, so a row scrolled off screen is not found
        // and ends in the AssertionError below, even if the data holds it.
        CountryTest.settle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A prefix match: the first child in layout order whose text starts with the given
            // text wins.
            if (((TextView) row.findViewById(textId)).getText().toString().startsWith(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static MySpinStationActivity openStations(String country) {
        MySpinCountryActivity countries = CountryTest.openCountries();
        row(countries.findViewById(R.id.id_myspin_country_recycler_view), R.id.cust_country_name, country).performClick();
        return TestHost.next(MySpinStationActivity.class);
    }

    private static View stationRow(MySpinStationActivity stations, String name) {
        return row(stations.findViewById(R.id.id_myspin_station_recycler_view), R.id.id_myspin_search_adapter_station_name, name);
    }

    private static List<String> names(MySpinStationActivity stations) {
        return CountryTest.rows(stations, R.id.id_myspin_station_recycler_view, R.id.id_myspin_search_adapter_station_name);
    }

    @Test
    public void stationsOfRewrittenCountryFilterAndPlay() {
        MySpinStationActivity stations = openStations("Dominican Republic");
        assertEquals(Arrays.asList("Merengue Caliente", "Bachata del Valle", "Radio Costa Ambar"), names(stations));
        ((EditText) stations.findViewById(R.id.id_myspin_toolbar_station_edit_text)).setText("pop");
        assertEquals(Arrays.asList("Radio Costa Ambar"), names(stations));
        stationRow(stations, "Radio Costa Ambar").performClick();
        TestHost.next(MySpinPlayerActivity.class);
        // The click also starts MediaService with the station as a serialized StationModel.
        // Robolectric only records started services, so the service is created and started by hand
        // below.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MediaService.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("request_play_state", 0));
        StationModel model = (StationModel) play.getSerializableExtra("service_media_request_play_model");
        assertEquals("330103", model.getStationId());
        assertEquals("http://127.0.0.1:18089/stream/330103.mp3", model.getStreamLink());
        Robolectric.buildService(MediaService.class, play).create().startCommand(0, 1);
        // Playback starts asynchronously, so the test polls instead of checking once.
        TestHost.waitUntil(() -> AppApplication.getInstance().isPlaying());
    }

    @Test
    public void stationWithoutLogoGetsLetterTile() {
        MySpinStationActivity stations = openStations("India");
        // One row is expected to get a letter tile and the other a loaded image, so the adapter
        // picks per station.
        View tile = stationRow(stations, "Carnatic Dawn").findViewById(R.id.id_myspin_search_adapter_imageview);
        assertTrue(((ImageView) tile).getDrawable() instanceof TextDrawable);
        View logo = stationRow(stations, "Monsoon Beats FM").findViewById(R.id.id_myspin_search_adapter_imageview);
        assertFalse(((ImageView) logo).getDrawable() instanceof TextDrawable);
    }

    @Test
    public void eachLookupRetriesOnTheOtherDomain() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Nothing normally listens on port 1 of the loopback address, so every request to it
        // fails.
        String dead = "http://127.0.0.1:1/";
        PreferenceHelper.setDefaultDomain(ctx, dead);
        MySpinCountryActivity countries = CountryTest.openCountries();
        // Set again before each click because a successful retry leaves domain_1 as the default,
        // as the last assertion checks; this way every lookup starts on the dead domain.
        PreferenceHelper.setDefaultDomain(ctx, dead);
        row(countries.findViewById(R.id.id_myspin_country_recycler_view), R.id.cust_country_name, "Scotland").performClick();
        MySpinStationActivity stations = TestHost.next(MySpinStationActivity.class);
        PreferenceHelper.setDefaultDomain(ctx, dead);
        stationRow(stations, "Granite Rock").performClick();
        TestHost.next(MySpinPlayerActivity.class);
        assertEquals("340104", AppApplication.getInstance().getLastPlayedModel().getStationId());
        assertEquals(ctx.getString(R.string.domain_1), PreferenceHelper.getDefaultDomain(ctx));
    }

    @Test
    @Config(qualifiers = "w640dp-h240dp")
    public void seekBarScrollsTheListAndFollowsIt() {
        // The connection is marked up before the screen opens; the scroller layout is then
        // expected to be visible.
        MySpinServerSDK.sharedInstance().setConnected(true);
        MySpinStationActivity stations = openStations("India");
        RecyclerView list = stations.findViewById(R.id.id_myspin_station_recycler_view);
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        VerticalSeekBar seekBar = stations.findViewById(R.id.verticalSeekbar);
        assertEquals(View.VISIBLE, stations.findViewById(R.id.id_scroller_layout).getVisibility());
        // A maximum of 4 is the last row index, so the list holds five stations.
        assertEquals(4, seekBar.getMax());
        assertTrue(layout.findLastCompletelyVisibleItemPosition() < 4);
        long now = SystemClock.uptimeMillis();
        // A touch at y equal to the height gives scale (h - left padding) / (h - left - right
        // padding), at least 1 and clamped to 1, so progress is round(1 * 4) = 4, the last row.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, seekBar.getHeight(), 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, seekBar.getHeight(), 0));
        CountryTest.settle();
        assertEquals(4, seekBar.getProgress());
        assertEquals(4, layout.findLastCompletelyVisibleItemPosition());
        // Scrolling far upward reaches the first row, and the seek bar follows the list back to
        // progress 0.
        list.scrollBy(0, -10000);
        assertEquals(0, seekBar.getProgress());
    }
}

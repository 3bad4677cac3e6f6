/*
 * Checks the recent-stations list through the recent screen and directly through DataSource. setUp
 * makes a fresh DataSource for each test. stored and addToRecent each open it, make one call and
 * close it. addToRecent waits until the clock passes the current millisecond, so inserts made one
 * after another get distinct play times and a defined order. Row helpers come from FavoriteTest
 * and player helpers from PlayerScreenTest.
 */
package in.ixlevik;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import in.ixlevik.activities.MySpinPlayerActivity;
import in.ixlevik.activities.MySpinRecentActivity;
import in.ixlevik.database.DataSource;
import in.ixlevik.models.StationModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecentTest extends TestHost {

    /**
     * Created for each test and opened only around single calls.
     */
    private DataSource dataSource;

    @Before
    public void setUp() {
        dataSource = new DataSource(RuntimeEnvironment.getApplication());
    }

    private List<StationModel> stored() {
        dataSource.open();
        List<StationModel> list = dataSource.getAllRecent();
        dataSource.close();
        return list;
    }

    private void addToRecent(String id) {
        // The order is by the time of the last play, in milliseconds.
        long now = System.currentTimeMillis();
        // Without this wait, two inserts in the same millisecond would tie, and the order asserted
        // in lastPlayedComesFirstWithoutDuplicates could go either way.
        TestHost.waitUntil(() -> System.currentTimeMillis() > now);
        dataSource.open();
        // Only the id, and the name built from it, vary between calls. The call must return true
        // even for an id that is already stored.
        assertTrue(dataSource.addToRecent(new StationModel(id, "Station " + id, "", "MP3", "Pop", "India")));
        dataSource.close();
    }

    @Test
    public void playedStationIsListedPlayedAgainAndDeleted() {
        MySpinPlayerActivity player = PlayerScreenTest.openDefaultStation();
        // One play and stop puts the default station into the recent list before the recent screen
        // is built.
        player.findViewById(R.id.id_myspin_fp_playing_button).performClick();
        PlayerScreenTest.waitPlaying(player, true);
        player.findViewById(R.id.id_myspin_fp_playing_button).performClick();
        PlayerScreenTest.waitPlaying(player, false);

        MySpinRecentActivity recent = Robolectric.buildActivity(MySpinRecentActivity.class).setup().get();
        RecyclerView list = recent.findViewById(R.id.id_myspin_rec_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("BhajanStream - Radio Sai Global Harmony", FavoriteTest.name(FavoriteTest.row(list, 0)));

        // A tap looks the station up (the lookup brings its city) and plays it again.
        FavoriteTest.row(list, 0).performClick();
        PlayerScreenTest.waitPlaying(TestHost.next(MySpinPlayerActivity.class), true);
        assertEquals("Bengaluru", AppApplication.getInstance().getLastPlayedModel().getStationCity());
        // Playing again keeps a single row and raises the play count from "0" to "1".
        assertEquals(1, stored().size());
        assertEquals("1", stored().get(0).getTimesPlayed());

        // The delete button inside the row removes the station from both the adapter and the
        // database.
        FavoriteTest.row(list, 0).findViewById(R.id.id_myspin_favrec_item_delete_image_button).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void lastPlayedComesFirstWithoutDuplicates() {
        // Adding 310101, then 320101, then 310101 again moves 310101 to the top instead of adding
        // a row. Its count becomes "1", while 320101 stays at "0".
        addToRecent("310101");
        addToRecent("320101");
        addToRecent("310101");
        List<StationModel> list = stored();
        assertEquals(2, list.size());
        assertEquals("310101", list.get(0).getStationId());
        assertEquals("1", list.get(0).getTimesPlayed());
        assertEquals("320101", list.get(1).getStationId());
        assertEquals("0", list.get(1).getTimesPlayed());
    }

    @Test
    public void unknownStationShowsTheServerError() {
        // The lookup for the unknown id 999999 gets an error answer from the server.
        addToRecent("999999");
        MySpinRecentActivity activity = Robolectric.buildActivity(MySpinRecentActivity.class).setup().get();
        FavoriteTest.row(activity.findViewById(R.id.id_myspin_rec_recycler_view), 0).performClick();
        // Waits until a second dialog has been shown after the tap; the latest one carries the
        // error text.
        TestHost.waitUntil(() -> ShadowDialog.getShownDialogs().size() == 2);
        assertEquals(activity.getString(R.string.myspin_unable_to_connect_to_server_message), TestHost.dialogText());
        assertFalse("the spinner stays up", ShadowDialog.getShownDialogs().get(0).isShowing());
        // No activity is started, so a failed lookup does not open the player.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

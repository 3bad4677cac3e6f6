/*
 * Drives the player screen opened from the home screen and checks the station details, the
 * play/stop toggle and the favourite mark. openDefaultStation builds the home activity and follows
 * its player button to the player activity. waitPlaying then runs the media service and the main
 * looper until the screen settles in the wanted state, so the assertions read a stable screen.
 * Favourite state is checked both on the button and in the database, through a DataSource opened
 * and closed for each lookup. RecentTest reuses both static helpers.
 */
package in.ixlevik;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import in.ixlevik.activities.MySpinHomeActivity;
import in.ixlevik.activities.MySpinPlayerActivity;
import in.ixlevik.database.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PlayerScreenTest extends TestHost {

    /**
     * Expected name of the default station; it also starts each favourite toast text.
     */
    private static final String DEFAULT_NAME = "BhajanStream - Radio Sai Global Harmony";

    /** Runs the service and the main looper until the player screen shows the given play state. */
    static void waitPlaying(MySpinPlayerActivity player, boolean playing) {
        // The views are looked up once before the wait, so each poll only reads their state.
        View button = player.findViewById(R.id.id_myspin_fp_playing_button);
        View progress = player.findViewById(R.id.id_myspin_fp_progressbar);
        TestHost.waitUntil(() -> {
            // Each poll runs the service first, so the state the screen shows can move on between
            // checks.
            TestHost.runService();
            // The selected state alone is not enough: the progress bar must also be gone, so the
            // wait ends only once the screen has settled.
            return button.isSelected() == playing && progress.getVisibility() == View.GONE;
        });
    }

    /** The home screen's player button, with the default station that has no link yet. */
    static MySpinPlayerActivity openDefaultStation() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the click.
        MySpinHomeActivity home = Robolectric.buildActivity(MySpinHomeActivity.class).setup().get();
        home.findViewById(R.id.id_myspin_player_button).performClick();
        // Under Robolectric the click only records the start request; the player activity comes
        // from that request through TestHost.next.
        return TestHost.next(MySpinPlayerActivity.class);
    }

    /**
     * Casts to TextView, so an id that belongs to another kind of view fails here with a
     * ClassCastException.
     */
    private static String text(MySpinPlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void playerButtonLooksUpTheStreamAndTogglesPlayStop() {
        MySpinPlayerActivity player = openDefaultStation();
        assertEquals(DEFAULT_NAME, text(player, R.id.id_myspin_fp_station_name_data_tv));
        assertEquals("Spiritual", text(player, R.id.id_myspin_fp_genre_data_tv));
        assertEquals("128 Kbps", text(player, R.id.id_myspin_fp_bitrate_data_tv));
        View button = player.findViewById(R.id.id_myspin_fp_playing_button);
        assertFalse(button.isSelected());

        // The first click looks up the stream, and the last played model then holds a link built
        // from the station id 250201.
        button.performClick();
        waitPlaying(player, true);
        assertEquals("http://127.0.0.1:18089/stream/250201.mp3",
                AppApplication.getInstance().getLastPlayedModel().getStreamLink());
        assertTrue(AppApplication.getInstance().isPlaying());
        assertEquals("Spiritual", text(player, R.id.id_myspin_fp_genre_data_tv));
        assertEquals("128 Kbps", text(player, R.id.id_myspin_fp_bitrate_data_tv));

        // Stopping replaces the genre line with the stopped notification text.
        button.performClick();
        waitPlaying(player, false);
        assertFalse(AppApplication.getInstance().isPlaying());
        assertEquals(player.getString(R.string.notification_stopped), text(player, R.id.id_myspin_fp_genre_data_tv));

        // A third click shows that playback can start again after a stop.
        button.performClick();
        waitPlaying(player, true);
        assertTrue(AppApplication.getInstance().isPlaying());
    }

    @Test
    public void favouriteButtonAddsAndRemovesTheStation() {
        MySpinPlayerActivity player = openDefaultStation();
        // The station is started first, so the favourite checks below happen during a play.
        player.findViewById(R.id.id_myspin_fp_playing_button).performClick();
        waitPlaying(player, true);
        View favourite = player.findViewById(R.id.id_myspin_fp_favorite_button);
        assertFalse(favourite.isSelected());

        favourite.performClick();
        assertTrue(favourite.isSelected());
        // The toast text is the station name followed by a fixed suffix.
        assertEquals(DEFAULT_NAME + " was added to Favorites.", ShadowToast.getTextOfLatestToast());
        // The database is checked by the same id 250201 that appears in the stream link.
        assertTrue(inFavourites("250201"));
        // A later state report reads the database again and keeps the mark.
        player.findViewById(R.id.id_myspin_fp_playing_button).performClick();
        waitPlaying(player, false);
        assertTrue(favourite.isSelected());

        favourite.performClick();
        assertFalse(favourite.isSelected());
        assertEquals(DEFAULT_NAME + " was removed from Favorites.", ShadowToast.getTextOfLatestToast());
        assertFalse(inFavourites("250201"));
    }

    /**
     * Opens a new DataSource for each call and closes it after the one query, so no connection is
     * left open.
     */
    private static boolean inFavourites(String stationId) {
        DataSource dataSource = new DataSource(RuntimeEnvironment.getApplication());
        dataSource.open();
        boolean found = dataSource.isAlreadyInFavorites(stationId);
        dataSource.close();
        return found;
    }
}

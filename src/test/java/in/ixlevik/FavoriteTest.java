/*
 * Robolectric tests of the favourites screen. Favourites are added through the application
 * singleton, then the screen is built and its RecyclerView rows are laid out and clicked. Results
 * are checked both on screen and in the favourites table, which is read back through DataSource.
 * The row and name helpers lay the list out at a fixed size so that view holders exist; row is
 * package-visible so other tests can reuse it. TestHost supplies the next started activity,
 * waiting and dialog text.
 */
package in.ixlevik;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import in.ixlevik.activities.MySpinFavoriteActivity;
import in.ixlevik.activities.MySpinPlayerActivity;
import in.ixlevik.database.DataSource;
import in.ixlevik.models.StationModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavoriteTest extends TestHost {

    /**
     * Builds a favourite with an empty stream link, so the app has to look the stream up when the
     * row is tapped. The logo flag decides whether an image URL is set; without one, the row is
     * expected to show a letter tile.
     */
    private static StationModel station(String id, String name, String genre, boolean logo) {
        StationModel model = new StationModel(id, name, "", "MP3", genre, "India");
        if (logo) {
            model.setImageUrl("http://127.0.0.1:18089/images/300/300_" + id + ".png");
        }
        return model;
    }

    /** The row at a position, laid out as the list shows it. */
    static View row(RecyclerView list, int position) {
        // Runs pending main-looper work first, so adapter changes posted there are applied before
        // layout.
        shadowOf(Looper.getMainLooper()).idle();
        // Measuring and laying out at 480 by 800 pixels creates view holders for the visible
        // positions.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Without a laid-out holder at this position the lookup returns null, and this line throws
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String name(View row) {
        return ((TextView) row.findViewById(R.id.id_myspin_favrec_adapter_station_name)).getText().toString();
    }

    /**
     * Opens its own DataSource on the application, reads the favourites and closes it again, so
     * the result is the table as stored rather than what the adapter holds.
     */
    private static List<StationModel> stored() {
        DataSource dataSource = new DataSource(RuntimeEnvironment.getApplication());
        dataSource.open();
        List<StationModel> list = dataSource.getFavoriteList();
        dataSource.close();
        return list;
    }

    @Test
    public void favouritesAreListedPlayedAndDeleted() {
        AppApplication app = AppApplication.getInstance();
        // Added in this order, so with newest first Carnatic Dawn is position 0 and Monsoon Beats
        // FM is position 1.
        assertTrue(app.addToFavorite(station("310101", "Monsoon Beats FM", "Bollywood", true)));
        assertTrue(app.addToFavorite(station("310103", "Carnatic Dawn", "Classical", false)));
        ActivityController<MySpinFavoriteActivity> controller =
                Robolectric.buildActivity(MySpinFavoriteActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.id_myspin_fav_recycler_view);

        // Newest first; a station with no logo gets a letter tile.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Carnatic Dawn", name(row(list, 0)));
        assertEquals("Classical", ((TextView) row(list, 0).findViewById(R.id.id_myspin_favrec_adapter_station_genre)).getText().toString());
        assertTrue(((ImageView) row(list, 0).findViewById(R.id.id_myspin_favrec_adapter_imageview)).getDrawable() instanceof TextDrawable);
        assertEquals("Monsoon Beats FM", name(row(list, 1)));

        // A tap looks the station up, stores its stream with the favourite and plays it.
        row(list, 1).performClick();
        // TestHost.next takes the activity that the tap started.
        MySpinPlayerActivity player = TestHost.next(MySpinPlayerActivity.class);
        PlayerScreenTest.waitPlaying(player, true);
        assertEquals("310101", app.getLastPlayedModel().getStationId());
        assertEquals("Mumbai", ((TextView) player.findViewById(R.id.id_myspin_fp_city_data_tv)).getText().toString());
        assertEquals("96 Kbps", ((TextView) player.findViewById(R.id.id_myspin_fp_bitrate_data_tv)).getText().toString());
        // The stored list has the same order as the screen: index 1 is the older Monsoon Beats FM,
        // whose empty link now holds the looked-up stream.
        assertEquals("http://127.0.0.1:18089/stream/310101.mp3", stored().get(1).getStreamLink());

        // Back on the list, the playing station's row is marked.
        controller.pause().resume();
        assertTrue(row(list, 1).findViewById(R.id.id_custom_myspin_fav_rec_container).isSelected());
        assertFalse(row(list, 0).findViewById(R.id.id_custom_myspin_fav_rec_container).isSelected());

        // Deletes the newer Carnatic Dawn row, leaving one row on screen and one in the table.
        row(list, 0).findViewById(R.id.id_myspin_favrec_item_delete_image_button).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Monsoon Beats FM", name(row(list, 0)));
        assertEquals(1, stored().size());

        // The last row goes too; the screen stays open on an empty list.
        row(list, 0).findViewById(R.id.id_myspin_favrec_item_delete_image_button).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(stored().isEmpty());
        // Deleting the last favourite must not finish the activity.
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void duplicateIsRefused() {
        AppApplication app = AppApplication.getInstance();
        assertTrue(app.addToFavorite(station("310101", "Monsoon Beats FM", "Bollywood", true)));
        assertFalse(app.addToFavorite(station("310101", "Monsoon Beats FM", "Bollywood", true)));
        assertEquals("Monsoon Beats FM is already in Favorites.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, stored().size());
    }

    @Test
    public void unknownStationShowsTheServerError() {
        // The lookup does not find station id 999999, so the tap is expected to end in the
        // server-error dialog.
        AppApplication.getInstance().addToFavorite(station("999999", "Gone FM", "Pop", false));
        MySpinFavoriteActivity activity = Robolectric.buildActivity(MySpinFavoriteActivity.class).setup().get();
        row(activity.findViewById(R.id.id_myspin_fav_recycler_view), 0).performClick();
        // Two dialogs are expected, the progress spinner first and then the error; waitUntil polls
        // until the second one appears.
        TestHost.waitUntil(() -> ShadowDialog.getShownDialogs().size() == 2);
        assertEquals(activity.getString(R.string.myspin_unable_to_connect_to_server_message), TestHost.dialogText());
        // The first shown dialog must no longer be showing once the error is up.
        assertFalse("the spinner stays up", ShadowDialog.getShownDialogs().get(0).isShowing());
        // No player screen is started when the lookup fails.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

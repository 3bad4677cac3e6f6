/*
 * Drives the search screen and the search-related tasks against the directory server. The search
 * helper types a term, fires the keyboard search action and returns the result list. latestText
 * reads the text of the most recent custom dialog, or null. Some tests stop the server, so
 * tearDown starts it again after every test. The cancel test binds a plain socket on the server's
 * port that accepts connections but never replies, to check that each task's cancel ends a request
 * in flight and reports onCancel.
 */
package in.ixlevik;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import in.ixlevik.activities.MySpinHomeActivity;
import in.ixlevik.activities.MySpinPlayerActivity;
import in.ixlevik.activities.MySpinSearchActivity;
import in.ixlevik.asynctask.GetSearchTermTask;
import in.ixlevik.asynctask.GetStationListTask;
import in.ixlevik.asynctask.GetTSearchTask;
import in.ixlevik.interfaces.StationListCallback;
import in.ixlevik.models.CountryModel;
import in.ixlevik.models.StationModel;
import in.ixlevik.service.MediaService;
import radiodirectory.DirectoryServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends TestHost {

    /**
     * The activity under test; the search helper reads it, so each test must assign it before
     * searching.
     */
    private MySpinSearchActivity search;

    @After
    public void tearDown() {
        // Runs after every test, even a failing one, because two tests stop the server.
        DirectoryServer.start();
    }

    @Test
    public void searchFromHomeListsEncodedTermMatchesAndTapPlays() {
        MySpinHomeActivity home = Robolectric.buildActivity(MySpinHomeActivity.class).setup().get();
        home.findViewById(R.id.id_myspin_home_search_button).performClick();
        search = TestHost.next(MySpinSearchActivity.class);

        // Sent as srch=jazz+radio; only "Harbor Jazz Radio" holds both words together.
        RecyclerView list = search("  jazz radio ");
        // Waits for both an adapter and a laid-out child, because the rows are read through
        // getChildAt.
        TestHost.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Harbor Jazz Radio", text(row, R.id.id_myspin_search_adapter_station_name));
        assertEquals("Jazz", text(row, R.id.id_myspin_search_adapter_station_genre));
        assertEquals("United States", text(row, R.id.id_myspin_search_adapter_station_country));

        row.performClick();
        // A one-element array lets the lambda keep the intent it polled.
        Intent[] service = new Intent[1];
        // getNextStartedService removes the intent from the queue, so it is saved by the poll that
        // first finds it.
        TestHost.waitUntil(() -> (service[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        assertEquals(MediaService.class.getName(), service[0].getComponent().getClassName());
        // The station to play travels as a serializable extra, and its link is built from station
        // id 320102.
        StationModel played = (StationModel) service[0].getSerializableExtra("service_media_request_play_model");
        assertEquals("http://127.0.0.1:18089/stream/320102.m3u8", played.getStreamLink());
        // Besides starting the service, the tap opens the player screen.
        assertEquals(MySpinPlayerActivity.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void blankTermAndNoResultShowDialogsAndKeepTheList() {
        search = Robolectric.buildActivity(MySpinSearchActivity.class).setup().get();
        EditText field = search.findViewById(R.id.id_myspin_toolbar_search_edit_text);

        search("   ");
        assertEquals("", field.getText().toString());
        assertEquals(search.getString(R.string.myspin_search_valid_txt), TestHost.dialogText());

        // A successful search fills the list first, so the later failed search can show that the
        // old rows are kept.
        RecyclerView list = search("blues");
        TestHost.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);

        // Encoded, '+' reaches the server as a plus (unencoded it would read a space and match);
        // it answers "-3#none", the dialog names the term and the old rows stay.
        search("jazz+radio");
        // The expected text is the format string with the term filled in.
        String noResult = search.getString(R.string.myspin_search_list_no_result, "jazz+radio");
        TestHost.waitUntil(() -> noResult.equals(latestText()));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Bayou Blues FM", text(list.getChildAt(0), R.id.id_myspin_search_adapter_station_name));
    }

    @Test
    public void serverDownShowsUnableToConnect() {
        search = Robolectric.buildActivity(MySpinSearchActivity.class).setup().get();
        // The server is stopped after the screen is built, so only the search request fails.
        DirectoryServer.stop();
        search("rock");
        String error = search.getString(R.string.myspin_unable_to_connect_to_server_message);
        TestHost.waitUntil(() -> error.equals(latestText()));
    }

    @Test
    public void cancelAbortsTheRequestInFlightAndReportsIt() throws Exception {
        DirectoryServer.stop();
        List<String> cancelled = new ArrayList<>();
        // A server that takes the connection but never answers: only an abort ends the 15 s wait.
        try (ServerSocket silent = new ServerSocket(DirectoryServer.PORT, 50, InetAddress.getByName("127.0.0.1"))) {
            // accept gives up with an exception after 10 s, so the test cannot hang when a task
            // never connects.
            silent.setSoTimeout(10000);
            GetSearchTermTask task = new GetSearchTermTask("rock", new GetSearchTermTask.CallBack() {
                public void onStart() { }
                public void onCancel() { cancelled.add("search"); }
                public void onError() { }
                public void onComplete(List<StationModel> models) { }
            });
            // accept returns once the task has connected, so the cancel below hits a request that
            // is waiting for an answer.
            silent.accept();
            task.cancel();
            // Both the FINISHED status and isCancelled are checked, so the task ended through
            // cancellation rather than by completing.
            TestHost.waitUntil(() -> task.getStatus() == GetSearchTermTask.Status.FINISHED);
            assertTrue(task.isCancelled());

            // Only the ISO code is set on the country used for the station-list request.
            CountryModel country = new CountryModel();
            country.setCountryIsoCode("IN");
            GetStationListTask stations = new GetStationListTask(country, new StationListCallback() {
                public void onComplete(ArrayList<StationModel> stationModels) { }
                public void onCancel() { cancelled.add("stations"); }
                public void onError() { }
                public void onStart() { }
            });
            silent.accept();
            stations.cancel();
            TestHost.waitUntil(() -> stations.getStatus() == GetStationListTask.Status.FINISHED);

            GetTSearchTask top = new GetTSearchTask(new GetTSearchTask.Callback() {
                public void onStart() { }
                public void onComplete(List<String> data) { }
                public void onCancel() { cancelled.add("top"); }
                public void onError() { }
            });
            // This connection is kept so it can be closed. Closing both sockets after cancel(true)
            // ends any read still blocked on it.
            Socket request = silent.accept();
            top.cancel(true);
            silent.close();
            request.close();
            TestHost.waitUntil(() -> top.getStatus() == GetTSearchTask.Status.FINISHED);
        }
        // Each task reported onCancel exactly once, in the order the tasks were cancelled.
        assertEquals(Arrays.asList("search", "stations", "top"), cancelled);
    }

    /** Types the term and presses the keyboard's search key; returns the result list. */
    private RecyclerView search(String term) {
        EditText field = search.findViewById(R.id.id_myspin_toolbar_search_edit_text);
        field.setText(term);
        // Calling onEditorAction directly fires the field's editor-action listener, as if the
        // search key had been pressed.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The same list view is returned on each call, so a caller can hold it across several
        // searches.
        return search.findViewById(R.id.id_myspin_search_recycler_view);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String latestText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown or when the latest dialog has no custom text view.
        TextView view = dialog == null ? null : dialog.findViewById(R.id.custom_myspin_dialog_text_view);
        return view == null ? null : view.getText().toString();
    }
}

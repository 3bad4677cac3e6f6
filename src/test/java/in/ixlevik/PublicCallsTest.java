/*
 * Calls the metadata parser and two network tasks directly, without any screen. The parser test
 * feeds short XML strings and reads the result map by the parser's key constants. The top-search
 * test restarts the directory server, runs three searches one after another, then asks for the top
 * terms and expects them ordered by how often each was searched. The DL test shares one listener
 * across three requests: a known id, an unknown id, and a primary domain that does not answer. The
 * listener writes its results into one-element arrays so the test can read them.
 */
package in.ixlevik;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import in.ixlevik.asynctask.GetSearchTermTask;
import in.ixlevik.asynctask.GetStationStreamForDL;
import in.ixlevik.asynctask.GetTSearchTask;
import in.ixlevik.models.StationModel;
import in.ixlevik.utils.MetadataXMLParser;
import in.ixlevik.utils.PreferenceHelper;
import radiodirectory.DirectoryServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The public calls no screen makes: the metadata parser, top searches and the DL stream lookup. */
public class PublicCallsTest extends TestHost {

    @Test
    public void metadataParserReadsShoutcastAndContextTags() {
        // The assertions expect the quoted StreamTitle value and the trimmed text after icy-genre:
        // and icy-br:. The second argument is 1 in every call here.
        Map<Integer, String> sc = MetadataXMLParser.getDataFromXML("<x><SHOUTCastMetadata>\n"
                + "StreamTitle='Miles - So What';icy-genre: Jazz\nicy-br: 128\n</SHOUTCastMetadata></x>", 1);
        assertEquals("Miles - So What", sc.get(MetadataXMLParser.SONG_TITLE));
        assertEquals("Jazz", sc.get(MetadataXMLParser.GENRE));
        assertEquals("128", sc.get(MetadataXMLParser.BITRATE));

        // ContextMetadata uses key = value lines, and title and album are joined with " - ", so
        // Blue and Kind give "Blue - Kind".
        Map<Integer, String> context = MetadataXMLParser.getDataFromXML("<ContextMetadata>\n"
                + "title = Blue\nalbum = Kind\ngenre = Jazz\n</ContextMetadata>", 1);
        assertEquals("Blue - Kind", context.get(MetadataXMLParser.SONG_TITLE));
        assertEquals("Jazz", context.get(MetadataXMLParser.GENRE));

        // Apostrophes belong to the values.
        assertEquals("Don't Stop", MetadataXMLParser.getDataFromXML("<SHOUTCastMetadata>\n"
                + "StreamTitle='Don't Stop';\n</SHOUTCastMetadata>", 1).get(MetadataXMLParser.SONG_TITLE));
        assertEquals("It's Time - Queen's Best", MetadataXMLParser.getDataFromXML("<ContextMetadata>\n"
                + "title = It's Time\nalbum = Queen's Best\n</ContextMetadata>", 1).get(MetadataXMLParser.SONG_TITLE));

        // No closing tag, or no known tag: null.
        assertNull(MetadataXMLParser.getDataFromXML("<SHOUTCastMetadata>\nStreamTitle='A'", 1));
        assertNull(MetadataXMLParser.getDataFromXML("<Other>title = A</Other>", 1));
    }

    @Test
    public void topSearchesComeMostSearchedFirst() {
        // A fresh server has recorded no searches.
        DirectoryServer.stop();
        // The start must follow the stop, because the restart is what clears the search counts.
        DirectoryServer.start();
        // "folk" is searched twice and "pop" once, which gives counts of 2 and 1 and the expected
        // order folk, pop.
        for (String term : new String[] {"pop", "folk", "folk"}) {
            List<StationModel> found = new ArrayList<>();
            // No execute call follows; the wait below relies on construction alone being enough
            // for the task to run.
            new GetSearchTermTask(term, new GetSearchTermTask.CallBack() {
                public void onStart() { }
                public void onCancel() { }
                public void onError() { }
                public void onComplete(List<StationModel> models) {
                    found.addAll(models);
                }
            });
            // Each search must finish before the next one starts, so the server has counted all
            // three before the top list is asked for. Every term must match at least one station,
            // or this condition is never met.
            TestHost.waitUntil(() -> !found.isEmpty());
        }
        List<String> top = new ArrayList<>();
        new GetTSearchTask(new GetTSearchTask.Callback() {
            public void onStart() { }
            public void onComplete(List<String> data) {
                top.addAll(data);
            }
            public void onCancel() { }
            public void onError() { }
        });
        TestHost.waitUntil(() -> !top.isEmpty());
        assertEquals(Arrays.asList("folk", "pop"), top);
    }

    @Test
    public void streamForDlGivesTheStationOrAnError() {
        // One-element arrays let the anonymous listener store results, since captured locals must
        // be effectively final.
        StationModel[] station = new StationModel[1];
        String[] id = new String[1];
        boolean[] error = new boolean[1];
        GetStationStreamForDL.OnStationStreamListener listener = new GetStationStreamForDL.OnStationStreamListener() {
            public void onStart() { }
            public void onCancel() { }
            public void onStreamResponse(StationModel stationModel, String stationId) {
                station[0] = stationModel;
                id[0] = stationId;
            }
            public void onError() {
                error[0] = true;
            }
        };
        // For a known id the listener gets the model and the same id back.
        new GetStationStreamForDL("320102", listener);
        TestHost.waitUntil(() -> station[0] != null);
        assertEquals("320102", id[0]);
        assertEquals("Harbor Jazz Radio", station[0].getStationName());
        assertEquals("United States", station[0].getStationCountry());
        assertEquals("http://127.0.0.1:18089/stream/320102.m3u8", station[0].getStreamLink());
        // The type HLS goes with the .m3u8 link.
        assertEquals("HLS", station[0].getStreamType());

        // The server answers ErrorCode 1 for an unknown id, on each domain.
        new GetStationStreamForDL("999999", listener);
        // Only the error flag is awaited, while station[0] still holds the first result.
        TestHost.waitUntil(() -> error[0]);

        // The primary domain is down: the alternate one is asked for the same station.
        station[0] = null;
        error[0] = false;
        // Points the default domain at a loopback address where nothing answers, so the answer can
        // only come from the alternate domain.
        PreferenceHelper.setDefaultDomain(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/");
        new GetStationStreamForDL("320102", listener);
        // The wait accepts either outcome, so a failure ends it; the assertion then requires a
        // station.
        TestHost.waitUntil(() -> station[0] != null || error[0]);
        assertEquals("Harbor Jazz Radio", station[0].getStationName());
    }
}

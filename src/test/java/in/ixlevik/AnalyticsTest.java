/*
 * Robolectric test that goes from the splash screen to home and then the player. It checks that
 * startup, playing and favouriting each leave a matching Analytics log line from the global
 * tracker.
 */
package in.ixlevik;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import in.ixlevik.activities.MySpinHomeActivity;
import in.ixlevik.activities.MySpinPlayerActivity;
import in.ixlevik.activities.SplashActivity;

import static org.junit.Assert.assertTrue;

public class AnalyticsTest extends TestHost {

    @Test
    public void startUpPlayAndFavouriteReachTheTracker() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        MySpinHomeActivity home = TestHost.next(MySpinHomeActivity.class);
        // Only the category and the presence of an action key are checked for the startup hit.
        assertSent("&ec=StartUps, &ea=");

        // The default station's stream is fetched, then the player plays it.
        home.findViewById(R.id.id_myspin_player_button).performClick();
        MySpinPlayerActivity player = TestHost.next(MySpinPlayerActivity.class);
        player.findViewById(R.id.id_myspin_fp_playing_button).performClick();
        // The Playing hit is asserted only after the service step has run.
        TestHost.runService();
        assertSent("{&t=event, &ec=Playing, &ea=250201, &el=US}");

        player.findViewById(R.id.id_myspin_fp_favorite_button).performClick();
        assertSent("{&t=event, &ec=Favorites, &ea=250201, &el=US}");
    }

    private static void assertSent(String hit) {
        // A hit counts when any Analytics log line starts with the global tracker prefix and
        // contains the whole fragment. The order of hits and any other hits do not matter.
        assertTrue("no hit " + hit, ShadowLog.getLogsForTag("Analytics").stream()
                .anyMatch(log -> log.msg.startsWith("tracker=global_tracker ") && log.msg.contains(hit)));
    }
}

/*
 * Checks the playback service's notification in two ways. Its title, text and action icons must
 * follow the player through connecting, playing and stopped, and its actions must control playback
 * and finally close the service. Its large icon must follow the played station's logo. assertShows
 * compares the notification's title, its text and the ordered list of action icon resource ids;
 * action finds an action by its icon and returns its PendingIntent for sending.
 */
package in.ixlevik;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static in.ixlevik.PlaybackTest.station;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class NotificationTest extends TestHost {

    /**
     * Icon resource ids are the only thing used to tell the notification's actions apart.
     */
    private static final int STOP = R.drawable.ic_stop_white_36dp;
    private static final int PLAY = R.drawable.ic_play_white_36dp;
    private static final int CLOSE = R.drawable.ic_close_white_36dp;

    @Test
    public void notificationFollowsThePlayerAndItsActionsControlIt() throws Exception {
        PlaybackTest.Radio radio = new PlaybackTest.Radio();
        radio.app.play(station("250201"));
        // Checked after deliver but before runService, the text is still the connecting string.
        TestHost.deliver();
        assertShows(radio, radio.app.getString(R.string.notification_connecting), STOP, CLOSE);
        TestHost.runService();
        // Once the service has run, the text is the station's genre, which station sets to Genre
        // followed by the id.
        assertShows(radio, "Genre 250201", STOP, CLOSE);

        action(radio, STOP).send();
        TestHost.runService();
        // The stop action ends in 11 and swaps the stop icon for play.
        assertEquals(11, (int) radio.states.get(radio.states.size() - 1));
        assertShows(radio, radio.app.getString(R.string.notification_stopped), PLAY, CLOSE);

        action(radio, PLAY).send();
        TestHost.runService();
        assertEquals(Arrays.asList(7, 10, 8, 11, 7, 10, 8), radio.states);
        assertEquals("250201", radio.last.getStationModel().getStationId());

        action(radio, CLOSE).send();
        TestHost.runService();
        // Close adds 11 and then 16, at indexes 7 and 8 after the replay's 7, 10, 8, stops the
        // service and removes the notification.
        assertEquals(Arrays.asList(11, 16), radio.states.subList(7, 9));
        assertFalse("service stopped", TestHost.serviceRunning());
        assertNull(radio.notification());
    }

    /** The played station's logo, fetched from the directory, is the large icon. */
    @Test
    public void stationLogoIsTheLargeIcon() {
        PlaybackTest.Radio radio = new PlaybackTest.Radio();
        radio.app.play(station("250201"));
        // Volley's image loader hands out responses in batches after 100 ms of the main clock.
        TestHost.waitUntil(() -> {
            TestHost.deliver();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Keeps polling until the notification exists and carries a large icon.
            return radio.notification() != null && radio.notification().getLargeIcon() != null;
        });
        Bitmap logo = BitmapFactory.decodeStream(getClass().getResourceAsStream("/radiodirectory/logo.png"));
        Bitmap icon = radio.notification().getLargeIcon().getBitmap();
        // Compares one pixel near the centre of each bitmap: 32,32 in the logo and the middle of
        // the scaled icon.
        int expected = logo.getPixel(32, 32);
        int actual = icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
        // Volley decodes to RGB_565, which keeps 5 or 6 bits of each colour.
        for (int shift = 0; shift < 24; shift += 8) {
            // The blue, green and red bytes are each compared within 8 of 255 to allow for RGB_565
            // rounding; alpha, bits 24 to 31, is not checked.
            assertEquals((expected >> shift) & 255, (actual >> shift) & 255, 8);
        }

        // The next station has no logo: the last one's is not kept.
        radio.app.play(station("310103"));
        TestHost.runService();
        // A null large icon shows that the previous station's bitmap was dropped.
        assertNull(radio.notification().getLargeIcon());
    }

    private static void assertShows(PlaybackTest.Radio radio, String text, Integer... actions) {
        Notification notification = radio.notification();
        assertEquals("Station 250201", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The title is always Station 250201 because every call here is for that station.
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        List<Integer> icons = new ArrayList<>();
        for (Notification.Action action : notification.actions) {
            icons.add(action.getIcon().getResId());
        }
        assertEquals(Arrays.asList(actions), icons);
    }

    private static PendingIntent action(PlaybackTest.Radio radio, int icon) {
        for (Notification.Action action : radio.notification().actions) {
            if (action.getIcon().getResId() == icon) {
                return action.actionIntent;
            }
        }
        // Reaching this point means no action carried the given icon, so the test fails with this
        // message.
        throw new AssertionError("no such action");
    }
}

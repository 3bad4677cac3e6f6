/*
 * Checks the splash screen: left alone it opens the home screen and finishes, and a back press
 * starts the next activity without waiting.
 */
package in.ixlevik;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.ixlevik.activities.MySpinHomeActivity;
import in.ixlevik.activities.SplashActivity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends TestHost {

    @Test
    public void splashOpensHomeAndFinishes() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MySpinHomeActivity home = TestHost.next(MySpinHomeActivity.class);
        assertNotNull(home.findViewById(R.id.id_myspin_home_country_button));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backSkipsTheWait() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The back press alone must start an activity, with no looper idling first.
        splash.onBackPressed();
        assertNotNull(shadowOf(splash).getNextStartedActivity());
    }
}

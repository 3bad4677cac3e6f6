package in.ixlevik;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bosch.internal.networkmanager.NetworkHandler;
import com.bosch.myspin.serversdk.MySpinServerSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import in.ixlevik.service.MediaService;
import radiodirectory.DirectoryServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests need of the host: the stand-in directory server, streams the player can open, a
 * main looper that runs while background tasks work, and activities and the service started as the
 * system would. Each test class extends it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestHost {

    private static ServiceController<MediaService> service;

    /** Starts the directory server and lets the player open every stream. */
    @Before
    public void startHost() {
        DirectoryServer.start();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
    }

    /**
     * Resets the head-unit stand-in and the network handler, which outlive each test's
     * application; a new process starts without either.
     */
    @After
    public void resetHost() throws ReflectiveOperationException {
        MySpinServerSDK.sharedInstance().reset();
        Field handler = NetworkHandler.class.getDeclaredField("mNetworkHandler");
        handler.setAccessible(true);
        handler.set(null, null);
    }

    /** Runs the main looper until the condition holds; background tasks run on real threads. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next activity the app starts and creates it as the system would. */
    public static <T extends Activity> T next(Class<T> expected) {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /**
     * Hands the next service start the app asked for to MediaService, as the system would: one
     * service per application, destroyed once it stops itself. Returns the request's code, or 0
     * when there was none.
     */
    public static int deliver() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null) {
            return 0;
        }
        if (service == null || service.get().getApplication() != app) {
            service = Robolectric.buildService(MediaService.class, intent).create();
        }
        service.get().onStartCommand(intent, 0, 1);
        if (shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            service = null;
        }
        return intent.getIntExtra("request_play_state", 0);
    }

    /** Runs the main looper and MediaService until neither has work left; the last request's code. */
    public static int runService() {
        int last = 0;
        for (int code = -1; code != 0; ) {
            shadowOf(Looper.getMainLooper()).idle();
            code = deliver();
            last = code != 0 ? code : last;
        }
        return last;
    }

    /** Whether a MediaService runs for this application. */
    public static boolean serviceRunning() {
        return service != null && service.get().getApplication() == RuntimeEnvironment.getApplication();
    }

    /** The message of the app's latest dialog. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return ((TextView) dialog.findViewById(R.id.custom_myspin_dialog_text_view)).getText().toString();
    }
}

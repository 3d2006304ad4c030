package pt.dev.diogo.clock7;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import pt.dev.diogo.clock7.data.DataSource;
import pt.dev.diogo.clock7.data.MyDatabaseHelper;

/**
 * Each test gets a new application and database: the app's shared database helper is dropped
 * after every test. The host plays any sound, as a device with ringtones does.
 */
public abstract class AppTestBase {

    @Before
    public void hostPlaysSounds() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void dropSharedDatabaseHelper() throws Exception {
        waitForBackgroundWork();
        Field field = MyDatabaseHelper.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        MyDatabaseHelper helper = (MyDatabaseHelper) field.get(null);
        if (helper != null) {
            helper.close();
        }
        field.set(null, null);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static DataSource dataSource() {
        return new DataSource(MyDatabaseHelper.getsInstance(app()).getWritableDatabase(), app());
    }

    static NotificationManager notificationManager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The screen goes off, so a ringing alarm or timer opens its lock screen. */
    static void turnScreenOff() {
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
    }

    static void use24HourClock(boolean use24) {
        Settings.System.putString(app().getContentResolver(), Settings.System.TIME_12_24, use24 ? "24" : "12");
    }

    /**
     * Waits for the app's AsyncTask work, running what it posts to the main thread, until the pool
     * has stayed idle for several checks in a row (a worker between two tasks looks idle for an
     * instant).
     */
    static void waitForBackgroundWork() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int idleChecks = 0;
        for (int i = 0; i < 1000 && idleChecks < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                    && shadowOf(Looper.getMainLooper()).isIdle();
            idleChecks = idle ? idleChecks + 1 : 0;
            Thread.sleep(15);
        }
        if (idleChecks < 4) {
            throw new AssertionError("background work did not finish");
        }
    }
}

package pt.dev.diogo.clock7;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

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
        Field field = MyDatabaseHelper.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        MyDatabaseHelper helper = (MyDatabaseHelper) field.get(null);
        if (helper != null) {
            helper.close();
        }
        field.set(null, null);
    }
}

package testing;

import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;

import app.core.CacheManager;

/**
 * Base of tests that run the app's Application. Robolectric makes a new Application for each test
 * in one process, while the app sets library singletons once per process: they are cleared after
 * each test so that the next App.onCreate can set them again.
 */
public abstract class AppTest {

    /**
     * The editor asks for the web font list whenever the device is online, which Robolectric's is:
     * its "web_fonts_url" setting names the loopback, where nothing listens on port 1, so no test
     * reaches past this machine. Font tests point it at their own server.
     */
    @Before
    public void keepWebFontsOnTheLoopback() {
        CacheManager.getAddTextPrefs().edit().putString("web_fonts_url", "http://127.0.0.1:1/").commit();
    }

    @After
    public void clearLibrarySingletons() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }
}

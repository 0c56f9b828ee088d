package testing;

import com.squareup.picasso.Picasso;

import org.junit.After;

import java.lang.reflect.Field;

/**
 * Base of tests that run the app's Application. Robolectric makes a new Application for each test
 * in one process, while the app sets library singletons once per process: they are cleared after
 * each test so that the next App.onCreate can set them again.
 */
public abstract class AppTest {

    @After
    public void clearLibrarySingletons() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }
}

package app.core;

import android.app.Application;
import android.content.Context;

/**
 * Base of the app's Application: holds the process-wide context that the code reads statically.
 */
public abstract class BaseApplication extends Application {

    public static Context appContext;
    public static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
    }
}

package metu.mobi.aareminder.pro.common;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application class. It keeps the application context for classes that have none of
 * their own, such as ReminderManager.
 */
public class ApplicationContextProvider extends Application {

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }
}

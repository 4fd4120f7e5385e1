/*
 * Keeps the Application in a static so code without its own context can reach one; it is set in
 * onCreate, before any activity is created.
 */
package app.startup;

import android.app.Application;
import android.content.Context;

/** The application: keeps its context for the classes that have none of their own. */
public class AppBootstrap extends Application {
    public static Context instance;
    public static boolean ready;
    public static boolean started;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}

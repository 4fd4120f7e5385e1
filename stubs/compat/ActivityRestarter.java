// Stand-in for the compat library's activity recreator (not served): ActivityThread's stop methods, null when absent.
package compat;

import android.os.IBinder;

import java.lang.reflect.Method;

public final class ActivityRestarter {
    public static Method threeArgMethod = find(IBinder.class, boolean.class, String.class);
    public static Method twoArgMethod = find(IBinder.class, boolean.class);

    private static Method find(Class<?>... parameterTypes) {
        try {
            Method method = Class.forName("android.app.ActivityThread").getDeclaredMethod("performStopActivity", parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Throwable t) {
            return null;
        }
    }
}

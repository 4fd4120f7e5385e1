// Stand-in for the compat library's lifecycle check callbacks (not served); DispatchTask sets `current`.
package compat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class LifecycleWatcher implements Application.ActivityLifecycleCallbacks {
    public Object current;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

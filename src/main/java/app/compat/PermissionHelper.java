/*
 * Wraps the runtime permission calls. checkPermission returns PERMISSION_GRANTED or
 * PERMISSION_DENIED, and requestPermissions always uses REQUEST_CODE, which is the code the
 * activity's permission result later carries.
 */
package app.compat;

import android.app.Activity;
import android.content.Context;

public final class PermissionHelper {
    public static final int REQUEST_CODE = 1;

    public static int checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, REQUEST_CODE);
    }
}

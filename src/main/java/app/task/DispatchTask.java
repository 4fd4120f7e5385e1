/*
 * DispatchTask is a Runnable that holds an integer selector and two object slots. Its run method
 * branches on the selector to carry out one deferred action: showing a menu presenter's pending
 * overflow popup, updating or unregistering a lifecycle watcher, calling a reflected activity
 * method, appending a fragment record to a holder list, finishing a queued job, posting the next
 * bus event, opening or checking URLs for a web activity, settling a web page's permission
 * request, announcing a saved file with a dialog, or showing a toast. The constructor used decides
 * which object goes into target and which into argument, so each caller must pair the right
 * constructor with each kind. Strings used by the branches are built at run time by passing
 * decodeString output through TextDecoder.decode. All three fields are final, so every effect
 * lands on the objects the task holds.
 */
package app.task;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import cashier.server.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import androidx.activity.OpenIntentUrlTask;
import androidx.fragment.app.FragmentRecord;

import app.actions.DownloadHandler;
import app.startup.TextDecoder;
import app.startup.WebActivity;
import app.web2.ClientHolder;
import compat.ActivityRestarter;
import compat.LifecycleWatcher;
import app.compat.PermissionHelper;
import app.web2.BusEvent;
import org.greenrobot.eventbus.EventBus;
import jobs.Job;
import jobs.JobHolder;
import jobs.JobQueue;
import listeners.DialogClickHandler;
import menu.MenuCallback;
import menu.MenuBuilder;
import ui.DialogBuilder;
import ui.X5DownloadHandler;
import app.web2.Strings;
import app.web.WebChromeHandler;
import app.web.WebChromeHandler2;

public final class DispatchTask implements Runnable {
    /**
     * Selects the branch of run(). Values 0 to 12 have their own cases, and any other value shows
     * a toast.
     */
    public final int kind;
    /**
     * Its role depends on kind: the MenuPresenter for 0, the EventBus for 6, the saved File for
     * 12, or the toast text for the default case.
     */
    public final Object target;
    /**
     * The second operand: the popup for 0, the Application for 2, the Job for 5, the URL string
     * for 7 to 9, and the Context for 12 and the default case.
     */
    public final Object argument;

    /**
     * Stores obj as target and obj2 as argument. The other constructor takes them in the opposite
     * order, so parameter order, not type, decides which slot each object fills.
     */
    public DispatchTask(Object obj, int i, Object obj2) {
        this.kind = i;
        this.target = obj;
        this.argument = obj2;
    }

    /**
     * Mirror of the first constructor: obj becomes argument and obj2 becomes target, so new
     * DispatchTask(a, b, 3) has target b and argument a.
     */
    public DispatchTask(Object obj, Object obj2, int i) {
        this.kind = i;
        this.argument = obj;
        this.target = obj2;
    }

    /**
     * Fixes kind to 6, so run() posts the holder's next event to this bus. The holder is created
     * here with the value 10.
     */
    public DispatchTask(EventBus eventBus) {
        this.kind = 6;
        this.target = eventBus;
        this.argument = new ClientHolder(10);
    }

    // Does nothing but return an empty string.
    public static String unusedStringLiteral() {
        return "";
    }

    // Base64-decodes the text and returns its second part; the input is returned unchanged if decoding fails.
    public static String decodeString(String text) {
        String decoded;
        try {
            SystemClock.uptimeMillis();
            // Flag 0 is Base64.DEFAULT. Malformed input throws IllegalArgumentException, which the
            // catch below turns into returning the input.
            byte[] bytes = Base64.decode(text, 0);
            Runtime.getRuntime();
            // Converts the bytes to text with the platform default charset.
            String dataText = new String(bytes);
            unusedStringLiteral();
            ViewConfiguration.getPressedStateDuration();
            String[] parts = dataText.split("");
            Executors.defaultThreadFactory();
            // Needs at least two parts. A shorter array throws ArrayIndexOutOfBoundsException, and
            // the catch then returns the original text.
            String content = parts[1];
            TimeUnit.values();
            unusedStringLiteral();
            Collections.emptyList();
            unusedStringLiteral();
            // Unescapes each backslash-quote pair into a plain quote before the later replacements
            // run.
            decoded = content.replace("\\'", "'");
            Collections.emptySet();
            unusedStringLiteral();
            ViewConfiguration.getPressedStateDuration();
            unusedStringLiteral();
            ViewConfiguration.getLongPressTimeout();
            decoded = decoded.replace("", "\n");
            unusedStringLiteral();
            discard("", "");
            unusedStringLiteral();
            System.currentTimeMillis();
            decoded = decoded.replace("", "");
            Collections.emptyList();
            unusedStringLiteral();
        } catch (Exception ignored) {
            unusedStringLiteral();
            return text;
        }
        return decoded;
    }

    // Does nothing with its arguments.
    public static void discard(String first, String second) {}

    @Override
    public final void run() {
        // Each case casts target and argument to the types its kind expects, so a mismatched
        // pairing fails with ClassCastException.
        switch (this.kind) {
            case 0:
                MenuPresenter presenter = (MenuPresenter) this.target;
                MenuBuilder menu = presenter.menu;
                // Tells the menu's callback about a mode change before any popup is shown, and
                // skips this when the menu or the callback is null.
                if (menu != null) {
                    MenuCallback callback = menu.callback;
                    if (callback != null) {
                        callback.onMenuModeChange(menu);
                    }
                }
                View view = (View) presenter.menuView;
                // Only tries the popup while the menu view is attached to a window, which is when
                // it has a window token.
                if (view != null && view.getWindowToken() != null) {
                    OverflowPopup popup = (OverflowPopup) this.argument;
                    boolean show = true;
                    // A popup that is already showing is kept. Otherwise it is shown only if it
                    // has an anchor, and without one it is not stored on the presenter.
                    if (!popup.isShowing()) {
                        if (popup.anchor != null) {
                            popup.show(0, 0, false, false);
                        } else {
                            show = false;
                        }
                    }
                    if (show) {
                        presenter.overflowPopup = popup;
                    }
                }
                // Cleared on every path, so the presenter no longer holds a reference to this
                // posted task.
                presenter.postedOpenRunnable = null;
                break;
            // Stores target as the watcher's current object.
            case 1:
                ((LifecycleWatcher) this.argument).current = this.target;
                break;
            case 2:
                // Removes the watcher from the application's activity lifecycle callbacks.
                Application application = (Application) this.argument;
                LifecycleWatcher callback = (LifecycleWatcher) this.target;
                application.unregisterActivityLifecycleCallbacks(callback);
                break;
            case 3:
                try {
                    // Uses the three-argument reflected method when it is set, passing the token,
                    // false and a decoded third value. Otherwise it falls back to the two-argument
                    // method with the token and false.
                    Method stopMethod = ActivityRestarter.threeArgMethod;
                    Object token = this.target;
                    Object activityThread = this.argument;
                    if (stopMethod != null) {
                        Object[] args = {token, false, null};
                        args[2] = TextDecoder.decode(decodeString(""));
                        stopMethod.invoke(activityThread, args);
                    } else {
                        ActivityRestarter.twoArgMethod.invoke(activityThread, token, false);
                    }
                } catch (RuntimeException exception) {
                    // Rethrows only a RuntimeException of exactly that class whose message starts
                    // with the decoded prefix. Subclasses and other messages are swallowed.
                    if (exception.getClass() == RuntimeException.class && exception.getMessage() != null) {
                        String message = exception.getMessage();
                        if (message.startsWith(TextDecoder.decode(decodeString("")))) {
                            throw exception;
                        }
                    }
                } catch (Throwable throwable) {
                    // Any other Throwable, such as a reflection failure, is logged under a decoded
                    // tag instead of being propagated.
                    String tag = TextDecoder.decode(decodeString(""));
                    Log.e(tag, TextDecoder.decode(decodeString("")), throwable);
                }
                break;
            case 4:
                ClientHolder holder = (ClientHolder) this.target;
                FragmentRecord fragment = (FragmentRecord) this.argument;
                // A null record is rejected with IllegalArgumentException before any lookup.
                if (fragment == null) {
                    throw new IllegalArgumentException(TextDecoder.decode(decodeString("")));
                } else {
                    String key = TextDecoder.decode(decodeString(""));
                    LinkedList list = holder.entries.get(key);
                    if (list == null) {
                        // On a miss, the lookup is repeated while holding the interned key.
                        // Interning gives every thread the same lock object for equal key text.
                        synchronized (key.intern()) {
                            list = holder.entries.get(key);
                        }
                    }
                    // If the key still has no list, the record is dropped without error.
                    if (list != null) {
                        ClientHolder.appendTo(list, fragment);
                    }
                }
                break;
            case 5:
                JobHolder jobHolder = (JobHolder) this.target;
                JobQueue jobQueue = jobHolder.scheduler.queue;
                Job job = (Job) this.argument;
                // Marks the job finished in the scheduler's queue, then removes its id from the
                // holder's pending ids.
                jobQueue.finish(job);
                // Boxing the id makes remove(Object) match the element by value.
                jobHolder.pendingIds.remove(Integer.valueOf(job.id));
                break;
            case 6:
                BusEvent event = ((ClientHolder) this.argument).nextEvent();
                // An empty holder counts as a state error, so an IllegalStateException is thrown
                // instead of posting null.
                if (event != null) {
                    ((EventBus) this.target).post(event);
                } else {
                    throw new IllegalStateException(TextDecoder.decode(decodeString("")));
                }
                break;
            // Hands the URL string in argument to the web activity's openUrl.
            case 7:
                ((WebActivity) this.target).openUrl((String) this.argument);
                break;
            case 8:
                WebActivity host = ((X5DownloadHandler) this.target).owner;
                // A URL that isWebUrl rejects is handed to the main handler inside an
                // OpenIntentUrlTask of kind 10 that wraps this task. A web URL gets no action
                // here.
                if (!WebActivity.isWebUrl(host.activity, (String) this.argument)) {
                    host.mainHandler.post(new OpenIntentUrlTask(10, this));
                }
                break;
            case 9:
                WebActivity owner = ((DownloadHandler) this.target).listener;
                // Works like kind 8, but takes the activity from the download handler's listener
                // and uses task kind 11.
                if (!WebActivity.isWebUrl(owner.activity, (String) this.argument)) {
                    owner.mainHandler.post(new OpenIntentUrlTask(11, this));
                }
                break;
            case 10:
                WebChromeHandler chromeHandler = (WebChromeHandler) this.target;
                PermissionRequest permissionRequest = (PermissionRequest) this.argument;
                String[] resources = permissionRequest.getResources();
                int length = resources.length;
                String permission = "";
                int i = 0;
                // Scans every requested resource. Later matches overwrite earlier ones, so
                // permission ends up holding the single value from the last check that matched.
                while (i < length) {
                    String resource = resources[i];
                    if (!resource.contains(TextDecoder.decode(decodeString("")))) {
                        if (resource.contains(TextDecoder.decode(decodeString("")))) {
                            permission = TextDecoder.decode(decodeString(""));
                        }
                    } else {
                        permission = TextDecoder.decode(decodeString(""));
                    }
                    // A resource that fails both of these checks moves the loop on without
                    // changing permission. A match on either check sets it again.
                    if (!resource.contains(TextDecoder.decode(decodeString("")))) {
                        if (!resource.contains(TextDecoder.decode(decodeString("")))) {
                            i++;
                            continue;
                        }
                    }
                    permission = TextDecoder.decode(decodeString(""));
                    i++;
                }
                // If permission is still the initial literal, no resource matched and no runtime
                // check is made.
                if (!"".equals(permission)) {
                    Context context = chromeHandler.host.context;
                    String[] permissions = {permission};
                    if (context != null) {
                        Boolean granted;
                        // Runtime permissions exist from API 23 (M). Earlier versions count the
                        // permission as granted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean missing = false;
                            for (String requested : permissions) {
                                if (PermissionHelper.checkPermission(context, requested) != PackageManager.PERMISSION_GRANTED) {
                                    missing = true;
                                    break;
                                }
                            }
                            if (missing) {
                                // The context must be an Activity for this cast. The request is
                                // answered asynchronously, so this pass counts the permission as
                                // not granted.
                                PermissionHelper.requestPermissions((Activity) context, permissions);
                                granted = Boolean.FALSE;
                            } else {
                                granted = Boolean.TRUE;
                            }
                        } else {
                            granted = Boolean.TRUE;
                        }
                        if (!granted) {
                            // Passes a decoded message to Strings.list when the permission was not
                            // already held.
                            Strings.list(context, TextDecoder.decode(decodeString("")));
                        }
                    }
                }
                // Grants the page every resource it asked for, whatever the outcome of the check
                // above.
                permissionRequest.grant(permissionRequest.getResources());
                break;
            case 11:
                WebChromeHandler2 chromeHandler2 = (WebChromeHandler2) this.target;
                // Same logic as kind 10 for the other engine's PermissionRequest type, reading the
                // context from the handler's holder.
                com.tencent.smtt.export.external.interfaces.PermissionRequest permissionRequest2 = (com.tencent.smtt.export.external.interfaces.PermissionRequest) this.argument;
                String[] resources2 = permissionRequest2.getResources();
                int length2 = resources2.length;
                String permission2 = "";
                int i2 = 0;
                while (i2 < length2) {
                    String resource2 = resources2[i2];
                    if (!resource2.contains(TextDecoder.decode(decodeString("")))) {
                        if (resource2.contains(TextDecoder.decode(decodeString("")))) {
                            permission2 = TextDecoder.decode(decodeString(""));
                        }
                    } else {
                        permission2 = TextDecoder.decode(decodeString(""));
                    }
                    if (!resource2.contains(TextDecoder.decode(decodeString("")))) {
                        if (!resource2.contains(TextDecoder.decode(decodeString("")))) {
                            i2++;
                            continue;
                        }
                    }
                    permission2 = TextDecoder.decode(decodeString(""));
                    i2++;
                }
                if (!"".equals(permission2)) {
                    Context context2 = chromeHandler2.holder.context;
                    String[] permissions2 = {permission2};
                    if (context2 != null) {
                        Boolean granted2;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean missing2 = false;
                            for (String requested2 : permissions2) {
                                if (PermissionHelper.checkPermission(context2, requested2) != PackageManager.PERMISSION_GRANTED) {
                                    missing2 = true;
                                    break;
                                }
                            }
                            if (missing2) {
                                PermissionHelper.requestPermissions((Activity) context2, permissions2);
                                granted2 = Boolean.FALSE;
                            } else {
                                granted2 = Boolean.TRUE;
                            }
                        } else {
                            granted2 = Boolean.TRUE;
                        }
                        if (!granted2) {
                            Strings.list(context2, TextDecoder.decode(decodeString("")));
                        }
                    }
                }
                permissionRequest2.grant(permissionRequest2.getResources());
                break;
            case 12:
                Context context = (Context) this.argument;
                File savedFile = (File) this.target;
                // Broadcasts an intent built from a decoded action and the file's URI, then builds
                // the confirmation dialog.
                Uri uri = Uri.fromFile(savedFile);
                String action = TextDecoder.decode(decodeString(""));
                context.sendBroadcast(new Intent(action, uri));
                DialogBuilder alert = new DialogBuilder(context);
                alert.params.title = alert.params.context.getText(R.string.b6);
                // The format placeholder receives the File, whose toString supplies its path.
                alert.params.message = String.format(context.getString(R.string.ap), savedFile);
                alert.params.buttonText = alert.params.context.getText(R.string.ai);
                // Both dialog listeners wrap this task, with selectors 1 and 0, so they can reach
                // the file and the context.
                alert.params.buttonListener = new DialogClickHandler(this, 1);
                alert.setSecondaryListener(new DialogClickHandler(this, 0));
                Dialog dialog = alert.create();
                // Because it is not cancelable, the back key and taps outside the dialog do not
                // cancel it.
                dialog.setCancelable(false);
                dialog.show();
                break;
            default:
                // Any kind without its own case treats target as the message text and argument as
                // the Context for a long toast.
                String toastMessage = (String) this.target;
                Toast.makeText((Context) this.argument, toastMessage, Toast.LENGTH_LONG).show();
                break;
        }
    }
}

package app.task;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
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
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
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
import ui.DialogParams;
import ui.X5DownloadHandler;
import app.web2.Strings;
import app.web.WebChromeHandler;
import app.web.WebChromeHandler2;

public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public DispatchTask(Object obj, int i, Object obj2) {
        this.kind = i;
        this.target = obj;
        this.argument = obj2;
        unusedStringLiteral();
    }

    public DispatchTask(Object obj, Object obj2, int i) {
        this.kind = i;
        this.argument = obj;
        this.target = obj2;
        unusedStringLiteral();
    }

    public DispatchTask(EventBus eventBus) {
        this.kind = 6;
        this.target = eventBus;
        this.argument = new ClientHolder(10);
        unusedStringLiteral();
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
            byte[] bytes = Base64.decode(text, 0);
            Runtime.getRuntime();
            String dataText = new String(bytes);
            unusedStringLiteral();
            ViewConfiguration.getPressedStateDuration();
            String[] parts = dataText.split("");
            Executors.defaultThreadFactory();
            String content = parts[1];
            TimeUnit.values();
            unusedStringLiteral();
            Collections.emptyList();
            unusedStringLiteral();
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
        try {
            switch (this.kind) {
                case 0:
                    MenuPresenter presenter = (MenuPresenter) this.target;
                    MenuBuilder menu = presenter.menu;
                    if (menu != null) {
                        MenuCallback callback = menu.callback;
                        if (callback != null) {
                            callback.onMenuModeChange(menu);
                        }
                    }
                    View view = (View) presenter.menuView;
                    if (view != null && view.getWindowToken() != null) {
                        OverflowPopup popup = (OverflowPopup) this.argument;
                        boolean show = true;
                        boolean exists = popup.isShowing();
                        if (!exists) {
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
                    presenter.postedOpenRunnable = null;
                    unusedStringLiteral();
                    break;
                case 1:
                    ((LifecycleWatcher) this.argument).current = this.target;
                    unusedStringLiteral();
                    break;
                case 2:
                    Application application = (Application) this.argument;
                    LifecycleWatcher callback = (LifecycleWatcher) this.target;
                    SystemClock.uptimeMillis();
                    application.unregisterActivityLifecycleCallbacks(callback);
                    unusedStringLiteral();
                    break;
                case 3:
                    try {
                        Method refreshMethod = ActivityRestarter.threeArgMethod;
                        Object driver = this.target;
                        Object data = this.argument;
                        if (refreshMethod != null) {
                            Object[] args = {driver, false, null};
                            unusedStringLiteral();
                            discard("", "");
                            args[2] = TextDecoder.decode(decodeString(""));
                            System.currentTimeMillis();
                            refreshMethod.invoke(data, args);
                        } else {
                            ActivityRestarter.twoArgMethod.invoke(data, driver, false);
                        }
                    } catch (RuntimeException exception) {
                        if (exception.getClass() == RuntimeException.class && exception.getMessage() != null) {
                            String message = exception.getMessage();
                            unusedStringLiteral();
                            discard("", "");
                            if (message.startsWith(TextDecoder.decode(decodeString("")))) {
                                throw exception;
                            }
                        }
                    } catch (Throwable throwable) {
                        unusedStringLiteral();
                        String tag = TextDecoder.decode(decodeString(""));
                        unusedStringLiteral();
                        discard("", "");
                        Log.e(tag, TextDecoder.decode(decodeString("")), throwable);
                    }
                    unusedStringLiteral();
                    break;
                case 4:
                    ClientHolder holder = (ClientHolder) this.target;
                    FragmentRecord fragment = (FragmentRecord) this.argument;
                    if (fragment == null) {
                        unusedStringLiteral();
                        Thread.currentThread();
                        throw new IllegalArgumentException(TextDecoder.decode(decodeString("")));
                    } else {
                        unusedStringLiteral();
                        discard("", "");
                        String key = TextDecoder.decode(decodeString(""));
                        LinkedList list = (LinkedList) ((HashMap) holder.entries).get(key);
                        if (list == null) {
                            synchronized (key.intern()) {
                                list = (LinkedList) ((HashMap) holder.entries).get(key);
                            }
                        }
                        if (list != null) {
                            ClientHolder.appendTo(list, fragment);
                        }
                        unusedStringLiteral();
                    }
                    break;
                case 5:
                    JobHolder jobHolder = (JobHolder) this.target;
                    JobQueue jobQueue = (JobQueue) jobHolder.scheduler.queue;
                    Job job = (Job) this.argument;
                    jobQueue.finish(job);
                    jobHolder.pendingIds.remove(Integer.valueOf(job.id));
                    unusedStringLiteral();
                    break;
                case 6:
                    BusEvent event = ((ClientHolder) this.argument).nextEvent();
                    if (event != null) {
                        ((EventBus) this.target).post(event);
                        unusedStringLiteral();
                    } else {
                        unusedStringLiteral();
                        discard("", "");
                        String message3 = TextDecoder.decode(decodeString(""));
                        throw new IllegalStateException(message3);
                    }
                    break;
                case 7:
                    ((WebActivity) this.target).openUrl((String) this.argument);
                    unusedStringLiteral();
                    break;
                case 8:
                    X5DownloadHandler task = (X5DownloadHandler) this.target;
                    WebActivity host = (WebActivity) task.owner;
                    if (!host.isWebUrl(host.activity, (String) this.argument)) {
                        WebActivity host2 = (WebActivity) task.owner;
                        host2.mainHandler.post(new OpenIntentUrlTask(10, this));
                    }
                    unusedStringLiteral();
                    break;
                case 9:
                    DownloadHandler downloadTask = (DownloadHandler) this.target;
                    WebActivity host3 = downloadTask.listener;
                    if (!host3.isWebUrl(host3.activity, (String) this.argument)) {
                        downloadTask.listener.mainHandler.post(new OpenIntentUrlTask(11, this));
                    }
                    unusedStringLiteral();
                    break;
                case 10:
                    WebChromeHandler chromeHandler = (WebChromeHandler) this.target;
                    PermissionRequest permissionRequest = (PermissionRequest) this.argument;
                    String[] resources = permissionRequest.getResources();
                    int code = WebChromeHandler.DEFAULT_VALUE;
                    int length = resources.length;
                    unusedStringLiteral();
                    Looper.getMainLooper();
                    String permission = unusedStringLiteral();
                    int i = 0;
                    while (i < length) {
                        String resource = resources[i];
                        unusedStringLiteral();
                        discard("", "");
                        if (!resource.contains(TextDecoder.decode(decodeString("")))) {
                            unusedStringLiteral();
                            discard("", "");
                            if (resource.contains(TextDecoder.decode(decodeString("")))) {
                                unusedStringLiteral();
                                permission = TextDecoder.decode(decodeString(""));
                            }
                        } else {
                            unusedStringLiteral();
                            permission = TextDecoder.decode(decodeString(""));
                        }
                        unusedStringLiteral();
                        Calendar.getInstance();
                        if (!resource.contains(TextDecoder.decode(decodeString("")))) {
                            unusedStringLiteral();
                            SystemClock.elapsedRealtime();
                            if (!resource.contains(TextDecoder.decode(decodeString("")))) {
                                i++;
                                continue;
                            }
                        }
                        unusedStringLiteral();
                        permission = TextDecoder.decode(decodeString(""));
                        i++;
                    }
                    if (!unusedStringLiteral().equals(permission)) {
                        Context context = chromeHandler.host.context;
                        String[] permissions = {permission};
                        if (context != null) {
                            Boolean granted;
                            if (Build.VERSION.SDK_INT >= 23) {
                                boolean missing = false;
                                for (String requested : permissions) {
                                    if (PermissionHelper.checkPermission(context, requested) != 0) {
                                        missing = true;
                                        break;
                                    }
                                }
                                if (missing) {
                                    PermissionHelper.requestPermissions((Activity) context, permissions);
                                    granted = Boolean.FALSE;
                                } else {
                                    granted = Boolean.TRUE;
                                }
                            } else {
                                granted = Boolean.TRUE;
                            }
                            if (!granted) {
                                Context hostContext = chromeHandler.host.context;
                                unusedStringLiteral();
                                discard("", "");
                                Strings.list(hostContext, TextDecoder.decode(decodeString("")));
                            }
                        }
                    }
                    permissionRequest.grant(permissionRequest.getResources());
                    unusedStringLiteral();
                    break;
                case 11:
                    WebChromeHandler2 chromeHandler2 = (WebChromeHandler2) this.target;
                    com.tencent.smtt.export.external.interfaces.PermissionRequest permissionRequest2 = (com.tencent.smtt.export.external.interfaces.PermissionRequest) this.argument;
                    String[] resources2 = permissionRequest2.getResources();
                    int length2 = resources2.length;
                    unusedStringLiteral();
                    discard("", "");
                    String permission2 = unusedStringLiteral();
                    int i2 = 0;
                    while (i2 < length2) {
                        String resource2 = resources2[i2];
                        unusedStringLiteral();
                        Resources.getSystem();
                        if (!resource2.contains(TextDecoder.decode(decodeString("")))) {
                            unusedStringLiteral();
                            discard("", "");
                            if (resource2.contains(TextDecoder.decode(decodeString("")))) {
                                unusedStringLiteral();
                                discard("", "");
                                permission2 = TextDecoder.decode(decodeString(""));
                            }
                        } else {
                            unusedStringLiteral();
                            discard("", "");
                            permission2 = TextDecoder.decode(decodeString(""));
                        }
                        unusedStringLiteral();
                        discard("", "");
                        if (!resource2.contains(TextDecoder.decode(decodeString("")))) {
                            unusedStringLiteral();
                            discard("", "");
                            if (!resource2.contains(TextDecoder.decode(decodeString("")))) {
                                i2++;
                                continue;
                            }
                        }
                        unusedStringLiteral();
                        discard("", "");
                        permission2 = TextDecoder.decode(decodeString(""));
                        i2++;
                    }
                    if (!unusedStringLiteral().equals(permission2)) {
                        Context context2 = chromeHandler2.holder.context;
                        String[] permissions2 = {permission2};
                        if (context2 != null) {
                            Boolean granted2;
                            if (Build.VERSION.SDK_INT >= 23) {
                                boolean missing2 = false;
                                for (String requested2 : permissions2) {
                                    if (PermissionHelper.checkPermission(context2, requested2) != 0) {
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
                                Context holderContext = chromeHandler2.holder.context;
                                unusedStringLiteral();
                                System.currentTimeMillis();
                                Strings.list(holderContext, TextDecoder.decode(decodeString("")));
                            }
                        }
                    }
                    permissionRequest2.grant(permissionRequest2.getResources());
                    unusedStringLiteral();
                    break;
                case 12:
                    Context context = (Context) this.argument;
                    File osuFile = (File) this.target;
                    Uri localUri = Uri.fromFile(osuFile);
                    unusedStringLiteral();
                    Collections.emptyList();
                    String osuRequestAction = TextDecoder.decode(decodeString(""));
                    context.sendBroadcast(new Intent(osuRequestAction, localUri));
                    DialogBuilder alert = new DialogBuilder(context);
                    ((DialogParams) alert.params).title = ((DialogParams) alert.params).context.getText(R.string.b6);
                    ((DialogParams) alert.params).message = String.format(context.getString(R.string.ap), osuFile);
                    ((DialogParams) alert.params).buttonText = ((DialogParams) alert.params).context.getText(R.string.ai);
                    ((DialogParams) alert.params).buttonListener = new DialogClickHandler(this, 1);
                    alert.setSecondaryListener(new DialogClickHandler(this, 0));
                    Dialog dialog = alert.create();
                    dialog.setCancelable(false);
                    dialog.show();
                    unusedStringLiteral();
                    break;
                default:
                    String toastMessage = (String) this.target;
                    Toast.makeText((Context) this.argument, toastMessage, Toast.LENGTH_LONG).show();
                    unusedStringLiteral();
                    break;
            }
        } catch (Throwable e) {
            throw e;
        }
    }
}

package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toolbar;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentRecord;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.actions.ConfirmDialog;
import app.startup.JsBridgeActivity;
import app.web2.BusEvent;
import app.web2.ClientHolder;
import app.web2.Strings;
import cashier.server.R;
import compat.ActivityRestarter;
import compat.LifecycleWatcher;
import jobs.Job;
import jobs.JobHolder;
import menu.MenuBuilder;

@RunWith(RobolectricTestRunner.class)
public class LibraryHandlersTest {
    static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void messagesShowAToastFromAnyThreadAndAnErrorDialog() throws Exception {
        Activity activity = activity();
        Thread worker = new Thread(() -> Strings.list(activity, "from a worker"));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("from a worker", ShadowToast.getTextOfLatestToast());
        Strings.list(RuntimeEnvironment.getApplication(), "from the app");
        assertEquals("from the app", ShadowToast.getTextOfLatestToast());

        ConfirmDialog.showError(null, "nothing");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ConfirmDialog.showError(activity, "Broken");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Broken", shadowOf(dialog).getMessage().toString());
        assertEquals(R.drawable.bd, shadowOf(dialog).getIconId());
    }

    @Test
    public void storeParsedValueKeepsTheFirstValueOfEachKey() {
        Strings.cache = null;
        Strings.storeParsedValue("a", "name=\"value\"]");
        Strings.storeParsedValue("a", "other");
        Strings.storeParsedValue("b", "plain");
        Strings.storeParsedValue("c", "novalue=");
        assertEquals("value", Strings.cache.get("a"));
        assertEquals("plain", Strings.cache.get("b"));
        assertFalse(Strings.cache.containsKey("c"));
    }

    @Test
    public void x5ExtensionButtonsDoNothingWithoutAnX5Core() {
        JsBridgeActivity activity = Robolectric.buildActivity(JsBridgeActivity.class).setup().get();
        app.actions.X5ExtensionBridge bridge = (app.actions.X5ExtensionBridge)
                shadowOf((android.webkit.WebView) activity.webView.getView()).getJavascriptInterface(JsBridgeActivity.BRIDGE_NAME);
        assertNull(activity.webView.getX5WebViewExtension());
        bridge.onCustomButtonClicked();
        bridge.onLiteWndButtonClicked();
        bridge.onPageVideoClicked();
        bridge.onX5ButtonClicked();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void searchViewSizesItsDropDownFromTheAnchor() {
        SearchView search = new SearchView(activity());
        search.searchPlate.setPadding(16, 0, 0, 0);
        search.dropDownAnchor.layout(0, 0, 300, 40);
        assertEquals(300 + 8 + 8 - 16, search.queryTextView.getDropDownWidth());
        assertEquals(16 - 8, search.queryTextView.getDropDownHorizontalOffset());
        search.iconifiedByDefault = true;
        search.dropDownAnchor.layout(0, 0, 200, 40);
        int icon = 32 + 8;
        assertEquals(200 + 8 + 8 + icon - 16, search.queryTextView.getDropDownWidth());
        assertEquals(16 - (8 + icon), search.queryTextView.getDropDownHorizontalOffset());
        search.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        search.measure(0, 0);
        search.dropDownAnchor.layout(0, 0, 250, 40);
        assertEquals(-8, search.queryTextView.getDropDownHorizontalOffset());
        search.dropDownAnchor.layout(0, 0, 1, 40);
        assertEquals(-8, search.queryTextView.getDropDownHorizontalOffset());
        assertEquals(250 + 8 + 8 + icon - 16, search.queryTextView.getDropDownWidth());
    }

    @Test
    public void searchViewForwardsFocusOnlyToASetListener() {
        SearchView search = new SearchView(activity());
        List<Boolean> seen = new ArrayList<>();
        search.queryTextView.getOnFocusChangeListener().onFocusChange(search.queryTextView, true);
        search.onQueryTextFocusChangeListener = (view, hasFocus) -> seen.add(view == search && hasFocus);
        search.queryTextView.getOnFocusChangeListener().onFocusChange(search.queryTextView, true);
        assertEquals(List.of(true), seen);
    }

    @Test
    public void toolbarNavigationSendsHomeOnlyOnceTheMenuIsPrepared() {
        Activity activity = activity();
        List<MenuItem> selected = new ArrayList<>();
        Window.Callback callback = (Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
                new Class<?>[]{Window.Callback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onMenuItemSelected")) {
                        selected.add((MenuItem) args[1]);
                        return true;
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                });
        Toolbar toolbar = new Toolbar(activity);
        toolbar.setTitle("Title");
        toolbar.setNavigationIcon(new android.graphics.drawable.ColorDrawable(0xFF000000));
        toolbar.setNavigationContentDescription("nav");
        ToolbarWrapper wrapper = new ToolbarWrapper(toolbar, callback);
        ArrayList<View> found = new ArrayList<>();
        toolbar.findViewsWithText(found, "nav", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View navigation = found.get(0);
        navigation.performClick();
        assertTrue(selected.isEmpty());
        wrapper.menuPrepared = true;
        navigation.performClick();
        assertEquals(android.R.id.home, selected.get(0).getItemId());
        assertEquals("Title", selected.get(0).getTitle().toString());
    }

    @Test
    public void kindZeroShowsTheOverflowPopupAndKeepsIt() {
        Activity activity = activity();
        FrameLayout content = new FrameLayout(activity);
        activity.setContentView(content);
        View anchor = new View(activity);
        content.addView(anchor);
        shadowOf(Looper.getMainLooper()).idle();
        MenuPresenter owner = new MenuPresenter();
        owner.menuView = content;
        owner.menu = new MenuBuilder();
        List<MenuBuilder> changed = new ArrayList<>();
        owner.menu.callback = changed::add;
        owner.postedOpenRunnable = () -> { };
        OverflowPopup popup = new OverflowPopup(new View(activity), anchor);
        new DispatchTask(owner, 0, popup).run();
        assertEquals(List.of(owner.menu), changed);
        assertTrue(popup.isShowing());
        assertSame(popup, owner.overflowPopup);
        assertNull(owner.postedOpenRunnable);
        new DispatchTask(owner, 0, popup).run();
        assertTrue(popup.isShowing());

        MenuPresenter other = new MenuPresenter();
        other.menuView = content;
        OverflowPopup noAnchor = new OverflowPopup(new View(activity), null);
        new DispatchTask(other, 0, noAnchor).run();
        assertFalse(noAnchor.isShowing());
        assertNull(other.overflowPopup);
    }

    static final class CountingWatcher extends LifecycleWatcher {
        int created;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            created++;
        }
    }

    @Test
    public void kindsOneAndTwoSetAndUnregisterTheLifecycleWatcher() {
        Application application = RuntimeEnvironment.getApplication();
        CountingWatcher watcher = new CountingWatcher();
        Object token = new Object();
        new DispatchTask(token, 1, watcher).run();
        assertSame(token, watcher.current);
        application.registerActivityLifecycleCallbacks(watcher);
        activity();
        assertEquals(1, watcher.created);
        new DispatchTask(watcher, 2, application).run();
        activity();
        assertEquals(1, watcher.created);
    }

    public static final class Restarter {
        final List<Object> calls = new ArrayList<>();

        public void stop(Object token, boolean finishing, String reason) {
            calls.add(token);
            calls.add(finishing);
            calls.add(reason);
        }

        public void fail(Object token, boolean finishing) throws Exception {
            throw new Exception("no activity");
        }
    }

    @Test
    public void kindThreeInvokesTheRestartMethodOrLogsItsFailure() throws Exception {
        Method three = ActivityRestarter.threeArgMethod;
        Method two = ActivityRestarter.twoArgMethod;
        try {
            Restarter restarter = new Restarter();
            Object token = new Object();
            ActivityRestarter.threeArgMethod = Restarter.class.getMethod("stop", Object.class, boolean.class, String.class);
            new DispatchTask(token, 3, restarter).run();
            assertEquals(List.of(token, false, ""), restarter.calls);
            ActivityRestarter.threeArgMethod = null;
            ActivityRestarter.twoArgMethod = Restarter.class.getMethod("fail", Object.class, boolean.class);
            ShadowLog.clear();
            new DispatchTask(token, 3, restarter).run();
            assertEquals("no activity", ShadowLog.getLogs().get(0).throwable.getCause().getMessage());
        } finally {
            ActivityRestarter.threeArgMethod = three;
            ActivityRestarter.twoArgMethod = two;
        }
    }

    @Test
    public void kindFourAppendsTheFragmentToItsList() {
        ClientHolder holder = new ClientHolder(4);
        FragmentRecord fragment = new FragmentRecord();
        new DispatchTask(holder, 4, fragment).run();
        assertTrue(holder.entries.isEmpty());
        LinkedList<Object> list = new LinkedList<>();
        holder.entries.put("", list);
        new DispatchTask(holder, 4, fragment).run();
        assertEquals(List.of(fragment), list);
        assertThrows(IllegalArgumentException.class, () -> new DispatchTask(holder, 4, null).run());
    }

    @Test
    public void kindFiveFinishesTheJobAndDropsItsId() {
        JobHolder holder = new JobHolder();
        Job job = new Job(7);
        holder.scheduler.queue.running.add(job);
        holder.pendingIds.add(7);
        holder.pendingIds.add(8);
        new DispatchTask(holder, 5, job).run();
        assertTrue(holder.scheduler.queue.running.isEmpty());
        assertEquals(java.util.Set.of(8), holder.pendingIds);
    }

    final List<Integer> posted = new ArrayList<>();

    @Subscribe
    public void onBusEvent(BusEvent event) {
        posted.add(event.code);
    }

    @Test
    public void kindSixPostsTheNextQueuedEventOrThrowsWhenNoneWaits() {
        EventBus bus = EventBus.builder().build();
        bus.register(this);
        DispatchTask task = new DispatchTask(bus);
        ClientHolder holder = (ClientHolder) task.argument;
        ClientHolder.appendTo(holder.queue, new BusEvent(5));
        task.run();
        assertEquals(List.of(5), posted);
        assertThrows(IllegalStateException.class, task::run);
    }
}

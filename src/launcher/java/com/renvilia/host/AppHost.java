package com.renvilia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part of Android, played inside Robolectric: it starts the app from its launcher intent, creates the
 * activities and services that the app starts, binds its bound services, delivers activity results, and lets time
 * pass on the main looper until the app is quiet. The launcher and the tests drive the app through it.
 */
public class AppHost {

    private static final long QUIET_MILLIS = 400;
    private static final long FRAME_MILLIS = 16;
    private static final int MAX_FRAMES = 30;
    private static final long MAX_TIMER_JUMP_MILLIS = 10000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<Screen> screens = new ArrayDeque<>();
    private final Map<String, ServiceController<?>> startedServices = new HashMap<>();
    private final Map<String, Integer> lastStartIds = new HashMap<>();
    private int startId;
    private ShadowActivity.PermissionsRequest answered;
    private Intent otherApp;
    private final List<Intent> handOvers = new ArrayList<>();
    private NetworkInfo wifi;
    private NetworkInfo mobile;
    private final List<Intent> serviceIntents = new ArrayList<>();

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        boolean resumed = true;
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    public AppHost() throws Exception {
        // A new process: no sticky message of an earlier run is left on the bus.
        EventBus.getDefault().removeAllStickyEvents();
        // Every device has an id of its own; the emulated one starts without.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f0c1a2b3d4e6f70");
        installPhoneApps();
        bindServices();
    }

    /** The apps a phone ships with, each taking the intents it takes on a phone, so that choosers list them. */
    private void installPhoneApps() {
        installApp("com.android.browser", "Browser", Intent.ACTION_VIEW, null, "http", "https");
        installApp("com.android.dialer", "Telefono", Intent.ACTION_DIAL, null, "tel");
        installApp("com.android.mms", "Messaggi", Intent.ACTION_SEND, "text/plain");
        installApp("com.android.mms", "Messaggi", Intent.ACTION_SENDTO, null, "sms", "smsto");
        installApp("com.android.email", "Email", Intent.ACTION_SEND, "text/plain");
        installApp("com.android.email", "Email", Intent.ACTION_SEND, "plain/text");
        installApp("com.android.email", "Email", Intent.ACTION_SENDTO, null, "mailto");
        installApp("com.google.android.apps.maps", "Maps", Intent.ACTION_VIEW, null, "geo");
        installApp("com.android.vending", "Play Store", Intent.ACTION_VIEW, null, "market");
        installApp("com.android.settings", "Impostazioni", Settings.ACTION_SETTINGS, null);
        installApp("com.android.settings", "Impostazioni", Settings.ACTION_LOCATION_SOURCE_SETTINGS, null);
        installApp("com.android.settings", "Impostazioni", Settings.ACTION_APPLICATION_DETAILS_SETTINGS, null, "package");
    }

    private void installApp(String packageName, String label, String action, String type, String... schemes) {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(component).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            if (type != null) {
                filter.addDataType(type);
            }
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalArgumentException(e);
        }
        for (String scheme : schemes) {
            filter.addDataScheme(scheme);
        }
        packages.addIntentFilterForActivity(component, filter);
    }

    public Application getApplication() {
        return app;
    }

    /** Starts the activity that the launcher intent of the app names, and waits until the app is quiet. */
    public Activity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(launch);
    }

    /** Starts an activity as the system would for an intent, then waits until the app is quiet. */
    public Activity start(Intent intent) {
        open(intent, -1);
        settle(30000);
        return current();
    }

    /** The last intent the app sent to another app's screen (browser, mail, settings...), or null. */
    public Intent otherApp() {
        return otherApp;
    }

    /** The intents the app handed to other apps, in order; the launcher empties it as it prints them. */
    public List<Intent> handOvers() {
        return handOvers;
    }

    /** The phone's connection drops or returns, as the system tells the app. */
    public void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (wifi == null) {
            wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        }
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, on ? wifi : down);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, on ? mobile : down);
        shadowOf(manager).setActiveNetworkInfo(on ? wifi : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(30000);
    }

    /** A new version of the app is installed over this one. */
    public void upgrade() {
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        settle(30000);
    }

    /** Every intent the app's services were started with, in order. */
    public List<Intent> serviceIntents() {
        return serviceIntents;
    }

    public Activity current() {
        return screens.isEmpty() ? null : screens.peek().controller.get();
    }

    /** The dialog showing on top of the current screen, if any: a dialog goes with its screen's window. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context context = shown.get(i).getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (shown.get(i).isShowing() && (context == current() || !(context instanceof Activity))) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The permissions the system is asking the user for on the current screen, or null. */
    public String[] pendingPermissions() {
        ShadowActivity.PermissionsRequest request = current() == null ? null
                : shadowOf(current()).getLastRequestedPermission();
        return request == null || request == answered ? null : request.requestedPermissions;
    }

    /** The user's answer to the system's permission dialog. */
    public void answerPermissions(boolean allow) {
        Activity activity = current();
        answered = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[answered.requestedPermissions.length];
        if (allow) {
            shadowOf(app).grantPermissions(answered.requestedPermissions);
        } else {
            shadowOf(app).denyPermissions(answered.requestedPermissions);
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        activity.onRequestPermissionsResult(answered.requestCode, answered.requestedPermissions, results);
        settle(30000);
    }

    public void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else if (current() != null) {
            current().onBackPressed();
        }
        settle(30000);
    }

    /**
     * Runs the app until nothing more happens: main-looper work, services and activities it starts, screens it
     * finishes, and background threads (network calls) that post back. Timers on the main looper are let run
     * at once, up to ten seconds of them in all (an animation left ticking on a screen below never ends).
     */
    public void settle(long maxMillis) {
        long start = System.currentTimeMillis();
        long quietSince = start;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        int frames = 0;
        long jumped = 0;
        boolean jumping = false;
        boolean drawn = false;
        while (System.currentTimeMillis() - start < maxMillis) {
            boolean busy = false;
            if (!main.isIdle()) {
                main.idle();
                busy = true;
            }
            busy |= runStartedServices();
            busy |= openStartedActivities();
            busy |= closeFinishedActivities();
            if (busy) {
                drawn = false;
            } else if (!drawn && frames < MAX_FRAMES) {
                // Drawn once after each change, not again while waiting.
                drawn = true;
                if (drawFrame()) {
                    // Something on screen animates (a drawer sliding in): show it the next frame.
                    frames++;
                    main.idleFor(Duration.ofMillis(FRAME_MILLIS));
                    busy = true;
                    drawn = false;
                }
            }
            long now = System.currentTimeMillis();
            if (busy) {
                quietSince = now;
                jumping = false;
                continue;
            }
            if (threadsAtWork() || intentsAtWork()) {
                // Wait for them without taking their processor.
                quietSince = now;
                jumping = false;
            } else if (jumping || now - quietSince >= QUIET_MILLIS) {
                long next = main.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
                if (!main.getNextScheduledTaskTime().isZero() && next <= MAX_TIMER_JUMP_MILLIS - jumped) {
                    main.idleFor(Duration.ofMillis(Math.max(next, 1)));
                    jumped += Math.max(next, 1);
                    // Only time passed: the next timer comes at once, the end still waits the quiet time.
                    jumping = true;
                    quietSince = System.currentTimeMillis();
                    continue;
                }
                if (now - quietSince >= QUIET_MILLIS) {
                    return;
                }
                jumping = false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Whether a thread other than this one is running: an IntentService handling its intent, an AsyncTask or a
     * call waiting for the server's answer. Threads that wait for work, or a server that waits for connections,
     * are not at work.
     */
    private static boolean threadsAtWork() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = thread.getValue();
            if (thread.getKey() == Thread.currentThread() || stack.length == 0) {
                continue;
            }
            String top = stack[0].getClassName() + "." + stack[0].getMethodName();
            if (top.equals("java.lang.Thread.sleep") && stack.length > 1 && stack[1].getClassName().startsWith("com.renvilia.")) {
                // A pause the app takes on purpose between two calls.
                return true;
            }
            if (thread.getKey().getState() != Thread.State.RUNNABLE) {
                continue;
            }
            if (!top.startsWith("sun.nio.ch.EPoll.wait") && !top.contains("accept") && !top.contains("Selector")
                    && !top.startsWith("java.lang.ref.Reference.") && !top.contains("Signal")
                    && !top.contains("dumpThreads") && !top.contains("getThreads")
                    && !top.equals("java.io.FileInputStream.readBytes")) {
                return true;
            }
        }
        return false;
    }

    /** Whether an IntentService has an intent still to finish: it stops itself with the id of each one it ends. */
    private boolean intentsAtWork() {
        for (Map.Entry<String, Integer> started : lastStartIds.entrySet()) {
            Service service = startedServices.get(started.getKey()).get();
            if (service instanceof IntentService && shadowOf(service).getStopSelfId() != started.getValue()) {
                return true;
            }
        }
        return false;
    }

    /** Draws the screen as the display would; true when drawing it asked for the next frame. */
    private boolean drawFrame() {
        Duration before = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
        for (View root : roots()) {
            root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                    Bitmap.Config.ARGB_8888)));
        }
        Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
        return !next.isZero() && !next.equals(before) && next.toMillis() - SystemClock.uptimeMillis() <= FRAME_MILLIS;
    }

    private void bindServices() throws Exception {
        ServiceInfo[] services = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        if (services == null) {
            return;
        }
        for (ServiceInfo info : services) {
            Class<?> type = Class.forName(info.name);
            if (IntentService.class.isAssignableFrom(type)) {
                continue;
            }
            Intent intent = new Intent(app, type);
            @SuppressWarnings("unchecked")
            ServiceController<? extends Service> controller =
                    Robolectric.buildService((Class<? extends Service>) type, intent).create();
            IBinder binder = controller.get().onBind(intent);
            if (binder != null) {
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                        new ComponentName(app, type), binder);
            }
            startedServices.put(info.name, controller);
        }
    }

    @SuppressWarnings("unchecked")
    private boolean runStartedServices() {
        boolean any = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            any = true;
            serviceIntents.add(intent);
            String name = intent.getComponent().getClassName();
            ServiceController<?> controller = startedServices.get(name);
            try {
                if (controller == null) {
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    startedServices.put(name, controller);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
            lastStartIds.put(name, startId);
        }
        return any;
    }

    @SuppressWarnings("unchecked")
    private boolean openStartedActivities() {
        boolean any = false;
        ShadowActivity.IntentForResult started;
        while (current() != null && (started = shadowOf(current()).getNextStartedActivityForResult()) != null) {
            any = true;
            shadowOf(app).getNextStartedActivity();
            open(started.intent, started.requestCode);
        }
        Intent fromService;
        // No screen yet: a service or receiver of the app starts one (a new task). Each start is on both records.
        while (current() == null && (fromService = shadowOf(app).getNextStartedActivity()) != null) {
            any = true;
            open(fromService, -1);
            if (current() != null) {
                shadowOf(current()).getNextStartedActivityForResult();
            }
        }
        return any;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) {
        try {
            ComponentName component = intent.getComponent();
            List<ResolveInfo> takers = component != null ? new ArrayList<ResolveInfo>()
                    : app.getPackageManager().queryIntentActivities(intent, 0);
            for (ResolveInfo info : takers) {
                // A link the app itself takes opens in the app, as a verified app link does.
                if (component == null || info.activityInfo.packageName.equals(app.getPackageName())) {
                    component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                }
            }
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                // Another app's screen (browser, mail, settings...): nothing of this app runs there.
                otherApp = intent;
                if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                    handOvers.add(component == null ? intent : new Intent(intent).setComponent(component));
                }
                return;
            }
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
            while ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && !screens.isEmpty()) {
                // A fresh task: every screen of the old one goes.
                close(screens.pop());
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                boolean found = false;
                for (Screen screen : screens) {
                    found |= screen.controller.get().getClass() == type;
                }
                while (found && !screens.isEmpty()) {
                    Screen screen = screens.pop();
                    close(screen);
                    found = screen.controller.get().getClass() != type;
                }
            }
            Screen below = screens.peek();
            if (below != null) {
                // As the new screen comes in, the one below goes on drawing: what it animates (a drawer closing) ends.
                for (int frame = 0; frame < MAX_FRAMES && drawFrame(); frame++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MILLIS));
                }
                below.controller.pause();
                below.resumed = false;
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            screens.push(new Screen(controller, requestCode));
            if (below != null && !below.controller.get().isFinishing()) {
                below.controller.stop();
                below.stopped = true;
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends the app as its process ends: each open screen is destroyed, and with it leaves the event bus. */
    public void end() {
        while (!screens.isEmpty()) {
            close(screens.pop());
        }
    }

    private boolean closeFinishedActivities() {
        boolean any = false;
        for (Screen screen : new ArrayDeque<>(screens)) {
            Activity activity = screen.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            any = true;
            boolean wasTop = screens.peek() == screen;
            screens.remove(screen);
            close(screen);
            Screen below = screens.peek();
            if (wasTop && below != null) {
                if (screen.requestCode >= 0) {
                    ShadowActivity shadow = shadowOf(activity);
                    shadowOf(below.controller.get()).callOnActivityResult(screen.requestCode,
                            shadow.getResultCode(), shadow.getResultIntent());
                }
                if (below.stopped) {
                    below.controller.restart();
                    below.stopped = false;
                }
                below.controller.resume();
                below.resumed = true;
            }
        }
        return any;
    }

    private void close(Screen screen) {
        if (screen.resumed) {
            screen.controller.pause();
        }
        if (!screen.stopped) {
            screen.controller.stop();
        }
        screen.controller.destroy();
    }

    /** Taps the visible view with this id name, handle or text, or the link with this text, as a finger would. */
    public void tap(String target) {
        Object view = locate(target);
        if (view == null) {
            // The screen may be on its way still: the user waits for it.
            settle(30000);
            view = locate(target);
        }
        if (view instanceof ClickableSpan) {
            // A finger on a link in a text: the text's link movement hands the touch to the link.
            ((ClickableSpan) view).onClick(linkText);
            settle(30000);
            return;
        }
        if (view == null) {
            List<String> texts = new ArrayList<>();
            for (View root : roots()) {
                List<View> views = new ArrayList<>();
                collect(root, views);
                for (View shown : views) {
                    if (shown instanceof TextView && ((TextView) shown).getText().length() > 0) {
                        texts.add(((TextView) shown).getText().toString());
                    }
                }
            }
            throw new IllegalArgumentException("No visible view \"" + target + "\" on "
                    + (current() == null ? "no screen" : current().getClass().getSimpleName()) + ", showing " + texts);
        }
        tap((View) view);
    }

    /** Taps this view (one without an id or text of its own, such as a menu button), as a finger would. */
    public void tap(View view) {
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            // Out of sight in a scrolling view, the user scrolls it in first.
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            // A finger lands on the middle of the view; whatever is on top there gets the touch.
            int[] at = new int[2];
            view.getLocationInWindow(at);
            float x = at[0] + view.getWidth() / 2f;
            float y = at[1] + view.getHeight() / 2f;
            long time = SystemClock.uptimeMillis();
            View root = view.getRootView();
            MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
            MotionEvent up = MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0);
            root.dispatchTouchEvent(down);
            root.dispatchTouchEvent(up);
            down.recycle();
            up.recycle();
        } else {
            while (view != null && !view.isClickable()) {
                view = view.getParent() instanceof View ? (View) view.getParent() : null;
            }
            if (view != null) {
                view.performClick();
            }
        }
        settle(30000);
    }

    /** Swipes the screen's list or scroll view by a page, down or up. */
    public void scroll(boolean down) {
        View list = null;
        Rect largest = new Rect();
        for (View root : roots()) {
            List<View> views = new ArrayList<>();
            collect(root, views);
            for (View view : views) {
                Rect rect = new Rect();
                view.getGlobalVisibleRect(rect);
                if (view.canScrollVertically(down ? 1 : -1) && rect.height() * rect.width() > largest.height() * largest.width()) {
                    list = view;
                    largest = rect;
                }
            }
            if (list != null) {
                break;
            }
        }
        if (list == null) {
            throw new IllegalArgumentException("Nothing to scroll " + (down ? "down" : "up"));
        }
        int page = (down ? 1 : -1) * largest.height() * 4 / 5;
        if (list instanceof AbsListView) {
            ((AbsListView) list).scrollListBy(page);
        } else {
            list.scrollBy(0, page);
        }
        settle(30000);
    }

    /** Types text into the visible field with this id name, key by key as a keyboard does. */
    public void type(String id, String text) {
        View view = find(id);
        if (!(view instanceof EditText)) {
            throw new IllegalArgumentException("No field \"" + id + "\"");
        }
        // The finger lands in the field first: it takes the focus.
        if (view.getRootView() == current().getWindow().getDecorView()) {
            shadowOf(current()).setCurrentFocus(view);
        }
        EditText field = (EditText) view;
        field.setText("");
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
            field.append(new String(Character.toChars(text.codePointAt(i))));
        }
        settle(30000);
    }

    /** The visible view with this id name, handle or text (or with a link of this text), dialog first. */
    public View find(String target) {
        Object found = locate(target);
        return found instanceof ClickableSpan ? linkText : (View) found;
    }

    /** The text view of the link that locate found last. */
    private TextView linkText;

    /**
     * The visible view with this id name or handle, or else with this text, or else the link (a web address or a
     * clickable span in a text that handles links) with this text, or else the view whose text holds it.
     */
    private Object locate(String target) {
        if (target.matches("#\\d+")) {
            List<View> handled = handled();
            int n = Integer.parseInt(target.substring(1));
            if (n >= 1 && n <= handled.size()) {
                return handled.get(n - 1);
            }
        }
        for (View root : roots()) {
            List<View> views = new ArrayList<>();
            collect(root, views);
            for (View view : views) {
                if (target.equals(idName(view))) {
                    return view;
                }
            }
            for (View view : views) {
                if (view instanceof TextView && target.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
                    return view;
                }
            }
            for (View view : views) {
                if (!(view instanceof TextView) || !(((TextView) view).getText() instanceof Spanned)
                        || !(((TextView) view).getMovementMethod() instanceof LinkMovementMethod)) {
                    continue;
                }
                Spanned text = (Spanned) ((TextView) view).getText();
                for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
                    String shown = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
                    if (shown.toLowerCase().contains(target.toLowerCase())
                            || link instanceof URLSpan && ((URLSpan) link).getURL().contains(target)) {
                        linkText = (TextView) view;
                        return link;
                    }
                }
            }
            for (View view : views) {
                if (view instanceof TextView && ((TextView) view).getText().toString().toLowerCase()
                        .contains(target.toLowerCase())) {
                    return view;
                }
            }
        }
        return null;
    }

    /** The showing dialog first, then the screen under it. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = dialog();
        if (dialog != null && dialog.getWindow() != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (current() != null) {
            roots.add(current().getWindow().getDecorView());
        }
        return roots;
    }

    /**
     * The clickable views that have neither id nor text, such as a round button with an icon, in print order: the
     * launcher shows the n-th as #n, which tap takes.
     */
    public List<View> handled() {
        List<View> handled = new ArrayList<>();
        for (View root : roots()) {
            List<View> views = new ArrayList<>();
            collect(root, views);
            for (View view : views) {
                if (view.isClickable() && !(view instanceof ViewGroup) && idName(view) == null
                        && !(view instanceof TextView && ((TextView) view).getText().length() > 0)) {
                    handled.add(view);
                }
            }
        }
        return handled;
    }

    /** The views of a tree that show on the screen with a size, in drawing order. */
    public static void collect(View view, List<View> views) {
        if (view.getVisibility() != View.VISIBLE && view.getAnimation() == null) {
            return;
        }
        // The emulated web view lays out with no size: on a phone it fills its place.
        if (view.getGlobalVisibleRect(new Rect()) || view instanceof WebView) {
            views.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), views);
            }
        }
    }

    public static String idName(View view) {
        if (view.getId() == View.NO_ID || view.getId() >>> 24 != 0x7f) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}

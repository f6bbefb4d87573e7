package com.galvezo.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galvezo.shared.remote.robospice.BasicOkHttpSpiceService;
import com.galvezo.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Runs the app under Robolectric the way a phone would: starts the activities the app starts,
 * finishes the ones it finishes, and does a user's part (tap, type, back, menu) on the screen.
 * Used by the start command and by the tests.
 */
public final class Phone {

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * The head of the deque is the top screen: push adds a screen there and peek reads it.
     */
    private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
    /**
     * Notification lines already printed, so each one is printed only once.
     */
    private final List<String> mSeenNotifications = new ArrayList<>();
    /**
     * The keys are weak, so a WebView from a destroyed activity is not kept alive through its
     * Page.
     */
    private final Map<WebView, Page> mPages = new WeakHashMap<>();
    /**
     * The number of toasts screen() has already reported. Only a newer toast gets printed.
     */
    private int mToastsSeen;
    private final PrintStream mLog;

    public Phone() {
        this(null);
    }

    /** A phone that prints each screen the app opens to log. */
    public Phone(PrintStream log) {
        // With a null log, nothing is printed when screens open.
        mLog = log;
        // Robolectric's bindService reaches no Service by itself: hand RoboSpice its service.
        BasicOkHttpSpiceService service = Robolectric.setupService(BasicOkHttpSpiceService.class);
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName(mApp, BasicOkHttpSpiceService.class), service.onBind(new Intent()));
    }

    /** Starts the manifest's launcher activity and lets the app run for a while. */
    public Activity launch() {
        Intent intent = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        return start(intent);
    }

    /** Starts an activity from an intent, as another app or a notification would. */
    public Activity start(Intent intent) {
        open(intent);
        settle(3000);
        return current();
    }

    public Activity current() {
        return mStack.isEmpty() ? null : mStack.peek().get();
    }

    /** Runs the main thread (and lets background work finish) for about ms milliseconds. */
    public void settle(long ms) {
        // This is wall-clock time, not looper time, because background work runs on real threads.
        // The body runs at least once, even when ms is 0.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Robolectric draws no frames; scrolls and drawer slides advance on computeScroll
            for (View root : roots()) {
                computeScroll(root);
            }
            // Reading each page picks up new loads. Those may navigate or start activities, which
            // follow() then opens.
            webViews().forEach(this::page);
            follow();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        // A final full idle runs whatever the last step posted before this returns.
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    private static void computeScroll(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                computeScroll(group.getChildAt(i));
            }
        }
    }

    /** Waits until the current screen shows the text (or ms pass); true when it does. */
    public boolean waitFor(String text, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // When ms is 0 or less, the screen is never checked. Each check waits about 200 ms
            // first.
            settle(200);
            if (find(text) != null) {
                return true;
            }
        }
        return false;
    }

    /** Taps the shown view with that id name or text (a list row is clicked as the list's item). */
    public void tap(String target) {
        View view = find(target);
        // Links and notifications are tried only when no view matches, so a view with the same
        // text wins.
        if (view == null && (tapLink(target) || tapNotification(target))) {
            settle(1500);
            return;
        }
        view = require(target);
        for (View v = view; v != null; ) {
            ViewParent parent = v.getParent();
            // A clickable list row is not clicked directly; the list item click below handles it,
            // as a touch would. A view with its own listener is clicked wherever it sits.
            if (v.hasOnClickListeners() || v.isClickable() && !(parent instanceof AdapterView)) {
                v.performClick();
                break;
            }
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
            // When the walk reaches the top with no handler found, the matched view's performClick
            // is used and the loop ends.
            v = parent instanceof View ? (View) parent : null;
            if (v == null) {
                view.performClick();
            }
        }
        settle(1500);
    }

    /** Hands a shown web page's link to its WebView's client, and loads it when the client leaves it. */
    private boolean tapLink(String target) {
        for (WebView web : webViews()) {
            Page page = page(web);
            if (page.html == null) {
                continue;
            }
            Spanned spanned = page.spanned();
            for (URLSpan link : spanned.getSpans(0, spanned.length(), URLSpan.class)) {
                // Link text is compared trimmed and ignoring case.
                if (target.equalsIgnoreCase(linkText(spanned, link))) {
                    navigate(web, link.getURL());
                    return true;
                }
            }
        }
        return false;
    }

    /** Sends the content intent of the notification with that title or text, as a tap in the shade does. */
    private boolean tapNotification(String target) {
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification shown : nm.getActiveNotifications()) {
            Notification n = shown.getNotification();
            if (target.equalsIgnoreCase(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    || target.equalsIgnoreCase(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                try {
                    n.contentIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    throw new IllegalStateException(e);
                }
                // A tap in the shade removes an auto-cancel notification, so that is done by hand
                // here.
                if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    nm.cancel(shown.getTag(), shown.getId());
                }
                return true;
            }
        }
        return false;
    }

    /** Scrolls the shown list (or the one with that id name) down by about a screen, as a swipe does. */
    public void scroll(String target) {
        View view = null;
        // An empty target picks the first shown list or scroll view that can still scroll down and
        // has some area on screen.
        if (!target.isEmpty()) {
            view = require(target);
        } else {
            for (View root : roots()) {
                for (View shown : shown(root, new ArrayList<>())) {
                    if (view == null && (shown instanceof AbsListView || shown instanceof ScrollView)
                            && shown.canScrollVertically(1) && shown.getGlobalVisibleRect(new Rect())) {
                        view = shown;
                    }
                }
            }
            if (view == null) {
                throw new IllegalArgumentException("nothing shown scrolls further");
            }
        }
        // The scroll is four fifths of the view's height: a 1000 px list moves 800 px, so some
        // rows stay in view.
        int by = view.getHeight() * 4 / 5;
        // scrollListBy makes the list lay out and bind the rows that come into view.
        if (view instanceof AbsListView) {
            ((AbsListView) view).scrollListBy(by);
        } else {
            view.scrollBy(0, by);
        }
        settle(1000);
    }

    /** Delivers a push message as the push service would: the broadcast that the app's receiver takes. */
    public void push(String message, String payload) {
        // setPackage limits delivery to this app's receivers.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(mApp.getPackageName());
        intent.putExtra("message", message);
        intent.putExtra("payload", payload);
        mApp.sendOrderedBroadcast(intent, null);
        settle(1000);
    }

    /** Types text into the shown field with that id name (or hint). */
    public void type(String target, String text) {
        // If the matching view is not an EditText, such as a label with the same text, the cast
        // throws ClassCastException.
        View view = require(target);
        ((EditText) view).setText(text);
        settle(200);
    }

    public void back() {
        // An open dialog gets back before the activity does.
        Dialog dialog = topDialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else if (current() != null) {
            current().onBackPressed();
        }
        settle(1500);
    }

    /** Picks an options-menu item by id name or title ("home" is the action bar's up button). */
    public void menu(String target) {
        Activity activity = current();
        if ("home".equals(target)) {
            shadowOf(activity).clickMenuItem(android.R.id.home);
        } else {
            Menu menu = shadowOf(activity).getOptionsMenu();
            MenuItem found = null;
            // When several items match, the last one wins.
            for (int i = 0; menu != null && i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (target.equalsIgnoreCase(String.valueOf(item.getTitle())) || target.equals(idName(item.getItemId()))) {
                    found = item;
                }
            }
            View shown = found == null ? find(target) : null;
            if (shown != null) {
                // a menu Robolectric did not see (onCreateOptionsMenu without super): its action bar item
                shown.performClick();
            } else if (found == null) {
                throw new IllegalArgumentException("no menu item " + target);
            } else {
                // as the window does: the activity first, then its fragments
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, found);
            }
        }
        settle(1500);
    }

    /** The shown view whose id name, text or hint is target, dialogs first; null when none is. */
    public View find(String target) {
        for (View root : roots()) {
            View found = find(root, target);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View require(String target) {
        View view = find(target);
        if (view == null) {
            throw new IllegalArgumentException("nothing shown is called " + target);
        }
        return view;
    }

    private View find(View view, String target) {
        // A hidden view and everything under it are skipped.
        if (!view.isShown()) {
            return null;
        }
        // Id names are matched exactly. Text and hints are matched ignoring case, and the hint
        // only while the field is empty.
        if (target.equals(idName(view.getId()))) {
            return view;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (target.equalsIgnoreCase(text.getText().toString().trim())
                    || text.getText().length() == 0 && text.getHint() != null && target.equalsIgnoreCase(text.getHint().toString())) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), target);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The screen as text: the activity, its title, each shown view with its id name and text. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity activity = current();
        if (activity == null) {
            return "== (no activity: the app has closed)\n";
        }
        out.append("== ").append(activity.getClass().getSimpleName())
                .append("  \"").append(activity.getTitle()).append("\"\n");
        List<View> roots = roots();
        // roots lists the dialog first, so this loop prints the activity's window first and the
        // top dialog after the marker.
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (i > 0) {
                out.append("  -- dialog --\n");
            }
            print(roots.get(i), out);
        }
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                out.append("  menu: ").append(idName(menu.getItem(i).getItemId()))
                        .append(" \"").append(menu.getItem(i).getTitle()).append("\"\n");
            }
        }
        // Only the newest toast is printed, and only once. Earlier toasts shown since the last
        // screen are not printed.
        if (ShadowToast.shownToastCount() > mToastsSeen) {
            mToastsSeen = ShadowToast.shownToastCount();
            out.append("  toast: \"").append(ShadowToast.getTextOfLatestToast()).append("\"\n");
        }
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            String text = "notification: \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" \""
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"";
            // Each distinct title and text pair prints once for the life of this Phone, even if it
            // is posted again.
            if (!mSeenNotifications.contains(text)) {
                mSeenNotifications.add(text);
                out.append("  ").append(text).append('\n');
            }
        }
        return out.toString();
    }

    private void print(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        String id = idName(view.getId());
        if (view instanceof WebView) {
            // A WebView is printed as its page rather than its child views, and only while its
            // holder is on screen.
            if (onScreen(view)) {
                printPage((WebView) view, id, out);
            }
            return;
        }
        String text = null;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty field that has a hint prints the hint in parentheses.
            text = tv.getText().length() > 0 || tv.getHint() == null ? tv.getText().toString() : "(" + tv.getHint() + ")";
            text = shorten(text);
        }
        // containers are left out unless they can be tapped or list rows
        boolean container = view instanceof ViewGroup && !(view instanceof AdapterView) && !view.hasOnClickListeners();
        // A view is printed only when it has an id name or text and some part of it is on screen.
        if (!container && (id != null || text != null && !text.isEmpty()) && view.getGlobalVisibleRect(new Rect())) {
            out.append("  ").append(view.getClass().getSimpleName());
            if (id != null) {
                out.append(" #").append(id);
            }
            if (text != null) {
                out.append(" \"").append(text).append('"');
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), out);
            }
        }
    }

    private static String shorten(String text) {
        text = text.replace('\n', ' ');
        // Output is capped at 100 characters: a 150-character text prints 97 characters followed
        // by "...".
        return text.length() > 100 ? text.substring(0, 97) + "..." : text;
    }

    /** A WebView: the url it loaded, the text of its page and each link of it. */
    private void printPage(WebView web, String id, StringBuilder out) {
        Page page = page(web);
        out.append("  WebView");
        if (id != null) {
            out.append(" #").append(id);
        }
        if (page.url != null) {
            out.append(' ').append(page.url);
        }
        if (page.html != null) {
            Spanned spanned = page.spanned();
            // Runs of whitespace collapse to one space before the text is shortened.
            out.append(" \"").append(shorten(spanned.toString().replaceAll("\\s+", " ").trim())).append('"');
            for (URLSpan link : spanned.getSpans(0, spanned.length(), URLSpan.class)) {
                out.append("\n    link \"").append(linkText(spanned, link)).append("\" -> ").append(link.getURL());
            }
        }
        out.append('\n');
    }

    private static String linkText(Spanned spanned, URLSpan link) {
        return spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString().trim();
    }

    /** What a WebView shows: the HTML it was last given, or the url it last loaded and, on the stand-in, its page. */
    private static final class Page {
        /**
         * data is compared by identity to spot a new loadDataWithBaseURL call. url is set only
         * when the page came from loading a url.
         */
        ShadowWebView.LoadDataWithBaseURL data;
        String loaded;
        String url;
        String html;

        Spanned spanned() {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
    }

    private Page page(WebView web) {
        Page page = mPages.computeIfAbsent(web, w -> new Page());
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(web).getLastLoadDataWithBaseURL();
        String loaded = shadowOf(web).getLastLoadedUrl();
        // A new data load wins, and it records the url already loaded so that only a later loadUrl
        // counts as a move.
        if (data != page.data) {
            page.data = data;
            page.loaded = loaded;
            page.url = null;
            page.html = data.data;
        } else if (loaded != null && !loaded.equals(page.loaded)) {
            page.loaded = loaded;
            page.url = loaded;
            // Only pages from StandInServer.HOST are fetched. Any other host leaves html null, so
            // only the url prints.
            page.html = StandInServer.HOST.equals(Uri.parse(loaded).getHost()) ? fetch(web, loaded) : null;
        }
        return page;
    }

    /**
     * A stand-in page, as a WebView loads it: a redirect goes to the WebView's client first and is
     * followed when the client leaves it.
     */
    private static String fetch(WebView web, String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are not followed automatically, so the WebView's client sees them first.
            connection.setInstanceFollowRedirects(false);
            // Any 3xx code counts as a redirect: 302 / 100 == 3.
            if (connection.getResponseCode() / 100 == 3) {
                navigate(web, connection.getHeaderField("Location"));
                return null;
            }
            try (InputStream body = connection.getInputStream()) {
                return new String(body.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // A failure becomes the page text, so screen() shows it and the run keeps going.
            return "(" + e + ")";
        }
    }

    /** A WebView's move to url: its client may take it, else the WebView loads it. */
    private static void navigate(WebView web, String url) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A true answer from the client means it handled the url, and nothing is loaded.
        if (client == null || !client.shouldOverrideUrlLoading(web, url)) {
            web.loadUrl(url);
        }
    }

    /** The shown views under view, in drawing order. */
    private static List<View> shown(View view, List<View> out) {
        if (view.isShown()) {
            out.add(view);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    shown(group.getChildAt(i), out);
                }
            }
        }
        return out;
    }

    /** Robolectric lays no WebView out: it is on screen where the view that holds it is. */
    private static boolean onScreen(View web) {
        // The WebView counts as on screen when any part of its parent is visible.
        return web.getParent() instanceof View && ((View) web.getParent()).getGlobalVisibleRect(new Rect());
    }

    private List<WebView> webViews() {
        List<WebView> webs = new ArrayList<>();
        for (View root : roots()) {
            for (View view : shown(root, new ArrayList<>())) {
                if (view instanceof WebView && onScreen(view)) {
                    webs.add((WebView) view);
                }
            }
        }
        return webs;
    }

    private String idName(int id) {
        // NO_ID (-1) and 0 both mean the view has no id.
        if (id == View.NO_ID || id == 0) {
            return null;
        }
        try {
            return mApp.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Shown dialogs, newest first, then the activity's window. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = topDialog();
        if (dialog != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (current() != null) {
            roots.add(current().getWindow().getDecorView());
        }
        return roots;
    }

    private Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The search starts from the end because a listed dialog may no longer be showing.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** Starts what the app asked to start, and closes what it finished. */
    private void follow() {
        // Robolectric hands started activities back newest first; they open oldest first
        Deque<Intent> started = new ArrayDeque<>();
        Intent next;
        while ((next = shadowOf(mApp).getNextStartedActivity()) != null) {
            // push reverses the order they come in, so forEach opens the earliest start first.
            started.push(next);
        }
        started.forEach(this::open);
        // one that finished under the top (a splash that opened the next screen) goes at once
        for (ActivityController<? extends Activity> c : new ArrayList<>(mStack)) {
            // The top is skipped here; the loop below closes it and passes its result on.
            if (c != mStack.peek() && c.get().isFinishing()) {
                mStack.remove(c);
                c.destroy();
            }
        }
        // Several finished screens in a row close one after another. Each screen uncovered gets
        // the result and is resumed.
        while (!mStack.isEmpty() && mStack.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = mStack.pop();
            Activity finished = done.get();
            done.pause();
            if (!mStack.isEmpty()) {
                ActivityController<? extends Activity> top = mStack.peek();
                try {
                    // The result is delivered before restart, so onActivityResult runs before
                    // onResume.
                    shadowOf(top.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                            shadowOf(finished).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // it was not started for a result
                }
                top.restart().resume();
            }
            // as on a phone, the screen below is back before the finished one stops
            done.stop().destroy();
        }
    }

    private void open(Intent intent) {
        Class<? extends Activity> cls;
        try {
            // an activity-alias opens its target
            String target = mApp.getPackageManager().getActivityInfo(intent.getComponent(), 0).targetActivity;
            cls = Class.forName(target != null ? target : intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException | NullPointerException e) {
            System.out.println("(the app asked for " + intent + ", which no activity of this app handles)");
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // The stack is searched from the top, so the first activity of this class found is the
            // one that gets the intent through onNewIntent.
            for (ActivityController<? extends Activity> c : mStack) {
                if (c.get().getClass() == cls) {
                    mStack.pop().pause().stop().destroy();
                    while (mStack.peek() != c) {
                        mStack.pop().destroy();
                    }
                    c.newIntent(intent).restart().resume();
                    return;
                }
            }
        }
        ActivityController<? extends Activity> previous = mStack.peek();
        if (previous != null) {
            // The old top is paused before the new screen is created. It is stopped only after the
            // new one is up.
            previous.pause();
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!mStack.isEmpty()) {
                ActivityController<? extends Activity> c = mStack.pop();
                (c == previous ? c.stop() : c).destroy();
            }
            previous = null;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        mStack.push(controller);
        // as on a phone, the screen is drawn before answers to what it asked for on start arrive
        List<Runnable> held = new ArrayList<>();
        // Tasks started during setup are held so they run after it. The finally clears the
        // override even when setup throws.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            controller.setup();
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        // The held tasks then run in their original order on the serial executor.
        held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
        if (previous != null) {
            previous.stop();
        }
        if (mLog != null) {
            // The new screen is printed each time one opens.
            mLog.print(screen());
        }
    }
}

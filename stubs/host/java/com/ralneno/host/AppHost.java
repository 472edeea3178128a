/*
 * Both host.accounts and host.taps must be set, because run splits them with no default. Each step
 * builds the activity named by the intent that settle returned. settle polls for about 100 rounds
 * of 30 ms looper time plus a 30 ms sleep, running each started IntentService synchronously. It
 * returns the first started activity of the app's own package and prints any other start. A tap
 * that finds neither a view nor a menu item ends the tapping. A change within the same activity
 * also counts as a screen, and those screens count toward MAX_SCREENS. tap prefers a matching view
 * in the latest shown dialog over the screen. Screenshots are drawn at 720x1280 px, which is
 * 360x640 dp at xhdpi.
 */
package com.ralneno.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralneno.stubs.backend.BackendServer;
import com.ralneno.stubs.helpdesk.HelpDeskServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * The app's host: stands in for the device. It starts the backend replacement and the help desk's
 * stand-in, launches the manifest's LAUNCHER activity under Robolectric, runs the intent services
 * that the app starts (Robolectric runs none), follows each activity that the app itself starts,
 * prints the screen (activity, visible fragments, shown dialogs) and saves a screenshot of each
 * under target/screens. Where a screen starts nothing, it makes the next of the user's taps, one
 * after another while they start nothing (system property host.taps: menu item or view id names,
 * else a view's text, or id=text to type; default: the browser menu's Rewards, then Sign In with
 * the device's account, host.accounts). With host.push it starts from a push's notification instead (see push). Not a
 * test: run it with "./build.sh run".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {
    private static final int MAX_SCREENS = 20;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppHost.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Device.prepare(System.getProperty("host.accounts").split(","));
        BackendServer backend = BackendServer.start();
        HelpDeskServer helpDesk = HelpDeskServer.start();
        // The user's taps: menu items or views, by id name, each made on the first screen that has it.
        String push = System.getProperty("host.push", "");
        Deque<String> taps = new ArrayDeque<>(Arrays.asList(System.getProperty("host.taps").split(",")));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        Intent next = push.isEmpty() ? launch.setClassName(app, found.get(0).activityInfo.name) : push(app, push);
        try {
            for (int screen = 1; next != null && screen <= MAX_SCREENS; screen++) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, next).setup().get();
                next = settle(activity, app.getPackageName());
                System.out.println("screen " + screen + ": " + describe(activity));
                System.out.println("  screenshot: " + screenshot(activity, screen));
                while (next == null && !taps.isEmpty() && tap(activity, taps.peek())) {
                    System.out.println("  tap: " + taps.pop());
                    next = settle(activity, app.getPackageName());
                    if (next == null) { // the same activity shows something else (a fragment, a dialog)
                        screen++;
                        System.out.println("screen " + screen + ": " + describe(activity));
                        System.out.println("  screenshot: " + screenshot(activity, screen));
                    }
                }
            }
        } finally {
            backend.stop();
            helpDesk.stop();
        }
    }

    /**
     * A push: the broadcast that the push service sends (system property host.push: the message's
     * JSON). Prints the notification and returns the intent that its tap opens, if it is the app's.
     */
    private static Intent push(android.app.Application app, String json) throws InterruptedException {
        app.sendBroadcast(new Intent("com.ralneno.theapp.UPDATE_STATUS").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", json));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        for (int i = 0; i < 100 && shadowOf(manager).size() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(30);
        }
        if (shadowOf(manager).size() == 0) {
            System.out.println("push: no notification");
            return null;
        }
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent tap = notification.contentIntent == null ? null : shadowOf(notification.contentIntent).getSavedIntent();
        System.out.println("push: notification \"" + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + "\", tap opens " + tap);
        return tap == null || tap.getComponent() == null ? null : tap;
    }

    /**
     * Lets the app's requests answer (up to a few seconds, the clock running, so that animations
     * end); returns the activity it starts, if any.
     */
    private static Intent settle(Activity activity, String packageName) throws Exception {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(30, java.util.concurrent.TimeUnit.MILLISECONDS);
            Intent started;
            while ((started = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
                Class<?> service = Class.forName(started.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(service)) {
                    Robolectric.buildIntentService(service.asSubclass(IntentService.class), started)
                            .create().handleIntent().destroy();
                }
            }
            while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
                if (started.getComponent() != null && packageName.equals(started.getComponent().getPackageName())) {
                    return started;
                }
                System.out.println("  starts (not the app's): " + started); // a chooser, the store, a share
            }
            Thread.sleep(30);
        }
        return null;
    }

    /**
     * A tap on the view (in the dialog shown, else the screen) or menu item, or else on the view
     * showing that text; "id=text" types the text.
     */
    private static boolean tap(Activity activity, String tap) {
        ShadowLooper.idleMainLooper(); // what the last drawing posted (a drawer that finished opening)
        String[] idAndText = tap.split("=", 2);
        int id = activity.getResources().getIdentifier(idAndText[0], "id", activity.getPackageName());
        // a name that is no id: the shown view with that text (a tab's title)
        View view = id == 0 ? withText(activity.getWindow().getDecorView(), tap) : activity.findViewById(id);
        for (Dialog dialog : shownDialogs()) {
            View inDialog = id == 0 ? withText(dialog.getWindow().getDecorView(), tap) : dialog.findViewById(id);
            if (inDialog != null) {
                view = inDialog;
                break;
            }
        }
        if (view != null && view.isShown() && idAndText.length == 2) {
            ((TextView) view).setText(idAndText[1]);
            return true;
        }
        if (view != null && view.isShown()) {
            return view.performClick();
        }
        return id != 0 && shadowOf(activity).clickMenuItem(id);
    }

    private static String describe(Activity activity) {
        StringBuilder text = new StringBuilder(activity.getClass().getName());
        if (activity instanceof FragmentActivity) {
            List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments == null ? java.util.Collections.<Fragment>emptyList() : fragments) {
                if (fragment != null && fragment.isVisible()) {
                    text.append(" / ").append(fragment.getClass().getSimpleName());
                }
            }
        }
        WebView web = findWebView(activity.getWindow().getDecorView());
        if (web != null) {
            text.append(" (page ").append(shadowOf(web).getLastLoadedUrl()).append(")");
        }
        for (Dialog dialog : shownDialogs()) {
            texts(dialog.getWindow().getDecorView(), text.append("\n  dialog:"));
        }
        return text.toString();
    }

    /** The dialogs on screen, the latest first. */
    private static List<Dialog> shownDialogs() {
        List<Dialog> shown = new java.util.ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                shown.add(0, dialog);
            }
        }
        return shown;
    }

    private static void texts(View view, StringBuilder text) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(" \"").append(((TextView) view).getText().toString().replace('\n', ' ')).append('"');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), text);
        }
    }

    private static View withText(View view, String text) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static File screenshot(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = 720, height = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", screen, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

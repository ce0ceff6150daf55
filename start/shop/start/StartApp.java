/*
 * Runs the app's launcher activity under Robolectric and follows it screen by screen without any
 * input, logging to standard output. The JUnit method starts the shop API server and hands off to
 * walk. walk loops on 100 ms of looper time plus 100 ms of real time, reports new dialogs and
 * toasts, and moves on to each activity the app starts. A crash inside walk is recorded in a
 * system property, which main reads after JUnit returns to choose the exit code.
 */
package shop.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import shop.stub.ShopApiServer;

/**
 * The app's start, as a person would see it: starts the stand-in server, then launches the
 * launcher screen in Robolectric (the Android host here). The host's part only: each screen the
 * app starts is launched in turn, time passes, nothing is tapped. Prints what each screen shows
 * (texts, images, dialogs, toasts, web pages) and where the app goes, and ends when a screen
 * waits for the user, the app closes, leaves itself or crashes, or after 90 s. Not a test: JUnit
 * only hosts Robolectric here.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Exits 0 only when JUnit reports success and no crash was flagged. A crash is caught inside
     * the test method, so JUnit alone would count it as a pass.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() && System.getProperty("shop.start.crashed") == null ? 0 : 1);
    }

    /**
     * ShadowDialog keeps every dialog ever shown, so this set is what lets each dialog be printed
     * once. Its size is also part of the screen state that walk compares.
     */
    private final Set<Dialog> seenDialogs = new HashSet<>();
    /**
     * How many toasts have been printed so far, compared each round with Robolectric's running
     * count.
     */
    private int toasts;

    @Test
    public void start() throws Exception {
        ShopApiServer server = ShopApiServer.start();
        try {
            walk();
        } catch (RuntimeException e) {
            System.setProperty("shop.start.crashed", "true"); // read outside Robolectric's class loader
            System.out.println("== the app crashes: " + e);
            for (StackTraceElement frame : e.getStackTrace()) {
                // Prints only the frames from the app's own packages.
                if (frame.getClassName().startsWith("com.garnotra.") || frame.getClassName().startsWith("app.")) {
                    System.out.println("     at " + frame);
                }
            }
        } finally {
            // Stops the server even after a crash, which also clears the shop.api.server property.
            server.stop();
        }
    }

    private void walk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== server " + System.getProperty("shop.api.server"));
        ActivityController<? extends Activity> screen = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        String shown = "";
        // quietSince marks when the printed state last changed, while the 90 s limit counts from
        // the start of the walk.
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 90_000;
        while (System.currentTimeMillis() < end) {
            // Each round moves the main looper 100 ms and lets 100 ms of real time pass, so
            // background threads such as network calls can finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            printNews();
            // Starts are read from the application's shadow, so a start from any screen is seen.
            // Each started intent is taken off the queue once.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                ResolveInfo target = app.getPackageManager().resolveActivity(next, 0);
                System.out.println("-> goes to " + (target == null ? "nothing that resolves" : target.activityInfo.name) + "  " + next.toUri(0));
                // An intent that resolves to nothing, or to an activity of another package, ends
                // the walk.
                if (target == null || !target.activityInfo.packageName.equals(app.getPackageName())) {
                    System.out.println("== leaves the app");
                    return;
                }
                printScreen(screen.get());
                // The old screen is destroyed only if it was finishing; otherwise it is just
                // stopped, and the walk never comes back to it.
                screen = screen.get().isFinishing() ? screen.pause().stop().destroy() : screen.pause().stop();
                // A copy of the intent is pinned to the resolved class, so that launch, which
                // reads the component's class name, also works for intents that named no
                // component.
                screen = launch(new Intent(next).setClassName(app, target.activityInfo.name));
                // Clearing the last state makes the new screen count as changed on the next round,
                // which restarts its 5 s quiet time.
                shown = "";
                continue;
            }
            if (screen.get().isFinishing()) {
                printScreen(screen.get());
                System.out.println("== the app closes");
                return;
            }
            // The state is the screen's visible texts plus the number of dialogs seen. For
            // example, the same texts with a second dialog give a different string, so a new
            // dialog counts as a change.
            String now = texts(screen.get().getWindow().getDecorView()) + seenDialogs.size();
            if (!now.equals(shown)) {
                shown = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 5000) {
                printScreen(screen.get());
                System.out.println("== waits for the user");
                return;
            }
        }
        System.out.println("== still running after 90 s");
    }

    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        // The intent must name a component; its class is loaded by name and cast to an Activity
        // type.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("== screen " + type.getSimpleName());
        // setup takes the activity through create, start and resume and makes its window visible.
        return Robolectric.buildActivity(type, intent).setup();
    }

    private void printNews() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog is printed only while it is showing, and only the first time it is seen.
            if (dialog.isShowing() && seenDialogs.add(dialog)) {
                System.out.println("   dialog: " + texts(dialog.getWindow().getDecorView()));
            }
        }
        // Only the latest toast's text can be read, so if several toasts appeared in one round,
        // that text is printed for each of them.
        while (toasts < ShadowToast.shownToastCount()) {
            toasts++;
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void printScreen(Activity screen) {
        System.out.println("   " + screen.getClass().getSimpleName() + " shows: " + texts(screen.getWindow().getDecorView()));
    }

    // The visible texts and images of a view tree, and the page each web view was given.
    private static String texts(View view) {
        // A hidden or gone view adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // A web view gives the URL it last loaded, not its contents.
        if (view instanceof WebView) {
            return "[web " + shadowOf((WebView) view).getLastLoadedUrl() + "] ";
        }
        // An image view counts only when it holds a drawable; an empty one falls through to the
        // checks below.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            return "[image] ";
        }
        // A text view, buttons included, gives its trimmed text in quotes with newlines turned
        // into spaces. A blank text adds nothing.
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            return text.isEmpty() ? "" : "\"" + text.replace('\n', ' ') + "\" ";
        }
        // Any other view gives what its children give, in child order. A leaf of any other kind
        // gives an empty string.
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}

/*
 * The start command (README, "Start"): runs the app in Robolectric as a phone starts it, from
 * LauncherActivity, against the stand-ins of its servers (StandIns), follows the launch from screen
 * to screen and saves a PNG of each screen it shows under target/screens/. The first run goes
 * through the onboarding the config asks for, answering each step as a user would; a later run
 * goes straight home, or, given -Droute=/weather (/closings, /story/ID, ...), opens that route the
 * way an opened push does, through LauncherActivity. Not a test: surefire's default includes don't
 * match its name, so it runs only when named with -Dtest=Start.
 */
package stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.sydania.news.activity.LauncherActivity;
import com.sydania.news.activity.OnBoardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import app.resources.ViewIds;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class Start {

    private final File screens = new File("target/screens");
    private int shot;
    private ActivityController<? extends Activity> shown;

    @Test
    public void start() throws Exception {
        StandInServer server = StandIns.start();
        try {
            screens.mkdirs();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class);
            follow(launcher, "first-run");
            String route = System.getProperty("route", "");
            if (route.isEmpty()) {
                // the user leaves the app before a later run: its home screen closes
                shown.pause().stop().destroy();
            }
            follow(route.isEmpty() ? launcher : LauncherActivity.newIntent(RuntimeEnvironment.getApplication(),
                    true, 3, "push_type_regular", route, null), route.isEmpty() ? "later-run" : "route");
        } finally {
            server.stop();
        }
    }

    /**
     * Shows each screen the launch starts, answering the onboarding, until no screen comes next; a
     * screen is saved once its loads are in, or as it hands on to the next.
     */
    private void follow(Intent intent, String run) throws Exception {
        Activity activity = show(intent);
        for (int step = 0; step < 20; step++) {
            settle();
            save(activity, run);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null && activity instanceof OnBoardingActivity && answer(activity)) {
                ShadowLooper.idleMainLooper();
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next == null) {
                    continue;
                }
            }
            if (next == null) {
                return;
            }
            activity = show(next);
        }
    }

    private Activity show(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        shown = Robolectric.buildActivity(screen, intent).setup();
        return shown.get();
    }

    /** Answers the onboarding step shown: the first region, the first push tag, then done. */
    private static boolean answer(Activity onBoarding) {
        ViewGroup regions = onBoarding.findViewById(ViewIds.layout_regions);
        ViewGroup tags = onBoarding.findViewById(ViewIds.layout_push_tags);
        View done = onBoarding.findViewById(ViewIds.frn_text_done);
        if (regions != null) {
            regions.getChildAt(0).performClick();
            return onBoarding.findViewById(ViewIds.button_start_reading).performClick();
        } else if (tags != null) {
            tags.getChildAt(0).performClick();
            return onBoarding.findViewById(ViewIds.button_register_push).performClick();
        } else if (done != null && done.getVisibility() == View.VISIBLE) {
            return done.performClick();
        } else if (done != null) {
            return onBoarding.findViewById(ViewIds.frn_text_maybe_later).performClick();
        }
        return false;
    }

    /** Runs the main looper while the screen's loads on other threads come in, or until it hands on. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 60 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(40);
        }
    }

    private void save(Activity activity, String run) throws IOException {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s-%s.png", ++shot, run, activity.getClass().getSimpleName()));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}

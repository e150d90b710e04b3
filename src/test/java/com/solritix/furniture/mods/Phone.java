/*
 * Test helper that drives the app under Robolectric's paused main looper, the way a user would.
 * start() builds the launcher activity, takes the intent it fired and builds MainActivity from it.
 * tab() and rows() switch the pager and read the visible list rows, and open() taps a row and
 * builds the detail activity from the intent the tap fired. Each step ends with idle(), so posted
 * work such as ad callbacks and fragment transactions has run before the caller reads views.
 * startFileServer() serves the stubs folder over HTTP on the port of the ip_server string, so app
 * code that reaches that address gets answers.
 */
package com.solritix.furniture.mods;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.solritix.furniture.mods.activity.MainActivity;
import com.solritix.furniture.mods.activity.ModOrMapDetailActivity;
import com.solritix.furniture.mods.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app as a phone and its user do: the launcher, the tabs, a tap on a row. */
public final class Phone {
    /**
     * Runs every main-looper task due at the current fake time without advancing the clock, so
     * posted callbacks such as the ads' onAdLoaded take effect. Delayed tasks, such as a slider's
     * page turn, stay queued.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, while other threads load or download. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up without throwing after 200 rounds of 50 ms, about 10 seconds, so callers must
        // check the condition again themselves. Sleeping lets background threads progress, and
        // idling then runs what they posted back, such as a bitmap set through post().
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** Starts the file server stand-in at ip_server unless it already runs there. */
    public static void startFileServer() throws Exception {
        // Takes the text after the colon of ip_server, so "host:8000" gives "8000". A value with
        // no colon throws ArrayIndexOutOfBoundsException.
        String port = RuntimeEnvironment.getApplication().getString(R.string.ip_server).split(":")[1];
        // Polls up to 100 times at 100 ms intervals, about 10 seconds. A successful connection
        // means something already listens, so the method returns. The server is launched only
        // after the first failed try, and later rounds wait for it to bind. If it never binds, the
        // method returns quietly after the last try.
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", Integer.parseInt(port))) {
                return;
            } catch (IOException notYet) {
                if (i == 0) {
                    final Process server = new ProcessBuilder("python3", "-m", "http.server", port,
                            "--bind", "127.0.0.1", "--directory", "stubs")
                            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                    // Kills the python process when the JVM exits. A server that was already
                    // listening was not started here and is left running.
                    Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
                }
                Thread.sleep(100);
            }
        }
    }

    /** Starts the launcher and the main screen that it opens, then lets the launcher stop. */
    public static ActivityController<MainActivity> start() {
        // setup() drives the splash through create, start and resume, and idling then runs the
        // work it posted.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        idle();
        // Robolectric only records a started activity's intent and does not launch it.
        // MainActivity is therefore built from that same intent, so it receives whatever the
        // splash put there.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // The splash is torn down only after MainActivity is set up. The following idle runs
        // anything that its stop or destroy posted.
        splash.pause().stop().destroy();
        idle();
        return main;
    }

    /**
     * Reads the root view of the fragment that getItem returns, so it relies on the app's adapter
     * returning the fragment already attached. A freshly made fragment has no view and gives null.
     * A root view that is not a RecyclerView throws ClassCastException. The idle after
     * setCurrentItem lets the pager create and attach the page first.
     */
    public static RecyclerView tab(MainActivity main, int position) {
        ViewPager viewPager = main.findViewById(R.id.viewpager);
        viewPager.setCurrentItem(position);
        idle();
        return (RecyclerView) ((FragmentPagerAdapter) viewPager.getAdapter()).getItem(position).getView();
    }

    /**
     * Counts only the children currently laid out, so rows scrolled off screen are missed. Each
     * child must be a TextView, or a ClassCastException follows.
     */
    public static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    /** Taps a row of a tab and opens the detail screen that the tap starts. */
    public static ActivityController<ModOrMapDetailActivity> open(MainActivity main, int tab, int row) {
        // getChildAt indexes the visible children, not adapter positions, so row 0 is the first
        // row on screen. An index past the visible rows gives null, and performClick then throws
        // NullPointerException.
        View item = tab(main, tab).getChildAt(row);
        item.performClick();
        // The click's startActivity is only recorded. The detail screen is built from that intent,
        // so it gets whatever the row put in it.
        Intent next = shadowOf(main).getNextStartedActivity();
        ActivityController<ModOrMapDetailActivity> detail = Robolectric.buildActivity(ModOrMapDetailActivity.class, next).setup();
        idle();
        return detail;
    }
}

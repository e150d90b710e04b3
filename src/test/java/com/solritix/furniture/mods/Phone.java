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
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Drives the app as a phone and its user do: the launcher, the tabs, a tap on a row. */
public final class Phone {
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher and the main screen that it opens, then lets the launcher stop. */
    public static ActivityController<MainActivity> start() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        idle();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        splash.pause().stop().destroy();
        idle();
        return main;
    }

    public static RecyclerView tab(MainActivity main, int position) {
        ViewPager viewPager = main.findViewById(R.id.viewpager);
        viewPager.setCurrentItem(position);
        idle();
        return (RecyclerView) ((FragmentPagerAdapter) viewPager.getAdapter()).getItem(position).getView();
    }

    public static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    /** Taps a row of a tab and opens the detail screen that the tap starts. */
    public static ActivityController<ModOrMapDetailActivity> open(MainActivity main, int tab, int row) {
        View item = tab(main, tab).getChildAt(row);
        item.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        ActivityController<ModOrMapDetailActivity> detail = Robolectric.buildActivity(ModOrMapDetailActivity.class, next).setup();
        idle();
        return detail;
    }
}

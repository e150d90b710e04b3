/*
 * Starts the app through Phone.start(), prints the main screen's tab titles and the rows of the
 * page currently shown, then renders the window's decor view into a bitmap and writes it as a PNG.
 * It relies on NATIVE graphics mode, because in Robolectric's legacy mode drawing on a Canvas
 * produces no real pixels.
 */
package com.solritix.furniture.mods;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solritix.furniture.mods.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Not a test: starts the app from its launcher, prints the main screen and saves a picture of it
 * as target/main-screen.png. Run with mvn -q test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void showMainScreen() throws Exception {
        MainActivity main = Phone.start().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab: " + tabs.getTabAt(i).getText());
        }
        // Uses the pager's current item, so the rows printed are those of the page shown at start.
        int shown = ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem();
        for (String row : Phone.rows(Phone.tab(main, shown))) {
            System.out.println("row: " + row);
        }
        View screen = main.getWindow().getDecorView();
        // setup() has already laid out the decor view, so its size is the emulated screen's. A
        // zero width or height would make createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative, so the target folder must exist under the working directory, or a
        // FileNotFoundException is thrown.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/main-screen.png");
    }
}

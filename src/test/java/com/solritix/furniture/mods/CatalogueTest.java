/*
 * Robolectric tests of browsing: tab contents, the detail screen, favorites, the instruction
 * dialog and cross-promotion. The Phone file server starts before every test so that image loads
 * resolve. Items are addressed by tab and row, so Phone.open(main, 0, 1) opens the second map,
 * Castle Hall.
 */
package com.solritix.furniture.mods;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.smarteist.autoimageslider.SliderLayout;
import com.smarteist.autoimageslider.SliderView;
import com.solritix.furniture.mods.activity.MainActivity;
import com.solritix.furniture.mods.activity.ModOrMapDetailActivity;
import com.solritix.furniture.mods.items.MoreLinkItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @Before
    public void fileServer() throws Exception {
        Phone.startFileServer();
    }

    private static String text(ModOrMapDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsListTheirItemsAndATapOpensThatItem() {
        MainActivity main = Phone.start().get();
        // Rows follow the catalogue's insert order, with maps in tab 0 and mods in tab 1.
        assertEquals(asList("Cozy Cottage", "Castle Hall"), Phone.rows(Phone.tab(main, 0)));
        assertEquals(asList("Modern Kitchen", "Garden Set"), Phone.rows(Phone.tab(main, 1)));
        // Tab 1, row 1 is Garden Set, and its title fills the detail's name view.
        assertEquals("Garden Set", text(Phone.open(main, 1, 1).get(), R.id.textNamePack));
    }

    @Test
    public void detailShowsTextsImagesFromTheFileServerAndPackRows() throws Exception {
        ModOrMapDetailActivity detail = Phone.open(Phone.start().get(), 0, 1).get();
        assertTrue(text(detail, R.id.textDescriptionLoad).startsWith("A stone castle"));
        SliderLayout slider = detail.findViewById(R.id.imageSlider);
        // Castle Hall has three images, and the first must actually arrive from the file server,
        // 64 pixels wide.
        assertEquals(3, slider.getAdapter().getCount());
        final SliderView first = (SliderView) slider.getChildAt(0);
        // Images load asynchronously, so the test idles until the drawable is set.
        Phone.idleUntil(() -> first.getDrawable() != null);
        assertEquals(64, first.getDrawable().getIntrinsicWidth());
        RecyclerView packs = detail.findViewById(R.id.downloads_list);
        // Two pack rows, with castle_extras.zip second, following the packs column order.
        assertEquals(2, packs.getChildCount());
        assertEquals("castle_extras.zip", ((TextView) packs.getChildAt(1).findViewById(R.id.tvFileName)).getText());
    }

    @Test
    public void heartTogglesFavoriteAndBackRefreshesFavoriteTab() {
        ActivityController<MainActivity> main = Phone.start();
        // The favorite tab starts empty on a fresh database.
        assertEquals(Collections.emptyList(), Phone.rows(Phone.tab(main.get(), 2)));
        ModOrMapDetailActivity detail = Phone.open(main.get(), 0, 1).get();
        // Pausing the main screen now lets its later resume refresh the favorite tab, as returning
        // from the detail would.
        main.pause();
        FloatingActionButton heart = detail.findViewById(R.id.floatingActionButton);
        // Three taps turn the favorite on, off and on again, so Castle Hall ends as a favorite;
        // each tap swaps the heart icon.
        heart.performClick();
        assertEquals(R.drawable.heart_red, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        assertEquals(R.drawable.heart_for_floating_button, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        detail.onBackPressed();
        main.resume();
        // After resume the favorite tab lists Castle Hall, and opening it from there shows the red
        // heart again.
        assertEquals(asList("Castle Hall"), Phone.rows(Phone.tab(main.get(), 2)));
        assertEquals(R.drawable.heart_red, shadowOf(((FloatingActionButton) Phone.open(main.get(), 2, 0).get()
                .findViewById(R.id.floatingActionButton)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void instructionShowsOnFirstDetailOnlyAndFromItsImage() {
        MainActivity main = Phone.start().get();
        // The instruction dialog appears on the first detail screen opened.
        Phone.open(main, 0, 0);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        first.findViewById(R.id.imageCloseDialog).performClick();
        assertFalse(first.isShowing());

        ModOrMapDetailActivity detail = Phone.open(main, 0, 1).get();
        // A second detail screen adds no dialog, so the latest dialog is still the first one.
        assertSame(first, ShadowDialog.getLatestDialog());
        // Tapping the instruction image reopens it as a new dialog.
        detail.findViewById(R.id.imageInstruction).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(first, again);
        assertTrue(again.isShowing());
        again.findViewById(R.id.imageCloseDialog).performClick();
        assertFalse(again.isShowing());
    }

    @Test
    public void crossPromotionOpensStoreOrHidesForOwnPackage() {
        MainActivity main = Phone.start().get();
        ModOrMapDetailActivity detail = Phone.open(main, 0, 0).get();
        View button = detail.findViewById(R.id.btnAds);
        assertEquals(View.VISIBLE, button.getVisibility());
        // The shown text picks a promoted app, and its index finds the matching package in
        // ads_app_links.
        int app = asList(detail.getResources().getStringArray(R.array.ads_app_texts)).indexOf(text(detail, R.id.tvAds));
        button.performClick();
        assertEquals("market://details?id=" + detail.getResources().getStringArray(R.array.ads_app_links)[app],
                shadowOf(detail).getNextStartedActivity().getDataString());

        // Replaces the static list so the only promoted app is this package; the next detail
        // screen then hides the button.
        MainActivity.appLinksForAds = new ArrayList<>(asList(new MoreLinkItem("This app", detail.getPackageName())));
        assertEquals(View.GONE, Phone.open(main, 0, 0).get().findViewById(R.id.btnAds).getVisibility());
    }
}

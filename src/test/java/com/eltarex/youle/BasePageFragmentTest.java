/*
 * Drives three Page fragments through the BasePageFragment hooks and checks the order in which
 * each one receives them. Two of them are pages of a ViewPager fed by FragAdapter, and the third
 * is added alone to a container and later hidden and shown. Page logs each hook it gets, and
 * take() returns and clears that log. The expected sequences show that the first showing calls
 * fetchData and later showings call reloadData. Every visibility change, whether from paging or
 * from a hide or show, arrives as onVisible or onInvisible.
 */
package com.eltarex.youle;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.eltarex.youle.adapter.FragAdapter;
import com.eltarex.youle.base.BasePageFragment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The hooks of BasePageFragment as pager pages and as a shown/hidden page get them.
 */
@RunWith(RobolectricTestRunner.class)
public class BasePageFragmentTest {

    /**
     * Each hook only logs its own name. The view is a bare FrameLayout, so no layout has to be
     * inflated.
     */
    public static class Page extends BasePageFragment {
        private final StringBuilder hooks = new StringBuilder();

        private void log(String hook) {
            // The comma goes only before the second and later entries, so two hooks log as
            // "initData,fetchData" with no leading separator.
            hooks.append(hooks.length() == 0 ? "" : ",").append(hook);
        }

        String take() {
            String s = hooks.toString();
            // Clearing the log after reading it means each assertion covers only the hooks fired
            // since the previous take.
            hooks.setLength(0);
            return s;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }

        @Override
        public void initData() {
            log("initData");
        }

        @Override
        public void fetchData() {
            log("fetchData");
        }

        @Override
        public void reloadData() {
            log("reloadData");
        }

        @Override
        public void onVisible() {
            log("onVisible");
        }

        @Override
        public void onInvisible() {
            log("onInvisible");
        }
    }

    @Test
    public void firstShowingFetchesLaterShowingsReloadAndEachChangeIsReported() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        ViewPager pager = new ViewPager(activity);
        pager.setId(R.id.viewpager);
        FrameLayout box = new FrameLayout(activity);
        // commitNow below adds alone into the view with this id, so box must carry the id and be
        // in the content view before that transaction runs.
        box.setId(R.id.fl_content);
        root.addView(pager, new LinearLayout.LayoutParams(300, 300));
        root.addView(box, new LinearLayout.LayoutParams(300, 300));
        activity.setContentView(root);
        Page first = new Page();
        Page second = new Page();
        Page alone = new Page();
        pager.setAdapter(new FragAdapter(activity.getSupportFragmentManager(), Arrays.<Fragment>asList(first, second)));
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fl_content, alone).commitNow();
        // Idling the main looper runs work the pager and fragment manager have posted, so the
        // first hooks have fired before they are checked.
        ShadowLooper.idleMainLooper();

        // The current page and the added fragment get initData, fetchData and onVisible. The
        // second page is created off screen by the pager and gets only initData.
        assertEquals("initData,fetchData,onVisible", first.take());
        assertEquals("initData", second.take());
        assertEquals("initData,fetchData,onVisible", alone.take());

        // With smoothScroll false the pager jumps without animation, so one idle is enough for the
        // change to land.
        pager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        assertEquals("onInvisible", first.take());
        assertEquals("fetchData,onVisible", second.take());
        pager.setCurrentItem(0, false);
        ShadowLooper.idleMainLooper();
        // On its second showing the first page gets reloadData instead of fetchData.
        assertEquals("reloadData,onVisible", first.take());
        assertEquals("onInvisible", second.take());

        // commitNow runs the hide at once, so the hook is already logged without idling the
        // looper.
        activity.getSupportFragmentManager().beginTransaction().hide(alone).commitNow();
        assertEquals("onInvisible", alone.take());
        activity.getSupportFragmentManager().beginTransaction().show(alone).commitNow();
        assertEquals("reloadData,onVisible", alone.take());
    }
}

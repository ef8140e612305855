package com.eltarex.youle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltarex.youle.fragment.home.HomeRecommendFragment;
import com.eltarex.youle.util.UserUtil;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Reaching and reading the detail screens in the tests of jobs 4 to 8. */
final class DetailUi {
    /** The intent the last next() built its activity from. */
    static Intent started;

    private DetailUi() {
    }

    /**
     * Starts the app and taps the bottom bar of a row of the home feed's first page; with more,
     * the feed is first scrolled to its end for its second page (which brings an ad).
     */
    static Activity openFromFeed(int row, boolean more) throws Exception {
        awaitStart();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Api.settle();
        RecyclerView list = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (c instanceof HomeRecommendFragment && c.getUserVisibleHint() && !f.isHidden()) {
                    list = (RecyclerView) c.getView().findViewById(R.id.rv_list);
                }
            }
        }
        RecyclerView feed = list;
        Api.await(() -> feed.getChildCount() > row);
        if (more) {
            feed.scrollToPosition(feed.getAdapter().getItemCount() - 1);
            Api.await(() -> feed.getAdapter().getItemCount() > 20);
            feed.scrollToPosition(0);
            Api.settle();
        }
        feed.getChildAt(row).findViewById(R.id.bottom_layout).performClick();
        return next(main);
    }

    /** Waits until this app start's activateApp has been answered (its user id is kept). */
    static void awaitStart() throws Exception {
        Api.await(() -> !UserUtil.getUserId().isEmpty());
    }

    /** Builds the activity that a tap in from started. */
    static Activity next(Activity from) throws Exception {
        started = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** The view of the detail page on show. */
    static View page(Activity detail) {
        ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    static void swipeTo(Activity detail, int index) throws Exception {
        ((ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(index, false);
        Api.settle();
    }

    /** The shown TextViews under root with this id (any for 0). */
    static List<TextView> views(View root, int id) {
        List<TextView> found = new ArrayList<>();
        if (root.isShown() && root instanceof TextView && (id == 0 || root.getId() == id)) {
            found.add((TextView) root);
        }
        for (int i = 0; root.isShown() && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), id));
        }
        return found;
    }

    static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        for (TextView v : views(root, id)) {
            texts.add(v.getText().toString());
        }
        return texts;
    }

    static String text(View root, int id) {
        List<String> found = texts(root, id);
        return found.isEmpty() ? null : found.get(0);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static List<String> texts(Activity activity, int id) {
        return texts(activity.getWindow().getDecorView(), id);
    }

    static boolean hasText(View root, String text) {
        return texts(root, 0).contains(text);
    }

    /** A field of the last request sent to endpoint. */
    static String last(String endpoint, String key) {
        List<JsonObject> sent = Api.sent(endpoint);
        return sent.get(sent.size() - 1).get(key).getAsString();
    }

    static JsonObject json(String... keysAndValues) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return json;
    }

    /** The list row holding a shown TextView with this id and text. */
    static View row(View root, int id, String text) {
        for (View v : views(root, id)) {
            if (text.equals(((TextView) v).getText().toString())) {
                while (!(v.getParent() instanceof RecyclerView)) {
                    v = (View) v.getParent();
                }
                return v;
            }
        }
        throw new AssertionError("no row with " + text);
    }
}

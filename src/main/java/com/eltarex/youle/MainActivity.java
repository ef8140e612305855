/*
 * All tab switching runs through selectTab, both from tab clicks and from the startup call. It
 * reuses a fragment that was restored or made earlier, hides the others, then shows or adds the
 * target in one transaction and records it in currentFragment. currentFragment is the state that
 * ties the methods together. selectTab compares against it to turn a repeated tap into a refresh,
 * and handleEmptyAttention reads it to pick which page switches to its recommend tab. Playing
 * video is released on every real switch, and back presses reach the player before the activity.
 */
package com.eltarex.youle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import cn.jzvd.JZVideoPlayer;

import com.eltarex.youle.fragment.HomeFragment;
import com.eltarex.youle.fragment.MineFragment;
import com.eltarex.youle.fragment.VideoFragment;

/**
 * The launcher: bottom tabs home, video and mine. Each tab's fragment is added to fl_content the
 * first time it is chosen and then only shown or hidden. It opens on home.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private View homeTab;
    private View videoTab;
    private View mineTab;
    private HomeFragment homeFragment;
    private VideoFragment videoFragment;
    private MineFragment mineFragment;
    /**
     * Null until the first selectTab, including after a restore. So the first call always commits
     * a transaction and never refreshes.
     */
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        homeTab = findViewById(R.id.tab_home);
        videoTab = findViewById(R.id.tab_video);
        mineTab = findViewById(R.id.tab_mine);
        homeTab.setOnClickListener(this);
        videoTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);
        // A restored activity finds its fragments again by tag instead of adding copies.
        homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("home");
        videoFragment = (VideoFragment) getSupportFragmentManager().findFragmentByTag("video");
        mineFragment = (MineFragment) getSupportFragmentManager().findFragmentByTag("mine");
        // On a restore, the home fragment found by tag is already added, so it is shown rather
        // than added again. Any restored video or mine fragment gets hidden.
        selectTab(homeTab);
    }

    @Override
    public void onClick(View view) {
        selectTab(view);
    }

    /**
     * Shows the tab's fragment. Tapping the tab already shown refreshes the feed it shows.
     */
    private void selectTab(View tab) {
        Fragment target;
        if (tab == videoTab) {
            if (videoFragment == null) {
                videoFragment = new VideoFragment();
            }
            target = videoFragment;
        } else if (tab == mineTab) {
            if (mineFragment == null) {
                mineFragment = new MineFragment();
            }
            target = mineFragment;
        } else {
            if (homeFragment == null) {
                homeFragment = new HomeFragment();
            }
            target = homeFragment;
        }
        // A repeated tap only refreshes the feeds of home or video. Tapping mine again does
        // nothing.
        if (target == currentFragment) {
            if (target == homeFragment) {
                homeFragment.refreshRecommendTab();
                homeFragment.refreshAttentionTab();
            } else if (target == videoFragment) {
                videoFragment.refreshRecommendTab();
                videoFragment.refreshAttentionTab();
            }
            return;
        }
        // Done before the fragments change, so a player in the page being hidden does not keep
        // running.
        JZVideoPlayer.releaseAllVideos();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : new Fragment[]{homeFragment, videoFragment, mineFragment}) {
            // Fragments created but never added to the manager are skipped, because only added
            // fragments can be hidden.
            if (fragment != null && fragment != target && fragment.isAdded()) {
                transaction.hide(fragment);
            }
        }
        if (target.isAdded()) {
            transaction.show(target);
        } else {
            // These tags must match the findFragmentByTag strings in onCreate, or a restored
            // activity would add duplicate fragments.
            String tag = target == homeFragment ? "home" : target == videoFragment ? "video" : "mine";
            transaction.add(R.id.fl_content, target, tag);
        }
        // Committing after the state is saved does not throw here. A lost change is recovered
        // later by the tag lookup in onCreate.
        transaction.commitAllowingStateLoss();
        currentFragment = target;
        // Exactly one tab view is marked selected, so the bar always matches the fragment just
        // shown.
        homeTab.setSelected(tab == homeTab);
        videoTab.setSelected(tab == videoTab);
        mineTab.setSelected(tab == mineTab);
    }

    /**
     * The empty attention feed's button: selects the recommend tab of the page shown.
     */
    public void handleEmptyAttention() {
        // The null check matters: before any fragment exists, currentFragment and homeFragment are
        // both null, so the equality alone would pass and the call would throw.
        if (currentFragment == homeFragment && homeFragment != null) {
            homeFragment.selectRecommendTab();
        } else if (currentFragment == videoFragment && videoFragment != null) {
            videoFragment.selectRecommendTab();
        }
    }

    @Override
    public void onBackPressed() {
        // A full-screen or small-window player is left first.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }
}

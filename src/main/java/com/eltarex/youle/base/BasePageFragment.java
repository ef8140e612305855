package com.eltarex.youle.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.List;

/**
 * A page that loads lazily. For each view it gets, initData() runs once when the view is made,
 * fetchData() the first time the page is visible and reloadData() on every later showing.
 * onVisible()/onInvisible() follow each change. A page is visible while it has its view, is the
 * pager's current page (setUserVisibleHint), is not hidden (onHiddenChanged), and the same holds
 * for every parent fragment. A page never put in a pager counts as visible once its view exists.
 */
public class BasePageFragment extends Fragment {
    private boolean viewCreated;
    private boolean fetched;
    private boolean visible;

    /**
     * Runs once for each view, right after onCreateView.
     */
    public void initData() {
    }

    /**
     * The first load: runs the first time the page is visible with its view.
     */
    public void fetchData() {
    }

    /**
     * Runs each time the page is visible again after fetchData.
     */
    public void reloadData() {
    }

    public void onVisible() {
    }

    public void onInvisible() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        fetched = false;
        initData();
        updateVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisibility();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibility();
    }

    @Override
    public void onDestroyView() {
        if (visible) {
            visible = false;
            onInvisible();
        }
        viewCreated = false;
        super.onDestroyView();
    }

    private boolean isPageVisible() {
        if (!viewCreated) {
            return false;
        }
        for (Fragment f = this; f != null; f = f.getParentFragment()) {
            if (!f.getUserVisibleHint() || f.isHidden()) {
                return false;
            }
        }
        return true;
    }

    private void updateVisibility() {
        boolean now = isPageVisible();
        if (now == visible) {
            return;
        }
        visible = now;
        if (now) {
            if (!fetched) {
                fetched = true;
                fetchData();
            } else {
                reloadData();
            }
            onVisible();
        } else {
            onInvisible();
        }
        // Child pages (a pager inside this page) follow this page's visibility.
        if (isAdded()) {
            List<Fragment> children = getChildFragmentManager().getFragments();
            if (children != null) {
                for (Fragment child : children) {
                    if (child instanceof BasePageFragment) {
                        ((BasePageFragment) child).updateVisibility();
                    }
                }
            }
        }
    }
}

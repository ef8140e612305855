package com.eltarex.youle.view;

import android.view.View;
import android.view.ViewGroup;

import com.eltarex.youle.base.BaseActivity;

/**
 * An activity whose content sits in a SwipeBackLayout: dragged away from the edge set with
 * setDragEdge, it closes. The theme should be translucent so the page behind shows meanwhile.
 */
public class SwipeBackActivity extends BaseActivity {
    private SwipeBackLayout swipeBackLayout;

    private SwipeBackLayout getSwipeBackLayout() {
        if (swipeBackLayout == null) {
            swipeBackLayout = new SwipeBackLayout(this);
        }
        return swipeBackLayout;
    }

    @Override
    public void setContentView(int layoutResID) {
        SwipeBackLayout layout = getSwipeBackLayout();
        layout.removeAllViews();
        getLayoutInflater().inflate(layoutResID, layout, true);
        super.setContentView(layout);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        SwipeBackLayout layout = getSwipeBackLayout();
        layout.removeAllViews();
        layout.addView(view, params);
        super.setContentView(layout);
    }

    public void setDragEdge(SwipeBackLayout.DragEdge dragEdge) {
        getSwipeBackLayout().setDragEdge(dragEdge);
    }
}

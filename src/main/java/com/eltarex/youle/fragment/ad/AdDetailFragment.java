/*
 * Shows one native express ad, taken from the shared cached data list, as a page fragment.
 * onCreateView reads the "position" argument, picks that list entry and finds the ad container.
 * fetchData then moves the entry's ad view into that container and renders it. fetchData relies on
 * both fields set in onCreateView, so it must run after the view has been created.
 */
package com.eltarex.youle.fragment.ad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.eltarex.youle.R;
import com.eltarex.youle.cache.DataCache;
import com.eltarex.youle.base.BasePageFragment;
import com.eltarex.youle.bean.DataListEntity;

public class AdDetailFragment extends BasePageFragment {

    ViewGroup adContainer;

    private DataListEntity entity;
    private int position;

    @Override
    public void fetchData() {
        NativeExpressADView adView = entity.getAdEntity();
        // 容器中已是当前广告时不再重复添加
        if (adContainer.getChildCount() <= 0 || adContainer.getChildAt(0) != adView) {
            // Any earlier child is cleared so the container only ever holds this one ad view.
            if (adContainer.getChildCount() > 0) {
                adContainer.removeAllViews();
            }
            // A View can have only one parent, and addView throws if the ad view is still attached
            // elsewhere, so it is detached from its old parent first.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adContainer.addView(adView);
            //添加到容器后调用render开始渲染广告
            adView.render();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();
        position = args.getInt("position");
        // The "position" argument indexes the shared DataCache list.
        entity = DataCache.getInstance().getDataList().get(position);

        View rootView = inflater.inflate(R.layout.fragment_ad_detail, container, false);

        adContainer = (ViewGroup) rootView.findViewById(R.id.express_ad_container);

        return rootView;
    }

}

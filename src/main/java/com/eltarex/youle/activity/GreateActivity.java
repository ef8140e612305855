/*
 * Shows the users who liked a content item and lets the viewer follow or unfollow each of them.
 * onCreate reads the content item from the launching intent, wires the list adapter and then calls
 * loadGoodList. loadGoodList posts an encrypted request and replaces goodList with the returned
 * rows. Tapping a row's follow control goes through requestAttention, which sends the follow or
 * unfollow action for that row's user. On success it flips the row's attention flag and redraws
 * just that row. goodList is the shared state: click positions index into it, so it has to match
 * the adapter's data.
 */
package com.eltarex.youle.activity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.eltarex.youle.R;
import com.eltarex.youle.adapter.GreateAdapter;
import com.eltarex.youle.base.BaseActivity;
import com.eltarex.youle.bean.AttentionCriteria;
import com.eltarex.youle.bean.AttentionResponse;
import com.eltarex.youle.bean.DataListEntity;
import com.eltarex.youle.bean.GoodListCriteria;
import com.eltarex.youle.bean.GoodListEntity;
import com.eltarex.youle.bean.GoodListResponse;
import com.eltarex.youle.net.api.ApiService;
import com.eltarex.youle.net.api.RetrofitClient;
import com.eltarex.youle.net.crypto.CryptoUtil;
import com.eltarex.youle.util.TimeUtil;
import com.eltarex.youle.util.ToastUtil;
import com.eltarex.youle.util.UserUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GreateActivity extends BaseActivity {

    /**
     * Starts empty, and the adapter starts with no rows too, so no click can index into it before
     * the first load replaces it.
     */
    private List<GoodListEntity> goodList = new ArrayList<>();

    private GreateAdapter adapter;
    /**
     * Set from the intent extra in onCreate. loadGoodList dereferences it, so this activity has to
     * be started with an "entity" extra.
     */
    private DataListEntity dataEntity;

    /**
     * action is either "attention" or "cancelAttention". position indexes goodList, and that row's
     * userid becomes the target. The criteria is serialized to JSON, encrypted and sent as the
     * single "data" value.
     */
    private void requestAttention(final String action, final int position) {

        ApiService apiService = RetrofitClient.createService(ApiService.class);
        AttentionCriteria criteria = new AttentionCriteria();
        criteria.setAction(action);
        criteria.setAttentionId(goodList.get(position).getUserid());
        criteria.setCtime(TimeUtil.getCurrentTime());
        criteria.setUserid(UserUtil.getUserId());
        Map<String, String> args = new ArrayMap<>();

        String json = new Gson().toJson(criteria);
        // If encryption throws, only the stack trace is printed and json keeps the value it had
        // before the call, which is what gets put under "data".
        try {
            json = CryptoUtil.encrypt(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        args.put("data", json);

        apiService.getPersonalAttention(args).enqueue(new Callback<AttentionResponse>() {
            @Override
            public void onResponse(Call<AttentionResponse> call, Response<AttentionResponse> response) {

                AttentionResponse data = response.body();
                // A null body leaves the row unchanged and shows nothing.
                if (data == null) {
                    return;
                }
                // Status 0 marks a rejected request. The server's msg is shown and the row keeps
                // its state.
                if (data.status == 0) {
                    ToastUtil.show(data.msg);
                } else {
                    // Any other status is success. The flag becomes "1" after a follow and "0"
                    // after an unfollow, so the next tap on tv_attention takes the opposite branch
                    // in onItemChildClick.
                    if (action.equals("attention")) {
                        goodList.get(position).setAttention("1");
                        ToastUtil.makeToast("关注成功").show();
                    } else {
                        goodList.get(position).setAttention("0");
                    }
                    // Rebinds only this row so its follow control reflects the new flag.
                    adapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onFailure(Call<AttentionResponse> call, Throwable t) {

            }
        });
    }

    private void loadGoodList() {

        ApiService apiService = RetrofitClient.createService(ApiService.class);
        GoodListCriteria criteria = new GoodListCriteria();
        // The content id and type come from the entity passed in the launching intent.
        criteria.setContentId(dataEntity.getContenId());
        criteria.setContentType(dataEntity.getContentType());
        criteria.setCtime(TimeUtil.getCurrentTime());
        criteria.setUserid(UserUtil.getUserId());
        criteria.setType("onLine");
        Map<String, String> args = new ArrayMap<>();

        String json = new Gson().toJson(criteria);
        try {
            json = CryptoUtil.encrypt(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        args.put("data", json);

        apiService.getGreatList(args).enqueue(new Callback<GoodListResponse>() {
            @Override
            public void onResponse(Call<GoodListResponse> call, Response<GoodListResponse> response) {

                // goodList is reassigned before setNewData, so click positions point at the rows
                // now on screen. With no body or no list, the rows shown stay.
                if (response.body() == null || response.body().getData() == null) {
                    return;
                }
                goodList = response.body().getData();
                adapter.setNewData(goodList);
            }

            @Override
            public void onFailure(Call<GoodListResponse> call, Throwable t) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_greate);

        dataEntity = (DataListEntity) getIntent().getSerializableExtra("entity");

        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("赞过的人");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.good_recyclervierw);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        // Created with no data. Rows arrive only when loadGoodList's response calls setNewData.
        adapter = new GreateAdapter(null);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
        // Child clicks are dispatched by view id. tv_attention has its own case, and every other
        // child view opens that user's homepage with their userid as "authorId".
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {

                switch (view.getId()) {
                    case R.id.tv_attention:
                        // A followed user (flag "1") needs confirmation in a dialog before the
                        // cancel request. Any other flag value, including null, follows at once.
                        if ("1".equals(goodList.get(position).getAttention())) {
                            new MaterialDialog.Builder(GreateActivity.this)
                                    .content(R.string.cancel_attention, true)
                                    .positiveText(R.string.confirm)
                                    .negativeText(R.string.cancel)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            requestAttention("cancelAttention", position);
                                        }
                                    })
                                    .show();
                        } else
                            requestAttention("attention", position);
                        break;
                    default:
                        Intent intent = new Intent(GreateActivity.this, PersonalHomepageActivity.class);
                        intent.putExtra("authorId", goodList.get(position).getUserid());
                        startActivity(intent);
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Called after setAdapter so the response always has a bound adapter to fill.
        loadGoodList();

    }
}

/*
 * Lets the user report a piece of content by picking one of six fixed reasons and adding an
 * optional description. onCreate reads the "contentid" extra and fills the list. The item click
 * listener stores the tapped reason in selectedReason, and onClick checks that field before
 * submitReport is allowed to run. The report is serialized with Gson, encrypted into the "data"
 * field and sent asynchronously, and the callback decides whether the screen closes.
 */
package com.eltarex.youle.activity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.eltarex.youle.R;
import com.eltarex.youle.adapter.ReportAdapter;
import com.eltarex.youle.base.BaseActivity;
import com.eltarex.youle.bean.ReportCriteria;
import com.eltarex.youle.bean.ReportReasonEntity;
import com.eltarex.youle.bean.ReportResponse;
import com.eltarex.youle.net.api.ApiService;
import com.eltarex.youle.net.api.RetrofitClient;
import com.eltarex.youle.net.crypto.CryptoUtil;
import com.eltarex.youle.util.ToastUtil;
import com.eltarex.youle.util.TimeUtil;
import com.eltarex.youle.util.UserUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportActivity extends BaseActivity implements View.OnClickListener {
    private TextView confirmButton;
    private ListView reasonList;
    private ReportAdapter reasonAdapter;
    /**
     * Stays null until a list row is tapped; onClick will not submit while it is null.
     */
    private ReportReasonEntity selectedReason;
    /**
     * Comes from the "contentid" intent extra (all lowercase) and is put into the request
     * unchanged, null if the extra was absent.
     */
    private String contentId;
    EditText descriptionEditText;

    /**
     * Builds the reasons in display order, each with a label and a type string from "1" to "6".
     * The click listener's position indexes this same list, so position 0 maps to type "1" and
     * position 5 to type "6".
     */
    private List<ReportReasonEntity> loadReasons() {
        List<ReportReasonEntity> reasons = new ArrayList<>();

        ReportReasonEntity r1 = new ReportReasonEntity("垃圾信息", "1");
        ReportReasonEntity r2 = new ReportReasonEntity("淫秽色情", "2");
        ReportReasonEntity r3 = new ReportReasonEntity("煽情", "3");
        ReportReasonEntity r4 = new ReportReasonEntity("以前看过", "4");
        ReportReasonEntity r5 = new ReportReasonEntity("抄袭", "5");
        ReportReasonEntity r6 = new ReportReasonEntity("其他", "6");

        reasons.add(r1);
        reasons.add(r2);
        reasons.add(r3);
        reasons.add(r4);
        reasons.add(r5);
        reasons.add(r6);

        return reasons;
    }

    private void submitReport() {
        String description = descriptionEditText.getText().toString();
        ApiService api = RetrofitClient.createService(ApiService.class);
        ReportCriteria criteria = new ReportCriteria();
        criteria.setContentID(contentId);
        criteria.setCtime(TimeUtil.getCurrentTime());
        criteria.setUserid(UserUtil.getUserId());
        criteria.setDescription(description);
        // selectedReason is non-null here because onClick, the only caller, checks it first.
        criteria.setType(selectedReason.getType());

        Map<String, String> params = new ArrayMap<>();
        String json = new Gson().toJson(criteria);
        // The request body is sent encrypted in the "data" field
        try {
            json = CryptoUtil.encrypt(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("data", json);

        // The call is asynchronous, so submitReport returns before any answer and the outcome is
        // handled only in the callback.
        api.reportInfo(params).enqueue(new Callback<ReportResponse>() {
            @Override
            public void onResponse(Call<ReportResponse> call, Response<ReportResponse> response) {
                ReportResponse res = response.body();
                // A null body counts as a failed call. A body with status 0 shows the server
                // message and keeps the screen open. Any other status shows the success toast and
                // closes.
                if (res == null) {
                    onFailure(call, null);
                    return;
                }
                if (res.status==0) {
                    ToastUtil.show(res.msg);
                }else {
                    ToastUtil.makeToast("举报成功").show();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ReportResponse> call, Throwable t) {
                // Reached both for network failures and for a null body sent here from onResponse
                // with t null. Either way it is only logged, and the screen stays open.
                Logger.d("举报失败哦");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn:
                // Submitting needs a reason chosen by tapping a row.
                if (selectedReason == null) {
                    ToastUtil.show("请选择举报原因");
                }else {
                    submitReport();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        // The key must be exactly "contentid" in lowercase for callers to pass the id.
        contentId = getIntent().getStringExtra("contentid");
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("举报");
        confirmButton = (TextView) findViewById(R.id.confirm_btn);
        reasonList = (ListView) findViewById(R.id.listview);
        descriptionEditText = (EditText) findViewById(R.id.description_et);

        List<ReportReasonEntity> reasons = loadReasons();
        reasonAdapter = new ReportAdapter(this, reasons);
        reasonList.setAdapter(reasonAdapter);
        // Sets the ListView's checked state for the first row before any tap.
        reasonList.setItemChecked(0, true);
        reasonAdapter.notifyDataSetChanged();
        reasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter gets the position for its own display. The entity at the same
                // position in reasons, the list the adapter was built from, becomes the reason to
                // submit.
                reasonAdapter.select(position);
                selectedReason = reasons.get(position);
            }
        });

        confirmButton.setOnClickListener(this);
    }
}

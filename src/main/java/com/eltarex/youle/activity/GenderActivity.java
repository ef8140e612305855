/*
 * Lets the user pick one of two genders from a list and saves it to the server, with the unchanged
 * user id and nickname, as one encrypted data field. The current user info arrives as a
 * serialisable intent extra and pre-checks the matching row. A tap records selectedGender. Saving,
 * or confirming the exit prompt, sends the request, and only an accepted save sets result 101 and
 * closes the screen.
 */
package com.eltarex.youle.activity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.eltarex.youle.R;
import com.eltarex.youle.adapter.GenderAdapter;
import com.eltarex.youle.base.BaseActivity;
import com.eltarex.youle.bean.GenderEntity;
import com.eltarex.youle.bean.ModifyUserinfoCriteria;
import com.eltarex.youle.bean.ModifyUserinfoResponse;
import com.eltarex.youle.bean.UserInfoEntity;
import com.eltarex.youle.net.crypto.CryptoUtil;
import com.eltarex.youle.net.api.ApiService;
import com.eltarex.youle.net.api.RetrofitClient;
import com.eltarex.youle.util.StringUtil;
import com.eltarex.youle.util.TimeUtil;
import com.eltarex.youle.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 设置性别的界面
 */
public class GenderActivity extends BaseActivity implements View.OnClickListener {
    private TextView saveView;
    private ListView listView;
    private List<GenderEntity> genders;
    private GenderAdapter genderAdapter;
    /**
     * User info from the entity extra. Its sex preselects a row and is resent when no row was
     * tapped.
     */
    UserInfoEntity userInfo;
    /**
     * Null until a row is tapped. It is not compared with the stored sex, so tapping the current
     * gender still triggers the save prompt on exit.
     */
    private GenderEntity selectedGender;
    private ImageView backButton;

    /**
     * 构建性别集合
     */
    private List<GenderEntity> buildGenders() {
        // Only the exact strings 男 and 女 check a row; null or any other value leaves both rows
        // unchecked.
        String sex = userInfo.getSex();

        List<GenderEntity> list = new ArrayList<>();
        GenderEntity entity = new GenderEntity("男");
        if ("男".equals(sex)) {
            entity.setChecked(true);
        }
        list.add(entity);

        entity = new GenderEntity("女");
        if ("女".equals(sex)) {
            entity.setChecked(true);
        }
        list.add(entity);

        return list;
    }

    private void confirmExit() {
        // The save prompt appears only after a row has been tapped; otherwise the screen closes
        // without asking.
        if (selectedGender != null) {
            new MaterialDialog.Builder(GenderActivity.this)
                    .title(R.string.tip)
                    .content("需要将您的性别保存为" + selectedGender.getName() + "么？")
                    .positiveText(R.string.confirm)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {

                            // 保存性别
                            saveGender();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Declining closes the screen without saving. Confirming closes it
                            // only if the request from saveGender is accepted.
                            finish();
                        }
                    })
                    .show();
        } else {
            finish();
        }
    }

    /**
     * 保存性别
     */
    private void saveGender() {

        ApiService apiService = RetrofitClient.createService(ApiService.class);
        ModifyUserinfoCriteria criteria = new ModifyUserinfoCriteria();
        criteria.setCtime(TimeUtil.getCurrentTime());
        // Without a tap the stored sex is resent unchanged, so Save also works for a user who
        // already has a gender.
        criteria.setSex(selectedGender == null ? userInfo.getSex() : selectedGender.getName());
        criteria.setUserid(userInfo.getUserid());
        // The nickname is resent unchanged together with the sex.
        criteria.setNickName(userInfo.getNickName());

        Map<String, String> map = new ArrayMap<>();
        String dataJson = new Gson().toJson(criteria);

        // 加密
        try {
            // On an encryption error the stack trace is printed and the plain JSON is sent.
            dataJson = CryptoUtil.encrypt(dataJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

        map.put("data", dataJson);

        apiService.savePersonalInfo(map).enqueue(new Callback<ModifyUserinfoResponse>() {
            @Override
            public void onResponse(Call<ModifyUserinfoResponse> call, Response<ModifyUserinfoResponse> response) {
                // Result 101 is set and the screen closes for an accepted save.
                if (response.body() == null || response.body().status == 0) {
                    return;
                }
                setResult(101);
                finish();
            }

            // A transport failure leaves the screen open and shows no message.
            @Override
            public void onFailure(Call<ModifyUserinfoResponse> call, Throwable t) {
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Routes the hardware back key through the same prompt as the back button.
        confirmExit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                confirmExit();
                break;
            case R.id.tv_save:
                // Saving needs either a tapped row or an existing sex; with neither, a prompt to
                // choose a gender is shown instead.
                if (selectedGender == null && StringUtil.isEmpty(userInfo.getSex())) {
                    ToastUtil.show(R.string.please_select_gender);
                } else {
                    // 执行保存
                    saveGender();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gender);
        userInfo = (UserInfoEntity) getIntent().getSerializableExtra("entity");
        saveView = (TextView) findViewById(R.id.tv_save);
        listView = (ListView) findViewById(R.id.listview);
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        // Built after userInfo is read, since the preselection depends on its sex value.
        genders = buildGenders();
        genderAdapter = new GenderAdapter(this, genders);
        listView.setAdapter(genderAdapter);
        genderAdapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is told which row was tapped, and the matching entry becomes
                // selectedGender. The positions match because the adapter was given this same
                // genders list.
                genderAdapter.select(position);
                selectedGender = genders.get(position);
            }
        });

        saveView.setOnClickListener(this);

    }
}

/*
 * Validation is applied only to the save button: an empty or badly formed name gets a message and
 * no request. Leaving by the back key or the back icon goes through confirmExit, which asks about
 * saving only when the typed text differs from a non-empty stored nickname. Every path that saves
 * first copies the edit text into the nickname field, and saveNickname reads that field.
 */
package com.eltarex.youle.activity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.eltarex.youle.R;
import com.eltarex.youle.base.BaseActivity;
import com.eltarex.youle.bean.ModifyUserinfoCriteria;
import com.eltarex.youle.bean.ModifyUserinfoResponse;
import com.eltarex.youle.bean.UserInfoEntity;
import com.eltarex.youle.net.api.ApiService;
import com.eltarex.youle.net.api.RetrofitClient;
import com.eltarex.youle.net.crypto.CryptoUtil;
import com.eltarex.youle.util.PhoneUtil;
import com.eltarex.youle.util.StringUtil;
import com.eltarex.youle.util.TimeUtil;
import com.eltarex.youle.util.ToastUtil;

import java.util.Map;

/**
 * Edits the nickname of the user passed as the serializable "entity" extra. It sets result code
 * 101 and closes once the server accepts the new nickname.
 */
public class UserNameActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Supplies the stored nickname for the exit check, plus the sex and user id that go unchanged
     * into the save request.
     */
    UserInfoEntity userInfo;
    private ImageView backButton;
    private EditText nameEdit;
    private TextView saveView;
    /**
     * Set from the edit field just before each save, so saveNickname sends what is on screen.
     */
    private String nickname;

    /**
     * If the stored nickname is empty or equals the typed text, the screen closes without asking.
     * For example, stored "Ann" and typed "Bo" opens the dialog: confirm closes only if the server
     * accepts, and cancel closes without saving.
     */
    private void confirmExit() {
        nickname = nameEdit.getText().toString();
        if (!StringUtil.isEmpty(userInfo.getNickName()) && !userInfo.getNickName().equals(nickname)) {
            new MaterialDialog.Builder(this).title(R.string.tip).content("需要将您的用户名保存为'" + nickname + "'么？").positiveText(R.string.confirm).negativeText(R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    saveNickname();
                }
            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    finish();
                }
            }).show();
        } else {
            finish();
        }
    }

    /**
     * Sends the new nickname together with the stored sex and user id and the current time.
     */
    private void saveNickname() {
        ApiService api = RetrofitClient.createService(ApiService.class);
        ModifyUserinfoCriteria criteria = new ModifyUserinfoCriteria();
        criteria.setCtime(TimeUtil.getCurrentTime());
        criteria.setSex(userInfo.getSex());
        criteria.setNickName(nickname);
        criteria.setUserid(userInfo.getUserid());
        Map<String, String> params = new ArrayMap<>();
        String json = new Gson().toJson(criteria);
        // The request body is sent encrypted in the "data" field
        try {
            json = CryptoUtil.encrypt(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("data", json);

        api.savePersonalInfo(params).enqueue(new Callback<ModifyUserinfoResponse>() {
            @Override
            public void onResponse(Call<ModifyUserinfoResponse> call, Response<ModifyUserinfoResponse> response) {
                // The result and finish happen for an accepted save. On a refusal, an empty answer
                // or a failure the screen stays open.
                if (response.body() == null || response.body().status == 0) {
                    return;
                }
                setResult(101);
                finish();
            }

            @Override
            public void onFailure(Call<ModifyUserinfoResponse> call, Throwable t) {
            }
        });
    }

    /**
     * super is never called, so the back key always goes through confirmExit, which decides
     * whether to finish.
     */
    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                confirmExit();
                break;
            case R.id.tv_save:
                // The field is refreshed from the edit text here because saveNickname reads it.
                nickname = nameEdit.getText().toString();
                if (StringUtil.isEmpty(nickname)) {
                    ToastUtil.show(R.string.please_input_nickname);
                } else if (!PhoneUtil.isValidNickname(nickname)) {
                    ToastUtil.show(R.string.please_input_right_nickname);
                } else {
                    saveNickname();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_name);
        userInfo = (UserInfoEntity) getIntent().getSerializableExtra("entity");

        saveView = (TextView) findViewById(R.id.tv_save);
        nameEdit = (EditText) findViewById(R.id.name_et);
        backButton = (ImageView) findViewById(R.id.btn_back);

        backButton.setOnClickListener(this);
        saveView.setOnClickListener(this);

        nameEdit.setText(userInfo.getNickName());
        // Places the cursor after the prefilled name.
        nameEdit.setSelection(userInfo.getNickName().length());
    }
}

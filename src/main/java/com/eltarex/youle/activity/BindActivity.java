/*
 * Links a WeChat or QQ account to the user whose phone number comes in the launching intent.
 * Tapping either button records the bind type and starts a ShareSDK login through authorize. When
 * the login completes, actionListener stores the platform's user id, nickname and avatar in fields
 * and calls bindAccount, which sends them with the phone as one encrypted JSON value. The skip
 * label returns result code 101 instead. The fields carry state between these asynchronous steps,
 * so bindType must be set before authorize runs.
 */
package com.eltarex.youle.activity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.eltarex.youle.R;
import com.eltarex.youle.base.BaseActivity;
import com.eltarex.youle.bean.BindAccountCriteria;
import com.eltarex.youle.bean.BindAccountResponse;
import com.eltarex.youle.bean.UuidEntity;
import com.eltarex.youle.net.crypto.CryptoUtil;
import com.eltarex.youle.net.api.ApiService;
import com.eltarex.youle.net.api.RetrofitClient;
import com.eltarex.youle.util.TimeUtil;
import com.eltarex.youle.util.ToastUtil;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

public class BindActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout wxButton;
    private LinearLayout qqButton;
    private TextView jumpButton;
    /**
     * Set by onClick before authorization starts and read later by bindAccount as the criteria
     * type, either "Weixin" or "QQ".
     */
    String bindType;
    String userId;
    String nickName;
    String avatarUrl;
    /**
     * Taken from the "phone" intent extra in onCreate; it travels in the nested uuid object next
     * to the platform user id.
     */
    String phone;



    /**
     * Shared by both platforms; only a completed login leads to a server request, while cancel and
     * error are only logged.
     */
    public PlatformActionListener actionListener = new PlatformActionListener() {
        @Override
        public void onCancel(Platform platform, int i) {
            Log.e("onCancel", "登录取消");
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            Log.e("onComplete", "登录成功");
            Log.e("openid", platform.getDb().getUserId());
            Log.e("username", platform.getDb().getUserName());
            Log.e("username", platform.getDb().getUserIcon());

            // These come from the platform's account store that the login just filled. They must
            // be stored before bindAccount runs, because it reads the fields rather than taking
            // arguments.
            userId = platform.getDb().getUserId();
            nickName = platform.getDb().getUserName();
            avatarUrl = platform.getDb().getUserIcon();
            bindAccount();
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            Log.e("onError", throwable.toString() + "");
            Log.e("onError", "登录失败" + throwable.toString());
        }
    };

    private void bindAccount() {
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        BindAccountCriteria baCriteria = new BindAccountCriteria();
        baCriteria.setType(bindType);
        baCriteria.setUserid(userId);
        baCriteria.setCtime(TimeUtil.getCurrentTime());
        baCriteria.setNickName(nickName);
        baCriteria.setImg(avatarUrl);

        UuidEntity uuidEntity=new UuidEntity();
        uuidEntity.setPhoneNumber(phone);
        uuidEntity.setUserid(userId);
        baCriteria.setUuid(uuidEntity);

        // The server expects a single "data" entry holding the encrypted JSON of the whole
        // criteria object, nested uuid included.
        Map<String, String> body = new ArrayMap<String, String>();

        String json = new Gson().toJson(baCriteria);
        try {
            json = CryptoUtil.encrypt(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        body.put("data", json);
        Call<BindAccountResponse> call = apiService.bindAccount(body);
        call.enqueue(new Callback<BindAccountResponse>() {
            @Override
            public void onResponse(Call<BindAccountResponse> call, Response<BindAccountResponse> response) {
                BindAccountResponse result = response.body();
                // Status 0 shows the server message; any other status or a missing body leaves the
                // screen unchanged.
                if (result != null && result.status == 0) {
                    ToastUtil.show(result.msg);
                }
            }

            @Override
            public void onFailure(Call<BindAccountResponse> call, Throwable t) {
                Logger.d("");
            }
        });
    }

    /**
     * Registers actionListener, uses client SSO and drops any still-valid stored authorization so
     * that a fresh login happens. showUser(null) then requests the user's own profile, authorizing
     * first, and the outcome arrives in actionListener.
     */
    public void authorize(String plat) {

        //使用SSO授权，通过客户单授权
        Platform platform = ShareSDK.getPlatform(plat);


        platform.setPlatformActionListener(actionListener);
//  true不使用SSO授权，false使用SSO授权
        platform.SSOSetting(false);
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
        }
        //authorize与showUser单独调用一个即可
        platform.showUser(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_wx:
                bindType = "Weixin";
                authorize(Wechat.NAME);

                break;
            case R.id.bind_qq:
                bindType = "QQ";
                authorize(QQ.NAME);

                break;
            case R.id.tv_jump:
                // Result code 101 tells the caller the bind was skipped; nothing is sent to the
                // server on this path.
                setResult(101);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
       phone=getIntent().getStringExtra("phone");
        jumpButton = (TextView) findViewById(R.id.tv_jump);
        TextView titleView=(TextView)findViewById(R.id.tv_title);
        titleView.setText("绑定快捷登录方式");
        wxButton = (LinearLayout) findViewById(R.id.bind_wx);
        qqButton = (LinearLayout) findViewById(R.id.bind_qq);

        wxButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        jumpButton.setOnClickListener(this);
    }
}

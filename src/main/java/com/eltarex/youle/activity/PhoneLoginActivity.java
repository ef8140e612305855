/*
 * Lets a user sign in with a phone number and an SMS code, or bind a phone number to an existing
 * account. The countdown button checks the number, stores it in phoneNumber and requests a code.
 * The next button checks the code, then calls bindAccount when the "type" extra is "bind" and
 * login otherwise. Each request is a Gson-serialized criteria bean, encrypted by CryptoUtil and
 * sent as one "data" form entry. A successful login or bind sets result code 101 and finishes the
 * activity.
 */
package com.eltarex.youle.activity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.eltarex.youle.R;
import com.eltarex.youle.base.BaseActivity;
import com.eltarex.youle.bean.BindAccountCriteria;
import com.eltarex.youle.bean.BindAccountResponse;
import com.eltarex.youle.bean.LoginCriteria;
import com.eltarex.youle.bean.LoginEntity;
import com.eltarex.youle.bean.LoginResponse;
import com.eltarex.youle.bean.UserInfoEntity;
import com.eltarex.youle.bean.UuidEntity;
import com.eltarex.youle.bean.VerificationCodeCriteria;
import com.eltarex.youle.bean.VerificationCodeResponse;
import com.eltarex.youle.net.api.ApiService;
import com.eltarex.youle.net.api.RetrofitClient;
import com.eltarex.youle.net.crypto.CryptoUtil;
import com.eltarex.youle.util.PhoneUtil;
import com.eltarex.youle.util.StringUtil;
import com.eltarex.youle.util.TimeUtil;
import com.eltarex.youle.util.ToastUtil;
import com.eltarex.youle.util.UserUtil;
import com.eltarex.youle.view.CountDownTimerButton;
import com.orhanobut.logger.Logger;

import java.util.Map;

/**
 * 手机登录页面
 */

public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener {
    private CountDownTimerButton countDownButton;
    private TextView titleView;
    private ImageView closeButton;
    private TextView nextButton;
    private TextView protocolView;
    private EditText phoneEdit;
    private EditText codeEdit;
    private ImageView logoView;
    private TextView appNameView;
    /**
     * "bind" selects phone binding; any other value, including null when the extra is absent,
     * selects login.
     */
    private String loginType;
    /**
     * Assigned only when a code is requested, so login and bindAccount use the number as it was at
     * that moment, not the current text of phoneEdit.
     */
    String phoneNumber;
    /**
     * Set only in bind mode from the "user" extra; bindAccount reads its id, nickname and image,
     * so it must be present then.
     */
    UserInfoEntity userInfo;
    //登录请求
    private void login(String code) {
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        LoginCriteria loginCriteria = new LoginCriteria();
        loginCriteria.setPhoneNumber(phoneNumber);
        // The login type is always "phone" here.
        loginCriteria.setLoginType("phone");
        loginCriteria.setChannel(UserUtil.getChannel());
        loginCriteria.setCode(code);
        loginCriteria.setCtime(TimeUtil.getCurrentTime());
        Map<String, String> map = new ArrayMap<>();
        Gson gson = new Gson();
        String param = gson.toJson(loginCriteria);
        try {
            param = CryptoUtil.encrypt(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("data", param);
        Call<LoginResponse> call = apiService.loginYoule(map);
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // A null body, as for a non-2xx reply, does nothing: no toast and the screen stays
                // open.
                if (response.body() != null) {
                    LoginResponse loginResponse = response.body();
                    if (loginResponse.status == 0) {
                        ToastUtil.show(loginResponse.msg);
                    } else {
                        LoginEntity loginEntity = loginResponse.getUser();
                        // The user id and login flag are saved before the routing below, so they
                        // are persisted on both paths.
                        UserUtil.put("spInfo", "userID", loginEntity.getUserid());
                        UserUtil.put("spInfo", "islogin", true);
                        // If either QQ or WeChat is already bound, the activity simply returns
                        // 101. Otherwise BindActivity is opened with the phone number and this
                        // activity still returns 101 and closes, leaving the user in BindActivity.
                        if ("1".equals(loginEntity.getBindQQ()) || "1".equals(loginEntity.getBindWeixin())) {
                            setResult(101);
                            finish();
                        } else {
                            Intent intent=new Intent(PhoneLoginActivity.this,BindActivity.class);
                            intent.putExtra("phone",phoneNumber);
                            startActivity(intent);
                            setResult(101);
                            finish();
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                ToastUtil.show("登陆失败");
            }
        });
    }
    //获取验证码
    private void requestVerificationCode() {
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        VerificationCodeCriteria verificationCodeCriteria = new VerificationCodeCriteria();
        verificationCodeCriteria.setPhoneNumber(phoneNumber);
        verificationCodeCriteria.setCtime(TimeUtil.getCurrentTime());
        verificationCodeCriteria.setImie(UserUtil.getString("spInfo","imei"));
        verificationCodeCriteria.setUserid(UserUtil.getUserId());
        Map<String, String> map = new ArrayMap<>();
        Gson gson = new Gson();
        String param = gson.toJson(verificationCodeCriteria);
        try {
            param = CryptoUtil.encrypt(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("data", param);
        Call<VerificationCodeResponse> call = apiService.getVerificationCode(map);
        call.enqueue(new Callback<VerificationCodeResponse>() {
            @Override
            public void onResponse(Call<VerificationCodeResponse> call, Response<VerificationCodeResponse> response) {
                if (response.body() != null) {
                    VerificationCodeResponse verificationCodeResponse = response.body();
                    // Status 0 means the server refused, and its msg is shown.
                    if (verificationCodeResponse.status == 0) {
                        ToastUtil.show(verificationCodeResponse.msg);
                    } else {
                        ToastUtil.show("验证码已发送，请注意查收");
                        // The countdown starts only after the server confirms the code was sent.
                        countDownButton.startCountDown();
                    }
                }
            }

            @Override
            public void onFailure(Call<VerificationCodeResponse> call, Throwable t) {
                // A network failure is only logged: no toast is shown and no countdown starts.
                Logger.d("获取验证码失败");
            }
        });
    }
    //绑定手机号
    private void bindAccount(){
        ApiService apiService=RetrofitClient.createService(ApiService.class);
        BindAccountCriteria bindAccountCriteria=new BindAccountCriteria();
        bindAccountCriteria.setType("phone");
        bindAccountCriteria.setUserid(userInfo.getUserid());
        bindAccountCriteria.setCtime(TimeUtil.getCurrentTime());
        bindAccountCriteria.setNickName(userInfo.getNickName());
        bindAccountCriteria.setCode(codeEdit.getText().toString());
        bindAccountCriteria.setImg(userInfo.getImg());
        UuidEntity uuidEntity=new UuidEntity();
        uuidEntity.setPhoneNumber(phoneNumber);
        uuidEntity.setUserid(userInfo.getUserid());
        bindAccountCriteria.setUuid(uuidEntity);
        Map<String, String> map = new ArrayMap<>();
        Gson gson = new Gson();
        String param = gson.toJson(bindAccountCriteria);
        try {
            param = CryptoUtil.encrypt(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("data", param);
        Call<BindAccountResponse> call=apiService.bindAccount(map);
        call.enqueue(new Callback<BindAccountResponse>() {
            @Override
            public void onResponse(Call<BindAccountResponse> call, Response<BindAccountResponse> response) {
                BindAccountResponse bindAccountResponse=response.body();
                if(bindAccountResponse==null){
                    return;
                }
                // Status 0 shows the server's message and keeps the screen open so the user can
                // retry.
                if(bindAccountResponse.status==0){
                    ToastUtil.show(bindAccountResponse.msg);
                }else{
                    Logger.d("");
                    // Uses the same result code as login, so the caller handles a successful bind
                    // like a successful login.
                    setResult(101);
                    finish();
                }
            }
            @Override
            public void onFailure(Call<BindAccountResponse> call, Throwable t) {
                Logger.d("");
            }
        });
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.countdowntimer:
                // Capturing the number here is what login and bindAccount later send.
                phoneNumber = phoneEdit.getText().toString();
                // An empty number and a malformed number show the same message, and neither sends
                // a request.
                if (StringUtil.isEmpty(phoneNumber)) {
                    ToastUtil.show(R.string.right_phone_num);
                    return;
                } else if (!PhoneUtil.isPhoneNumber(phoneNumber)) {
                    ToastUtil.show(R.string.right_phone_num);
                    return;
                } else {
                    requestVerificationCode();
                }
                break;
            case R.id.iv_close:
                finish();
                break;
            case R.id.next_btn:
                String code = codeEdit.getText().toString();
                // The code must be non-empty and at least 4 characters long: "123" is rejected,
                // while "1234" and longer codes are sent.
                if (StringUtil.isEmpty(code)) {
                    ToastUtil.show(R.string.right_code_num);
                    return;
                } else if (code.length() < 4) {
                    ToastUtil.show(R.string.right_code_num);
                    return;
                }else if("bind".equals(loginType)){
                    bindAccount();
                }else{
                    login(code);
                }
                break;
            case R.id.tv_protocol:
                startActivity(new Intent(this, ProtocolActivity.class));
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        // Read once here; it decides both the title text below and the action taken by the next
        // button.
        loginType=getIntent().getStringExtra("type");
        countDownButton=(CountDownTimerButton)findViewById(R.id.countdowntimer);
        titleView=(TextView) findViewById(R.id.wx_login);
        nextButton=(TextView) findViewById(R.id.next_btn);
        protocolView=(TextView) findViewById(R.id.tv_protocol);
        phoneEdit=(EditText) findViewById(R.id.phone_et);
        codeEdit=(EditText)findViewById(R.id.code_et);
        closeButton=(ImageView)findViewById(R.id.iv_close);
        logoView=(ImageView)findViewById(R.id.logo);
        appNameView=(TextView)findViewById(R.id.app_name);
        closeButton.setOnClickListener(this);
        protocolView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        countDownButton.setOnClickListener(this);
        switch (1) {
            case 1:
                appNameView.setVisibility(View.GONE);
                break;
            case 2:
                appNameView.setVisibility(View.VISIBLE);
                appNameView.setText("内涵段子TV");
                logoView.setImageResource(R.mipmap.ic_logo_nh);
                break;
            case 3:
                appNameView.setVisibility(View.VISIBLE);
                appNameView.setText("快手快手");
                logoView.setImageResource(R.mipmap.ic_logo_ks);
                break;
            case 4:
                appNameView.setVisibility(View.VISIBLE);
                appNameView.setText("快手内涵段子");
                logoView.setImageResource(R.mipmap.ic_logo_nhzi);
                break;
            case 5:
                appNameView.setVisibility(View.VISIBLE);
                appNameView.setText(R.string.app_name_dy);
                logoView.setImageResource(R.mipmap.ic_logo_dy);
                break;
            case 6:
                appNameView.setVisibility(View.VISIBLE);
                appNameView.setText(R.string.app_name_hs);
                logoView.setImageResource(R.mipmap.ic_logo_hs);
                break;
            case 7:
                appNameView.setVisibility(View.VISIBLE);
                appNameView.setText(R.string.app_name_nhdz);
                logoView.setImageResource(R.mipmap.ic_logo_nhdz);
                break;
            case 8:
                appNameView.setVisibility(View.VISIBLE);
                appNameView.setText(R.string.app_name_xg);
                logoView.setImageResource(R.mipmap.ic_logo_xg);
                break;
            case 9:
                appNameView.setVisibility(View.VISIBLE);
                appNameView.setText(R.string.app_name_zy);
                logoView.setImageResource(R.mipmap.ic_logo_zy);
                break;
            case 10:
                appNameView.setVisibility(View.VISIBLE);
                appNameView.setText(R.string.app_name_tb);
                logoView.setImageResource(R.mipmap.ic_logo_tb);
                break;
            default:
                break;
        }
        // Bind mode reads the "user" extra that bindAccount later needs and sets the binding
        // title; otherwise the login title is shown.
        if("bind".equals(loginType)){
            userInfo= (UserInfoEntity) getIntent().getSerializableExtra("user");
            titleView.setText("手机号绑定");
        }else{
            titleView.setText("手机号登录");
        }
    }
}

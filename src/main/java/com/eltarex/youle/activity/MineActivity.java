/*
 * Account-management screen that shows the signed-in user's nickname, gender and avatar plus their
 * QQ, WeChat and phone bindings, and lets the user change each one or log out. Every server call
 * builds a criteria object, serializes it with Gson, encrypts it and sends it as the "data" field.
 * A reply status of 0 marks a rejected request. loadUserInfo is the hub: it runs on every onResume
 * and after successful uploads and bind replies, and it stores the profile in userInfo, which the
 * click handlers and the bind and unbind requests read. Avatar changes flow from the photo action
 * sheet through takeSuccess to uploadPhoto and uploadHead. Third-party binding flows from
 * authorize through platformListener to bindAccount.
 */
package com.eltarex.youle.activity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.eltarex.youle.R;
import com.eltarex.youle.bean.BindAccountCriteria;
import com.eltarex.youle.bean.BindAccountResponse;
import com.eltarex.youle.bean.UnBindAccountCriteria;
import com.eltarex.youle.bean.UploadHeadCriteria;
import com.eltarex.youle.bean.UploadHeadResponse;
import com.eltarex.youle.bean.UserInfoCriteria;
import com.eltarex.youle.bean.UserInfoEntity;
import com.eltarex.youle.bean.UserInfoResponse;
import com.eltarex.youle.bean.UuidEntity;
import com.eltarex.youle.net.BaseRetData;
import com.eltarex.youle.net.api.ApiService;
import com.eltarex.youle.net.api.RetrofitClient;
import com.eltarex.youle.net.crypto.CryptoUtil;
import com.eltarex.youle.util.StringUtil;
import com.eltarex.youle.util.TimeUtil;
import com.eltarex.youle.util.ToastUtil;
import com.eltarex.youle.util.UserUtil;
import com.eltarex.youle.util.WindowUtil;
import com.eltarex.youle.view.ActionSheetDialog;
import com.eltarex.youle.view.PhotoPicker;
import com.jaeger.library.StatusBarUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Extends TakePhotoActivity so that camera and album results come back through the take* callbacks
 * below.
 */
public class MineActivity extends TakePhotoActivity implements View.OnClickListener {

    private RelativeLayout nameLayout;
    private RelativeLayout genderLayout;
    private RelativeLayout qqLayout;
    private RelativeLayout wxLayout;
    private RelativeLayout photoLayout;
    private ImageView headImage;
    private TextView nameText;
    private TextView genderText;
    private PhotoPicker photoManager;
    private TextView logoutLayout;
    private RelativeLayout phoneLayout;
    private TextView phoneBindText;
    private TextView wxBindText;
    private TextView qqBindText;
    /**
     * The last profile received by loadUserInfo. It is null until the first reply arrives, and
     * until then taps on the QQ, WeChat and phone rows do nothing beyond setting loginType.
     */
    UserInfoEntity userInfo;
    /**
     * Set by the row tapped ("QQ", "Weixin" or "phone") before any bind or unbind, and sent by
     * both as the account type.
     */
    String loginType;
    /**
     * openId, nickName and avatarUrl are filled by platformListener.onComplete just before
     * bindAccount reads them.
     */
    String openId;
    String nickName;
    String avatarUrl;

    /**
     * Reads the file into a buffer sized from file.length() and returns it as Base64 with the
     * DEFAULT flag, which breaks the output into lines. Any I/O error propagates to the caller.
     */
    public static String encodeFileToBase64(String path)throws Exception{
        File file=new File(path);
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int)file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }

    /**
     * imgStr is the Base64 image text and imgType the file extension, both prepared by
     * uploadPhoto.
     */
    private void uploadHead(String imgStr, String imgType) {

        ApiService apiService = RetrofitClient.createService(ApiService.class);
        UploadHeadCriteria criteria = new UploadHeadCriteria();
        criteria.setHeadImg(imgStr);
        criteria.setType(imgType);
        criteria.setCtime(TimeUtil.getCurrentTime());
        criteria.setUserid(UserUtil.getUserId());
        Map<String, String> args = new ArrayMap<>();

        String json = new Gson().toJson(criteria);
        try {
            json = CryptoUtil.encrypt(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        args.put("data", json);

        apiService.uploadHeadImg(args).enqueue(new Callback<UploadHeadResponse>() {
            @Override
            public void onResponse(Call<UploadHeadResponse> call, Response<UploadHeadResponse> response) {

                // Shown for any accepted upload. The reload that follows displays the new avatar.
                if (response.body() == null || response.body().status == 0) {
                    return;
                }
                ToastUtil.makeToast("上传成功").show();
                loadUserInfo();
            }

            @Override
            public void onFailure(Call<UploadHeadResponse> call, Throwable t) {

            }
        });

    }

    /**
     * Cancel and failure only defer to the base class, so nothing is uploaded.
     */
    @Override
    public void takeCancel() {

        super.takeCancel();
    }

    /**
     * Called by the base class once a photo has been taken or picked, and the result's images go
     * straight to uploadPhoto.
     */
    @Override
    public void takeSuccess(TResult result) {

        super.takeSuccess(result);
        uploadPhoto(result.getImages());
    }

    @Override
    public void takeFail(TResult result, String msg) {

        super.takeFail(result, msg);
    }

    private void uploadPhoto(ArrayList<TImage> images) {

        // Only the first image is used. A null or empty list does nothing.
        if (images == null || images.size() == 0) {
            return;
        }
        String path = images.get(0).getOriginalPath();
        // The extension is the text after the last dot, so "/sdcard/a.b/head.jpg" gives "jpg". A
        // path with no dot yields the whole path, since lastIndexOf returns -1 and substring then
        // starts at 0.
        String imgType = path.substring(path.lastIndexOf(".") + 1);
        // A read failure only prints the trace, and no upload is sent.
        try {
            String imgStr = encodeFileToBase64(path);
            uploadHead(imgStr, imgType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the rows and labels that loadUserInfo fills and routes the row taps to onClick.
     * onCreate runs it before onResume's first loadUserInfo, so the labels exist when the reply
     * lands.
     */
    private void initViews() {

        qqLayout = (RelativeLayout) findViewById(R.id.qq_layout);
        wxLayout = (RelativeLayout) findViewById(R.id.wx_layout);
        phoneLayout = (RelativeLayout) findViewById(R.id.phone_layout);
        photoLayout = (RelativeLayout) findViewById(R.id.photo_layout);
        genderLayout = (RelativeLayout) findViewById(R.id.gender_layout);
        nameLayout = (RelativeLayout) findViewById(R.id.name_lsyout);
        headImage = (ImageView) findViewById(R.id.iv_header);
        nameText = (TextView) findViewById(R.id.tv_name);
        genderText = (TextView) findViewById(R.id.tv_gender);
        phoneBindText = (TextView) findViewById(R.id.tv_phone_bind);
        wxBindText = (TextView) findViewById(R.id.tv_wx_bind);
        qqBindText = (TextView) findViewById(R.id.tv_qq_bind);
        nameLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        wxLayout.setOnClickListener(this);
        photoLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        qqLayout.setVisibility(View.VISIBLE);
        wxLayout.setVisibility(View.VISIBLE);
    }

    private void loadUserInfo() {

        ApiService apiService = RetrofitClient.createService(ApiService.class);
        UserInfoCriteria criteria = new UserInfoCriteria();
        criteria.setCtime(TimeUtil.getCurrentTime());
        criteria.setType("userInfo");
        criteria.setUserid(UserUtil.getUserId());
        Map<String, String> args = new ArrayMap<>();

        String json = new Gson().toJson(criteria);
        try {
            json = CryptoUtil.encrypt(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        args.put("data", json);

        apiService.getUserInfo(args).enqueue(new Callback<UserInfoResponse>() {
            @Override
            public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {
                // Without a user object nothing on screen changes and userInfo keeps its previous
                // value.
                if (response.body() == null || response.body().getUser() == null) {
                    return;
                }
                userInfo = response.body().getUser();
                // An empty nickname leaves whatever the label already shows. An empty gender shows
                // a prompt to choose one.
                if (!StringUtil.isEmpty(userInfo.getNickName()))
                    nameText.setText(userInfo.getNickName());
                if (!StringUtil.isEmpty(userInfo.getSex())) {
                    genderText.setText(userInfo.getSex());
                } else {
                    genderText.setText("请选择");
                }

                qqBindText.setVisibility(View.VISIBLE);
                // QQ counts as bound only when the flag is exactly "1". The label then offers
                // unbinding in the muted color, and otherwise offers binding in the accent color.
                // The WeChat row below follows the same rule.
                if(!StringUtil.isEmpty(userInfo.getBindQQ()) && "1".equals(userInfo.getBindQQ())){
                    qqBindText.setText("解除绑定");
                    qqBindText.setTextColor(getResources().getColor(R.color.color_515151));
                }else{
                    qqBindText.setText("立即绑定");
                    qqBindText.setTextColor(getResources().getColor(R.color.color_FFA015));
                }

                wxBindText.setVisibility(View.VISIBLE);
                if(!StringUtil.isEmpty(userInfo.getBindWeixin()) && "1".equals(userInfo.getBindWeixin())){
                    wxBindText.setText("解除绑定");
                    wxBindText.setTextColor(getResources().getColor(R.color.color_515151));
                }else{
                    wxBindText.setText("立即绑定");
                    wxBindText.setTextColor(getResources().getColor(R.color.color_FFA015));
                }

                phoneBindText.setVisibility(View.VISIBLE);
                // Phone binding is judged by a non-empty number, not by a flag. The number is also
                // stored under "spInfo"/"phonenum" through UserUtil.
                if(!StringUtil.isEmpty(userInfo.getPhoneNumber())){
                    UserUtil.put("spInfo", "phonenum", userInfo.getPhoneNumber());
                    phoneBindText.setText("解除绑定");
                    phoneBindText.setTextColor(getResources().getColor(R.color.color_515151));
                }else{
                    phoneBindText.setText("立即绑定");
                    phoneBindText.setTextColor(getResources().getColor(R.color.color_FFA015));
                }

                // Loads the avatar URL with a placeholder, full disk caching and a circular crop
                // that draws on Glide's bitmap pool.
                Glide.with(MineActivity.this).load(userInfo.getImg()).placeholder(R.drawable.default_round_head).diskCacheStrategy(DiskCacheStrategy.ALL).bitmapTransform(new CropCircleTransformation(Glide.get(MineActivity.this).getBitmapPool())).into(headImage);
            }

            @Override
            public void onFailure(Call<UserInfoResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Reads userInfo and the platform fields set by onComplete. It is reached only through
     * authorize, which the QQ and WeChat rows call only when userInfo is non-null.
     */
    private void bindAccount() {

        ApiService apiService = RetrofitClient.createService(ApiService.class);
        BindAccountCriteria criteria = new BindAccountCriteria();
        criteria.setType(loginType);
        criteria.setLoginId(openId);
        criteria.setCtime(TimeUtil.getCurrentTime());
        criteria.setNickName(nickName);
        criteria.setImg(avatarUrl);
        UuidEntity uuid = new UuidEntity();
        uuid.setPhoneNumber(userInfo.getPhoneNumber());
        uuid.setUserid(userInfo.getUserid());
        criteria.setUuid(uuid);
        Map<String, String> args = new ArrayMap<>();

        String json = new Gson().toJson(criteria);
        try {
            json = CryptoUtil.encrypt(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        args.put("data", json);

        apiService.bindAccount(args).enqueue(new Callback<BindAccountResponse>() {
            @Override
            public void onResponse(Call<BindAccountResponse> call, Response<BindAccountResponse> response) {

                BindAccountResponse result = response.body();
                // Status 0 shows the server's message. Anything else, including a null body,
                // reloads the profile so the labels show the new binding.
                if (result != null && result.status == 0) {
                    ToastUtil.show(result.msg);
                } else {
                    loadUserInfo();
                }
            }

            @Override
            public void onFailure(Call<BindAccountResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Sends only loginType plus the user's id and phone number. The confirmation dialogs that call
     * it are shown only when userInfo is non-null.
     */
    private void unbindAccount() {

        ApiService apiService = RetrofitClient.createService(ApiService.class);
        UnBindAccountCriteria criteria = new UnBindAccountCriteria();
        criteria.setCtime(TimeUtil.getCurrentTime());
        criteria.setType(loginType);
        UuidEntity uuid = new UuidEntity();
        uuid.setUserid(userInfo.getUserid());
        uuid.setPhoneNumber(userInfo.getPhoneNumber());
        criteria.setUuid(uuid);
        Map<String, String> args = new ArrayMap<>();

        String json = new Gson().toJson(criteria);
        try {
            json = CryptoUtil.encrypt(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        args.put("data", json);

        apiService.unbindAccount(args).enqueue(new Callback<BaseRetData>() {
            @Override
            public void onResponse(Call<BaseRetData> call, Response<BaseRetData> response) {

                // The profile is reloaded on every reply, and the server's message is shown
                // afterwards only when the status is 0.
                loadUserInfo();
                BaseRetData data = response.body();
                if (data != null && data.status == 0) {
                    ToastUtil.show(data.msg);
                }
            }

            @Override
            public void onFailure(Call<BaseRetData> call, Throwable t) {

            }
        });
    }

    /**
     * Receives the outcome of authorize's showUser. Only onComplete goes on, copying the
     * platform's user id, name and icon into the fields that bindAccount sends. Errors and cancels
     * are only logged.
     */
    public PlatformActionListener platformListener = new PlatformActionListener() {
        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            Log.e("onError", throwable.toString() + "");
            Log.e("onError", "登录失败" + throwable.toString());
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            Log.e("onComplete", "登录成功");
            Log.e("openid", platform.getDb().getUserId());
            Log.e("username", platform.getDb().getUserName());
            Log.e("username", platform.getDb().getUserIcon());
            openId = platform.getDb().getUserId();
            nickName = platform.getDb().getUserName();
            avatarUrl = platform.getDb().getUserIcon();
            bindAccount();
        }

        @Override
        public void onCancel(Platform platform, int i) {
            Log.e("onCancel", "登录取消");
        }
    };

    /**
     * platformName is a ShareSDK platform name, here QQ.NAME or Wechat.NAME, and the outcome is
     * reported to platformListener.
     */
    public void authorize(String platformName) {

        Platform plat = ShareSDK.getPlatform(platformName);
        plat.setPlatformActionListener(platformListener);
        plat.SSOSetting(false);
        // drop any cached authorization so the user is asked again
        if (plat.isAuthValid()) {
            plat.removeAccount(true);
        }
        plat.showUser(null);
    }

    /**
     * Offers the camera or the album. Both choices hand the TakePhoto instance to photoManager,
     * and the chosen image comes back through takeSuccess.
     */
    public void showPhotoDialog() {

        ActionSheetDialog dialog = new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true);
        dialog.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Yellow, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                photoManager.takePhoto(getTakePhoto());
            }
        });
        dialog.addSheetItem("从相册上传", ActionSheetDialog.SheetItemColor.Yellow, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                photoManager.pickFromAlbum(getTakePhoto());
            }
        });
        dialog.setCancelTextColor(getResources().getColor(R.color.gray));
        dialog.setTitleVisible(false);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mime);

        // white status bar
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        WindowUtil.setStatusBar(this);
        // photoManager must be set here because showPhotoDialog uses it without a check.
        photoManager = PhotoPicker.getInstance();
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("账号管理");
        logoutLayout = (TextView) findViewById(R.id.logout_layout);
        initViews();

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        // The logout label is outside initViews, so its listener is attached here.
        logoutLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // The name and gender editors get the current userInfo and request code 100. This class
        // reads no result from them, and the reload in onResume refreshes the screen when they
        // return.
        Intent intent;
        switch (v.getId()) {
            case R.id.photo_layout:
                showPhotoDialog();
                break;
            case R.id.name_lsyout:
                intent = new Intent(this, UserNameActivity.class);
                intent.putExtra("entity", userInfo);
                startActivityForResult(intent, 100);
                break;
            case R.id.gender_layout:
                intent = new Intent(this, GenderActivity.class);
                intent.putExtra("entity", userInfo);
                startActivityForResult(intent, 100);
                break;
            case R.id.qq_layout:
                // loginType is set before the null check so that a later bind or unbind sends the
                // right type.
                loginType="QQ";
                if (userInfo != null) {
                    if(!StringUtil.isEmpty(userInfo.getBindQQ()) && "1".equals(userInfo.getBindQQ())){
                        new MaterialDialog.Builder(this)
                                .content(R.string.unbind_qq, true)
                                .positiveText(R.string.confirm)
                                .negativeText(R.string.cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        unbindAccount();
                                    }
                                })
                                .show();
                    }else{
                        authorize(QQ.NAME);
                    }
                }
                break;
            case R.id.wx_layout:
                loginType="Weixin";
                if (userInfo != null){
                    if(!StringUtil.isEmpty(userInfo.getBindWeixin()) && "1".equals(userInfo.getBindWeixin())){
                        new MaterialDialog.Builder(this)
                                .content(R.string.unbind_wx, true)
                                .positiveText(R.string.confirm)
                                .negativeText(R.string.cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        unbindAccount();
                                    }
                                })
                                .show();
                    }else{
                        authorize(Wechat.NAME);
                    }
                }
                break;
            case R.id.phone_layout:
                loginType="phone";
                if (userInfo == null) {
                    break;
                }
                // With no number the phone login screen opens in "bind" mode with the current
                // profile. Otherwise the user confirms and the phone binding is removed.
                if(StringUtil.isEmpty(userInfo.getPhoneNumber())){
                    intent = new Intent(this, PhoneLoginActivity.class);
                    intent.putExtra("type","bind");
                    intent.putExtra("user",userInfo);
                    startActivityForResult(intent, 100);
                }else{
                    new MaterialDialog.Builder(this)
                            .content(R.string.unbind_phone, true)
                            .positiveText(R.string.confirm)
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    unbindAccount();
                                }
                            })
                            .show();
                }
                break;
            case R.id.logout_layout:
                new MaterialDialog.Builder(this)
                        .title(R.string.logout_confirm)
                        .content(R.string.logout_account, true)
                        .positiveText(R.string.confirm_logout)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Clears the stored user data and returns result code 101 to the
                                // caller before closing.
                                UserUtil.clear();
                                setResult(101);
                                finish();
                            }
                        })
                        .show();
                break;
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Reloading here covers the first display and the return from the name, gender and phone
        // screens.
        loadUserInfo();
    }
}

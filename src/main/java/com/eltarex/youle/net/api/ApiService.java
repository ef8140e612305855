/*
 * Declares the Retrofit endpoints of the app's backend. RetrofitClient.createService turns this
 * interface into a working client whose calls resolve each relative path against the configured
 * base URL. Every method except the ad-frequency one is a form-encoded POST whose fields come from
 * the caller's map, and each returns an unstarted Call that the caller runs with execute or
 * enqueue; ShareManager, for example, sends getUserBehavior a single field named data that holds
 * encrypted JSON. Several paths are shared by more than one method, so the same server action is
 * parsed into whichever response type the chosen method declares.
 */
package com.eltarex.youle.net.api;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import com.eltarex.youle.bean.ADFreqResponse;
import com.eltarex.youle.bean.ActivateAppResponse;
import com.eltarex.youle.bean.AddCommentResponse;
import com.eltarex.youle.bean.AttentionResponse;
import com.eltarex.youle.bean.AttentionandFansListResponse;
import com.eltarex.youle.bean.BindAccountResponse;
import com.eltarex.youle.bean.CommentsResponse;
import com.eltarex.youle.bean.DataDetailResponse;
import com.eltarex.youle.bean.DataListResponse;
import com.eltarex.youle.bean.GoodListResponse;
import com.eltarex.youle.bean.LoginResponse;
import com.eltarex.youle.bean.ModifyUserinfoResponse;
import com.eltarex.youle.bean.PersonalCenterCommentListResponse;
import com.eltarex.youle.bean.QueryPersonalCountResponse;
import com.eltarex.youle.bean.ReportResponse;
import com.eltarex.youle.bean.UploadHeadResponse;
import com.eltarex.youle.bean.UserBehaviorResponse;
import com.eltarex.youle.bean.UserInfoResponse;
import com.eltarex.youle.bean.VerificationCodeResponse;
import com.eltarex.youle.net.BaseRetData;

import java.util.Map;

public interface ApiService {
    @POST("ADFreq.jhtml")
    Call<ADFreqResponse> getAdFrequency();

    @FormUrlEncoded
    @POST("contentList.jhtml")
    Call<DataListResponse> getContentList(@FieldMap Map<String, String> options);

    @FormUrlEncoded
    @POST("content.jhtml")
    Call<DataDetailResponse> getContentDetail(@FieldMap Map<String, String> options);

    @FormUrlEncoded
    @POST("greatList.jhtml")
    Call<GoodListResponse> getGreatList(@FieldMap Map<String, String> options);

    @FormUrlEncoded
    @POST("commentList.jhtml")
    Call<CommentsResponse> getCommentList(@FieldMap Map<String, String> options);

    @FormUrlEncoded
    @POST("getCode.jhtml")
    Call<VerificationCodeResponse> getVerificationCode(@FieldMap Map<String, String> options);

    @FormUrlEncoded
    @POST("youleLogin.jhtml")
    Call<LoginResponse> loginYoule(@FieldMap Map<String, String> options);

    @FormUrlEncoded
    @POST("youleBind.jhtml")
    Call<BindAccountResponse> bindAccount(@FieldMap Map<String, String> options);

    /**
     * Only the fields of the base BaseRetData type are parsed from this reply, as with
     * reportError.
     */
    @FormUrlEncoded
    @POST("youleUnBind.jhtml")
    Call<BaseRetData> unbindAccount(@FieldMap Map<String, String> options);

    /**
     * personalInfo.jhtml also backs getUserInfo and getPersonalInfoData; the three differ only in
     * the response type Gson fills, so any difference in what is asked for has to be carried in
     * the map.
     */
    @FormUrlEncoded
    @POST("personalInfo.jhtml")
    Call<AttentionandFansListResponse> getAttentionAndFansList(@FieldMap Map<String, String> options);

    @FormUrlEncoded
    @POST("headImg.jhtml")
    Call<UploadHeadResponse> uploadHeadImg(@FieldMap Map<String, String> options);

    @FormUrlEncoded
    @POST("personalInfo.jhtml")
    Call<UserInfoResponse> getUserInfo(@FieldMap Map<String, String> options);

    /**
     * Same path as getCommentList, but the reply is read into the personal-center comment type
     * instead.
     */
    @FormUrlEncoded
    @POST("commentList.jhtml")
    Call<PersonalCenterCommentListResponse> getPersonalCommentList(@FieldMap Map<String, String> options);

    @FormUrlEncoded
    @POST("personalInfo.jhtml")
    Call<DataListResponse> getPersonalInfoData(@FieldMap Map<String, String> options);

    @FormUrlEncoded
    @POST("savePersonalInfo.jhtml")
    Call<ModifyUserinfoResponse> savePersonalInfo(@FieldMap Map<String, String> options);

    /**
     * personalBehaviour.jhtml is shared with getUserBehavior, which ShareManager uses to record
     * share, copy and collect actions.
     */
    @FormUrlEncoded
    @POST("personalBehaviour.jhtml")
    Call<AttentionResponse> getPersonalAttention(@FieldMap Map<String, String> options);

    @FormUrlEncoded
    @POST("personalBehaviour.jhtml")
    Call<UserBehaviorResponse> getUserBehavior(@FieldMap Map<String, String> options);

    @FormUrlEncoded
    @POST("commentCommit.jhtml")
    Call<AddCommentResponse> commitComment(@FieldMap Map<String, String> options);

    @FormUrlEncoded
    @POST("reportInfo.jhtml")
    Call<ReportResponse> reportInfo(@FieldMap Map<String, String> options);

    @FormUrlEncoded
    @POST("activateApp.jhtml")
    Call<ActivateAppResponse> activateApp(@FieldMap Map<String, String> options);

    @FormUrlEncoded
    @POST("personalCount.jhtml")
    Call<QueryPersonalCountResponse> getPersonalCount(@FieldMap Map<String, String> options);

    @FormUrlEncoded
    @POST("error.jhtml")
    Call<BaseRetData> reportError(@FieldMap Map<String, String> options);
}

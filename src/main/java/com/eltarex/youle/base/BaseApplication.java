/*
 * Startup is a chain of two asynchronous Retrofit calls. onCreate sets the static instance and the
 * log adapter, then activateApp posts the encrypted device data. Its callback calls
 * loadAdFrequency whether activation succeeds or fails. Both results go to the "spInfo" store
 * through UserUtil. A failed or empty ad-frequency answer leaves any earlier stored value in
 * place. getProxy builds one shared video cache proxy lazily under the class lock.
 */
package com.eltarex.youle.base;

import android.app.Application;
import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.google.gson.Gson;
import com.eltarex.youle.bean.ADFreqResponse;
import com.eltarex.youle.bean.ActivateAppResponse;
import com.eltarex.youle.net.api.ApiService;
import com.eltarex.youle.net.api.RetrofitClient;
import com.eltarex.youle.net.crypto.CryptoUtil;
import com.eltarex.youle.util.NetworkUtil;
import com.eltarex.youle.util.StringUtil;
import com.eltarex.youle.util.TimeUtil;
import com.eltarex.youle.util.UserUtil;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The application. On start it makes the device id, activates the app with the server (keeping
 * the user id it gives as "userID" when none is kept) and then reads the ad frequency into
 * "ad_frequency".
 */
public class BaseApplication extends Application {
    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static BaseApplication instance;
    private static HttpProxyCacheServer proxy;

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * The video cache proxy, one for the whole app.
     */
    public static synchronized HttpProxyCacheServer getProxy(Context context) {
        if (proxy == null) {
            // The application context is used so the shared proxy never holds on to whichever
            // activity first asked for it.
            proxy = new HttpProxyCacheServer(context.getApplicationContext());
        }
        return proxy;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Logger 2.x prints nothing without an adapter.
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter());
        // The device id from NetworkUtil is what the server receives under the key "imei".
        activateApp(NetworkUtil.getUuid());
    }

    private void activateApp(String imei) {
        // A LinkedHashMap keeps insertion order, so the JSON always reads imei then ctime before
        // it is encrypted.
        Map<String, String> body = new LinkedHashMap<>();
        body.put("imei", imei);
        body.put("ctime", TimeUtil.getCurrentTime());
        String json = new Gson().toJson(body);
        try {
            // If encrypt throws, json still holds the plain JSON string, and that is what gets
            // sent as "data".
            json = CryptoUtil.encrypt(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("data", json);
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        apiService.activateApp(params).enqueue(new Callback<ActivateAppResponse>() {
            @Override
            public void onResponse(Call<ActivateAppResponse> call, Response<ActivateAppResponse> response) {
                // Retrofit gives a null body for an unsuccessful HTTP code, and that case falls
                // through to loadAdFrequency just like a failure.
                ActivateAppResponse data = response.body();
                // A user id already kept (a login or an earlier activation) stays.
                if (data != null && data.status != 0 && data.getData() != null
                        && !StringUtil.isEmpty(data.getData().getUserid())
                        && StringUtil.isEmpty(UserUtil.getUserId())) {
                    UserUtil.put("spInfo", "userID", data.getData().getUserid());
                }
                // Requested only after activation has answered, so the two calls never overlap.
                loadAdFrequency();
            }

            @Override
            public void onFailure(Call<ActivateAppResponse> call, Throwable throwable) {
                loadAdFrequency();
            }
        });
    }

    private void loadAdFrequency() {
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        apiService.getAdFrequency().enqueue(new Callback<ADFreqResponse>() {
            @Override
            public void onResponse(Call<ADFreqResponse> call, Response<ADFreqResponse> response) {
                ADFreqResponse data = response.body();
                if (data != null && data.status != 0 && data.getData() != null) {
                    // Kept as an int, the number of feed rows between two ads.
                    UserUtil.put("spInfo", "ad_frequency", data.getData().getFrequency());
                }
            }

            @Override
            public void onFailure(Call<ADFreqResponse> call, Throwable throwable) {
            }
        });
    }
}

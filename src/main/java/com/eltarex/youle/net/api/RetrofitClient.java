/*
 * Builds Retrofit service proxies over one shared OkHttpClient.Builder and one shared
 * Retrofit.Builder, adding body logging plus fixed JSON and no-cache request headers to every
 * call.
 */
package com.eltarex.youle.net.api;

import android.util.Log;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * retrofit封装，提供api服务
 */
public class RetrofitClient {

    private static OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
    /**
     * The log level is fixed once, at class load: full bodies when the OkHttp tag is loggable at
     * DEBUG, nothing otherwise.
     */
    private static final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(Log.isLoggable("OkHttp", Log.DEBUG) ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
    /**
     * The base URL can be overridden with the youle.api.url system property; the relative paths in
     * ApiService are resolved against it.
     */
    private static Retrofit.Builder retrofitBuilder = new Retrofit.Builder().baseUrl(System.getProperty("youle.api.url", "http://api.example/console/app/")).addConverterFactory(GsonConverterFactory.create());

    public static <S> S createService(Class<S> serviceClass) {
        // The builders are static and reused, so clearing first keeps each call from stacking
        // another logging and header interceptor on top of the previous ones.
        clientBuilder.interceptors().clear();
        clientBuilder.addInterceptor(loggingInterceptor);//添加请求信息打印日志拦截器
        clientBuilder.addInterceptor(new Interceptor() {//统一设置请求头

            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                // header replaces any value already present for that name rather than adding a
                // second one.
                Request.Builder requestBuilder = original.newBuilder()
                        .header("Accept", "application/json")
                        .header("Content-Type", "application/json; charset=UTF-8")
                        .header("Cache-Control", "no-cache")
                        .header("Accept-Charset", "UTF-8")
                        .method(original.method(), original.body());

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }

        });
        OkHttpClient client = clientBuilder.build();
        Retrofit retrofit = retrofitBuilder.client(client).build();
        return retrofit.create(serviceClass);
    }
}

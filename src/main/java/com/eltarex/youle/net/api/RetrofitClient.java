package com.eltarex.youle.net.api;

import retrofit2.Retrofit;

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
    private static final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().a(HttpLoggingInterceptor.Level.BODY);
    private static Retrofit.Builder retrofitBuilder = new Retrofit.Builder().a("http://api.example/console/app/").a(a.a.a.a_2.a());

    public static <S> S createService(Class<S> serviceClass) {
        clientBuilder.a(loggingInterceptor);//添加请求信息打印日志拦截器
        clientBuilder.a(new Interceptor() {//统一设置请求头

            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.a();
                Request.Builder requestBuilder = original.e()
                        .a("Accept", "application/json")
                        .a("Content-Type", "application/json; charset=UTF-8")
                        .a("Cache-Control", "no-cache")
                        .a("Accept-Charset", "UTF-8")
                        .a(original.b(), original.d());

                Request encryptedRequest = requestBuilder.a();
                return chain.a(encryptedRequest);
            }

        });
        OkHttpClient client = clientBuilder.a();
        Retrofit retrofit = retrofitBuilder.a(client).a();
        return retrofit.a(serviceClass);
    }
}

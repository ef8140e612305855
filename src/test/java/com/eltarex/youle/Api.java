package com.eltarex.youle;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import apistub.ApiServer;
import apistub.Store;

import com.eltarex.youle.net.api.RetrofitClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The app's server for the tests: a MockWebServer, set as "youle.api.url" before the app first
 * builds its Retrofit client, that decodes each request's "data" field, records it, and answers
 * from the API stand-in's store unless a test set its own answer. Each app start (see
 * TestBaseApplication) gets a freshly seeded store, a new record of requests and no set answers.
 */
public final class Api {
    private static final MockWebServer SERVER = new MockWebServer();
    private static Store store;
    private static final List<String> endpoints = new ArrayList<>();
    private static final List<JsonObject> requests = new ArrayList<>();
    private static final Map<String, String> answers = new HashMap<>();

    static {
        SERVER.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                return answer(request);
            }
        });
        try {
            SERVER.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("youle.api.url", SERVER.url("/console/app/").toString());
        newStore();
    }

    private Api() {
    }

    /** Drops the answers a test set. */
    public static synchronized void reset() {
        answers.clear();
    }

    /**
     * A fresh store, no recorded requests and no set answers: called before each app start, once the
     * requests the app sent before have ended, so that none of them is recorded for this start.
     */
    public static void newStore() {
        try {
            Field field = RetrofitClient.class.getDeclaredField("clientBuilder");
            field.setAccessible(true);
            okhttp3.Dispatcher calls = ((OkHttpClient.Builder) field.get(null)).build().dispatcher();
            long end = System.currentTimeMillis() + 5000;
            while (calls.runningCallsCount() + calls.queuedCallsCount() > 0 && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            synchronized (Api.class) {
                answers.clear();
                store = Store.load(new File("stubs/server/data"));
                endpoints.clear();
                requests.clear();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized Store store() {
        return store;
    }

    /**
     * Answers every later request to this endpoint with this JSON, or a three-digit HTTP status with
     * no body, or with "late" the store's answer half a second late.
     */
    public static synchronized void answer(String endpoint, String json) {
        answers.put(endpoint, json);
    }

    /** The decoded requests sent to an endpoint, oldest first. */
    public static synchronized List<JsonObject> sent(String endpoint) {
        List<JsonObject> list = new ArrayList<>();
        for (int i = 0; i < endpoints.size(); i++) {
            if (endpoints.get(i).equals(endpoint)) {
                list.add(requests.get(i));
            }
        }
        return list;
    }

    /** Runs the main looper until the condition holds (the app's answers arrive on it). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** Lets the requests in flight finish and their answers run: until 300 ms pass with no new request. */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        int seen = -1;
        for (int quiet = 0; quiet < 15 && System.currentTimeMillis() < end; quiet++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            synchronized (Api.class) {
                if (endpoints.size() != seen) {
                    seen = endpoints.size();
                    quiet = 0;
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static synchronized MockResponse answer(RecordedRequest request) {
        String path = request.getPath();
        String base = SERVER.url("/").toString().replaceAll("/$", "");
        if (path.startsWith("/media/")) {
            try {
                byte[] bytes = store.mediaFile(path.substring(7));
                return bytes == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(new Buffer().write(bytes));
            } catch (Exception e) {
                return new MockResponse().setResponseCode(404);
            }
        }
        String endpoint = path.substring(path.lastIndexOf('/') + 1).replace(".jhtml", "");
        JsonObject decoded;
        try {
            String data = "";
            for (String pair : request.getBody().readUtf8().split("&")) {
                if (pair.startsWith("data=")) {
                    data = URLDecoder.decode(pair.substring(5), "UTF-8");
                }
            }
            decoded = ApiServer.decode(data);
        } catch (Exception e) {
            decoded = null;
        }
        endpoints.add(endpoint);
        requests.add(decoded);
        String set = answers.get(endpoint);
        String json = set != null && !set.equals("late") ? set : new Gson().toJson(store.call(endpoint, decoded, base));
        if (json.matches("\\d{3}")) {
            return new MockResponse().setResponseCode(Integer.parseInt(json));
        }
        MockResponse response = new MockResponse().setHeader("Content-Type", "application/json; charset=UTF-8").setBody(json);
        return "late".equals(set) ? response.setBodyDelay(500, TimeUnit.MILLISECONDS) : response;
    }
}

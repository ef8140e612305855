package com.eltarex.youle.base;

import com.eltarex.youle.Api;

/**
 * The application in the tests (Robolectric takes "Test" + the manifest's application class):
 * starts the tests' server before BaseApplication's first request, so the Retrofit client, whose
 * base URL is read once, is pointed at it.
 */
public class TestBaseApplication extends BaseApplication {

    @Override
    public void onCreate() {
        Api.reset();
        super.onCreate();
    }
}

package com.eltarex.youle.base;

import com.eltarex.youle.Api;

/**
 * The application Robolectric starts in the tests (it takes "Test" + the manifest's application
 * class when there is one): it starts the Api harness, which sets "youle.api.url", before the app
 * builds its Retrofit client in onCreate. Otherwise the client keeps the default address.
 */
public class TestBaseApplication extends BaseApplication {
    @Override
    public void onCreate() {
        Api.newStore();
        super.onCreate();
    }
}

package com.eltarex.youle;

import com.eltarex.youle.base.BaseApplication;

/**
 * The app as the tests start it (robolectric.properties): Api, the tests' server, is loaded and set
 * as "youle.api.url" before BaseApplication's start first builds the Retrofit client, which reads
 * the url once for the whole run.
 */
public class TestApplication extends BaseApplication {
    static {
        Api.reset();
    }
}

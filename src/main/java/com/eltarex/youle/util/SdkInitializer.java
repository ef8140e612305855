package com.eltarex.youle.util;

import android.content.Context;

import com.eltarex.youle.base.BaseApplication;

/**
 * Gives the application context to code that has none.
 */
public class SdkInitializer {

    private SdkInitializer() {
    }

    public static Context getContext() {
        return BaseApplication.getInstance();
    }
}

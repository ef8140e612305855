/*
 * Stand-in for AndroidVideoCache (com.danikula.videocache.HttpProxyCacheServer): no cache, no proxy.
 */
package com.danikula.videocache;

import android.content.Context;

/**
 * Hands back every url unchanged, so the player streams from the source itself.
 */
public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }
}

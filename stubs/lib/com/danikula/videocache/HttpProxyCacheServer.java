/*
 * Plain stand-in for com.danikula.videocache.HttpProxyCacheServer, which no registry this build
 * reaches serves: no cache, getProxyUrl hands back the URL itself, which plays the same stream.
 */
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public String getProxyUrl(String url) {
        return url;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder maxCacheSize(long maxSize) {
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer();
        }
    }
}

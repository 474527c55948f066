/*
 * Builds one Retrofit client, with OkHttp timeouts, Gson conversion and RxJava call adapters, and
 * hands out API proxies for service interfaces. Each interface's proxy is created once and then
 * served from a map keyed by its class.
 */
package ooo.oxo.early;

import okhttp3.OkHttpClient;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class EarlyWorker {
    private Map<Class, Object> apis = new HashMap<>();
    private Retrofit retrofit;
    /**
     * The base URL can be overridden with the early.host system property and falls back to the
     * default shown.
     */
    private static final String HOST = System.getProperty("early.host", "http://music-api.example/");

    public EarlyWorker() {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        okHttpBuilder.connectTimeout(15, TimeUnit.SECONDS);
        okHttpBuilder.readTimeout(20, TimeUnit.SECONDS);
        retrofit = new Retrofit.Builder()
                .baseUrl(HOST)
                .client(okHttpBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    /**
     * A second call with the same class returns the proxy stored by the first one. The map is a
     * plain HashMap with no locking.
     */
    public <T> T createApi(Class<T> service) {
        if (!apis.containsKey(service)) {
            T api = retrofit.create(service);
            apis.put(service, api);
        }
        // The cast holds because the only value stored under service is the result of
        // retrofit.create(service).
        return (T) apis.get(service);
    }
}

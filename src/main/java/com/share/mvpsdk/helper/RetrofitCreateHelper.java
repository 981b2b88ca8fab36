package com.share.mvpsdk.helper;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit创建：每个baseUrl一个Retrofit，共用一个OkHttpClient。
 * The system property quamemex.server (e.g. http://127.0.0.1:45678), when set, sends every request
 * of that client to its scheme, host and port instead of the URL's own; path and query stay.
 */
public class RetrofitCreateHelper {

    public static final String SERVER_PROPERTY = "quamemex.server";

    private static final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    return chain.proceed(request.newBuilder().url(toServer(request.url())).build());
                }
            })
            .build();

    private static final Map<String, Retrofit> retrofits = new HashMap<>();

    public static OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * The url with the scheme, host and port of quamemex.server; unchanged when it is unset.
     */
    public static String toServer(String url) {
        return toServer(HttpUrl.get(url)).toString();
    }

    private static HttpUrl toServer(HttpUrl url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        HttpUrl target = HttpUrl.get(server);
        return url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
    }

    /**
     * Bodies come back as String (or ResponseBody); Observables run asynchronously, Call callbacks
     * on the main thread.
     */
    public static synchronized <T> T createStringApi(Class<T> service, String baseUrl) {
        Retrofit retrofit = retrofits.get(baseUrl);
        if (retrofit == null) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    })
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                    .build();
            retrofits.put(baseUrl, retrofit);
        }
        return retrofit.create(service);
    }

    public static <T> T createApiUpload(Class<T> service, String baseUrl) {
        return createStringApi(service, baseUrl);
    }
}

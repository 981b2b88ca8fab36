/*
 * Runs real HTTP calls against a local HttpServer on a free loopback port whose address goes into
 * the SERVER_PROPERTY system property, so RetrofitCreateHelper sends requests for the fixed host
 * there. The tests check that an RxJava GET through rxSchedulerHelper answers on the main thread,
 * that toServer rewrites URLs only while the property is set, and that a 500 reply becomes an
 * HttpException carrying its body. They also check that a multipart upload sends one part per file
 * with progress in 2048-byte steps and reports a server error through onFailure. Robolectric's
 * main looper does not run by itself, so awaitMain idles it until a result shows up.
 */
package com.share.mvpsdk.helper;

import android.os.Looper;

import com.share.mvpsdk.helper.multipart.MultipartBuiler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Requests made for the app's fixed host reach a local server through the quamemex.server setting.
 */
@RunWith(RobolectricTestRunner.class)
public class RetrofitCreateHelperTest {

    /**
     * Paths are relative to the base URL passed to the create methods, so a base ending in "fail/"
     * changes the upload path.
     */
    interface Api {
        @GET("api/echo")
        Observable<String> echo(@Query("q") String q);

        @Multipart
        @POST("api/Common/UploadFile")
        Call<String> upload(@Part List<MultipartBody.Part> files);
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, read back when the URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // GET echoes path and query; POST answers how many file parts it got; "fail" in the path gives 500
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String uri = exchange.getRequestURI().toString();
                String body = read(exchange.getRequestBody());
                // Example: a body with two file parts splits on the filename marker into three
                // pieces, so the reply is "2"; a GET has an empty body and gets its own path and
                // query back.
                String reply = uri.contains("fail") ? "{\"error\":\"boom\"}"
                        : body.isEmpty() ? uri : String.valueOf(body.split("filename=\"").length - 1);
                byte[] bytes = reply.getBytes(UTF8);
                // The length passed here must match the bytes written below.
                exchange.sendResponseHeaders(uri.contains("fail") ? 500 : 200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        // Set before every test and cleared in stopServer, so the setting does not carry over to
        // other tests.
        System.setProperty(RetrofitCreateHelper.SERVER_PROPERTY, url);
    }

    @After
    public void stopServer() {
        System.clearProperty(RetrofitCreateHelper.SERVER_PROPERTY);
        server.stop(0);
    }

    @Test
    public void requestsForTheFixedHostGoToTheSetServerAndAnswerOnTheMainThread() throws Exception {
        final List<String> replies = new ArrayList<>();
        RetrofitCreateHelper.createStringApi(Api.class, "http://evalue.example/").echo("1")
                .compose(RxHelper.<String>rxSchedulerHelper())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String body) {
                        // Checks that rxSchedulerHelper delivers the value on the main looper.
                        assertEquals(Looper.getMainLooper(), Looper.myLooper());
                        replies.add(body);
                    }
                });
        // The reply is posted to the main looper, so it only reaches the consumer when awaitMain
        // idles that looper.
        awaitMain(replies);
        // The echoed path and query show the request reached the local server instead of the fixed
        // host.
        assertEquals(Arrays.asList("/api/echo?q=1"), replies);

        // toServer swaps scheme, host and port for the set server and keeps path and query; once
        // the property is cleared the URL is returned unchanged.
        assertEquals(url + "/app/new.apk?v=2", RetrofitCreateHelper.toServer("http://update.example/app/new.apk?v=2"));
        System.clearProperty(RetrofitCreateHelper.SERVER_PROPERTY);
        assertEquals("http://update.example/app/new.apk?v=2", RetrofitCreateHelper.toServer("http://update.example/app/new.apk?v=2"));
    }

    @Test
    public void aNon2xxReplyIsAnHttpExceptionWithItsBody() throws Exception {
        try {
            // blockingFirst rethrows the error on the test thread, so the catch below gets the
            // HttpException itself.
            RetrofitCreateHelper.createStringApi(Api.class, "http://evalue.example/").echo("fail").blockingFirst();
            throw new AssertionError("no error");
        } catch (HttpException e) {
            assertEquals(500, e.code());
            assertEquals("{\"error\":\"boom\"}", e.response().errorBody().string());
        }
    }

    @Test
    public void uploadSendsOnePartPerFileAndReportsProgress() throws Exception {
        File dir = new File(System.getProperty("java.io.tmpdir"));
        // Sizes chosen so progress shows its steps: 5000 bytes report at 2048, 4096 and 5000,
        // while 10 bytes report once.
        File image = write(File.createTempFile("frame", ".png", dir), 5000);
        File video = write(File.createTempFile("clip", ".mp4", dir), 10);
        final List<String> results = new ArrayList<>();
        final List<String> progress = new ArrayList<>();
        RetrofitCallback<String> callback = new RetrofitCallback<String>() {
            @Override
            public void onSuccess(Call<String> call, Response<String> response) {
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                results.add(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                results.add(t instanceof HttpException ? "http " + ((HttpException) t).code() : t.toString());
            }

            @Override
            public void onLoading(File file, long contentLength, long bytesWritten) {
                progress.add(file.getName() + " " + bytesWritten + "/" + contentLength);
            }
        };
        // The callback goes into each part so onLoading can report bytes as they are written.
        List<MultipartBody.Part> parts = MultipartBuiler.filesToParts(Arrays.asList(image, video), callback);
        assertEquals(2, parts.size());

        RetrofitCreateHelper.createApiUpload(Api.class, "http://evalue.example/").upload(parts).enqueue(callback);
        awaitMain(results);
        assertEquals(Arrays.asList("2"), results);
        assertEquals(Arrays.asList(image.getName() + " 2048/5000", image.getName() + " 4096/5000",
                image.getName() + " 5000/5000", video.getName() + " 10/10"), progress);

        // Clearing after enqueue still works because the callback only runs when awaitMain idles
        // the main looper.
        RetrofitCreateHelper.createApiUpload(Api.class, "http://evalue.example/fail/").upload(parts).enqueue(callback);
        results.clear();
        awaitMain(results);
        assertEquals(Arrays.asList("http 500"), results);
        image.delete();
        video.delete();
    }

    /**
     * Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper each time so posted
     * callbacks run; it returns once the list has an entry or time runs out, leaving any failure
     * to the assertion.
     */
    private static void awaitMain(List<?> results) throws InterruptedException {
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static File write(File file, int size) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    /**
     * Reads the whole stream; a GET gives an empty string.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), UTF8);
    }
}

// Stand-in for the update_app library's HttpManager (library not served): the network side, which the
// app supplies (OkGoUpdateHttpUtil). UpdateAppManager moves every callback to the main thread itself.
package com.vector.update_app;

import java.io.File;
import java.util.Map;

public interface HttpManager {
    /** GET url with params as its query; the reply body goes to callBack.onResponse. */
    void asyncGet(String url, Map<String, String> params, Callback callBack);

    /** POST params as a form to url; the reply body goes to callBack.onResponse. */
    void asyncPost(String url, Map<String, String> params, Callback callBack);

    /** Downloads url into path/fileName, reporting progress. */
    void download(String url, String path, String fileName, FileCallback callback);

    interface Callback {
        void onResponse(String result);

        void onError(String error);
    }

    interface FileCallback {
        /** progress from 0 to 1 of totalSize bytes */
        void onProgress(float progress, long totalSize);

        void onBefore();

        void onResponse(File file);

        void onError(String error);
    }
}

/*
 * Request body that streams a file to OkHttp in chunks of up to 2048 bytes and reports upload
 * percentages to the listener on the main thread. Progress is posted only from the second
 * successful writeTo call on this instance onward, so the first pass writes the bytes without any
 * updates.
 */
package com.share.mvpsdk.helper;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

/**
 * 进度条请求体
 */

public class ProgressRequestBody extends RequestBody {

    private static final int DEFAULT_BUFFER_SIZE = 2048;
    private UploadCallbacks mListener;
    private File mFile;
    private String mPath;
    /**
     * Set after the first writeTo finishes without an exception; until then no progress is posted.
     */
    private boolean mIsSecond;
    private String tag;

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);
        void onError();
        void onFinish();
    }

    public ProgressRequestBody(File file, UploadCallbacks listener, String tag) {
        mFile = file;
        mListener = listener;
        this.tag = tag;
    }

    @Override
    public long contentLength() throws IOException {
        // This length comes from the same file that writeTo streams, so it should equal the bytes
        // sent.
        return mFile.length();
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("multipart/form-data");
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = mFile.length();
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        FileInputStream in = new FileInputStream(mFile);
        long uploaded = 0;

        try {
            int read;
            Handler handler = new Handler(Looper.getMainLooper());
            // Posts an opening 0% update before any bytes are read.
            if (mIsSecond) {
                handler.post(new ProgressUpdater(0 , uploaded, fileLength));
            }
            while ((read = in.read(buffer)) != -1) {

                // update progress on UI thread
                if (mIsSecond) {
                    // Posted before uploaded grows, so the runnable adds this chunk itself: a
                    // 5000-byte file yields 0, 40, 81 and 100.
                    handler.post(new ProgressUpdater(read , uploaded, fileLength));
                }

                uploaded += read;
                sink.write(buffer, 0, read);
            }
        } finally {
            // Closes the file even when writing to the sink throws, in which case mIsSecond stays
            // false.
            in.close();
        }
        mIsSecond = true;
    }

    private class ProgressUpdater implements Runnable {
        private long mUploaded;
        private long mTotal;
        private long read;
        public ProgressUpdater(long read ,long uploaded, long total) {
            this.read = read;
            mUploaded = uploaded;
            mTotal = total;
        }

        @Override
        public void run() {
            // Multiplying before dividing keeps integer precision: 1024 of 4096 gives 25; an empty
            // file is complete at once.
            mListener.onProgressUpdate(mTotal == 0 ? 100 : (int)(100 * (mUploaded + read) / mTotal));
        }
    }
}

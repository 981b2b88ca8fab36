/*
 * Turns files into multipart parts for upload. filesToParts wraps each file in a FileBody under
 * the form field "file" with the file's own name. When OkHttp writes a part, FileBody streams the
 * file in 2048-byte chunks and reports the running total to the callback after each chunk.
 */
package com.share.mvpsdk.helper.multipart;

import com.share.mvpsdk.helper.RetrofitCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * 文件转为Multipart的Part，每个文件一个Part，写出时经callback.onLoading报告进度
 */
public class MultipartBuiler {

    public static List<MultipartBody.Part> filesToParts(List<File> files, RetrofitCallback<?> callback) {
        // files must not be null; an empty list gives an empty part list.
        List<MultipartBody.Part> parts = new ArrayList<>(files.size());
        for (File file : files) {
            parts.add(MultipartBody.Part.createFormData("file", file.getName(), new FileBody(file, callback)));
        }
        return parts;
    }

    private static class FileBody extends RequestBody {
        private final File mFile;
        private final RetrofitCallback<?> mCallback;

        FileBody(File file, RetrofitCallback<?> callback) {
            mFile = file;
            mCallback = callback;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("multipart/form-data");
        }

        @Override
        public long contentLength() {
            return mFile.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Example: a 5000-byte file is written as 2048, 2048 and 904 bytes, and onLoading
            // reports 2048, 4096 and 5000 of total 5000.
            long total = contentLength();
            long written = 0;
            byte[] buffer = new byte[2048];
            FileInputStream in = new FileInputStream(mFile);
            try {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    sink.write(buffer, 0, read);
                    written += read;
                    mCallback.onLoading(mFile, total, written);
                }
            } finally {
                // Closed in finally, so a failed write still releases the file stream.
                in.close();
            }
        }
    }
}

/*
 * Retrofit callback base that splits responses by status: a 2xx response goes to onSuccess, and
 * any other status is wrapped in an HttpException and sent to onFailure, which subclasses still
 * implement from Callback. onLoading is an empty hook for upload progress.
 */
package com.share.mvpsdk.helper;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Retrofit回调：成功交给onSuccess，非2xx作为HttpException交给onFailure；上传进度经onLoading通知
 */
public abstract class RetrofitCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onSuccess(call, response);
        } else {
            onFailure(call, new HttpException(response));
        }
    }

    public abstract void onSuccess(Call<T> call, Response<T> response);

    /**
     * Called from the uploading thread while a file's part is written.
     */
    public void onLoading(File file, long contentLength, long bytesWritten) {
    }
}

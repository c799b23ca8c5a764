/*
 * Adapts an RxJava SingleObserver over ApiResult responses into success, failure, completion and
 * exception callbacks for subclasses. The error-code handling matches MaybeSubscriber: code 0
 * passes the data on, code 102 triggers a single login redirect, and codes outside the ignored
 * range go to onRequestFailed. A Single has no onComplete, so onRequestCompleted fires only for a
 * code-0 result with null data. Errors are reported and toasted but not printed.
 */
package com.calmevex.stu.data.subscriber;

import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.data.ApiResult;
import com.calmevex.stu.util.ToastUtils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicReference;

import retrofit2.HttpException;

public abstract class SingleSubscriber<T> implements SingleObserver<ApiResult<T>> {

    /**
     * Call only after onSubscribe has stored the Disposable, because it is read without a null
     * check.
     */
    protected void dispose() {
        if (!disposable.get().isDisposed()) {
            disposable.get().dispose();
        }
    }

    @Override
    public void onError(Throwable throwable) {
        // An HTTP 500, for example, gives onRequestException(500, message) and a toast ending in
        // (500); every non-HTTP throwable maps to -1.
        if (throwable instanceof HttpException) {
            onRequestException(((HttpException) throwable).code(), ((HttpException) throwable).message());
            ToastUtils.showDefaultToastSafely(LawApplication.getAppContext(), "网络开小差了(" + ((HttpException) throwable).code() + ")");
        } else {
            onRequestException(-1, throwable.getMessage());
            ToastUtils.showDefaultToastSafely(LawApplication.getAppContext(), "网络开小差了(-1)");
        }
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        this.disposable.set(disposable);
    }

    @Override
    public void onSuccess(ApiResult<T> result) {
        if (result.getErrorCode() == 0){
            if (result.getData() != null) {
                onRequestSuccess(result.getData());
            } else {
                onRequestCompleted();
            }
        } else if (result.getErrorCode() == 102) {
            // The static flag makes only the first 102 redirect to login; 102 and the ignored
            // codes give subclasses no callback at all.
            if(!LawApplication.isLoginExpiredShown){
                LawApplication.isLoginExpiredShown = true;
                LawApplication.redirectToLogin();
            }
        } else if(result.getErrorCode() < 80080001 || result.getErrorCode() > 80080099){
            // codes in 80080001..80080099 are ignored silently
            onRequestFailed(result.getErrorCode(), result.getErrorMessage());
        }
    }

    protected void onRequestCompleted() {
    }

    protected void onRequestException(int errorCode, String errorMessage) {
    }

    protected abstract void onRequestSuccess(T data);

    protected abstract void onRequestFailed(int errorCode, String errorMessage);

    private static final String TAG = SingleSubscriber.class.getSimpleName();

    private final AtomicReference<Disposable> disposable = new AtomicReference<>();

}

/*
 * Adapts an RxJava MaybeObserver over ApiResult responses into a few simpler callbacks for
 * subclasses. onSuccess sorts each result by its error code: code 0 goes to onRequestSuccess, or
 * to onRequestCompleted when the data is null. Code 102 sends the app to login once while the
 * shared isLoginExpiredShown flag is false, and any other code outside the ignored range reaches
 * onRequestFailed. Transport errors go to onRequestException and show a toast. The Disposable
 * saved in onSubscribe is what dispose cancels.
 */
package com.calmevex.stu.data.subscriber;

import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.data.ApiResult;
import com.calmevex.stu.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.MaybeObserver;

import java.util.concurrent.atomic.AtomicReference;

import retrofit2.HttpException;

public abstract class MaybeSubscriber<T> implements MaybeObserver<ApiResult<T>> {

    /**
     * Call only after onSubscribe has stored a Disposable, because the reference is read here
     * without a null check.
     */
    protected void dispose() {
        if (!disposable.get().isDisposed()) {
            disposable.get().dispose();
        }
    }

    @Override
    public void onComplete() {
        // An empty Maybe lands in the same callback as a code-0 result with null data, so
        // subclasses cannot tell the two apart.
        onRequestCompleted();
    }

    @Override
    public void onError(Throwable throwable) {
        if (throwable instanceof HttpException) {
            // HTTP failures pass their status code, so a 404 yields onRequestException(404,
            // message) and a toast ending in (404); any other throwable is reported as -1.
            onRequestException(((HttpException) throwable).code(), ((HttpException) throwable).message());
            ToastUtils.showDefaultToastSafely(LawApplication.getAppContext(), "网络开小差了(" + ((HttpException) throwable).code() + ")");
        } else {
            onRequestException(-1, throwable.getMessage());
            ToastUtils.showDefaultToastSafely(LawApplication.getAppContext(), "网络开小差了(-1)");
        }
        throwable.printStackTrace();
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
            // The static flag is set before redirecting, so later 102 responses do nothing until
            // other code clears it; no subclass callback fires for 102 or for the ignored range.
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

    private static final String TAG = MaybeSubscriber.class.getSimpleName();

    private final AtomicReference<Disposable> disposable = new AtomicReference<>();

}

/*
 * Turns each response's error code into one of three callbacks. In onNext, code 0 goes to
 * onSuccess, code 102 starts a single login redirect, codes 80080001 to 80080099 are dropped, and
 * any other code goes to onFailed with the server message. onError reports transport failures
 * through the int-code onError, using the HTTP status or -1, and also shows a toast.
 */
package app.net;

import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.bean.BaseBean;
import com.calmevex.stu.util.ToastUtils;

import io.reactivex.observers.DisposableObserver;

import retrofit2.HttpException;

public abstract class ApiObserver<T extends BaseBean> extends DisposableObserver<T> {
    @Override
    public void onError(Throwable e) {
        if (e instanceof HttpException) {
            HttpException exception = (HttpException) e;
            onError(exception.code(), exception.message());
            ToastUtils.showDefaultToastSafely(LawApplication.getAppContext(), "网络开小差了(" + exception.code() + ")");
        } else {
            // Any throwable other than an HTTP error is reported as code -1 with its own message,
            // and the toast shows (-1).
            onError(-1, e.getMessage());
            ToastUtils.showDefaultToastSafely(LawApplication.getAppContext(), "网络开小差了(" + -1 + ")");
        }
    }

    @Override
    public void onNext(T t) {
        if (t.getErrorCode() == 0) {
            onSuccess(t);
        } else if (t.getErrorCode() == 102) {
            // The flag is static and shared, so only the first 102 response redirects while it
            // stays set. Later 102 responses reach no callback at all.
            if (!LawApplication.isLoginExpiredShown) {
                LawApplication.isLoginExpiredShown = true;
                LawApplication.redirectToLogin();
            }
        } else if (t.getErrorCode() >= 80080001 && t.getErrorCode() <= 80080099) {
            // error codes in this range are ignored
        } else {
            onFailed(t.getErrorCode(), t.getErrorMessage());
        }
    }

    @Override
    public void onComplete() {

    }

    protected abstract void onError(int errCode, String errMessage);

    protected abstract void onSuccess(T t);

    protected abstract void onFailed(int errCode, String errMessage);
}

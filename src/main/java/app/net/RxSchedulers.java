package app.net;

import io.reactivex.MaybeTransformer;
import io.reactivex.ObservableTransformer;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulers {

    /**
     * All three transformers apply the same subscribeOn(...) and then observeOn(...) calls, so the
     * three stream types are handled alike.
     */
    public static <T> ObservableTransformer<T, T> observableSchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> MaybeTransformer<T, T> maybeSchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> SingleTransformer<T, T> singleSchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** observableSchedulers under the names some callers use. */
    public static <T> ObservableTransformer<T, T> ioMain() {
        return observableSchedulers();
    }

    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return observableSchedulers();
    }

    /** singleSchedulers under the name a caller uses. */
    public static <T> SingleTransformer<T, T> singleIoMain() {
        return singleSchedulers();
    }

}

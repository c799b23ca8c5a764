package app.net;

import h.a.e0;
import h.a.f0.b.a;
import h.a.n0.b;

public class RxSchedulers {

    /**
     * All three transformers apply the same b(...) and then a(...) calls, so the three stream
     * types are handled alike.
     */
    public static <T> h.a.i_2<T, T> flowableSchedulers() {
        return upstream -> upstream.b(b.b())
                .a(a.a());
    }

    public static <T> h.a.o<T, T> observableSchedulers() {
        return upstream -> upstream.b(b.b())
                .a(a.a());
    }

    public static <T> e0<T, T> singleSchedulers() {
        return upstream -> upstream.b(b.b())
                .a(a.a());
    }

}

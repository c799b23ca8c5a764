package app.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Logs each request and response through the given Logger, at the chosen Level. OkHttp's
 * HttpLoggingInterceptor does the work.
 */
public class LoggingInterceptor implements Interceptor {

    public enum Level { NONE, BASIC, HEADERS, BODY }

    public interface Logger {
        void log(String message);
    }

    private final HttpLoggingInterceptor delegate;

    public LoggingInterceptor(Logger logger) {
        delegate = new HttpLoggingInterceptor(logger::log);
    }

    public void setLevel(Level level) {
        delegate.setLevel(HttpLoggingInterceptor.Level.valueOf(level.name()));
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return delegate.intercept(chain);
    }
}

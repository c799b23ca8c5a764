package app.core.kit.error;

import android.util.Log;

/**
 * A throwable's stack trace as text, for the log lines that carry it.
 */
public final class ThrowableFormat {

    private ThrowableFormat() {
    }

    public static String format(Throwable t) {
        return Log.getStackTraceString(t);
    }
}

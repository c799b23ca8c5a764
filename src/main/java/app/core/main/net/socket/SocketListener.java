package app.core.main.net.socket;

import okhttp3.Response;
import okio.ByteString;

/**
 * What a {@link SocketClient} tells its user, on the main thread.
 */
public interface SocketListener {

    void onOpen(Response response);

    void onMessage(String text);

    void onMessage(ByteString bytes);

    void onReconnect();

    void onClosing(int code, String reason);

    void onClosed(int code, String reason);

    void onFailure(Throwable t, Response response);
}

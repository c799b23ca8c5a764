/*
 * Keeps one current socket in webSocket and judges every OkHttp callback against it. Callbacks
 * arrive on an OkHttp thread and are posted to the main handler. Each is checked against webSocket
 * on the main thread before the listener hears it, and onOpen and onClosing also check before
 * touching connected, since reconnect or disconnect can run between the two checks.
 */
package app.core.main.net.socket;

import android.content.Context;
import android.os.Handler;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * A WebSocket client on OkHttp for text messages. The listener hears on the main thread, and only
 * from the socket opened last: a socket replaced by reconnect or closed by disconnect says no more.
 * With reconnect set, a failed socket is opened again at once.
 */
public class SocketClient {

    private final Handler mainHandler;
    private final OkHttpClient client;
    private final String url;
    private final boolean autoReconnect;
    private SocketListener listener;
    /**
     * volatile because send and isConnected read these fields without taking the lock their
     * writers hold.
     */
    private volatile WebSocket webSocket;
    private volatile boolean connected;

    private SocketClient(Builder builder) {
        mainHandler = new Handler(builder.context.getMainLooper());
        // Without a client from the builder, each SocketClient makes its own OkHttpClient.
        client = builder.client != null ? builder.client : new OkHttpClient();
        url = builder.url;
        autoReconnect = builder.reconnect;
    }

    public void setListener(SocketListener listener) {
        this.listener = listener;
    }

    /** Opens a socket unless one is open or opening. */
    public synchronized void connect() {
        // open sets webSocket at once, so a second connect while the handshake runs does nothing;
        // end clears it after a close or failure so the next connect opens again.
        if (webSocket == null) {
            open();
        }
    }

    /** Closes the current socket, if any, and opens a new one. */
    public synchronized void reconnect() {
        // The old socket is cancelled and forgotten first, so its queued callbacks fail isCurrent
        // and end and reach no listener.
        drop();
        // Posted before open, so on the main thread onReconnect comes ahead of anything the new
        // socket reports.
        post(() -> {
            if (listener != null) {
                listener.onReconnect();
            }
        });
        open();
    }

    public synchronized void disconnect() {
        // Cleared before the close, so this socket's own onClosing and onClosed find it no longer
        // current and stay silent.
        WebSocket socket = webSocket;
        webSocket = null;
        connected = false;
        if (socket != null) {
            socket.close(1000, "disconnect");
        }
    }

    /** Queues a text message; false when the socket is not open. */
    public boolean send(String text) {
        WebSocket socket = webSocket;
        // connected is true only from onOpen until the socket closes or fails, so a message sent
        // while the handshake runs is refused, not queued.
        return connected && socket != null && socket.send(text);
    }

    public boolean isConnected() {
        return connected;
    }

    private void drop() {
        if (webSocket != null) {
            webSocket.cancel();
        }
        webSocket = null;
        connected = false;
    }

    private void open() {
        Request request = new Request.Builder().url(url).build();
        webSocket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                if (isCurrent(socket)) {
                    connected = true;
                    post(() -> {
                        if (isCurrent(socket) && listener != null) {
                            listener.onOpen(response);
                        }
                    });
                }
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                post(() -> {
                    if (isCurrent(socket) && listener != null) {
                        listener.onMessage(text);
                    }
                });
            }

            @Override
            public void onMessage(WebSocket socket, ByteString bytes) {
                post(() -> {
                    if (isCurrent(socket) && listener != null) {
                        listener.onMessage(bytes);
                    }
                });
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                // Answers the peer's close with the same code, for current and replaced sockets
                // alike, so OkHttp can finish the close and later call onClosed.
                socket.close(code, null);
                if (isCurrent(socket)) {
                    connected = false;
                    post(() -> {
                        if (isCurrent(socket) && listener != null) {
                            listener.onClosing(code, reason);
                        }
                    });
                }
            }

            @Override
            public void onClosed(WebSocket socket, int code, String reason) {
                post(() -> {
                    // end forgets the socket only if it is still current; the onClosed of a
                    // replaced socket changes nothing.
                    if (end(socket) && listener != null) {
                        listener.onClosed(code, reason);
                    }
                });
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                post(() -> {
                    if (!end(socket)) {
                        return;
                    }
                    if (listener != null) {
                        listener.onFailure(t, response);
                    }
                    // The listener's onFailure may already have called connect or reconnect,
                    // setting webSocket again, and then no second socket is opened. Example: with
                    // reconnect set, end clears webSocket, the listener runs, and reconnect then
                    // posts onReconnect and opens a new socket.
                    if (autoReconnect && webSocket == null) {
                        reconnect();
                    }
                });
            }
        });
    }

    private synchronized boolean isCurrent(WebSocket socket) {
        return socket == webSocket;
    }

    /** A socket that closed or failed is forgotten, so that connect opens a new one. */
    private synchronized boolean end(WebSocket socket) {
        if (socket != webSocket) {
            return false;
        }
        webSocket = null;
        connected = false;
        return true;
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static class Builder {
        private final Context context;
        private OkHttpClient client;
        private String url;
        private boolean reconnect;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setClient(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setReconnect(boolean reconnect) {
            this.reconnect = reconnect;
            return this;
        }

        public SocketClient build() {
            return new SocketClient(this);
        }
    }
}

package com.fh.util;

import android.os.Handler;
import android.os.Looper;

import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.dv.control.utils.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The HD device link: a TCP socket with one text line per message.
 * To the device: "ACCESS appVersion" and the commands of tryToPut ("PUT TOPIC key=value ...").
 * From the device: "TOPIC value", e.g. "ACCESS 1" (allowed) / "ACCESS 0" (refused) and
 * "DESC video firmware", handed to the OnNotifyListeners.
 * Socket work runs on a worker thread; states, responses and notes reach the main thread.
 */
public class ClientManager {
    private static final String TAG = "ClientManager";
    /** The HD device's command port (TCP). */
    public static final int PORT = 3333;
    /** SendResponse codes. */
    public static final int SEND_OK = 1;
    public static final int SEND_FAILED = -1;

    /** A message of the device, split into its first word and the rest. */
    public interface OnNotifyListener {
        void onNotify(String topic, String value);
    }

    private static ClientManager client;

    public static synchronized ClientManager getClient() {
        if (client == null) {
            client = new ClientManager();
        }
        return client;
    }

    /** Closes the current client and forgets it. */
    public static synchronized void release() {
        if (client != null) {
            client.close();
            client.io.shutdown();
            client = null;
        }
    }

    /** One daemon worker thread named name, for a link's socket work. */
    public static ExecutorService newWorker(final String name) {
        return Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        });
    }

    private final ExecutorService io = newWorker(TAG);
    private final List<OnConnectStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<OnNotifyListener> notifyListeners = new CopyOnWriteArrayList<>();
    private volatile Socket socket;
    private volatile PrintWriter out;

    public boolean isConnected() {
        return socket != null;
    }

    /** Connects to the device at ip; reports 0 (connected) or 1 (failed) to the listeners. */
    public void connect(final String ip) {
        io.execute(new Runnable() {
            @Override
            public void run() {
                if (isConnected()) {
                    return;
                }
                final Socket s = new Socket();
                try {
                    s.connect(new InetSocketAddress(ip, PORT), 3000);
                    out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
                    socket = s;
                    Thread reader = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            read(s);
                        }
                    }, TAG + "-read");
                    reader.setDaemon(true);
                    reader.start();
                    reportState(Constants.DEVICE_STATE_CONNECTED);
                } catch (IOException e) {
                    Dbug.e(TAG, "connect " + ip + ": " + e);
                    closeQuietly(s);
                    reportState(Constants.DEVICE_STATE_CONNECTION_FAILED);
                }
            }
        });
    }

    private void read(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                final String[] f = line.split(" ", 2);
                final String value = f.length > 1 ? f[1] : "";
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        for (OnNotifyListener l : notifyListeners) {
                            l.onNotify(f[0], value);
                        }
                    }
                });
            }
        } catch (IOException e) {
            Dbug.i(TAG, "read: " + e);
        }
        // A lost link (not one closed by close()) is reported as disconnected.
        if (socket == s) {
            close();
        }
    }

    /** Closes the link; a link that was up is reported as disconnected. */
    public void close() {
        Socket s = socket;
        socket = null;
        out = null;
        if (s != null) {
            closeQuietly(s);
            reportState(Constants.DEVICE_STATE_DISCONNECTED);
        }
    }

    public void registerConnectStateListener(OnConnectStateListener listener) {
        if (listener != null && !stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void unregisterConnectStateListener(OnConnectStateListener listener) {
        stateListeners.remove(listener);
    }

    public void registerNotifyListener(OnNotifyListener listener) {
        if (listener != null && !notifyListeners.contains(listener)) {
            notifyListeners.add(listener);
        }
    }

    public void unregisterNotifyListener(OnNotifyListener listener) {
        notifyListeners.remove(listener);
    }

    /** Asks the device for access; its answer comes as the note "ACCESS 1" or "ACCESS 0". */
    public void tryToAccessDevice(String version, SendResponse response) {
        send("ACCESS " + version, response);
    }

    /** Sends a command to the HD device (the flight screen's camera commands). */
    public void tryToPut(SettingCmd cmd, SendResponse response) {
        send(cmd.toString(), response);
    }

    private void send(final String line, final SendResponse response) {
        io.execute(new Runnable() {
            @Override
            public void run() {
                PrintWriter o = out;
                boolean ok = o != null && socket != null;
                if (ok) {
                    o.println(line);
                    ok = !o.checkError();
                }
                final int code = ok ? SEND_OK : SEND_FAILED;
                if (response != null) {
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            response.onResponse(code);
                        }
                    });
                }
            }
        });
    }

    private void reportState(final int code) {
        onMain(new Runnable() {
            @Override
            public void run() {
                for (OnConnectStateListener l : stateListeners) {
                    l.onStateChanged(code);
                }
            }
        });
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}

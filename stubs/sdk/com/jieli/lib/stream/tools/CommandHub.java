/* Stand-in for the device vendor's SDK (not served): called members only. */
package com.jieli.lib.stream.tools;

import android.util.Log;

import com.jieli.lib.stream.beans.StateInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The command socket of the 52 device. One text line per message:
 * to the device "REQ type cmd" (status request) and "CMD type cmd param" (command);
 * from the device "STATE cmd p1;p2;..." (status answer). Socket work runs on a worker thread.
 */
public class CommandHub {
    private static final String TAG = "CommandHub";
    /** The device's command port (TCP). */
    public static final int PORT = 2222;
    /** Status requests the device answers: its version text, its SD card state. */
    public static final String CMD_DEVICE_VERSION = "0001";
    public static final String CMD_SDCARD_STATE = "0027";

    /** Called on worker threads. */
    public interface OnDeviceListener {
        void onConnect(boolean ok);

        void onState(StateInfo info);

        void onDisconnect();
    }

    private static final CommandHub INSTANCE = new CommandHub();

    public static CommandHub getInstance() {
        return INSTANCE;
    }

    private final ExecutorService io = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, TAG);
            t.setDaemon(true);
            return t;
        }
    });
    private volatile Socket socket;
    private volatile PrintWriter out;
    private volatile OnDeviceListener listener;

    public void setOnDeviceListener(OnDeviceListener listener) {
        this.listener = listener;
    }

    public boolean isActive() {
        return socket != null;
    }

    /** Opens the command socket to the device at ip; the result goes to the listener. */
    public void connect(final String ip) {
        io.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = isActive();
                if (!ok) {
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
                        ok = true;
                    } catch (IOException e) {
                        Log.e(TAG, "connect " + ip + ": " + e);
                        closeQuietly(s);
                    }
                }
                OnDeviceListener l = listener;
                if (l != null) {
                    l.onConnect(ok);
                }
            }
        });
    }

    private void read(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.split(" ", 3);
                OnDeviceListener l = listener;
                if (f.length >= 2 && "STATE".equals(f[0]) && l != null) {
                    StateInfo info = new StateInfo();
                    info.setCmdNumber(f[1]);
                    info.setParam(f.length == 3 ? f[2].split(";") : new String[0]);
                    l.onState(info);
                }
            }
        } catch (IOException e) {
            Log.i(TAG, "read: " + e);
        }
        // Only a loss of the current socket is reported; close() clears it first.
        if (socket == s) {
            close();
            OnDeviceListener l = listener;
            if (l != null) {
                l.onDisconnect();
            }
        }
    }

    public void requestStatus(String type, String cmd) {
        send("REQ " + type + " " + cmd);
    }

    public void sendCommand(String type, String cmd, String param) {
        send("CMD " + type + " " + cmd + " " + param);
    }

    private void send(final String line) {
        io.execute(new Runnable() {
            @Override
            public void run() {
                PrintWriter o = out;
                if (o == null || socket == null) {
                    Log.w(TAG, "not connected, dropped: " + line);
                } else {
                    o.println(line);
                }
            }
        });
    }

    public void close() {
        Socket s = socket;
        socket = null;
        out = null;
        closeQuietly(s);
    }

    private static void closeQuietly(Socket s) {
        try {
            if (s != null) {
                s.close();
            }
        } catch (IOException ignored) {
        }
    }
}

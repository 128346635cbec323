// Stand-in for the drone itself: its HD link, 52 command socket and UDP control port.
package com.garmelor.drone;

import com.fh.hdutil.UDPClientManager;
import com.fh.util.ClientManager;
import com.jieli.lib.stream.tools.CommandHub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The drone on this machine. It listens on host (a loopback address) at the app's fixed ports:
 * the HD link (TCP {@link ClientManager#PORT}), the 52 command socket (TCP
 * {@link CommandHub#PORT}) and the UDP control packets ({@link UDPClientManager#PORT}).
 * Every message is one text line. It answers "ACCESS v" with "ACCESS 1" plus
 * "DESC JPEG|H264 firmware" (allowed) or "ACCESS 0" (refused), and the 52 requests
 * "REQ t 0001" / "REQ t 0027" with "STATE 0001 firmware" / "STATE 0027 sdcardState".
 * It records what it gets as lines "HD ...", "52 ...", "UDP ..." (plus "HD CONNECTED",
 * "HD CLOSED", "52 CONNECTED", "52 CLOSED"): read them with received() or waitFor().
 */
public class DroneStandIn {
    private final String host;
    private final boolean allowAccess;
    private final String firmwareVersion;
    private final String sdcardState;
    private volatile boolean jpeg;
    private final List<String> received = new ArrayList<>();
    private final List<Socket> links = new CopyOnWriteArrayList<>();
    private ServerSocket hdServer;
    private ServerSocket cmdServer;
    private DatagramSocket udp;

    /**
     * @param host            the device address to listen on, e.g. "127.0.0.3"
     * @param allowAccess     whether the HD link grants access
     * @param firmwareVersion the firmware version text it reports
     * @param sdcardState     its SD card state: "1" inserted, "0" none, "-1" unknown
     */
    public DroneStandIn(String host, boolean allowAccess, String firmwareVersion, String sdcardState) {
        this.host = host;
        this.allowAccess = allowAccess;
        this.firmwareVersion = firmwareVersion;
        this.sdcardState = sdcardState;
    }

    /** The HD device family that streams JPEG (default H264). */
    public DroneStandIn setJpeg(boolean jpeg) {
        this.jpeg = jpeg;
        return this;
    }

    public synchronized void start() throws IOException {
        InetAddress addr = InetAddress.getByName(host);
        hdServer = listen(addr, ClientManager.PORT);
        cmdServer = listen(addr, CommandHub.PORT);
        udp = new DatagramSocket(new InetSocketAddress(addr, UDPClientManager.PORT));
        final ServerSocket hd = hdServer, cmd = cmdServer;
        spawn(() -> accept(hd, "HD"));
        spawn(() -> accept(cmd, "52"));
        spawn(this::receiveUdp);
    }

    public synchronized void stop() {
        close(hdServer);
        close(cmdServer);
        if (udp != null) udp.close();
        dropLinks();
    }

    /** Closes the open HD and 52 links from the device's side (a lost link for the app). */
    public void dropLinks() {
        for (Socket s : links) close(s);
        links.clear();
    }

    /** A copy of all recorded lines, oldest first. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The first recorded line starting with prefix, waiting up to timeoutMs; null if none. */
    public String waitFor(String prefix, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (true) {
                for (String line : received) {
                    if (line.startsWith(prefix)) return line;
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                received.wait(left);
            }
        }
    }

    private void record(String line) {
        synchronized (received) {
            received.add(line);
            received.notifyAll();
        }
    }

    private void accept(ServerSocket server, String channel) {
        try {
            while (true) {
                final Socket s = server.accept();
                links.add(s);
                record(channel + " CONNECTED");
                spawn(() -> serve(s, channel));
            }
        } catch (IOException e) {
            // stopped
        }
    }

    private void serve(Socket s, String channel) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                record(channel + " " + line);
                String reply = "HD".equals(channel) ? answerHd(line) : answer52(line);
                if (reply != null) {
                    out.write(reply.getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            }
        } catch (IOException e) {
            // link dropped
        }
        links.remove(s);
        close(s);
        record(channel + " CLOSED");
    }

    private String answerHd(String line) {
        if (!line.startsWith("ACCESS ")) return null;
        return allowAccess ? "ACCESS 1\nDESC " + (jpeg ? "JPEG" : "H264") + " " + firmwareVersion + "\n" : "ACCESS 0\n";
    }

    private String answer52(String line) {
        String[] f = line.split(" ");
        if (f.length != 3 || !"REQ".equals(f[0])) return null;
        if (CommandHub.CMD_DEVICE_VERSION.equals(f[2])) return "STATE " + f[2] + " " + firmwareVersion + "\n";
        if (CommandHub.CMD_SDCARD_STATE.equals(f[2])) return "STATE " + f[2] + " " + sdcardState + "\n";
        return null;
    }

    private void receiveUdp() {
        byte[] buf = new byte[2048];
        DatagramSocket socket = udp;
        try {
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                record("UDP " + new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // stopped
        }
    }

    private static ServerSocket listen(InetAddress addr, int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(addr, port));
        return server;
    }

    private static void spawn(Runnable r) {
        Thread t = new Thread(r, "DroneStandIn");
        t.setDaemon(true);
        t.start();
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
        }
    }
}

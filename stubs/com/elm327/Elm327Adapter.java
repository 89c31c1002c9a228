// Stand-in for an ELM327 OBD-II adapter (the device the app talks to over Bluetooth or Wi-Fi):
// ATZ answers with the banner, other AT commands with OK, the mode 01/22 PIDs below with a
// positive reply whose data bytes follow slowly varying values, anything else with NO DATA;
// every reply ends with the '>' prompt. Serves one stream pair, or from main() TCP connections
// on 127.0.0.1 (port from the first argument, default 35000).
package com.elm327;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

public class Elm327Adapter {
    static final String BANNER = "ELM327 v1.5";

    /** One PID: its data bytes, the decoding (value = raw * scale + offset) and its waveform. */
    static class Pid {
        final int bytes;
        final double scale, offset, mean, swing, period;
        final boolean signed;

        Pid(int bytes, double scale, double offset, boolean signed, double mean, double swing, double period) {
            this.bytes = bytes;
            this.scale = scale;
            this.offset = offset;
            this.signed = signed;
            this.mean = mean;
            this.swing = swing;
            this.period = period;
        }
    }

    static final Map<String, Pid> PIDS = new LinkedHashMap<>();

    static {
        PIDS.put("0101", new Pid(4, 1, 0, false, 0x00076100, 0, 1));
        PIDS.put("0105", new Pid(1, 1, -40, false, 85, 5, 120));
        PIDS.put("010C", new Pid(2, 0.25, 0, false, 800, 1500, 40));
        PIDS.put("010D", new Pid(1, 1, 0, false, 60, 40, 60));
        PIDS.put("010E", new Pid(1, 0.5, -64, false, 10, 8, 30));
        PIDS.put("015B", new Pid(1, 100 / 255.0, 0, false, 55, 10, 300));
        PIDS.put("015E", new Pid(2, 0.05, 0, false, 3, 3, 40));
        PIDS.put("224301", new Pid(1, 1, -40, false, 60, 10, 200));
        PIDS.put("224302", new Pid(1, 1, -40, false, 25, 8, 150));
        PIDS.put("224303", new Pid(1, 1, -40, false, 40, 10, 100));
        PIDS.put("224304", new Pid(1, 1, 0, false, 0, 1, 200));
        PIDS.put("224305", new Pid(2, 0.01, 0, true, 10, 30, 50));
        PIDS.put("224306", new Pid(2, 0.01, 0, true, 20, 30, 70));
        PIDS.put("224307", new Pid(1, 1, 0, false, -20, 40, 20));
        PIDS.put("224308", new Pid(2, 1, 0, false, 2000, 1000, 45));
        PIDS.put("224309", new Pid(2, 1, 0, false, 1500, 1000, 55));
        PIDS.put("22430A", new Pid(2, 0.001, 0, false, 1.5, 1.5, 90));
        PIDS.put("22430B", new Pid(2, 1, 0, false, 2000, 500, 80));
        PIDS.put("22430C", new Pid(2, 0.1, 0, true, 30, 60, 35));
        PIDS.put("22430D", new Pid(2, 0.01, 0, false, 370, 10, 35));
        PIDS.put("22430E", new Pid(2, 1, 0, true, 0, 200, 25));
        PIDS.put("22430F", new Pid(2, 1, 0, true, 100, 300, 30));
        PIDS.put("224310", new Pid(2, 1, 0, true, -50, 300, 40));
        PIDS.put("224311", new Pid(2, 1, 0, true, 0, 250, 50));
        PIDS.put("224312", new Pid(2, 0.001, 0, false, 3.70, 0.05, 120));
        PIDS.put("224313", new Pid(2, 0.001, 0, false, 3.80, 0.05, 120));
        // the 96 cell voltages
        for (int cell = 1; cell <= 96; cell++)
            PIDS.put("22" + Integer.toHexString(0x4180 + cell).toUpperCase(),
                    new Pid(2, 0.001, 0, false, 3.75, 0.04, 60 + cell));
    }

    private final long start = System.currentTimeMillis();

    /** The reply to one command, prompt included. */
    public String respond(String command) {
        String cmd = command.replaceAll("\\s", "").toUpperCase();
        if (cmd.startsWith("AT"))
            return (cmd.equals("ATZ") || cmd.equals("ATI") ? BANNER : "OK") + "\r\r>";
        if (cmd.matches("01[0-9A-F]{2}") && Integer.parseInt(cmd.substring(2), 16) % 0x20 == 0)
            return reply(cmd, supported(Integer.parseInt(cmd.substring(2), 16)), 4);
        Pid pid = PIDS.get(cmd);
        if (pid == null)
            return "NO DATA\r\r>";
        double seconds = (System.currentTimeMillis() - start) / 1000.0;
        double value = pid.mean + pid.swing * Math.sin(2 * Math.PI * seconds / pid.period + cmd.hashCode() % 7);
        long raw = Math.round((value - pid.offset) / pid.scale);
        long max = 1L << (8 * pid.bytes);
        raw = pid.signed ? Math.max(-max / 2, Math.min(max / 2 - 1, raw)) : Math.max(0, Math.min(max - 1, raw));
        return reply(cmd, raw & (max - 1), pid.bytes);
    }

    /** Bit n (from the top) of the 32-bit answer to PID base says PID base + n + 1 is served. */
    private static long supported(int base) {
        long bits = 0;
        for (String key : PIDS.keySet()) {
            if (!key.startsWith("01"))
                continue;
            int n = Integer.parseInt(key.substring(2), 16) - base;
            if (n >= 1 && n <= 32)
                bits |= 1L << (32 - n);
        }
        // the next range is served as well
        return bits | (base < 0xE0 ? 1 : 0);
    }

    /** "41 0C 1A F8\r\r>" for request 010C and data 0x1AF8: the mode plus 0x40, the PID, the data. */
    private static String reply(String cmd, long data, int bytes) {
        StringBuilder sb = new StringBuilder(String.format("%02X", Integer.parseInt(cmd.substring(0, 2), 16) + 0x40));
        for (int i = 2; i < cmd.length(); i += 2)
            sb.append(' ').append(cmd, i, i + 2);
        for (int i = bytes - 1; i >= 0; i--)
            sb.append(String.format(" %02X", (data >> (8 * i)) & 0xFF));
        return sb.append("\r\r>").toString();
    }

    /** Answers every CR-terminated command read from in on out, until in ends. */
    public void serve(InputStream in, OutputStream out) {
        StringBuilder command = new StringBuilder();
        try {
            int c;
            while ((c = in.read()) >= 0) {
                if (c != '\r') {
                    if (c != '\n')
                        command.append((char) c);
                    continue;
                }
                if (command.toString().trim().length() > 0) {
                    out.write(respond(command.toString()).getBytes("US-ASCII"));
                    out.flush();
                }
                command.setLength(0);
            }
        } catch (IOException e) {
            // the link is gone
        }
    }

    /** Listens on 127.0.0.1:port in a background thread, one adapter per connection. */
    public static ServerSocket listen(int port) throws IOException {
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> accept(server));
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    private static void accept(ServerSocket server) {
        try {
            while (true) {
                final Socket socket = server.accept();
                new Thread(() -> {
                    try {
                        new Elm327Adapter().serve(socket.getInputStream(), socket.getOutputStream());
                        socket.close();
                    } catch (IOException e) {
                        // the client went away
                    }
                }).start();
            }
        } catch (IOException e) {
            // server closed
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 35000;
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("ELM327 stand-in listening on 127.0.0.1:" + port);
        accept(server);
    }
}

package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The raw TCP upload socket whose port GetUpLoadPort hands out (the app side: AddSchoolNotice,
 * MtpUpNtcImgActivity, SendMsgActivity, AddMyNetDiskActivity ... with tools/uploadtools
 * UploadLogService and StreamTool). One connection carries one file:
 * <pre>
 *   client: Content-Length=N;filename=URL-encoded;classid=..;newname=..;sourceid=<id or empty>[;typetag=nd]\r\n
 *   server: x=&lt;sourceid&gt;;y=&lt;bytes already held&gt;\r\n
 *   client: the file from that offset to its end
 * </pre>
 * A new upload (empty or unknown sourceid) gets a new id and offset 0; a resumed one gets the
 * bytes held from its earlier connection. A complete file is kept under its newname (the name
 * the app then registers over HTTP: addNoticeAttach, sendNewMsg, addMyNetDisk ...).
 */
public final class UploadSocket {

    /** One upload: the header fields of its latest connection and the bytes received so far. */
    public static final class Upload {
        public final String sourceId;
        public final Map<String, String> header = new LinkedHashMap<>();
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        public long length;

        Upload(String sourceId) {
            this.sourceId = sourceId;
        }

        public synchronized long held() {
            return data.size();
        }

        public synchronized boolean complete() {
            return data.size() == length;
        }
    }

    private final ServerSocket server;
    private final Map<String, Upload> bySource = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextId = 1;

    UploadSocket(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("0.0.0.0", port), 50);
        Thread t = new Thread(this::acceptLoop, "stub-upload-socket");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    void close() {
        try {
            server.close();
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    /** Forgets every upload and file (StubServer.reset). */
    synchronized void clear() {
        bySource.clear();
        files.clear();
    }

    /** A complete file by the newname its header gave, or null. */
    public synchronized byte[] file(String newName) {
        return files.get(newName);
    }

    /** Every upload since the last reset, oldest first. */
    public synchronized List<Upload> uploads() {
        return new ArrayList<>(bySource.values());
    }

    /** Drops a stored file (a notice draft cancelled, an attachment removed). */
    public synchronized void delete(String newName) {
        files.remove(newName);
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "stub-upload");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!server.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void serve(Socket s) {
        try (Socket sock = s) {
            InputStream in = sock.getInputStream();
            OutputStream out = sock.getOutputStream();
            Map<String, String> head = parseHeader(readLine(in));
            Upload up;
            synchronized (this) {
                up = bySource.get(head.getOrDefault("sourceid", ""));
                if (up == null) {
                    up = new Upload(String.valueOf(nextId++));
                    bySource.put(up.sourceId, up);
                }
                up.header.clear();
                up.header.putAll(head);
                up.length = Long.parseLong(head.getOrDefault("Content-Length", "0").trim());
            }
            out.write(("x=" + up.sourceId + ";y=" + up.held() + "\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            byte[] buf = new byte[8192];
            int n;
            while (!up.complete() && (n = in.read(buf)) != -1) {
                synchronized (up) {
                    up.data.write(buf, 0, (int) Math.min(n, up.length - up.data.size()));
                }
            }
            if (up.complete()) {
                synchronized (this) {
                    files.put(head.getOrDefault("newname", ""), up.data.toByteArray());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The header line up to "\n" (a "\r" before it dropped). */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            line.write(c);
        }
        String s = new String(line.toByteArray(), StandardCharsets.UTF_8);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    private static Map<String, String> parseHeader(String line) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String part : line.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                String k = part.substring(0, eq).trim();
                String v = part.substring(eq + 1);
                m.put(k, k.equals("filename") ? URLDecoder.decode(v, StandardCharsets.UTF_8) : v);
            }
        }
        return m;
    }
}

/**
 * Stand-in for the app's backend (cannot be had): an HTTP server on 127.0.0.1 answering every
 * POST /Home/<Controller>/<action> the app sends (form, multipart or empty bodies) with the envelope
 * {"status":n,"result":{"msg":..,"info":..}}, over in-memory state loaded from stubs/server/seed.json.
 * It also serves uploaded files under /upload/ and one placeholder PNG for every /img/ path.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class BackendServer implements HttpHandler {
    static final String SEED = "stubs/server/seed.json";
    private static final byte[] PNG = png(64, 64, 0xF3D9B1);

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Api[] apis;
    final File uploadDir;
    final String base;

    private BackendServer(int port, String seedPath) throws IOException {
        base = "http://127.0.0.1:" + port;
        store = new Store(seedPath, base);
        uploadDir = Files.createTempDirectory("stubserver-upload").toFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        apis = new Api[]{new ShopApi(store), new UserApi(store), new OrderApi(store)};
        pool = Executors.newFixedThreadPool(8, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }
        });
        http.createContext("/", this);
        http.setExecutor(pool);
        http.start();
    }

    /** Binds 127.0.0.1:port, loads a fresh copy of the seed and starts answering. */
    public static BackendServer start(int port) {
        return start(port, SEED);
    }

    public static BackendServer start(int port, String seedPath) {
        try {
            return new BackendServer(port, seedPath);
        } catch (IOException e) {
            throw new RuntimeException("stub server: " + e.getMessage(), e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        File[] files = uploadDir.listFiles();
        for (File f : files == null ? new File[0] : files) f.delete();
        uploadDir.delete();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        BackendServer s = start(port, args.length > 1 ? args[1] : SEED);
        System.out.println("Backend stand-in listening on " + s.base);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", PNG);
            } else if (path.startsWith("/upload/")) {
                String name = path.substring("/upload/".length());
                File f = new File(uploadDir, name);
                if (name.matches("[A-Za-z0-9._-]+") && f.isFile())
                    send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(f.toPath()));
                else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                String[] seg = path.split("/");
                String json;
                if (seg.length != 4 || !"Home".equals(seg[1])) {
                    json = Api.fail("接口不存在").toString();
                } else {
                    Req r = parse(ex);
                    synchronized (store) { // replies may hold live state: write them out under the lock
                        json = route(seg[2], seg[3], r).toString();
                    }
                }
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", Api.fail("服务器错误").toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject route(String controller, String action, Req r) {
        try {
            for (Api api : apis) {
                JsonObject reply = api.handle(controller, action, r);
                if (reply != null) return reply;
            }
            return Api.fail("接口不存在");
        } catch (Api.Fail f) {
            return Api.fail(f.getMessage());
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    // ---- request bodies ----

    /** Form fields of a request plus the URLs of the files it uploaded, per field name. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, List<String>> files = new HashMap<>();

        String s(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }

        /** The value of a required field; a missing one ends the request with status 0. */
        String need(String key) {
            String v = s(key);
            if (v.isEmpty()) throw new Api.Fail("缺少参数：" + key);
            return v;
        }

        int page() {
            try {
                return Math.max(1, Integer.parseInt(s("p")));
            } catch (NumberFormatException e) {
                return 1;
            }
        }

        List<String> files(String key) {
            List<String> l = files.get(key);
            return l == null ? new ArrayList<String>() : l;
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (type != null && type.toLowerCase().startsWith("multipart/") && m.find()) {
            parseMultipart(body, m.group(1), r);
        } else if (body.length > 0) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (pair.isEmpty()) continue;
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                r.p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return r;
    }

    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");

    private void parseMultipart(byte[] b, String boundary, Req r) throws IOException {
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // the first delimiter has no leading CRLF: look for it from index -2 of a virtual "\r\n" prefix
        int pos = indexOf(b, Arrays.copyOfRange(delim, 2, delim.length), 0);
        if (pos < 0) return;
        pos += delim.length - 2;
        while (pos + 1 < b.length && !(b[pos] == '-' && b[pos + 1] == '-')) {
            int head = indexOf(b, crlf2, pos);
            if (head < 0) return;
            int end = indexOf(b, delim, head + 4);
            if (end < 0) return;
            String headers = new String(b, pos, head - pos, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(b, head + 4, end);
            Matcher name = NAME.matcher(headers), file = FILENAME.matcher(headers);
            if (name.find()) {
                if (!file.find()) {
                    r.p.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                } else if (data.length > 0) {
                    String ext = file.group(1).toLowerCase().endsWith(".png") ? ".png" : ".jpg";
                    File f = File.createTempFile("upload", ext, uploadDir);
                    Files.write(f.toPath(), data);
                    List<String> urls = r.files.get(name.group(1));
                    if (urls == null) r.files.put(name.group(1), urls = new ArrayList<>());
                    urls.add(base + "/upload/" + f.getName());
                }
            }
            pos = end + delim.length;
        }
    }

    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (b[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- the placeholder image: a solid-colour RGB PNG ----

    private static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
            z.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(ihdr);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.write(new byte[]{8, 2, 0, 0, 0});
            chunk(d, "IHDR", ihdr.toByteArray());
            chunk(d, "IDAT", raw.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}

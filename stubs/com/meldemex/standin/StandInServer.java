// Stand-in for the app's own server and the sites it reads (market API, picture host, file hosts, 300hero data site, acg12 site, Google Play pages, Google probe): one local HTTP server and HTTP/HTTPS proxy answering from seed.json and in-memory state.
package com.meldemex.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class StandInServer {
    public static final String API = "api.market.example", PASSWORD = "standin";
    /** Seed data and live state; tests may change it, e.g. db.getAsJsonObject("version").addProperty("version", 2); a "googleBlocked" property makes www.google.com(.hk) fail. */
    public static JsonObject db = load();
    public static File trustStore;
    static final Map<String, JsonObject> pending = new HashMap<>(), sessions = new HashMap<>();
    static final Set<String> acgTokens = new HashSet<>();
    /** appstore.example: package → devices that asked to collect it (pick) or for its test package (submit); package → forum replies. */
    static final Map<String, Set<String>> picks = new HashMap<>(), submits = new HashMap<>();
    static final Map<String, List<String>> replies = new HashMap<>();
    static final SecureRandom random = new SecureRandom();
    static final String JSON = "application/json; charset=utf-8", HTML = "text/html; charset=utf-8";
    static ServerSocket server;
    static ExecutorService pool;
    static SSLContext tls;
    static int pictureTurn;

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", 8765));
        System.out.println("StandInServer on http://127.0.0.1:" + port + "/ , also an HTTP/HTTPS proxy; HTTPS trust store " + trustStore + " (PKCS12, password " + PASSWORD + ")");
        Thread.currentThread().join();
    }

    static JsonObject load() {
        try (Reader r = new InputStreamReader(StandInServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            JsonObject o = new JsonParser().parse(r).getAsJsonObject();
            for (JsonElement u : o.getAsJsonArray("users"))
                u.getAsJsonObject().addProperty("csr", hex("SHA-512", ("standin:" + str(u.getAsJsonObject(), "email")).getBytes(StandardCharsets.UTF_8)));
            return o;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) and returns the port. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) return server.getLocalPort();
        System.setProperty("java.awt.headless", "true");
        for (JsonElement u : db.getAsJsonArray("users"))
            System.out.println("StandInServer: account " + str(u.getAsJsonObject(), "username") + " <" + str(u.getAsJsonObject(), "email") + "> login code (CSR): " + str(u.getAsJsonObject(), "csr"));
        try {
            tls = makeTls();
        } catch (Exception e) {
            System.out.println("StandInServer: no HTTPS proxying: " + e);
        }
        final ServerSocket s = server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "StandInServer");
            t.setDaemon(true);
            return t;
        });
        pool.execute(() -> {
            while (!s.isClosed()) try {
                final Socket c = s.accept();
                pool.execute(() -> serve(c, null));
            } catch (IOException ignored) {
            }
        });
        return s.getLocalPort();
    }

    public static synchronized void stop() throws IOException {
        if (server == null) return;
        server.close();
        pool.shutdownNow();
        server = null;
    }

    /** Back to the seed data: drops accounts registered since, sessions and counters. */
    public static synchronized void reset() {
        db = load();
        pending.clear();
        sessions.clear();
        picks.clear();
        submits.clear();
        replies.clear();
    }

    /** Points this JVM and the app at the running server (proxy and trust-store properties, ApiClient.apiBaseUrl, ACG12API.baseUrl). Call before the app makes its first request. */
    public static void pointAppHere() throws Exception {
        String port = String.valueOf(server.getLocalPort()), base = "http://127.0.0.1:" + port + "/";
        for (String s : new String[]{"http", "https"}) {
            System.setProperty(s + ".proxyHost", "127.0.0.1");
            System.setProperty(s + ".proxyPort", port);
        }
        if (trustStore != null) {
            System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        System.setProperty("acg12.api.url", base + "acg12");
        for (String[] s : new String[][]{{"com.meldemex.ApiClient", "apiBaseUrl", base}, {"com.acg12.api.ACG12API", "baseUrl", base + "acg12"}}) {
            java.lang.reflect.Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, s[2]);
        }
    }

    /** The login code (CSR) of a registered or pending account, as printed on the console. */
    public static synchronized String code(String email) {
        JsonObject u = pending.containsKey(email) ? pending.get(email) : user(null, email);
        return u == null ? null : str(u, "csr");
    }

    /** A self-signed key for 127.0.0.1 and the seed's tlsHosts, made once per JVM with keytool; its certificate goes to trustStore. */
    static SSLContext makeTls() throws Exception {
        File dir = new File(System.getProperty("standin.tls", Files.createTempDirectory("standin").toString())), key = new File(dir, "key.p12");
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1,dns:localhost");
        for (JsonElement h : db.getAsJsonArray("tlsHosts")) san.append(",dns:").append(h.getAsString());
        Process p = key.exists() ? null : new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", key.getPath(),
                "-storetype", "PKCS12", "-storepass", PASSWORD, "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=StandInServer", "-validity", "30", "-ext", san.toString()).redirectErrorStream(true).start();
        while (p != null && p.getInputStream().read() >= 0) ;
        if (p != null && p.waitFor() != 0) throw new IOException("keytool failed");
        System.setProperty("standin.tls", dir.getPath());
        KeyStore k = KeyStore.getInstance("PKCS12"), t = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(key)) {
            k.load(in, PASSWORD.toCharArray());
        }
        t.load(null, null);
        t.setCertificateEntry("standin", k.getCertificate("standin"));
        File trust = new File(dir, "trust.p12");
        try (OutputStream o = new FileOutputStream(trust)) {
            t.store(o, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(k, PASSWORD.toCharArray());
        SSLContext c = SSLContext.getInstance("TLS");
        c.init(kmf.getKeyManagers(), null, null);
        trustStore = trust;
        return c;
    }

    // ---- HTTP: direct requests, proxy requests (absolute URI) and CONNECT tunnels (TLS with the stand-in key) ----

    static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) throw new EOFException();
            if (c != '\r') b.append((char) c);
        }
        return b.toString();
    }

    static void serve(Socket socket, String tunnelHost) {
        try (Socket c = socket) {
            c.setSoTimeout(30000);
            InputStream in = c.getInputStream();
            OutputStream out = c.getOutputStream();
            String[] line = readLine(in).split(" ");
            Map<String, String> h = new HashMap<>(), p = new HashMap<>();
            for (String l; !(l = readLine(in)).isEmpty(); )
                if (l.indexOf(':') > 0) h.put(l.substring(0, l.indexOf(':')).trim().toLowerCase(Locale.ROOT), l.substring(l.indexOf(':') + 1).trim());
            if (line[0].equals("CONNECT")) {
                if (tls == null) {
                    send(out, reply(502, "text/plain", "no TLS"));
                    return;
                }
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket t = (SSLSocket) tls.getSocketFactory().createSocket(c, "127.0.0.1", c.getPort(), false);
                t.setUseClientMode(false);
                serve(t, line[1].replaceFirst(":\\d+$", ""));
                return;
            }
            // The body length comes only from Content-Length. A chunked request body, which
            // HTTP/1.1 servers accept, is not decoded here, so its form fields never reach route.
            byte[] body = new byte[h.containsKey("content-length") ? Integer.parseInt(h.get("content-length")) : 0];
            new DataInputStream(in).readFully(body);
            String target = line[1], host = tunnelHost != null ? tunnelHost : h.getOrDefault("host", "");
            if (target.matches("https?://.*")) {
                int s = target.indexOf("//") + 2, e = target.indexOf('/', s);
                host = target.substring(s, e < 0 ? target.length() : e);
                target = e < 0 ? "/" : target.substring(e);
            }
            host = host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            if (host.equals("127.0.0.1") || host.equals("localhost")) host = API;
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q), query = q < 0 ? "" : target.substring(q + 1);
            form(query, p);
            form(new String(body, StandardCharsets.UTF_8), p);
            send(out, route(host, path, query, p, h.get("authorization")));
        } catch (Exception e) {
            if (!(e instanceof IOException)) e.printStackTrace();
        }
    }

    static void form(String s, Map<String, String> p) throws IOException {
        for (String kv : s.split("&"))
            if (kv.indexOf('=') > 0) p.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), "UTF-8"), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
    }

    static void send(OutputStream out, Object[] r) throws IOException {
        byte[] body = r[2] instanceof byte[] ? (byte[]) r[2] : String.valueOf(r[2]).getBytes(StandardCharsets.UTF_8);
        // Every status but 200 goes out with the reason phrase "Error" rather than the standard
        // one (404 gives "404 Error", not "404 Not Found"). Connection: close makes each
        // connection carry one request, where HTTP/1.1 keeps connections open by default.
        out.write(("HTTP/1.1 " + r[0] + (r[0].equals(200) ? " OK" : " Error") + "\r\nContent-Type: " + r[1] + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    static Object[] reply(int code, String type, Object body) {
        return new Object[]{code, type, body};
    }

    static synchronized Object[] route(String host, String path, String query, Map<String, String> p, String auth) throws Exception {
        if (host.equals(API) && path.startsWith("/acg12/")) return acg12(path.substring(6), p, auth);
        if (host.equals(API) && !path.startsWith("/statics/")) return api(path.substring(1), p);
        if (host.equals("appstore.example") && path.startsWith("/Article/viewRaw/id/")) return articlePage(path.substring(20));
        if (host.equals("api.protocol-host.example") && path.equals("/UserProtocol/displayProtocolContent"))
            return db.getAsJsonObject("protocols").has(p.get("name")) ? reply(200, HTML, "<html><body>" + str(db.getAsJsonObject("protocols"), p.get("name")) + "</body></html>") : reply(404, HTML, "no such protocol");
        if (host.equals("picture-host.example") && path.equals("/getAnimePic.php")) return reply(200, JSON, picture());
        if (host.equals("data.300hero.net") && path.equals("/index.php")) return hero(URLDecoder.decode(query, "UTF-8"));
        if (host.equals("play.google.com") && !path.startsWith("/img/")) return play(path, p);
        if (host.matches("(www|api)\\.appstore\\.example") && path.endsWith(".php")) return appstore(path, p);
        if (host.matches("www\\.google\\.com(\\.hk)?")) return db.has("googleBlocked") ? reply(503, "text/plain", "Google is blocked") : reply(200, HTML, "<html><head><title>Google</title></head><body>Google " + esc(path) + "</body></html>");
        if (path.matches(".*\\.(apk|package)")) return reply(200, "application/vnd.android.package-archive", apk(host + path));
        if (path.matches("(?i).*(\\.(png|jpe?g|gif|webp|image|icon|thumbnail)|=[wh]\\d+.*)") || path.matches("/images?/.*|/img/.*"))
            return reply(200, path.matches("(?i).*\\.jpe?g") ? "image/jpeg" : "image/png", image(path));
        return reply(404, "text/plain", "StandInServer: nothing at " + host + path);
    }

    // ---- market API: POST <uri>?api_v=5&code_v=<n>, form fields data and user (JSON) ----

    static Object[] api(String uri, Map<String, String> p) throws Exception {
        if (uri.equals("index/getExtraResource"))
            return find("extraFiles", "filename", p.get("filename")) == null ? reply(404, "text/plain", "no file") : reply(200, "application/octet-stream", image(p.get("filename")));
        JsonObject data = obj(p.get("data")), user = obj(p.get("user")), auth = user.has("data") && user.get("data").isJsonObject() ? user.getAsJsonObject("data") : new JsonObject();
        String session = str(user, "session"), fail = null, msg = "ok";
        if ("".equals(session)) session = null;
        JsonObject me = session == null ? null : sessions.get(session), a;
        JsonElement d = null;
        switch (uri) {
            case "index/version":
                JsonObject dns = new JsonObject();
                for (JsonElement e : db.getAsJsonArray("fakeDNS")) dns.addProperty(e.getAsString(), "127.0.0.1");
                (a = db.getAsJsonObject("version").deepCopy()).add("fakeDNS", dns);
                d = a;
                break;
            case "index/getIndex":
                d = o("carousel", db.get("carousel"), "previewVersion", db.get("previewVersion"));
                break;
            case "index/getIndexActionButtonList":
                List<JsonObject> buttons = list("actionButtons", x -> true);
                buttons.sort(Comparator.comparingInt(x -> num(x, "rank", 0)));
                d = array(buttons);
                break;
            case "index/getFestivalInfo":
                JsonObject f = find("festivals", "date", System.getProperty("standin.date", new SimpleDateFormat("MM-dd").format(new Date())));
                a = o("isFestival", f != null, "hasApp", f != null && f.has("appUrl"), "hasVideo", f != null && f.has("videoUrl"), "videoStatus", f != null && f.has("videoUrl"));
                if (f != null) for (Map.Entry<String, JsonElement> e : f.entrySet()) a.add(e.getKey(), e.getValue());
                d = a;
                break;
            case "index/getExtraResourcesList":
                JsonArray items = new JsonArray();
                for (JsonObject x : list("extraFiles", x -> true)) {
                    byte[] b = image(str(x, "filename"));
                    (a = x.deepCopy()).addProperty("md5", hex("MD5", b));
                    a.addProperty("size", b.length);
                    items.add(a);
                }
                d = o("resourcesFileItems", items, "version", items.size());
                break;
            case "app/getAppList":
            case "app/getGameList":
                final int kind = uri.equals("app/getAppList") ? 1 : 2;
                d = page(apps(x -> num(x, "type", 1) == kind), data);
                break;
            case "app/searchAll":
                final String k = String.valueOf(str(data, "keyword")).toLowerCase(Locale.ROOT);
                d = page(apps(x -> matches(x, k, "title", "packageName", "intro", "developername")), data);
                // A search answers a page past its end with an empty list (the client pages on until one comes).
                if (d == null) d = o("currentPage", num(data, "page", 1), "list", new JsonArray());
                break;
            case "app/getListTotalCount":
                d = o("app", apps(x -> num(x, "type", 1) == 1).size(), "game", apps(x -> num(x, "type", 1) == 2).size());
                break;
            case "app/getApp":
                if ((a = find("apps", "packageName", str(data, "packageName"))) == null) fail = "应用不存在";
                else {
                    a.addProperty("clicksum", num(a, "clicksum", 0) + 1);
                    final JsonElement pkg = a.get("packageName");
                    JsonArray arts = new JsonArray();
                    for (JsonObject x : list("articles", x -> num(x, "hide", 0) == 0 && x.has("packages") && x.getAsJsonArray("packages").contains(pkg))) arts.add(article(x, false));
                    (a = app(a)).add("article", arts);
                    d = a;
                }
                break;
            case "app/getListByPackages":
                final JsonArray want = data.has("packageName") ? data.getAsJsonArray("packageName") : new JsonArray();
                d = o("currentPage", 1, "totalPage", 1, "list", array(apps(x -> want.contains(x.get("packageName")))));
                break;
            case "app/getAppVideoUrl":
                if ((a = find("apps", "packageName", str(data, "packageName"))) == null || num(a, "hasvideo", 0) != 1) fail = "此应用没有视频";
                else {
                    JsonObject v = new JsonObject();
                    for (String s : new String[]{"mp4hd:1280:720", "flvhd:640:360"}) {
                        String[] q = s.split(":");
                        JsonArray urls = new JsonArray();
                        urls.add(o("width", Integer.valueOf(q[1]), "height", Integer.valueOf(q[2]), "url", "http://cdn.market.example/statics/apk/" + str(a, "packageName") + "/video_" + q[0] + ".mp4"));
                        v.add(q[0], o("url", urls));
                    }
                    d = o("video", v);
                }
                break;
            case "CustomApp/getList":
            case "CustomApp/getCount":
                final int type = num(data, "type", 0);
                final List<String> keys = new ArrayList<>();
                if (data.has("keywords")) for (JsonElement e : data.getAsJsonArray("keywords")) keys.add(e.getAsString().toLowerCase(Locale.ROOT));
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject x : list("customApps", x -> type == 0 || (num(x, "type", 0) & type) != 0)) {
                    boolean all = true;
                    for (String key : keys) all &= matches(x, key, "title", "intro", "description", "packageName");
                    if (all) found.add(customApp(x));
                }
                d = uri.endsWith("getList") ? page(found, data) : o("number", found.size());
                break;
            case "CustomApp/getApp":
            case "CustomApp/addDownloadCount":
                String counter = uri.endsWith("getApp") ? "viewtimes" : "downloadtime";
                if ((a = find("customApps", "id", String.valueOf(num(data, "number", -1)))) == null) fail = "应用不存在";
                else {
                    a.addProperty(counter, num(a, counter, 0) + 1);
                    d = uri.endsWith("getApp") ? customApp(a) : o("number", num(a, counter, 0));
                }
                break;
            case "article/getArticleList":
                List<JsonObject> arts = new ArrayList<>();
                for (JsonObject x : list("articles", x -> num(x, "hide", 0) == 0)) arts.add(article(x, false));
                arts.sort(Comparator.comparingInt(x -> -num(x, "posttime", 0)));
                d = page(arts, data);
                break;
            case "article/getArticle":
                if ((a = find("articles", "id", String.valueOf(num(data, "id", -1)))) == null || num(a, "hide", 0) != 0) fail = "文章不存在";
                else {
                    a.addProperty("viewtimes", num(a, "viewtimes", 0) + 1);
                    d = article(a, true);
                }
                break;
            case "article/learnAndroid":
                d = db.get("learnAndroid");
                break;
            case "User/registerStep1":
                String name = str(auth, "username"), mail = str(auth, "email");
                if (name == null || mail == null || !mail.contains("@")) fail = "用户名或邮箱无效";
                else if (user(name, null) != null || user(null, mail) != null) fail = "用户名或邮箱已被注册";
                else {
                    pending.put(mail, a = o("username", name, "email", mail, "csr", hex("SHA-512", token().getBytes(StandardCharsets.UTF_8))));
                    System.out.println("StandInServer: registration code (CSR) for " + name + " <" + mail + ">: " + str(a, "csr"));
                    msg = "CSR已发送到 " + mail;
                }
                break;
            case "User/registerStep2":
                if ((a = pending.get(str(auth, "email"))) == null || !str(a, "username").equals(str(auth, "username")) || !str(a, "csr").equals(str(auth, "csr"))) fail = "CSR不正确";
                else {
                    pending.remove(str(a, "email"));
                    db.getAsJsonArray("users").add(a);
                    msg = "注册完成";
                }
                break;
            case "User/clientLogin":
                if ((a = user(null, str(auth, "email"))) == null || !str(a, "csr").equals(str(auth, "csr"))) fail = "邮箱或CSR不正确";
                else {
                    sessions.put(session = token(), me = a);
                    msg = "登录成功";
                }
                break;
            case "User/getBasicInfo":
                if (me == null) fail = "未登录或登录已失效";
                break;
            default:
                fail = "未知接口 " + uri;
        }
        if (d == null && fail == null && !uri.startsWith("User/")) fail = "没有更多了";
        // user.action 0 makes the app drop its stored account: sent only for a session this server does not know.
        JsonObject u = o("action", session != null && me == null ? 0 : 1, "status", me != null ? 1 : 0);
        if (me != null && uri.startsWith("User/")) u.add("data", o("username", str(me, "username"), "email", str(me, "email"), "session", session));
        a = o("status", fail == null ? "success" : "failed", "message", fail == null ? msg : fail, "data", d, "user", u);
        return reply(fail != null && fail.startsWith("未知接口") ? 404 : 200, JSON, a.toString());
    }

    /** appstore.example/Article/viewRaw/id/<id>: the body of a shown article as a page. */
    static Object[] articlePage(String id) {
        JsonObject a = find("articles", "id", id);
        return a == null || num(a, "hide", 0) != 0 ? reply(404, HTML, "no article") : reply(200, HTML, "<html><body>" + str(a, "content") + "</body></html>");
    }

    static JsonObject user(String name, String mail) {
        for (JsonObject u : list("users", x -> true))
            if (name != null && name.equals(str(u, "username")) || mail != null && mail.equals(str(u, "email"))) return u;
        return null;
    }

    static List<JsonObject> apps(Predicate<JsonObject> f) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject a : list("apps", f)) l.add(app(a));
        return l;
    }

    static JsonObject app(JsonObject a) {
        JsonObject o = a.deepCopy();
        int id = num(a, "id", 0);
        String pkg = str(a, "packageName"), img = "https://play.google.com/img/" + pkg + "/";
        JsonArray shots = new JsonArray(), files = new JsonArray();
        for (int i = 1; i <= num(a, "shots", 0); i++) shots.add(o("id", id * 100 + i, "pid", id, "rank", i, "filename", "shot" + i, "sourceurl", img + "shot" + i));
        files.add(o("id", id, "pid", id, "size", apk(pkg).length, "versioncode", num(a, "currentversioncode", 1), "versionname", str(a, "currentversionname"), "packageName", pkg, "title", str(a, "title")));
        for (Map.Entry<String, JsonElement> e : o("iconurl", img + "icon", "headerurl", img + "header", "hasheaderimage", 1, "screen_shots", shots, "files", files, "uploaddate", num(a, "uploaddate", num(a, "updatetime", 0)),
                "videourl", num(a, "hasvideo", 0) == 1 ? "http://cdn.market.example/statics/apk/" + pkg + "/video_mp4hd.mp4" : null).entrySet())
            o.add(e.getKey(), e.getValue());
        return o;
    }

    static JsonObject customApp(JsonObject a) {
        JsonObject o = a.deepCopy();
        JsonArray shots = new JsonArray();
        for (int i = 1; i <= num(a, "shots", 0); i++)
            shots.add(o("aid", num(a, "id", 0), "id", num(a, "id", 0) * 100 + i, "rank", i, "md5", hex("MD5", (str(a, "packageName") + i).getBytes(StandardCharsets.UTF_8))));
        o.add("screen_shots", shots);
        o.addProperty("downloadurl", "https://data.appmarket.example/statics/customapp/" + num(a, "id", 0) + "/file.package");
        return o;
    }

    static JsonObject article(JsonObject a, boolean full) {
        JsonObject o = a.deepCopy();
        o.remove("packages");
        if (!full) o.remove("content");
        else o.add("app", array(apps(x -> a.has("packages") && a.getAsJsonArray("packages").contains(x.get("packageName")))));
        return o;
    }

    /** PageListModel {currentPage, totalPage, list} of data.page (from 1) with data.number per page; null past the last page. */
    static JsonObject page(List<JsonObject> all, JsonObject req) {
        int n = num(req, "number", 10) > 0 ? num(req, "number", 10) : 10, pg = Math.max(1, num(req, "page", 1)), total = Math.max(1, (all.size() + n - 1) / n);
        return pg > total ? null : o("currentPage", pg, "totalPage", total, "list", array(all.subList((pg - 1) * n, Math.min(all.size(), pg * n))));
    }

    // ---- other sites ----

    static String picture() {
        JsonObject s = db.getAsJsonArray("pictures").get(pictureTurn++ % db.getAsJsonArray("pictures").size()).getAsJsonObject();
        int id = num(s, "id", 0), w = num(s, "width", 800), h = num(s, "height", 600), sw = Math.min(w, 850), sh = h * sw / w, ph = h * 150 / w;
        String md5 = hex("MD5", ("picture" + id).getBytes(StandardCharsets.UTF_8)), base = "http://picture-host.example/";
        return o("id", id, "md5", md5, "file_url", base + "image/" + md5 + "_" + w + "x" + h + ".png", "preview_url", base + "preview/" + md5 + "_150x" + ph + ".png",
                "preview_width", 150, "preview_height", ph, "sample_url", base + "sample/" + md5 + "_" + sw + "x" + sh + ".png", "sample_width", sw, "sample_height", sh,
                "source_site", str(s, "source"), "filename", md5 + ".png", "website_url", base + "post/" + id).toString();
    }

    /** data.300hero.net/index.php?<q>: hero, free-hero (weekly rotation) and item lists, item details with computed prices and recipes, news. */
    static Object[] hero(String q) {
        JsonObject hd = db.getAsJsonObject("hero");
        JsonArray out = new JsonArray();
        if (q.startsWith("/dataApi/getHeroList") || q.startsWith("/dataApi/getFreeHeroList")) {
            boolean free = q.startsWith("/dataApi/getFreeHeroList");
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement e : hd.getAsJsonArray("heroes")) if (!free || num(e.getAsJsonObject(), "ishide", 0) == 0) all.add(e.getAsJsonObject());
            int week = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
            for (int i = 0; i < (free ? Math.min(3, all.size()) : all.size()); i++) {
                JsonObject h = all.get(free ? (week * 3 + i) % all.size() : i).deepCopy();
                h.addProperty("hface", "http://data.300hero.net/images/hero/" + num(h, "hid", 0) + ".png");
                out.add(h);
            }
        } else if (q.startsWith("/dataApi/getHeroDetail")) {
            for (JsonElement e : hd.getAsJsonArray("heroes"))
                if (q.replaceFirst(".*heroid=", "").equals(e.getAsJsonObject().get("hid").getAsString())) {
                    JsonObject h = e.getAsJsonObject().deepCopy();
                    h.addProperty("hface", "http://data.300hero.net/images/hero/" + num(h, "hid", 0) + ".png");
                    return reply(200, JSON, h.toString());
                }
            return reply(404, JSON, "{}");
        } else if (q.startsWith("/dataApi/getItemList")) {
            for (JsonElement e : hd.getAsJsonArray("items")) out.add(itemLink(e.getAsJsonObject(), true));
        } else if (q.startsWith("/dataApi/getItemDetail")) {
            JsonObject it = heroItem(q.replaceFirst(".*itemid=", "")), o;
            if (it == null) return reply(404, JSON, "{}");
            (o = itemLink(it, false)).addProperty("itemprice", String.valueOf(num(it, "price", 0)));
            o.addProperty("itemallprice", String.valueOf(allPrice(it)));
            o.addProperty("iteminfo", str(it, "info"));
            JsonArray pro = it.getAsJsonArray("pro"), syn = new JsonArray(), cansyn = new JsonArray();
            for (int n = 1; n < 6; n++) o.addProperty("itempro" + n, pro.size() >= n ? pro.get(n - 1).getAsString() : "");
            for (JsonElement f : it.getAsJsonArray("from")) syn.add(itemLink(heroItem(f.getAsString()), false));
            for (JsonElement e : hd.getAsJsonArray("items"))
                if (e.getAsJsonObject().getAsJsonArray("from").contains(it.get("itemid"))) cansyn.add(itemLink(e.getAsJsonObject(), false));
            o.add("syn", syn);
            o.add("cansyn", cansyn);
            return reply(200, JSON, o.toString());
        } else if (q.startsWith("/api_mobile/articlelist/")) {
            Matcher m = Pattern.compile("[?&]page=(\\d+)").matcher(q);
            int pg = m.find() ? Math.max(1, Integer.parseInt(m.group(1))) : 1;
            JsonArray news = hd.getAsJsonArray("news");
            for (int i = (pg - 1) * 10; i < Math.min(news.size(), pg * 10); i++) {
                JsonObject n = news.get(i).getAsJsonObject().deepCopy();
                n.remove("content");
                out.add(n);
            }
        } else if (q.startsWith("/api_mobile/article/")) {
            for (JsonElement e : hd.getAsJsonArray("news"))
                if (q.substring(20).equals(e.getAsJsonObject().get("aid").getAsString()))
                    return reply(200, HTML, "<html><body><h3>" + esc(str(e.getAsJsonObject(), "title")) + "</h3>" + str(e.getAsJsonObject(), "content") + "</body></html>");
            return reply(404, HTML, "no article");
        } else return reply(404, JSON, "[]");
        return reply(200, JSON, out.toString());
    }

    static JsonObject heroItem(String id) {
        for (JsonElement e : db.getAsJsonObject("hero").getAsJsonArray("items"))
            if (e.getAsJsonObject().get("itemid").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    static JsonObject itemLink(JsonObject it, boolean list) {
        return o("itemid", list ? it.get("itemid").getAsString() : it.get("itemid"), "itemname", str(it, "itemname"),
                "itemicon", "http://data.300hero.net/images/item/" + num(it, "itemid", 0) + ".png", "itemkeyword", str(it, "itemkeyword"));
    }

    static int allPrice(JsonObject it) {
        int sum = num(it, "price", 0);
        for (JsonElement f : it.getAsJsonArray("from")) sum += allPrice(heroItem(f.getAsString()));
        return sum;
    }

    /** play.google.com store pages, shaped as FakeGooglePlayListActivity / FakeGooglePlayDetailActivity select them. */
    static Object[] play(String path, Map<String, String> p) {
        StringBuilder b = new StringBuilder("<html><body>");
        if (path.equals("/store/apps/details")) {
            JsonObject a = playApp(p.get("id"));
            if (a == null) return reply(404, HTML, "<html><body>Not found</body></html>");
            String img = "//play.google.com/img/" + str(a, "packageName") + "/";
            b.append("<div class=\"details-info\"><img class=\"cover-image\" src=\"").append(img).append("icon\"><div class=\"id-app-title\">").append(esc(str(a, "title")))
                    .append("</div><a class=\"document-subtitle primary\">").append(esc(str(a, "developername"))).append("</a><a class=\"document-subtitle category\">")
                    .append(esc(str(a, "category"))).append("</a><img class=\"document-subtitle content-rating-badge\" alt=\"PEGI 3\">")
                    .append(num(a, "free", 1) == 0 ? "<div class=\"inapp-msg\">提供应用内购买</div>" : "").append("</div><div class=\"text-body\">\n  <div>")
                    .append(str(a, "description")).append(a.has("translatedescription") ? "</div>\n  <div>" + str(a, "translatedescription") : "").append("</div>\n</div><div class=\"score\">").append(String.format(Locale.ROOT, "%.1f", a.get("rating").getAsDouble() / 20)).append("</div>");
            for (String c : String.valueOf(str(a, "recentchanges")).split("\n")) b.append("<div class=\"recent-change\">").append(esc(c)).append("</div>");
            String[] meta = {"更新日期", new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(new Date(num(a, "updatetime", 0) * 1000L)),
                    "当前版本", str(a, "currentversionname"), "安装次数", num(a, "downloadsum", 0) + "+", "提供者", str(a, "developername")};
            for (int i = 0; i < meta.length; i += 2)
                b.append("<div class=\"meta-info\"><div class=\"title\">").append(meta[i]).append("</div><div class=\"content\">").append(esc(meta[i + 1])).append("</div></div>");
            for (int i = 1; i <= num(a, "shots", 0); i++) b.append("<img class=\"screenshot\" src=\"").append(img).append("shot").append(i).append("\">");
            return reply(200, HTML, b.append("</body></html>").toString());
        }
        final String k = path.equals("/store/search") ? p.getOrDefault("q", "").toLowerCase(Locale.ROOT) : "";
        b.append("<div class=\"id-card-list\">");
        for (String key : new String[]{"apps", "playApps"}) for (JsonObject a : list(key, x -> matches(x, k, "title", "packageName", "intro", "developername")))
            b.append("<div class=\"card\" data-docid=\"").append(esc(str(a, "packageName"))).append("\"><img class=\"cover-image\" src=\"//play.google.com/img/")
                    .append(esc(str(a, "packageName"))).append("/icon\"><a class=\"title\">").append(esc(str(a, "title"))).append("</a><a class=\"subtitle\">")
                    .append(esc(str(a, "developername"))).append("</a><div class=\"description\">").append(esc(str(a, "intro")))
                    .append("</div><span class=\"display-price\">").append(num(a, "free", 1) == 1 ? "免费" : esc(str(a, "price")))
                    .append("</span><div class=\"current-rating\" style=\"width: ").append(a.get("rating").getAsString()).append("%;\"></div></div>");
        return reply(200, HTML, b.append("</div></body></html>").toString());
    }

    /** The old client's site www/api.appstore.example (PlayAppInfoActivity, AppReviewActivity): a Play app's info by package (store apps and
     *  Play-only apps), pick (ask the store to collect it) and its check, test-package requests, the forum replies page and its post form. */
    static Object[] appstore(String path, Map<String, String> p) {
        String pkg = p.getOrDefault("package", ""), dev = p.getOrDefault("deviceid", ""), msg;
        JsonObject a = playApp(pkg);
        boolean collected = find("apps", "packageName", pkg) != null;
        Set<String> picked = picks.computeIfAbsent(pkg, k -> new HashSet<>());
        List<String> forum = replies.computeIfAbsent(pkg, k -> new ArrayList<>());
        switch (path + "?" + p.getOrDefault("a", "")) {
            case "/test.php?":
                if (a == null) return reply(200, HTML, "<html><body>没有找到应用 " + esc(pkg) + "</body></html>");
                JsonArray screen = new JsonArray();
                for (int i = 1; i <= num(a, "shots", 0); i++) screen.add(hex("MD5", (pkg + "/shot" + i).getBytes(StandardCharsets.UTF_8)));
                return reply(200, JSON, o("name", str(a, "title"), "icon", hex("MD5", (pkg + "/icon").getBytes(StandardCharsets.UTF_8)), "summary", str(a, "description"),
                        "type", str(a, "category"), "developer", str(a, "developername"), "new_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date(num(a, "updatetime", 0) * 1000L)),
                        "android", a.has("android") ? str(a, "android") : "4.0及以上", "age", "3+", "new_change", String.valueOf(str(a, "recentchanges")).replace("\n", "<br>"), "screen", screen).toString());
            case "/client/pick_play_app.php?check":
                return reply(200, JSON, (collected ? o("collected", true) : o("msg", picked.isEmpty() ? "此应用尚未收录" : "已有" + picked.size() + "人申请收录,等待审核")).toString());
            case "/client/pick_play_app.php?pick":
                msg = collected ? "此应用已被收录" : a == null ? "Google Play上没有此应用" : !picked.add(dev) ? "你已经申请过收录此应用" : "申请成功,已有" + picked.size() + "人申请收录";
                return reply(200, JSON, o("msg", msg).toString());
            case "/ClientToolsPlayApkDownload.php?submit":
                msg = a == null ? "Google Play上没有此应用" : !submits.computeIfAbsent(pkg, k -> new HashSet<>()).add(dev) ? "已经提交过了,测试包准备好后即可获取" : "已提交,正在准备测试包";
                return reply(200, JSON, o("msg", msg).toString());
            case "/client/get_app_forum_reply.php?":
            case "/client/post_app_forum_reply.php?":
                if (p.containsKey("content")) forum.add(p.get("content"));
                StringBuilder b = new StringBuilder("<html><body><h3>").append(esc(a == null ? pkg : str(a, "title"))).append("</h3>");
                for (String r : forum) b.append("<div class=\"reply\">").append(esc(r)).append("</div>");
                if (forum.isEmpty()) b.append("<div>暂无评论</div>");
                if (path.startsWith("/client/post")) b.append("<form method=\"post\"><textarea name=\"content\"></textarea><input type=\"submit\" value=\"发表\"></form>");
                return reply(200, HTML, b.append("</body></html>").toString());
            default:
                return reply(404, "text/plain", "StandInServer: nothing at " + path);
        }
    }

    /** The acg12 site behind the com.acg12.api SDK stand-in (shape documented in ACG12API): token, then categories and posts with "Authorization: Bearer <token>"; a post needs none. */
    static Object[] acg12(String path, Map<String, String> p, String auth) {
        JsonObject site = db.getAsJsonObject("acg12"), data = new JsonObject();
        if (!path.equals("/token") && !path.equals("/post") && (auth == null || !acgTokens.contains(auth.replaceFirst("^Bearer ", ""))))
            return reply(401, JSON, o("code", 401, "msg", "invalid token").toString());
        if (path.equals("/token")) {
            String t = token();
            acgTokens.add(t);
            data.addProperty("token", t);
        } else if (path.equals("/categories")) data.add("categories", site.get("categories"));
        else if (path.equals("/posts")) {
            int cat = Integer.parseInt(p.getOrDefault("category", "0")), n = Math.max(1, Integer.parseInt(p.getOrDefault("number", "10")));
            int pg = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement e : site.getAsJsonArray("posts")) if (num(e.getAsJsonObject(), "category", -1) == cat) l.add(acg12Post(e.getAsJsonObject(), false));
            data.add("posts", array(l.subList(Math.min(l.size(), (pg - 1) * n), Math.min(l.size(), pg * n))));
        } else if (path.equals("/post")) {
            for (JsonElement e : site.getAsJsonArray("posts"))
                if (e.getAsJsonObject().get("id").getAsString().equals(p.get("id"))) data.add("post", acg12Post(e.getAsJsonObject(), true));
            if (!data.has("post")) return reply(404, JSON, o("code", 404, "msg", "no such post").toString());
        } else return reply(404, JSON, o("code", 404, "msg", "not found").toString());
        return reply(200, JSON, o("code", 0, "msg", "", "data", data).toString());
    }

    static JsonObject acg12Post(JsonObject s, boolean full) {
        JsonObject o = s.deepCopy();
        o.add("thumbnail", o("url", "//acg12.com/img/post" + num(s, "id", 0) + "_400x240.png"));
        o.remove("category");
        if (!full) o.remove("content");
        return o;
    }

    // ---- files: pictures drawn from the path (size from _WxH or =wN/=hN), packages as small zips ----

    static byte[] image(String path) throws IOException {
        Matcher m = Pattern.compile("_(\\d+)x(\\d+)").matcher(path), s = Pattern.compile("=[wh](\\d+)").matcher(path);
        int w = 96, h = 96;
        if (m.find()) {
            w = Integer.parseInt(m.group(1));
            h = Integer.parseInt(m.group(2));
        } else if (s.find() && Integer.parseInt(s.group(1)) > 0) w = h = Integer.parseInt(s.group(1));
        w = Math.max(1, Math.min(w, 1600));
        h = Math.max(1, Math.min(h, 1600));
        int c = path.replaceFirst("=.*|\\?.*", "").hashCode();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, c ^ (x * 255 / w) << 8 ^ (y * 255 / h));
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(img, path.matches("(?i).*\\.jpe?g") ? "jpg" : "png", o);
        return o.toByteArray();
    }

    static byte[] apk(String name) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(o)) {
            ZipEntry e = new ZipEntry("assets/standin.txt");
            e.setTime(0);
            z.putNextEntry(e);
            z.write(("Stand-in package for " + name + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return o.toByteArray();
    }

    // ---- helpers ----

    /** A JSON object from key/value pairs; null values are left out. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] != null) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : new Gson().toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonObject obj(String s) {
        try {
            return new JsonParser().parse(s).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    static int num(JsonObject o, String k, int def) {
        try {
            return o.has(k) ? o.get(k).getAsInt() : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    static boolean matches(JsonObject o, String k, String... fields) {
        for (String f : fields) if (k.isEmpty() || str(o, f) != null && str(o, f).toLowerCase(Locale.ROOT).contains(k)) return true;
        return false;
    }

    static List<JsonObject> list(String key, Predicate<JsonObject> f) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(key)) if (f.test(e.getAsJsonObject())) l.add(e.getAsJsonObject());
        return l;
    }

    /** An app Google Play holds: a store app, else a Play-only one. */
    static JsonObject playApp(String pkg) {
        JsonObject a = find("apps", "packageName", pkg);
        return a != null ? a : find("playApps", "packageName", pkg);
    }

    static JsonObject find(String key, String field, String value) {
        for (JsonObject o : list(key, x -> true)) if (value != null && value.equals(str(o, field))) return o;
        return null;
    }

    static JsonArray array(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(o);
        return a;
    }

    static String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return hex(null, b);
    }

    static String hex(String algorithm, byte[] b) {
        try {
            if (algorithm != null) b = MessageDigest.getInstance(algorithm).digest(b);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

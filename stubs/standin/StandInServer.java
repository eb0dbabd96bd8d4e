// Stand-in server for the app's backends (not available here): one loopback HTTP server answering, by path only, for every backend host the app names (user, ad switch, voice resources, templates, background music, quota, upload, payment, Tencent TTS), and an HTTPS side, reached through a proxy CONNECT port, for the user host.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Requests may arrive in proxy form ("GET http://host/path?q HTTP/1.1") or origin form; only the
 * path and query are looked at. Data comes from the directory named by system property
 * "standin.data" (default "stubs/standin/data"): settings.json, categories.json, templates.json,
 * tracks.json and the music/, ring/, img/ folders. All state lives in this instance.
 * <p>
 * HTTPS: a client whose proxy is {@link #getTlsProxyPort()} gets its CONNECT tunnel carried to an
 * HTTPS server with a self-signed certificate for {@link #TLS_HOSTS}, made by keytool at start;
 * the client trusts it through {@link #getTrustStore()} ({@link #TRUST_STORE_PASSWORD}, PKCS12).
 * The user host's register and login take HTTPS only.
 */
public class StandInServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final int MAX_BODY = 32 * 1024 * 1024;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** One stored upload of /Bell_Upload.aspx. */
    public static final class Upload {
        public final String uploadNo, name, text, industry, fileName;
        public final List<String> phones;
        public final byte[] file;

        Upload(String uploadNo, List<String> phones, String name, String text, String industry, String fileName, byte[] file) {
            this.uploadNo = uploadNo; this.phones = Collections.unmodifiableList(phones); this.name = name;
            this.text = text; this.industry = industry; this.fileName = fileName; this.file = file;
        }
    }

    /** One order of /AlipayOneBell or /WeChatOneBell. */
    public static final class Order {
        public final String orderNo, channel, uploadNo, price;
        public final Map<String, String> fields;

        Order(String orderNo, String channel, String uploadNo, String price, Map<String, String> fields) {
            this.orderNo = orderNo; this.channel = channel; this.uploadNo = uploadNo; this.price = price;
            this.fields = Collections.unmodifiableMap(fields);
        }
    }

    private static final class Account {
        final String id, name, phone, pwdMd5, imgurl;

        Account(String id, String name, String phone, String pwdMd5, String imgurl) {
            this.id = id; this.name = name; this.phone = phone; this.pwdMd5 = pwdMd5; this.imgurl = imgurl;
        }
    }

    private final File dataDir;
    private final JsonObject settings;
    private final JsonArray categories, templates, tracks;
    private final String tokenUserId = hex(8);

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final Map<String, Integer> usage = new ConcurrentHashMap<>(); // phone|date -> chars used
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final AtomicInteger seq = new AtomicInteger(10000);

    /** The hosts the HTTPS certificate names. */
    public static final String[] TLS_HOSTS = {"user.example", "user.ringtone-service.example"};
    public static final String TRUST_STORE_PASSWORD = "standin";

    private HttpServer server;
    private HttpsServer tlsServer;
    private ServerSocket tunnel;
    private File trustStore;
    private ExecutorService executor;
    private volatile boolean outage;

    private StandInServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        settings = readJson("settings.json").getAsJsonObject();
        categories = readJson("categories.json").getAsJsonArray();
        templates = readJson("templates.json").getAsJsonArray();
        tracks = readJson("tracks.json").getAsJsonArray();
    }

    // ------------------------------------------------------------------ public API

    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(new File(System.getProperty("standin.data", "stubs/standin/data")));
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        s.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.start();
        s.startTls();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** While on, every request gets a gateway's 502 error page, as when the backends are down. */
    public void setOutage(boolean on) {
        outage = on;
    }

    /** The port for HTTPS proxying: it takes CONNECT requests for any host. */
    public int getTlsProxyPort() {
        return tunnel.getLocalPort();
    }

    /** A PKCS12 store holding the HTTPS certificate, for the client to trust. */
    public File getTrustStore() {
        return trustStore;
    }

    public void stop() {
        server.stop(0);
        tlsServer.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        executor.shutdownNow();
    }

    // ------------------------------------------------------------------ HTTPS

    private void startTls() throws IOException {
        trustStore = File.createTempFile("standin-tls", ".p12");
        trustStore.delete();
        trustStore.deleteOnExit();
        StringBuilder san = new StringBuilder();
        for (String host : TLS_HOSTS) san.append(san.length() == 0 ? "SAN=" : ",").append("dns:").append(host);
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        try {
            run(new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "2", "-dname", "CN=" + TLS_HOSTS[0], "-ext", san.toString(), "-storetype", "PKCS12",
                    "-keystore", trustStore.getPath(), "-storepass", TRUST_STORE_PASSWORD), "keytool");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(trustStore)) {
                keys.load(in, TRUST_STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, TRUST_STORE_PASSWORD.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            tlsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
            tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("HTTPS setup failed", e);
        }
        tlsServer.setExecutor(executor);
        tlsServer.createContext("/", this::handle);
        tlsServer.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon("standin-connect", () -> {
            while (!tunnel.isClosed()) {
                try {
                    Socket client = tunnel.accept();
                    daemon("standin-tunnel", () -> carry(client));
                } catch (IOException e) {
                    return; // closed
                }
            }
        });
    }

    /** Answers one CONNECT with 200, then carries the bytes both ways to the HTTPS server. */
    private void carry(Socket client) {
        try (Socket c = client; Socket upstream = new Socket(InetAddress.getLoopbackAddress(), tlsServer.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            for (int b; !head.toString().endsWith("\r\n\r\n") && (b = in.read()) != -1 && head.length() < 8192; ) head.append((char) b);
            OutputStream out = c.getOutputStream();
            if (!head.toString().startsWith("CONNECT ")) {
                out.write(utf8("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"));
                return;
            }
            out.write(utf8("HTTP/1.1 200 Connection established\r\n\r\n"));
            out.flush();
            Thread back = daemon("standin-tunnel-back", () -> pipe(upstream, c));
            pipe(c, upstream);
            back.join();
        } catch (IOException | InterruptedException e) {
            // the client or the server closed the tunnel
        }
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buf = new byte[16 * 1024];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // one side closed
        }
    }

    private static Thread daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** The upload stored under uploadNo, or null. */
    public Upload getUpload(String uploadNo) {
        return uploadNo == null ? null : uploads.get(uploadNo);
    }

    /** Whether this token id was issued by GetAccToken and has not expired. */
    public boolean hasToken(String tokenId) {
        Long exp = tokenId == null ? null : tokens.get(tokenId);
        return exp != null && exp > System.currentTimeMillis() / 1000;
    }

    /** The orders created so far, in no particular order. */
    public List<Order> getOrders() {
        return new ArrayList<>(orders.values());
    }

    /** Characters consumed today by the account with this phone. */
    public int getUsedToday(String phone) {
        return usage.getOrDefault(phone + "|" + LocalDate.now(), 0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StandInServer listening on port " + s.getPort());
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (outage) {
                send(ex, 502, "text/html; charset=utf-8", utf8("<html><body><h1>502 Bad Gateway</h1></body></html>"));
                return;
            }
            String path = ex.getRequestURI().getPath();
            if (path == null || path.isEmpty()) path = "/";
            String lp = path.toLowerCase(Locale.ROOT);
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());

            if (lp.startsWith("/music/") || lp.startsWith("/ring/") || lp.startsWith("/img/")) {
                int cut = path.indexOf('/', 1);
                if (!method.equals("GET") && !method.equals("HEAD")) { send(ex, 405, "text/plain", new byte[0]); return; }
                serveFile(ex, path.substring(1, cut), path.substring(cut + 1), method.equals("HEAD"));
                return;
            }
            String want;
            switch (lp) {
                case "/api/adv/getadvcontroll.aspx": case "/api/webapi/getacctoken.aspx":
                case "/yl_index/getcategorylist": case "/yl_index/getanlylist":
                case "/api/musicwordsmodel/messagelist": case "/api/appmessage/getbackmusiclist":
                case "/test/isdiscplay":
                    want = "GET"; break;
                case "/usercreate/create.aspx": case "/userlogin/rutrnuserinfo.aspx":
                case "/app/user.getprocess": case "/app/user.processconsume": case "/bell_upload.aspx":
                case "/alipayonebell/createorder": case "/wechatonebell/createorder": case "/":
                    want = "POST"; break;
                default:
                    send(ex, 404, "application/json; charset=utf-8", utf8("{\"error\":\"not found\"}"));
                    return;
            }
            if ((lp.equals("/usercreate/create.aspx") || lp.equals("/userlogin/rutrnuserinfo.aspx")) && !(ex instanceof HttpsExchange)) {
                send(ex, 403, "application/json; charset=utf-8", utf8("{\"error\":\"https required\"}"));
                return;
            }
            if (!want.equals(method)) { send(ex, 405, "application/json; charset=utf-8", utf8("{\"error\":\"method not allowed\"}")); return; }
            byte[] body = want.equals("POST") ? readBody(ex) : new byte[0];
            Object out;
            switch (lp) {
                case "/usercreate/create.aspx": out = register(jsonBody(body)); break;
                case "/userlogin/rutrnuserinfo.aspx": out = login(jsonBody(body)); break;
                case "/api/adv/getadvcontroll.aspx": out = obj("status", settings.get("advStatus")); break;
                case "/test/isdiscplay": out = obj("isDiscplay", settings.get("isDiscplay")); break;
                case "/api/webapi/getacctoken.aspx": out = accToken(q); break;
                case "/yl_index/getcategorylist": out = categoryList(); break;
                case "/yl_index/getanlylist": out = voiceList(q.get("categoryId")); break;
                case "/api/musicwordsmodel/messagelist": out = obj("content", templates); break;
                case "/api/appmessage/getbackmusiclist": out = obj("code", 1, "msg", "ok", "data", tracks); break;
                case "/app/user.getprocess": out = quota(parseForm(new String(body, StandardCharsets.UTF_8)), false); break;
                case "/app/user.processconsume": out = quota(parseForm(new String(body, StandardCharsets.UTF_8)), true); break;
                case "/bell_upload.aspx": out = upload(ex.getRequestHeaders().getFirst("Content-Type"), body); break;
                case "/alipayonebell/createorder": out = createOrder(parseForm(new String(body, StandardCharsets.UTF_8)), "alipay"); break;
                case "/wechatonebell/createorder": out = createOrder(parseForm(new String(body, StandardCharsets.UTF_8)), "wechat"); break;
                default: out = tencent(ex.getRequestHeaders(), body); break; // "/"
            }
            sendJson(ex, out);
        } catch (Exception e) {
            try {
                send(ex, 500, "application/json; charset=utf-8", utf8(GSON.toJson(obj("error", String.valueOf(e)))));
            } catch (IOException ignored) {
                // client gone
            }
        } finally {
            ex.close();
        }
    }

    // ------------------------------------------------------------------ users

    private Object register(JsonObject b) {
        String phone = str(b, "User_Phone").trim(), pwd = str(b, "User_Pwd");
        if (phone.isEmpty() || pwd.isEmpty()) return obj("CreateState", "FAIL");
        synchronized (accounts) {
            if (accounts.containsKey(phone)) return obj("CreateState", "Account Exist");
            String id = String.valueOf(seq.incrementAndGet());
            accounts.put(phone, new Account(id, str(b, "User_Name"), phone, md5(pwd), str(b, "imgurl")));
        }
        return obj("CreateState", "SUCCESS");
    }

    private Object login(JsonObject b) {
        Account a = accounts.get(str(b, "User_Phone").trim());
        if (a == null) return obj("code", "-1", "msg", "账号不存在");
        if (!a.pwdMd5.equalsIgnoreCase(str(b, "User_Pwd").trim())) return obj("code", "-1", "msg", "密码错误");
        return obj("code", "1", "msg", "success", "User_Phone", a.phone, "Id", a.id);
    }

    // ------------------------------------------------------------------ voice resources

    private Object accToken(Map<String, String> q) {
        String ts = q.getOrDefault("Timestamp", ""), sign = q.getOrDefault("sign", "");
        String requestId = UUID.randomUUID().toString().toUpperCase(Locale.ROOT);
        if (ts.isEmpty() || !md5(ts + setting("signSalt", "YOUR_SIGN_SALT")).equalsIgnoreCase(sign)) {
            return obj("ErrMsg", "sign error", "RequestId", requestId);
        }
        String token = hex(16);
        long expire = System.currentTimeMillis() / 1000 + 86400;
        tokens.put(token, expire);
        return obj("Token", obj("UserId", tokenUserId, "Id", token, "ExpireTime", String.valueOf(expire)),
                "RequestId", requestId, "ErrMsg", "", "NlsRequestId", hex(16));
    }

    private Object categoryList() {
        JsonArray out = new JsonArray();
        for (JsonElement c : categories) {
            JsonObject o = new JsonObject();
            o.add("id", c.getAsJsonObject().get("id"));
            o.add("name", c.getAsJsonObject().get("name"));
            out.add(o);
        }
        return obj("code", 0, "msg", "ok", "data", out);
    }

    private Object voiceList(String categoryId) {
        JsonArray voices = new JsonArray();
        for (JsonElement c : categories) {
            if (c.getAsJsonObject().get("id").getAsString().equals(categoryId)) voices = c.getAsJsonObject().getAsJsonArray("voices");
        }
        return obj("code", 0, "msg", "ok", "data", voices);
    }

    // ------------------------------------------------------------------ daily quota

    private Object quota(Map<String, String> f, boolean consume) {
        if (!signOk(f)) return obj("issucc", false, "msg", "sign error", "data", null);
        String phone = f.getOrDefault("phone", "").trim();
        if (phone.isEmpty()) return obj("issucc", false, "msg", "phone missing", "data", null);
        if (!accounts.containsKey(phone)) return obj("issucc", false, "msg", "unknown user", "data", null);
        String key = phone + "|" + LocalDate.now();
        if (consume) {
            String content = f.get("content");
            if (content == null) return obj("issucc", false, "msg", "content missing", "data", null);
            usage.merge(key, content.length(), Integer::sum);
            return obj("issucc", true, "msg", "ok", "data", null);
        }
        int used = usage.getOrDefault(key, 0);
        int allowance = settings.has("dailyAllowance") ? settings.get("dailyAllowance").getAsInt() : 1000;
        return obj("issucc", true, "msg", "ok",
                "data", obj("appname", f.getOrDefault("appname", ""), "UsedNumber", used, "notUsedNumber", Math.max(0, allowance - used)));
    }

    /** Mirrors MapToResponseUtils: fields but sign, sorted, values Base64, "k=v&..&key=KEY", SHA-1 hex. */
    private boolean signOk(Map<String, String> f) {
        String sign = f.get("sign");
        if (sign == null || sign.isEmpty()) return false;
        // A null field goes out as "" but is left out of the signed text; so try both readings.
        return sign.equalsIgnoreCase(signOf(f, true)) || sign.equalsIgnoreCase(signOf(f, false));
    }

    private String signOf(Map<String, String> f, boolean withEmpty) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(f).entrySet()) {
            if (e.getKey().equals("sign") || (!withEmpty && e.getValue().isEmpty())) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(Base64.getEncoder().encodeToString(utf8(e.getValue())));
        }
        sb.append("&key=").append(setting("signKey", "YOUR_SIGN_KEY"));
        return digestHex("SHA-1", utf8(sb.toString()));
    }

    // ------------------------------------------------------------------ upload and orders

    private Object upload(String contentType, byte[] body) {
        Object fail = obj("UploadState", "FAIL", "upload_no", "");
        String boundary = headerParam(contentType, "boundary");
        if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/") || boundary == null) return fail;
        Map<String, String> texts = new HashMap<>();
        String fileName = null;
        byte[] file = null;
        for (Object[] part : multipart(body, boundary)) {
            @SuppressWarnings("unchecked") Map<String, String> h = (Map<String, String>) part[0];
            String disp = h.getOrDefault("content-disposition", "");
            String name = headerParam(disp, "name");
            if (name == null) continue;
            byte[] data = (byte[]) part[1];
            if (name.equals("data_file")) {
                fileName = headerParam(disp, "filename");
                file = data;
            } else {
                texts.put(name, new String(data, StandardCharsets.UTF_8));
            }
        }
        if (file == null || file.length == 0) return fail;
        List<String> phones = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(texts.getOrDefault("Mobile_Phone", "")).getAsJsonArray()) {
                JsonElement m = e.getAsJsonObject().get("Mobile");
                if (m == null || !m.isJsonPrimitive() || !MOBILE.matcher(m.getAsString()).matches()) return fail;
                phones.add(m.getAsString());
            }
        } catch (RuntimeException e) {
            return fail;
        }
        if (phones.isEmpty()) return fail;
        String no = "UP" + System.currentTimeMillis() + seq.incrementAndGet();
        uploads.put(no, new Upload(no, phones, texts.getOrDefault("Bell_Name", ""), texts.getOrDefault("Bell_Text", ""),
                texts.getOrDefault("Bell_industry", ""), fileName == null ? "" : fileName, file));
        return obj("UploadState", "SUCCESS", "upload_no", no);
    }

    private Object createOrder(Map<String, String> f, String channel) {
        String uploadNo = f.getOrDefault("upload_no", "");
        if (!uploads.containsKey(uploadNo)) return obj("code", 0, "msg", "upload_no not found");
        String price = f.getOrDefault("price", "").trim();
        try {
            if (new BigDecimal(price).signum() <= 0) return obj("code", 0, "msg", "invalid price");
        } catch (NumberFormatException e) {
            return obj("code", 0, "msg", "invalid price");
        }
        String orderNo = "OD" + System.currentTimeMillis() + seq.incrementAndGet();
        orders.put(orderNo, new Order(orderNo, channel, uploadNo, price, new LinkedHashMap<>(f)));
        if (channel.equals("wechat")) return obj("code", 1, "prepay_id", "wx" + hex(14));
        String subject = f.getOrDefault("type", "");
        if (subject.isEmpty()) subject = f.getOrDefault("APPName", "order");
        return obj("code", 1, "body", "app_id=" + enc(setting("alipayAppId", "2021000000000000")) + "&out_trade_no=" + enc(orderNo)
                + "&total_amount=" + enc(price) + "&subject=" + enc(subject));
    }

    // ------------------------------------------------------------------ Tencent TextToVoice

    private Object tencent(Headers h, byte[] body) {
        String requestId = UUID.randomUUID().toString();
        String action = h.getFirst("X-TC-Action");
        // Only the X-TC-Action header is checked here. The Authorization signature, timestamp and
        // version headers that Tencent Cloud checks on every call are never read, so unsigned or
        // wrongly signed requests still get audio. Every rejection uses the code InvalidParameter,
        // not the codes Tencent returns, such as AuthFailure for a bad signature.
        if (!"TextToVoice".equalsIgnoreCase(action == null ? "" : action.trim())) return tcError("unknown action: " + action, requestId);
        JsonObject b = jsonBody(body);
        String text = str(b, "Text");
        if (text.replaceAll("<[^>]*>", "").trim().isEmpty()) return tcError("Text is empty", requestId);
        String codec = b.has("Codec") ? str(b, "Codec").toLowerCase(Locale.ROOT) : "wav";
        if (!codec.equals("wav") && !codec.equals("mp3")) return tcError("Codec must be wav or mp3", requestId);
        int sampleRate;
        double speed;
        try {
            sampleRate = b.has("SampleRate") ? b.get("SampleRate").getAsInt() : 16000;
            speed = b.has("Speed") ? b.get("Speed").getAsDouble() : 0;
        } catch (RuntimeException e) {
            return tcError("bad SampleRate or Speed", requestId);
        }
        if (sampleRate != 8000 && sampleRate != 16000) return tcError("SampleRate must be 8000 or 16000", requestId);
        if (speed < -2 || speed > 2) return tcError("Speed must be in -2..2", requestId);
        if (!text.trim().startsWith("<speak")) text = "<speak>" + text + "</speak>";
        byte[] audio;
        try {
            // The speech comes from the local espeak-ng Mandarin voice, with Speed turned into
            // words per minute (0 gives 175, 2 gives 263). VoiceType, Volume and the other voice
            // options that Tencent's TextToVoice honours are not read.
            audio = synthesize(text, (int) Math.round(175 * (1 + 0.25 * speed)), codec, sampleRate);
        } catch (Exception e) {
            return tcError("synthesis failed: " + e.getMessage(), requestId);
        }
        return obj("Response", obj("Audio", Base64.getEncoder().encodeToString(audio), "SessionId", str(b, "SessionId"), "RequestId", requestId));
    }

    private static Object tcError(String msg, String requestId) {
        return obj("Response", obj("Error", obj("Code", "InvalidParameter", "Message", msg), "RequestId", requestId));
    }

    private static byte[] synthesize(String ssml, int rate, String codec, int sampleRate) throws IOException, InterruptedException {
        File dir = new File(System.getProperty("java.io.tmpdir"));
        File in = File.createTempFile("standin-tts", ".txt", dir);
        File raw = File.createTempFile("standin-tts", ".wav", dir);
        File out = File.createTempFile("standin-tts", "." + codec, dir);
        try {
            Files.write(in.toPath(), utf8(ssml));
            run(new ProcessBuilder("espeak-ng", "-v", "cmn", "-m", "-s", String.valueOf(rate), "-f", in.getPath(), "--stdout")
                    .redirectOutput(raw), "espeak-ng");
            List<String> ff = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-hide_banner", "-loglevel", "error", "-y",
                    "-i", raw.getPath(), "-ac", "1", "-ar", String.valueOf(sampleRate)));
            ff.addAll(codec.equals("mp3") ? Arrays.asList("-c:a", "libmp3lame", "-b:a", "32k", "-f", "mp3")
                    : Arrays.asList("-c:a", "pcm_s16le", "-f", "wav"));
            ff.add(out.getPath());
            run(new ProcessBuilder(ff).redirectOutput(new File("/dev/null")), "ffmpeg");
            byte[] audio = Files.readAllBytes(out.toPath());
            if (audio.length == 0) throw new IOException("no audio produced");
            return audio;
        } finally {
            in.delete(); raw.delete(); out.delete();
        }
    }

    private static void run(ProcessBuilder pb, String what) throws IOException, InterruptedException {
        File err = File.createTempFile("standin-err", ".txt");
        try {
            Process p = pb.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).redirectError(err).start();
            if (!p.waitFor(60, TimeUnit.SECONDS)) {
                p.destroyForcibly();
                throw new IOException(what + " timed out");
            }
            if (p.exitValue() != 0) {
                String msg = new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8).trim();
                throw new IOException(what + " exit " + p.exitValue() + (msg.isEmpty() ? "" : ": " + msg));
            }
        } finally {
            err.delete();
        }
    }

    // ------------------------------------------------------------------ files

    private void serveFile(HttpExchange ex, String folder, String name, boolean head) throws IOException {
        File f = new File(new File(dataDir, folder.toLowerCase(Locale.ROOT)), name);
        if (name.isEmpty() || name.contains("..") || name.contains("/") || name.contains("\\") || !f.isFile()) {
            send(ex, 404, "application/json; charset=utf-8", utf8("{\"error\":\"not found\"}"));
            return;
        }
        String n = name.toLowerCase(Locale.ROOT);
        String type = n.endsWith(".mp3") ? "audio/mpeg" : n.endsWith(".wav") ? "audio/wav" : n.endsWith(".png") ? "image/png"
                : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        byte[] data = Files.readAllBytes(f.toPath());
        ex.getResponseHeaders().set("Content-Type", type);
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            ex.sendResponseHeaders(200, -1);
        } else {
            send(ex, 200, type, data);
        }
    }

    // ------------------------------------------------------------------ multipart

    /** Parts as {Map lower-case header -> value, byte[] content}. */
    private static List<Object[]> multipart(byte[] body, String boundary) {
        List<Object[]> parts = new ArrayList<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            pos += delim.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') break; // closing delimiter
            while (pos < body.length && (body[pos] == ' ' || body[pos] == '\t')) pos++;
            if (pos < body.length && body[pos] == '\r') pos++;
            if (pos < body.length && body[pos] == '\n') pos++;
            int hEnd = indexOf(body, new byte[]{'\r', '\n', '\r', '\n'}, pos);
            if (hEnd < 0) break;
            Map<String, String> headers = new HashMap<>();
            for (String line : new String(body, pos, hEnd - pos, StandardCharsets.UTF_8).split("\r\n")) {
                int c = line.indexOf(':');
                if (c > 0) headers.put(line.substring(0, c).trim().toLowerCase(Locale.ROOT), line.substring(c + 1).trim());
            }
            int start = hEnd + 4, end = -1, next;
            String len = headers.get("content-length");
            if (len != null) {
                try {
                    int l = Integer.parseInt(len.trim());
                    if (l >= 0 && start + l <= body.length) end = start + l;
                } catch (NumberFormatException ignored) {
                    // fall back to the delimiter
                }
            }
            if (end >= 0) {
                next = indexOf(body, delim, end);
            } else {
                next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
                end = next;
                if (next >= 0) next += 2;
            }
            if (next < 0) break;
            byte[] content = new byte[end - start];
            System.arraycopy(body, start, content, 0, content.length);
            parts.add(new Object[]{headers, content});
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A parameter (e.g. boundary, name, filename) of a header value like 'form-data; name="x"'. */
    private static String headerParam(String header, String param) {
        if (header == null) return null;
        for (String p : header.split(";")) {
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(param)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ helpers

    private JsonElement readJson(String name) throws IOException {
        File f = new File(dataDir, name);
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            throw new IOException("bad data file " + f + ": " + e.getMessage(), e);
        }
    }

    private String setting(String key, String def) {
        return settings.has(key) ? settings.get(key).getAsString() : def;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static JsonObject jsonBody(byte[] body) {
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            m.put(dec(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : dec(pair.substring(eq + 1)));
        }
        return m;
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[16384];
            for (int n; (n = in.read(buf)) > 0; ) {
                bo.write(buf, 0, n);
                if (bo.size() > MAX_BODY) throw new IOException("request body too large");
            }
        }
        return bo.toByteArray();
    }

    private static void sendJson(HttpExchange ex, Object o) throws IOException {
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        send(ex, 200, "application/json; charset=utf-8", utf8(GSON.toJson(o)));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(data); }
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String md5(String s) {
        return digestHex("MD5", utf8(s));
    }

    private static String digestHex(String alg, byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(alg).digest(data)) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }
}

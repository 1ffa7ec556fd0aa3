/*
 * Stand-in for the app's REST backend (the user, exercise, ranking, setting, weather, notification
 * and upload services that the literal URLs in rest/*, mediator/* and util/ImageTransferUtil
 * name). Those hosts are placeholders that can't be reached: the app is pointed here through the
 * JVM's HTTP proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=<port>), so every request
 * arrives with the full URL as its request URI and is routed by the ending of its path. The https
 * URLs come through the JVM's HTTPS proxy setting (https.proxyHost=127.0.0.1,
 * https.proxyPort=<TLS proxy port>): that port answers CONNECT and tunnels to an HTTPS server of
 * this stand-in, whose certificate (stubs/server/backend-tls.p12, password "backend", names the
 * app's hosts) the client is to trust (javax.net.ssl.trustStore).
 *
 * JDK only, one source file: runs alone as `java stubs/server/BackendServer.java 8080` and starts
 * in-process in tests through start(0). All state (accounts, tokens, SMS codes, runs, photos,
 * images, feedback, notification read state) is kept in memory. The newest release, the weather
 * forecasts per place and the notifications come from backend-data.properties beside this file
 * (system property backend.data overrides the path).
 *
 * Every reply is one envelope: {"code":0,"data":...} on success, {"code":<error>,"msg":"..."}
 * otherwise; the codes are those the app's core.MCMessage knows. The payloads of user/login,
 * user/thirdLogin and user/updateUser with a portrait are Base64 of their UTF-8 JSON text, sent
 * as a JSON string in "data".
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    /** Envelope code of a success. */
    static final int OK = 0;
    // error codes, as the app's MCMessage words them
    static final int WRONG_ACCOUNT_OR_PASSWORD = 1000;
    static final int NO_SUCH_USER = 1001;
    static final int ACCOUNT_EXISTS = 1005;
    static final int NICKNAME_TAKEN = 1017;
    static final int BAD_PARAMS = 10000;
    static final int BAD_TOKEN = 10001;
    static final int BAD_PLACE = 10003;
    static final int UPLOAD_FAILED = 20001;
    static final int NO_FILE = 20002;
    static final int CODE_EXPIRED = 20004;
    static final int NO_SUCH_EMAIL = 20006;
    static final int WRONG_CODE = 20007;

    static final String HEAD_IMAGE_URL = "http://api.runapp.example/app-image/userHeadImage/";
    static final String RELEASE_URL = "http://api.example/download/";
    static final long SMS_CODE_LIFETIME = 10 * 60 * 1000L;

    /** A reply that is not a success: its code goes into the envelope. */
    static class Failure extends Exception {
        final int code;

        Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static class Account {
        int id;
        String email = "";
        String password = "";
        String nickname = "";
        String telephone = "";
        String portrait = "";
        String platformType = "";
        String platformId = "";
        String signature = "";
        int gender = -1;
        int height;
        int weight;
        long birthday;
        long createTime;
        long lastLoginTime;
        int goal;
    }

    static class Run {
        int id;
        int userId;
        long uploadStamp;
        long createTime;
        double distance;
        String json;
    }

    static class SmsCode {
        String code;
        boolean forget;
        long issued;
    }

    private final HttpServer http;
    private final HttpsServer https;
    private final ServerSocket tlsProxy;
    private final ExecutorService executor;
    private final Properties data = new Properties();
    private final File dataDir;
    private final SecureRandom random = new SecureRandom();
    private boolean verbose;

    private final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
    private final Map<String, Integer> tokens = new HashMap<String, Integer>();
    private final Map<String, SmsCode> smsCodes = new HashMap<String, SmsCode>();
    private final Map<Integer, Run> runs = new LinkedHashMap<Integer, Run>();
    private final Map<Integer, String> photos = new LinkedHashMap<Integer, String>();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private final List<String[]> feedback = new ArrayList<String[]>();
    private final Set<String> readNotifications = new HashSet<String>();
    private int nextUserId = 1;
    private int nextExerciseId = 1;
    private int nextPhotoId = 1;
    private long lastStamp;

    private BackendServer(int port) throws IOException {
        File file = dataFile();
        dataDir = file.getAbsoluteFile().getParentFile();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tlsContext(tlsFile())));
        https.setExecutor(executor);
        https.createContext("/", this::handle);
        https.start();
        tlsProxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        executor.execute(this::acceptTunnels);
    }

    private static SSLContext tlsContext(File keyStoreFile) throws IOException {
        char[] password = "backend".toCharArray();
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("no TLS key in " + keyStoreFile, e);
        }
    }

    /** Starts the stand-in on a port (0 = a free one). */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The port to give as https.proxyPort. */
    public int getTlsProxyPort() {
        return tlsProxy.getLocalPort();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        try {
            tlsProxy.close();
        } catch (IOException e) {
            // already closed
        }
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer server = start(port);
        server.verbose = true;
        System.out.println("Backend stand-in on 127.0.0.1:" + server.getPort()
                + " (point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.getPort()
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + server.getTlsProxyPort()
                + " -Djavax.net.ssl.trustStore=stubs/server/backend-tls.p12 -Djavax.net.ssl.trustStorePassword=backend)");
    }

    private static File tlsFile() throws IOException {
        for (String path : new String[] { "stubs/server/backend-tls.p12", "backend-tls.p12" }) {
            if (new File(path).isFile()) {
                return new File(path);
            }
        }
        throw new IOException("backend-tls.p12 not found (run from the project root or stubs/server)");
    }

    private static File dataFile() throws IOException {
        String set = System.getProperty("backend.data");
        String[] candidates = set != null ? new String[] { set }
                : new String[] { "stubs/server/backend-data.properties", "backend-data.properties" };
        for (String path : candidates) {
            File f = new File(path);
            if (f.isFile()) {
                return f;
            }
        }
        throw new IOException("backend data file not found: " + String.join(", ", candidates));
    }

    // ------------------------------------------------------------------ transport

    /** The TLS proxy: each CONNECT is answered and its bytes piped to and from the HTTPS server. */
    private void acceptTunnels() {
        while (!tlsProxy.isClosed()) {
            try {
                Socket client = tlsProxy.accept();
                executor.execute(() -> tunnel(client));
            } catch (IOException | RuntimeException e) {
                return; // closed by stop()
            }
        }
    }

    private void tunnel(Socket client) {
        try (Socket c = client; Socket origin = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            for (int b; !head.toString().endsWith("\r\n\r\n") && (b = in.read()) >= 0;) {
                head.append((char) b);
            }
            if (!head.toString().startsWith("CONNECT ")) {
                c.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            executor.execute(() -> pipe(origin, c));
            pipe(c, origin);
        } catch (IOException | RuntimeException e) {
            // the tunnel ends with either side
        }
    }

    /** Copies from one socket to the other until either closes, then closes both. */
    private static void pipe(Socket from, Socket to) {
        try (Socket a = from; Socket b = to) {
            InputStream in = a.getInputStream();
            OutputStream out = b.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // the other side closed
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (verbose) {
                System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
            }
            byte[] body = readAll(ex.getRequestBody());
            if ("GET".equalsIgnoreCase(ex.getRequestMethod())) {
                serveFile(ex, path);
                return;
            }
            String reply;
            try {
                String contentType = ex.getRequestHeaders().getFirst("Content-Type");
                String payload;
                synchronized (this) {
                    if (contentType != null && contentType.startsWith("multipart/form-data")) {
                        payload = upload(path, contentType, body);
                    } else {
                        payload = route(path, parseForm(new String(body, StandardCharsets.UTF_8)));
                    }
                }
                reply = "{\"code\":" + OK + (payload == null ? "" : ",\"data\":" + payload) + "}";
            } catch (Failure f) {
                reply = "{\"code\":" + f.code + ",\"msg\":" + quote(f.getMessage()) + "}";
            }
            send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** GET: stored images, and the release file named in the data file. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] bytes = null;
        if (path.contains("/userHeadImage/") || path.contains("/exerciseImage/")) {
            synchronized (this) {
                bytes = images.get(name);
            }
        } else if (path.contains("/download/") && name.equals(data.getProperty("release.file"))) {
            File f = new File(dataDir, name);
            if (f.isFile()) {
                bytes = Files.readAllBytes(f.toPath());
            }
        }
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        } else {
            String type = name.endsWith(".apk") ? "application/vnd.android.package-archive"
                    : name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
            send(ex, 200, type, bytes);
        }
    }

    /** Multipart uploads: stores the file part and answers its stored name. */
    private String upload(String path, String contentType, byte[] body) throws Failure {
        if (!path.endsWith("upload/uploadExerciseImage") && !path.endsWith("upload/uploadFiles")) {
            throw new Failure(BAD_PARAMS, "unknown upload " + path);
        }
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            throw new Failure(UPLOAD_FAILED, "no boundary");
        }
        String boundary = contentType.substring(b + 9).replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char a byte
        String delimiter = "--" + boundary;
        int at = text.indexOf(delimiter);
        while (at >= 0) {
            int headersStart = at + delimiter.length() + 2;
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            if (headersEnd < 0) {
                break;
            }
            int next = text.indexOf("\r\n" + delimiter, headersEnd);
            if (next < 0) {
                break;
            }
            String headers = text.substring(headersStart, headersEnd);
            int fn = headers.indexOf("filename=\"");
            if (fn >= 0) {
                String fileName = headers.substring(fn + 10, headers.indexOf('"', fn + 10));
                byte[] bytes = text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
                if (bytes.length == 0) {
                    throw new Failure(NO_FILE, "empty file");
                }
                int dot = fileName.lastIndexOf('.');
                String ext = dot < 0 ? ".jpg" : fileName.substring(dot).toLowerCase();
                String name = randomHex(16) + ext;
                images.put(name, bytes);
                return quote(name);
            }
            at = next + 2;
        }
        throw new Failure(NO_FILE, "no file part");
    }

    // ------------------------------------------------------------------ routing

    private String route(String path, Map<String, String> p) throws Failure {
        if (path.endsWith("user/sendSMSCode")) return sendSmsCode(p);
        if (path.endsWith("user/registerByMobile")) return registerByMobile(p);
        if (path.endsWith("user/register")) return register(p);
        if (path.endsWith("user/login")) return login(p);
        if (path.endsWith("user/thirdLogin")) return thirdLogin(p);
        if (path.endsWith("user/updateUser")) return updateUser(p);
        if (path.endsWith("user/verifyNickName")) return verifyNickname(p);
        if (path.endsWith("user/updatePhoneNo")) return updatePhoneNo(p);
        if (path.endsWith("user/resetPwd")) return resetPassword(p);
        if (path.endsWith("user/checkMobileAvailable")) return checkMobile(p);
        if (path.endsWith("user/checkEmailAvailable")) return checkEmail(p);
        if (path.endsWith("exercise/uploadExercise")) return uploadExercise(p);
        if (path.endsWith("exercise/getExercises")) return getExercises(p);
        if (path.endsWith("exercise/deleteExercise")) return deleteExercise(p);
        if (path.endsWith("exercise/getRank")) return p.containsKey("type") ? getRank(p) : getHeadRank(p);
        if (path.endsWith("exercise/getAroundUserRank")) return getAroundRank(p);
        if (path.endsWith("exercise/uploadImageInfo")) return uploadImageInfo(p);
        if (path.endsWith("setting/newVersion")) return newVersion(p);
        if (path.endsWith("setting/saveFeedBack")) return saveFeedback(p);
        if (path.endsWith("weather/getWeatherByPlace")) return weather(p);
        if (path.endsWith("notification/getNotificationsByUserId")) return notifications(p);
        if (path.endsWith("notification/readNotification")) return readNotification(p);
        if (path.endsWith("notification/getCountNotReadByUserId")) return countNotRead(p);
        throw new Failure(BAD_PARAMS, "unknown service " + path);
    }

    // ------------------------------------------------------------------ users

    private String sendSmsCode(Map<String, String> p) throws Failure {
        String telephone = required(p, "telephone");
        boolean forget = "1".equals(p.get("isForget"));
        Account owner = byTelephone(telephone);
        if (forget && owner == null) {
            throw new Failure(NO_SUCH_USER, "no account with " + telephone);
        }
        if (!forget && owner != null) {
            throw new Failure(ACCOUNT_EXISTS, telephone + " has an account");
        }
        SmsCode code = new SmsCode();
        code.code = String.format("%06d", random.nextInt(1000000));
        code.forget = forget;
        code.issued = System.currentTimeMillis();
        // No SMS is sent: the code is kept per number, a newer one replacing it, and printed only
        // when verbose; smsSentTo hands it to tests.
        smsCodes.put(telephone, code);
        if (verbose) {
            System.out.println("SMS to " + telephone + ": " + code.code);
        }
        return null; // the code goes to the phone alone
    }

    /** The SMS code last sent to a number (what its phone shows), or null. */
    public synchronized String smsSentTo(String telephone) {
        SmsCode code = smsCodes.get(telephone);
        return code == null ? null : code.code;
    }

    /** The number must have a live code of that kind, and the code sent along must match. Uses it up. */
    private void useSmsCode(Map<String, String> p, String telephone, boolean forget) throws Failure {
        SmsCode code = smsCodes.get(telephone);
        if (code == null || code.forget != forget
                || System.currentTimeMillis() - code.issued > SMS_CODE_LIFETIME) {
            throw new Failure(CODE_EXPIRED, "no live code for " + telephone);
        }
        if (!code.code.equals(p.get("smsCode"))) {
            throw new Failure(WRONG_CODE, "wrong code");
        }
        smsCodes.remove(telephone);
    }

    private String registerByMobile(Map<String, String> p) throws Failure {
        String telephone = required(p, "telephone");
        String password = required(p, "password");
        if (byTelephone(telephone) != null) {
            throw new Failure(ACCOUNT_EXISTS, telephone + " has an account");
        }
        useSmsCode(p, telephone, false);
        Account a = newAccount();
        a.telephone = telephone;
        a.password = password;
        return "{\"token\":" + quote(newToken(a)) + ",\"userId\":" + a.id + "}";
    }

    private String register(Map<String, String> p) throws Failure {
        String email = required(p, "account");
        String password = required(p, "password");
        if (byEmail(email) != null || byTelephone(email) != null) {
            throw new Failure(ACCOUNT_EXISTS, email + " has an account");
        }
        Account a = newAccount();
        a.email = email;
        a.password = password;
        return null;
    }

    private String login(Map<String, String> p) throws Failure {
        String account = required(p, "account");
        String password = p.get("password");
        Account a = byEmail(account);
        if (a == null) {
            a = byTelephone(account);
        }
        if (a == null || !a.password.equalsIgnoreCase(password == null ? "" : password)) {
            throw new Failure(WRONG_ACCOUNT_OR_PASSWORD, "wrong account or password");
        }
        return encoded(loginReply(a, null));
    }

    private String thirdLogin(Map<String, String> p) throws Failure {
        // The identity is the (encrypted) access token as sent; its first login makes an account.
        String identity = required(p, "accessToken");
        Account a = null;
        for (Account each : accounts.values()) {
            if (identity.equals(each.platformId)) {
                a = each;
            }
        }
        boolean first = a == null;
        if (first) {
            a = newAccount();
            a.platformType = "qq";
            a.platformId = identity;
        }
        return encoded(loginReply(a, first ? "-1" : "1"));
    }

    private String loginReply(Account a, String first) {
        a.lastLoginTime = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder("{\"token\":").append(quote(newToken(a)));
        sb.append(",\"user\":{\"id\":").append(a.id)
                .append(",\"email\":").append(quote(a.email))
                .append(",\"password\":").append(quote(a.password))
                .append(",\"nickname\":").append(quote(a.nickname))
                .append(",\"telephone\":").append(quote(a.telephone))
                .append(",\"portrait\":").append(quote(portraitUrl(a)))
                .append(",\"platformType\":").append(quote(a.platformType))
                .append(",\"platformId\":").append(quote(a.platformId))
                .append(",\"signature\":").append(quote(a.signature))
                .append(",\"genderCode\":").append(a.gender)
                .append(",\"height\":").append(a.height)
                .append(",\"weight\":").append(a.weight)
                .append(",\"birthday\":").append(a.birthday)
                .append(",\"createTime\":").append(a.createTime)
                .append(",\"lastLoginTime\":").append(a.lastLoginTime).append('}');
        sb.append(",\"userSettingsInfo\":{\"goal\":").append(a.goal).append('}');
        if (first != null) {
            sb.append(",\"first\":").append(first);
        }
        return sb.append('}').toString();
    }

    private String updateUser(Map<String, String> p) throws Failure {
        Account a = user(p);
        String nickname = p.get("nickname");
        if (nickname != null) {
            checkNickname(a, nickname);
        }
        String portrait = p.get("portrait");
        if (portrait != null && !images.containsKey(portrait)) {
            throw new Failure(NO_FILE, "no uploaded image " + portrait);
        }
        try {
            if (p.containsKey("gender")) a.gender = Integer.parseInt(p.get("gender"));
            if (p.containsKey("birthday")) a.birthday = Long.parseLong(p.get("birthday"));
            if (p.containsKey("weight")) a.weight = Integer.parseInt(p.get("weight"));
            if (p.containsKey("height")) a.height = Integer.parseInt(p.get("height"));
            if (p.containsKey("goal")) a.goal = Integer.parseInt(p.get("goal"));
        } catch (NumberFormatException e) {
            throw new Failure(BAD_PARAMS, "not a number: " + e.getMessage());
        }
        if (nickname != null) a.nickname = nickname;
        if (p.containsKey("signature")) a.signature = p.get("signature");
        if (portrait == null) {
            return null;
        }
        a.portrait = portrait;
        return encoded("{\"headImageUrl\":" + quote(portraitUrl(a)) + "}");
    }

    private void checkNickname(Account self, String nickname) throws Failure {
        for (Account each : accounts.values()) {
            if (each != self && !nickname.isEmpty() && nickname.equals(each.nickname)) {
                throw new Failure(NICKNAME_TAKEN, nickname + " is taken");
            }
        }
    }

    private String verifyNickname(Map<String, String> p) throws Failure {
        Integer userId = tokens.get(p.get("token"));
        checkNickname(userId == null ? null : accounts.get(userId), required(p, "nickname"));
        return null;
    }

    private String updatePhoneNo(Map<String, String> p) throws Failure {
        Account a = user(p);
        String telephone = required(p, "telephone");
        Account owner = byTelephone(telephone);
        if (owner != null && owner != a) {
            throw new Failure(ACCOUNT_EXISTS, telephone + " has an account");
        }
        useSmsCode(p, telephone, false);
        a.telephone = telephone;
        return null;
    }

    private String resetPassword(Map<String, String> p) throws Failure {
        String telephone = required(p, "telephone");
        Account a = byTelephone(telephone);
        if (a == null) {
            throw new Failure(NO_SUCH_USER, "no account with " + telephone);
        }
        String password = required(p, "password");
        useSmsCode(p, telephone, true);
        a.password = password;
        return null;
    }

    private String checkMobile(Map<String, String> p) throws Failure {
        if (byTelephone(required(p, "telephone")) == null) {
            throw new Failure(NO_SUCH_USER, "no account with that number");
        }
        return null;
    }

    private String checkEmail(Map<String, String> p) throws Failure {
        if (byEmail(required(p, "email")) == null) {
            throw new Failure(NO_SUCH_EMAIL, "no account with that address");
        }
        return null;
    }

    private Account newAccount() {
        Account a = new Account();
        a.id = nextUserId++;
        a.createTime = System.currentTimeMillis();
        accounts.put(a.id, a);
        return a;
    }

    private String newToken(Account a) {
        String token = randomHex(16);
        tokens.put(token, a.id);
        return token;
    }

    private Account user(Map<String, String> p) throws Failure {
        Integer id = tokens.get(p.get("token"));
        if (id == null) {
            throw new Failure(BAD_TOKEN, "unknown token");
        }
        return accounts.get(id);
    }

    private Account byTelephone(String telephone) {
        for (Account a : accounts.values()) {
            if (!a.telephone.isEmpty() && a.telephone.equals(telephone)) return a;
        }
        return null;
    }

    private Account byEmail(String email) {
        for (Account a : accounts.values()) {
            if (!a.email.isEmpty() && a.email.equalsIgnoreCase(email)) return a;
        }
        return null;
    }

    private static String portraitUrl(Account a) {
        return a.portrait.isEmpty() ? "" : HEAD_IMAGE_URL + a.portrait;
    }

    // ------------------------------------------------------------------ runs

    private String uploadExercise(Map<String, String> p) throws Failure {
        Account a = user(p);
        String json = required(p, "exercise").trim();
        if (!json.startsWith("{")) {
            throw new Failure(BAD_PARAMS, "exercise is not a JSON object");
        }
        long createTime = (long) number(json, "createTime");
        Run run = null;
        for (Run each : runs.values()) { // the same run sent again keeps its id
            if (each.userId == a.id && each.createTime == createTime) run = each;
        }
        if (run == null) {
            run = new Run();
            run.id = nextExerciseId++;
            run.userId = a.id;
            run.createTime = createTime;
            runs.put(run.id, run);
        }
        run.distance = number(json, "distance");
        run.uploadStamp = stamp();
        run.json = setMember(setMember(json, "id", String.valueOf(run.id)), "userId", String.valueOf(a.id));
        return "{\"exerciseId\":" + run.id + "}";
    }

    private String getExercises(Map<String, String> p) throws Failure {
        Account a = user(p);
        long begin = longParam(p, "begin", 0);
        int pageIndex = (int) longParam(p, "pageIndex", 0);
        int pageSize = Math.max(1, (int) longParam(p, "pageSize", 10));
        long now = stamp();
        List<Run> mine = new ArrayList<Run>();
        for (Run run : runs.values()) {
            if (run.userId == a.id && run.uploadStamp > begin && run.uploadStamp <= now) mine.add(run);
        }
        int pageCount = (mine.size() + pageSize - 1) / pageSize;
        StringBuilder sb = new StringBuilder("{\"pageCount\":").append(pageCount)
                .append(",\"currentTime\":").append(now).append(",\"exercises\":[");
        for (int i = pageIndex * pageSize; i >= 0 && i < Math.min(mine.size(), (pageIndex + 1) * pageSize); i++) {
            sb.append(i > pageIndex * pageSize ? "," : "").append(withPhotos(mine.get(i)));
        }
        return sb.append("]}").toString();
    }

    /** The run as uploaded, its photos being those whose info was uploaded for it since. */
    private String withPhotos(Run run) {
        StringBuilder list = new StringBuilder();
        for (String photo : photos.values()) {
            if ((int) number(photo, "exerciseId") == run.id) {
                list.append(list.length() > 0 ? "," : "").append(photo);
            }
        }
        return list.length() == 0 ? run.json : setMember(run.json, "exercisePhotos", "[" + list + "]");
    }

    private String deleteExercise(Map<String, String> p) throws Failure {
        Account a = user(p);
        int id = (int) longParam(p, "exerciseId", 0);
        Run run = runs.get(id);
        if (run != null && run.userId != a.id) {
            throw new Failure(BAD_TOKEN, "not your run");
        }
        runs.remove(id);
        return null;
    }

    private String uploadImageInfo(Map<String, String> p) throws Failure {
        String json = required(p, "exercisePhoto").trim();
        if (!json.startsWith("{")) {
            throw new Failure(BAD_PARAMS, "exercisePhoto is not a JSON object");
        }
        String serverPath = member(json, "serverPath");
        if (serverPath == null || !images.containsKey(unquote(serverPath))) {
            throw new Failure(NO_FILE, "the photo's image was not uploaded");
        }
        int id = nextPhotoId++;
        photos.put(id, setMember(json, "id", String.valueOf(id)));
        return "{\"exercisePhotoId\":" + id + "}";
    }

    /** A clock that never gives the same value twice, so "uploaded after begin" is exact. */
    private long stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }

    // ------------------------------------------------------------------ rankings

    /** Users who ran in the current week (type 0) or month (type 1), longest distance first. */
    private List<long[]> standings(int type) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (type == 0) {
            int back = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7; // days since Monday
            c.add(Calendar.DAY_OF_MONTH, -back);
        } else {
            c.set(Calendar.DAY_OF_MONTH, 1);
        }
        long from = c.getTimeInMillis();
        c.add(type == 0 ? Calendar.WEEK_OF_YEAR : Calendar.MONTH, 1);
        long to = c.getTimeInMillis();
        Map<Integer, Double> sums = new TreeMap<Integer, Double>();
        for (Run run : runs.values()) {
            if (run.createTime >= from && run.createTime < to && run.distance > 0) {
                Double sum = sums.get(run.userId);
                sums.put(run.userId, (sum == null ? 0 : sum) + run.distance);
            }
        }
        List<long[]> list = new ArrayList<long[]>();
        for (Map.Entry<Integer, Double> e : sums.entrySet()) {
            list.add(new long[] { e.getKey(), Math.round(e.getValue()) });
        }
        Collections.sort(list, (x, y) -> x[1] != y[1] ? Long.compare(y[1], x[1]) : Long.compare(x[0], y[0]));
        return list;
    }

    private static int placeOf(List<long[]> standings, int userId) {
        for (int i = 0; i < standings.size(); i++) {
            if (standings.get(i)[0] == userId) return i + 1;
        }
        return standings.size() + 1;
    }

    private String rankEntry(int type, int sort, long[] standing) {
        Account a = accounts.get((int) standing[0]);
        return "{\"type\":" + quote(String.valueOf(type)) + ",\"sort\":" + sort + ",\"userId\":" + a.id
                + ",\"nickname\":" + quote(a.nickname) + ",\"portrait\":" + quote(portraitUrl(a))
                + ",\"distance\":" + quote(String.valueOf(standing[1])) + "}";
    }

    /** One entry a period for the user: how many ran, the user's place and metres. */
    private String getHeadRank(Map<String, String> p) throws Failure {
        Account a = user(p);
        StringBuilder sb = new StringBuilder("{\"ranks\":[");
        for (int type = 0; type <= 1; type++) {
            List<long[]> standings = standings(type);
            int place = placeOf(standings, a.id);
            long metres = place <= standings.size() ? standings.get(place - 1)[1] : 0;
            sb.append(type > 0 ? "," : "").append("{\"type\":").append(quote(String.valueOf(type)))
                    .append(",\"best\":").append(quote(String.valueOf(standings.size())))
                    .append(",\"sort\":").append(place)
                    .append(",\"distance\":").append(quote(String.valueOf(metres))).append('}');
        }
        return sb.append("]}").toString();
    }

    private String getRank(Map<String, String> p) throws Failure {
        user(p);
        int type = (int) longParam(p, "type", 0);
        int pageIndex = (int) longParam(p, "pageIndex", 0);
        int pageSize = Math.max(1, (int) longParam(p, "pageSize", 10));
        List<long[]> standings = standings(type);
        StringBuilder sb = new StringBuilder("{\"pageCount\":")
                .append((standings.size() + pageSize - 1) / pageSize).append(",\"ranks\":[");
        int from = pageIndex * pageSize;
        for (int i = from; i >= 0 && i < Math.min(standings.size(), from + pageSize); i++) {
            sb.append(i > from ? "," : "").append(rankEntry(type, i + 1, standings.get(i)));
        }
        return sb.append("]}").toString();
    }

    private String getAroundRank(Map<String, String> p) throws Failure {
        Account a = user(p);
        int type = (int) longParam(p, "type", 0);
        int radius = (int) longParam(p, "radius", 5);
        List<long[]> standings = standings(type);
        int place = placeOf(standings, a.id);
        StringBuilder sb = new StringBuilder("{\"ranks\":[");
        boolean first = true;
        for (int sort = Math.max(1, place - radius); sort <= Math.min(standings.size(), place + radius); sort++) {
            sb.append(first ? "" : ",").append(rankEntry(type, sort, standings.get(sort - 1)));
            first = false;
        }
        return sb.append("]}").toString();
    }

    // ------------------------------------------------------------------ settings, weather, notifications

    private String newVersion(Map<String, String> p) throws Failure {
        String file = data.getProperty("release.file", "");
        StringBuilder sb = new StringBuilder("{\"appVersion\":{\"versionCode\":")
                .append(Integer.parseInt(data.getProperty("release.versionCode", "0").trim()))
                .append(",\"newVersion\":").append(quote(data.getProperty("release.versionName", "")))
                .append(",\"updateUrl\":").append(quote(file.isEmpty() ? "" : RELEASE_URL + file))
                .append(",\"isForcedUpdating\":").append(Integer.parseInt(data.getProperty("release.forced", "0").trim()))
                .append(",\"createTime\":").append(quote(data.getProperty("release.createTime", "")))
                .append(",\"updateDescList\":[");
        for (int i = 1; data.getProperty("release.desc." + i) != null; i++) {
            sb.append(i > 1 ? "," : "").append("{\"desc\":").append(quote(data.getProperty("release.desc." + i))).append('}');
        }
        return sb.append("]}}").toString();
    }

    private String saveFeedback(Map<String, String> p) throws Failure {
        String content = required(p, "content");
        Integer userId = tokens.get(p.get("token")); // visitors may write too
        feedback.add(new String[] { String.valueOf(userId == null ? 0 : userId), p.get("type"), content });
        if (verbose) {
            System.out.println("feedback from user " + (userId == null ? 0 : userId) + ": " + content);
        }
        return null;
    }

    /** Seven days of forecasts from the date; each place lists its days, taken in turn by date. */
    private String weather(Map<String, String> p) throws Failure {
        String place = required(p, "place");
        List<String> days = new ArrayList<String>();
        for (String key : new String[] { place, place.endsWith("市") ? place.substring(0, place.length() - 1) : place + "市" }) {
            for (int i = 1; data.getProperty("weather." + key + "." + i) != null; i++) {
                days.add(data.getProperty("weather." + key + "." + i));
            }
            if (!days.isEmpty()) break;
        }
        if (days.isEmpty()) {
            throw new Failure(BAD_PLACE, "no forecasts for " + place);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(format.parse(required(p, "date")));
        } catch (java.text.ParseException e) {
            throw new Failure(BAD_PARAMS, "date is not yyyy-MM-dd");
        }
        StringBuilder sb = new StringBuilder("{\"place\":").append(quote(place)).append(",\"forecasts\":[");
        for (int i = 0; i < 7; i++) {
            long epochDay = Math.floorDiv(c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET), 86400000L);
            // These are not real forecasts: each date takes the place's entry at its epoch day
            // modulo the list length, so with three entries epoch day 19000 (19000 mod 3 = 1) gets
            // the second, key .2.
            String[] f = days.get((int) Math.floorMod(epochDay, (long) days.size())).split("\\|", -1);
            sb.append(i > 0 ? "," : "").append("{\"date\":").append(quote(format.format(c.getTime())))
                    .append(",\"clouds\":").append(quote(f[0]))
                    .append(",\"temperature\":").append(quote(f.length > 1 ? f[1] : ""))
                    .append(",\"windSpeed\":").append(quote(f.length > 2 ? f[2] : ""))
                    .append(",\"wear\":").append(quote(f.length > 3 ? f[3] : "")).append('}');
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return sb.append("]}").toString();
    }

    /** Notification ids from the data file, newest (highest id) first. */
    private List<Integer> notificationIds() {
        List<Integer> ids = new ArrayList<Integer>();
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith("notification.") && key.endsWith(".title")) {
                ids.add(Integer.parseInt(key.substring(13, key.length() - 6)));
            }
        }
        Collections.sort(ids, Collections.reverseOrder());
        return ids;
    }

    private String notifications(Map<String, String> p) throws Failure {
        Account a = user(p);
        int pageIndex = (int) longParam(p, "pageIndex", 0);
        int pageSize = Math.max(1, (int) longParam(p, "pageSize", 10));
        List<Integer> ids = notificationIds();
        StringBuilder sb = new StringBuilder("{\"pageCount\":").append((ids.size() + pageSize - 1) / pageSize)
                .append(",\"userNotifications\":[");
        int from = pageIndex * pageSize;
        for (int i = from; i >= 0 && i < Math.min(ids.size(), from + pageSize); i++) {
            int id = ids.get(i);
            String n = "notification." + id + ".";
            sb.append(i > from ? "," : "").append("{\"id\":").append(id)
                    .append(",\"isRead\":").append(readNotifications.contains(a.id + ":" + id) ? 1 : 0)
                    .append(",\"notification\":{\"id\":").append(id)
                    .append(",\"title\":").append(quote(data.getProperty(n + "title")))
                    .append(",\"description\":").append(quote(data.getProperty(n + "description", "")))
                    .append(",\"linkUrl\":").append(quote(data.getProperty(n + "linkUrl", "")))
                    .append(",\"sendTime\":").append(quote(sendTime(data.getProperty(n + "sendTime", "")))).append("}}");
        }
        return sb.append("]}").toString();
    }

    /** The data file's "yyyy-MM-dd HH:mm:ss" as epoch milliseconds, which the app reads. */
    private static String sendTime(String text) throws Failure {
        try {
            return text.isEmpty() ? "" : String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime());
        } catch (java.text.ParseException e) {
            throw new Failure(BAD_PARAMS, "sendTime is not yyyy-MM-dd HH:mm:ss: " + text);
        }
    }

    private String readNotification(Map<String, String> p) throws Failure {
        Account a = user(p);
        int id = (int) longParam(p, "userNotificationId", 0);
        if (!notificationIds().contains(id)) {
            throw new Failure(BAD_PARAMS, "no notification " + id);
        }
        readNotifications.add(a.id + ":" + id);
        return "{\"msg\":\"success\"}";
    }

    private String countNotRead(Map<String, String> p) throws Failure {
        Account a = user(p);
        int count = 0;
        for (int id : notificationIds()) {
            if (!readNotifications.contains(a.id + ":" + id)) count++;
        }
        return "{\"countNotRead\":" + count + "}";
    }

    // ------------------------------------------------------------------ small helpers

    private static String required(Map<String, String> p, String key) throws Failure {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new Failure(BAD_PARAMS, key + " is missing");
        }
        return value;
    }

    private static long longParam(Map<String, String> p, String key, long def) throws Failure {
        String value = p.get(key);
        if (value == null || value.isEmpty()) return def;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new Failure(BAD_PARAMS, key + " is not a number");
        }
    }

    private String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    /** The Base64 of a payload's UTF-8 text, as a JSON string. */
    private static String encoded(String json) {
        return quote(Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
    }

    static String quote(String s) {
        if (s == null) return "\"\"";
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
                    else sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }

    private static String unquote(String raw) {
        raw = raw.trim();
        if (raw.length() < 2 || raw.charAt(0) != '"') return raw;
        return raw.substring(1, raw.length() - 1).replace("\\\"", "\"").replace("\\/", "/").replace("\\\\", "\\");
    }

    /** A top-level number of a JSON object (0 when absent or not a number). */
    private static double number(String json, String key) {
        String raw = member(json, key);
        try {
            return raw == null ? 0 : Double.parseDouble(unquote(raw));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The raw text of a top-level member of a JSON object, or null. */
    static String member(String json, String key) {
        int[] span = memberSpan(json, key);
        return span == null ? null : json.substring(span[0], span[1]);
    }

    /** The JSON object with a top-level member set to a raw value (added when absent). */
    static String setMember(String json, String key, String raw) {
        int[] span = memberSpan(json, key);
        if (span != null) {
            return json.substring(0, span[0]) + raw + json.substring(span[1]);
        }
        int open = json.indexOf('{');
        boolean empty = json.substring(open + 1).trim().startsWith("}");
        return json.substring(0, open + 1) + quote(key) + ":" + raw + (empty ? "" : ",") + json.substring(open + 1);
    }

    /** Start and end of a top-level member's value; walks the members, skipping nested values whole. */
    private static int[] memberSpan(String json, String key) {
        int i = skipSpace(json, json.indexOf('{') + 1);
        while (i > 0 && i < json.length() && json.charAt(i) == '"') {
            int keyEnd = skipValue(json, i);
            String name = unquote(json.substring(i, keyEnd));
            int start = skipSpace(json, skipSpace(json, keyEnd) + 1); // past ':'
            int end = skipValue(json, start);
            if (name.equals(key)) {
                return new int[] { start, end };
            }
            i = skipSpace(json, end);
            if (i >= json.length() || json.charAt(i) != ',') break;
            i = skipSpace(json, i + 1);
        }
        return null;
    }

    private static int skipSpace(String s, int i) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        return i;
    }

    /** The index just past the JSON value that starts at i. */
    private static int skipValue(String s, int i) {
        int depth = 0;
        boolean inString = false;
        for (; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (inString) {
                if (ch == '\\') i++;
                else if (ch == '"') {
                    inString = false;
                    if (depth == 0) return i + 1;
                }
            } else if (ch == '"') {
                inString = true;
            } else if (ch == '{' || ch == '[') {
                depth++;
            } else if (ch == '}' || ch == ']') {
                if (depth == 0) return i;
                if (--depth == 0) return i + 1;
            } else if (depth == 0 && (ch == ',' || Character.isWhitespace(ch))) {
                return i;
            }
        }
        return i;
    }
}

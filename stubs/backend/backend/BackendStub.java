/*
 * Stand-in for the app's backend (Urls.BASE_URL_ONLINE), which can't be had here (see README).
 * A small HTTP server on a free loopback port that answers AppApi's form POSTs with ResultBean
 * JSON and serves the captcha image and the update archive, keeping real state: codes, captchas,
 * SMS codes, users, tokens, fingerprints and the version it offers. There is no SMS gateway and
 * nobody reads the captcha image here, so both codes are printed and kept for the caller.
 */
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class BackendStub {

    private static final String CAPTCHA_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    /** code -> the captcha last shown for it (null until its image is asked for) */
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    /** phone -> the SMS code sent to it, and the code it was asked under */
    private final Map<String, String[]> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> users = new ConcurrentHashMap<>();
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    public final Map<String, String> fingerprints = new ConcurrentHashMap<>();

    /** The version offered by appconfig/current; by default the app's own, so no update. */
    public volatile int offeredVersionCode = 10;
    public volatile int forceUpdate = 0;
    public volatile String updateContent = "修复已知问题";
    public volatile byte[] archive = new byte[0];

    public BackendStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public String captchaFor(String code) {
        return captchas.get(code);
    }

    public String smsCodeFor(String phone) {
        String[] sent = smsCodes.get(phone);
        return sent == null ? null : sent[0];
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        switch (path) {
            case "/wxapi/user/wap/showCaptchPic":
                if (!captchas.containsKey(params.getOrDefault("code", ""))) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "image/png", captcha(params.get("code")));
                }
                return;
            case "/download/update.apk":
                send(exchange, 200, "application/vnd.android.package-archive", archive);
                return;
            case "/wxapi/user/wap/generatecode":
                String code = UUID.randomUUID().toString().replace("-", "");
                captchas.put(code, "");
                result(exchange, 0, null, code);
                return;
            case "/wxapi/user/wap/sendcode":
                sendCode(exchange, params);
                return;
            case "/wxapi/user/wap/login":
                login(exchange, params);
                return;
            case "/wxapi/appconfig/current":
                Map<String, Object> info = new HashMap<>();
                info.put("versionCode", offeredVersionCode);
                info.put("forceUpdate", forceUpdate);
                info.put("updateContent", updateContent);
                info.put("addr", url() + "download/update.apk");
                info.put("device", params.get("device"));
                result(exchange, 0, null, info);
                return;
            case "/wxapi/common/generatetoken":
                String token = UUID.randomUUID().toString();
                tokens.put(token, params.toString());
                result(exchange, 0, null, token);
                return;
            case "/wxapi/common/uploadfinger":
                fingerprints.put(params.getOrDefault("code", ""), params.toString());
                result(exchange, 0, null, null);
                return;
            default:
                send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private void sendCode(HttpExchange exchange, Map<String, String> params) throws IOException {
        String phone = params.get("userphone");
        String captcha = captchas.get(params.getOrDefault("code", ""));
        String typed = params.get("captchaCode");
        if (phone == null || !phone.matches("1\\d{10}")) {
            result(exchange, 1, "手机号格式不正确", null);
        } else if (captcha == null || captcha.isEmpty() || typed == null || !captcha.equalsIgnoreCase(typed)) {
            result(exchange, 2, "图片校验码错误", null);
        } else {
            String sms = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(phone, new String[]{sms, params.get("code")});
            System.out.println("[backend] SMS code for " + phone + ": " + sms);
            result(exchange, 0, "发送成功", null);
        }
    }

    private void login(HttpExchange exchange, Map<String, String> params) throws IOException {
        String phone = params.get("userphone");
        String[] sent = phone == null ? null : smsCodes.get(phone);
        if (sent == null || !sent[0].equals(params.get("verifycode")) || !sent[1].equals(params.get("code"))) {
            result(exchange, 3, "验证码错误", null);
            return;
        }
        smsCodes.remove(phone);
        Map<String, Object> user = users.computeIfAbsent(phone, p -> {
            Map<String, Object> u = new HashMap<>();
            u.put("phone", p);
            u.put("nickName", "用户" + p.substring(7));
            u.put("shareKey", UUID.randomUUID().toString().substring(0, 8));
            return u;
        });
        result(exchange, 0, "登录成功", user);
    }

    /** A new random captcha for the code each time, drawn as a PNG. */
    private byte[] captcha(String code) throws IOException {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            text.append(CAPTCHA_LETTERS.charAt(random.nextInt(CAPTCHA_LETTERS.length())));
        }
        captchas.put(code, text.toString());
        System.out.println("[backend] captcha for " + code + ": " + text);
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.drawString(text.toString(), 30, 25);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private void result(HttpExchange exchange, int status, String msg, Object data) throws IOException {
        Map<String, Object> body = new HashMap<>();
        body.put("status", status);
        body.put("msg", msg);
        body.put("data", data);
        send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}

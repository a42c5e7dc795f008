/*
 * Stand-in for the ad-wall SDK's ad server: an HTTP server on 127.0.0.1 with a fixed catalogue that
 * answers the ad list (at most the request's limit), the click redirects to market://, the wall's
 * pictures and the WebView ad unit's page; it keeps every request's path and query.
 */
package com.rendalia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class AdWallServer {
    /** campaign id, package, title, category, payout, rating, installs */
    static final String[][] ADS = {
            {"g1", "com.example.puzzle", "Puzzle Land", "game-puzzle", "1.20$", "4.5", "1,000,000+"},
            {"g2", "com.example.racer", "Street Racer", "game-racing", "2.40$", "4.1", "500,000+"},
            {"g3", "com.example.chess", "Chess Master", "game-board", "0.35$", "4.7", "5,000,000+"},
            {"g4", "com.example.words", "Word Hunt", "game-word", "0.90$", "4.2", "100,000+"},
            {"g5", "com.example.tower", "Tower Guard", "game-strategy", "1.75$", "4.0", "1,000,000+"},
            {"g6", "com.example.runner", "Jungle Run", "game-arcade", "0.60$", "3.9", "10,000,000+"},
            {"a1", "com.example.notes", "Quick Notes", "productivity", "0.80$", "4.6", "1,000,000+"},
            {"a2", "com.example.weather", "Weather Now", "weather", "1.10$", "4.3", "5,000,000+"},
            {"a3", "com.example.cleaner", "Phone Cleaner", "tools", "3.00$", "4.0", "10,000,000+"},
            {"a4", "com.example.photo", "Photo Studio", "photography", "0.45$", "4.4", "1,000,000+"},
            {"a5", "com.example.music", "Music Box", "music", "1.50$", "4.5", "50,000,000+"},
            {"a6", "com.example.fit", "Fit Coach", "health", "0.70$", "4.1", "500,000+"},
            {"x1", "com.example.broken", "No Icon", "tools", "9.99$", "1.0", "10+"},
    };

    public final List<String> requests = new CopyOnWriteArrayList<String>();
    private HttpServer server;

    /** Starts on 127.0.0.1 (port 0: any free port) and returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The system properties that point the SDK's Urls here. */
    public void pointSdkHere() {
        System.setProperty("rendalia.adwall.url", baseUrl() + "/ads");
        System.setProperty("rendalia.adwall.res.url", baseUrl() + "/res/");
        System.setProperty("rendalia.adwall.webview.url", baseUrl() + "/webview");
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        try {
            if (path.equals("/ads")) {
                send(ex, 200, "application/json", adList(limit(query)).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/webview")) {
                send(ex, 200, "text/html", webviewPage().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/click/")) {
                redirect(ex, baseUrl() + "/track/" + path.substring(7));
            } else if (path.startsWith("/track/") && find(path.substring(7)) != null) {
                redirect(ex, "market://details?id=" + find(path.substring(7))[1]);
            } else if ((path.startsWith("/res/") || path.startsWith("/icon/")) && path.endsWith(".png")) {
                send(ex, 200, "image/png", picture(path));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    /** The first ads of the catalogue, at most limit. */
    private String adList(int limit) {
        StringBuilder sb = new StringBuilder("{\"ads\":{\"ad\":[");
        for (int i = 0; i < Math.min(limit, ADS.length); i++) {
            String[] a = ADS[i];
            sb.append(i == 0 ? "" : ",").append('{')
                    .append(field("campaignID", a[0])).append(',')
                    .append(field("packageName", a[1])).append(',')
                    .append(field("title", a[2])).append(',')
                    .append(field("description", a[2] + ": the best in " + a[3])).append(',')
                    .append(field("appCategory", a[3])).append(',')
                    .append(field("payOut", a[4])).append(',')
                    .append(field("appRating", a[5])).append(',')
                    .append(field("appInstalls", a[6])).append(',')
                    .append(field("appReviewNum", String.valueOf(1000 + i * 37))).append(',')
                    .append(field("clickURL", baseUrl() + "/click/" + a[0])).append(',')
                    .append(field("icon", a[0].startsWith("x") ? "" : baseUrl() + "/icon/" + a[0] + ".png"))
                    .append('}');
        }
        return sb.append("]}}").toString();
    }

    /** The request's limit parameter; the whole catalogue when it has none. */
    private static int limit(String query) {
        for (String param : String.valueOf(query).split("&")) {
            if (param.startsWith("limit=")) {
                return Integer.parseInt(param.substring(6));
            }
        }
        return ADS.length;
    }

    /** The ads as links that jump through the bridge; the bridge hears how many there are. */
    private String webviewPage() {
        StringBuilder sb = new StringBuilder("<html><body>");
        int n = 0;
        for (String[] a : ADS) {
            if (!a[0].startsWith("x")) {
                sb.append("<a href=\"#\" onclick=\"AvazuAdSdkJs.clickOnAndroidForJump('").append(baseUrl()).append("/click/")
                        .append(a[0]).append("')\">").append(a[2]).append("</a>");
                n++;
            }
        }
        return sb.append("<script>AvazuAdSdkJs.clickOnAndroidForNoAds(").append(n).append(")</script></body></html>").toString();
    }

    private static String field(String name, String value) {
        return "\"" + name + "\":\"" + value + "\"";
    }

    private static String[] find(String campaign) {
        for (String[] a : ADS) {
            if (a[0].equals(campaign)) {
                return a;
            }
        }
        return null;
    }

    /** A small picture with a colour taken from its name. */
    private static byte[] picture(String path) throws IOException {
        boolean wide = path.contains("background");
        BufferedImage img = new BufferedImage(wide ? 360 : 48, wide ? 120 : 48, BufferedImage.TYPE_INT_RGB);
        Color c = new Color(path.hashCode() & 0xFFFFFF);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                img.setRGB(x, y, c.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws Exception {
        AdWallServer s = new AdWallServer();
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        System.out.println("ad wall server at " + s.baseUrl() + "; start the app with -Drendalia.adwall.url="
                + s.baseUrl() + "/ads -Drendalia.adwall.res.url=" + s.baseUrl() + "/res/ -Drendalia.adwall.webview.url="
                + s.baseUrl() + "/webview");
    }
}

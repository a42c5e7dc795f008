/*
 * Stand-in for the app's package server and the AV and APX ad servers: an HTTP server on 127.0.0.1
 * that answers the app's Thrift calls on /api from the packages in a data folder (stubs/server-data),
 * serves their files on /files/ and one ad on /av and /apx.
 */
package com.rendalia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.transport.TIOStreamTransport;

import unnamed.AdSelectMode;
import unnamed.AdGateConfig;
import unnamed.AdNetworks;
import unnamed.AdSlot;
import unnamed.AdUnitInfo;
import unnamed.CategoryRecord;
import unnamed.ConfigRequest;
import unnamed.ConfigStatus;
import unnamed.DictionaryHeader;
import unnamed.DictionaryPackageInfo;
import unnamed.DictionaryPackageInfos;
import unnamed.DictionaryPackageRequest;
import unnamed.EmotionPackageDetail;
import unnamed.EmotionPackageInfo;
import unnamed.EmotionPackageInfos;
import unnamed.EmotionPackageRequest;
import unnamed.FeedbackRequest;
import unnamed.FeedbackResponse;
import unnamed.GateConfig;
import unnamed.GateType;
import unnamed.JsonUtils;
import unnamed.LanguagePackageInfo;
import unnamed.LanguagePackageInfos;
import unnamed.LanguagePackageRequest;
import unnamed.LocalizedStrings;
import unnamed.PackageData;
import unnamed.ResponseResult;
import unnamed.ServiceProtocol;
import unnamed.SkinBanner;
import unnamed.SkinPackageInfos;
import unnamed.SkinPackageRequest;
import unnamed.Stat;
import unnamed.UpdateCheckResult;
import unnamed.UpdateConfig;
import unnamed.UpdateDetail;
import unnamed.UpdateType;
import unnamed.WireStruct;
import unnamed.UpdateWrapper;

/**
 * Answers the app's Thrift calls over HTTP on the loopback address from a local data folder, and
 * gives fixed ad replies. start sets baseUrl before buildCatalogue because each catalogue URL
 * embeds it. The scan of skins, languages, dictionaries, stickers, emotions and update fills the
 * vectors and registers each linked file in files, which /files/ serves by its relative path.
 * handleCall reads the call name, decodes argument field 1 into the request that newRequest picks,
 * and answer builds the reply by reflection through struct and set. Feedback and stat calls are
 * appended as JSON lines to logs in workDir and also kept in memory.
 */
public class LocalPackageServer {

    private static final int ENABLED = ConfigStatus.ENABLED.getValue();

    private final File dataDir;
    private final File workDir;
    private final Map<String, File> files = new ConcurrentHashMap<>();
    private final List<String> feedback = new CopyOnWriteArrayList<>();
    private final List<String> stats = new CopyOnWriteArrayList<>();
    private final Vector<SkinBanner> skins = new Vector<>();
    private final Vector<LanguagePackageInfo> languages = new Vector<>();
    private final Vector<CategoryRecord> categories = new Vector<>();
    private final Vector<DictionaryPackageInfo> dictionaries = new Vector<>();
    private final Vector<EmotionPackageDetail> stickers = new Vector<>();
    private final Vector<EmotionPackageInfo> emotions = new Vector<>();
    private UpdateCheckResult update;
    private HttpServer server;
    private String baseUrl;

    public LocalPackageServer(File dataDir, File workDir) {
        this.dataDir = dataDir;
        this.workDir = workDir;
    }

    public static void main(String[] args) throws Exception {
        LocalPackageServer server = new LocalPackageServer(new File(args.length > 1 ? args[1] : "stubs/server-data"),
                new File(args.length > 2 ? args[2] : "."));
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("package server: " + server.getBaseUrl() + "/api, files under " + server.getBaseUrl() + "/files/");
    }

    /** Builds the catalogue and starts serving; port 0 takes a free port. Returns the port. */
    public synchronized int start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        buildCatalogue();
        server.createContext("/api", this::handleCall);
        server.createContext("/files/", exchange -> {
            File file = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
            if (file == null || !"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 404, new byte[0]);
            } else {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            }
        });
        server.createContext("/av", exchange -> answerAd(exchange, true));
        server.createContext("/apx", exchange -> answerAd(exchange, false));
        server.createContext("/ads/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/ads/icon.png")) {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                send(exchange, 200, Base64.getDecoder().decode(AD_ICON));
            } else if (path.equals("/ads/landing")) {
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                send(exchange, 200, "<html><body><h1>Local ad</h1></body></html>".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, new byte[0]);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** The feedback received, one JSON line each (email, content, images). */
    public List<String> getFeedback() {
        return feedback;
    }

    /** The stats received, one JSON line each (key, ids). */
    public List<String> getStats() {
        return stats;
    }

    private void buildCatalogue() throws Exception {
        files.clear(); skins.clear(); languages.clear(); categories.clear(); dictionaries.clear(); stickers.clear();
        update = null;
        int id = 0;
        for (File zip : list(new File(dataDir, "skins"), ".zip")) {
            String preview = preview(zip);
            skins.add(struct(SkinBanner.class, "id", ++id, "requestInfo", strings(baseName(zip)), "header", header(zip),
                    "imageUrl", preview, "descImgUrl", preview, "descImgUrl2", preview, "price", 0.0,
                    "offset", ENABLED, "intValue", id));
        }
        id = 0;
        for (File file : list(new File(dataDir, "languages"), "")) {
            LanguagePackageInfo info = new LanguagePackageInfo(++id, baseName(file), baseName(file), ENABLED, 0, header(file));
            languages.add(set(info, "requestInfo", strings(baseName(file))));
        }
        id = 0;
        int categoryId = 0;
        for (File dir : list(new File(dataDir, "dictionaries"), "")) {
            categories.add(struct(CategoryRecord.class, "id", ++categoryId, "requestInfo", strings(dir.getName()),
                    "intValue", categoryId));
            for (File dict : list(dir, ".dict")) {
                String[] nameAndLocale = baseName(dict).split("--");
                dictionaries.add(struct(DictionaryPackageInfo.class, "id", ++id, "categoryId", categoryId,
                        "requestInfo", strings(nameAndLocale[0]), "header", header(dict), "offset", ENABLED,
                        "langs", new Vector<>(Arrays.asList(nameAndLocale).subList(1, nameAndLocale.length))));
            }
        }
        id = 0;
        for (File zip : list(new File(dataDir, "stickers"), ".zip")) {
            String preview = preview(zip);
            stickers.add(struct(EmotionPackageDetail.class, "id", ++id, "requestInfo", strings(baseName(zip)),
                    "iconImgUrl", preview, "descImgUrl", preview, "price", 0.0, "offset", ENABLED, "intValue", id,
                    "header", header(zip)));
        }
        id = 0;
        for (File zip : list(new File(dataDir, "emotions"), ".zip")) {
            String preview = preview(zip);
            emotions.add(struct(EmotionPackageInfo.class, "id", ++id, "requestInfo", strings(baseName(zip)),
                    "iconImgUrl", preview, "descImgUrl", preview, "descImgUrl2", preview, "price", 0.0, "offset", ENABLED,
                    "intValue", id, "header", header(zip)));
        }
        for (File apk : list(new File(dataDir, "update"), ".apk")) {
            String name = baseName(apk);
            int versionCode = Integer.parseInt(name.substring(name.lastIndexOf('-') + 1));
            if (update == null || versionCode > update.getVersionCode()) {
                DictionaryHeader header = header(apk);
                update = struct(UpdateCheckResult.class, "versionCode", versionCode, "type", UpdateType.APK.getValue(),
                        "titleKey", strings("New version"), "messageKey", strings("Version " + versionCode + " is ready."),
                        "detail", set(header, "fileName", name)); // the app adds ".apk" itself
            }
        }
    }

    private void handleCall(HttpExchange exchange) throws IOException {
        byte[] reply;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            TProtocol protocol = new ServiceProtocol(new TIOStreamTransport(exchange.getRequestBody(), out));
            TMessage call = protocol.readMessageBegin();
            PackageData request = newRequest(call.name);
            protocol.readStructBegin();
            for (TField field = protocol.readFieldBegin(); field.type != TType.STOP; field = protocol.readFieldBegin()) {
                if (field.id == 1 && field.type == TType.STRUCT && request != null) {
                    request.read(protocol);
                } else {
                    TProtocolUtil.skip(protocol, field.type);
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            protocol.readMessageEnd();
            if (request == null) {
                protocol.writeMessageBegin(new TMessage(call.name, TMessageType.EXCEPTION, call.seqid));
                new TApplicationException(TApplicationException.UNKNOWN_METHOD, "unknown call " + call.name).write(protocol);
                protocol.writeMessageEnd();
            } else {
                PackageData success = answer(call.name, request);
                if (success != null) { // notifyStat gets no reply
                    protocol.writeMessageBegin(new TMessage(call.name, TMessageType.REPLY, call.seqid));
                    protocol.writeStructBegin(new TStruct(""));
                    protocol.writeFieldBegin(new TField("success", TType.STRUCT, (short) 0));
                    success.write(protocol);
                    protocol.writeFieldEnd();
                    protocol.writeFieldStop();
                    protocol.writeStructEnd();
                    protocol.writeMessageEnd();
                }
            }
            reply = out.toByteArray();
            exchange.getResponseHeaders().set("Content-Type", "application/x-thrift");
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, reply);
    }

    private static PackageData newRequest(String call) {
        switch (call) {
            case "loadConfig": return new ConfigRequest();
            case "loadSkinPackageInfos": return new SkinPackageRequest();
            case "loadLanguagePackageInfos": return new LanguagePackageRequest();
            case "loadDictionaryPackageInfos": return new DictionaryPackageRequest();
            case "loadEmotionPackageInfos": return new EmotionPackageRequest();
            case "feedback": return new FeedbackRequest();
            case "notifyStat": return new Stat();
            default: return null;
        }
    }

    private PackageData answer(String call, PackageData request) throws Exception {
        switch (call) {
            case "loadConfig":
                return struct(UpdateConfig.class, "result", ok(), "wrapper", struct(UpdateWrapper.class, "result", update, "detail", adDetail()));
            case "loadSkinPackageInfos":
                return struct(SkinPackageInfos.class, "result", ok(), "items", skins);
            case "loadLanguagePackageInfos":
                return struct(LanguagePackageInfos.class, "result", ok(), "items", languages);
            case "loadDictionaryPackageInfos":
                return struct(DictionaryPackageInfos.class, "result", ok(), "categories", categories,
                        "dictionaryInfos", dictionaries);
            case "loadEmotionPackageInfos":
                return struct(EmotionPackageInfos.class, "result", ok(), "details", stickers,
                        "infos", emotions);
            case "feedback":
                List<?> images = (List<?>) get(request, "images");
                record(feedback, "feedback.log", "email", get(request, "email"), "content", get(request, "content"),
                        "images", images == null ? 0 : images.size());
                return struct(FeedbackResponse.class, "result", ok());
            default:
                record(stats, "stat.log", "key", get(request, "key"), "ids", get(request, "ids"));
                return null;
        }
    }

    private synchronized void record(List<String> list, String fileName, Object... namesAndValues) throws IOException {
        Map<String, Object> entry = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            entry.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        String line = new String(JsonUtils.serialize(entry), StandardCharsets.UTF_8);
        workDir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(workDir, fileName), true)) {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        }
        list.add(line);
    }

    /** A 64x64 orange dot, the stand-in ads' icon. */
    private static final String AD_ICON = "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAAAu0lEQVR42u3b2Q2EMAxAwfRfAd1CBwgIAR9jaQt487fBHsMYs3r2bexPfy2j02KsiE6D8WV8KIQ/wsNARIj/BSFS+OcQkeOXI2SIX4aQKf51hIzxryK0BsgcP41QIX4KoTVApfjbCBXjbyEA6AxQOf4SAoDOAB3iTxEAAAAAAAAAAAAAAAAAAIC/xB5EAHgY9SwOwOcxH0h9Hm8M0H5DxI4QAHuCNkXtCtsWdy/gYsTNkKsxd4MuR03ROQDvdGGLrY6mLwAAAABJRU5ErkJggg==";

    /**
     * The keyboard's ad slots: a banner (AV), a push card (AV or APX at random), the gift button's
     * URL ad, and two toolbar icons (the ad wall, and APX falling back to AV). Each slot shows at
     * most once in ten minutes; the push card also at most five times a day.
     */
    private UpdateDetail adDetail() throws Exception {
        String av = System.getProperty("ads.av.url", baseUrl + "/av");
        String apx = System.getProperty("ads.apx.url", baseUrl + "/apx");
        GateConfig tenMinutes = struct(GateConfig.class, "type", GateType.INTERVAL.getValue(), "interval", 600_000L);
        AdGateConfig gate = struct(AdGateConfig.class, "gates", new Vector<>(Arrays.asList(tenMinutes)));
        AdGateConfig pushGate = struct(AdGateConfig.class, "gates", new Vector<>(Arrays.asList(tenMinutes,
                struct(GateConfig.class, "type", GateType.DAILY_CAP.getValue(), "cap", 5))));
        AdUnitInfo avUnit = adUnit(AdNetworks.AV, av, "kbd_av");
        AdUnitInfo apxUnit = adUnit(AdNetworks.APX, apx, "kbd_apx");
        AdSlot banner = adSlot("kbd_banner", 0, AdSelectMode.FIRST, gate, avUnit);
        AdSlot push = adSlot("kbd_push", 0, AdSelectMode.AdType, pushGate, avUnit, apxUnit);
        AdSlot gift = adSlot("kbd_gift", 2, AdSelectMode.FIRST, gate, adUnit(AdNetworks.CUSTOM, baseUrl + "/ads/landing", "kbd_gift"));
        AdSlot wall = adSlot("kbd_icon_wall", 0, AdSelectMode.FIRST, gate, set(adUnit(AdNetworks.CUSTOM, "", "kbd_wall"),
                "title", "Apps", "icon", "res://drawable/market", "clickUrl", "adsdk://wall"));
        AdSlot more = adSlot("kbd_icon_more", 0, AdSelectMode.FALLBACK, gate);
        set(more, "adUnitGroups", new Vector<>(Arrays.asList(new Vector<>(Arrays.asList(apxUnit)), new Vector<>(Arrays.asList(avUnit)))));
        return struct(UpdateDetail.class, "adSlots", new Vector<>(Arrays.asList(wall, more)), "currentSlot", gift,
                "primarySlot", push, "bannerSlot", banner);
    }

    private static AdUnitInfo adUnit(AdNetworks network, String url, String adId) throws Exception {
        return struct(AdUnitInfo.class, "network", network.getValue(), "weight", 1, "url", url, "adId", adId, "timeout", 10_000L);
    }

    private static AdSlot adSlot(String unitId, int adType, AdSelectMode config, AdGateConfig gate, AdUnitInfo... units) throws Exception {
        return struct(AdSlot.class, "unitId", unitId, "adType", adType, "adConfig", config.getValue(), "configKey", gate,
                "adUnits", new Vector<>(Arrays.asList(units)));
    }

    /** AV (JSON with code and data, advertiser "inmobi") or APX (JSON ads.ad) native ad, or a banner page. */
    private void answerAd(HttpExchange exchange, boolean av) throws IOException {
        String query = String.valueOf(exchange.getRequestURI().getRawQuery());
        String icon = baseUrl + "/ads/icon.png", link = baseUrl + "/ads/landing";
        if (query.matches("(.*&)?type=(banner|fullscreen)(&.*)?")) {
            String page = "<html><body style='margin:0;background:#FF9800'><a href='" + link + "' style='display:block;"
                    + "height:100%;color:#fff;font:bold 20px sans-serif;text-align:center;text-decoration:none'>"
                    + "<img src='" + icon + "' height='40' style='vertical-align:middle'> Local " + (av ? "AV" : "APX") + " ad</a>"
                    + "<script>window.AndroidSdkJs.clickOnAndroidForNoAds(1);</script></body></html>";
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            send(exchange, 200, page.getBytes(StandardCharsets.UTF_8));
            return;
        }
        String ad = "{\"title\":\"Local " + (av ? "AV" : "APX") + " ad\",\"icon\":\"" + icon + "\",\"clkurl\":\"" + link + "\"";
        String json = av ? "{\"code\":0,\"data\":[{\"advname\":\"inmobi\",\"ads\":[" + ad
                + ",\"tracking_js\":{\"contextCode\":\"<html><body></body></html>\",\"on_impression\":\"void(0)\",\"on_click\":\"void(0)\"}}]}]}"
                : "{\"ads\":{\"ad\":[" + ad + "}]}}";
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static File[] list(File dir, final String suffix) {
        File[] found = dir.listFiles(f -> suffix.isEmpty() ? !f.getName().endsWith(".png") : f.getName().endsWith(suffix));
        if (found == null) {
            return new File[0];
        }
        Arrays.sort(found);
        return found;
    }

    private static String baseName(File file) {
        String name = file.getName();
        return name.indexOf('.') < 0 ? name : name.substring(0, name.lastIndexOf('.'));
    }

    private String url(File file) {
        String path = dataDir.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
        files.put(path, file);
        return baseUrl + "/files/" + path;
    }

    private String preview(File file) {
        File png = new File(file.getParentFile(), baseName(file) + ".png");
        return png.isFile() ? url(png) : null;
    }

    private DictionaryHeader header(File file) throws Exception {
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
            md5.append(String.format("%02x", b));
        }
        return new DictionaryHeader(file.getName(), url(file), md5.toString(), file.length(), file.lastModified(), 0);
    }

    private static LocalizedStrings strings(String text) {
        Hashtable<String, String> strings = new Hashtable<>();
        strings.put("zz", text);
        LocalizedStrings localized = new LocalizedStrings();
        localized.setStrings(strings);
        return localized;
    }

    private static ResponseResult ok() throws Exception {
        return struct(ResponseResult.class, "code", ConfigStatus.SUCCESS.getValue(), "message", "ok");
    }

    private static <T> T struct(Class<T> type, Object... namesAndValues) throws Exception {
        return set(type.newInstance(), namesAndValues);
    }

    private static <T> T set(T struct, Object... namesAndValues) throws Exception {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            field(struct, (String) namesAndValues[i]).set(struct, namesAndValues[i + 1]);
        }
        return struct;
    }

    private static Object get(Object struct, String name) throws Exception {
        return field(struct, name).get(struct);
    }

    private static Field field(Object struct, String name) throws NoSuchFieldException {
        Field field = WireStruct.declaredField(struct.getClass(), name);
        field.setAccessible(true);
        return field;
    }
}

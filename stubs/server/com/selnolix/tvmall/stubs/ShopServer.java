/*
 * Stand-in for the shop server (it can't be had here): a small HTTP server that answers both the
 * current (/kkshoppingServer/…) and the legacy (/kkshoppingserver/…) paths from stubs/shop-data.json,
 * computing each answer from the request (after a network's latency), and serves the files the data names (placeholder
 * posters, small video and upgrade files). Run by the start command and the tests.
 */
package com.selnolix.tvmall.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopServer {

    public static final int PORT = 8090;
    private static final long LATENCY_MS = 100;
    private static ShopServer running;

    private final HttpServer server;
    private final String base;
    private final File stubs;
    private volatile JsonObject data;
    /** Every request path the server answered, in order. */
    public final List<String> requests = new ArrayList<>();

    private ShopServer(File stubs, int port) throws IOException {
        this.stubs = stubs;
        this.base = "http://127.0.0.1:" + port;
        useVariant(System.getProperty("shop.variant"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.createContext("/", this::handle);
        server.start();
    }

    private JsonObject read(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(stubs, name).toPath()), StandardCharsets.UTF_8);
        return new JsonParser().parse(text.replace("{base}", base)).getAsJsonObject();
    }

    /**
     * Answers from shop-data.json with the parts that shop-data-&lt;variant&gt;.json holds in place of
     * its own (the server's data changed), or from shop-data.json alone for null.
     */
    public void useVariant(String variant) throws IOException {
        JsonObject next = read("shop-data.json");
        if (variant != null) {
            for (Map.Entry<String, JsonElement> part : read("shop-data-" + variant + ".json").entrySet()) {
                next.add(part.getKey(), part.getValue());
            }
        }
        data = next;
    }

    /** Starts the server once per process on PORT, with the data beside the working folder. */
    public static synchronized ShopServer start() throws IOException {
        if (running == null) {
            running = new ShopServer(new File(System.getProperty("stubs.dir", "stubs")), PORT);
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        synchronized (requests) {
            requests.add(path);
        }
        try {
            if (path.startsWith("/files/") || path.startsWith("/video/")) {
                File file = new File(stubs, "files/" + path.substring(path.lastIndexOf('/') + 1));
                if (!file.exists()) {
                    file = new File(stubs, path.startsWith("/video/") || path.endsWith(".apk") ? "files/page.html" : "files/poster.png");
                }
                send(exchange, 200, Files.readAllBytes(file.toPath()), path.endsWith(".png") ? "image/png" : "application/octet-stream");
                return;
            }
            JsonElement answer = answer(path.replaceFirst("^/kkshopping[sS]erver/", ""), path.contains("kkshoppingserver"), q);
            // Answers take as long as a server across the network would.
            Thread.sleep(LATENCY_MS);
            if (answer == null) {
                send(exchange, 404, "{}".getBytes(StandardCharsets.UTF_8), "application/json");
            } else {
                send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            }
        } catch (RuntimeException | InterruptedException e) {
            send(exchange, 500, ("{\"error\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8), "application/json");
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                try {
                    map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }

    private static int intOf(Map<String, String> q, String key, int def) {
        String v = q.get(key);
        return v == null || v.isEmpty() ? def : Integer.parseInt(v);
    }

    private JsonObject envelope(JsonElement body) {
        JsonObject ret = new JsonObject();
        ret.addProperty("ret_code", "0");
        ret.addProperty("ret_msg", "ok");
        JsonObject out = new JsonObject();
        out.add("ret", ret);
        out.add("data", body);
        return out;
    }

    private JsonObject withAddr(JsonObject o) {
        o.addProperty("server_addr", base + "/files/");
        return o;
    }

    private JsonObject goods(int id) {
        for (JsonElement e : data.getAsJsonArray("goods")) {
            if (e.getAsJsonObject().get("goods_id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The list form of a goods: id, name, price and poster. */
    private JsonObject brief(JsonObject g) {
        JsonObject o = new JsonObject();
        o.add("goods_id", g.get("goods_id"));
        o.add("goods_name", g.get("goods_name"));
        o.add("price", g.get("price"));
        o.addProperty("goods_poster", poster(g));
        return o;
    }

    private String poster(JsonObject g) {
        JsonArray images = g.getAsJsonArray("images");
        return base + "/files/poster/" + (images.size() > 0 ? images.get(0).getAsString() : "goods" + g.get("goods_id")) + ".png";
    }

    private JsonObject details(JsonObject g) {
        JsonObject d = g.deepCopy();
        d.addProperty("goods_poster", poster(g));
        JsonArray images = new JsonArray();
        for (JsonElement name : g.getAsJsonArray("images")) {
            images.add(base + "/files/poster/" + name.getAsString() + ".png");
        }
        d.add("images", images);
        return d;
    }

    private JsonArray page(List<JsonObject> all, int page, int size) {
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            out.add(all.get(i));
        }
        return out;
    }

    private JsonObject special(int id) {
        for (JsonElement e : data.getAsJsonArray("topics")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("special_id").getAsInt() == id) {
                JsonObject o = withAddr(new JsonObject());
                o.add("special_id", t.get("special_id"));
                o.add("special_name", t.get("special_name"));
                o.add("special_poster", t.get("special_poster"));
                JsonArray content = new JsonArray();
                for (JsonElement gid : t.getAsJsonArray("goods")) {
                    content.add(brief(goods(gid.getAsInt())));
                }
                o.add("content", content);
                return o;
            }
        }
        return null;
    }

    /** Upper-case pinyin initials of a text, letters and digits kept. */
    static String initials(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] py = PinyinHelper.toHanyuPinyinStringArray(c);
            if (py != null && py.length > 0) {
                sb.append(Character.toUpperCase(py[0].charAt(0)));
            } else if (Character.isLetterOrDigit(c)) {
                sb.append(Character.toUpperCase(c));
            }
        }
        return sb.toString();
    }

    private JsonElement answer(String path, boolean legacy, Map<String, String> q) {
        if (legacy) {
            return legacyAnswer(path, q);
        }
        switch (path) {
            case "tab/getTabInfo.do": {
                JsonObject d = withAddr(new JsonObject());
                d.addProperty("update_time", "2026-12-01 00:00:00");
                d.addProperty("content_url", "/kkshoppingServer/tab/getTabContent.json");
                return envelope(d);
            }
            case "tab/getTabContent.json": {
                JsonObject o = new JsonObject();
                o.add("tabs", data.get("tabs"));
                o.addProperty("isFromFile", false);
                return o;
            }
            case "rotatePlay/getRotatePlayInfo.do": {
                JsonObject d = withAddr(new JsonObject());
                d.add("list", data.get("channels"));
                return envelope(d);
            }
            case "goods/getGoodsCategoryList.do": {
                JsonObject d = withAddr(new JsonObject());
                d.add("list", data.get("categories"));
                return envelope(d);
            }
            case "goods/getGoodsListByCategory.do": {
                int category = intOf(q, "category_id", 0);
                List<JsonObject> all = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("goods")) {
                    JsonObject g = e.getAsJsonObject();
                    if (g.get("category_id").getAsInt() == category && g.get("state").getAsInt() == 1) {
                        all.add(brief(g));
                    }
                }
                JsonObject d = withAddr(new JsonObject());
                d.addProperty("category_id", String.valueOf(category));
                d.addProperty("count", all.size());
                d.add("list", page(all, intOf(q, "page", 1), intOf(q, "page_size", 200)));
                return envelope(d);
            }
            case "specialRecommend/getSpecialDetails.do":
                return envelope(special(intOf(q, "special_id", 0)));
            case "goods/getGoodsDetails.do": {
                JsonObject g = goods(intOf(q, "goods_id", 0));
                if (g == null) {
                    return envelope(null);
                }
                JsonObject d = withAddr(new JsonObject());
                d.add("goods", details(g));
                return envelope(d);
            }
            case "goods/getGoodsState.do": {
                JsonArray list = new JsonArray();
                for (String id : q.getOrDefault("goods_ids", "").split(",")) {
                    JsonObject g = id.isEmpty() ? null : goods(Integer.parseInt(id));
                    if (g != null) {
                        JsonObject s = brief(g);
                        s.add("state", g.get("state"));
                        s.add("date", null);
                        list.add(s);
                    }
                }
                JsonObject d = withAddr(new JsonObject());
                d.add("list", list);
                return envelope(d);
            }
            case "hotRecommend/getHotRecommendInfo.do": {
                JsonObject d = withAddr(new JsonObject());
                d.add("keyword", data.get("hot_keywords"));
                JsonArray list = new JsonArray();
                for (JsonElement id : data.getAsJsonArray("hot_goods")) {
                    list.add(brief(goods(id.getAsInt())));
                }
                d.add("goods", list);
                return envelope(d);
            }
            case "goods/getGoodsListByKeyword.do": {
                String keyword = q.getOrDefault("keyword", "").toUpperCase();
                List<JsonObject> all = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("goods")) {
                    JsonObject g = e.getAsJsonObject();
                    String name = g.get("goods_name").getAsString();
                    if (!keyword.isEmpty() && g.get("state").getAsInt() == 1
                            && (name.toUpperCase().contains(keyword) || initials(name).contains(keyword))) {
                        all.add(brief(g));
                    }
                }
                JsonObject d = withAddr(new JsonObject());
                d.addProperty("count", all.size());
                d.add("list", page(all, intOf(q, "page", 1), intOf(q, "page_size", 30)));
                return envelope(d);
            }
            case "activityPop/getActivityPopInfo.do": {
                JsonObject a = data.getAsJsonObject("activity").deepCopy();
                int type = a.get("type").getAsInt();
                if (type == 0 || type == 1) {
                    a.add("goodsDetails", details(goods(a.get("resource_id").getAsInt())));
                } else if (type == 2) {
                    a.add("specialData", special(a.get("resource_id").getAsInt()));
                }
                JsonObject d = withAddr(new JsonObject());
                d.add("activity", a);
                return envelope(d);
            }
            case "appUpgrade/getAppUpgradeInfo.do":
                return envelope(withAddr(data.getAsJsonObject("upgrade").deepCopy()));
            default:
                return null;
        }
    }

    private JsonObject sort(int id) {
        for (JsonElement e : data.getAsJsonArray("sorts")) {
            if (e.getAsJsonObject().get("sort_id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Legacy goods videos of a sort: count items, the first two of them recommend tiles when asked. */
    private JsonArray videos(int sortId, int count, boolean recommends) {
        JsonArray list = new JsonArray();
        JsonObject sort = sort(sortId);
        if (sort == null) {
            return list;
        }
        for (int i = 1; i <= count; i++) {
            JsonObject v = new JsonObject();
            boolean dlb = i == count;
            v.addProperty("videoid", sortId * 100 + i);
            v.addProperty("video_name", sort.get("sort_name").getAsString() + "视频" + i);
            v.addProperty("partner_id", dlb ? 1 : 0);
            v.addProperty("sort_id", sortId);
            v.addProperty("order_id", count - i + 1);
            v.addProperty("pic", "poster/legacy" + sortId + "-" + i + ".png");
            v.addProperty("video_url", dlb ? "dlb-legacy" + sortId + "-" + i : base + "/video/legacy" + sortId + "-" + i + ".mp4");
            v.addProperty("recommend_position", recommends && i <= 2 ? i : 0);
            list.add(v);
        }
        return list;
    }

    private JsonElement legacyAnswer(String path, Map<String, String> q) {
        switch (path) {
            case "SortInfo/getAllSortInfo.do":
                return envelope(data.get("sorts"));
            case "RotateInfo/getRotateInfo.do":
                return envelope(videos(intOf(q, "sort_id", 0), 3, false));
            case "GoodsVideoList/getGoodsVideoList.do": {
                JsonObject o = envelope(videos(intOf(q, "sort_id", 0), 5, true));
                o.addProperty("ServerAddr", base + "/files/");
                return o;
            }
            default:
                return null;
        }
    }
}

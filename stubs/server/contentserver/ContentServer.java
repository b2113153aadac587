// Stand-in for the company's content servlets, which cannot be reached from here. It answers on
// 127.0.0.1 (HTTP 80, HTTPS 443) for the host names the app uses (stubs/hosts maps them here): the
// XML the app's parsers read, the showcase and stock pages (also the outside stock widget's small
// chart that the Dashboard shows), the retirement notice and placeholder images and files. Every
// answer is built per request from the plain store in stubs/data (one .tsv
// per kind, each explained in its first line), filtered, ordered and limited by the query as the
// servlets would. Tests call start() from @Before; fail/setRetirement/reset/requests steer it.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ContentServer {

    /**
     * State shared by every copy of this class. Robolectric loads the class again inside its
     * sandbox, so each copy uses the map of the system class loader's copy (JDK types only).
     */
    static final Map<String, Object> STATE = shared();

    private ContentServer() {
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> shared() {
        try {
            Class<?> home = Class.forName(ContentServer.class.getName(), true, ClassLoader.getSystemClassLoader());
            if (home != ContentServer.class) {
                Field f = home.getDeclaredField("STATE");
                f.setAccessible(true);
                return (Map<String, Object>) f.get(null);
            }
        } catch (ReflectiveOperationException | RuntimeException notThere) {
            // this copy is the only one
        }
        Map<String, Object> m = new ConcurrentHashMap<>();
        m.put("requests", new CopyOnWriteArrayList<String>());
        m.put("fail", new CopyOnWriteArrayList<String>());
        return m;
    }

    /** Starts HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 once per JVM; later calls do nothing. */
    public static synchronized void start() {
        synchronized (STATE) {
            if (STATE.containsKey("servers")) {
                return;
            }
            List<HttpServer> servers = new ArrayList<>();
            try {
                SSLContext ssl = sslContext();
                Path data = Paths.get(System.getProperty("stub.data", "stubs/data"));
                servers.add(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50));
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                servers.add(https);
                for (HttpServer s : servers) {
                    s.createContext("/", ex -> handle(ex, data));
                    s.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "content-server");
                        t.setDaemon(true);
                        return t;
                    }));
                    s.start();
                }
                STATE.put("servers", servers);
            } catch (Exception e) {
                servers.forEach(s -> s.stop(0));
                throw new IllegalStateException("content server did not start", e);
            }
        }
    }

    /** Overrides the retirement status and date (yyyy-MM-dd, or dN for N days from today); null keeps the data's value. */
    public static void setRetirement(String status, String date) {
        if (status == null && date == null) {
            STATE.remove("retirement");
        } else {
            STATE.put("retirement", new String[] {status, date});
        }
    }

    /** Requests whose path+query starts with pathPrefix answer HTTP 500 until reset(). */
    public static void fail(String pathPrefix) {
        list("fail").add(pathPrefix);
    }

    /** Clears failures, the retirement override and the request log. */
    public static void reset() {
        list("fail").clear();
        list("requests").clear();
        STATE.remove("retirement");
    }

    /** The path+query of every request received since the last reset(), oldest first. */
    public static List<String> requests() {
        return new ArrayList<>(list("requests"));
    }

    /** Runs the server on its own (java -Dtest.keystore=... contentserver.ContentServer). */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("content server on 127.0.0.1:80 and 127.0.0.1:443");
        Thread.currentThread().join();
    }

    @SuppressWarnings("unchecked")
    private static List<String> list(String name) {
        return (List<String>) STATE.get(name);
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(Objects.requireNonNull(System.getProperty("test.keystore"), "system property test.keystore"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---------------------------------------------------------------- requests

    private record Answer(int code, String type, byte[] body) {
        static Answer text(int code, String type, String body) {
            return new Answer(code, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
        }

        static Answer xml(String body) {
            return text(200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body);
        }
    }

    private static void handle(HttpExchange ex, Path data) throws IOException {
        try (ex) {
            ex.getRequestBody().readAllBytes();
            URI uri = ex.getRequestURI();
            String line = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            list("requests").add(line);
            Answer a;
            if (list("fail").stream().anyMatch(line::startsWith)) {
                a = Answer.text(500, "text/plain", "failure requested by the test");
            } else {
                String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
                Req r = new Req(data, (ex instanceof HttpsExchange ? "https://" : "http://") + host, uri.getRawQuery());
                try {
                    a = answer(host, uri.getPath(), r);
                } catch (Exception e) {
                    e.printStackTrace();
                    a = Answer.text(500, "text/plain", "content server error: " + e);
                }
            }
            ex.getResponseHeaders().set("Content-Type", a.type());
            ex.sendResponseHeaders(a.code(), a.body().length == 0 ? -1 : a.body().length);
            ex.getResponseBody().write(a.body());
        }
    }

    private static Answer answer(String host, String path, Req r) throws IOException {
        // the outside stock widget's small chart (Dashboard), matched by host and page name; lang is it-IT or en-..
        if (host.equals("tools.euroland.com") && path.endsWith("/small.aspx")) {
            return Answer.text(200, "text/html", stockPage(r.in(r.p("lang").startsWith("en"))));
        }
        switch (host + path) {
            case "www.portal.example/portal/app/MainNewsServlet": return Answer.xml(news(r));
            case "www.portal.example/portal/app/EventsServlet": return Answer.xml(events(r));
            case "www.portal.example/portal/GlossaryServlet":
            case "www.portal.example/portal/app/GlossaryListServlet": return glossary(r);
            case "www.press-portal.example/mobile/comunicati/ComunicatiServlet": return Answer.xml(press(r));
            case "www.company.example/portal/app/TopDocumentServlet": return Answer.xml(documents(r, true));
            case "www.company.example/portal/app/DocumentServlet": return Answer.xml(documents(r, false));
            case "www.company.example/portal/app/DocumentCategoryListServlet":
                return Answer.xml(wrap("categories", each(r.rows("doc-categories"), c -> wrap("item", fields(c, "categoryKey=key", "category=label")))));
            case "www.company.example/portal/app/StockQuotesServlet": return Answer.xml(stocks(r));
            case "www.company.example/portal/app/MediaInfoServlet": return Answer.xml(media(r, false));
            case "www.company.example/portal/app/MediaHighlightServlet": return Answer.xml(media(r, true));
            case "www.company.example/portal/app/MediaCategoryListServlet": return Answer.xml(mediaCategories(r));
            case "www.company.example/it_IT/app/DismissedApp.xml": return Answer.xml(retirement(r));
            case "www.company.example/it_IT/app/AppCorporate.xml": return Answer.xml(popup(r.in(false)));
            case "www.company.example/en_IT/app/AppCorporate.xml": return Answer.xml(popup(r.in(true)));
            case "www.news-portal.example/portal/app/SocialNewsServlet": return Answer.xml(social(r));
            case "www.showcase.example/mobile/it_IT/templatedata/mobile-template/mobile-cross-content/data/app-business.xml":
                return Answer.xml(apps(r.in(false)));
            case "www.showcase.example/mobile/it_IT/templatedata/mobile-template/mobile-cross-content/data/app-business-eng.xml":
                return Answer.xml(apps(r.in(true)));
            case "www.showcase.example/mobi-app/cross-content/index.html": return Answer.text(200, "text/html", showcasePage(r.in(false)));
            case "m.company.example/m/app/borsaipad/it_IT": return Answer.text(200, "text/html", stockPage(r.in(false)));
            case "m.company.example/m/app/borsaipad/en_IT": return Answer.text(200, "text/html", stockPage(r.in(true)));
            default: return file(path, r.data);
        }
    }

    /** Placeholder images from stubs/data/img; any other file under /media/ or /files/ is a few stand-in bytes. */
    private static Answer file(String path, Path data) throws IOException {
        String name = Paths.get(path).getFileName() == null ? "" : Paths.get(path).getFileName().toString();
        Path img = data.resolve("img").resolve(name);
        if (path.startsWith("/img/") && Files.isRegularFile(img)) {
            return new Answer(200, "image/png", Files.readAllBytes(img));
        }
        if (path.startsWith("/media/") || path.startsWith("/files/") || path.endsWith(".apk")) {
            String ext = name.substring(name.lastIndexOf('.') + 1);
            String type = Map.of("mp4", "video/mp4", "mp3", "audio/mpeg", "pdf", "application/pdf", "xls", "application/vnd.ms-excel",
                    "apk", "application/vnd.android.package-archive").getOrDefault(ext, "application/octet-stream");
            return new Answer(200, type, ("placeholder " + name).getBytes(StandardCharsets.UTF_8));
        }
        return Answer.text(404, "text/plain", "not found: " + path);
    }

    /** One request: its query, its language (locale parameter) and the store read in that language. */
    private static final class Req {
        final Path data;
        final String base;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final boolean en;

        Req(Path data, String base, String rawQuery) {
            this.data = data;
            this.base = base;
            for (String kv : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] p = kv.split("=", 2);
                query.computeIfAbsent(dec(p[0]), k -> new ArrayList<>()).add(p.length > 1 ? dec(p[1]) : "");
            }
            this.en = p("locale").toLowerCase(Locale.ROOT).startsWith("en");
        }

        private Req(Req r, boolean en) {
            data = r.data;
            base = r.base;
            query.putAll(r.query);
            this.en = en;
        }

        Req in(boolean english) {
            return new Req(this, english);
        }

        String p(String name) {
            List<String> v = query.get(name);
            return v == null ? "" : v.get(0);
        }

        /**
         * Rows of data/NAME.tsv as column-name maps, "italiano|english" values in this request's
         * language, values starting with / made absolute on the host that was asked.
         */
        List<Map<String, String>> rows(String name) throws IOException {
            List<Map<String, String>> out = new ArrayList<>();
            String[] head = null;
            for (String line : Files.readAllLines(data.resolve(name + ".tsv"))) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\t", -1);
                if (head == null) {
                    head = f;
                    continue;
                }
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < head.length; i++) {
                    String v = i < f.length ? f[i] : "";
                    int bar = v.indexOf('|');
                    v = bar < 0 ? v : en ? v.substring(bar + 1) : v.substring(0, bar);
                    row.put(head[i], v.startsWith("/") ? base + v : v);
                }
                out.add(row);
            }
            return out;
        }

        Map<String, String> config() throws IOException {
            return rows("config").stream().collect(Collectors.toMap(c -> c.get("name"), c -> c.get("value")));
        }

        Map<String, List<Map<String, String>>> attachments() throws IOException {
            return rows("attachments").stream().collect(Collectors.groupingBy(a -> a.get("owner")));
        }

        private static String dec(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }
    }

    // ---------------------------------------------------------------- answers

    private static String news(Req r) throws IOException {
        return wrap("main-news", each(newest(r.rows("news")), n -> wrap("item",
                fields(n, "content-key=key", "title", "type", "image", "image-ipad=image", "url-web=url", "abstract", "text")
                + tag("date-main-news", when(n.get("date")).toInstant().toEpochMilli()))));
    }

    /** category repeated: any of them; oldest first. */
    private static String events(Req r) throws IOException {
        List<String> cats = r.query.getOrDefault("category", List.of());
        Map<String, List<Map<String, String>>> atts = r.attachments();
        List<Map<String, String>> rows = r.rows("events").stream()
                .filter(e -> cats.isEmpty() || cats.contains(e.get("category")))
                .sorted(Comparator.comparingLong(e -> secs(e.get("date")))).collect(Collectors.toList());
        return wrap("events", each(rows, e -> wrap("item",
                fields(e, "title", "category", "description", "url", "location") + tag("date", secs(e.get("date")))
                + wrap("attachments", each(atts.getOrDefault(e.get("key"), List.of()), a -> wrap("att", fields(a, "title", "type", "link=url")))))));
    }

    /** act=search: words starting with q (all without q); act=define: the description of id q, as plain text. */
    private static Answer glossary(Req r) throws IOException {
        String q = r.p("q").toLowerCase(Locale.ROOT);
        List<Map<String, String>> rows = r.rows("glossary").stream().filter(g -> g.get("lang").equals(r.en ? "en" : "it")).collect(Collectors.toList());
        if (r.p("act").equals("define")) {
            return Answer.text(200, "text/plain", rows.stream().filter(g -> g.get("id").equals(r.p("q"))).map(g -> g.get("description")).findFirst().orElse(""));
        }
        return Answer.xml(wrap("results", each(rows.stream().filter(g -> g.get("word").toLowerCase(Locale.ROOT).startsWith(q)).collect(Collectors.toList()),
                g -> wrap("result", fields(g, "id", "word", "description")))));
    }

    /** content_key: that item; otherwise titles containing title, newest first, at most n_comunicati. */
    private static String press(Req r) throws IOException {
        String key = r.p("content_key");
        String title = r.p("title").toLowerCase(Locale.ROOT);
        List<Map<String, String>> rows = newest(r.rows("press")).stream()
                .filter(c -> key.isEmpty() ? c.get("title").toLowerCase(Locale.ROOT).contains(title) : c.get("key").equals(key))
                .collect(Collectors.toList());
        return wrap("comunicati", each(first(rows, r.p("n_comunicati")), c -> wrap("item",
                fields(c, "content_key=key", "titolo=title", "abstract", "content_body=body", "url") + tag("newsDate", secs(c.get("date"))))));
    }

    /** top: the newest n_doc documents with their first attachment; else category and year (empty: all), at most n_documenti. */
    private static String documents(Req r, boolean top) throws IOException {
        String cat = r.p("category");
        String year = r.p("year");
        Map<String, List<Map<String, String>>> atts = r.attachments();
        Map<String, String> labels = r.rows("doc-categories").stream().collect(Collectors.toMap(c -> c.get("key"), c -> c.get("label")));
        List<Map<String, String>> rows = newest(r.rows("documents")).stream()
                .filter(d -> top || (cat.isEmpty() || cat.equals(d.get("category")))
                        && (year.isEmpty() || year.equals(String.valueOf(when(d.get("date")).getYear()))))
                .collect(Collectors.toList());
        return wrap("documents", each(first(rows, r.p(top ? "n_doc" : "n_documenti")), d -> {
            List<Map<String, String>> a = atts.getOrDefault(d.get("key"), List.of());
            Map<String, String> a0 = a.isEmpty() ? Map.of("url", "", "type", "", "size", "") : a.get(0);
            if (top) {
                return wrap("item", fields(d, "contentKey=key", "title") + fields(a0, "url", "doc-type=type", "size"));
            }
            return wrap("item", fields(d, "contentKey=key") + tag("year", when(d.get("date")).getYear()) + fields(d, "title")
                    + tag("url", a0.get("url")) + tag("categoryKey", d.get("category")) + tag("category", labels.get(d.get("category")))
                    + tag("date", secs(d.get("date")))
                    + wrap("attached-documents", each(a, x -> wrap("attached-document", fields(x, "title", "url", "doc-type=type", "size")))));
        }));
    }

    private static String stocks(Req r) throws IOException {
        return wrap("StockQuotes", each(r.rows("stocks"), s -> wrap("Stock",
                fields(s, "name", "last", "change", "currency") + tag("date", when(s.get("date")).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))))));
    }

    /** Highlights, or mmType (all: any) and mmCategory (a category or subcategory id); newest first, at most n_documenti. */
    private static String media(Req r, boolean highlights) throws IOException {
        String type = r.p("mmType");
        String cat = r.p("mmCategory");
        Map<String, String> labels = r.rows("media-categories").stream().collect(Collectors.toMap(c -> c.get("id"), c -> c.get("label")));
        List<Map<String, String>> rows = newest(r.rows("media")).stream()
                .filter(m -> highlights ? m.get("highlight").equals("1")
                        : (type.isEmpty() || type.equals("all") || type.equals(m.get("type")))
                        && (cat.isEmpty() || cat.equals("all") || cat.equals(m.get("category")) || cat.equals(m.get("subcategory"))))
                .collect(Collectors.toList());
        return wrap("media", each(first(rows, r.p("n_documenti")), m -> wrap("item",
                fields(m, "contentKey=key", "title", "abstract", "type") + tag("category", labels.get(m.get("category")))
                + fields(m, "subcategory", "url", "downloadUrl=url", "thumbnail") + tag("date", secs(m.get("date"))))));
    }

    private static String mediaCategories(Req r) throws IOException {
        List<Map<String, String>> rows = r.rows("media-categories");
        return wrap("categories", wrap("items", each(rows.stream().filter(c -> c.get("parent").isEmpty()).collect(Collectors.toList()),
                c -> wrap("category", fields(c, "id", "label") + wrap("subcategories",
                        each(rows.stream().filter(s -> s.get("parent").equals(c.get("id"))).collect(Collectors.toList()),
                                s -> wrap("subcategory", fields(s, "id", "label"))))))));
    }

    private static String retirement(Req r) throws IOException {
        Map<String, String> it = r.in(false).config();
        String[] o = (String[]) STATE.getOrDefault("retirement", new String[2]);
        String date = o[1] != null ? o[1] : it.get("retirement.date");
        return wrap("configuration", tag("status", o[0] != null ? o[0] : it.get("retirement.status"))
                + tag("date", when(date).toLocalDate()) + tag("text_hd_ita", it.get("retirement.text"))
                + tag("text_hd_en", r.in(true).config().get("retirement.text")));
    }

    /** The app-corporate popup that CustomPopupObj.getPopupDetails reads. */
    private static String popup(Req r) throws IOException {
        Map<String, String> c = r.config();
        return wrap("app-corporate", tag("title", c.get("popup.title")) + tag("abstract", c.get("popup.abstract"))
                + tag("link", c.get("popup.link")) + tag("flag", c.get("popup.flag")));
    }

    /** k: the flow (twit-news when absent), newest first. */
    private static String social(Req r) throws IOException {
        String k = r.p("k").isEmpty() ? "twit-news" : r.p("k");
        return wrap("notizie", each(newest(r.rows("social")).stream().filter(s -> s.get("flow").equals(k)).collect(Collectors.toList()),
                s -> wrap("notizia", fields(s, "content-key=key", "immagine=image", "titolo=title", "linkTitolo=link", "testo=text", "type",
                        "condividi=link") + tag("data", secs(s.get("date"))))));
    }

    /** The showcase's app list, as Showcase.parseXML reads it. */
    private static String apps(Req r) throws IOException {
        return wrap("apps", each(r.rows("apps"), a -> wrap("link-element",
                fields(a, "title", "abstract", "descrizione=description", "category", "status", "image", "image-big=image")
                + wrap("devices", tag("smartphone", 1) + tag("tablet", 1)) + wrap("os", tag("ios", 1) + tag("android", 1) + tag("win", 0))
                + tag("nameAndroid", a.get("package"))
                + wrap("stores", wrap("store", tag("os", "ios") + tag("type", "app-store") + tag("link", a.get("ios")))
                        + wrap("store", tag("os", "android") + tag("type", a.get("store").endsWith(".apk") ? "apk" : "google-play")
                                + tag("link", a.get("store")))))));
    }

    /**
     * The showcase page: closeView flips back, the app's own launch scheme and object name (those
     * Showcase uses) open an app, store and .apk links open outside.
     */
    private static String showcasePage(Req r) throws IOException {
        String js = "var eniapps={apps:[],lang:'it',resetAppList:function(){this.apps=[];},setLang:function(l){this.lang=l;},"
                + "appendDea:function(a){this.apps.push(a);},defineInteractions:function(){},initWebview:function(i){this.installed=i;}};";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>App</title><script>" + js + "</script></head><body>"
                + "<p><a id=\"closeView\" href=\"closeView\">Chiudi</a></p><ul>"
                + each(r.rows("apps"), a -> "<li id=\"" + esc(a.get("package")) + "\"><b>" + esc(a.get("title")) + "</b> " + esc(a.get("abstract"))
                        + " <a class=\"open\" href=\"eniapp-" + esc(a.get("package")) + "://\">Apri</a>"
                        + " <a class=\"store\" href=\"" + esc(a.get("store")) + "\">Scarica</a></li>")
                + "</ul></body></html>";
    }

    private static String stockPage(Req r) throws IOException {
        String[] h = r.en ? new String[] {"Stock quotes", "Stock", "Last", "Change", "Date"} : new String[] {"Quotazioni", "Titolo", "Ultimo", "Variazione", "Data"};
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + h[0] + "</title></head><body><h1>" + h[0] + "</h1><table><tr>"
                + "<th>" + h[1] + "</th><th>" + h[2] + "</th><th>" + h[3] + "</th><th>" + h[4] + "</th></tr>"
                + each(r.rows("stocks"), s -> "<tr><td>" + esc(s.get("name")) + "</td><td>" + esc(s.get("last")) + " " + esc(s.get("currency"))
                        + "</td><td>" + esc(s.get("change")) + "</td><td>" + when(s.get("date")).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + "</td></tr>")
                + "</table></body></html>";
    }

    // ---------------------------------------------------------------- helpers

    /** Dates in the store: "dN" is N days from today, "Y/MM/DD" that day Y years from the current one, else yyyy-MM-dd; at 10:00. */
    static ZonedDateTime when(String spec) {
        LocalDate today = LocalDate.now();
        LocalDate d;
        if (spec.startsWith("d")) {
            d = today.plusDays(Long.parseLong(spec.substring(1)));
        } else if (spec.matches("[-+]?\\d+/\\d\\d/\\d\\d")) {
            String[] p = spec.split("/");
            d = LocalDate.of(today.getYear() + Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } else {
            d = LocalDate.parse(spec);
        }
        return d.atTime(10, 0).atZone(ZoneId.systemDefault());
    }

    private static long secs(String spec) {
        return when(spec).toEpochSecond();
    }

    private static List<Map<String, String>> newest(List<Map<String, String>> rows) {
        rows.sort(Comparator.comparingLong((Map<String, String> m) -> secs(m.get("date"))).reversed());
        return rows;
    }

    private static <T> List<T> first(List<T> rows, String n) {
        return n.isEmpty() ? rows : rows.subList(0, Math.min(rows.size(), Integer.parseInt(n)));
    }

    private static <T> String each(Collection<T> xs, Function<? super T, String> f) {
        return xs.stream().map(f).collect(Collectors.joining());
    }

    /** Elements named by "tag=column" (or "tag" for a column of that name), in order. */
    private static String fields(Map<String, String> row, String... specs) {
        StringBuilder sb = new StringBuilder();
        for (String s : specs) {
            String[] tc = s.split("=", 2);
            sb.append(tag(tc[0], row.get(tc[tc.length - 1])));
        }
        return sb.toString();
    }

    private static String tag(String name, Object text) {
        return "<" + name + ">" + esc(String.valueOf(text)) + "</" + name + ">";
    }

    private static String wrap(String name, String inner) {
        return "<" + name + ">" + inner + "</" + name + ">";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

/*
 * Stand-in for the web font service that GoogleFontsManager reads (the Google Fonts developer API
 * and its font file hosting), run on this machine. It lists the .ttf/.otf files of a folder as the
 * "items" of that API's JSON (family, category, files.regular, subsets) and serves the files.
 * Layout of the folder: FOLDER/[category/]Family Name.ttf - the family is the file name (without
 * a trailing "-Regular"), the category the sub-folder's name (e.g. serif, handwriting; files at
 * the top are sans-serif). The app reads it when its "web_fonts_url" setting names this server's
 * list (GoogleFontsManager.getApiUrl); the app keeps a list only when it holds more than 500 fonts.
 * Run: java -cp target/classes webfonts.WebFontServer FOLDER [PORT]  (loopback only; PORT 0 picks
 * a free one) - it prints the list's URL.
 */
package webfonts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class WebFontServer {

    public static final String LIST_PATH = "/webfonts/v1/webfonts";
    private static final String FILES_PATH = "/files/";

    private final File folder;
    private final HttpServer server;

    private WebFontServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(LIST_PATH, this::list);
        server.createContext(FILES_PATH, this::file);
        server.start();
    }

    /** Starts serving the folder on the loopback interface (port 0: a free port). */
    public static WebFontServer start(File folder, int port) throws IOException {
        return new WebFontServer(folder, port);
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    /** The URL of the font list, the value for the app's "web_fonts_url" setting. */
    public String listUrl() {
        return baseUrl() + LIST_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void list(HttpExchange exchange) throws IOException {
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        StringBuilder json = new StringBuilder("{\"kind\":\"webfonts#webfontList\",\"items\":[");
        List<File> fonts = new ArrayList<>();
        collect(folder, fonts);
        for (int i = 0; i < fonts.size(); i++) {
            File font = fonts.get(i);
            String relative = folder.toPath().relativize(font.toPath()).toString().replace(File.separatorChar, '/');
            String family = font.getName().replaceFirst("\\.[^.]*$", "").replaceFirst("-Regular$", "");
            File parent = font.getParentFile();
            String category = parent.equals(folder) ? "sans-serif" : parent.getName();
            json.append(i == 0 ? "" : ",").append("{\"family\":").append(quote(family))
                    .append(",\"category\":").append(quote(category))
                    .append(",\"subsets\":[\"latin\"],\"files\":{\"regular\":")
                    .append(quote(base + FILES_PATH + URLEncoder.encode(relative, StandardCharsets.UTF_8).replace("+", "%20")))
                    .append("}}");
        }
        json.append("]}");
        send(exchange, 200, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        String relative = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(FILES_PATH.length()), StandardCharsets.UTF_8);
        File font = new File(folder, relative);
        if (!font.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator) || !font.isFile() || !isFont(font)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "font/ttf", Files.readAllBytes(font.toPath()));
    }

    private static void collect(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        java.util.Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, out);
            } else if (isFont(f)) {
                out.add(f);
            }
        }
    }

    private static boolean isFont(File f) {
        String name = f.getName().toLowerCase(Locale.ROOT);
        return name.endsWith(".ttf") || name.endsWith(".otf");
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1 || !new File(args[0]).isDirectory()) {
            System.err.println("usage: WebFontServer FOLDER [PORT]");
            System.exit(2);
        }
        WebFontServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(server.listUrl());
    }
}

package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the app's backend servers, which can't be had here: the more-apps list
 * (/moreapps/list.php, read by SplashActivity and ExitMoreApp), the app icons it names
 * (/icons/NAME.png) and the ideas gallery images (/idea/CATEGORY/1 (N).jpg).
 * It serves them over HTTP on 127.0.0.1 from the data files next to this class:
 * moreapps.json (its "{base}" placeholder is replaced by this server's base URL), icons/*.png,
 * and idea.properties (how many images each category holds; each image is drawn on request as a
 * solid colour whose hue is set by its number).
 */
public class StubServer {

    private static final File DATA = new File("stubs/stubserver");
    private static final Pattern IDEA = Pattern.compile("/idea/([^/]+)/1 \\((\\d+)\\)\\.jpg");

    private final HttpServer server;

    private StubServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on a free port of 127.0.0.1, on daemon threads. */
    public static StubServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        StubServer stub = new StubServer(server);
        server.createContext("/", stub::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return stub;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            in.readAllBytes();
        }
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
        Matcher idea = IDEA.matcher(path);
        if (path.equals("/moreapps/list.php")) {
            String json = new String(Files.readAllBytes(new File(DATA, "moreapps.json").toPath()), StandardCharsets.UTF_8);
            send(exchange, 200, "application/json", json.replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8));
        } else if (path.matches("/icons/[\\w-]+\\.png") && new File(DATA, path).isFile()) {
            send(exchange, 200, "image/png", Files.readAllBytes(new File(DATA, path).toPath()));
        } else if (idea.matches() && Integer.parseInt(idea.group(2)) >= 1
                && Integer.parseInt(idea.group(2)) <= ideaCount(idea.group(1))) {
            send(exchange, 200, "image/png", ideaImage(Integer.parseInt(idea.group(2))));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static int ideaCount(String category) throws IOException {
        Properties counts = new Properties();
        try (InputStream in = new FileInputStream(new File(DATA, "idea.properties"))) {
            counts.load(in);
        }
        return Integer.parseInt(counts.getProperty(category, "0"));
    }

    /** A 90x120 PNG of one colour: image n has hue n * 25 degrees. */
    private static byte[] ideaImage(int number) throws IOException {
        int width = 90, height = 120;
        float hue = (number * 25 % 360) / 60f;
        float x = 1 - Math.abs(hue % 2 - 1);
        float[][] sectors = {{1, x, 0}, {x, 1, 0}, {0, 1, x}, {0, x, 1}, {x, 0, 1}, {1, 0, x}};
        float[] rgb = sectors[(int) hue % 6];
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int row = 0; row < height; row++) {
            raw.write(0);
            for (int col = 0; col < width; col++) {
                for (float c : rgb) {
                    raw.write(Math.round(c * 255));
                }
            }
        }
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
            raw.writeTo(out);
        }
        byte[] ihdr = ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ihdr);
        chunk(png, "IDAT", deflated.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(type.getBytes(StandardCharsets.US_ASCII));
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

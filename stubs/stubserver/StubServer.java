package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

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
        BufferedImage image = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor(number * 25 % 360 / 360f, 1f, 1f));
        graphics.fillRect(0, 0, 90, 120);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

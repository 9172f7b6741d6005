// Stand-in for YouTube's GData feeds and thumbnail host (gdata.youtube.com, i.ytimg.com), served
// on this machine through StandIns. It renders the Atom XML the app reads from a catalogue file:
//   playlist|<id>|<position>|<title>
//   video|<playlist id>|<video id>|<title>|<description>|<uploader id>|<uploaded, ISO 8601>|<views>
//   user|<id>|<name>
// Playlist feeds are paged by start-index and max-results; thumbnails are PNG images of one colour.
package standins;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Loads catalogue rows in start, which also clears the request log, resets the down flag and
 * registers two hosts; feeds and thumbnail then build Atom XML or plain images from those rows,
 * looked up through rows.
 */
public final class YouTubeStandIn {

    /** The path and query of every request, in order. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** While true every request is answered 503. */
    public static volatile boolean down = false;

    private static volatile List<String[]> catalogue = new ArrayList<>();

    private YouTubeStandIn() {
    }

    public static void start(Path cataloguePath) throws Exception {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(cataloguePath, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split("\\|", -1));
            }
        }
        catalogue = rows;
        requests.clear();
        down = false;
        StandIns.register("gdata.youtube.com", YouTubeStandIn::feeds);
        StandIns.register("i.ytimg.com", YouTubeStandIn::thumbnail);
    }

    private static List<String[]> rows(String kind, int column, String value) {
        List<String[]> found = new ArrayList<>();
        for (String[] row : catalogue) {
            if (row[0].equals(kind) && (value == null || row[column].equals(value))) {
                found.add(row);
            }
        }
        return found;
    }

    private static void feeds(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestURI().toString());
        Map<String, String> query = StandIns.parameters(exchange);
        String[] parts = path.split("/");
        if (down) {
            StandIns.send(exchange, 503, "text/plain", "unavailable");
        } else if (path.matches("/feeds/api/users/[^/]+/playlists")) {
            StandIns.send(exchange, 200, "application/atom+xml", playlists());
        } else if (path.matches("/feeds/api/playlists/[^/]+") && !rows("playlist", 1, parts[4]).isEmpty()) {
            int start = Integer.parseInt(query.getOrDefault("start-index", "1"));
            int max = Integer.parseInt(query.getOrDefault("max-results", "25"));
            StandIns.send(exchange, 200, "application/atom+xml", videos(rows("playlist", 1, parts[4]).get(0), start, max));
        } else if (path.matches("/feeds/api/users/[^/]+") && !rows("user", 1, parts[4]).isEmpty()) {
            StandIns.send(exchange, 200, "application/atom+xml", user(rows("user", 1, parts[4]).get(0)));
        } else {
            StandIns.send(exchange, 404, "text/plain", "not found: " + path);
        }
    }

    private static String playlists() {
        StringBuilder xml = feedStart("Playlists", rows("playlist", 0, null).size());
        for (String[] p : rows("playlist", 0, null)) {
            xml.append("<entry><title>").append(escape(p[3])).append("</title>")
                    .append("<yt:position>").append(p[2]).append("</yt:position>")
                    .append("<content type=\"application/atom+xml;type=feed\" src=\"http://gdata.youtube.com/feeds/api/playlists/")
                    .append(p[1]).append("?v=2\"/></entry>");
        }
        return xml.append("</feed>").toString();
    }

    private static String videos(String[] playlist, int start, int max) {
        List<String[]> videos = rows("video", 1, playlist[1]);
        StringBuilder xml = feedStart(playlist[3], videos.size());
        for (int i = start - 1; i < Math.min(videos.size(), start - 1 + max); i++) {
            String[] v = videos.get(i);
            // In this stub every entry reports a duration of 600 seconds and a favourite count of
            // 0, whereas YouTube's feeds gave each video's own length and favourite count.
            xml.append("<entry><title>").append(escape(v[3])).append("</title>")
                    .append("<yt:position>").append(i + 1).append("</yt:position>")
                    .append("<media:group><media:description>").append(escape(v[4])).append("</media:description>")
                    .append("<media:thumbnail url=\"http://i.ytimg.com/vi/").append(v[2]).append("/default.jpg\" height=\"90\" width=\"120\"/>")
                    .append("<media:thumbnail url=\"http://i.ytimg.com/vi/").append(v[2]).append("/hqdefault.jpg\" height=\"360\" width=\"480\"/>")
                    .append("<yt:duration seconds=\"600\"/>")
                    .append("<yt:uploaded>").append(v[6]).append("</yt:uploaded>")
                    .append("<yt:uploaderId>").append(v[5]).append("</yt:uploaderId>")
                    .append("<yt:videoid>").append(v[2]).append("</yt:videoid></media:group>")
                    .append("<yt:statistics favoriteCount=\"0\" viewCount=\"").append(v[7]).append("\"/></entry>");
        }
        return xml.append("</feed>").toString();
    }

    private static String user(String[] user) {
        String[] names = user[2].split(" ", 2);
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:yt=\"http://gdata.youtube.com/schemas/2007\">"
                + "<author><name>" + escape(user[2]) + "</name></author>"
                + "<yt:firstName>" + escape(names[0]) + "</yt:firstName>"
                + (names.length > 1 ? "<yt:lastName>" + escape(names[1]) + "</yt:lastName>" : "")
                + "</entry>";
    }

    private static StringBuilder feedStart(String title, int total) {
        return new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:media=\"http://search.yahoo.com/mrss/\"")
                .append(" xmlns:openSearch=\"http://a9.com/-/spec/opensearch/1.1/\" xmlns:yt=\"http://gdata.youtube.com/schemas/2007\">")
                .append("<title>").append(escape(title)).append("</title>")
                .append("<openSearch:totalResults>").append(total).append("</openSearch:totalResults>");
    }

    private static void thumbnail(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        requests.add(exchange.getRequestURI().toString());
        if (parts.length != 4 || rows("video", 2, parts[2]).isEmpty()) {
            StandIns.send(exchange, 404, "text/plain", "no such thumbnail");
            return;
        }
        boolean large = parts[3].startsWith("hq");
        BufferedImage image = new BufferedImage(large ? 480 : 120, large ? 360 : 90, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((parts[2].hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A path ending in .jpg is answered with a PNG of one flat colour here, unlike
        // i.ytimg.com, which serves a JPEG image taken from the video.
        ImageIO.write(image, "png", png);
        StandIns.send(exchange, 200, "image/png", png.toByteArray());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

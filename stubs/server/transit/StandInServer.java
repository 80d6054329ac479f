/*
 * Stand-in for every server the app calls (none is reachable here): the NextBus XML feed, the
 * OneBusAway stop search, Google Directions, Street View images and the rail map image. It answers
 * from the route and stop data in stubs/server/data, working out predictions from each route's
 * headway and the clock, stops by distance and query, and trip plans from the places and the time
 * asked. It is a plain stand-in, not a copy of any of those services.
 *
 * Start: java stubs/server/transit/StandInServer.java [port] [data folder]
 */
package transit;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Reads routes.csv and stops.csv once at start, then answers every loopback request from that
 * memory, choosing the reply by how the path ends: NextBus commands as XML, stop search and
 * directions as JSON, and images as one flat colour. Predictions and trip plans both time arrivals
 * with nextArrival, which spaces a route's arrivals one headway apart at an offset hashed from
 * route tag and stop id, so replies at one moment agree. A RuntimeException while answering
 * becomes a 500 with its text.
 */
public final class StandInServer {

    static final class Route {
        String tag, title, kind, headSign, color;
        int headwaySeconds;

        boolean isRail() {
            return !kind.equals("BUS");
        }
    }

    static final class Stop {
        String id, tag, title;
        double lat, lon;
        List<String> routes = new ArrayList<>();
    }

    private static final double WALK_SPEED = 1.3;   // metres a second
    private static final double BUS_SPEED = 6.0;
    private static final double RAIL_SPEED = 10.0;
    private static final double METRES_BETWEEN_STOPS = 400;

    private final Map<String, Route> routes = new java.util.LinkedHashMap<>();
    private final List<Stop> stops = new ArrayList<>();

    private StandInServer(Path dataDir) throws IOException {
        for (String[] row : rows(dataDir.resolve("routes.csv"))) {
            Route route = new Route();
            route.tag = row[0];
            route.title = row[1];
            route.kind = row[2];
            route.headwaySeconds = Integer.parseInt(row[3]) * 60;
            route.headSign = row[4];
            route.color = row[5];
            routes.put(route.tag, route);
        }
        for (String[] row : rows(dataDir.resolve("stops.csv"))) {
            Stop stop = new Stop();
            stop.id = row[0];
            stop.tag = row[1];
            stop.title = row[2];
            stop.lat = Double.parseDouble(row[3]);
            stop.lon = Double.parseDouble(row[4]);
            stop.routes.addAll(List.of(row[5].trim().split("\\s+")));
            stops.add(stop);
        }
    }

    private static List<String[]> rows(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split(","));
            }
        }
        return rows;
    }

    /** Starts the server on the port (0 for any free one) of this machine's loopback address. */
    public static HttpServer start(int port, Path dataDir) throws IOException {
        StandInServer data = new StandInServer(dataDir);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                data.handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        Path dataDir = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        HttpServer server = start(port, dataDir);
        System.out.println("Stand-in server on http://127.0.0.1:" + server.getAddress().getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        // Unlike the NextBus feed, which picks its data by the a parameter, the agency is ignored
        // here, so every agency gets these routes.
        if (path.endsWith("/publicXMLFeed")) {
            String command = query.getOrDefault("command", "");
            // Commands other than these three get the error body, including ones the real feed
            // serves, such as vehicleLocations and schedule.
            String xml = command.equals("routeList") ? routeList()
                    : command.equals("routeConfig") ? routeConfig(query.get("r"))
                    : command.equals("predictions") ? predictions(query.get("stopId"))
                    : error("Command not recognized");
            send(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith("/stops-for-location.json")) {
            send(exchange, 200, "application/json; charset=utf-8", stopsForLocation(query).getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith("/directions/json")) {
            send(exchange, 200, "application/json; charset=utf-8", directions(query).getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith("/streetview")) {
            String[] size = query.getOrDefault("size", "640x320").split("x");
            // Unlike Street View, this is a plain colour field of any size asked, with no
            // 640-pixel cap.
            send(exchange, 200, "image/png", picture(Integer.parseInt(size[0]), Integer.parseInt(size[1]), "png", new Color(0x78, 0x90, 0x9C)));
        } else if (path.endsWith(".gif")) {
            send(exchange, 200, "image/gif", picture(800, 600, "gif", new Color(0x00, 0x72, 0xBC)));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- NextBus XML feed ----

    private String routeList() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<body copyright=\"stand-in\">\n");
        for (Route route : routes.values()) {
            xml.append("<route tag=\"").append(route.tag).append("\" title=\"").append(esc(route.title)).append("\"/>\n");
        }
        return xml.append("</body>\n").toString();
    }

    private String routeConfig(String tag) {
        Route route = routes.get(tag);
        // A missing r also lands here as an error, whereas the real routeConfig then returns the
        // agency's routes.
        if (route == null) {
            return error("Could not get route \"" + tag + "\"");
        }
        StringBuilder stopsXml = new StringBuilder();
        StringBuilder directionXml = new StringBuilder();
        double latMin = 90, latMax = -90, lonMin = 180, lonMax = -180;
        for (Stop stop : stops) {
            if (stop.routes.contains(tag)) {
                stopsXml.append("<stop tag=\"").append(stop.tag).append("\" title=\"").append(esc(stop.title))
                        .append("\" lat=\"").append(stop.lat).append("\" lon=\"").append(stop.lon)
                        .append("\" stopId=\"").append(stop.id).append("\"/>\n");
                directionXml.append("<stop tag=\"").append(stop.tag).append("\"/>\n");
                latMin = Math.min(latMin, stop.lat);
                latMax = Math.max(latMax, stop.lat);
                lonMin = Math.min(lonMin, stop.lon);
                lonMax = Math.max(lonMax, stop.lon);
            }
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<body copyright=\"stand-in\">\n<route tag=\"" + route.tag
                + "\" title=\"" + esc(route.title) + "\" color=\"" + route.color + "\" oppositeColor=\"ffffff\" latMin=\""
                + latMin + "\" latMax=\"" + latMax + "\" lonMin=\"" + lonMin + "\" lonMax=\"" + lonMax + "\">\n" + stopsXml
                + "<direction tag=\"" + route.tag + "_0\" title=\"" + esc(route.headSign) + "\" name=\"" + esc(route.headSign)
                + "\" useForUI=\"true\">\n" + directionXml + "</direction>\n</route>\n</body>\n";
    }

    /** The next three arrivals of each route at the stop, every headway, offset by route and stop. */
    private String predictions(String stopId) {
        Stop stop = stops.stream().filter(s -> s.id.equals(stopId)).findFirst().orElse(null);
        // Only the stopId form is served: routeTag is ignored and every route at the stop is
        // listed, and the real feed's form with r and s reaches this error.
        if (stop == null) {
            return error("Could not get stop ID \"" + stopId + "\"");
        }
        long now = System.currentTimeMillis();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<body copyright=\"stand-in\">\n");
        for (String tag : stop.routes) {
            Route route = routes.get(tag);
            xml.append("<predictions agencyTitle=\"").append(route.isRail() ? "Metro Rail" : "Toronto Transit")
                    .append("\" routeTitle=\"").append(esc(route.title)).append("\" routeTag=\"").append(route.tag)
                    .append("\" stopTitle=\"").append(esc(stop.title)).append("\" stopTag=\"").append(stop.tag).append("\">\n")
                    .append("<direction title=\"").append(esc(route.headSign)).append("\">\n");
            long first = nextArrival(route, stop, now / 1000) - now / 1000;
            for (int i = 0; i < 3; i++) {
                // Times follow the clock and the hash offset, so each route always gets three
                // predictions.
                long seconds = first + (long) i * route.headwaySeconds;
                xml.append("<prediction epochTime=\"").append(now + seconds * 1000).append("\" seconds=\"").append(seconds)
                        .append("\" minutes=\"").append(seconds / 60).append("\" isDeparture=\"false\" dirTag=\"")
                        .append(route.tag).append("_0\" vehicle=\"").append(1000 + (seconds / route.headwaySeconds) % 100)
                        .append("\"/>\n");
            }
            xml.append("</direction>\n</predictions>\n");
        }
        return xml.append("</body>\n").toString();
    }

    /** The first arrival of the route at the stop at or after epoch second t. */
    private static long nextArrival(Route route, Stop stop, long t) {
        long offset = Math.floorMod((route.tag + stop.id).hashCode(), route.headwaySeconds);
        return t + Math.floorMod(offset - t, (long) route.headwaySeconds);
    }

    private static String error(String message) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<body copyright=\"stand-in\">\n<Error shouldRetry=\"false\">"
                + esc(message) + "</Error>\n</body>\n";
    }

    // ---- OneBusAway stop search ----

    private String stopsForLocation(Map<String, String> query) {
        // A missing lat or lon counts as 0 and no key is needed, unlike OneBusAway, which requires
        // a key on each request.
        double lat = Double.parseDouble(query.getOrDefault("lat", "0"));
        double lon = Double.parseDouble(query.getOrDefault("lon", "0"));
        double radius = Double.parseDouble(query.getOrDefault("radius", "500"));
        String text = query.getOrDefault("query", "").trim().toUpperCase(Locale.ROOT);
        List<Stop> found = new ArrayList<>();
        for (Stop stop : stops) {
            if (metres(lat, lon, stop.lat, stop.lon) <= radius
                    && (text.isEmpty() || stop.id.contains(text) || stop.title.toUpperCase(Locale.ROOT).contains(text))) {
                found.add(stop);
            }
        }
        found.sort(Comparator.comparingDouble(s -> metres(lat, lon, s.lat, s.lon)));
        // The reply lacks the references, currentTime, text and version fields that OneBusAway's
        // responses carry.
        StringBuilder json = new StringBuilder("{\"code\":200,\"data\":{\"limitExceeded\":false,\"list\":[");
        for (int i = 0; i < found.size(); i++) {
            Stop stop = found.get(i);
            json.append(i > 0 ? "," : "").append("{\"id\":\"").append(stop.id).append("\",\"code\":\"").append(stop.id)
                    .append("\",\"name\":").append(str(stop.title)).append(",\"lat\":").append(stop.lat)
                    .append(",\"lon\":").append(stop.lon).append(",\"routeIds\":[");
            for (int r = 0; r < stop.routes.size(); r++) {
                json.append(r > 0 ? "," : "").append(str(stop.routes.get(r)));
            }
            json.append("]}");
        }
        return json.append("]}}").toString();
    }

    // ---- Google Directions ----

    /**
     * Two transit routes, by bus and by rail: walk to the nearest stop of a bus (or rail) route, ride
     * that route to its stop nearest the destination, walk on. Times follow the headways; for arrival_time the trip is
     * worked out backwards from the arrival.
     */
    private String directions(Map<String, String> query) {
        // Origin and destination must be lat,lng text; an address, which Google accepts, fails to
        // parse and gets a 500.
        double[] from = latLng(query.get("origin"));
        double[] to = latLng(query.get("destination"));
        boolean arriveBy = query.containsKey("arrival_time");
        long asked = Long.parseLong(query.getOrDefault(arriveBy ? "arrival_time" : "departure_time",
                String.valueOf(System.currentTimeMillis() / 1000)));
        // Status is always OK with exactly two routes, bus then rail; mode, alternatives and key
        // are ignored, and ZERO_RESULTS never comes.
        StringBuilder json = new StringBuilder("{\"status\":\"OK\",\"routes\":[");
        boolean firstRoute = true;
        for (boolean rail : new boolean[] {false, true}) {
            Stop board = nearest(from, tag -> routes.get(tag).isRail() == rail);
            Route route = routes.get(board.routes.stream().filter(tag -> routes.get(tag).isRail() == rail).findFirst().get());
            Stop alight = nearest(to, route.tag::equals);
            long walk1 = Math.round(metres(from[0], from[1], board.lat, board.lon) / WALK_SPEED);
            double rideMetres = Math.max(metres(board.lat, board.lon, alight.lat, alight.lon), METRES_BETWEEN_STOPS);
            long ride = Math.round(rideMetres / (rail ? RAIL_SPEED : BUS_SPEED));
            long walk2 = Math.round(metres(alight.lat, alight.lon, to[0], to[1]) / WALK_SPEED);
            long start;
            if (arriveBy) {
                // the latest ride that still arrives in time
                long latestBoarding = asked - walk2 - ride;
                long boarding = nextArrival(route, board, latestBoarding - route.headwaySeconds);
                start = boarding - walk1;
            } else {
                start = asked;
            }
            long boarding = nextArrival(route, board, start + walk1);
            long alighting = boarding + ride;
            long end = alighting + walk2;
            // Legs and steps carry no distance, and routes have no overview_polyline or bounds,
            // though Google's responses include them.
            json.append(firstRoute ? "" : ",").append("{\"summary\":").append(str(route.title))
                    .append(",\"warnings\":[\"Walking directions are estimates: paths may be missing sidewalks.\"],\"legs\":[{")
                    .append("\"departure_time\":").append(time(start)).append(",\"arrival_time\":").append(time(end))
                    .append(",\"duration\":").append(duration(end - start)).append(",\"steps\":[")
                    .append(walkStep("Walk to " + board.title, walk1, from, new double[] {board.lat, board.lon})).append(",")
                    .append(rideStep(route, board, alight, boarding, alighting, rideMetres)).append(",")
                    .append(walkStep("Walk to destination", walk2, new double[] {alight.lat, alight.lon}, to))
                    .append("]}]}");
            firstRoute = false;
        }
        return json.append("]}").toString();
    }

    /** The stop nearest the point among those served by a route that the test accepts. */
    private Stop nearest(double[] point, java.util.function.Predicate<String> routeTest) {
        return stops.stream().filter(s -> s.routes.stream().anyMatch(routeTest)).min(Comparator.comparingDouble(s -> metres(point[0], point[1], s.lat, s.lon))).orElseThrow();
    }

    private static String walkStep(String instructions, long seconds, double[] from, double[] to) {
        return "{\"travel_mode\":\"WALKING\",\"html_instructions\":" + str(instructions) + ",\"duration\":" + duration(seconds)
                + ",\"start_location\":" + location(from[0], from[1]) + ",\"end_location\":" + location(to[0], to[1])
                + ",\"polyline\":{\"points\":" + str(encode(from, to)) + "}}";
    }

    private static String rideStep(Route route, Stop board, Stop alight, long boarding, long alighting, double metres) {
        return "{\"travel_mode\":\"TRANSIT\",\"html_instructions\":" + str((route.isRail() ? "Train" : "Bus") + " towards " + route.headSign)
                + ",\"duration\":" + duration(alighting - boarding) + ",\"start_location\":" + location(board.lat, board.lon)
                + ",\"end_location\":" + location(alight.lat, alight.lon) + ",\"polyline\":{\"points\":"
                + str(encode(new double[] {board.lat, board.lon}, new double[] {alight.lat, alight.lon}))
                + "},\"transit_details\":{\"departure_stop\":{\"name\":" + str(board.title) + "},\"arrival_stop\":{\"name\":"
                + str(alight.title) + "},\"departure_time\":" + time(boarding) + ",\"arrival_time\":" + time(alighting)
                + ",\"headsign\":" + str(route.headSign) + ",\"num_stops\":" + Math.max(1, Math.round(metres / METRES_BETWEEN_STOPS))
                + ",\"line\":{\"name\":" + str(route.title.substring(route.title.indexOf('-') + 1)) + ",\"short_name\":"
                + str(route.tag) + ",\"color\":\"#" + route.color + "\",\"text_color\":\"#ffffff\",\"vehicle\":{\"type\":\""
                + route.kind + "\",\"name\":\"" + (route.isRail() ? "Subway" : "Bus") + "\"}}}}";
    }

    private static String duration(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        return "{\"text\":\"" + minutes + (minutes == 1 ? " min" : " mins") + "\",\"value\":" + seconds + "}";
    }

    private static String time(long epochSeconds) {
        String text = new SimpleDateFormat("h:mma", Locale.US).format(new Date(epochSeconds * 1000)).toLowerCase(Locale.ROOT);
        // time_zone names the server's default zone, not the zone at the place, which is what
        // Google gives.
        return "{\"text\":\"" + text + "\",\"time_zone\":\"" + java.util.TimeZone.getDefault().getID() + "\",\"value\":" + epochSeconds + "}";
    }

    private static String location(double lat, double lng) {
        return "{\"lat\":" + lat + ",\"lng\":" + lng + "}";
    }

    /** Google's encoded polyline of the points: each coordinate in 1e-5 degrees, as a delta. */
    static String encode(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    // ---- helpers ----

    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double[] latLng(String text) {
        String[] parts = text.split(",");
        return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    private static byte[] picture(int width, int height, String format, Color color) throws IOException {
        BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private static String str(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

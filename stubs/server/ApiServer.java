// Stand-in for the app's API server, which can't be had here: a small working replacement that
// answers the app's endpoints from the made-up city in city.txt beside it. Buses run round each
// trip's stops at a fixed speed, placed by the current time; arrivals come from those places.
// Any unknown id or missing parameter answers {"result":"ERROR"}.
package server;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {
    static final double SPEED = 5; // m/s
    static final int BUSES = 2; // on each trip
    static final Pattern LAT_LNG = Pattern.compile("lat/lng: \\((-?[\\d.]+),(-?[\\d.]+)\\)");

    private final List<String[]> rows = new ArrayList<>();

    private ApiServer(Path data) throws IOException {
        for (String line : Files.readAllLines(data)) {
            if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split(";"));
        }
    }

    /** Starts the server on 127.0.0.1 (port 0: any free one) with stubs/server/city.txt. */
    public static HttpServer start(int port) throws IOException {
        ApiServer api = new ApiServer(Path.of("stubs/server/city.txt"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject answer;
            try {
                answer = api.answer(path.substring(path.lastIndexOf('/') + 1), params);
            } catch (IllegalArgumentException | JSONException e) {
                answer = result("ERROR");
            }
            byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    JSONObject answer(String endpoint, Map<String, String> p) throws JSONException {
        switch (endpoint) {
            case "nearby_stops.php": {
                point(p, "CENTER");
                LatLng sw = point(p, "SW"), ne = point(p, "NE");
                JSONArray list = new JSONArray();
                for (String[] s : rows("stop")) {
                    LatLng at = position(s);
                    if (at.latitude >= sw.latitude && at.latitude <= ne.latitude && at.longitude >= sw.longitude && at.longitude <= ne.longitude) {
                        list.put(new JSONObject().put("list_id", s[1]).put("list_name", s[2]).put("list_direction", s[3]).put("list_lat", s[4]).put("list_lon", s[5]));
                    }
                }
                return result("OK").put("nearby_stops", list);
            }
            case "search_bondis.php": {
                point(p, "CENTER");
                String line = need(p, "LINE").toLowerCase();
                JSONArray lines = new JSONArray();
                for (String[] r : rows("route")) {
                    if (r[2].toLowerCase().contains(line)) {
                        lines.put(new JSONObject().put("list_id", r[1]).put("list_shortName", r[2]).put("list_description", r[3]));
                    }
                }
                return result("OK").put("lines", lines);
            }
            case "travel_bondis.php": {
                point(p, "CENTER");
                String[] route = find("route", need(p, "ROUTE_ID1"));
                JSONObject answer = result("OK");
                Set<String> stopIds = new LinkedHashSet<>();
                for (String[] t : trips(route[1])) {
                    answer.put("points_" + t[2], PolyUtil.encode(path(t)));
                    stopIds.addAll(List.of(t[4].split(" ")));
                }
                JSONArray stops = new JSONArray();
                for (String id : stopIds) {
                    String[] s = find("stop", id);
                    stops.put(new JSONObject().put("stops_id", s[1]).put("stops_name", s[2]).put("stops_direction", s[3]).put("stops_lat", s[4]).put("stops_lon", s[5]));
                }
                return answer.put("stops", stops);
            }
            case "position_bondis.php": {
                point(p, "CENTER");
                String[] route = find("route", need(p, "ROUTE_ID1"));
                JSONArray trips = new JSONArray();
                for (String[] t : trips(route[1])) {
                    List<LatLng> path = path(t);
                    for (double travelled : buses(path)) {
                        LatLng at = along(path, travelled);
                        trips.put(new JSONObject().put("list_lat", String.valueOf(at.latitude)).put("list_lon", String.valueOf(at.longitude))
                                .put("trips_tripHeadsign", t[3]).put("trips_shapeId", route[1] + "-" + t[2]));
                    }
                }
                return result("OK").put("trips", trips).put("routes_shortName", route[2]).put("agencies_name", route[4])
                        .put("trips_shapeId_1", route[1] + "-0");
            }
            case "info_stop.php": {
                point(p, "CENTER");
                boolean predicted = Boolean.parseBoolean(need(p, "PREDICTED"));
                String[] stop = find("stop", need(p, "STOP_ID"));
                List<Object[]> arrivals = new ArrayList<>(); // seconds, route, trip
                for (String[] r : rows("route")) {
                    for (String[] t : trips(r[1])) {
                        int index = List.of(t[4].split(" ")).indexOf(stop[1]);
                        if (index < 0) continue;
                        List<LatLng> path = path(t);
                        double length = SphericalUtil.computeLength(path);
                        double atStop = SphericalUtil.computeLength(path.subList(0, index + 1));
                        for (double travelled : buses(path)) {
                            arrivals.add(new Object[]{((atStop - travelled) % length + length) % length / SPEED, r, t});
                        }
                    }
                }
                arrivals.sort((a, b) -> Double.compare((double) a[0], (double) b[0]));
                JSONArray list = new JSONArray();
                for (Object[] a : arrivals) {
                    String[] r = (String[]) a[1], t = (String[]) a[2];
                    long seconds = Math.round((double) a[0]);
                    String time = predicted ? (seconds < 60 ? "Llegando" : seconds / 60 + " min")
                            : LocalTime.now().plusSeconds(seconds).format(DateTimeFormatter.ofPattern("HH:mm"));
                    list.put(new JSONObject().put("arrivalsAndDepartures_predictedArrivalTime", time)
                            .put("arrivalsAndDepartures_routeId", r[1]).put("arrivalsAndDepartures_routeShortName", r[2])
                            .put("arrivalsAndDepartures_tripHeadsign", t[3]).put("text_color", predicted ? "#2E7D32" : "#222831"));
                }
                JSONArray situations = new JSONArray();
                for (String[] s : rows("situation")) {
                    if (s[1].equals(stop[1])) situations.put(new JSONObject().put("situations_value", s[2]));
                }
                return result("OK").put("arrivals", list).put("prox_bondis", situations);
            }
            case "notifications_app.json": {
                String[] n = rows("notice").get(0);
                return new JSONObject().put("title", n[2]).put("message", n[3]).put("timestamp", Long.parseLong(n[1]))
                        .put("publish", Boolean.parseBoolean(n[4]));
            }
            default:
                return null;
        }
    }

    /** How far along its path each bus of a trip is now, in metres. */
    static double[] buses(List<LatLng> path) {
        double length = SphericalUtil.computeLength(path);
        double[] travelled = new double[BUSES];
        for (int k = 0; k < BUSES; k++) {
            travelled[k] = (System.currentTimeMillis() / 1000.0 * SPEED + k * length / BUSES) % length;
        }
        return travelled;
    }

    static LatLng along(List<LatLng> path, double travelled) {
        for (int i = 1; i < path.size(); i++) {
            double step = SphericalUtil.computeDistanceBetween(path.get(i - 1), path.get(i));
            if (travelled <= step) return SphericalUtil.interpolate(path.get(i - 1), path.get(i), travelled / step);
            travelled -= step;
        }
        return path.get(path.size() - 1);
    }

    List<LatLng> path(String[] trip) {
        List<LatLng> path = new ArrayList<>();
        for (String id : trip[4].split(" ")) path.add(position(find("stop", id)));
        return path;
    }

    List<String[]> trips(String routeId) {
        List<String[]> trips = new ArrayList<>();
        for (String[] t : rows("trip")) if (t[1].equals(routeId)) trips.add(t);
        return trips;
    }

    List<String[]> rows(String kind) {
        List<String[]> found = new ArrayList<>();
        for (String[] row : rows) if (row[0].equals(kind)) found.add(row);
        return found;
    }

    String[] find(String kind, String id) {
        for (String[] row : rows(kind)) if (row[1].equals(id)) return row;
        throw new IllegalArgumentException("no " + kind + " " + id);
    }

    static LatLng position(String[] stop) {
        return new LatLng(Double.parseDouble(stop[4]), Double.parseDouble(stop[5]));
    }

    static LatLng point(Map<String, String> p, String name) {
        Matcher m = LAT_LNG.matcher(need(p, name));
        if (!m.matches()) throw new IllegalArgumentException(name);
        return new LatLng(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)));
    }

    static String need(Map<String, String> p, String name) {
        String value = p.get(name);
        if (value == null) throw new IllegalArgumentException("missing " + name);
        return value;
    }

    static JSONObject result(String result) {
        try {
            return new JSONObject().put("result", result);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }
}

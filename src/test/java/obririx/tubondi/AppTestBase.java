package obririx.tubondi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import server.ApiServer;

/**
 * What the tests share: the stand-in API server on 127.0.0.1, the app's URL_API pointed at it,
 * the map screen as Robolectric creates it, and the main looper run until an answer is shown.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static HttpServer server;
    SharedPreferences prefs;
    ActivityController<main> controller;
    main activity;
    GoogleMap map;

    @Before
    public void pointAtServer() throws IOException {
        if (server == null) server = ApiServer.start(0);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("DATA_TUBONDI", Context.MODE_PRIVATE);
        prefs.edit().putString("URL_API", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
    }

    /** Lets answers still on their way arrive in this test, not in the next one. */
    @After
    public void drain() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            Thread.sleep(100);
            idle();
        }
    }

    /** Creates the map screen and runs it until the map is ready. */
    main create() {
        controller = Robolectric.buildActivity(main.class).setup();
        activity = controller.get();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_map)).getMapAsync(m -> map = m);
        idle();
        return activity;
    }

    /** Creates the map screen and waits for the nearby stops of the first camera. */
    main open() {
        create();
        waitFor(() -> !titles("🚏").isEmpty());
        return activity;
    }

    List<String> titles(String part) {
        return map.markers.stream().map(Marker::getTitle).filter(t -> t.contains(part)).collect(Collectors.toList());
    }

    Marker marker(String title) {
        return map.markers.stream().filter(m -> m.getTitle().endsWith(title)).findFirst().orElseThrow();
    }

    void click(View view) {
        assertTrue(view.performClick());
        idle();
    }

    /** Follows a line from the search results, until its buses are on the map. */
    void follow(String line) {
        activity.etxt_main_search.setText(line);
        click(activity.txt_main_search);
        waitFor(() -> activity.lyt_main_results.getChildCount() > 0);
        click(activity.lyt_main_results.getChildAt(0));
        waitFor(() -> !buses().isEmpty());
    }

    List<Marker> buses() {
        return map.markers.stream().filter(m -> m.getSnippet() != null).collect(Collectors.toList());
    }

    /** A server on 127.0.0.1 that answers every call with {"result":"ERROR"}. */
    static String errorServer() {
        return serverAnswering("{\"result\":\"ERROR\"}");
    }

    /** A server on 127.0.0.1 that answers every call with the given JSON. */
    static String serverAnswering(String json) {
        try {
            HttpServer answering = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            answering.createContext("/", exchange -> {
                byte[] body = json.getBytes();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            answering.start();
            return "http://127.0.0.1:" + answering.getAddress().getPort() + "/";
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A port on 127.0.0.1 where no server listens. */
    static int closedPort() {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("the screen never showed it", done.getAsBoolean());
    }
}

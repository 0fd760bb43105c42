package obririx.tubondi;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import server.ApiServer;

/**
 * The README's start command: the stand-in API server on 127.0.0.1, and the map screen opened
 * under Robolectric (the app's host here) with URL_API pointed at it. After the main looper has
 * run for a while it prints what the screen shows and saves it as target/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        HttpServer server = ApiServer.start(0);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.out.println("Servidor de prueba en " + url);
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        app.getSharedPreferences("DATA_TUBONDI", 0).edit().putString("URL_API", url).commit();
        main activity = Robolectric.buildActivity(main.class).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_map)).getMapAsync(m -> map[0] = m);
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        System.out.println("Título: " + activity.getTitle());
        System.out.println("Estado: " + activity.txt_main_nearbystops.getText());
        System.out.println("Panel de resultados: " + (activity.lyt_main_container_results.getVisibility() == View.VISIBLE ? activity.txt_main_results.getText() : "cerrado"));
        System.out.println("Panel de parada: " + (activity.lyt_main_container_stop.getVisibility() == View.VISIBLE ? activity.txt_main_stop.getText() : "cerrado"));
        System.out.println("Cámara: " + map[0].getCameraPosition().target + " zoom " + map[0].getCameraPosition().zoom);
        for (Marker marker : map[0].markers) {
            System.out.println("Marcador: " + marker.getTitle() + " en " + marker.getPosition());
        }
        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/main.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Imagen de la pantalla: target/main.png");
        server.stop(0);
    }
}

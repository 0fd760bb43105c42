package obririx.tubondi;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command: the stand-in API server on 127.0.0.1, and the map screen opened
 * under Robolectric (the app's host here) with URL_API pointed at it. After the main looper has
 * run for a while it prints what the screen shows and saves it as target/main.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppTestBase {
    @Test
    public void start() throws Exception {
        System.out.println("Servidor de prueba en " + prefs.getString("URL_API", null));
        create();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        System.out.println("Título: " + activity.getTitle());
        System.out.println("Estado: " + activity.txt_main_nearbystops.getText());
        System.out.println("Panel de resultados: " + (activity.lyt_main_container_results.getVisibility() == View.VISIBLE ? activity.txt_main_results.getText() : "cerrado"));
        System.out.println("Panel de parada: " + (activity.lyt_main_container_stop.getVisibility() == View.VISIBLE ? activity.txt_main_stop.getText() : "cerrado"));
        System.out.println("Cámara: " + map.getCameraPosition().target + " zoom " + map.getCameraPosition().zoom);
        for (Marker marker : map.markers) {
            System.out.println("Marcador: " + marker.getTitle() + " en " + marker.getPosition());
        }
        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/main.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Imagen de la pantalla: target/main.png");
    }
}

/*
 * Tests the stop panel: tapping a stop marker loads the buses that will pass it, shows two on
 * quick buttons and lists them all, and refreshes them every five seconds. A stop's close button
 * becomes enabled only after its answer has been handled, which is why tapStop and the refresh
 * checks wait on it. Other tests cover the schedules setting, metro lines that cannot be followed,
 * following a line from an arrival, an empty route answer and sharing a stop.
 */
package obririx.tubondi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class StopTest extends AppTestBase {

    /**
     * Taps the marker whose title ends with the name, then waits until the close button is
     * enabled, meaning the arrivals have been shown.
     */
    void tapStop(String name) {
        map.tap(marker(name));
        waitFor(() -> activity.txt_main_stop_close.isEnabled());
    }

    /**
     * Each arrival in the list is a Button under lyt_main_results, in the order the screen placed
     * them.
     */
    Button arrival(int index) {
        return (Button) activity.lyt_main_results.getChildAt(index);
    }

    @Test
    public void tappingAStopShowsItsArrivalsAndRefreshesThem() {
        open();
        tapStop("Plaza Central");
        assertTrue(marker("Plaza Central").infoWindowShown);
        assertEquals("🚏 Plaza Central", activity.txt_main_stop.getText().toString());
        assertEquals(View.VISIBLE, activity.btn_main_stop_1.getVisibility());
        assertTrue(activity.btn_main_stop_2.getText().toString().startsWith("🚌 "));
        // Ten buses pass the stop: two on the quick buttons, eight more in the list.
        assertEquals("VER +8 COLECTIVOS 🚌", activity.btn_main_stop_more.getText().toString());
        assertEquals(10, activity.lyt_main_results.getChildCount());
        assertEquals("Demoras por obras en Av. Libertad", activity.txt_main_proxbondis.getText().toString());
        // Schedules on (the default): predicted minutes.
        assertTrue(activity.btn_main_stop_1.getText().toString().matches("(?s).*\n(\\d+ min|Llegando)"));
        // The list is rebuilt at each refresh, so after five simulated seconds a different Button
        // object sits at index 0; they are compared by identity, not by text.
        Button shown = arrival(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> arrival(0) != shown && activity.txt_main_stop_close.isEnabled());
        assertEquals(View.VISIBLE, activity.lyt_main_container_stop.getVisibility());
    }

    @Test
    public void schedulesOffAskForScheduledTimes() {
        // With schedules off, each arrival shows an HH:MM time in the dark text colour checked
        // below.
        prefs.edit().putBoolean("settings_schedules_bondis", false).commit();
        open();
        tapStop("Plaza Central");
        assertTrue(activity.btn_main_stop_1.getText().toString().matches("(?s).*\n\\d\\d:\\d\\d"));
        assertEquals(Color.parseColor("#222831"), activity.btn_main_stop_1.getCurrentTextColor());
    }

    @Test
    public void metroLinesCannotBeFollowed() {
        open();
        tapStop("Estación del Metro");
        // Every arrival of line M5 is disabled and every other arrival stays enabled.
        for (int i = 0; i < activity.lyt_main_results.getChildCount(); i++) {
            assertEquals(!arrival(i).getText().toString().startsWith("🚌 M5 "), arrival(i).isEnabled());
        }
    }

    @Test
    public void anArrivalFollowsItsLineAndKeepsTheCameraOnTheStop() {
        open();
        tapStop("Plaza Central");
        // The line's label is the button text before " |", which is also how the title of a
        // followed line begins.
        String line = activity.btn_main_stop_1.getText().toString().split(" \\|")[0];
        CameraPosition before = map.getCameraPosition();
        click(activity.btn_main_stop_1);
        waitFor(() -> !buses().isEmpty());
        assertTrue(activity.getTitle().toString().startsWith(line));
        // Following from a stop leaves the camera where it was, unlike a search, which fits the
        // camera to the route.
        assertEquals(before, map.getCameraPosition());
        assertEquals(2, map.polylines.size());
        // Picking the same line again only says so.
        tapStop("Plaza Central");
        for (int i = 0; i < activity.lyt_main_results.getChildCount(); i++) {
            if (arrival(i).getText().toString().startsWith(line + " |")) {
                click(arrival(i));
                break;
            }
        }
        assertEquals("Ya estás siguiendo esta línea", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRouteWithNoPointsAfterOneFollowedFromAStopSaysSo() {
        open();
        tapStop("Plaza Central");
        click(activity.btn_main_stop_1);
        waitFor(() -> !buses().isEmpty());
        click(activity.txt_main_close);
        // This route answer has empty point strings and no stops, so the route cannot be drawn.
        activity.D_URL_Main_TravelBondis = serverAnswering("{\"result\":\"OK\",\"points_0\":\"\",\"points_1\":\"\",\"stops\":[]}");
        activity.etxt_main_search.setText("10");
        click(activity.txt_main_search);
        waitFor(() -> activity.lyt_main_results.getChildCount() == 1);
        click(activity.lyt_main_results.getChildAt(0));
        waitFor(() -> "No se encontró el recorrido".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void allArrivalsAreListedUnderTheStopAndRefreshed() {
        open();
        tapStop("Plaza Central");
        // "More" moves the full list into the results panel, titled with the stop's name, and
        // hides the stop panel.
        click(activity.btn_main_stop_more);
        assertEquals(View.VISIBLE, activity.lyt_main_container_results.getVisibility());
        assertEquals(View.GONE, activity.lyt_main_container_stop.getVisibility());
        assertEquals("🚏 Plaza Central", activity.txt_main_results.getText().toString());
        Button shown = arrival(0);
        // A refresh while the full list is shown rebuilds it in place and does not bring the stop
        // panel back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> arrival(0) != shown && activity.txt_main_stop_close.isEnabled());
        assertEquals(View.GONE, activity.lyt_main_container_stop.getVisibility());
        assertEquals(10, activity.lyt_main_results.getChildCount());
    }

    @Test
    public void aStopIsSharedByItsId() {
        open();
        tapStop("Plaza Central");
        click(activity.btn_main_stop_share);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared link is built from the stop's id, here P01, not from its name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("stop.php?id=P01"));
    }
}

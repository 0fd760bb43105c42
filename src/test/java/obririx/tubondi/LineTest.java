/*
 * Tests searching for a line, showing its route and following its buses on the map screen, against
 * the local API server that AppTestBase starts. Each test opens the screen, drives its views
 * directly, and uses waitFor so Volley answers reach the main looper. Calling idleFor on the main
 * looper moves the screen's timers forward in simulated time, which is how the 5-second bus poll
 * and its countdown fire without real waiting. Failure paths are set up by pointing one of the
 * screen's endpoint fields, such as D_URL_Main_PositionBondis, at an error server or at a socket
 * that never answers.
 */
package obririx.tubondi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.NetworkDispatcher;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.wortise.ads.banner.BannerAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

public class LineTest extends AppTestBase {
    /**
     * Title of the screen when no line is being followed; several tests wait for it to know that
     * the followed line has ended.
     */
    static final String DEFAULT_TITLE = "TuBondi | Colectivos urbanos";

    @Test
    public void searchListsTheMatchingLinesByButtonOrEnter() {
        open();
        // In the server's data "2" matches two lines, and 21 is listed first.
        activity.etxt_main_search.setText("2");
        click(activity.txt_main_search);
        // The results close button becomes enabled only once the answer has been shown, so the
        // test waits on it rather than on the list, which stays empty when nothing matches.
        waitFor(() -> activity.txt_main_results_close.isEnabled());
        assertEquals("Se encontraron 2 líneas/ramales", activity.txt_main_results.getText().toString());
        assertEquals(2, activity.lyt_main_results.getChildCount());
        assertTrue(((TextView) activity.lyt_main_results.getChildAt(0)).getText().toString().startsWith("🚌 21\nHospital - Parque Sur"));
        // The second search uses the Enter key instead of the button; "99" matches no line, so the
        // list is hidden and only the message remains.
        activity.etxt_main_search.setText("99");
        activity.etxt_main_search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> activity.txt_main_results_close.isEnabled());
        assertEquals("No se encontraron líneas", activity.txt_main_results.getText().toString());
        assertEquals(View.GONE, activity.lyt_main_results.getVisibility());
    }

    @Test
    public void anEmptySearchIsRefused() {
        open();
        // Input made only of spaces counts as empty: it is refused on the spot with a toast and
        // the results panel never opens, so no waiting is needed.
        activity.etxt_main_search.setText("  ");
        click(activity.txt_main_search);
        assertEquals("Ingresá una línea para buscar", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.lyt_main_container_results.getVisibility());
    }

    @Test
    public void showingALineDrawsItsRouteAndStopsAndSharesIt() {
        open();
        activity.etxt_main_search.setText("10");
        click(activity.txt_main_search);
        waitFor(() -> activity.lyt_main_results.getChildCount() == 1);
        click(activity.lyt_main_results.getChildAt(0));
        // The route arrives as two polylines; the first carries the line's colour and the second
        // is used for the bounds check below.
        waitFor(() -> map.polylines.size() == 2);
        assertTrue(activity.getTitle().toString().startsWith("🚌 10"));
        assertEquals(activity.getColor(R.color.color_3), map.polylines.get(0).getColor());
        assertEquals(5, map.polylines.get(0).getPoints().size());
        // Showing a route replaces the nearby stops with the route's own five stops, so a nearby
        // stop such as Mercado is gone.
        assertEquals(5, titles("🚏").size());
        assertTrue(titles("Mercado").isEmpty());
        // The camera is fitted to the whole route.
        LatLngBounds view = map.getProjection().getVisibleRegion().latLngBounds;
        for (LatLng point : map.polylines.get(1).getPoints()) {
            assertTrue(point.latitude >= view.southwest.latitude && point.latitude <= view.northeast.latitude);
            assertTrue(point.longitude >= view.southwest.longitude && point.longitude <= view.northeast.longitude);
        }
        assertEquals(View.VISIBLE, activity.txt_main_close.getVisibility());
        // Sharing starts a chooser, and the text to send sits in the chooser's wrapped
        // EXTRA_INTENT; it ends with the route link built from the route id R10.
        click(activity.txt_main_share);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("bus.php?route=R10"));
    }

    @Test
    public void followingALineShowsItsBusesAndPollsEvery5s() {
        open();
        follow("10");
        assertEquals("🚌 10 | Transportes del Sur", activity.getTitle().toString());
        assertEquals(4, buses().size());
        // The icon depends on the bus's direction: the snippet "Hacia Barrio Norte" gets
        // mark_bus_1 and every other direction gets mark_bus_2.
        buses().forEach(bus -> assertEquals(bus.getSnippet().equals("Hacia Barrio Norte") ? R.drawable.mark_bus_1 : R.drawable.mark_bus_2, bus.getIconResource()));
        // Counts the Volley worker threads before any poll, so the same count can be compared
        // after one.
        long workers = volleyWorkers();
        // One simulated second after the answer the status reads "🔄 3", so the countdown began at
        // 4; at the five-second mark the next poll goes out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("🔄 3", activity.txt_main_nearbystops.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The countdown starts again only from a new answer.
        waitFor(() -> activity.txt_main_nearbystops.getText().toString().equals("🔄 4"));
        assertEquals(4, buses().size());
        // The new poll went through the screen's one request queue: no new worker threads.
        assertTrue(volleyWorkers() <= workers);
    }

    /**
     * Counts the live threads that are Volley NetworkDispatcher instances; each started request
     * queue runs its own dispatchers, so a fresh queue per poll would raise this number.
     */
    static long volleyWorkers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void closingALineReturnsToNearbyStops() {
        open();
        follow("10");
        // Closing removes the buses and the route at once, while the nearby stops come back only
        // after a request, which is why only they are waited for.
        click(activity.txt_main_close);
        assertEquals(DEFAULT_TITLE, activity.getTitle().toString());
        assertTrue(buses().isEmpty());
        assertTrue(map.polylines.isEmpty());
        waitFor(() -> !titles("Mercado").isEmpty());
        // Six simulated seconds is longer than the 5-second poll period, so a poll timer left
        // running would have put the buses back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(buses().isEmpty());
    }

    @Test
    public void aPendingPollRefusesSearchCloseAndBack() throws IOException {
        open();
        follow("10");
        // A server that takes the poll and never answers it.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Only the poll's URL changes; the test relies on the screen reading this field each time
        // it polls.
        activity.D_URL_Main_PositionBondis = "http://127.0.0.1:" + silent.getLocalPort() + "/";
        // Five seconds brings on the next poll, which now hangs on the silent socket.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        click(activity.txt_main_close);
        assertEquals("Esperá, se están cargando los colectivos…", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        activity.etxt_main_search.setText("21");
        click(activity.txt_main_search);
        assertEquals("Esperá, se están cargando los colectivos…", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Back is refused as well, so the line is still shown and the refused search never opened
        // the results panel.
        activity.onBackPressed();
        assertEquals("Esperá, se están cargando los colectivos…", ShadowToast.getTextOfLatestToast());
        assertEquals("🚌 10 | Transportes del Sur", activity.getTitle().toString());
        assertEquals(View.GONE, activity.lyt_main_container_results.getVisibility());
        // Once the poll fails, the line ends and the guard lets go.
        silent.close();
        waitFor(() -> DEFAULT_TITLE.equals(activity.getTitle().toString()));
    }

    @Test
    public void aBadAnswerWhileFollowingReturnsToNearbyStops() {
        open();
        follow("10");
        // From now on every poll is answered with "result":"ERROR".
        activity.D_URL_Main_PositionBondis = errorServer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> DEFAULT_TITLE.equals(activity.getTitle().toString()));
        // The expected toast text ends with a space, and it must match exactly.
        assertEquals("Error en los datos recibidos. ", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.txt_main_close.getVisibility());
        assertTrue(buses().isEmpty());
        waitFor(() -> !titles("Mercado").isEmpty());
    }

    @Test
    public void aBadSearchAnswerClosesTheResults() {
        open();
        // Only the search endpoint answers with an error, so the results panel opened for the
        // search must close again.
        activity.D_URL_Main_SearchBondis = errorServer();
        activity.etxt_main_search.setText("10");
        click(activity.txt_main_search);
        waitFor(() -> activity.lyt_main_container_results.getVisibility() == View.GONE);
        assertEquals("Error en los datos recibidos. ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesDrawerResultsStopPanelAndLineInOrder() {
        open();
        follow("10");
        // Tapping a stop marker loads its arrivals; the "more" button appears only once they have
        // arrived.
        map.tap(marker("Plaza Central"));
        waitFor(() -> activity.btn_main_stop_more.getVisibility() == View.VISIBLE);
        click(activity.btn_main_stop_more);
        // The first back closes the full arrivals list that "more" opened.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.lyt_main_container_results.getVisibility());
        map.tap(marker("Plaza Central"));
        waitFor(() -> activity.txt_main_stop_close.isEnabled());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation, but back closes it with the normal slide, which
        // the loop below plays frame by frame.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // Frames, as the host would draw them, for the drawer's closing slide.
        for (int frame = 0; frame < 50 && drawer.isDrawerOpen(GravityCompat.START); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The stop panel is still open after the drawer closes, so each back press closes only the
        // topmost layer.
        assertEquals(View.VISIBLE, activity.lyt_main_container_stop.getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, activity.lyt_main_container_stop.getVisibility());
        assertTrue(activity.getTitle().toString().startsWith("🚌 10"));
        // After the stop panel goes, back ends the followed line; only one more back finishes the
        // activity.
        activity.onBackPressed();
        assertEquals(DEFAULT_TITLE, activity.getTitle().toString());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseStopsThePollsAndResumeRefreshesLineAndStop() {
        open();
        follow("10");
        map.tap(marker("Plaza Central"));
        waitFor(() -> activity.txt_main_stop_close.isEnabled());
        // The banner is the ad layout's first child; the test watches its paused flag across pause
        // and resume.
        BannerAd banner = (BannerAd) activity.lyt_main_ad.getChildAt(0);
        controller.pause();
        // Pausing drops both timers, so neither the line poll nor the stop refresh runs while the
        // screen is hidden.
        assertNull(activity.tmr_main_update);
        assertNull(activity.tmr_main_update_stop);
        assertTrue(banner.paused);
        controller.resume();
        assertFalse(banner.paused);
        // Right after resume, before any idling, the stop panel's close button already shows ⏳ and
        // the line timer exists again.
        assertEquals("⏳", activity.txt_main_stop_close.getText().toString());
        assertNotNull(activity.tmr_main_update);
    }
}

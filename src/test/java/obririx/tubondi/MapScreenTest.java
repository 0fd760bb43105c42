/*
 * Tests how the map screen starts: the location permission answer and its stored flags, where the
 * camera goes, the nearby stops, the published notice, the drawer items, the review counter and
 * the banner delay. The screen reads the DATA_TUBONDI preferences and the Robolectric permission
 * and location state while it starts, so each test sets them up before calling create or open.
 * Tests use create when they must act before any answer arrives, and open when they need the
 * nearby stops loaded first.
 */
package obririx.tubondi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MapScreenTest extends AppTestBase {
    /**
     * The same answer is given for both permissions the screen asks for.
     */
    static final int DENIED = PackageManager.PERMISSION_DENIED;

    @Test
    public void opensTheMapAndStoresTheFirstLocationAnswerOnce() {
        // The screen is only created here, not opened, because it must get the permission answer
        // before anything else runs.
        main first = create();
        ShadowActivity.PermissionsRequest request = shadowOf(first).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // Denying both permissions stores LOCATION_ENABLED as false, sets reloadPostTrueGPS and
        // recreates the screen, so the controller now holds a different instance.
        first.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{DENIED, DENIED});
        idle();
        assertFalse(prefs.getBoolean("LOCATION_ENABLED", true));
        assertTrue(prefs.getBoolean("reloadPostTrueGPS", false));
        main second = controller.get();
        assertNotSame(first, second);
        // The recreated screen asks again, and that answer no longer recreates it.
        request = shadowOf(second).getLastRequestedPermission();
        second.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{DENIED, DENIED});
        idle();
        // The same instance is kept, which shows the stored reloadPostTrueGPS flag stops a second
        // recreation.
        assertSame(second, controller.get());
        assertEquals("TuBondi | Colectivos urbanos", second.getTitle().toString());
        assertEquals("[]\n", map.style.json);
        // With no location, the camera goes to the screen's default point at zoom 15.
        assertEquals(-34.6037389, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(15, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void centresOnTheLastFixWhenLocationIsOn() {
        // The permissions are granted to the application before the screen exists, so at start it
        // finds them already held.
        LocationManager locations = grantLocation();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-34.6010);
        fix.setLongitude(-58.3790);
        // The last GPS fix set here is the one the camera is expected to centre on, checked by its
        // longitude.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        create();
        assertTrue(prefs.getBoolean("LOCATION_ENABLED", false));
        assertTrue(map.myLocationEnabled);
        assertEquals(-58.3790, map.getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void aPermissionRevokedSinceItWasStoredStillOpensTheMap() {
        // The stored flags say location is on, but the permission was never granted, so the screen
        // must check the real permission: my-location stays off and the camera uses the default
        // point.
        prefs.edit().putBoolean("LOCATION_ENABLED", true).putBoolean("reloadPostTrueGPS", true).commit();
        open();
        assertFalse(map.myLocationEnabled);
        assertEquals(-34.6037389, map.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void gpsOffAsksToOpenTheLocationSettings() {
        // The permission is granted but the GPS provider is off, which is the case that brings up
        // the settings dialog.
        shadowOf(grantLocation()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Stores the largest possible notice timestamp so that the latest dialog checked below is
        // the location one rather than the published notice.
        prefs.edit().putLong("lastTimeNotification", Long.MAX_VALUE).commit();
        create();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("ubicación no se encuentre activada"));
        // The positive button sends the user to the system location settings.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // No fix yet: the camera goes to the default point.
        assertEquals(-34.6037389, map.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void nearbyStopsShowTheStopsInViewWithTheirIcons() {
        open();
        // Eleven stops fall inside the first camera; Cementerio is outside it and gets no marker.
        assertEquals(11, titles("🚏").size());
        assertTrue(titles("Cementerio").isEmpty());
        // Each kind of stop has its own icon, and metro stops also get the 🅼 mark in their title.
        assertEquals(R.drawable.nearbystop_n, marker("Plaza Central").getIconResource());
        assertEquals(R.drawable.nearbystop_sw, marker("Barrio Norte").getIconResource());
        assertEquals("🚏 🅼 Estación del Metro", marker("Estación del Metro").getTitle());
        assertEquals(R.drawable.nearbystop_mo, marker("Estación del Metro").getIconResource());
        assertEquals(R.drawable.nearbystop_cba, marker("Centro Cívico").getIconResource());
    }

    @Test
    public void nearbyStopsWithNoServerShowATimeoutToast() {
        // Nothing listens on this port, so the nearby-stops request fails, a toast reports it and
        // the status text stays empty.
        prefs.edit().putString("URL_API", "http://127.0.0.1:" + closedPort() + "/").commit();
        create();
        waitFor(() -> "No se pudo conectar con el servidor".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(titles("🚏").isEmpty());
        assertEquals("", activity.txt_main_nearbystops.getText().toString());
    }

    @Test
    public void aPublishedNoticeShowsOncePerTimestamp() {
        open();
        // The test waits until the screen has stored the timestamp the server publishes, which
        // happens when the notice is shown.
        waitFor(() -> prefs.getLong("lastTimeNotification", 0) == 1765000000L);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("Ahora podés seguir los colectivos en vivo.", ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        int shown = ShadowDialog.getShownDialogs().size();
        // The stored timestamp now equals the published one, so a second start shows no new
        // dialog.
        open();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theTrafficItemTogglesTheLayerAndIsKeptForTheNextStart() {
        open();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The item's title ends in ❌ while traffic is off and in ✅ once it is on.
        assertTrue(nav.getMenu().findItem(R.id.nav_traffic).getTitle().toString().endsWith("❌"));
        nav.getMenu().performIdentifierAction(R.id.nav_traffic, 0);
        assertTrue(map.trafficEnabled);
        assertEquals("🚦 Tránsito ✅", nav.getMenu().findItem(R.id.nav_traffic).getTitle().toString());
        assertTrue(prefs.getBoolean("settings_traffic", false));
        // A newly created screen reads settings_traffic and turns the layer on at start.
        open();
        assertTrue(map.trafficEnabled);
    }

    @Test
    public void drawerItemsShareTheAppAndOpenSettings() {
        open();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Sharing the app starts a chooser that wraps an ACTION_SEND intent whose text ends with
        // the app's store link.
        nav.getMenu().performIdentifierAction(R.id.nav_shareapp, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=obririx.tubondi"));
        // Opening settings starts the settings activity and finishes this one.
        nav.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(settings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theReviewIsAskedFromThe26thStartAndFailsQuietlyWithNoStore() {
        // The first open raises the counter from 24 to 25; the second open, the 26th start, leaves
        // it at 25 and asks for the review, which fails quietly here so loadForReviews_asked stays
        // false.
        prefs.edit().putInt("loadForReviews", 24).commit();
        open();
        assertEquals(25, prefs.getInt("loadForReviews", 0));
        open();
        assertEquals(25, prefs.getInt("loadForReviews", 0));
        assertFalse(prefs.getBoolean("loadForReviews_asked", false));
    }

    @Test
    public void theBannerWaits30sAfterItsLastImpression() {
        // The last impression was 10 s ago, under 30 s, so no banner is added; at 31 s it is, as
        // one child of the ad layout.
        prefs.edit().putLong("showAdBanner30S", System.currentTimeMillis() - 10_000).commit();
        open();
        assertEquals(0, activity.lyt_main_ad.getChildCount());
        prefs.edit().putLong("showAdBanner30S", System.currentTimeMillis() - 31_000).commit();
        open();
        assertEquals(1, activity.lyt_main_ad.getChildCount());
    }

    /**
     * Grants fine and coarse location to the application and returns the location manager, whose
     * shadow the tests then use to set fixes or turn providers off.
     */
    LocationManager grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }
}

/*
 * Tests the settings screen: the estimated-schedules switch and its image, the external links, and
 * the two ways back to the map. JUnit builds a new test-class instance for each test, so the field
 * initialisers give each test its own settings activity and the DATA_TUBONDI preferences it
 * writes.
 */
package obririx.tubondi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.Switch;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Built while the test instance is constructed, so the activity has already gone through
     * create and resume before any test body runs.
     */
    settings activity = Robolectric.buildActivity(settings.class).setup().get();
    SharedPreferences prefs = activity.getSharedPreferences("DATA_TUBONDI", Context.MODE_PRIVATE);

    @Test
    public void theSchedulesSwitchAndItsImageToggleEachOther() {
        Switch schedules = activity.findViewById(R.id.swt_settings_schedules_bondis);
        ImageView image = activity.findViewById(R.id.img_settings_schedules_bondis);
        // The switch starts checked, so schedules are on by default and the image shows
        // settings_schedules_bondis_2.
        assertTrue(schedules.isChecked());
        assertEquals("Horarios estimados ✅", schedules.getText().toString());
        assertEquals(R.drawable.settings_schedules_bondis_2, shadowOf(image.getDrawable()).getCreatedFromResId());
        // Clicking the switch changes its text and image and stores false under
        // settings_schedules_bondis.
        schedules.performClick();
        assertEquals("Horarios estimados ❌", schedules.getText().toString());
        assertEquals(R.drawable.settings_schedules_bondis_1, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertFalse(prefs.getBoolean("settings_schedules_bondis", true));
        // Clicking the image toggles the switch too, and the change is stored in the same way.
        image.performClick();
        assertTrue(schedules.isChecked());
        assertEquals(R.drawable.settings_schedules_bondis_2, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertTrue(prefs.getBoolean("settings_schedules_bondis", false));
    }

    @Test
    public void linksOpenAndTheDrawerAndBackReturnToMain() {
        // The web, mail and store links each start an intent whose data is the link's URI.
        activity.findViewById(R.id.txt_settings_myweb).performClick();
        assertEquals("https://bus-app.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.txt_settings_mymail).performClick();
        assertEquals("mailto:contacto@bus-app.example", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.txt_settings_playstore).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=obririx.tubondi", store.getDataString());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals("🗺️ Mapa", nav.getMenu().findItem(R.id.nav_main).getTitle().toString());
        // The drawer's map item starts the main screen and finishes this one.
        nav.getMenu().performIdentifierAction(R.id.nav_main, 0);
        assertEquals(main.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // A second settings screen checks that back also leads to the main screen.
        settings again = Robolectric.buildActivity(settings.class).setup().get();
        again.onBackPressed();
        assertEquals(main.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}

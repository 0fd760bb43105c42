/*
 * Shows and saves one on/off setting, "settings_schedules_bondis", kept in the private
 * "DATA_TUBONDI" preferences, and offers three text links that open through ACTION_VIEW intents.
 * onCreate reads the stored flag to set the switch, its label and its image, then installs the
 * click handlers. The switch and the image both redraw the same label and image and save through
 * one shared editor, so the two controls always agree. Leaving the screen, by back or by the
 * drawer's main item, starts the main activity with a fade and finishes this one.
 */
package obririx.tubondi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

public class settings extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    TextView txt_settings_myweb;
    TextView txt_settings_mymail;
    TextView txt_settings_playstore;
    ImageView img_settings_schedules_bondis;
    /**
     * The checked state of this switch is the value written back to preferences; the label text
     * and the image are only redrawn to match it.
     */
    Switch swt_settings_schedules_bondis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
        );
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        txt_settings_myweb = findViewById(R.id.txt_settings_myweb);
        txt_settings_mymail = findViewById(R.id.txt_settings_mymail);
        txt_settings_playstore = findViewById(R.id.txt_settings_playstore);
        img_settings_schedules_bondis = findViewById(R.id.img_settings_schedules_bondis);
        swt_settings_schedules_bondis = findViewById(R.id.swt_settings_schedules_bondis);
        SharedPreferences dataSetting = getSharedPreferences("DATA_TUBONDI", Context.MODE_PRIVATE);
        // Created once here and captured by both click handlers below, so every toggle from either
        // control writes through this same editor.
        SharedPreferences.Editor editorSetting = dataSetting.edit();
        // A missing key reads as true, so on a first run the switch starts checked, with the tick
        // label and the second image.
        boolean schedules_bondis = dataSetting.getBoolean("settings_schedules_bondis", true);
        if (schedules_bondis) {
            swt_settings_schedules_bondis.setText(Html.fromHtml(getString(R.string.settings_schedules_bondis) + getString(R.string.emoji_tick)));
            swt_settings_schedules_bondis.setChecked(true);
            img_settings_schedules_bondis.setImageResource(R.drawable.settings_schedules_bondis_2);
        } else {
            swt_settings_schedules_bondis.setText(Html.fromHtml(getString(R.string.settings_schedules_bondis) + getString(R.string.emoji_close)));
            swt_settings_schedules_bondis.setChecked(false);
            img_settings_schedules_bondis.setImageResource(R.drawable.settings_schedules_bondis_1);
        }

        txt_settings_myweb.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.myWeb_link)))));
        txt_settings_mymail.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.myMail_link)))));
        txt_settings_playstore.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.playStore_link)))));
        // A Switch flips its own checked state before this click listener runs, so isChecked()
        // here already gives the new value and the label shows the state the user just chose.
        swt_settings_schedules_bondis.setOnClickListener(v -> {
            if (swt_settings_schedules_bondis.isChecked()) {
                swt_settings_schedules_bondis.setText(Html.fromHtml(getString(R.string.settings_schedules_bondis) + getString(R.string.emoji_tick)));
                img_settings_schedules_bondis.setImageResource(R.drawable.settings_schedules_bondis_2);
            } else {
                swt_settings_schedules_bondis.setText(Html.fromHtml(getString(R.string.settings_schedules_bondis) + getString(R.string.emoji_close)));
                img_settings_schedules_bondis.setImageResource(R.drawable.settings_schedules_bondis_1);
            }

            // apply() updates the in-memory preferences at once and writes them to disk in the
            // background, so there is no result to check here.
            editorSetting.putBoolean("settings_schedules_bondis", swt_settings_schedules_bondis.isChecked());
            editorSetting.apply();

        });
        // Tapping the image toggles the switch as well
        img_settings_schedules_bondis.setOnClickListener(v -> {
            // Tapping the image does not change the switch by itself, so the state is flipped by
            // hand here; the redraw and save that follow match what the switch handler does.
            swt_settings_schedules_bondis.setChecked(!swt_settings_schedules_bondis.isChecked());
            if (swt_settings_schedules_bondis.isChecked()) {
                swt_settings_schedules_bondis.setText(Html.fromHtml(getString(R.string.settings_schedules_bondis) + getString(R.string.emoji_tick)));
                img_settings_schedules_bondis.setImageResource(R.drawable.settings_schedules_bondis_2);
            } else {
                swt_settings_schedules_bondis.setText(Html.fromHtml(getString(R.string.settings_schedules_bondis) + getString(R.string.emoji_close)));
                img_settings_schedules_bondis.setImageResource(R.drawable.settings_schedules_bondis_1);
            }

            editorSetting.putBoolean("settings_schedules_bondis", swt_settings_schedules_bondis.isChecked());
            editorSetting.apply();

        });
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only when the drawer is already closed does it leave
        // this screen and open the main activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            startActivity(new Intent(this, main.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the main item navigates. Any other item just closes the drawer, and returning true
        // marks the tapped item as selected.
        if (id == R.id.nav_main) {
            startActivity(new Intent(this, main.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}

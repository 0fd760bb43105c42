/*
 * Runs one map screen that shows transit stops around the camera, searches a line, draws that
 * line's two paths and stops, polls live bus positions and lists arrivals for a tapped stop,
 * mostly through form POSTs on one Volley queue. onCreate asks for location and requests the map;
 * onMapReady then builds the endpoint URLs and wires every listener, so no request goes out before
 * it runs. Requests read shared POST_* fields, and the flags NearbyStops, UpdateBondis and
 * PossibilitySelectMark switch between nearby mode and route mode. Two CountDownTimers repeat the
 * position and arrival requests, while ad, consent and review prompts are gated by values in one
 * SharedPreferences file.
 */
package obririx.tubondi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.text.HtmlCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Lifecycle;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.maps.android.PolyUtil;
import com.wortise.ads.AdError;
import com.wortise.ads.AdSize;
import com.wortise.ads.WortiseSdk;
import com.wortise.ads.banner.BannerAd;
import com.wortise.ads.consent.ConsentManager;
import com.wortise.ads.rewarded.RewardedAd;
import com.wortise.ads.rewarded.models.Reward;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Being both the drawer item listener and the map-ready callback, the activity keeps nearly all
 * screen state in fields that the Volley callbacks, the two countdown timers and the click
 * listeners read and write. Volley delivers responses on the main thread and each CountDownTimer
 * calls back on the thread that started it, here the main thread, so these callbacks and listeners
 * do not run at the same time as each other.
 */
public class main extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback {

    NavigationView navigationView;
    /**
     * txt_main_nearbystops doubles as a status line: it shows the nearby loading text, the refresh
     * countdown, or refresh plus clock emoji while a bus-position request is pending. Several
     * listeners read "text contains the clock emoji and the title is not the default one" as "a
     * route is loading" and refuse to act, showing a toast instead.
     */
    TextView txt_main_close,txt_main_share,
            txt_main_search,txt_main_nearbystops,
            txt_main_results,txt_main_results_close,
            txt_main_stop, txt_main_stop_close,
            txt_main_proxbondis;
    /**
     * btn_main_stop_1 and btn_main_stop_2 show the first two arrivals of the tapped stop,
     * btn_main_stop_more opens the full list or carries the no-arrivals message, and
     * btn_main_stop_share shares the stop.
     */
    Button btn_main_stop_1,btn_main_stop_2,btn_main_stop_more,btn_main_stop_share;
    EditText etxt_main_search;
    /**
     * lyt_main_container_results is reused both for line search results and for a stop's full
     * arrival list, each filled into lyt_main_results; lyt_main_container_stop holds the short
     * stop summary. Their visibility is read back as state by onResume, the arrivals timer and
     * onBackPressed.
     */
    LinearLayout lyt_main_container_stop,lyt_main_container_results;
    ProgressBar prg_main_results;
    ScrollView scrl_main_results;
    /**
     * lyt_main_ad receives the banner view that onMapReady creates when the banner gate passes.
     */
    ViewGroup lyt_main_results,lyt_main_ad;
    private ConsentInformation consentInformation;
    private GoogleMap main_map;
    /**
     * tmr_main_update drives bus-position polling and tmr_main_update_stop the arrivals refresh.
     * Both are cancelled and set to null in onPause, and the code elsewhere treats null as "no
     * countdown running".
     */
    CountDownTimer tmr_main_update,tmr_main_update_stop;
    // Every request of this screen goes through one queue and its worker threads, stopped in
    // onDestroy.
    RequestQueue requestQueue;
    /**
     * Holds the bytes decoded from the Base64 constant in onMapReady, where they are turned into
     * D_URL_Main.
     */
    byte[] E_URL_Main;
    /**
     * settings_schedules_bondis is sent as PREDICTED with each arrivals request. NearbyStops true
     * means nearby mode: camera idle reloads stops and polling ticks clear route drawings; false
     * means a route is shown. PossibilitySelectMark is false while an arrivals request is pending,
     * so marker taps are ignored. UpdateBondis turns true after the first position answer for a
     * route and keeps later loads from refitting the camera or toasting. PASS_BusStops and
     * PASS_BusGPS record whether a response held any path points or buses.
     */
    Boolean
            settings_schedules_bondis=true,
            NearbyStops=true,PossibilitySelectMark=true,
            UpdateBondis=false,PASS_BusStops=false,PASS_BusGPS=false;
    /**
     * Mirrors the stored settings_traffic flag; loaded in onMapReady and flipped by the drawer's
     * traffic item.
     */
    Boolean TrafficEnabled=false;
    /**
     * The D_URL_* endpoints stay empty until onMapReady builds them. The POST_* values are read
     * inside each request's getParams rather than copied when the request object is made; the
     * three GPS strings hold LatLng.toString text, not separate numbers. SHORTNAME, POST_ROUTEID
     * and POST_STOPID describe the currently chosen line and stop and also feed the share texts.
     */
    String
            D_URL_Main="",D_URL_Main_NearbyStops="",D_URL_Main_SearchBondis="",
            D_URL_Main_InfoStop="",D_URL_Main_TravelBondis="",D_URL_Main_PositionBondis="",
            D_URL_Main_GetNotification="",
            SHORTNAME="",
            DESCRIPTION="",
            POST_GPS_CENTER="",POST_GPS_SW="",POST_GPS_NE="",
            POST_STOPID="",POST_ROUTEID="",POST_LINE_SEARCH="";

    /**
     * Built afresh for each route: R1 from points_0 in one colour and R2 from points_1 in another.
     * Both polylines are always added together, so the removal code checks the pair with a single
     * condition.
     */
    PolylineOptions PolylineOptions_R1,PolylineOptions_R2;
    Polyline Polyline_R1, Polyline_R2;

    /**
     * Parallel lists: the name at index i belongs to the ID at index i. Each name is built with
     * exactly the same text as the title of its stop marker, because the marker-tap handler finds
     * a stop's ID by comparing the tapped title against these names.
     */
    ArrayList<String> ARR_NearbyStops_Name =new ArrayList<>();
    ArrayList<String> ARR_NearbyStops_ID =new ArrayList<>();
    /**
     * Same pairing for the stops of the selected route, filled from the stops array of the travel
     * request and searched by the same tap handler.
     */
    ArrayList<String> ARR_TravelBondis_Name =new ArrayList<>();
    ArrayList<String> ARR_TravelBondis_ID =new ArrayList<>();
    /**
     * One marker list per group: live buses, stops of the selected route, and nearby stops. A
     * group is cleared from the map by calling remove() on each entry in turn.
     */
    ArrayList<Marker> ARR_Marker_Bus =new ArrayList<>();
    ArrayList<Marker> ARR_Marker_BusStops =new ArrayList<>();
    ArrayList<Marker> ARR_Marker_NearbyStops =new ArrayList<>();

    //ADS
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    /**
     * Created in onMapReady only when more than 30 s have passed since the last banner impression;
     * onPause and onResume forward pause and resume to it when it exists.
     */
    private BannerAd mBannerAd = null;
    /**
     * Created only when both the 10-minute rewarded gate and the 30-second banner gate pass.
     * onResume shows it once it reports itself available, and its impression callback sets this
     * back to null so later resumes take the ordinary path.
     */
    private RewardedAd mRewarded = null;

    //region ActivityState
    public void onPause() {
        // Both loops stop here so nothing polls while the screen is paused; setting the fields to
        // null lets UPDATE_BONDIS_POS and the null checks elsewhere see that no countdown is
        // running. onResume restarts whatever is still needed.
        super.onPause();
        if(tmr_main_update!=null){
            tmr_main_update.cancel();
            tmr_main_update=null;
        }
        if(tmr_main_update_stop!=null){
            tmr_main_update_stop.cancel();
            tmr_main_update_stop=null;
        }
        //ADS
        if (mBannerAd != null) {
            mBannerAd.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //ADS
        if(mRewarded !=null){
            // When a rewarded ad has loaded it is shown instead of restarting the loops, and
            // onRewardedCompleted restarts polling and arrivals afterwards. An ad object that is
            // not yet available falls through to the same restart as the branch below.
            if(mRewarded.isAvailable()){
                mRewarded.showAd(main.this);
            }else{
                if(UpdateBondis){UPDATE_BONDIS_POS();}
                // Arrivals are reloaded if the stop panel is open, or if the results panel holds a
                // stop's arrival list. The list case is recognised by the stop emoji in the
                // results header, which the more button copies there from the stop title.
                if(lyt_main_container_stop.getVisibility()==View.VISIBLE || (lyt_main_container_results.getVisibility()==View.VISIBLE && txt_main_results.getText().toString().contains(getString(R.string.emoji_stop)) )){
                    MAIN_InfoStop();
                }
            }
        }else{
            // Without an ad object the loops restart at once: position polling if a route was
            // being followed, and arrivals under the same panel test as above.
            if(UpdateBondis){UPDATE_BONDIS_POS();}
            if(lyt_main_container_stop.getVisibility()==View.VISIBLE || (lyt_main_container_results.getVisibility()==View.VISIBLE && txt_main_results.getText().toString().contains(getString(R.string.emoji_stop)) )){
                MAIN_InfoStop();
            }
        }
        //ADS
        if (mBannerAd != null) {
            mBannerAd.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads, so requests still waiting in it are not sent once
        // the screen is gone.
        requestQueue.stop();
    }
    //endregion

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Created before the map is requested, since onMapReady and every listener it wires post
        // to this queue.
        requestQueue = Volley.newRequestQueue(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        txt_main_close = findViewById(R.id.txt_main_close);
        txt_main_share = findViewById(R.id.txt_main_share);
        txt_main_search = findViewById(R.id.txt_main_search);
        etxt_main_search = findViewById(R.id.etxt_main_search);
        txt_main_nearbystops = findViewById(R.id.txt_main_nearbystops);
        txt_main_results = findViewById(R.id.txt_main_results);
        txt_main_results_close = findViewById(R.id.txt_main_results_close);
        txt_main_stop = findViewById(R.id.txt_main_stop);
        txt_main_stop_close = findViewById(R.id.txt_main_stop_close);
        txt_main_proxbondis = findViewById(R.id.txt_main_proxbondis);
        btn_main_stop_1 = findViewById(R.id.btn_main_stop_1);
        btn_main_stop_2 = findViewById(R.id.btn_main_stop_2);
        btn_main_stop_more = findViewById(R.id.btn_main_stop_more);
        btn_main_stop_share= findViewById(R.id.btn_main_stop_share);

        lyt_main_container_results = findViewById(R.id.lyt_main_container_results);
        lyt_main_results = findViewById(R.id.lyt_main_results);
        lyt_main_container_stop = findViewById(R.id.lyt_main_container_stop);
        prg_main_results = findViewById(R.id.prg_main_results);
        scrl_main_results = findViewById(R.id.scrl_main_results);

        lyt_main_ad = findViewById(R.id.lyt_main_ad);

        // The map arrives asynchronously in onMapReady, which builds the endpoint URLs and wires
        // all map, search and close listeners; until then main_map is null and none of those
        // controls respond.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.main_map);
        mapFragment.getMapAsync(this);

        // Registered during onCreate, as the activity result API needs registration before the
        // activity starts. The callback stores the outcome in DATA_TUBONDI, where onMapReady reads
        // LOCATION_ENABLED to choose between the user's location and the fixed default point.
        ActivityResultLauncher<String[]> locationPermissionRequest =
                registerForActivityResult(new ActivityResultContracts
                                .RequestMultiplePermissions(), result -> {
                    Boolean fineLocationGranted = result.getOrDefault(
                            Manifest.permission.ACCESS_FINE_LOCATION, false);
                    Boolean coarseLocationGranted = result.getOrDefault(
                            Manifest.permission.ACCESS_COARSE_LOCATION,false);

                    SharedPreferences preferences = getSharedPreferences("DATA_TUBONDI", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // Read before any branch below writes it, so this value tells whether a
                    // permission answer has been handled before.
                    boolean reloadPostTrueGPS = preferences.getBoolean("reloadPostTrueGPS", false);

                    // Either precise or approximate access counts as location enabled; every
                    // branch also marks the answer as handled.
                    if (fineLocationGranted != null && fineLocationGranted) {
                        // Precise location access granted.
                        editor.putBoolean("LOCATION_ENABLED", true);
                        editor.putBoolean("reloadPostTrueGPS", true);
                        editor.apply();
                    } else if (coarseLocationGranted != null && coarseLocationGranted) {
                        // Only approximate location access granted.
                        editor.putBoolean("LOCATION_ENABLED", true);
                        editor.putBoolean("reloadPostTrueGPS", true);
                        editor.apply();
                    } else {
                        // No location access granted.
                        editor.putBoolean("LOCATION_ENABLED", false);
                        editor.putBoolean("reloadPostTrueGPS", true);
                        editor.apply();
                    }
                    // Only the first answer ever recreates the screen, so onMapReady runs again
                    // with LOCATION_ENABLED already stored. Example: on first launch the flag
                    // reads false, the user grants access, the branch above stores true and the
                    // screen is recreated; the launch in the new onCreate gets a callback where
                    // the flag now reads true, so no second recreate happens.
                    if(!reloadPostTrueGPS){
                        editor.putBoolean("reloadPostTrueGPS", true);
                        editor.apply();
                        this.recreate();
                    }
                });
        // Asked on every onCreate, with both permissions in one request; the callback reads each
        // result separately.
        locationPermissionRequest.launch(new String[] {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        });
    }
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Assigned first: every method below and every listener wired in this callback reaches the
        // map through this field.
        main_map = googleMap;
        // Cambiar estilo del mapa
        main_map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.gps_style));

        // Carga ajustes del usuario
        SharedPreferences preferences = getSharedPreferences("DATA_TUBONDI", MODE_PRIVATE);
        // Defaults to true when never set; sent as the text true or false in the PREDICTED field
        // of each arrivals request.
        settings_schedules_bondis = preferences.getBoolean("settings_schedules_bondis", true);

        // The traffic layer and the drawer item's tick or cross title both start from the stored
        // flag, which defaults to off.
        TrafficEnabled=preferences.getBoolean("settings_traffic", false);
        MenuItem Nav_Traffic =  navigationView.getMenu().findItem(R.id.nav_traffic);
        if(TrafficEnabled){
            Nav_Traffic.setTitle(HtmlCompat.fromHtml(getString(R.string.title_activity_traffic_emoji)+" "+getString(R.string.emoji_tick), HtmlCompat.FROM_HTML_MODE_LEGACY));
            main_map.setTrafficEnabled(true);
        } else {
            Nav_Traffic.setTitle(HtmlCompat.fromHtml(getString(R.string.title_activity_traffic_emoji)+" "+getString(R.string.emoji_close), HtmlCompat.FROM_HTML_MODE_LEGACY));
        }
        navigationView.setNavigationItemSelectedListener(this);

        //DEFAULT TITLE
        this.setTitle(getString(R.string.app_name) + " | Colectivos urbanos");


        // LOCATION_ENABLED is written by the permission callback in onCreate. Without it, or
        // without the permission now (it may have been revoked since), the camera opens on a
        // fixed point at zoom 15.
        if(!preferences.getBoolean("LOCATION_ENABLED", false) || (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)){
            LatLng buenosAires = new LatLng(-34.6037389, -58.3815704);
            main_map.animateCamera(CameraUpdateFactory.newLatLngZoom(buenosAires, 15));
        }else{
            // Reached only when the stored flag and a live permission check both allow location,
            // which setMyLocationEnabled needs.
            main_map.setMyLocationEnabled(true);
            GET_CURRENT_LOCATION();
        }

        // The install referrer connection is opened on each map load until one OK response stores
        // referrerClient; the other response codes leave the flag false, so the next load tries
        // again. Only the OK branch ends the connection.
        if(!preferences.getBoolean("referrerClient",false)){
            final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            // Connection established.
                            SharedPreferences preferences = getSharedPreferences("DATA_TUBONDI", MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("referrerClient",true);
                            editor.apply();
                            referrerClient.endConnection();
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            // API not available on the current Play Store app.
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            // Connection could not be established.
                            break;
                    }
                }
                @Override
                public void onInstallReferrerServiceDisconnected() { }
            });
        }

        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .build();

        // The consent update runs asynchronously: on success the consent form is loaded and shown
        // only if required, and both failure paths only log a warning, so startup continues
        // whichever way consent resolves.
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation 
                .requestConsentInfoUpdate(
                        this,
                        params,
                        () ->
                                // The consent information state was updated.
                                // You are now ready to check if a form is available.
                                UserMessagingPlatform.loadAndShowConsentFormIfRequired(this,
                                loadAndShowError -> {
                                    if (loadAndShowError != null) {
                                        // Consent gathering failed.
                                        Log.w(ContentValues.TAG, String.format("%s: %s",
                                                loadAndShowError.getErrorCode(),
                                                loadAndShowError.getMessage()));
                                    }
                                    consentInformation.canRequestAds();
                                }),
                        formError -> {
                            // Consent gathering failed.
                            Log.w(ContentValues.TAG, String.format("%s: %s",
                                    formError.getErrorCode(),
                                    formError.getMessage()));
                        });
        consentInformation.canRequestAds();
        //Wortise
        WortiseSdk.initialize(this, "WORTISE_APP_ID", () -> {
            // Runs after the ad SDK finishes initialising and asks its consent manager for consent
            // when required; returning Unit.INSTANCE satisfies the Kotlin function type of this
            // callback.
            ConsentManager.requestIfRequired(this);
            return Unit.INSTANCE;
        });

        // Example of the gate: a banner impression stored at time T blocks a new banner on any map
        // load before T + 30000 ms, so a screen recreated 10 s later shows no banner. The
        // impression callback below writes the new T.
        if(isReadyTimeBanner30S()) {
            //Wortise
            mBannerAd = new BannerAd(this);
            AdSize adSize = AdSize.getAnchoredAdaptiveBannerAdSize(this);
            mBannerAd.setAdSize(adSize);
            mBannerAd.setAdUnitId("WORTISE_BANNER_AD_UNIT_ID");
            lyt_main_ad.addView(mBannerAd);
            mBannerAd.loadAd();
            mBannerAd.setListener(new BannerAd.Listener() {
                @Override
                public void onBannerLoaded(@NonNull BannerAd ad) {}
                @Override
                public void onBannerFailedToLoad(@NonNull BannerAd ad, @NonNull AdError error) {}
                @Override
                public void onBannerImpression(@NonNull BannerAd ad) {
                    SharedPreferences preferences = getSharedPreferences("DATA_TUBONDI", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // The time is taken at impression, not at load, so a banner that never shows
                    // does not block the next one.
                    editor.putLong("showAdBanner30S",new Date().getTime());
                    editor.apply();
                }
                @Override
                public void onBannerClicked(@NonNull BannerAd ad) {}
            });
            //Wortise
        }
        // Both gates must pass: more than 10 minutes since the last rewarded impression and more
        // than 30 s since the last banner impression. The ad is only loaded here; onResume shows
        // it once it reports itself available.
        if(isReadyTimeRewarded10M() && isReadyTimeBanner30S()) {
            //Wortise
            mRewarded = new RewardedAd(this, "WORTISE_REWARDED_AD_UNIT_ID");
            mRewarded.loadAd();
            mRewarded.setListener(new RewardedAd.Listener() {
                @Override
                public void onRewardedLoaded(@NonNull RewardedAd ad) {}
                @Override
                public void onRewardedFailedToLoad(@NonNull RewardedAd ad, @NonNull AdError error) {}
                @Override
                public void onRewardedShown(@NonNull RewardedAd ad) {}
                @Override
                public void onRewardedDismissed(@NonNull RewardedAd ad) {}
                @Override
                public void onRewardedFailedToShow(@NonNull RewardedAd ad, @NonNull AdError error) {}
                @Override
                public void onRewardedImpression(@NonNull RewardedAd ad) {
                    //REWARDED IS SHOW
                    SharedPreferences preferences = getSharedPreferences("DATA_TUBONDI", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong("showAdRewarded10M", new Date().getTime());
                    editor.apply();
                    // Cleared after the impression so onResume stops trying to show it and
                    // restarts the loops directly.
                    mRewarded = null;
                }
                // When the ad finishes with a reward, the work that onResume skipped to show the
                // ad is done now: position polling if a route was followed, and arrivals if a stop
                // panel or arrival list is open.
                @Override
                public void onRewardedCompleted(@NonNull RewardedAd ad, @NonNull Reward reward) {
                    //Check if is loading bondis and restart
                    if(UpdateBondis){
                        UPDATE_BONDIS_POS();
                    }
                    //Cehck if dowloading info stop
                    if(lyt_main_container_stop.getVisibility()==View.VISIBLE || (lyt_main_container_results.getVisibility()==View.VISIBLE && txt_main_results.getText().toString().contains(getString(R.string.emoji_stop)) )){
                        MAIN_InfoStop();
                    }
                }
                @Override
                public void onRewardedClicked(@NonNull RewardedAd ad) {}
            });
        }
        //ENABLE URL API SERVICES
        E_URL_Main=Base64.decode("aHR0cHM6Ly90dWJvbmRpLmNvbS5hci9hbmRyb2lkLw==", Base64.DEFAULT);
        // Base for all the versioned API endpoints built below.
        D_URL_Main=new String(E_URL_Main, StandardCharsets.UTF_8);
        // URL_API en DATA_TUBONDI apunta la app a otro servidor: reemplaza ambas bases
        String URL_API=preferences.getString("URL_API", null);
        if(URL_API!=null){D_URL_Main=URL_API;}
        // Each endpoint is the base, then the app's version name, then the script path, joined
        // with no separator added, so the base and any URL_API value must end with a slash.
        // Example: a base B/ gives B/<version>/api/nearby_stops.php.
        D_URL_Main_NearbyStops=D_URL_Main + BuildConfig.VERSION_NAME + "/api/nearby_stops.php";
        D_URL_Main_SearchBondis=D_URL_Main + BuildConfig.VERSION_NAME + "/api/search_bondis.php";
        D_URL_Main_InfoStop=D_URL_Main + BuildConfig.VERSION_NAME + "/api/info_stop.php";
        D_URL_Main_TravelBondis=D_URL_Main + BuildConfig.VERSION_NAME + "/api/travel_bondis.php";
        D_URL_Main_PositionBondis=D_URL_Main + BuildConfig.VERSION_NAME + "/api/position_bondis.php";
        // The notification feed uses a second, unversioned base; with URL_API set it becomes
        // URL_API plus api/notifications_app.json, so the override needs its trailing slash here
        // too.
        D_URL_Main_GetNotification=new String(Base64.decode("aHR0cHM6Ly90dWJvbmRpLmNvbS5hci8=", Base64.DEFAULT), StandardCharsets.UTF_8) +"api/notifications_app.json";
        if(URL_API!=null){D_URL_Main_GetNotification=URL_API+"api/notifications_app.json";}
        //BUTTON CLOSE [X] UPDATE_BONDIS_POS
        txt_main_close.setOnClickListener(view -> {
            // Loading guard: MAIN_PositionBondis puts the clock emoji in the status line until its
            // answer arrives, and the title leaves the default text only after a route has loaded.
            // Closing inside that window is refused with a toast; otherwise the route is dropped
            // and the screen returns to nearby mode.
            if (txt_main_nearbystops.getText().toString().contains(getString(R.string.emoji_clock)) && !getTitle().toString().contains("Colectivos urbanos")){
                //isLoading
                Toast.makeText(main.this, getString(R.string.txt_line_input_alert), Toast.LENGTH_LONG).show();
            }else {
                txt_main_close.setVisibility(View.GONE);
                txt_main_share.setVisibility(View.GONE);
                UPDATE_BONDIS_POS_CANCEL();
            }
        });
        //BUTTON [ROUTE] SHARE
        txt_main_share.setOnClickListener(v -> {
            // Shares the line and route currently shown, taken from SHORTNAME and POST_ROUTEID.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Puedes visualizar el recorrido del colectivo " + SHORTNAME + ": https://bus-app.example/bus.php?route=" + POST_ROUTEID);
            sendIntent.setType("text/plain");
            Intent shareIntent = Intent.createChooser(sendIntent, getString(R.string.txt_stop_share));
            startActivity(shareIntent);
        });
        //SEARCH BUTTON | LINE SEARCH
        txt_main_search.setOnClickListener(v -> {
            // All spaces are removed and written back into the box before the empty test, so input
            // made only of spaces is rejected and "1 52" is searched as "152".
            etxt_main_search.setText(etxt_main_search.getText().toString().replaceAll(" ", ""));
            if(etxt_main_search.getText().toString().isEmpty()){
                Toast.makeText(main.this, getString(R.string.txt_line_input_error), Toast.LENGTH_LONG).show();
            }else{
                // Same loading guard as the close button. Passing it drops any shown route, hides
                // the stop panel and stores the line for the LINE parameter before the search is
                // sent.
                if (txt_main_nearbystops.getText().toString().contains(getString(R.string.emoji_clock)) && !getTitle().toString().contains("Colectivos urbanos")){
                    //isLoading
                    Toast.makeText(main.this, getString(R.string.txt_line_input_alert), Toast.LENGTH_LONG).show();
                }else {
                    txt_main_close.setVisibility(View.GONE);
                    txt_main_share.setVisibility(View.GONE);
                    UPDATE_BONDIS_POS_CANCEL();
                    POST_LINE_SEARCH = etxt_main_search.getText().toString();
                    lyt_main_container_stop.setVisibility(View.GONE);
                    MAIN_SearchBondis();
                }
            }
        });
        //SEARCH ENTER | LINE SEARCH
        etxt_main_search.setOnKeyListener((v, keyCode, event) -> {
            // Only key-down of Enter or the D-pad centre starts a search and consumes the event by
            // returning true; every other key event returns false so the box handles it. Unlike
            // the search button this path does not strip spaces, so the text is sent as typed and
            // space-only input passes the empty test.
            if(event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER )){
                if(etxt_main_search.getText().toString().isEmpty()){
                    Toast.makeText(main.this, getString(R.string.txt_line_input_error), Toast.LENGTH_LONG).show();
                }else{
                    if (txt_main_nearbystops.getText().toString().contains(getString(R.string.emoji_clock)) && !getTitle().toString().contains("Colectivos urbanos")){
                        //isLoading
                        Toast.makeText(main.this, getString(R.string.txt_line_input_alert), Toast.LENGTH_LONG).show();
                    }else {
                        txt_main_close.setVisibility(View.GONE);
                        txt_main_share.setVisibility(View.GONE);
                        UPDATE_BONDIS_POS_CANCEL();
                        POST_LINE_SEARCH = etxt_main_search.getText().toString();
                        lyt_main_container_stop.setVisibility(View.GONE);
                        MAIN_SearchBondis();
                    }
                }
                return true;
            }
            return false;
        });
        //BTN CLOSE LINE SEARCH
        txt_main_results_close.setOnClickListener(v -> {
            // Closing always hides the panel. If a route is being polled nothing else changes, so
            // the route stays on the map; otherwise the screen goes back to nearby mode, clears
            // bus and route-stop markers and both paths, and reloads stops for the current view.
            lyt_main_container_results.setVisibility(View.GONE);
            if(!UpdateBondis){
                prg_main_results.setVisibility(View.GONE);
                this.setTitle(getString(R.string.app_name) + " | Colectivos urbanos");
                txt_main_close.setVisibility(View.GONE);
                txt_main_share.setVisibility(View.GONE);
                NearbyStops = true;
                GET_NearbyStops();
                if(ARR_Marker_Bus!=null){
                    for (int i = 0; i < ARR_Marker_Bus.size(); i++) {
                        ARR_Marker_Bus.get(i).remove();
                    }
                }
                if(ARR_Marker_BusStops !=null){
                    for (int i = 0; i < ARR_Marker_BusStops.size(); i++) {
                        ARR_Marker_BusStops.get(i).remove();
                    }
                }
                // The pair is removed only when both exist, which MAIN_TravelBondis ensures by
                // always adding both.
                if(Polyline_R1 != null &&Polyline_R2!=null){
                    Polyline_R1.remove();
                    Polyline_R2.remove();
                }
            }
        });
        //BTN CLOSE INFO STOP
        txt_main_stop_close.setOnClickListener(v -> lyt_main_container_stop.setVisibility(View.GONE));
        //OCULTAR lyt_main_container_results (SELECCIONAR EN EL MAPA PARA CONTINUAR NAVEGANDO)
        main_map.setOnMapClickListener(locationUser -> lyt_main_container_results.setVisibility(View.GONE));
        //POST CENTER-SW-NE
        main_map.setOnCameraIdleListener(() -> {
            // Fires whenever the camera comes to rest after a pan, zoom or animation, so in nearby
            // mode each stop of movement sends a new nearby_stops request for the visible bounds;
            // in route mode NearbyStops is false and stops are not reloaded.
            if(NearbyStops){
                GET_NearbyStops();
            }
        });
        //CLICK MARKER
        main_map.setOnMarkerClickListener(marker -> {
            // Any marker tap first hides the results panel. Taps are ignored while an arrivals
            // request is pending, and returning true consumes the tap in every case, so the map
            // skips its default handling of centring the camera on the marker, which also avoids a
            // camera-idle reload.
            lyt_main_container_results.setVisibility(View.GONE);
            if(PossibilitySelectMark){
                // Only stop markers have no snippet; bus markers carry the trip headsign, so
                // tapping a bus just opens its info window.
                if (marker.getSnippet() == null) {
                    txt_main_stop.setText(HtmlCompat.fromHtml("<b>"+marker.getTitle()+"</b>", HtmlCompat.FROM_HTML_MODE_LEGACY));
                    // The stop ID is found by matching the marker title against both name lists.
                    // Every match calls MAIN_InfoStop, so duplicate names start more than one
                    // request and POST_STOPID is left at the last match; a title found in neither
                    // list only sets the header and opens the info window.
                    for (int i = 0; i < ARR_NearbyStops_Name.size(); i++) {
                        if (Objects.equals(marker.getTitle(), ARR_NearbyStops_Name.get(i))) {
                            POST_STOPID=ARR_NearbyStops_ID.get(i);
                            MAIN_InfoStop();
                        }
                    }
                    for (int i = 0; i < ARR_TravelBondis_Name.size(); i++) {
                        if (Objects.equals(marker.getTitle(), ARR_TravelBondis_Name.get(i))) {
                            POST_STOPID=ARR_TravelBondis_ID.get(i);
                            MAIN_InfoStop();
                        }
                    }
                }
                marker.showInfoWindow();
            }
            return true;
        });
        //NOTIFICATIONS
        Main_GetNotification(D_URL_Main_GetNotification+"?t="+System.currentTimeMillis()/1000);
        //REVIEWS
        askForReview();
    }
    /**
     * Moves the camera to the last known fix of the best provider at zoom 15, or to the fixed
     * default point when there is none. getLastKnownLocation returns a stored fix without waiting
     * for a new one, so it can be null. With enabledOnly false, getBestProvider may pick a
     * disabled provider, and requireNonNull throws if it finds none at all.
     */
    public void GET_CURRENT_LOCATION()
    {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();

        // The location calls below need one of the two permissions; without either the method
        // returns and leaves the camera where it is.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location location = locationManager.getLastKnownLocation(Objects.requireNonNull(locationManager.getBestProvider(criteria, false)));

        // Only the GPS provider is tested. When it is off, a non-cancelable dialog offers the
        // system location settings, and the camera move below still runs with whatever fix was
        // found.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {// Build the alert dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(main.this);
            builder.setMessage(HtmlCompat.fromHtml("Se detectó que la ubicación <b>no</b> se encuentre activada, ¿activar?", HtmlCompat.FROM_HTML_MODE_LEGACY))
                    .setCancelable(false)
                    .setPositiveButton(HtmlCompat.fromHtml("Sí", HtmlCompat.FROM_HTML_MODE_LEGACY), (d, id) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                    .setNegativeButton(HtmlCompat.fromHtml("No", HtmlCompat.FROM_HTML_MODE_LEGACY), (d, id) -> d.cancel());
            AlertDialog alert = builder.create();
            alert.show();

            // getButton returns the dialog buttons only once the dialog has been shown, so the
            // colours are set after show().
            Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            nbutton.setTextColor(Color.parseColor("#222831"));

            Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            pbutton.setTextColor(Color.parseColor("#222831"));
        }
        // Zoom 15 matches the zoom used for the fixed point in onMapReady.
        if (location != null)
        {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            LatLng latLng = new LatLng(latitude, longitude);
            //MAP CAMERA
            main_map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,  15));
        }
        else
        {
            LatLng buenosAires = new LatLng(-34.6037389, -58.3815704);
            main_map.animateCamera(CameraUpdateFactory.newLatLngZoom(buenosAires,  15));
        }
    }

    /**
     * Copies the visible region's south-west and north-east corners and the camera target, as
     * text, into the POST_GPS fields and then sends nearby_stops. The camera-idle listener,
     * closing a route and UPDATE_BONDIS_POS_CANCEL all go through here, so the request describes
     * the view at the time of the call.
     */
    public void GET_NearbyStops()
    {
        VisibleRegion vr = main_map.getProjection().getVisibleRegion();
        LatLng swc = vr.latLngBounds.southwest;
        LatLng nec = vr.latLngBounds.northeast;
        POST_GPS_CENTER = main_map.getCameraPosition().target.toString();
        POST_GPS_SW = swc.toString();
        POST_GPS_NE = nec.toString();
        MAIN_NearbyStops();
    }

    //GET PARADAS CERCANAS
    public void MAIN_NearbyStops(){
        // Shows a loading text in the status line; every outcome, whether OK, non-OK, bad JSON or
        // network error, sets it back to empty.
        txt_main_nearbystops.setText( HtmlCompat.fromHtml(getString(R.string.txt_stop_loading), HtmlCompat.FROM_HTML_MODE_LEGACY));
        // The "?t=" query holds the current Unix time in seconds, so the URL changes once per
        // second. Expects result OK and a nearby_stops array whose entries carry list_direction,
        // list_name, list_id, list_lat and list_lon, with coordinates sent as strings and parsed
        // to doubles.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, D_URL_Main_NearbyStops+"?t="+System.currentTimeMillis()/1000, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("result").equals("OK")) {
                    txt_main_nearbystops.setText("");
                    // Only an OK answer replaces the old state: both name lists and the nearby and
                    // route-stop markers go before the new set is drawn, so a nearby reload also
                    // removes a shown route's stop markers.
                    ARR_NearbyStops_Name.clear();
                    ARR_NearbyStops_ID.clear();
                    if(ARR_Marker_BusStops !=null){
                        for (int i = 0; i < ARR_Marker_BusStops.size(); i++) {
                            ARR_Marker_BusStops.get(i).remove();
                        }
                    }
                    if(ARR_Marker_NearbyStops != null){
                        for (int i = 0; i < ARR_Marker_NearbyStops.size(); i++) {
                            ARR_Marker_NearbyStops.get(i).remove();
                        }
                    }
                    //BUSCAR RESULTADO'S
                    JSONArray jsonArray = jsonObject.getJSONArray("nearby_stops");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objno = jsonArray.getJSONObject(i);
                        // The first switch builds the list name: MO, UP and CBA add their own
                        // emoji after the stop emoji, every other code gets the plain stop emoji.
                        // The second switch picks the icon for eight compass codes and the three
                        // special codes, falling back to the generic icon, and builds each title
                        // by the same rule as the name so tap lookups match. Example: code N with
                        // name X gives the stop emoji, a space and X in both places.
                        switch (objno.getString("list_direction")) {
                            case "MO":
                                ARR_NearbyStops_Name.add(HtmlCompat.fromHtml(getString(R.string.emoji_stop), HtmlCompat.FROM_HTML_MODE_LEGACY) + " " + HtmlCompat.fromHtml(getString(R.string.emoji_mo), HtmlCompat.FROM_HTML_MODE_LEGACY) + " " + objno.getString("list_name"));
                                break;
                            case "UP":
                                ARR_NearbyStops_Name.add(HtmlCompat.fromHtml(getString(R.string.emoji_stop), HtmlCompat.FROM_HTML_MODE_LEGACY) + " " + HtmlCompat.fromHtml(getString(R.string.emoji_up), HtmlCompat.FROM_HTML_MODE_LEGACY) + " " + objno.getString("list_name"));
                                break;
                            case "CBA":
                                ARR_NearbyStops_Name.add(HtmlCompat.fromHtml(getString(R.string.emoji_stop), HtmlCompat.FROM_HTML_MODE_LEGACY) + " " + HtmlCompat.fromHtml(getString(R.string.emoji_cba), HtmlCompat.FROM_HTML_MODE_LEGACY) + " " + objno.getString("list_name"));
                                break;
                            default:
                                ARR_NearbyStops_Name.add(HtmlCompat.fromHtml(getString(R.string.emoji_stop), HtmlCompat.FROM_HTML_MODE_LEGACY) + " " + objno.getString("list_name"));
                                break;
                        }
                        // Appended in the same iteration as the name, keeping the two lists
                        // index-aligned.
                        ARR_NearbyStops_ID.add(objno.getString("list_id"));

                        double Double_Lat = Double.parseDouble(objno.getString("list_lat"));
                        double Double_Lon = Double.parseDouble(objno.getString("list_lon"));
                        LatLng latLng = new LatLng(Double_Lat, Double_Lon);
                        switch (objno.getString("list_direction")) {
                            case "N":
                                ARR_Marker_NearbyStops.add(main_map.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.nearbystop_n))
                                        .anchor(0.5f, 1f)
                                        .flat(true)
                                        .title(HtmlCompat.fromHtml(getString(R.string.emoji_stop), HtmlCompat.FROM_HTML_MODE_LEGACY) +" "+ objno.getString("list_name"))
                                        .zIndex(0f)
                                ));
                                break;
                            case "E":
                                ARR_Marker_NearbyStops.add(main_map.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.nearbystop_e))
                                        .anchor(0.5f, 1f)
                                        .flat(true)
                                        .title(HtmlCompat.fromHtml(getString(R.string.emoji_stop), HtmlCompat.FROM_HTML_MODE_LEGACY) +" "+ objno.getString("list_name"))
                                        .zIndex(0f)
                                ));
                                break;
                            case "W":
                                ARR_Marker_NearbyStops.add(main_map.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.nearbystop_w))
                                        .anchor(0.5f, 1f)
                                        .flat(true)
                                        .title(HtmlCompat.fromHtml(getString(R.string.emoji_stop), HtmlCompat.FROM_HTML_MODE_LEGACY) +" "+ objno.getString("list_name"))
                                        .zIndex(0f)
                                ));
                                break;
                            case "S":
                                ARR_Marker_NearbyStops.add(main_map.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.nearbystop_s))
                                        .anchor(0.5f, 1f)
                                        .flat(true)
                                        .title(HtmlCompat.fromHtml(getString(R.string.emoji_stop), HtmlCompat.FROM_HTML_MODE_LEGACY) +" "+ objno.getString("list_name"))
                                        .zIndex(0f)
                                ));
                                break;
                            case "NE":
                                ARR_Marker_NearbyStops.add(main_map.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.nearbystop_ne))
                                        .anchor(0.5f, 1f)
                                        .flat(true)
                                        .title(HtmlCompat.fromHtml(getString(R.string.emoji_stop), HtmlCompat.FROM_HTML_MODE_LEGACY) +" "+ objno.getString("list_name"))
                                        .zIndex(0f)
                                ));
                                break;
                            case "NW":
                                ARR_Marker_NearbyStops.add(main_map.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.nearbystop_nw))
                                        .anchor(0.5f, 1f)
                                        .flat(true)
                                        .title(HtmlCompat.fromHtml(getString(R.string.emoji_stop), HtmlCompat.FROM_HTML_MODE_LEGACY) +" "+ objno.getString("list_name"))
                                        .zIndex(0f)
                                ));
                                break;
                            case "SE":
                                ARR_Marker_NearbyStops.add(main_map.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.nearbystop_se))
                                        .anchor(0.5f, 1f)
                                        .flat(true)
                                        .title(HtmlCompat.fromHtml(getString(R.string.emoji_stop), HtmlCompat.FROM_HTML_MODE_LEGACY) +" "+ objno.getString("list_name"))
                                        .zIndex(0f)
                                ));
                                break;
                            case "SW":
                                ARR_Marker_NearbyStops.add(main_map.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.nearbystop_sw))
                                        .anchor(0.5f, 1f)
                                        .flat(true)
                                        .title(HtmlCompat.fromHtml(getString(R.string.emoji_stop), HtmlCompat.FROM_HTML_MODE_LEGACY) +" "+ objno.getString("list_name"))
                                        .zIndex(0f)
                                ));
                                break;
                            case "MO":
                                ARR_Marker_NearbyStops.add(main_map.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.nearbystop_mo))
                                        .anchor(0.5f, 1f)
                                        .flat(true)
                                        .title(HtmlCompat.fromHtml(getString(R.string.emoji_stop), HtmlCompat.FROM_HTML_MODE_LEGACY) +" "+HtmlCompat.fromHtml(getString(R.string.emoji_mo), HtmlCompat.FROM_HTML_MODE_LEGACY)+" "+ objno.getString("list_name"))
                                        .zIndex(0f)
                                ));
                                break;
                            case "UP":
                                ARR_Marker_NearbyStops.add(main_map.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.nearbystop_up))
                                        .anchor(0.5f, 1f)
                                        .flat(true)
                                        .title(HtmlCompat.fromHtml(getString(R.string.emoji_stop), HtmlCompat.FROM_HTML_MODE_LEGACY) +" "+HtmlCompat.fromHtml(getString(R.string.emoji_up), HtmlCompat.FROM_HTML_MODE_LEGACY)+" "+ objno.getString("list_name"))
                                        .zIndex(0f)
                                ));
                                break;
                            case "CBA":
                                ARR_Marker_NearbyStops.add(main_map.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.nearbystop_cba))
                                        .anchor(0.5f, 1f)
                                        .flat(true)
                                        .title(HtmlCompat.fromHtml(getString(R.string.emoji_stop), HtmlCompat.FROM_HTML_MODE_LEGACY) +" "+HtmlCompat.fromHtml(getString(R.string.emoji_cba), HtmlCompat.FROM_HTML_MODE_LEGACY)+" "+ objno.getString("list_name"))
                                        .zIndex(0f)
                                ));
                                break;
                            default:
                                ARR_Marker_NearbyStops.add(main_map.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.nearbystop))
                                        .anchor(0.5f, 1f)
                                        .flat(true)
                                        .title(HtmlCompat.fromHtml(getString(R.string.emoji_stop), HtmlCompat.FROM_HTML_MODE_LEGACY) +" "+ objno.getString("list_name"))
                                        .zIndex(0f)
                                ));
                                break;
                        }
                    }
                } else {
                    // On a non-OK answer the markers from the previous answer stay on the map,
                    // since removal happens only in the OK branch.
                    Toast.makeText(this, getString(R.string.txt_error_data), Toast.LENGTH_LONG).show();
                    txt_main_nearbystops.setText("");
                }
            } catch (JSONException e) {
                Toast.makeText(this, getString(R.string.txt_error_data)+e, Toast.LENGTH_LONG).show();
                txt_main_nearbystops.setText("");
            }
        }, error -> {
            Toast.makeText(this, getString(R.string.txt_error_data_timeout), Toast.LENGTH_LONG).show();
            txt_main_nearbystops.setText("");
        }) {
            // Called when Volley builds the form body; sends the captured camera target and
            // corners as CENTER, SW and NE.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("CENTER", POST_GPS_CENTER);
                params.put("SW", POST_GPS_SW);
                params.put("NE", POST_GPS_NE);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    //Cargas mensaje si tiene uno para mostrar
    public void Main_GetNotification(String API_URL){
        // Expects title, message, timestamp and publish; a missing key raises JSONException and
        // ends in a toast. The dialog appears only when publish is true and timestamp is greater
        // than the stored lastTimeNotification. Example: stored 100, received 150 with publish
        // true, so the dialog shows and 150 is stored; the next launch receiving 150 again shows
        // nothing.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, API_URL, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String title=jsonObject.getString("title");
                String message=jsonObject.getString("message");
                long timestamp=jsonObject.getLong("timestamp");
                Boolean publish=jsonObject.getBoolean("publish");
                SharedPreferences preferences = getSharedPreferences("DATA_TUBONDI", MODE_PRIVATE);
                long lastTimeNotification = preferences.getLong("lastTimeNotification",0);
                if(publish && lastTimeNotification < timestamp){
                    // The timestamp is saved before the dialog is shown, so even a dialog closed
                    // without pressing OK is not shown again.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong("lastTimeNotification",timestamp);
                    editor.apply();
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // Title and message are parsed as HTML, so tags sent in them are rendered as
                    // formatting.
                    builder.setTitle(HtmlCompat.fromHtml(title, HtmlCompat.FROM_HTML_MODE_LEGACY));
                    builder.setMessage(HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY));
                    builder.setNeutralButton("OK", (d, id) -> {
                    });
                    AlertDialog alert = builder.create();

                    alert.setOnShowListener(arg0 -> {
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
                        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
                        alert.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.black));
                    });
                    alert.show();
                }
            } catch (JSONException e) {
                Toast.makeText(this, getString(R.string.txt_error_data)+e, Toast.LENGTH_LONG).show();
                txt_main_nearbystops.setText("");
            }
        }, error -> {
            Toast.makeText(this, getString(R.string.txt_error_data_timeout), Toast.LENGTH_LONG).show();
            txt_main_nearbystops.setText("");
        });
        requestQueue.add(stringRequest);
    }
    //BUSCAR LINEA
    @SuppressLint("SetTextI18n")
    public void MAIN_SearchBondis(){
        // Opens the results panel in searching state: old buttons removed, spinner shown, and the
        // close control replaced by a clock and disabled. Only an OK answer re-enables it; the
        // non-OK, bad-JSON and network-error paths hide the whole panel instead.
        lyt_main_container_results.setVisibility(View.VISIBLE);
        lyt_main_results.removeAllViews();
        lyt_main_results.setVisibility(View.VISIBLE);
        txt_main_results.setText(HtmlCompat.fromHtml(getString(R.string.txt_line_searching), HtmlCompat.FROM_HTML_MODE_LEGACY));
        prg_main_results.setVisibility(View.VISIBLE);
        txt_main_results_close.setText(HtmlCompat.fromHtml(getString(R.string.emoji_clock), HtmlCompat.FROM_HTML_MODE_LEGACY));
        txt_main_results_close.setEnabled(false);
        etxt_main_search.clearFocus();

        // CENTER sent with the search is the camera target at the moment the search starts.
        VisibleRegion vr = main_map.getProjection().getVisibleRegion();
        LatLng swc = vr.latLngBounds.southwest;
        LatLng nec = vr.latLngBounds.northeast;
        POST_GPS_CENTER = main_map.getCameraPosition().target.toString();
        POST_GPS_SW = swc.toString();
        POST_GPS_NE = nec.toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, D_URL_Main_SearchBondis+"?t="+System.currentTimeMillis()/1000, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("result").equals("OK")) {
                    //BUSCAR RESULTADO'S
                    JSONArray jsonArray = jsonObject.getJSONArray("lines");
                    prg_main_results.setVisibility(View.GONE);
                    txt_main_results_close.setText(HtmlCompat.fromHtml(getString(R.string.emoji_close), HtmlCompat.FROM_HTML_MODE_LEGACY));
                    txt_main_results_close.setEnabled(true);
                    // An empty lines array keeps the panel open with a "no lines" message and
                    // hides the list.
                    if (jsonArray.length() == 0) {
                        txt_main_results.setText(HtmlCompat.fromHtml(getString(R.string.txt_line_input_no), HtmlCompat.FROM_HTML_MODE_LEGACY));
                        lyt_main_results.setVisibility(View.GONE);
                        prg_main_results.setVisibility(View.GONE);
                    } else {
                        txt_main_results.setText(HtmlCompat.fromHtml("Se encontraron <b>"+jsonArray.length()+"</b> líneas/ramales", HtmlCompat.FROM_HTML_MODE_LEGACY));
                        final Button enableTravelProxbondis[] = new Button[jsonArray.length() + 1];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objno = jsonArray.getJSONObject(i);
                            String _description = objno.getString("list_description");
                            String _route_id = objno.getString("list_id");
                            String _shortName = objno.getString("list_shortName");
                            // Each line gets a full-width button in the list; its click handler
                            // keeps that row's short name, description and route ID in captured
                            // locals, so every button opens its own line.
                            enableTravelProxbondis[i] = new Button(getApplicationContext());
                            enableTravelProxbondis[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            enableTravelProxbondis[i].setId(i);
                            enableTravelProxbondis[i].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                            enableTravelProxbondis[i].setPadding(5, 0, 5, 0);
                            enableTravelProxbondis[i].setTextColor(getResources().getColor(R.color.color_1));
                            enableTravelProxbondis[i].setText(HtmlCompat.fromHtml(getString(R.string.emoji_bus)+" <b>"+_shortName+"</b><br /><i>"+_description+"</i>", HtmlCompat.FROM_HTML_MODE_LEGACY));
                            enableTravelProxbondis[i].setBackgroundColor(getResources().getColor(R.color.color_4));
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(1, 1, 1, 1);
                            enableTravelProxbondis[i].setOnClickListener(view -> {
                                // Same loading guard as elsewhere. Passing it stores the row's
                                // line as the current one and starts MAIN_TravelBondis, which
                                // reads those fields.
                                if (txt_main_nearbystops.getText().toString().contains(getString(R.string.emoji_clock)) && !getTitle().toString().contains("Colectivos urbanos")){
                                    Toast.makeText(main.this, getString(R.string.txt_line_input_alert), Toast.LENGTH_LONG).show();
                                }else {
                                    SHORTNAME = _shortName;
                                    DESCRIPTION = _description;
                                    POST_ROUTEID = _route_id;
                                    MAIN_TravelBondis();
                                }
                            });
                            lyt_main_results.addView(enableTravelProxbondis[i], params);
                        }
                    }
                } else {
                    Toast.makeText(this, getString(R.string.txt_error_data), Toast.LENGTH_LONG).show();
                    lyt_main_container_results.setVisibility(View.GONE);
                    lyt_main_results.setVisibility(View.GONE);
                    prg_main_results.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                Toast.makeText(this, getString(R.string.txt_error_data)+e, Toast.LENGTH_LONG).show();
                lyt_main_container_results.setVisibility(View.GONE);
                lyt_main_results.setVisibility(View.GONE);
                prg_main_results.setVisibility(View.GONE);
            }
        }, error -> {
            Toast.makeText(this, getString(R.string.txt_error_data_timeout), Toast.LENGTH_LONG).show();
            lyt_main_container_results.setVisibility(View.GONE);
            lyt_main_results.setVisibility(View.GONE);
            prg_main_results.setVisibility(View.GONE);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("CENTER", POST_GPS_CENTER);
                params.put("LINE", POST_LINE_SEARCH);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    //TRAYECTO BONDI
    @SuppressLint("SetTextI18n")
    public void MAIN_TravelBondis(){
        // Switches to route mode before sending: the list is hidden, the spinner shown, close and
        // share hidden, and NearbyStops set to false so camera moves during loading do not reload
        // stops and polling ticks count down instead of clearing the route.
        lyt_main_results.setVisibility(View.GONE);
        prg_main_results.setVisibility(View.VISIBLE);
        txt_main_results.setText(HtmlCompat.fromHtml(getString(R.string.txt_travel_loading) + " del "+SHORTNAME+"…", HtmlCompat.FROM_HTML_MODE_LEGACY));
        txt_main_close.setVisibility(View.GONE);
        txt_main_share.setVisibility(View.GONE);
        txt_main_nearbystops.setText("");
        NearbyStops = false;
        // Expects result OK, encoded polylines points_0 and points_1 for the two paths, and a
        // stops array with stops_direction, stops_name, stops_id, stops_lat and stops_lon;
        // ROUTE_ID1 and CENTER go in the form body.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, D_URL_Main_TravelBondis+"?t="+System.currentTimeMillis()/1000, response -> {
            try {
                Log.d("TEST_LOG","R TB: "+response);
                JSONObject jsonObject = new JSONObject(response);
                // Only an OK answer sets the title to the line, which arms the loading guard, and
                // copies the line into the search box.
                if (jsonObject.getString("result").equals("OK")) {
                    //TITLE
                    this.setTitle(HtmlCompat.fromHtml(getString(R.string.emoji_bus)+" "+SHORTNAME, HtmlCompat.FROM_HTML_MODE_LEGACY));
                    //SET TXT SEARCH
                    etxt_main_search.setText(SHORTNAME);
                    //CLEAR COUNTDOWN
                    if (tmr_main_update != null) {
                        // Any running position countdown is stopped so it cannot fire while the
                        // route is redrawn; MAIN_PositionBondis at the end starts a fresh loop.
                        tmr_main_update.cancel();
                        tmr_main_update = null;
                    }
                    //CLEAR MARKERS
                    if(ARR_Marker_Bus!=null){
                        for (int i = 0; i < ARR_Marker_Bus.size(); i++) {
                            ARR_Marker_Bus.get(i).remove();
                        }
                    }
                    if(ARR_Marker_NearbyStops != null){
                        for (int i = 0; i < ARR_Marker_NearbyStops.size(); i++) {
                            ARR_Marker_NearbyStops.get(i).remove();
                        }
                    }
                    if(Polyline_R1 != null &&Polyline_R2!=null){
                        Polyline_R1.remove();
                        Polyline_R2.remove();
                    }
                    // The bounds builder collects every point of both paths. PASS_BusStops turns
                    // true on the first point, because LatLngBounds.Builder.build throws when no
                    // point was included.
                    LatLngBounds.Builder bc = new LatLngBounds.Builder();
                    PASS_BusStops = false;
                    PolylineOptions_R1 = new PolylineOptions().color(getResources().getColor(R.color.color_3)).geodesic(true);
                    PolylineOptions_R2 = new PolylineOptions().color(getResources().getColor(R.color.color_2)).geodesic(true);
                    List<LatLng> listPoints1=PolyUtil.decode(jsonObject.getString("points_0"));
                    PolylineOptions_R1.addAll(listPoints1);
                    for (LatLng latLng : listPoints1) {
                        bc.include(latLng);
                        PASS_BusStops = true;
                    }
                    List<LatLng> listPoints2=PolyUtil.decode(jsonObject.getString("points_1"));
                    PolylineOptions_R2.addAll(listPoints2);
                    for (LatLng latLng : listPoints2) {
                        bc.include(latLng);
                        PASS_BusStops = true;
                    }
                    // The camera is fitted to the route, with 15 px padding, only on a first load;
                    // when UpdateBondis is already true, as on a switch from a stop's arrival
                    // button, the camera stays where it is and the "no route" toast is skipped.
                    // Example: zero points in both arrays on a first load gives the toast and no
                    // camera move.
                    if(!UpdateBondis){
                        if (PASS_BusStops) {
                            LatLngBounds bounds = bc.build();
                            main_map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 15));
                            PASS_BusStops = false;
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.txt_travel_no), Toast.LENGTH_LONG).show();
                        }
                    }
                    // Both polylines are added even when empty, keeping the pair non-null together
                    // for the removal checks.
                    Polyline_R1 = main_map.addPolyline(PolylineOptions_R1);
                    Polyline_R2 = main_map.addPolyline(PolylineOptions_R2);
                    // The results panel closes and the close and share controls appear, so the
                    // route can now be dropped or shared.
                    lyt_main_container_results.setVisibility(View.GONE);
                    txt_main_close.setVisibility(View.VISIBLE);
                    txt_main_share.setVisibility(View.VISIBLE);

                    //BUSCAR RESULTADO'S
                    ARR_TravelBondis_Name.clear();
                    // Route stop names, IDs and markers are reset before the new stops are read,
                    // with the same index pairing and title rule as the nearby stops.
                    ARR_TravelBondis_ID.clear();
                    if(ARR_Marker_BusStops !=null){
                        for (int i = 0; i < ARR_Marker_BusStops.size(); i++) {
                            ARR_Marker_BusStops.get(i).remove();
                        }
                    }
                    JSONArray jsonArray = jsonObject.getJSONArray("stops");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objno = jsonArray.getJSONObject(i);

                        // Same two-switch pattern as the nearby stops: the first builds the name
                        // the tap handler matches, the second picks the icon and builds a title
                        // with matching text for each code.
                        switch (objno.getString("stops_direction")) {
                            case "MO":
                                ARR_TravelBondis_Name.add(HtmlCompat.fromHtml(getString(R.string.emoji_stop), HtmlCompat.FROM_HTML_MODE_LEGACY) + " " + HtmlCompat.fromHtml(getString(R.string.emoji_mo), HtmlCompat.FROM_HTML_MODE_LEGACY) + " " + objno.getString("stops_name"));
                                break;
                            case "UP":
                                ARR_TravelBondis_Name.add(HtmlCompat.fromHtml(getString(R.string.emoji_stop), HtmlCompat.FROM_HTML_MODE_LEGACY) + " " + HtmlCompat.fromHtml(getString(R.string.emoji_up), HtmlCompat.FROM_HTML_MODE_LEGACY) + " " + objno.getString("stops_name"));
                                break;
                            case "CBA":
                                ARR_TravelBondis_Name.add(HtmlCompat.fromHtml(getString(R.string.emoji_stop), HtmlCompat.FROM_HTML_MODE_LEGACY) + " " + HtmlCompat.fromHtml(getString(R.string.emoji_cba), HtmlCompat.FROM_HTML_MODE_LEGACY) + " " + objno.getString("stops_name"));
                                break;
                            default:
                                ARR_TravelBondis_Name.add(HtmlCompat.fromHtml(getString(R.string.emoji_stop), HtmlCompat.FROM_HTML_MODE_LEGACY) + " "+ objno.getString("stops_name"));
                                break;
                        }
                        ARR_TravelBondis_ID.add(objno.getString("stops_id"));
                        double Double_Lat = Double.parseDouble(objno.getString("stops_lat"));
                        double Double_Lon = Double.parseDouble(objno.getString("stops_lon"));
                        LatLng latLng = new LatLng(Double_Lat, Double_Lon);
                        switch (objno.getString("stops_direction")) {
                            case "N":
                                ARR_Marker_BusStops.add(main_map.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.nearbystop_n))
                                        .anchor(0.5f, 1f)
                                        .flat(true)
                                        .title(HtmlCompat.fromHtml(getString(R.string.emoji_stop), HtmlCompat.FROM_HTML_MODE_LEGACY) + " "+objno.getString("stops_name"))
                                        .zIndex(0f)));
                                break;
                            case "E":
                                ARR_Marker_BusStops.add(main_map.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.nearbystop_e))
                                        .anchor(0.5f, 1f)
                                        .flat(true)
                                        .title(HtmlCompat.fromHtml(getString(R.string.emoji_stop), HtmlCompat.FROM_HTML_MODE_LEGACY) + " "+objno.getString("stops_name"))
                                        .zIndex(0f)));
                                break;
                            case "W":
                                ARR_Marker_BusStops.add(main_map.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.nearbystop_w))
                                        .anchor(0.5f, 1f)
                                        .flat(true)
                                        .title(HtmlCompat.fromHtml(getString(R.string.emoji_stop), HtmlCompat.FROM_HTML_MODE_LEGACY) + " "+objno.getString("stops_name"))
                                        .zIndex(0f)));
                                break;
                            case "S":
                                ARR_Marker_BusStops.add(main_map.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.nearbystop_s))
                                        .anchor(0.5f, 1f)
                                        .flat(true)
                                        .title(HtmlCompat.fromHtml(getString(R.string.emoji_stop), HtmlCompat.FROM_HTML_MODE_LEGACY) + " "+objno.getString("stops_name"))
                                        .zIndex(0f)));
                                break;
                            case "NE":
                                ARR_Marker_BusStops.add(main_map.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.nearbystop_ne))
                                        .anchor(0.5f, 1f)
                                        .flat(true)
                                        .title(HtmlCompat.fromHtml(getString(R.string.emoji_stop), HtmlCompat.FROM_HTML_MODE_LEGACY) + " "+objno.getString("stops_name"))
                                        .zIndex(0f)));
                                break;
                            case "NW":
                                ARR_Marker_BusStops.add(main_map.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.nearbystop_nw))
                                        .anchor(0.5f, 1f)
                                        .flat(true)
                                        .title(HtmlCompat.fromHtml(getString(R.string.emoji_stop), HtmlCompat.FROM_HTML_MODE_LEGACY) + " "+objno.getString("stops_name"))
                                        .zIndex(0f)));
                                break;
                            case "SE":
                                ARR_Marker_BusStops.add(main_map.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.nearbystop_se))
                                        .anchor(0.5f, 1f)
                                        .flat(true)
                                        .title(HtmlCompat.fromHtml(getString(R.string.emoji_stop), HtmlCompat.FROM_HTML_MODE_LEGACY) + " "+objno.getString("stops_name"))
                                        .zIndex(0f)));
                                break;
                            case "SW":
                                ARR_Marker_BusStops.add(main_map.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.nearbystop_sw))
                                        .anchor(0.5f, 1f)
                                        .flat(true)
                                        .title(HtmlCompat.fromHtml(getString(R.string.emoji_stop), HtmlCompat.FROM_HTML_MODE_LEGACY) + " "+objno.getString("stops_name"))
                                        .zIndex(0f)));
                                break;
                            case "MO":
                                ARR_Marker_BusStops.add(main_map.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.nearbystop_mo))
                                        .anchor(0.5f, 1f)
                                        .flat(true)
                                        .title(HtmlCompat.fromHtml(getString(R.string.emoji_stop), HtmlCompat.FROM_HTML_MODE_LEGACY) +" "+HtmlCompat.fromHtml(getString(R.string.emoji_mo), HtmlCompat.FROM_HTML_MODE_LEGACY)+" "+ objno.getString("stops_name"))
                                        .zIndex(0f)));
                                break;
                            case "UP":
                                ARR_Marker_BusStops.add(main_map.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.nearbystop_up))
                                        .anchor(0.5f, 1f)
                                        .flat(true)
                                        .title(HtmlCompat.fromHtml(getString(R.string.emoji_stop), HtmlCompat.FROM_HTML_MODE_LEGACY) +" "+HtmlCompat.fromHtml(getString(R.string.emoji_up), HtmlCompat.FROM_HTML_MODE_LEGACY)+" "+ objno.getString("stops_name"))
                                        .zIndex(0f)));
                                break;
                            case "CBA":
                                ARR_Marker_BusStops.add(main_map.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.nearbystop_cba))
                                        .anchor(0.5f, 1f)
                                        .flat(true)
                                        .title(HtmlCompat.fromHtml(getString(R.string.emoji_stop), HtmlCompat.FROM_HTML_MODE_LEGACY) +" "+HtmlCompat.fromHtml(getString(R.string.emoji_cba), HtmlCompat.FROM_HTML_MODE_LEGACY)+" "+ objno.getString("stops_name"))
                                        .zIndex(0f)));
                                break;
                            default:
                                ARR_Marker_BusStops.add(main_map.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.nearbystop))
                                        .anchor(0.5f, 1f)
                                        .flat(true)
                                        .title(HtmlCompat.fromHtml(getString(R.string.emoji_stop), HtmlCompat.FROM_HTML_MODE_LEGACY) + " "+objno.getString("stops_name"))
                                        .zIndex(0f)));
                                break;
                        }
                    }
                    //CALL BONDIS
                    MAIN_PositionBondis();
                } else {
                    // A non-OK answer, bad JSON or a network error returns the screen to nearby
                    // mode through UPDATE_BONDIS_POS_CANCEL, which also restores the default
                    // title.
                    Toast.makeText(this, getString(R.string.txt_error_data), Toast.LENGTH_LONG).show();
                    UPDATE_BONDIS_POS_CANCEL();
                }
            } catch (JSONException e) {
                Toast.makeText(this, getString(R.string.txt_error_data)+e, Toast.LENGTH_LONG).show();
                UPDATE_BONDIS_POS_CANCEL();
            }
        }, error -> {
            Toast.makeText(this, getString(R.string.txt_error_data_timeout), Toast.LENGTH_LONG).show();
            UPDATE_BONDIS_POS_CANCEL();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The route and camera target are read when the body is built.
                params.put("ROUTE_ID1", POST_ROUTEID);
                params.put("CENTER", POST_GPS_CENTER);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }
    //POSICION BONDIS
    public void MAIN_PositionBondis(){
        // In route mode the status line shows refresh and clock until this answer arrives;
        // together with the non-default title this is the loading state the guards check. The
        // first tick of the countdown started on the OK path replaces it.
        if(!NearbyStops){txt_main_nearbystops.setText( HtmlCompat.fromHtml(getString(R.string.emoji_refresh)+" "+getString(R.string.emoji_clock), HtmlCompat.FROM_HTML_MODE_LEGACY));}
        // Expects result OK, a trips array with list_lat, list_lon, trips_tripHeadsign and
        // trips_shapeId, and top-level routes_shortName, agencies_name and trips_shapeId_1.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, D_URL_Main_PositionBondis+"?t="+System.currentTimeMillis()/1000, response -> {
            try {
                Log.d("TEST_LOG","R PB: "+response);
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("result").equals("OK")) {
                    //CLEAR MARCADORES
                    for (int i = 0; i < ARR_Marker_Bus.size(); i++) {
                        // Each answer replaces the whole set of bus markers.
                        ARR_Marker_Bus.get(i).remove();
                    }
                    //BUSCAR RESULTADO'S
                    JSONArray jsonArray = jsonObject.getJSONArray("trips");
                    String routes_shortName = jsonObject.getString("routes_shortName");
                    String agencies_name= jsonObject.getString("agencies_name");
                    //TITLE
                    if(agencies_name.equals("agencies_name")){
                        // When agencies_name holds the literal text agencies_name the title shows
                        // only the line; any other value is appended after a bar.
                        this.setTitle(HtmlCompat.fromHtml(getString(R.string.emoji_bus)+" "+SHORTNAME, HtmlCompat.FROM_HTML_MODE_LEGACY));
                    }else{
                        this.setTitle(HtmlCompat.fromHtml(getString(R.string.emoji_bus)+" "+SHORTNAME+" | "+agencies_name, HtmlCompat.FROM_HTML_MODE_LEGACY));
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objno = jsonArray.getJSONObject(i);
                        double Lat = Double.parseDouble(objno.getString("list_lat"));
                        double Lon = Double.parseDouble(objno.getString("list_lon"));
                        String tripHeadsign = objno.getString("trips_tripHeadsign");
                        String shapeId_R = objno.getString("trips_shapeId");
                        String shapeId_R1 = jsonObject.getString("trips_shapeId_1");
                        LatLng latLng = new LatLng(Lat, Lon);
                        // A trip whose shape equals trips_shapeId_1 gets the first bus icon, every
                        // other trip the second. Bus markers carry the headsign as snippet, which
                        // the tap handler uses to tell them from stops, and zIndex 1 draws them
                        // above the stops at 0.
                        if (shapeId_R1.equals(shapeId_R)) {
                            ARR_Marker_Bus.add(main_map.addMarker(new MarkerOptions()
                                    .position(latLng)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.mark_bus_1))
                                    .anchor(0.5f, 1f)
                                    .flat(true)
                                    .title(routes_shortName)
                                    .snippet(tripHeadsign)
                                    .zIndex(1f)));
                        } else {
                            ARR_Marker_Bus.add(main_map.addMarker(new MarkerOptions()
                                    .position(latLng)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.mark_bus_2))
                                    .anchor(0.5f, 1f)
                                    .flat(true)
                                    .title(routes_shortName)
                                    .snippet(tripHeadsign)
                                    .zIndex(1f)));
                        }
                        // Set for each trip drawn and reset after the loop; on a first load with
                        // no trips the user gets a "no buses" toast instead.
                        PASS_BusGPS = true;
                    }
                    if (PASS_BusGPS) {
                        PASS_BusGPS = false;
                    }else if(!UpdateBondis) {Toast.makeText(getApplicationContext(), getString(R.string.txt_bus_0), Toast.LENGTH_LONG).show();}
                    // The first OK answer for a route hides the spinner and turns on UpdateBondis,
                    // so later travel reloads keep the camera and skip first-load toasts.
                    if(!UpdateBondis) {
                        prg_main_results.setVisibility(View.GONE);
                        UpdateBondis = true;
                    }
                    // Paused, the countdown waits for onResume to start it.
                    if(getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)){this.UPDATE_BONDIS_POS();}
                } else {
                    // A failed answer drops the route, returns to nearby mode and hides the close
                    // and share controls.
                    Toast.makeText(this, getString(R.string.txt_error_data), Toast.LENGTH_LONG).show();
                    UPDATE_BONDIS_POS_CANCEL();
                    txt_main_close.setVisibility(View.GONE);
                    txt_main_share.setVisibility(View.GONE);
                    NearbyStops = true;
                    GET_NearbyStops();
                }
            } catch (JSONException e) {
                Toast.makeText(this, getString(R.string.txt_error_data)+e, Toast.LENGTH_LONG).show();
                UPDATE_BONDIS_POS_CANCEL();
                txt_main_close.setVisibility(View.GONE);
                txt_main_share.setVisibility(View.GONE);
                NearbyStops = true;
                GET_NearbyStops();
            }
        }, error -> {
            // On a network error the route is dropped the same way; UPDATE_BONDIS_POS_CANCEL
            // itself reloads the nearby stops.
            Toast.makeText(this, getString(R.string.txt_error_data_timeout), Toast.LENGTH_LONG).show();
            UPDATE_BONDIS_POS_CANCEL();
            txt_main_close.setVisibility(View.GONE);
            txt_main_share.setVisibility(View.GONE);
            NearbyStops = true;
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("ROUTE_ID1", POST_ROUTEID);
                params.put("CENTER", POST_GPS_CENTER);
                return params;
            }
        };

        requestQueue.add(stringRequest);
    }

    //INFO PARADA
    @SuppressLint("SetTextI18n")
    public void MAIN_InfoStop(){
        //GONE DATOS LYT
        txt_main_stop_close.setText(HtmlCompat.fromHtml(getString(R.string.emoji_clock), HtmlCompat.FROM_HTML_MODE_LEGACY));
        // Puts the stop panel in loading state: close replaced by a clock and disabled, and the
        // notice, arrival buttons and share hidden. Every outcome below restores the close control
        // and marker taps.
        txt_main_stop_close.setEnabled(false);
        txt_main_proxbondis.setVisibility(View.GONE);
        btn_main_stop_1.setVisibility(View.GONE);
        btn_main_stop_2.setVisibility(View.GONE);
        btn_main_stop_more.setVisibility(View.GONE);
        btn_main_stop_share.setVisibility(View.GONE);
        // With the arrival list open in the results panel the stop panel stays hidden, so a
        // refresh updates the list without bringing the panel back.
        if(lyt_main_container_results.getVisibility()==View.VISIBLE){
            lyt_main_container_stop.setVisibility(View.GONE);
        }else{
            lyt_main_container_stop.setVisibility(View.VISIBLE);
        }
        // Blocks marker taps until this answer arrives, so another stop cannot start a request on
        // top of this one.
        PossibilitySelectMark = false;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, D_URL_Main_InfoStop+"?t="+System.currentTimeMillis()/1000, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Expects result OK, an arrivals array and a prox_bondis array; each arrival
                // carries its predicted time text, route ID, short name, headsign and text_color.
                if (jsonObject.getString("result").equals("OK")) {
                    txt_main_stop_close.setText( HtmlCompat.fromHtml(getString(R.string.emoji_close), HtmlCompat.FROM_HTML_MODE_LEGACY));
                    txt_main_stop_close.setEnabled(true);
                    PossibilitySelectMark = true;

                    JSONArray jsonArray = jsonObject.getJSONArray("arrivals");
                    // No arrivals: the more button turns into a disabled message, and the two
                    // arrival buttons stay hidden from the loading step.
                    if (jsonArray.length() == 0) {
                        btn_main_stop_more.setText(HtmlCompat.fromHtml(getString(R.string.txt_stop_no_1), HtmlCompat.FROM_HTML_MODE_LEGACY));
                        btn_main_stop_more.setVisibility(View.VISIBLE);
                        btn_main_stop_more.setEnabled(false);
                    } else {
                        final Button enableTravelProxbondis[] = new Button[jsonArray.length() + 1];
                        // The shared list layout is emptied and refilled with one button per
                        // arrival, replacing any line search results it held.
                        lyt_main_results.removeAllViews();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objno = jsonArray.getJSONObject(i);
                            String arrivalsAndDeparturesTime = objno.getString("arrivalsAndDepartures_predictedArrivalTime");
                            String routeId = objno.getString("arrivalsAndDepartures_routeId");
                            String routeShortName = objno.getString("arrivalsAndDepartures_routeShortName");
                            String tripHeadsign = objno.getString("arrivalsAndDepartures_tripHeadsign");
                            // text_color goes straight to Color.parseColor, so it must be a form
                            // that method accepts, such as #RRGGBB; the same colour is used on the
                            // summary buttons.
                            String _textColor = objno.getString("text_color");

                            enableTravelProxbondis[i] = new Button(getApplicationContext());
                            enableTravelProxbondis[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            enableTravelProxbondis[i].setId(i);
                            enableTravelProxbondis[i].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                            enableTravelProxbondis[i].setPadding(5, 0, 5, 0);
                            enableTravelProxbondis[i].setTextColor(Color.parseColor(_textColor));
                            enableTravelProxbondis[i].setText(HtmlCompat.fromHtml(getString(R.string.emoji_bus) + " <b>" + routeShortName + "</b> | <i>" + tripHeadsign + "</i><br />" + arrivalsAndDeparturesTime, HtmlCompat.FROM_HTML_MODE_LEGACY));
                            enableTravelProxbondis[i].setBackgroundColor(getResources().getColor(R.color.color_4));
                            // Arrivals whose route ID contains MO-, UP- or CBA- are listed but
                            // disabled, so they cannot open a route.
                            if (routeId.contains("MO-") || routeId.contains("UP-") || routeId.contains("CBA-")) { enableTravelProxbondis[i].setEnabled(false); } else { enableTravelProxbondis[i].setEnabled(true); }

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(1, 1, 1, 1);
                            // Tapping an arrival follows its route. The loading guard runs first,
                            // then a tap on the route already shown in route mode only gives a
                            // toast. Otherwise polling is stopped, buses, route stops and paths
                            // are removed, the results panel shows the spinner and the stop panel
                            // closes before the new route loads.
                            enableTravelProxbondis[i].setOnClickListener(v -> {
                                if (txt_main_nearbystops.getText().toString().contains(getString(R.string.emoji_clock)) && !getTitle().toString().contains("Colectivos urbanos")){
                                    Toast.makeText(main.this, getString(R.string.txt_line_input_alert), Toast.LENGTH_LONG).show();
                                }else {
                                    if (POST_ROUTEID.equals(routeId) && !NearbyStops) {Toast.makeText(getApplicationContext(), getString(R.string.txt_stop_no_2), Toast.LENGTH_LONG).show();} else {
                                        if (tmr_main_update != null) {
                                            tmr_main_update.cancel();
                                            tmr_main_update = null;
                                            MAIN_PositionBondis();
                                        }
                                        //CLEAR MARKS
                                        if (ARR_Marker_Bus != null) {
                                            for (int a = 0; a < ARR_Marker_Bus.size(); a++) {
                                                ARR_Marker_Bus.get(a).remove();
                                            }
                                        }
                                        if (ARR_Marker_BusStops != null) {
                                            for (int a = 0; a < ARR_Marker_BusStops.size(); a++) {
                                                ARR_Marker_BusStops.get(a).remove();
                                            }
                                        }
                                        if (Polyline_R1 != null && Polyline_R2 != null) {
                                            Polyline_R1.remove();
                                            Polyline_R2.remove();
                                        }
                                        prg_main_results.setVisibility(View.VISIBLE);
                                        lyt_main_container_results.setVisibility(View.VISIBLE);
                                        lyt_main_container_stop.setVisibility(View.GONE);
                                        // Setting UpdateBondis before loading makes
                                        // MAIN_TravelBondis keep the current camera and
                                        // MAIN_PositionBondis skip its first-load toast and
                                        // spinner step.
                                        UpdateBondis=true;
                                        POST_ROUTEID = routeId;
                                        SHORTNAME = routeShortName;
                                        DESCRIPTION = tripHeadsign;
                                        MAIN_TravelBondis();
                                    }
                                }
                            });
                            lyt_main_results.addView(enableTravelProxbondis[i], params);
                            // The first arrival also fills btn_main_stop_1 and the second
                            // btn_main_stop_2, each with the same text, colour, enabled rule and
                            // click behaviour as its list button. From the third on, each pass
                            // rewrites the more button with i - 1, so the last pass leaves the
                            // count of arrivals beyond the first two. Example: 4 arrivals end at i
                            // = 3 and show +2.
                            if (i == 0) {
                                btn_main_stop_1.setText(
                                        HtmlCompat.fromHtml(getString(R.string.emoji_bus) + " <b>"
                                                + routeShortName + "</b> | <i>" + tripHeadsign + "</i><br />"
                                                + arrivalsAndDeparturesTime, HtmlCompat.FROM_HTML_MODE_LEGACY));
                                btn_main_stop_1.setVisibility(View.VISIBLE);
                                btn_main_stop_1.setTextColor(Color.parseColor(_textColor));

                                if (routeId.contains("MO-") || routeId.contains("UP-") || routeId.contains("CBA-")) { btn_main_stop_1.setEnabled(false); } else { btn_main_stop_1.setEnabled(true); }
                                btn_main_stop_1.setOnClickListener(v -> {
                                    if (txt_main_nearbystops.getText().toString().contains(getString(R.string.emoji_clock)) && !getTitle().toString().contains("Colectivos urbanos")){
                                        Toast.makeText(main.this, getString(R.string.txt_line_input_alert), Toast.LENGTH_LONG).show();
                                    }else {
                                        if (POST_ROUTEID.equals(routeId) && !NearbyStops) {Toast.makeText(getApplicationContext(), getString(R.string.txt_stop_no_2), Toast.LENGTH_LONG).show();} else {
                                            if (tmr_main_update != null) {
                                                tmr_main_update.cancel();
                                                tmr_main_update = null;
                                                MAIN_PositionBondis();
                                            }
                                            //CLEAR MARKS
                                            if (ARR_Marker_Bus != null) {
                                                for (int a = 0; a < ARR_Marker_Bus.size(); a++) {
                                                    ARR_Marker_Bus.get(a).remove();
                                                }
                                            }
                                            if (ARR_Marker_BusStops != null) {
                                                for (int a = 0; a < ARR_Marker_BusStops.size(); a++) {
                                                    ARR_Marker_BusStops.get(a).remove();
                                                }
                                            }
                                            if (Polyline_R1 != null && Polyline_R2 != null) {
                                                Polyline_R1.remove();
                                                Polyline_R2.remove();
                                            }
                                            prg_main_results.setVisibility(View.VISIBLE);
                                            lyt_main_container_results.setVisibility(View.VISIBLE);
                                            lyt_main_container_stop.setVisibility(View.GONE);
                                            UpdateBondis = true;
                                            POST_ROUTEID = routeId;
                                            SHORTNAME = routeShortName;
                                            DESCRIPTION = tripHeadsign;
                                            MAIN_TravelBondis();
                                        }
                                    }
                                });
                            }else if (i == 1) {
                                // Second arrival, handled like the first button.
                                btn_main_stop_2.setText(
                                        HtmlCompat.fromHtml(getString(R.string.emoji_bus) + " <b>"
                                                + routeShortName + "</b> | <i>" + tripHeadsign + "</i><br />"
                                                + arrivalsAndDeparturesTime, HtmlCompat.FROM_HTML_MODE_LEGACY));
                                btn_main_stop_2.setVisibility(View.VISIBLE);
                                btn_main_stop_2.setTextColor(Color.parseColor(_textColor));

                                if (routeId.contains("MO-") || routeId.contains("UP-") || routeId.contains("CBA-")) { btn_main_stop_2.setEnabled(false); } else { btn_main_stop_2.setEnabled(true); }
                                btn_main_stop_2.setOnClickListener(v -> {
                                    if (txt_main_nearbystops.getText().toString().contains(getString(R.string.emoji_clock)) && !getTitle().toString().contains("Colectivos urbanos")){
                                        Toast.makeText(main.this, getString(R.string.txt_line_input_alert), Toast.LENGTH_LONG).show();
                                    }else {
                                        if (POST_ROUTEID.equals(routeId) && !NearbyStops) {Toast.makeText(getApplicationContext(), getString(R.string.txt_stop_no_2), Toast.LENGTH_LONG).show();} else {
                                            if (tmr_main_update != null) {
                                                tmr_main_update.cancel();
                                                tmr_main_update = null;
                                                MAIN_PositionBondis();
                                            }
                                            //CLEAR MARKS
                                            if (ARR_Marker_Bus != null) {
                                                for (int a = 0; a < ARR_Marker_Bus.size(); a++) {
                                                    ARR_Marker_Bus.get(a).remove();
                                                }
                                            }
                                            if (ARR_Marker_BusStops != null) {
                                                for (int a = 0; a < ARR_Marker_BusStops.size(); a++) {
                                                    ARR_Marker_BusStops.get(a).remove();
                                                }
                                            }
                                            if (Polyline_R1 != null && Polyline_R2 != null) {
                                                Polyline_R1.remove();
                                                Polyline_R2.remove();
                                            }
                                            prg_main_results.setVisibility(View.VISIBLE);
                                            lyt_main_container_results.setVisibility(View.VISIBLE);
                                            lyt_main_container_stop.setVisibility(View.GONE);
                                            UpdateBondis = true;
                                            POST_ROUTEID = routeId;
                                            SHORTNAME = routeShortName;
                                            DESCRIPTION = tripHeadsign;
                                            MAIN_TravelBondis();
                                        }
                                    }
                                });
                            }else{
                                btn_main_stop_more.setText(
                                        HtmlCompat.fromHtml("VER <b>+"+(i-1)+"</b> COLECTIVOS "+getString(R.string.emoji_bus), HtmlCompat.FROM_HTML_MODE_LEGACY));
                                btn_main_stop_more.setVisibility(View.VISIBLE);
                                btn_main_stop_more.setEnabled(true);
                                btn_main_stop_more.setOnClickListener(v -> {
                                    // Opens the full arrival list from the top. The header copies
                                    // the stop title, whose stop emoji is what onResume and the
                                    // arrivals timer use to tell that the list is still open.
                                    scrl_main_results.scrollTo(0, 0);
                                    lyt_main_container_results.setVisibility(View.VISIBLE);
                                    lyt_main_results.setVisibility(View.VISIBLE);
                                    prg_main_results.setVisibility(View.GONE);
                                    txt_main_results.setText(HtmlCompat.fromHtml(txt_main_stop.getText().toString(), HtmlCompat.FROM_HTML_MODE_LEGACY));
                                    txt_main_results_close.setText(HtmlCompat.fromHtml(getString(R.string.emoji_close), HtmlCompat.FROM_HTML_MODE_LEGACY));
                                    txt_main_results_close.setEnabled(true);
                                    lyt_main_container_stop.setVisibility(View.GONE);
                                });
                            }
                        }
                    }
                    //COMPARTIR PARADA URL
                    btn_main_stop_share.setText(HtmlCompat.fromHtml(getString(R.string.txt_stop_share), HtmlCompat.FROM_HTML_MODE_LEGACY));
                    // The share button is shown after every OK answer, with or without arrivals,
                    // and its text names the stop header and POST_STOPID.
                    btn_main_stop_share.setVisibility(View.VISIBLE);
                    btn_main_stop_share.setOnClickListener(v -> {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "Puedes visualizar los arribos de la parada " + txt_main_stop.getText().toString() + ": https://bus-app.example/stop.php?id=" + POST_STOPID);
                        sendIntent.setType("text/plain");
                        Intent shareIntent = Intent.createChooser(sendIntent,  getString(R.string.txt_stop_share));
                        startActivity(shareIntent);
                    });
                    JSONArray jsonArray_2 = jsonObject.getJSONArray("prox_bondis");
                    // Each prox_bondis entry overwrites the notice text, so only the last
                    // situations_value is shown; an empty array leaves the notice hidden from the
                    // loading step.
                    if (jsonArray_2.length() != 0) {
                        for (int i = 0; i < jsonArray_2.length(); i++) {
                            JSONObject objno = jsonArray_2.getJSONObject(i);
                            String situations_value = objno.getString("situations_value");
                            txt_main_proxbondis.setText(HtmlCompat.fromHtml("<b>" + situations_value + "</b>", HtmlCompat.FROM_HTML_MODE_LEGACY));
                        }
                        txt_main_proxbondis.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A non-OK answer restores the close control and marker taps; the refresh
                    // timer below still starts.
                    Toast.makeText(this, getString(R.string.txt_error_data), Toast.LENGTH_LONG).show();
                    txt_main_stop_close.setText( HtmlCompat.fromHtml(getString(R.string.emoji_close), HtmlCompat.FROM_HTML_MODE_LEGACY));
                    txt_main_stop_close.setEnabled(true);
                    PossibilitySelectMark = true;
                }
                //COUNTDOWN
                if (tmr_main_update_stop != null) {
                    tmr_main_update_stop.cancel();
                    tmr_main_update_stop = null;
                }
                // Arrivals refresh 5 s after each answer, and only while the stop panel or the
                // stop's arrival list is still open and the screen is not paused (onResume asks
                // again). The timer starts after both OK and non-OK
                // results, but not from the JSON-error or network-error paths, so polling stops
                // after such a failure. Any earlier timer is cancelled first so that only one
                // refresh loop exists.
                tmr_main_update_stop = new CountDownTimer(5000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }
                    @Override
                    public void onFinish() {
                        if(getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED) && (lyt_main_container_stop.getVisibility()==View.VISIBLE || (lyt_main_container_results.getVisibility()==View.VISIBLE && txt_main_results.getText().toString().contains(getString(R.string.emoji_stop)) ))){
                            MAIN_InfoStop();
                        }
                    }
                }.start();
            } catch (JSONException e) {
                // On bad JSON or a network error the close control and marker taps come back, and
                // no new refresh is scheduled.
                Toast.makeText(this, getString(R.string.txt_error_data)+e, Toast.LENGTH_LONG).show();
                txt_main_stop_close.setText( HtmlCompat.fromHtml(getString(R.string.emoji_close), HtmlCompat.FROM_HTML_MODE_LEGACY));
                txt_main_stop_close.setEnabled(true);
                PossibilitySelectMark = true;
            }
        }, error -> {
            Toast.makeText(this, getString(R.string.txt_error_data_timeout), Toast.LENGTH_LONG).show();
            txt_main_stop_close.setText( HtmlCompat.fromHtml(getString(R.string.emoji_close), HtmlCompat.FROM_HTML_MODE_LEGACY));
            txt_main_stop_close.setEnabled(true);
            PossibilitySelectMark = true;
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // PREDICTED carries the settings flag as true or false; STOP_ID and CENTER are
                // read when the body is built.
                params.put("PREDICTED", settings_schedules_bondis.toString());
                params.put("STOP_ID", POST_STOPID);
                params.put("CENTER", POST_GPS_CENTER);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }
    //UPDATE POSICIÓN DE BONDIS
    public void UPDATE_BONDIS_POS() {
        // Bus-position polling loop. Each countdown ends in MAIN_PositionBondis, and that method's
        // success path calls back here, giving one request roughly every 5 s plus network time.
        // A countdown still running is cancelled first, so only one loop polls.
        if (tmr_main_update != null) {
            tmr_main_update.cancel();
        }
        tmr_main_update = new CountDownTimer(5000, 1000) {
            // Per-countdown counter shown in the status line: the first tick comes at start, so
            // the text reads 4 at once and drops by one each second.
            int COUNTER_TIMER=5;
            public void onTick(long millisUntilFinished) {
                // If nearby mode has returned while this countdown runs, ticks and the finish
                // clear the route drawings instead, and no position request follows, so the loop
                // ends.
                if (NearbyStops){
                    if(ARR_Marker_Bus !=null){
                        for (int i = 0; i < ARR_Marker_Bus.size(); i++) {
                            ARR_Marker_Bus.get(i).remove();
                        }
                    }
                    if(ARR_Marker_BusStops != null){
                        for (int i = 0; i < ARR_Marker_BusStops.size(); i++) {
                            ARR_Marker_BusStops.get(i).remove();
                        }
                    }
                    if(Polyline_R1 != null &&Polyline_R2!=null){
                        Polyline_R1.remove();
                        Polyline_R2.remove();
                    }
                } else{
                    COUNTER_TIMER--;
                    txt_main_nearbystops.setText( HtmlCompat.fromHtml(getString(R.string.emoji_refresh)+" "+(COUNTER_TIMER), HtmlCompat.FROM_HTML_MODE_LEGACY));
                }
            }
            public void onFinish() {
                if (NearbyStops){
                    if(ARR_Marker_Bus!=null){
                        for (int i = 0; i < ARR_Marker_Bus.size(); i++) {
                            ARR_Marker_Bus.get(i).remove();
                        }
                    }
                    if(ARR_Marker_BusStops !=null){
                        for (int i = 0; i < ARR_Marker_BusStops.size(); i++) {
                            ARR_Marker_BusStops.get(i).remove();
                        }
                    }
                    if(Polyline_R1 != null &&Polyline_R2!=null){
                        Polyline_R1.remove();
                        Polyline_R2.remove();
                    }
                }else{
                    // Finishing in route mode clears the field and asks for new positions; that
                    // request's OK path calls UPDATE_BONDIS_POS again, closing the loop.
                    if (tmr_main_update != null) {
                        tmr_main_update.cancel();
                        tmr_main_update = null;
                        MAIN_PositionBondis();
                    }
                }
            }
        }.start();
    }
    /**
     * Returns the screen to nearby mode: default title, which disarms the loading guard, empty
     * status line, both flags reset, polling stopped, all three marker groups and both paths
     * removed, then a nearby reload for the current view. Callers hide the close and share
     * controls themselves, and the arrivals timer is left alone.
     */
    public void UPDATE_BONDIS_POS_CANCEL(){
        this.setTitle(getString(R.string.app_name) + " | Colectivos urbanos");
        txt_main_nearbystops.setText("");
        UpdateBondis = false;
        NearbyStops = true;
        if (tmr_main_update != null) {
            tmr_main_update.cancel();
            tmr_main_update = null;
        }
        if(ARR_Marker_Bus!=null){
            for (int i = 0; i < ARR_Marker_Bus.size(); i++) {
                 ARR_Marker_Bus.get(i).remove();
            }
        }
        if(ARR_Marker_NearbyStops != null){
            for (int i = 0; i < ARR_Marker_NearbyStops.size(); i++) {
                 ARR_Marker_NearbyStops.get(i).remove();
            }
        }
        if(ARR_Marker_BusStops !=null){
            for (int i = 0; i < ARR_Marker_BusStops.size(); i++) {
                 ARR_Marker_BusStops.get(i).remove();
            }
        }
        if(Polyline_R1 != null &&Polyline_R2!=null){
            Polyline_R1.remove();
            Polyline_R2.remove();
        }
        GET_NearbyStops();
    }
    //pedir evaluar
    private void askForReview(){
        // Counts map loads in loadForReviews and asks for a review on the first load after the
        // count passes 24. Example: loads 1 to 25 raise the count from 0 to 25, and load 26
        // requests the review flow. The asked flag is stored only after the flow completes, and
        // the Play review flow completes whether or not a dialog appeared.
        SharedPreferences preferences = getSharedPreferences("DATA_TUBONDI", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        int loadForReviews =  preferences.getInt("loadForReviews", 0);
        boolean loadForReviews_asked =  preferences.getBoolean("loadForReviews_asked", false);
        if(!loadForReviews_asked) {
            if (loadForReviews > 24) {
                ReviewManager manager = ReviewManagerFactory.create(this);
                Task<ReviewInfo> request = manager.requestReviewFlow();
                request.addOnCompleteListener(task1 -> {
                    // If the review request fails, nothing is stored, so the count stays at 25 and
                    // the next load tries again.
                    if (task1.isSuccessful()) {
                        ReviewInfo reviewInfo = task1.getResult();
                        Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                        flow.addOnCompleteListener(task -> {
                            editor.putInt("loadForReviews", 0);
                            editor.putBoolean("loadForReviews_asked", true);
                            editor.apply();
                        });
                    }
                });
            } else {
                loadForReviews++;
                editor.putInt("loadForReviews", loadForReviews);
                editor.apply();
            }

        }
    }

    private boolean isReadyTimeRewarded10M(){
        SharedPreferences preferences = getSharedPreferences("DATA_TUBONDI", MODE_PRIVATE);
        long showAdRewarded10M =  preferences.getLong("showAdRewarded10M", 0);
        long now = new Date().getTime();
        // Dates are in milliseconds. 600000 ms is 10 minutes since the last rewarded impression.
        // The stored default of 0 makes the first check pass.
        return (now - showAdRewarded10M) > 600000;
    }
    /**
     * Same scheme as the rewarded gate with 30000 ms. Example: impression at T, a check at T +
     * 20000 gives false and at T + 31000 true. A clock set back before T gives a negative
     * difference and keeps the banner off until the clock passes T + 30000 again.
     */
    private boolean isReadyTimeBanner30S(){
        SharedPreferences preferences = getSharedPreferences("DATA_TUBONDI", MODE_PRIVATE);
        long showAdBanner30S =  preferences.getLong("showAdBanner30S", 0);
        long now = new Date().getTime();
        return (now - showAdBanner30S) > 30000;
    }


    @Override
    public void onBackPressed() {
        // Back closes things in order: the drawer, then the results panel, then the stop panel,
        // then a shown route, and leaves the screen only when none of these is open.
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (lyt_main_container_results.getVisibility() == View.VISIBLE) {
            lyt_main_container_results.setVisibility(View.GONE);
            if (!UpdateBondis) {
                prg_main_results.setVisibility(View.GONE);
                this.setTitle(getString(R.string.app_name) + " | Colectivos urbanos");
                txt_main_close.setVisibility(View.GONE);
                txt_main_share.setVisibility(View.GONE);
                UPDATE_BONDIS_POS_CANCEL();
            }
        } else if (lyt_main_container_stop.getVisibility() == View.VISIBLE) {
            lyt_main_container_stop.setVisibility(View.GONE);
        } else if (txt_main_close.getVisibility() == View.VISIBLE) {
            if (txt_main_nearbystops.getText().toString().contains(getString(R.string.emoji_clock)) && !getTitle().toString().contains("Colectivos urbanos")) {
                Toast.makeText(main.this, getString(R.string.txt_line_input_alert), Toast.LENGTH_LONG).show();
            } else {
                txt_main_close.setVisibility(View.GONE);
                txt_main_share.setVisibility(View.GONE);
                UPDATE_BONDIS_POS_CANCEL();
            }
        } else {
            // Falls back to the default back handling and also finishes the activity.
            super.onBackPressed();
            finish();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item){
        // The main item only closes the drawer. Settings opens the settings screen with a fade and
        // finishes this one; traffic flips the map layer, the item title and the stored flag;
        // share sends the store link text.
        int itemId = item.getItemId();
        if (itemId != R.id.nav_main) {
            if (itemId == R.id.nav_settings) {
                startActivity(new Intent(this, settings.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            } else if (itemId == R.id.nav_traffic) {
                SharedPreferences preferences = getSharedPreferences("DATA_TUBONDI", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                MenuItem Nav_Traffic = navigationView.getMenu().findItem(R.id.nav_traffic);
                if(TrafficEnabled){
                    TrafficEnabled=false;
                    Nav_Traffic.setTitle(HtmlCompat.fromHtml(getString(R.string.title_activity_traffic_emoji)+" "+getString(R.string.emoji_close), HtmlCompat.FROM_HTML_MODE_LEGACY));

                } else {
                    TrafficEnabled=true;
                    Nav_Traffic.setTitle(HtmlCompat.fromHtml(getString(R.string.title_activity_traffic_emoji)+" "+getString(R.string.emoji_tick), HtmlCompat.FROM_HTML_MODE_LEGACY));
                }
                // The map, the menu title and the stored setting change together, so onMapReady
                // restores the same state on the next load.
                main_map.setTrafficEnabled(TrafficEnabled);
                editor.putBoolean("settings_traffic", TrafficEnabled);
                editor.apply();
                //reassign listeners
                navigationView.setNavigationItemSelectedListener(this);
            } else if (itemId == R.id.nav_shareapp) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a plain-text invitation built from the store link string resource.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Puedes descargar la aplicación TuBondi en el siguiente link: " + getString(R.string.playStore_link));
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, getString(R.string.txt_stop_share));
                startActivity(shareIntent);
            }
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        // Returning true marks the item as handled; the drawer is closed for every item.
        return true;
    }
}

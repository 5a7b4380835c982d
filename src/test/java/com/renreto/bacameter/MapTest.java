/*
 * Checks the two map screens against five customers stored before each test, whose reading and
 * transfer states decide their marker hues. MapFragment, opened by menu item 6, is checked for
 * hues, its own-position marker and accuracy circle, a tapped customer's direction panel and
 * street view, its state after recreate, and its behaviour without permission. MapsActivity,
 * started by menu item 7 with a customer id in the IdlgnPeta extra, is checked for centring on
 * that customer, following the own position, ending updates when destroyed, and its dialogs for a
 * customer without coordinates with GPS off. The ShadowLocationManager in gps feeds the fixes and
 * exposes requests and listeners.
 */
package com.renreto.bacameter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.renreto.bacameter.activity.MainActivity;
import com.renreto.bacameter.activity.MapsActivity;
import com.renreto.bacameter.database.Db_Helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;


import static com.google.android.gms.maps.model.BitmapDescriptorFactory.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The maps: MapFragment (menu "Peta") and MapsActivity (menu "Peta Pelanggan"). */
@RunWith(RobolectricTestRunner.class)
public class MapTest extends AppTestSupport {

    /**
     * The fix used as the device's position, close to the stored customers.
     */
    private static final LatLng HERE = new LatLng(-0.4090, 116.9880);
    /**
     * Shadow of the application's location service, set in customersOnTheDevice and used by every
     * test.
     */
    private ShadowLocationManager gps;

    @Before
    public void customersOnTheDevice() {
        signIn();
        Db_Helper db = db();
        // Five customers: 100101 untouched, 100102 read, 100103 read and transferred, 200201
        // transferred only, and 200203 at 0,0. The hue checks below follow these states.
        customer(db, "100101", "Hasan Basri", "-0.41021,116.98712");
        customer(db, "100102", "Siti Aminah", "-0.41055,116.98790");
        customer(db, "100103", "Toko Makmur", "-0.41102,116.98844");
        customer(db, "200201", "Rudi Hartono", "-0.41410,116.99230");
        customer(db, "200203", "Warung Sejahtera", "0,0");
        db.updateHasilBaca("100102", "2026-12-18 08:00:00", "95", "00", "-0.41055,116.98790", PM);
        db.updateHasilBaca("100103", "2026-12-18 08:05:00", "360", "00", "-0.41102,116.98844", PM);
        db.updateStTransfer("100103");
        db.updateStTransfer("200201");
        db.close();
        gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void mapFragmentShowsCustomersByStateOwnPositionAndTappedMarker() {
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = startMain();
        main.onOptionsItemSelected(new RoboMenuItem(6));
        View view = shown(main).getView();
        GoogleMap first = map((MapView) view.findViewById(R.id.map));
        // Markers are added after the map is ready, so the test waits for the five customers and
        // the office.
        waitFor("the markers", () -> first.getMarkers().size() >= 6);
        // no fix yet: GO cannot route
        view.findViewById(R.id.go).performClick();
        idle();
        // The message is found by searching every TextView under the window's decor view.
        assertTrue(hasText(main.getWindow().getDecorView(), "Koordinat beleum terkunci..."));
        // The request count before opening Peta again, compared once the new map is up.
        int requests = gps.getLocationRequests(LocationManager.GPS_PROVIDER).size();

        // "Peta" again: the new map has each customer once and the office; the left map's updates end
        main.onOptionsItemSelected(new RoboMenuItem(6));
        view = shown(main).getView();
        GoogleMap map = map((MapView) view.findViewById(R.id.map));
        waitFor("the markers", () -> map.getMarkers().size() >= 6);
        idle();
        // The wait above accepts 6 or more; after idle the count must be exactly 6, so no marker
        // appears twice.
        assertEquals(6, map.getMarkers().size());
        assertEquals(requests, gps.getLocationRequests(LocationManager.GPS_PROVIDER).size());
        assertEquals(HUE_RED, hue(map, "100101"), 0);
        assertEquals(HUE_ORANGE, hue(map, "100102"), 0);
        assertEquals(HUE_GREEN, hue(map, "100103"), 0);
        assertEquals(HUE_AZURE, hue(map, "200201"), 0);
        // HUE_BLUE goes to the office marker, found by its title.
        assertEquals(HUE_BLUE, hue(map, "PDAM Tirta Mahakam"), 0);

        // the first fix places the own marker and its accuracy circle; later fixes don't
        gps.simulateLocation(fix(HERE, 25f));
        // The second fix lies far away and has a better accuracy of 5 m, yet the marker, circle
        // and camera must stay at HERE with radius 25.
        gps.simulateLocation(fix(new LatLng(-0.5, 116.5), 5f));
        idle();
        assertEquals(HERE, marker(map, "Posisi saya").getPosition());
        assertEquals(1, map.getCircles().size());
        assertEquals(HERE, map.getCircles().get(0).getCenter());
        assertEquals(25.0, map.getCircles().get(0).getRadius(), 0.001);
        assertEquals(HERE, map.getCameraPosition().target);

        // a tapped marker: number and name in the direction panel; GO frames both points
        LatLng target = new LatLng(-0.41055, 116.98790);
        map.clickMarker(marker(map, "100102"));
        // The panel shows number and name joined by " | ".
        assertEquals("100102 | Siti Aminah", ((TextView) view.findViewById(R.id.nama)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.direction).getVisibility());
        CodApp.getInstance().getRequestQueue().stop(); // Google's directions service can't be reached
        view.findViewById(R.id.go).performClick();
        // Worked out, ((-0.4090 + -0.41055) / 2, (116.9880 + 116.98790) / 2) = (-0.409775,
        // 116.98795), the point midway between the own position and the tapped customer.
        assertEquals(new LatLng((HERE.latitude + target.latitude) / 2, (HERE.longitude + target.longitude) / 2),
                map.getCameraPosition().target);

        // street view of the tapped point
        view.findViewById(R.id.sview).performClick();
        idle();
        // the shown dialog that holds the panorama (an error of the unreachable directions service may follow it)
        StreetViewPanoramaView street = ShadowDialog.getShownDialogs().stream()
                .map(d -> (StreetViewPanoramaView) d.findViewById(R.id.street)).filter(v -> v != null).findFirst().get();
        // The panorama arrives through a callback; a one-element array carries it out of the
        // lambda, and idle delivers it.
        StreetViewPanorama[] panorama = new StreetViewPanorama[1];
        street.getStreetViewPanoramaAsync(p -> panorama[0] = p);
        idle();
        // The panorama opens at the tapped customer's coordinates.
        assertEquals(target, panorama[0].getPosition());
        assertTrue(street.getHeight() > 0); // inside the dialog's scroll view
    }

    @Test
    public void mapFragmentRestoredCentresOnTheSavedPositionAndAsksForAFix() {
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A controller is kept so the activity can be recreated later.
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        activity.get().onOptionsItemSelected(new RoboMenuItem(6));
        GoogleMap first = map((MapView) shown(activity.get()).getView().findViewById(R.id.map));
        waitFor("the markers", () -> first.getMarkers().size() >= 6); // the restart comes after the marker task
        // The fix the restored map must centre on.
        gps.simulateLocation(fix(HERE, 25f));
        idle();
        activity.recreate(); // e.g. a rotation
        idle();
        // recreate builds a new fragment and map, so the map is fetched again.
        GoogleMap map = map((MapView) shown(activity.get()).getView().findViewById(R.id.map));
        assertEquals(HERE, map.getCameraPosition().target);
        LatLng moved = new LatLng(-0.4100, 116.9900);
        // A fix after the restore must still reach the map and move the own marker, so updates
        // were asked for again.
        gps.simulateLocation(fix(moved, 10f));
        idle();
        assertEquals(moved, marker(map, "Posisi saya").getPosition());
    }

    @Test
    public void mapFragmentWithoutLocationPermissionStillShowsTheMap() {
        // The permission is denied while both providers are on, so only the missing permission can
        // stop updates.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MainActivity main = startMain();
        main.onOptionsItemSelected(new RoboMenuItem(6));
        GoogleMap map = map((MapView) shown(main).getView().findViewById(R.id.map));
        waitFor("the markers", () -> map.getMarkers().size() >= 6);
        // no update was asked (on a device the request throws SecurityException)
        gps.simulateLocation(fix(HERE, 25f));
        idle();
        // marker returns null when no marker has that title.
        assertNull(marker(map, "Posisi saya"));
    }

    @Test
    public void mapsActivityMarksTheNamedCustomerAndOwnPosition() {
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // 100101 is the named customer, so it is drawn blue, while the others keep their state
        // hues and 200203 at 0,0 is drawn red.
        ActivityController<MapsActivity> screen = openMaps("100101");
        MapsActivity maps = screen.get();
        GoogleMap map = map(maps);
        waitFor("the markers", () -> map.getMarkers().size() >= 6);
        idle();
        assertEquals(6, map.getMarkers().size());
        assertEquals(HUE_BLUE, hue(map, "100101"), 0);
        assertEquals(HUE_RED, hue(map, "200203"), 0);
        assertEquals(HUE_ORANGE, hue(map, "100102"), 0);
        // The camera centres on 100101's stored coordinates at zoom 15.
        assertEquals(new LatLng(-0.41021, 116.98712), map.getCameraPosition().target);
        assertEquals(15f, map.getCameraPosition().zoom, 0);

        RoboMenu menu = new RoboMenu(maps);
        maps.onCreateOptionsMenu(menu);
        // The first options item is selected before the fix, which then adds an azure My Location
        // marker and moves the camera to it.
        assertTrue(maps.onOptionsItemSelected(menu.getItem(0)));
        gps.simulateLocation(fix(HERE, 10f));
        idle();
        Marker me = marker(map, "My Location");
        assertEquals(HERE, me.getPosition());
        assertEquals(HUE_AZURE, me.getIcon().getHue(), 0);
        assertEquals(HERE, map.getCameraPosition().target);

        // the up arrow (an item without title) is taken as a step up to the main screen
        assertTrue(shadowOf(maps).clickMenuItem(android.R.id.home));
        // (the host does not carry out the navigation, so the target it was handed is checked)
        assertEquals(MainActivity.class.getName(), maps.getParentActivityIntent().getComponent().getClassName());
        // The activity itself is a registered location listener until it is destroyed.
        assertTrue(gps.getLocationUpdateListeners().contains(maps));
        screen.pause().stop().destroy();
        assertFalse(gps.getLocationUpdateListeners().contains(maps)); // leaving the map ends the updates
    }

    @Test
    public void mapsActivityWithoutCoordinatesOrLocationSaysSo() {
        // Both providers are off, so the offer to open the GPS settings appears.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MapsActivity maps = openMaps("200203").get();
        GoogleMap map = map(maps);
        waitFor("the markers", () -> map.getMarkers().size() >= 6);
        idle();
        // 200203 was stored at 0,0, which this screen treats as having no coordinates.
        assertEquals("200203 Tidak punya koordinat.", dialogText());
        // one offer to open the location settings
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count());
        assertEquals("GPS is not enabled. Do you want to go to settings menu?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Starts MapsActivity the way menu item 7 does, from the intent MainActivity sent, with the
     * customer id added under IdlgnPeta.
     */
    private ActivityController<MapsActivity> openMaps(String idlgn) {
        MainActivity main = startMain();
        main.onOptionsItemSelected(new RoboMenuItem(7));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MapsActivity.class, intent.putExtra("IdlgnPeta", idlgn)).setup();
    }

    /**
     * getMapAsync answers through a callback on the main looper; idle delivers it, and the array
     * carries the map out of the lambda. The result is null if no map arrived.
     */
    private static GoogleMap map(MapsActivity maps) {
        SupportMapFragment fragment = (SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map);
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    /**
     * The same for a MapView inside MapFragment's layout.
     */
    private static GoogleMap map(MapView view) {
        GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    /**
     * A linear search by exact title in which the first match wins; it returns null when none
     * matches.
     */
    private static Marker marker(GoogleMap map, String title) {
        for (Marker m : map.getMarkers()) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        return null;
    }

    /**
     * Expects the marker to exist; a missing title ends in a NullPointerException.
     */
    private static float hue(GoogleMap map, String title) {
        return marker(map, title).getIcon().getHue();
    }

    /**
     * Builds a GPS location at the given point, with the given accuracy in metres and the current
     * time.
     */
    private static Location fix(LatLng at, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(at.latitude);
        l.setLongitude(at.longitude);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /**
     * Searches the view tree depth-first and returns true at the first TextView whose text equals
     * the given string exactly.
     */
    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only number, name and the latlon string vary; the other columns are the same for every
     * customer, with PM among them.
     */
    private static void customer(Db_Helper db, String idlgn, String nama, String latlon) {
        db.InsertCustomer(idlgn, nama, "Jl. Pahlawan", "R1", "MA" + idlgn, "A1", "RBM01", "122026", "05",
                latlon, "120", "108", "97", PM, "0", "0", "0", "00", 1, "1");
    }
}

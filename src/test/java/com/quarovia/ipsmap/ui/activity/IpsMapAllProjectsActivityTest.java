/*
 * Checks the all-projects overview map. Before each test, the activity is built and the Mapbox map
 * is awaited until it holds three project markers; then the looper idles 2.5 s. Tests tap a marker
 * with synthetic touch events at its projected screen point. They then check the district sheet,
 * camera zoom and back button, as well as which activity, dialog or service gets started. The
 * update test invokes checkAppUpdate by reflection and answers its dialog.
 */
package com.quarovia.ipsmap.ui.activity;

import static com.quarovia.ipsmap.ui.activity.IpsMapTests.idleFor;
import static com.quarovia.ipsmap.ui.activity.IpsMapTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PointF;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.service.UpdateService;
import com.ralvovo.gulou.StandIns;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** I1 the all-projects overview and I2 the update check, against the seeded Parse server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IpsMapAllProjectsActivityTest {
    /**
     * Set in open() before every test.
     */
    private IpsMapAllProjectsActivity activity;
    private MapView mapView;
    private MapboxMap map;

    @Before
    public void open() throws Exception {
        StandIns.start();
        activity = Robolectric.buildActivity(IpsMapAllProjectsActivity.class).setup().get();
        mapView = activity.findViewById(R.id.mapView);
        // A one-element array lets the lambda hand the map out of the async callback.
        final MapboxMap[] ready = new MapboxMap[1];
        mapView.getMapAsync(m -> ready[0] = m);
        // Waits for both conditions together: the map is ready and all three markers are added.
        waitFor("the project markers", () -> ready[0] != null && ready[0].getMarkers().size() == 3);
        map = ready[0];
        idleFor(2500);
    }

    /**
     * DOWN and UP at the same point, 50 ms apart, make a tap rather than a drag. The 100 ms idle
     * lets the click handlers run.
     */
    private void tap(View view, PointF p) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        idleFor(100);
    }

    @Test
    public void markerOpensTheDistrictSheetAndItsInfoWindowOpensTheProjectMap() {
        // The first marker is expected to be the Sample Hall project.
        Marker hall = map.getMarkers().get(0);
        assertEquals("Sample Hall", hall.getTitle());
        tap(mapView, map.getProjection().toScreenLocation(hall.getPosition()));

        View sheet = activity.findViewById(R.id.ll_map_district);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        // Sample Hall's district list holds two entries.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // 3100 ms after the tap, the camera has settled at zoom 11 and the back button shows.
        idleFor(3100);
        assertEquals(11, map.getCameraPosition().zoom, 0.01);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_back).getVisibility());

        // The info window is the map view's first child; its second child is the title text.
        ViewGroup window = (ViewGroup) mapView.getChildAt(0);
        assertEquals("Sample Hall", ((TextView) window.getChildAt(1)).getText().toString());
        // Location must be on for the info window to start the map, as the next test shows.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.location.LocationManager.class))
                .setLocationEnabled(true);
        window.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.quarovia.ipsmap.ui.activity.IpsMapActivity", started.getComponent().getClassName());
        assertEquals("ipsSample01", started.getStringExtra("map_id"));
        // 2100 ms after the project opens, the camera is back at zoom 3.5 and the back button is
        // hidden again.
        idleFor(2100);
        assertEquals(3.5, map.getCameraPosition().zoom, 0.01);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_back).getVisibility());
    }

    @Test
    public void withLocationOffTheMapIsNotOpenedButTheSettingsAreOffered() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.location.LocationManager.class))
                .setLocationEnabled(false);
        // With location off, tapping the marker and clicking its info window starts no activity.
        // Instead, a dialog offers the location settings.
        tap(mapView, map.getProjection().toScreenLocation(map.getMarkers().get(0).getPosition()));
        ((ViewGroup) mapView.getChildAt(0)).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void backKeyReturnsToTheOverviewAndOtherDistrictsOpenNoSheet() {
        List<Marker> markers = map.getMarkers();
        // The third marker's district opens no sheet, so it stays GONE.
        tap(mapView, map.getProjection().toScreenLocation(markers.get(2).getPosition()));
        idleFor(3100);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_map_district).getVisibility());
        activity.onBackPressed();
        // the camera is back at 3.5 after 2 s; 500 ms after it settles the info windows close
        idleFor(2600);
        assertEquals(3.5, map.getCameraPosition().zoom, 0.01);
        assertTrue(map.getSelectedMarkers().isEmpty());
    }

    @Test
    public void updateCheckIsGatedByPackageAndOffersTheNewerVersion() throws Exception {
        // No dialog exists right after setup, because the check does not run under this package.
        assertNull("no update check under com.ralvovo.gulou", ShadowDialog.getLatestDialog());
        // getDeclaredMethod with setAccessible lets the call go through even when the method is
        // not public.
        Method check = IpsMapAllProjectsActivity.class.getDeclaredMethod("checkAppUpdate");
        check.setAccessible(true);
        check.invoke(activity);
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(100);
        // The positive button starts UpdateService, with a "url" extra pointing at the apk.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getStringExtra("url").endsWith("ipsmap.apk"));
    }
}

/*
 * Checks the map screen: its first drawing with the office marker, the status button, the options
 * menu and the pages its items open, its service start request and its notification. The helpers
 * mapOf and buttonColor are shared with ClientThreadTest and AppStart.
 */
package oko.tm.oko_parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.widget.Button;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    AndroidHost host;

    @After
    public void tearDown() throws Exception {
        // Stops the service and destroys activities so nothing started here runs into the next
        // test.
        host.finish();
    }

    @Before
    public void clearLastFix() {
        // Zeroed so launch draws no restored last position and the map holds only the office
        // marker.
        ClientThread.cur_lat = 0;
        ClientThread.cur_lon = 0;
        MapsActivity.IMEI = "";
        host = new AndroidHost();
    }

    MapsActivity launch() {
        MapsActivity activity = host.launch().get();
        // Runs the work the activity posted during setup before the test inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The one map of the activity's fragment, handed over as the app gets it. */
    static GoogleMap mapOf(MapsActivity activity) {
        // A one-slot array lets the callback hand the map out of the anonymous class.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(new OnMapReadyCallback() {
                    public void onMapReady(GoogleMap googleMap) {
                        map[0] = googleMap;
                    }
                });
        // The callback runs on the main looper, so idling is needed; if it was not delivered, null
        // is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    static int buttonColor(MapsActivity activity) {
        Button button = (Button) activity.findViewById(R.id.btn_restart_connection);
        // Throws ClassCastException if the button's background is not a plain colour drawable.
        return ((ColorDrawable) button.getBackground()).getColor();
    }

    /** startService runs on a thread of the activity's, so the request is awaited. */
    static Intent awaitStartedService() throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The request can arrive later than setup returns, so the queue is polled up to 100 times
        // at 50 ms, 5 s in all; null if nothing came.
        for (int i = 0; i < 100; i++) {
            Intent intent = app.getNextStartedService();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void launcherOpensMapWithOfficeMarkerAndStartsService() throws Exception {
        MapsActivity activity = launch();

        // Red before any connection has answered.
        assertEquals(MapsActivity.COLOR_RED, buttonColor(activity));

        GoogleMap map = mapOf(activity);
        assertEquals(1, map.getShapes().size());
        Marker office = (Marker) map.getShapes().get(0);
        assertEquals(50.4539, office.getPosition().latitude, 1e-9);
        assertEquals(30.429, office.getPosition().longitude, 1e-9);
        assertEquals("Офис ОКО", office.getTitle());
        assertEquals(50.4539, map.getCameraTarget().latitude, 1e-9);
        // The camera starts centred on the office marker at zoom 15, with a normal map, traffic
        // shown and zoom controls on.
        assertEquals(15f, map.getZoom(), 0f);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertTrue(map.isTrafficEnabled());
        assertTrue(map.getUiSettings().isZoomControlsEnabled());

        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals(4, menu.size());

        Intent service = awaitStartedService();
        assertEquals(TCP_client.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void menuItemsOpenTheirPages() {
        MapsActivity activity = launch();

        // Each menu item leaves its started intent in the activity's queue, read back in click
        // order.
        shadowOf(activity).clickMenuItem(R.id.menu_otziv);
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        // The first item opens a store page for this package's id.
        assertTrue(review.getDataString().endsWith("details?id=oko.tm.oko_parent"));

        shadowOf(activity).clickMenuItem(R.id.menu_monitor_oko);
        assertEquals(MapsActivity.server_url, shadowOf(activity).getNextStartedActivity().getDataString());

        shadowOf(activity).clickMenuItem(R.id.menu_about);
        assertEquals(AboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationOpensTheMapScreen() {
        MapsActivity activity = launch();

        // Posts notification 101; tapping it must lead back to MapsActivity.
        activity.CreateNotification("ticker", R.drawable.ic_launcher, "", "Зв'язок");

        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(101);
        assertEquals("Зв'язок", shadowOf(n).getContentText());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MapsActivity.class.getName(), tap.getComponent().getClassName());
    }
}

/*
 * Runs the app's TCP_client service and map screen against a loopback socket this test owns as the
 * relay server on port 31200. accept waits for the app's connection while stepping the
 * AndroidHost, readLine reads what the app sent, and send writes a device line and then steps
 * until the screen shows its effect. Each test resets ClientThread and MapsActivity statics, saves
 * an IMEI and password, then listens; tearDown requires the service threads to end before it
 * closes sockets. The tests cover the query format, reconnect timing, track drawing, alarm and
 * call dialogs, a restored last position, the restart button and what onResume does with changed
 * or missing settings.
 */
package oko.tm.oko_parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Button;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** The service, the map screen and the status button against this test as the relay server on 127.0.0.1:31200. */
@RunWith(RobolectricTestRunner.class)
public class ClientThreadTest {
    static final String IMEI = "359000000000001";
    /**
     * Template of a device position line with 17 fields; format fills the code, a single-digit
     * second (the template writes 0 before it) and the latitude to four decimals.
     */
    static final String FIX = "{1,Phone_Mayak,%s,2026-12-16 10:00:0%d,%.4f,30.5234,12,90,15,a,b,c,d,e,f,+380501112233,0}";

    ServerSocket server;
    final List<Socket> sockets = new ArrayList<>();
    AndroidHost host;
    BufferedReader in;
    PrintWriter out;

    @Before
    public void setUp() throws Exception {
        // These statics outlive any one activity or service, so each test starts with no last
        // position, no started flag and no IMEI.
        ClientThread.cur_lat = 0;
        ClientThread.cur_lon = 0;
        ClientThread.MainActivity_Started = false;
        MapsActivity.IMEI = "";
        MapsActivity.Service_Restart = false;
        host = new AndroidHost();
        settings(IMEI, "4321");
        listen();
    }

    void listen() throws Exception {
        // setReuseAddress lets a test bind port 31200 again right after the previous test closed
        // it.
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 31200));
        // accept returns every 50 ms, which lets accept() below step Android between tries instead
        // of blocking it.
        server.setSoTimeout(50);
    }

    @After
    public void tearDown() throws Exception {
        // Asserting the result makes a test fail when the service threads do not report their end
        // within 10 s.
        assertTrue("service threads ended", host.finish());
        server.close();
        for (Socket socket : sockets) {
            socket.close();
        }
    }

    /**
     * Writes the same file and keys that ClientThread.getIMEI and getPassword read; commit writes
     * at once, so the next read sees the values.
     */
    void settings(String imei, String password) {
        host.app.getSharedPreferences("oko_parent_settings", Context.MODE_PRIVATE).edit()
                .putString("imei", imei).putString("password", password).commit();
    }

    /** Accepts the app's next connection, doing Android's part meanwhile; returns the query. */
    String accept() throws Exception {
        // Waits up to 40 s; if nothing connects, socket is still null and the lines below end the
        // test with an exception rather than an assertion message.
        long end = System.currentTimeMillis() + 40_000;
        Socket socket = null;
        while (socket == null && System.currentTimeMillis() < end) {
            try {
                socket = server.accept();
            } catch (SocketTimeoutException e) {
                host.step();
            }
        }
        sockets.add(socket);
        // Later reads wait at most 10 s for a line before throwing SocketTimeoutException.
        socket.setSoTimeout(10_000);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        out = new PrintWriter(socket.getOutputStream(), true);
        return readLine();
    }

    /**
     * Skips blank lines and trims the rest; returns null when the app closes the connection.
     */
    String readLine() throws Exception {
        String line;
        do {
            line = in.readLine();
        } while (line != null && line.trim().isEmpty());
        return line == null ? null : line.trim();
    }

    /** Sends a device line and steps until the screen shows what it should. */
    void send(String line, BooleanSupplier shown) throws Exception {
        out.println(line);
        assertTrue(host.until(shown, 15_000));
    }

    /**
     * Locale.ROOT keeps a dot as the decimal mark; fix("01", 1, 50.4501) gives a line with time
     * 2026-12-16 10:00:01 and latitude 50.4501.
     */
    static String fix(String code, int second, double lat) {
        return String.format(Locale.ROOT, FIX, code, second, lat);
    }

    static BooleanSupplier cameraAt(GoogleMap map, double lat) {
        // Compared with ==, so it holds only when the camera latitude equals lat exactly.
        return () -> map.getCameraTarget().latitude == lat;
    }

    ActivityController<MapsActivity> launchWithService() throws Exception {
        ActivityController<MapsActivity> controller = host.launch();
        assertTrue(host.until(() -> host.service != null, 5_000));
        return controller;
    }

    @Test
    public void connectsWithQueryRetriesAndSendsCommands() throws Exception {
        // With the port closed, the app's first attempt is refused; listening again after 1 s
        // checks that it retries with the same query.
        server.close();
        launchWithService();
        Thread.sleep(1_000);
        listen();

        // The query carries the saved IMEI and an empty command between COMMAND: and the
        // semicolon.
        assertEquals("{" + IMEI + "/COMMAND:;/PARENT}", accept());

        // A command broadcast makes the app send the saved password followed by the command on the
        // open connection: 4321 plus STATUS.
        Intent command = new Intent(ClientThread.CLIENT_BROADCAST_RECIEVE_COMMAND).putExtra("command", "STATUS");
        LocalBroadcastManager.getInstance(host.app).sendBroadcast(command);
        host.step();
        assertEquals("{" + IMEI + "/COMMAND:4321STATUS;/PARENT}", readLine());
    }

    @Test
    public void unansweredQueryReconnects() throws Exception {
        launchWithService();
        accept();
        long start = System.currentTimeMillis();

        // The first connection gets no reply, and the test expects the app to drop it and connect
        // again 25 to 40 s later.
        assertEquals("{" + IMEI + "/COMMAND:;/PARENT}", accept());
        long waited = System.currentTimeMillis() - start;
        assertTrue("reconnected after " + waited + " ms", waited > 25_000 && waited < 40_000);
    }

    @Test
    public void deviceLinesPlotTheTrack() throws Exception {
        MapsActivity activity = launchWithService().get();
        accept();
        GoogleMap map = MapsActivityTest.mapOf(activity);

        send(fix("01", 1, 50.4501), cameraAt(map, 50.4501));
        // One valid line turns the status button yellow and adds a marker and a circle after the
        // office marker, hence three shapes.
        assertEquals(MapsActivity.COLOR_YELLOW, MapsActivityTest.buttonColor(activity));
        assertEquals(3, map.getShapes().size());
        Marker marker = (Marker) map.getShapes().get(1);
        assertEquals(50.4501, marker.getPosition().latitude, 1e-9);
        assertEquals(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN).toString(),
                marker.getIcon().toString());
        assertEquals("Час: 2026-12-16 10:00:01", marker.getTitle());
        // The marker shows the line's time, its speed 12 and heading 90, and accuracy 15 written
        // as 15.0; the circle radius is that accuracy in metres.
        assertEquals("Швидкість, км/год: 12\nНапрямок руху, градуси: 90\nТочність, м: 15.0\n", marker.getSnippet());
        Circle circle = (Circle) map.getShapes().get(2);
        assertEquals(50.4501, circle.getCenter().latitude, 1e-9);
        assertEquals(15.0, circle.getRadius(), 0);
        assertEquals(50.4501, map.getCameraTarget().latitude, 1e-9);

        send(fix("01", 2, 50.4502), cameraAt(map, 50.4502));
        // Neither this line with a different second field nor the next one, which has 14 fields
        // instead of 17, may add a point; the check for exactly five shapes below proves it.
        out.println("{1,Other,01,2026-12-16 10:00:03,50.9,30.5,1,1,1,a,b,c,d,e,f,g}");
        out.println("{1,Phone_Mayak,01,2026-12-16 10:00:04,50.8,30.5,1,1,1,a,b,c,d,e}");
        send(fix("01", 5, 50.4505), cameraAt(map, 50.4505));

        List<Object> shapes = map.getShapes();
        assertEquals(5, shapes.size());
        // After three points, index 1 is the red segment from the first point, index 4 the segment
        // from the second point to the third, and index 2 the marker at the newest point.
        Polyline first = (Polyline) shapes.get(1);
        Polyline second = (Polyline) shapes.get(4);
        assertEquals(Color.RED, first.getColor());
        assertEquals(50.4501, first.getPoints().get(0).latitude, 1e-9);
        assertEquals(50.4502, second.getPoints().get(0).latitude, 1e-9);
        assertEquals(50.4505, second.getPoints().get(1).latitude, 1e-9);
        assertEquals(50.4505, ((Marker) shapes.get(2)).getPosition().latitude, 1e-9);
    }

    @Test
    public void alarmOpensTheMapScreenAndEventsShowDialogs() throws Exception {
        // The service is started with no activity open, so the alarm line must make it open the
        // map screen itself.
        host.app.startService(new Intent(host.app, TCP_client.class));
        assertTrue(host.until(() -> host.service != null, 5_000));
        accept();

        // Code 62 (98 decimal) must show a non-cancelable alert, and the map screen is started
        // with FLAG_ACTIVITY_NEW_TASK, as a start from outside an activity needs.
        send(fix("62", 1, 50.4501), () -> ShadowDialog.getShownDialogs().size() == 1);
        MapsActivity screen = host.mapScreen();
        assertNotNull("ClientThread opened the map screen", screen);
        assertTrue((screen.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        AlertDialog alarm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Повідомлення від OKO-CHILD", shadowOf(alarm).getTitle());
        assertEquals("Час: 2026-12-16 10:00:01\nТРИВОЖНА КНОПКА!!!", shadowOf(alarm).getMessage());
        assertFalse(shadowOf(alarm).isCancelable());

        // Code 102 shows a second dialog naming the caller's number from the line, and the size
        // check at the end shows that no second map screen was started.
        send(fix("102", 2, 50.4502), () -> ShadowDialog.getShownDialogs().size() == 2);
        assertEquals("Час: 2026-12-16 10:00:02\nВхідний дзвінок з номеру +380501112233",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(1, host.activities.size());
    }

    @Test
    public void restoredFixShowsRedMarkerAndNextFixJoinsIt() throws Exception {
        // A last position already held in ClientThread's statics before launch is drawn when the
        // map opens, with a red marker, its time and a 20 m circle.
        ClientThread.cur_lat = 50.44;
        ClientThread.cur_lon = 30.52;
        ClientThread.cur_accuracy = 20;
        ClientThread.cur_device_date_time = "2026-12-16 09:00:00";
        MapsActivity activity = host.launch().get();
        GoogleMap map = MapsActivityTest.mapOf(activity);

        Marker restored = (Marker) map.getShapes().get(1);
        assertEquals(50.44, restored.getPosition().latitude, 1e-9);
        assertEquals(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED).toString(),
                restored.getIcon().toString());
        assertEquals("Час: 2026-12-16 09:00:00", restored.getTitle());
        assertEquals(20.0, ((Circle) map.getShapes().get(2)).getRadius(), 0);

        // Sending the broadcast directly skips the socket; the new point removes the restored
        // marker and a segment joins 50.44 to 50.4501.
        Intent line = new Intent(ClientThread.TCP_BROADCAST_ACTION).putExtra(ClientThread.PARAM_TYPE, "1")
                .putExtra(ClientThread.PARAM_DATA, fix("01", 1, 50.4501));
        LocalBroadcastManager.getInstance(host.app).sendBroadcast(line);
        host.step();
        assertFalse(map.getShapes().contains(restored));
        Polyline joined = (Polyline) map.getShapes().get(map.getShapes().size() - 1);
        assertEquals(50.44, joined.getPoints().get(0).latitude, 1e-9);
        assertEquals(50.4501, joined.getPoints().get(1).latitude, 1e-9);
    }

    @Test
    public void statusButtonRestartsTheService() throws Exception {
        MapsActivity activity = launchWithService().get();
        accept();
        // Any reply line turns the button yellow.
        out.println("{ok}");
        assertTrue(host.until(() -> MapsActivityTest.buttonColor(activity) == MapsActivity.COLOR_YELLOW, 5_000));
        // Cleared after the earlier wait so the check below only sees the flags set by the stop
        // this click causes.
        MapsActivity.Client_Thread_stop = false;
        MapsActivity.Periodic_Thread_stop = false;

        ((Button) activity.findViewById(R.id.btn_restart_connection)).performClick();
        // The button turns red at once on click, before the old threads end; the service must then
        // be back within 20 s and send a fresh query.
        assertEquals(MapsActivity.COLOR_RED, MapsActivityTest.buttonColor(activity));
        assertTrue(host.until(() -> MapsActivity.Client_Thread_stop && MapsActivity.Periodic_Thread_stop, 10_000));
        assertTrue(host.until(() -> host.service != null, 20_000));

        assertEquals("{" + IMEI + "/COMMAND:;/PARENT}", accept());
    }

    @Test
    public void resumeRestartsOnNewImeiAndQueriesOnSame() throws Exception {
        ActivityController<MapsActivity> controller = launchWithService();
        accept();

        // A different IMEI on resume restarts the service, seen as a new connection carrying the
        // new IMEI.
        settings("359000000000002", "4321");
        controller.pause().resume();
        assertEquals("{359000000000002/COMMAND:;/PARENT}", accept());

        assertTrue(host.until(() -> host.service != null, 20_000));
        // With the IMEI unchanged, resume only sends another query on the existing connection, so
        // readLine is used instead of accept.
        controller.pause().resume();
        host.step();
        assertEquals("{359000000000002/COMMAND:;/PARENT}", readLine());
    }

    @Test
    public void resumeWithoutImeiOrPasswordOpensSettings() throws Exception {
        // An empty IMEI on resume shows a toast and, after one step, opens SettingsActivity; with
        // the password also empty the toast text changes.
        settings("", "4321");
        ActivityController<MapsActivity> controller = launchWithService();

        controller.pause().resume();
        assertEquals("Введіть IMEI OKO-CHILD", ShadowToast.getTextOfLatestToast());
        host.step();
        assertTrue(host.activities.get(host.activities.size() - 1).get() instanceof SettingsActivity);

        settings("", "");
        controller.pause().resume();
        assertEquals("Введіть IMEI OKO-CHILD та пароль доступу", ShadowToast.getTextOfLatestToast());
    }
}

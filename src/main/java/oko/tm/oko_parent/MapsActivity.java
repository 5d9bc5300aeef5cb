/*
 * Shows a monitored device's reported position and events on a map, driven by local broadcasts
 * from the TCP_client background service. onCreate registers a receiver, restores the saved IMEI
 * and password, and starts the service if it is not running; the map arrives later through
 * onMapReady. Device-data broadcasts go through DoParsing, which splits a comma-separated record,
 * plots the fix with Plot_Data and raises a dialog and a sound for selected event codes.
 * Connection-status broadcasts recolour the restart button, and a restart runs Reset_Connection
 * and Stop_Service on a worker thread, guarded by the static Service_Restart flag. Settings are
 * re-read from SharedPreferences on every onResume, and the last known position is shared through
 * ClientThread's static fields.
 */
package oko.tm.oko_parent;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class MapsActivity extends ActionBarActivity implements OnMapReadyCallback {

    /**
     * Set only in onMapReady; until then Plot_Data and initCamera hit a null map, and their catch
     * blocks silently drop the update.
     */
    private GoogleMap mMap;

    /**
     * Marker for the position restored from ClientThread when the map opens; Plot_Data removes it
     * on the first live fix.
     */
    Marker restoredMarker;

    Context mContext;

    public static final String  APP_PREFERENCES = "oko_parent_settings";
    public static final String  APP_PREFERENCES_PHONE = "phone";
    public static final String  APP_PREFERENCES_PASSWORD = "password";
    public static final String  APP_PREFERENCES_IMEI = "imei";
    public static final String  APP_PREFERENCES_ONLINE = "online";
    public static final String  APP_PREFERENCES_SLEEP = "sleep";

    /**
     * ARGB colours for the restart button's state: red means no connection, yellow means connected
     * to the server, and green means connected to the device. Yellow has alpha 0xAA, so it is
     * partly transparent.
     */
    public static final int COLOR_WHITE = 0xFFFFFFFF;
    public static final int COLOR_YELLOW = 0xAAFFFF66;
    public static final int COLOR_RED = 0xFFFFAAAA;
    public static final int COLOR_GREEN = 0xFFAAFFAA;

    /**
     * Filled from SharedPreferences in onResume. PASSWORD must be non-empty, together with IMEI,
     * before try_send_to_server will broadcast anything.
     */
    public String       PHONE_NUMBER = "";
    public String       PASSWORD = "";

    private static final int PERMISSIONS_REQUEST_SMS = 2;
    private static final int PERMISSIONS_REQUEST_INTERNET = 3;

    private static final String TAG = "myLogs";

    /**
     * True once a previous point exists (restored in onMapReady or plotted by Plot_Data), so the
     * next fix is joined to it with a track segment.
     */
    boolean isPrev;

    SharedPreferences   mSettings;

    BroadcastReceiver   br_tcp;
    Button              btn_restart_connection;

    /**
     * Set while a stop or restart is in progress, so the button and onResume don't start a second
     * one at the same time; volatile because worker threads write it.
     */
    public static volatile boolean   Service_Restart = false;

    /**
     * Cleared by Stop_Service just before it stops the service, then polled until both become
     * true, so only reports made after that call end the wait.
     */
    public  static volatile boolean    Client_Thread_stop= false;
    public  static volatile boolean    Periodic_Thread_stop= false;

    /**
     * prev_* is the last plotted point and the start of the next track segment; cur_* is the
     * newest fix written by DoParsing just before Plot_Data reads it.
     */
    double prev_lat;
    double prev_lon;
    double cur_lat;
    double cur_lon;
    Marker currentMarker;

    /**
     * Accuracy circle around the current fix; its radius is ClientThread.cur_accuracy in metres.
     */
    Circle currentCircle;

    String  Enter_Phone_Password = "Введіть телефонний номер OKO-CHILD та пароль управління";
    String  Enter_Phone = "Введіть телефонний номер OKO-CHILD";
    String  Enter_Password = "Введіть пароль доступу OKO-CHILD";
    String  Enter_IMEI = "Введіть IMEI OKO-CHILD";
    String  Enter_IMEI_Password = "Введіть IMEI OKO-CHILD та пароль доступу";
    String  ini_password = "1234";

    /**
     * Static and public, so it outlives this activity instance; cur_IMEI records the IMEI the
     * running connection was started with, and onResume compares the two to detect a change made
     * in settings.
     */
    public static String IMEI = "";
    String  cur_IMEI = "";

    public static final String  server_url = "http://oko-monitor.example/update/monitor/";


    /**
     * Map types selectable by index; curMapTypeIndex 1 selects MAP_TYPE_NORMAL, which initCamera
     * applies.
     */
    private final int[] MAP_TYPES = { GoogleMap.MAP_TYPE_SATELLITE,
            GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_HYBRID,
            GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_NONE };
    private int curMapTypeIndex = 1;

    int temp = 0;
    int temp1 = 1;
    /**
     * Fixed id, so each CreateNotification call replaces the previous notification instead of
     * adding one.
     */
    private static final int NOTIFY_ID = 101;


    /**
     * Order matters here: the duplicate-launch check runs first, the receiver is registered before
     * the service is started so early status broadcasts are caught, and the whole setup is wrapped
     * so a failure is only logged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        mContext = this;

        // Allows network and disk work on the main thread for this activity's thread policy.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        try {
            // When the launcher re-sends MAIN/LAUNCHER to a task that already has this activity
            // below the top, the new copy finishes at once instead of stacking a second map
            // screen.
            if (!isTaskRoot()) {
                final Intent intent = getIntent();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intent.getAction())) {
                    Log.d(TAG, "Main Activity is not the root.  Finishing Main Activity instead of launching.");
                    finish();
                    return;
                }
            }

            // Requests INTERNET on API 23 and above if it is missing; the result handler takes no
            // further action.
            checkPermission();

            // Cleared here and set in onResume, so ClientThread can tell whether the map screen is
            // running and in the foreground.
            ClientThread.MainActivity_Started = false;
            // Every broadcast carries a type and data; STATUS_CONNECTION data selects the button
            // colour, and DEVICE_DATA data is one raw record passed to DoParsing. A status value
            // not listed in the switch leaves the colour unchanged.
            br_tcp = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    final String type = intent.getStringExtra(ClientThread.PARAM_TYPE);
                    final String data = intent.getStringExtra(ClientThread.PARAM_DATA);

                    Log.d(TAG, "onReceive: type = " + type + ", data = " + data);

                    if (ClientThread.STATUS_CONNECTION.equals(type)) {
                        switch (data) {
                            case ClientThread.CONNECT_NO:
                                btn_restart_connection.setBackgroundColor(COLOR_RED);
                                break;
                            case ClientThread.CONNECT_TO_SERVER:
                                btn_restart_connection.setBackgroundColor(COLOR_YELLOW);
                                break;
                            case ClientThread.CONNECT_TO_DEVISE:
                                btn_restart_connection.setBackgroundColor(COLOR_GREEN);
                                break;
                        }
                    }

                    if (ClientThread.DEVICE_DATA.equals(type)){
                        DoParsing(data);
                    }

                }
            };
            // Registered with LocalBroadcastManager, so only broadcasts sent inside this app on
            // TCP_BROADCAST_ACTION arrive; onDestroy unregisters it.
            IntentFilter intFilt = new IntentFilter(ClientThread.TCP_BROADCAST_ACTION);
            LocalBroadcastManager.getInstance(mContext).registerReceiver(br_tcp, intFilt);

            btn_restart_connection = (Button) findViewById(R.id.btn_restart_connection);
            btn_restart_connection.setBackgroundColor(COLOR_RED);

            // Keys are read only if present. A stored password is used as is, and the "1234"
            // default applies only if getString somehow finds no value.
            mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
            if (mSettings.contains(APP_PREFERENCES_IMEI)) {
                IMEI = mSettings.getString(APP_PREFERENCES_IMEI, "");
                cur_IMEI = IMEI;
            }

            if (mSettings.contains(APP_PREFERENCES_PASSWORD)) {
                PASSWORD = mSettings.getString(APP_PREFERENCES_PASSWORD, ini_password);
            }

            btn_restart_connection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap during a stop or restart is ignored. The button turns red at once,
                    // before the worker thread runs, because Stop_Service can block for up to 15
                    // seconds.
                    if (Service_Restart) {
                        return;
                    }
                    Service_Restart = true;
                    btn_restart_connection.setBackgroundColor(COLOR_RED);
                    Play_Key_Pressed();
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                Reset_Connection();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            });

            // getMapAsync calls onMapReady later on the main thread; until then mMap is null.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);


            // The service is started only if ActivityManager does not already list it, which
            // avoids restarting a live connection when the activity is recreated.
            if (!isMyServiceRunning(TCP_client.class)) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            startService(new Intent(mContext, TCP_client.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Settings may have changed while SettingsActivity was in front, so PHONE_NUMBER, PASSWORD and
     * IMEI are reloaded before deciding whether to reconnect.
     */
    @Override
    protected void onResume(){
        super.onResume();

        try {

            if (mSettings.contains(APP_PREFERENCES_PHONE)) {
                PHONE_NUMBER = mSettings.getString(APP_PREFERENCES_PHONE, "");
            }

            if (mSettings.contains(APP_PREFERENCES_PASSWORD)) {
                PASSWORD = mSettings.getString(APP_PREFERENCES_PASSWORD, ini_password);
            }

            if (mSettings.contains(APP_PREFERENCES_IMEI)) {
                IMEI = mSettings.getString(APP_PREFERENCES_IMEI, "");
            }

            // A different IMEI means the running connection targets the wrong device, so it is
            // fully reset, unless a restart is already in progress. Otherwise a service that is
            // running gets an empty command, which also makes try_send_to_server open settings
            // when IMEI or password is empty.
            if (!cur_IMEI.equals(IMEI)) {
                if (!Service_Restart) {
                    cur_IMEI = IMEI;

                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                Reset_Connection();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                }
            } else {
                if (isMyServiceRunning(TCP_client.class)) {
                    try_send_to_server("", false);
                }
            }
            // Set both inside the try and after it, so the flag becomes true even if reading
            // settings throws.
            ClientThread.MainActivity_Started = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        ClientThread.MainActivity_Started = true;

    }

    /**
     * Unregisters the receiver and clears the foreground flag. The service keeps running after the
     * activity is destroyed.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();


        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(br_tcp);

        ClientThread.MainActivity_Started = false;

    }

    @Override
    public void onStop(){
        super.onStop();

    }

    /**
     * Always adds a fixed marker at a built-in position. If ClientThread holds a non-zero last
     * fix, that fix becomes the restored marker, the accuracy circle and the camera target, and
     * isPrev is set so the first live fix draws a segment from it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        LatLng current_position = new LatLng(50.4539, 30.429);

        mMap.addMarker(new MarkerOptions().position(current_position)
                .title("Офис ОКО")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher)));


        // A latitude and longitude of exactly 0,0 are treated as no fix, the same convention
        // Plot_Data uses.
        if (ClientThread.cur_lon == 0 && ClientThread.cur_lat == 0) {

            initCamera(current_position);

        } else {

            prev_lon = ClientThread.cur_lon;
            prev_lat = ClientThread.cur_lat;

            isPrev = true;

            current_position = new LatLng(prev_lat, prev_lon);
            restoredMarker = mMap.addMarker(new MarkerOptions().position(current_position)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

            restoredMarker.setTitle("Час: " + ClientThread.cur_device_date_time);
            restoredMarker.setSnippet("Швидкість, км/год: " + ClientThread.cur_speed + '\n' +
                    "Напрямок руху, градуси: " + ClientThread.cur_azimut + '\n' +
                    "Точність, м: " + String.format(Locale.ENGLISH, "%.1f", ClientThread.cur_accuracy) + '\n');

            // Returning null from getInfoWindow keeps the default window frame; getInfoContents
            // supplies a bold, centred title over a grey multi-line snippet, because the default
            // view shows the snippet on a single line and the '\n' breaks would be lost.
            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker arg0) {
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {

                    LinearLayout info = new LinearLayout(mContext);
                    info.setOrientation(LinearLayout.VERTICAL);

                    TextView title = new TextView(mContext);
                    title.setTextColor(Color.BLACK);
                    title.setGravity(Gravity.CENTER);
                    title.setTypeface(null, Typeface.BOLD);
                    title.setText(marker.getTitle());

                    TextView snippet = new TextView(mContext);
                    snippet.setTextColor(Color.GRAY);
                    snippet.setText(marker.getSnippet());

                    info.addView(title);
                    info.addView(snippet);

                    return info;
                }
            });


            // addCircle can throw, for example on an invalid radius; the circle is then skipped
            // rather than aborting map setup.
            if (currentCircle == null) {
                try {
                    currentCircle = mMap.addCircle(new CircleOptions()
                            .center(new LatLng(ClientThread.cur_lat, ClientThread.cur_lon))
                            .radius(ClientThread.cur_accuracy)
                            .fillColor(0x20FF0000)
                            .strokeColor(Color.DKGRAY)
                            .strokeWidth(5));

                } catch (Exception error) {

                }
            }

            initCamera(current_position);
        }

    }

    /**
     * Expects DoParsing to have set cur_lat and cur_lon first. It replaces the marker and circle
     * with new ones at the fix, recentres the camera, and appends one red segment from the
     * previous point. The sat parameter is not used.
     */
    private void Plot_Data (String date_time, String speed, String azimut, String sat) {

        try {
            // A fix of exactly 0,0 is ignored, so no marker, segment or prev update happens and
            // the track does not jump to that point.
            if ((cur_lon !=0 || cur_lat != 0)) {

                LatLng current_position = new LatLng(cur_lat, cur_lon);

                // The old marker, the old circle and the restored marker are removed so only the
                // latest fix shows; polylines are never removed, so the track keeps growing.
                if (currentMarker != null) {
                    currentMarker.remove();
                    currentMarker = null;
                }

                if (currentCircle != null) {
                    currentCircle.remove();
                    currentCircle = null;
                }

                if (restoredMarker != null) {

                    restoredMarker.remove();
                    restoredMarker = null;

                }


                if (currentMarker == null) {

                    if (!isPrev) {
                    }

                    // Green marks a live fix, while the restored marker is red. The accuracy in
                    // the snippet comes from ClientThread's shared field, not from the parsed
                    // record.
                    currentMarker = mMap.addMarker(new MarkerOptions().position(current_position)
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));

                    currentMarker.setTitle("Час: " + date_time);
                    currentMarker.setSnippet("Швидкість, км/год: " + speed + '\n' +
                            "Напрямок руху, градуси: " + azimut + '\n' +
                            "Точність, м: " + String.format(Locale.ENGLISH, "%.1f", ClientThread.cur_accuracy) + '\n');

                    mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                        @Override
                        public View getInfoWindow(Marker arg0) {
                            return null;
                        }

                        @Override
                        public View getInfoContents(Marker marker) {

                            LinearLayout info = new LinearLayout(mContext);
                            info.setOrientation(LinearLayout.VERTICAL);

                            TextView title = new TextView(mContext);
                            title.setTextColor(Color.BLACK);
                            title.setGravity(Gravity.CENTER);
                            title.setTypeface(null, Typeface.BOLD);
                            title.setText(marker.getTitle());

                            TextView snippet = new TextView(mContext);
                            snippet.setTextColor(Color.GRAY);
                            snippet.setText(marker.getSnippet());

                            info.addView(title);
                            info.addView(snippet);


                            return info;
                        }
                    });
                }

                if (currentCircle == null) {
                    try {
                        currentCircle = mMap.addCircle(new CircleOptions()
                                .center(new LatLng(ClientThread.cur_lat, ClientThread.cur_lon))
                                .radius(ClientThread.cur_accuracy)
                                .fillColor(0x20FF0000)
                                .strokeColor(Color.DKGRAY)
                                .strokeWidth(5));

                    } catch (Exception error) {

                    }
                }

                // moveCamera keeps the current zoom, unlike initCamera, which animates to zoom 15.
                mMap.moveCamera(CameraUpdateFactory.newLatLng(current_position));

                // Each call adds one polyline of two points, so the track is built from separate
                // segments. For example, fixes A, B and C give segments A–B and B–C.
                if (isPrev) {
                    mMap.addPolyline(new PolylineOptions().add(
                            new LatLng(prev_lat, prev_lon),
                            new LatLng(cur_lat, cur_lon))
                            .width(7).color(Color.RED));
                }

                // Saved only after the segment is drawn, so the next call starts its segment at
                // this fix.
                prev_lat = cur_lat;
                prev_lon = cur_lon;

                isPrev = true;
            }

        } catch(Exception error) {

        }
    }

    /**
     * Targets the given point at zoom 15 with no rotation or tilt, then applies the selected map
     * type, traffic and zoom buttons. If mMap is null, the exception is caught and nothing
     * happens.
     */
    private void initCamera( LatLng location ) {
        try {
            CameraPosition position = CameraPosition.builder()
                .target( location )
                .zoom( 15f )
                .bearing( 0.0f )
                .tilt( 0.0f )
                .build();

            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), null);

            mMap.setMapType(MAP_TYPES[curMapTypeIndex]);

            mMap.setTrafficEnabled(true);
            mMap.getUiSettings().setZoomControlsEnabled(true);

        } catch (Exception error) {

        }

    }


    /**
     * Accepts only records whose second field equals "Phone_Mayak" and that have at least 16
     * comma-separated fields. Fields 3 to 15 are read by position, and field 2 is a hex event code
     * turned into decimal text. Any failure is swallowed, so a bad record is simply dropped.
     */
    private void DoParsing(String request) {

        try {

            // String.split drops trailing empty fields, so a record ending in empty values can
            // fall below the 16-field minimum and be ignored.
            String[] requestParts = request.split(",");

            String date_insert;
            String event_descr = "";
            String event_code = "??";
            String home_ap = "";
            String date_time = "";
            String lat_f = "";
            String lon_f = "";
            String speed_f = "";
            String azimut_f = "";
            String real_number_d = "";
            String real_number_m = "";
            String sat = "";
            String agps = "";
            String timing = "";
            String status_reason = "";
            String phone_num = "";
            String t_float = "";


            int num_fields = requestParts.length;

            if (num_fields <= 2) {
                return;
            }

            if (!requestParts[1].equals("Phone_Mayak")) {
                return;
            }

            if (num_fields > 15) {

                // Drops the first character of field 0; the result is not used later in this
                // method.
                home_ap = requestParts[0].substring(1);

                // "200" is kept only if the hex conversion throws. Non-hex characters do not
                // throw; each one adds -1 as a digit.
                event_code = "200";
                try {
                    event_code = String.valueOf(hex2decimal(requestParts[2]));
                } catch (Exception e) {

                }

                date_time = requestParts[3];
                lat_f = requestParts[4];
                lon_f = requestParts[5];
                speed_f = requestParts[6];
                azimut_f = requestParts[7];
                real_number_d = requestParts[8];
                real_number_m = requestParts[9];
                sat = requestParts[10];
                agps = requestParts[11];
                timing = requestParts[12];
                status_reason = requestParts[13];
                t_float = requestParts[14];
                phone_num = requestParts[15];

                //event_code 11 - низкий заряд аккумулятора
                //event_code 98 - нажата кнопка тревоги
                //event_code 258 - входящий вызов
                //event_code 259 - исходящий вызов
                //event_code 260 - завершение входящего или исходящего вызова

                long curTime = System.currentTimeMillis();
                // A record with an empty time field is shown with the phone's current local time
                // instead.
                date_insert = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(curTime);

                if (date_time.equals("")) {
                    date_time = date_insert;
                }

                // If either coordinate is not a valid number, plotting is skipped. If longitude
                // parses but latitude fails, cur_lon has already changed.
                try {
                    cur_lon = new Double(lon_f);
                    cur_lat = new Double(lat_f);

                    Plot_Data(date_time, speed_f, azimut_f, sat);

                } catch (Exception error) {

                }

                // Only these decimal codes raise a dialog. For example, hex field "62" gives 98,
                // which plays the alarm sound; the other four codes play the message sound.
                if (event_code.equals("98") || event_code.equals("258") || event_code.equals("259") || event_code.equals("260") || event_code.equals("11")) {

                    final String mess = "";


                    if (event_code.equals("98")) {
                        event_descr = "ТРИВОЖНА КНОПКА!!!";
                    } else if (event_code.equals("11")) {
                        event_descr = "РОЗРЯД АКУМУЛЯТОРА!!!";
                    } else if (event_code.equals("258")) {
                        event_descr = "Вхідний дзвінок з номеру " + phone_num;
                    } else if (event_code.equals("259")) {
                        event_descr = "Вихідний дзвінок на номер " + phone_num;
                    } else if (event_code.equals("260")) {
                        event_descr = "Закінчення дзвінка з номером " + phone_num;
                    }

                    if (event_code.equals("98")) {
                        Play_Alarm();
                    } else {
                        Play_Message();
                    }

                    // Not cancelable by back or an outside tap; only the OK button closes it. Each
                    // matching record opens its own dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Повідомлення від OKO-CHILD")
                            .setMessage("Час: " + date_time + "\n" + event_descr + mess)
                            .setIcon(R.drawable.ic_launcher)
                            .setCancelable(false)
                            .setNegativeButton("ОК",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }

            }


        } catch(Exception error) {

        }



    }

    /**
     * Posts or replaces notification NOTIFY_ID; tapping it opens MapsActivity, and
     * FLAG_UPDATE_CURRENT reuses one PendingIntent for request code 0.
     */
    public void CreateNotification(String StringTicker, int icon, String status, String ContentText){

        Intent notificationIntent = new Intent(mContext, MapsActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(mContext,
                0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        Resources res = mContext.getResources();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);

        builder.setContentIntent(contentIntent)
                .setSmallIcon(icon)
                .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_launcher))
                .setTicker(StringTicker)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setContentTitle("Сервіс OKO-PARENT")
                .setContentText(ContentText);

        Notification n = builder.getNotification();

        // FLAG_FOREGROUND_SERVICE and setAutoCancel(false) keep the notification from being swiped
        // away or cleared by a tap.
        n.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        nm.notify(NOTIFY_ID, n);

    }

    // Each sound's player is released when its sound ends.
    static final MediaPlayer.OnCompletionListener release_player = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer player) { player.release(); }
    };

    /**
     * MediaPlayer.create returns null if the resource can't be prepared; the resulting exception
     * is caught and logged, so no sound plays and nothing else is affected.
     */
    public  void Play_Message(){

        new Thread(new Runnable() {
            public void run() {
                try {
                    MediaPlayer mp = MediaPlayer.create(mContext, R.raw.message);
                    mp.setOnCompletionListener(release_player);
                    mp.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Same pattern as Play_Message with the alarm sound; used for event code 98.
     */
    public  void Play_Alarm(){

        new Thread(new Runnable() {
            public void run() {
                try {

                    MediaPlayer mp = MediaPlayer.create(mContext, R.raw.alarm_2);
                    mp.setOnCompletionListener(release_player);
                    mp.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }


    /**
     * Plays the short key sound when the restart button is accepted.
     */
    public  void Play_Key_Pressed(){

        new Thread(new Runnable() {
            public void run() {
                try {

                    MediaPlayer mp = MediaPlayer.create(mContext, R.raw.kiss);
                    mp.setOnCompletionListener(release_player);
                    mp.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Folds the digits from left to right as val = 16*val + d, ignoring case. For example, "1a"
     * gives 16*1 + 10 = 26 and "102" gives 258. There is no overflow check past 7 digits.
     */
    public static int hex2decimal(String s) {
        String digits = "0123456789ABCDEF";
        s = s.toUpperCase();
        int val = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // indexOf returns -1 for any character outside 0-9 and A-F, so such input yields a
            // wrong number instead of an exception. An empty string returns 0.
            int d = digits.indexOf(c);
            val = 16*val + d;
        }
        return val;
    }

    /**
     * BigInteger drops leading zeros, so "0F" gives "1111"; Bin_8bits pads such output back to 8
     * bits. A non-hex string throws NumberFormatException.
     */
    public static String hexToBin(String h)
    {
        return new BigInteger(h, 16).toString(2);
    }

    /**
     * Left-pads a 1- to 7-character string with zeros to 8, so "101" becomes "00000101". Empty
     * strings and strings of 8 or more characters are returned unchanged, and null comes back as
     * null because the exception is caught.
     */
    public static String Bin_8bits (String state) {
        try {
            if (state.length() == 1) {
                state = "0000000" + state;
            }
            if (state.length() == 2) {
                state = "000000" + state;
            }
            if (state.length() == 3) {
                state = "00000" + state;
            }
            if (state.length() == 4) {
                state = "0000" + state;
            }
            if (state.length() == 5) {
                state = "000" + state;
            }
            if (state.length() == 6) {
                state = "00" + state;
            }
            if (state.length() == 7) {
                state = "0" + state;
            }

        } catch (Exception error){

        }
        return state;
    }

    /**
     * Decodes a byte as a signed temperature; 128 means no value and returns an empty string.
     */
    private String Calc_T (int t) {
        String result = "";
        try {

            if (t == 128) {
                result = "";
            } else {
                // Values from 126 upward wrap to negative as t - 256: 254 gives -2 and 200 gives
                // -56. Because the cut is at 125 rather than 127, 126 gives -130.
                if (t > 125) {
                    result = Integer.toString(-1 * ( 256 - t));
                } else {
                    result = Integer.toString(t);
                }
            }

        } catch (Exception error) {

        }


        return result;
    }

    /**
     * Returns a temperature only when the fourth character is A or E; the first two hex characters
     * are then decoded. For example, "1E0A" gives "1E" = 30, so the result is "30". Shorter input
     * throws and yields an empty string.
     */
    private String Calc_RF_T (String input) {

        String result = "";

        try {
            if (input.substring(3, 4).equals("A") || (input.substring(3, 4).equals("E"))) {
                result = Calc_T(hex2decimal(input.substring(0, 2)));
            }
        } catch (Exception error) {

        }


        return result;

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Each known item launches another screen or the browser and returns true; unknown items go to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean supRetVal = true;

        if (id == R.id.menu_otziv) {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName()));
            startActivity(marketIntent);
        } else if (id == R.id.menu_monitor_oko) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(server_url)));
        } else if (id == R.id.menu_about) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        } else if (id == R.id.menu_settings) {

            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);

        } else {
            supRetVal = super.onOptionsItemSelected(item);
        }

        return supRetVal;

    }

    /**
     * Compares class names against every running service ActivityManager reports.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {

        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops TCP_client, broadcasts close_socket so its socket is dropped, then waits up to 15
     * one-second polls for both stop flags. It blocks the calling thread, so callers run it on a
     * worker thread. Service_Restart is true for the whole call.
     */
    private void Stop_Service() {

        Service_Restart = true;

        try {
            if (isMyServiceRunning(TCP_client.class)) {

                int timeout = 15;

                Client_Thread_stop = false;
                Periodic_Thread_stop = false;
                stopService(new Intent(mContext, TCP_client.class));

                // IMEI and PASSWORD must both be non-empty for this to be sent; otherwise a toast
                // appears and settings open instead.
                try_send_to_server("", true);

                // wait up to 15 seconds for both service threads to report they have stopped
                while (timeout != 0) {
                    if (Client_Thread_stop & Periodic_Thread_stop) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    timeout--;
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }

        // Cleared whether the wait succeeded, timed out or threw.
        Service_Restart = false;

    }

    /**
     * Stop_Service must finish first, because it can block for up to 15 seconds while the old
     * service threads wind down, so a new start does not overlap the old socket.
     */
    private void Reset_Connection () {

        Stop_Service();

        Service_Restart = true;

        new Thread(new Runnable() {
            public void run() {
                try {
                    startService(new Intent(mContext, TCP_client.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // Cleared right after the start thread is launched, not when the service is actually up,
        // so another restart can begin while the service is still starting.
        Service_Restart = false;

    }


    /**
     * Sends a command to the service through CLIENT_BROADCAST_RECIEVE_COMMAND; the close_socket
     * extra is added only when true. The service's receiver must be registered, or the broadcast
     * is lost.
     */
    private void try_send_to_server(String command, boolean close_socket) {

        if ((IMEI.length() > 0) && (PASSWORD.length() > 0)) {

            try {
                Intent intent = new Intent(ClientThread.CLIENT_BROADCAST_RECIEVE_COMMAND);
                intent.putExtra("command", command);

                if (close_socket) {
                    intent.putExtra("close_socket", true);
                }

                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

            } catch (Exception error) {
                error.printStackTrace();
            }


        } else {
            // The toast names whichever value is empty, or both, and then SettingsActivity is
            // opened so the user can enter them.
            if ((IMEI.length() == 0) && (PASSWORD.length() > 0)) {
                Toast.makeText(getBaseContext(), Enter_IMEI, Toast.LENGTH_SHORT).show();
            } else if ((IMEI.length() > 0) && (PASSWORD.length() == 0)) {
                Toast.makeText(getBaseContext(), Enter_Password, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getBaseContext(), Enter_IMEI_Password, Toast.LENGTH_SHORT).show();
            }
            Intent intent = new Intent(mContext, SettingsActivity.class);
            startActivity(intent);
        }
    }

    /**
     * At API 22 and below permissions are granted at install, so this returns true without asking
     * the system.
     */
    private boolean hasPermission(String permission)
    {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only INTERNET is checked. The request uses code PERMISSIONS_REQUEST_SMS, which is the case
     * onRequestPermissionsResult handles.
     */
    private void checkPermission()
    {
        Set<String> missingPerms = new HashSet<String>();
        if (!hasPermission(Manifest.permission.INTERNET))
            missingPerms.add(Manifest.permission.INTERNET);
        if (!missingPerms.isEmpty() && Build.VERSION.SDK_INT >= 23)
            requestPermissions(missingPerms.toArray(new String[missingPerms.size()]), PERMISSIONS_REQUEST_SMS);
    }

    /**
     * Checks the grant results for that code and returns at the first denial; there is no other
     * effect either way.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode) {

            case PERMISSIONS_REQUEST_SMS: {

                for(int res : grantResults)
                {
                    if(res != PackageManager.PERMISSION_GRANTED)
                        return;
                }
            }
        }
    }
}

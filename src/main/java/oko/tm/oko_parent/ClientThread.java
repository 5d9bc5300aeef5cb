/*
 * Keeps one TCP connection to a fixed server host and port on its own thread. Each received line
 * becomes local broadcasts and static position fields, and queries are built from stored settings.
 * run registers a local receiver for outgoing commands or a close request, starts a helper thread
 * that ticks once a second, connects, and then reads lines in a loop, reconnecting after a
 * timeout, an empty read or a failed read. The socket, the stop flags and the reply countdown are
 * shared by the reading thread, the helper thread and the receiver. Closing the socket from
 * another thread is what wakes a blocked read.
 */
package oko.tm.oko_parent;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;

public class ClientThread implements Runnable {

    static final String LOG_TAG = "myLogs";
    /**
     * Set only by a close request from the receiver. The read loop, the connect retry loop and its
     * back-off sleep all check it, so each of them stops promptly.
     */
    private volatile boolean stopThread_client = false;
    /**
     * Ends the helper thread started by periodic_query; the receiver sets it together with
     * stopThread_client.
     */
    private volatile boolean stopThread_periodic = false;
    /**
     * Static so the receiver created in run can be unregistered at the end of run; each run
     * replaces it.
     */
    public static BroadcastReceiver br_client;

    /**
     * readData sets this when a read throws, which sends the loop into a reconnect. Only a
     * successful connect clears it.
     */
    private volatile boolean socket_timeout = false;
    /**
     * Counts calls to Connect_to_server, including the first one; it appears only in the log line
     * written after a connect.
     */
    private int sever_reconnection_count = 0;

    public static final String CLIENT_BROADCAST_RECIEVE_COMMAND = "oko.tm.oko_parent.clientreceivecommand";


    private static final int SERVERPORT = 31200;
    private static String ServerIP = "tracker.example";

    /**
     * Seconds left to wait for a reply after a send. Send_To_Server sets it to 30 when it is 0,
     * the helper thread counts it down and closes the socket below 2, and any received line resets
     * it to 0. Example: a query goes out and no answer comes, so after 29 ticks the value is 1,
     * the socket is closed, the pending read fails and run reconnects.
     */
    int connection_alive_second = 0;

    // return codes for parsing query
    // local broadcast messages
    public final static String CONNECT_TO_SERVER = "1";
    /**
     * CONNECT_* values go in PARAM_DATA when PARAM_TYPE is STATUS_CONNECTION. They share string
     * values with DEVICE_DATA, so a receiver must check PARAM_TYPE first.
     */
    public final static String CONNECT_TO_DEVISE = "2";
    public final static String CONNECT_NO = "0";


    /**
     * PARAM_TYPE value for a broadcast whose PARAM_DATA is the raw received line.
     */
    public final static String DEVICE_DATA = "1";

    // in seconds
    public final static int PERIODIC_QUERY = 120;

    /**
     * Application context taken in the constructor and used for broadcasts, preferences and
     * starting the map screen. Being process-wide, it stays valid after the service that created
     * the thread is destroyed.
     */
    private Context mContext;


    public ClientThread(Context c) {
        mContext = c.getApplicationContext();
        Log.v(this.getClass().getName(), mContext.toString());
    }

    /**
     * Gates Send_To_Server: it is true only between a successful connect and the next reconnect
     * attempt or the end of run.
     */
    private static volatile boolean socket_opened = false;

    /**
     * Static, and replaced by a fresh Socket on every connect attempt, so the helper thread and
     * the receiver close whichever socket is current.
     */
    private static Socket socket = new Socket();

    public static final String SERVER_INI = "tracker.example";

    public final static int WAIT_SERVER_ANSWER = 15;
    /**
     * Seconds to wait between failed connect attempts. The wait is slept one second at a time, so
     * a stop request is seen within a second.
     */
    public final static int TRY_CONNECTION_TIMEOUT = 3; // in sec for try next connection



    /**
     * PARAM_TYPE value for connection status broadcasts.
     */
    public final static String STATUS_CONNECTION = "0";

    /**
     * Rebuilt after each successful connect over the new socket's input stream; readData reads
     * lines from it.
     */
    BufferedReader reader_socket = null;

    public static volatile boolean MainActivity_Started=false;


    /**
     * Latest fix, copied from a received record by DoParsing. It is left unchanged when a record
     * has zero latitude and longitude or fails to parse.
     */
    public static double cur_lon=0.0D;
    public static double cur_lat=0.0D;
    public static double cur_accuracy=0.0D;
    public static String cur_device_date_time="";
    public static String cur_speed="";
    public static String cur_azimut="";
    public static String cur_sat="";
    public static String cur_t="";
    public static String cur_ver="";
    public static String cur_gsm="";
    public static String cur_power="";

    public static final String TCP_BROADCAST_ACTION = "oko.tm.oko_parent.servicebackbroadcast";
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_DATA = "data";

    /**
     * Main loop of the client thread. It runs until a close request arrives, then closes the
     * socket, unregisters the receiver and sets MapsActivity.Client_Thread_stop.
     */
    public void run() {



        try {

            int socket_timeout_count = 0;

            Log.d(LOG_TAG, "Client thread start");

            //create BroadcastReciever
            br_client = new BroadcastReceiver() {
                // LocalBroadcastManager calls this on the main thread for
                // CLIENT_BROADCAST_RECIEVE_COMMAND intents. A plain request sends command to the
                // server. close_socket instead sets both stop flags and closes the socket, so the
                // blocked read in the loop returns and the loop exits.
                public void onReceive(Context context, Intent intent) {

                    String command="";
                    Boolean close_socket=false;

                    try {
                        // get status
                        command = intent.getStringExtra( "command");
                        // A missing extra defaults to false, so an intent that carries only
                        // command is treated as a send.
                        close_socket = intent.getBooleanExtra("close_socket", false);


                        Log.d(LOG_TAG, "Client br_onReceive: command = "+command+", close_socket= "+close_socket);

                        if (!close_socket) {

                            Send_To_Server(command);

                        } else {
                            stopThread_client = true;
                            stopThread_periodic = true;

                            try {

                                // close socket
                                socket.setSoTimeout(100);
                                // Closing is what unblocks readLine on the reading thread. Errors
                                // are ignored because the socket may already be closed.
                                socket.close();

                            } catch (Exception e) {
                            }
                        }



                    }catch (Exception e){
                        Log.d(LOG_TAG, "Client br_onReceive falure");
                        return;
                    }
                }
            };

            // регистрируем (включаем) BroadcastReceiver           //
            IntentFilter intFilt_command      = new IntentFilter(CLIENT_BROADCAST_RECIEVE_COMMAND );
            LocalBroadcastManager.getInstance(mContext).registerReceiver(br_client, intFilt_command);



            // The helper thread starts before the first connect; its sends are skipped until
            // socket_opened becomes true.
            periodic_query();

            // Blocks until connected or until a stop is requested.
            Connect_to_server();

            while (!stopThread_client) {

                try {

                    // readData returns an empty string after a read error or timeout. A null at
                    // end of stream makes data.length() throw, and the outer catch handles that
                    // with a reconnect.
                    String data = readData();

                    // Any of these conditions means the current connection is unusable. If a stop
                    // was requested, continue lets the while condition end the loop.
                    if ( data.length()<=0 || stopThread_client || socket_timeout) {

                        Log.d(LOG_TAG, "Socket failure");

                        if (!stopThread_client) {

                            socket_timeout_count++;
                            Log.d(LOG_TAG, "Socket timeout event #" + socket_timeout_count);
                            Connect_to_server();
                        }
                        continue;
                    }

                    // A reply arrived, so this stops the helper thread's reply countdown.
                    connection_alive_second=0;



                    Log.d(LOG_TAG, "Socket received data: " + data);

                    // report connection status
                    try {
                        Intent intent = new Intent(TCP_BROADCAST_ACTION);
                        intent.putExtra(PARAM_TYPE, STATUS_CONNECTION);
                        intent.putExtra(PARAM_DATA, CONNECT_TO_SERVER);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    int event_code = 0;

                    try {
                        if (data.startsWith("{")) {

                            // check exec cmd
                            String[] requestParts = data.split(",");
                            int num_fields = requestParts.length;

                            // Only records with more than 15 comma-separated fields and the
                            // expected tag in the second field go further. Other lines only
                            // refresh the connection status.
                            if (num_fields>15 && requestParts[1].equals("Phone_Mayak")) {

                                event_code = 200;

                                try {

                                    // The third field is a hexadecimal event code; for example,
                                    // "0102" gives 258. If the call throws, event_code keeps 200,
                                    // which matches none of the codes tested next.
                                    event_code = hex2decimal(requestParts[2]);

                                } catch (Exception e) {

                                }

                                try {

                                    // these events bring up the map screen if it is not running
                                    if (    ( event_code == 98                      // 0062
                                            || event_code == 258 || event_code == 259   // 0102, 0103
                                            || event_code == 260                        // 0104
                                            || event_code == 11                         // 000B
                                    )   &&
                                            !MainActivity_Started) {

                                        // The map screen is started from a separate thread.
                                        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is
                                        // started from a context that is not an activity.
                                        new Thread(new Runnable() {
                                            public void run() {
                                                try {
                                                    Intent StartActivity = new Intent();
                                                    StartActivity.setAction("android.intent.action.MAIN");
                                                    StartActivity.addCategory("android.intent.category.LAUNCHER");
                                                    StartActivity.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    ComponentName cn = new ComponentName(mContext, MapsActivity.class);
                                                    StartActivity.setComponent(cn);
                                                    mContext.startActivity(StartActivity);
                                                }catch(Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).start();

                                        int i=100;
                                        // Waits up to 100 polls of 100 ms (10 seconds) for
                                        // MainActivity_Started to become true. The logged i is the
                                        // number of polls left, and 0 means the wait ran out.
                                        while(!MainActivity_Started && i!=0){
                                            try {Thread.sleep(100);} catch (InterruptedException e) {e.printStackTrace();}
                                            i--;
                                        }
                                        Log.d(LOG_TAG, "Startup: "+i);


                                        // One more second passes before DoParsing and the
                                        // broadcast below. During the whole wait the reading
                                        // thread is blocked and reads no other line.
                                        try {Thread.sleep(1_000);} catch (InterruptedException e) {e.printStackTrace();}

                                    }

                                    // show; the map screen reads the cur_* fields that DoParsing sets
                                    try {
                                        // DoParsing updates the static cur_* fields before the
                                        // broadcast, so a receiver of DEVICE_DATA can read them at
                                        // once.
                                        DoParsing(data);

                                        Intent intent = new Intent(TCP_BROADCAST_ACTION);
                                        intent.putExtra(PARAM_TYPE, DEVICE_DATA);
                                        intent.putExtra(PARAM_DATA, data);
                                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    } catch (Exception e) {

                        // Reached on exceptions from the read or from the data.length() call, such
                        // as a null line at end of stream.
                        Log.d(LOG_TAG, "Read Socket failure");
                        if (!stopThread_client) {
                            Connect_to_server();
                        }

                    }
            }

            // The send gate is cleared before closing, so later calls from the receiver and the
            // helper thread skip the write.
            socket_opened = false;

            if(socket.isConnected()){
                socket.close();
                Log.d(LOG_TAG, "Socket closed");
            }

        } catch ( UnknownHostException e1) {
            e1.printStackTrace();
        } catch ( IOException e1) {
            e1.printStackTrace();
        }

        try {
            // Runs after a normal exit and also after an IOException ends the loop early.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(br_client);
            Log.d(LOG_TAG, "unregister Client_Receiver in Client thread");

        }catch (Exception e){ }

        Log.d(LOG_TAG, "Client thread closed");

        // Static flag on MapsActivity. It is set last, after the socket is closed and the receiver
        // is unregistered.
        MapsActivity.Client_Thread_stop = true;

    }  // run


    /**
     * Retries until a connection succeeds or a stop is requested. Each attempt closes the old
     * socket, broadcasts CONNECT_NO and connects a new Socket with a 12 second timeout. On success
     * the method arms the reader and sends an empty query.
     */
    private void Connect_to_server(){

        boolean Connected = false;

        socket_opened = false;

        InetAddress serverAddr = null;
        int try_num=0;

        sever_reconnection_count++;

        while (!Connected && !stopThread_client) {

            try {
                // The host name is resolved again on every attempt. If resolution fails,
                // serverAddr keeps its previous value, which is null on the first attempt.
                serverAddr = InetAddress.getByName(ServerIP);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }

            try {

                // Assumed true, and each catch below sets it back to false, so only a connect that
                // returns normally ends the loop.
                Connected=true;

                try {
                    // Closing here also ends any read still blocked on the old socket.
                    if(socket.isConnected()) {
                        socket.close();
                        Log.d(LOG_TAG, "Socket closed");
                    }
                }catch (Exception e1){
                    e1.printStackTrace();

                }

                try_num++;

                Log.d(LOG_TAG, "Try open socket, #"+try_num);

                try {
                    Intent intent = new Intent(TCP_BROADCAST_ACTION);
                    intent.putExtra(PARAM_TYPE, STATUS_CONNECTION);
                    intent.putExtra(PARAM_DATA, CONNECT_NO);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }catch (Exception e1){
                    e1.printStackTrace();
                }

                SocketAddress sockaddr = new InetSocketAddress(serverAddr, SERVERPORT);
                socket = new Socket();
                // The connect timeout is 12 000 ms. A timeout throws SocketTimeoutException, which
                // the InterruptedIOException catch below handles.
                socket.connect(sockaddr, 12_000);


            } catch (InterruptedIOException iioe) {

                Connected=false;

                System.err.println("Remote host timed out during read operation: "+iioe);

                Log.d(LOG_TAG, "Error during connection to server: "+iioe);

            } catch (UnknownHostException e) {

                Connected=false;
                System.err.println("Error during connection to server: " + e);

            } catch (IOException ioe) {

                Connected=false;
                System.err.println("Network I/O error - " + ioe);

                Log.d(LOG_TAG, "Error during connection to server: "+ioe);
            }

            if (!Connected && !stopThread_client) {

                try {

                    // Back-off of TRY_CONNECTION_TIMEOUT seconds, checking the stop flag every
                    // second.
                    for (int rc_timer_new = 0; rc_timer_new < TRY_CONNECTION_TIMEOUT && !stopThread_client; rc_timer_new++) {
                        Thread.sleep(1_000);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

        }

        // Skipped when the loop ended because of a stop request, which leaves socket_opened false.
        if (!stopThread_client) {

            socket_opened = true;
            socket_timeout = false;

            // open reader
            try {

                // The 135 second read timeout is longer than the 120 second PERIODIC_QUERY
                // interval, so each read window spans at least one periodic send.
                socket.setSoTimeout(135_000);
                reader_socket = new BufferedReader(new InputStreamReader(socket.getInputStream()));

            } catch (SocketException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // An empty command is sent right after connecting; the reply to it makes run report
            // CONNECT_TO_SERVER.
            Send_To_Server("");

            if (socket.isConnected()) {
                Log.d(LOG_TAG, "Socket opened: " + sever_reconnection_count);
            }

        }
    }

    // read data from Server
    private String readData() throws IOException {
        // Any exception, including the 135 second timeout, is swallowed: socket_timeout is set and
        // the empty string is returned, which run treats as a failed connection. At end of stream
        // readLine returns null instead.
        String line="";
        try {
            socket.setSoTimeout(135_000);
            line= reader_socket.readLine();
        } catch (Exception e){
            socket_timeout = true;
            System.err.println("Socket reading error - "+e);
        }
        return line;

    }

    /**
     * Builds the value by multiplying the running total by 16 and adding each digit, after
     * upper-casing the input. For example, "00b" steps through 0, 0, 11 to give 11, and "0104"
     * gives 260. An empty string gives 0.
     */
    private int hex2decimal(String s) {
        String digits = "0123456789ABCDEF";
        s = s.toUpperCase();
        int val = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int d = digits.indexOf(c);
            val = 16 * val + d;
        }
        return val;
    }

    /**
     * Broadcasts CONNECT_NO first, so the status reads disconnected until run reports
     * CONNECT_TO_SERVER for the next received line. It writes only while socket_opened is true;
     * otherwise the command is dropped.
     */
    private void Send_To_Server(String command){
        try {

            // report connection status
            try {
                Intent intent = new Intent(TCP_BROADCAST_ACTION);
                intent.putExtra(PARAM_TYPE, STATUS_CONNECTION);
                intent.putExtra(PARAM_DATA, CONNECT_NO);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }catch (Exception e1){
                e1.printStackTrace();
            }

            if (socket_opened) {

                Log.d(LOG_TAG, "Send command to Socket: " + command);
                // send command to server
                String imei = getIMEI(mContext);
                String password = getPassword(mContext);

                String str_query;
                // An empty command gives a bare query without the password; otherwise password and
                // command are joined directly. Example: imei "123", password "1234" and command
                // "X" give "{123/COMMAND:1234X;/PARENT}\r", and println then appends the platform
                // line separator.
                if ( "".equals(command)) {
                    str_query = "{" + imei + "/COMMAND:;/PARENT}\r";
                } else {
                    str_query = "{" + imei + "/COMMAND:" + password + command + ";/PARENT}\r";
                }

                // Starts the 30 second reply countdown only if none is running, so repeated sends
                // do not extend it.
                if (connection_alive_second == 0) {
                    connection_alive_second = 30;
                }

                // Autoflush is on, so println sends at once. The writer is not closed, because
                // that would close the socket's output stream.
                PrintWriter out = new PrintWriter(new BufferedWriter(
                        new OutputStreamWriter(socket.getOutputStream())),
                        true);

                out.println(str_query);
            }

        } catch ( UnknownHostException e) {
            e.printStackTrace();
        } catch ( IOException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    // loading setting from SharedPreferences
    private static SharedPreferences getPrefs(Context context){
        // Same preferences file that SettingsActivity reads and writes.
        SharedPreferences settings;
        settings = context.getSharedPreferences("oko_parent_settings", Context.MODE_PRIVATE);
        return settings;
    }

    public static String getIMEI(Context context){
        SharedPreferences settings = getPrefs(context);
        // Returns "no_imei" until an IMEI has been saved.
        return settings.getString("imei", "no_imei");
    }

    public static String getPassword(Context context){
        SharedPreferences settings = getPrefs(context);
        // The default matches ini_password in SettingsActivity.
        return settings.getString("password", "1234");
    }


    public static String getSleep(Context context){
        SharedPreferences settings = getPrefs(context);
        return settings.getString("sleep", "24");
    }

    public static String getOnline(Context context){
        SharedPreferences settings = getPrefs(context);
        return settings.getString("online", "05");
    }



    public static void setUsername(Context context, String input) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("username_key", input);
        // commit writes synchronously and blocks the calling thread until the value is stored.
        editor.commit();
    }


    private void periodic_query() {

        // The helper thread ticks once a second until stopThread_periodic is set. Every
        // PERIODIC_QUERY (120) ticks it sends an empty query. On each tick it also counts down
        // connection_alive_second and closes the socket when the count drops below 2.
        new Thread(new Runnable() {
            public void run() {

                try {

                    int period_second = 0;

                    while (!stopThread_periodic) {

                        try {

                            Thread.sleep(1_000);

                            period_second++;

                            // period_second resets only when a query is due, so sends happen at
                            // 120, 240 and so on seconds after start. Send_To_Server drops them
                            // while socket_opened is false.
                            if (period_second == PERIODIC_QUERY && !stopThread_periodic) {
                            period_second = 0;

                            Send_To_Server("");

                        }

                            try {
                                if (connection_alive_second>0) {

                                    connection_alive_second--;

                                    if (connection_alive_second<2) {
                                        // close socket
                                        socket.setSoTimeout(100);
                                        // Closing makes the reading thread's readLine fail, so run
                                        // reconnects. The countdown is then zeroed, so it does not
                                        // fire again.
                                        socket.close();
                                        connection_alive_second = 0;

                                    }

                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }


                    // Static flag on MapsActivity, set once the loop ends.
                    MapsActivity.Periodic_Thread_stop = true;
                    Log.d(LOG_TAG, "Periodic query thread closed");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Copies position fields of a record into the cur_* statics, taking each field by its index.
     * Index 3 is the event time, 4 latitude, 5 longitude, 6 speed, 7 direction, 8 accuracy and 10
     * the satellite time. Any exception, such as a coordinate that is not numeric, is swallowed.
     */
    private void DoParsing(String request) {

        try {

            // check exec cmd
            String[] requestParts = request.split(",");
            int num_fields = requestParts.length;

            if (num_fields>2 && requestParts[1].equals("Phone_Mayak")) {

                // More than 15 fields are required because index 15 is read below.
                if (num_fields>15) {

                    int event_code = 0;

                    String server_ver = requestParts[0].substring(1);

                    try {

                        event_code = hex2decimal(requestParts[2]);

                    } catch (Exception e) {

                    }

                    String event_date_time = requestParts[3];
                    String lat_f = requestParts[4];
                    String lon_f = requestParts[5];
                    String speed_f = requestParts[6];
                    String azimut_f = requestParts[7]; // direction
                    String Accuracy_f = requestParts[8];
                    String device_date_time = requestParts[9];
                    String satellite_date_time = requestParts[10];
                    String device_batt_level = requestParts[11];
                    String device_t = requestParts[12];
                    String device_gsm = requestParts[13];
                    String device_soft_version = requestParts[14];
                    String device_key_status = requestParts[15];

                    long curTime = System.currentTimeMillis();

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String date_insert = dateFormat.format(curTime);
                    // An empty event time is replaced by the phone's current local time in
                    // "yyyy-MM-dd HH:mm:ss" format.
                    if (event_date_time.equals("")) {
                        event_date_time = date_insert;
                    }

                    Double lon = new Double(lon_f);
                    Double lat = new Double(lat_f);

                    // A record with both coordinates exactly 0 leaves the cur_* fields unchanged.
                    // The Double objects are unboxed for this comparison.
                    if (lon != 0 || lat != 0) {

                            cur_lon = lon;
                            cur_lat = lat;
                            cur_accuracy = new Double(Accuracy_f);
                            cur_device_date_time = event_date_time;
                            cur_speed = speed_f;
                            cur_azimut = azimut_f;
                            cur_sat = satellite_date_time;

                    }

                }

            }
        } catch (Exception e) {

        }
    }

    /**
     * Parses s as base 16 and prints it in base 2 without leading zeros; for example, "0A" gives
     * "1010". Input that is not hex throws NumberFormatException.
     */
    public static String hexToBin(String s) {
        return new BigInteger(s, 16).toString(2);
    }
    /**
     * Left-pads a binary string with zeros to 8 characters; for example, "1010" gives "00001010".
     * An empty string, or one of 8 or more characters, comes back unchanged.
     */
    public static String Bin_8bits (String state) {
        try{

            int state_len = state.length();

            if (state_len==1) {state = "0000000".concat(state);}
            if (state_len==2) {state = "000000".concat(state);}
            if (state_len==3) {state = "00000".concat(state);}
            if (state_len==4) {state = "0000".concat(state);}
            if (state_len==5) {state = "000".concat(state);}
            if (state_len==6) {state = "00".concat(state);}
            if (state_len==7) {state = "0".concat(state);} // state_len ==8 - nothing

        }catch (Exception e){}
        return state;
    }

    /**
     * Turns a byte value into a signed number string. 128 gives an empty string. Values above 125
     * come out negative: 250 gives (256 - 250) * -1 = -6. Values up to 125 are returned as they
     * are.
     */
    private String Calc_T(int t) {

        String result = "";

        try {
            if (t == 128) {
                result = "";
            } else {
                result = Integer.toString(t > 125 ? (256 - t) * (-1) : t);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Only when the fourth character is "A" or "E" are the first two hex characters converted and
     * passed to Calc_T. For example, "FA0E" gives 250 and then "-6". Input shorter than 4
     * characters throws inside the try and yields "".
     */
    private String Calc_RF_T(String input) {

        String result = "";

        try {
            if (input.substring(3, 4).equals("A") || input.substring(3, 4).equals("E")) {
                result = Calc_T(hex2decimal(input.substring(0, 2)));
            }
        } catch (Exception e) {
        }
        return result;
    }

}

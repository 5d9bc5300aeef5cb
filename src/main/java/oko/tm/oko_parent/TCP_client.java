/*
 * Android service that owns the client connection. onCreate starts one ClientThread on a new
 * thread, and onDestroy asks that thread through a local broadcast to close its socket and stop.
 * The service allows no binding and asks to be restarted after being killed, which runs onCreate
 * again and starts a new thread.
 */
package oko.tm.oko_parent;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.StrictMode;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class TCP_client extends Service {
    public TCP_client() {
    }

    final String LOG_TAG = "myLogs";
    final String SERVICE_NAME = "TCP_client";
    /**
     * Static reference to the running service, cleared in onDestroy after the close broadcast is
     * sent.
     */
    public static Context mContext;

    public void onCreate() {

        super.onCreate();

        mContext = this;

        Log.d(LOG_TAG, SERVICE_NAME + " Service onCreate");

        // Lifts StrictMode limits for the main thread. ClientThread's receiver runs there and
        // writes to the socket, which would otherwise throw NetworkOnMainThreadException.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        new Thread(new ClientThread(this)).start();

    }


    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(LOG_TAG, SERVICE_NAME + " Service_onStartCommand");

        readFlags(flags); // выведем в лог
        Log.d(LOG_TAG, "TCP_client #" + startId + " create");
        // START_STICKY asks the system to recreate the service after it is killed, passing a null
        // intent.
        return START_STICKY;
    }

    class MyRun implements Runnable {

        int startId;

        public MyRun(int startId) {
            this.startId = startId;
            Log.d(LOG_TAG, "TCP_client MyRun#" + startId + " create");
        }

        public void run() {
            Log.d(LOG_TAG, "TCP_client MyRun#" + startId + " start");
        }

        void stop() {
            // stopSelfResult stops the service only if startId belongs to the most recent start
            // request.
            Log.d(LOG_TAG, "TCP_client MyRun#" + startId + " end, stopSelfResult(" + startId
                    + ") = " + stopSelfResult(startId)); // попытка убить сервис
        }
    }

    public void onDestroy() {
        super.onDestroy();

        try {
            // ask the client thread to close the socket
            Intent intent = new Intent(ClientThread.CLIENT_BROADCAST_RECIEVE_COMMAND);
            intent.putExtra("command", "");
            intent.putExtra("close_socket", true);
            // The close request reaches ClientThread's receiver on the main thread after this
            // method returns, and by then mContext has already been cleared.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(LOG_TAG, SERVICE_NAME + " Service_onDestroy");
        mContext = null;

    }

    public IBinder onBind(Intent intent) {
        Log.d(LOG_TAG, SERVICE_NAME + " Service_onBind");
        return null;
    }

    void readFlags(int flags) {
        // проверяем FLAG_REDELIVERY
        if ((flags & START_FLAG_REDELIVERY) == START_FLAG_REDELIVERY)
            Log.d(LOG_TAG, SERVICE_NAME + " START_FLAG_REDELIVERY");
        // проверяем FLAG_RETRY
        if ((flags & START_FLAG_RETRY) == START_FLAG_RETRY)
            Log.d(LOG_TAG, SERVICE_NAME + " START_FLAG_RETRY");

    }

}

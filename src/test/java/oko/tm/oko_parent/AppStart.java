/*
 * Launches the app under the AndroidHost, lets it run for a set number of wall-clock seconds, then
 * prints the status button colour, the map, shown alert dialogs and toasts, and finally ends the
 * service and activities.
 */
package oko.tm.oko_parent;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app as Android would for app.seconds seconds, then prints what the screen
 * shows. Run by `mvn -q test -Dtest=AppStart -Dapp.seconds=60`; a plain `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // Defaults to 60; Long.getLong also returns the default when the property is not a number.
        long seconds = Long.getLong("app.seconds", 60);
        AndroidHost host = new AndroidHost();
        host.launch();
        // A condition that is never true makes until step for the whole period and then return
        // false.
        host.until(() -> false, seconds * 1000);

        System.out.println("=== after " + seconds + " s the screen shows:");
        MapsActivity screen = host.mapScreen();
        if (screen != null) {
            int color = MapsActivityTest.buttonColor(screen);
            // The colour is compared by equality with the three named constants; any other value
            // is printed as hex.
            System.out.println("status button: " + (color == MapsActivity.COLOR_RED ? "red"
                    : color == MapsActivity.COLOR_YELLOW ? "yellow"
                    : color == MapsActivity.COLOR_GREEN ? "green" : Integer.toHexString(color)));
            System.out.println("map: " + MapsActivityTest.mapOf(screen));
        }
        // Only alert dialogs are printed, each as title and message.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " | "
                        + shadowOf((AlertDialog) dialog).getMessage());
            }
        }
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("toasts: " + ShadowToast.shownToastCount() + ", last: " + ShadowToast.getTextOfLatestToast());
        }
        // The result of finish is ignored, so threads that fail to stop do not fail this run.
        host.finish();
    }
}

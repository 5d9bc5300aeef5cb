/*
 * Checks that SettingsActivity saves its phone, password and IMEI fields on pause and shows them
 * again in a new instance, and that AboutActivity shows the app label and version.
 */
package oko.tm.oko_parent;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void fieldsAreSavedOnPauseAndLoadedOnResume() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.txtPhoneNo_)).setText("+380501112233");
        ((EditText) activity.findViewById(R.id.txtPassword_)).setText("4321");
        ((EditText) activity.findViewById(R.id.txtIMEI_)).setText("359000000000001");
        // Values are written on pause, not as the fields are typed.
        controller.pause();

        SharedPreferences prefs = activity.getSharedPreferences("oko_parent_settings", Context.MODE_PRIVATE);
        assertEquals("+380501112233", prefs.getString("phone", null));
        // The password and IMEI are read back through ClientThread's readers, so both screens
        // share the same keys.
        assertEquals("4321", ClientThread.getPassword(activity));
        assertEquals("359000000000001", ClientThread.getIMEI(activity));

        // A separate instance shows the values are loaded from preferences, not kept in the first
        // activity.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("+380501112233", ((EditText) again.findViewById(R.id.txtPhoneNo_)).getText().toString());
        assertEquals("4321", ((EditText) again.findViewById(R.id.txtPassword_)).getText().toString());
        assertEquals("359000000000001", ((EditText) again.findViewById(R.id.txtIMEI_)).getText().toString());
    }

    @Test
    public void aboutScreenShowsNameAndVersion() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        assertEquals("OKO-PARENT", ((TextView) activity.findViewById(R.id.txtAppName)).getText().toString());
        // The expected text is the version prefix followed by versionName 1.0 of the package under
        // test.
        assertEquals("Версія 1.0", ((TextView) activity.findViewById(R.id.txtVersion)).getText().toString());
    }
}

/*
 * Edits the phone number, password and IMEI stored in the "oko_parent_settings" preferences, the
 * same file ClientThread reads when it builds queries. Stored values are loaded into the fields on
 * every resume, and all three fields are written back on every pause, so edits are saved whenever
 * the screen is left.
 */
package oko.tm.oko_parent;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;

public class SettingsActivity extends Activity {

    SharedPreferences mSettings;

    EditText txtPhoneNo_;
    EditText txtPassword_;
    EditText txtIMEI_;

    String ini_password = "1234";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        mSettings = getSharedPreferences("oko_parent_settings", MODE_PRIVATE);

        txtPhoneNo_ = (EditText) findViewById(R.id.txtPhoneNo_);
        txtPassword_ = (EditText) findViewById(R.id.txtPassword_);
        txtIMEI_ = (EditText) findViewById(R.id.txtIMEI_);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Get value
        if (mSettings.contains("phone")) {
            // A field is filled only when its key exists, so the layout's own text remains on
            // first run.
            txtPhoneNo_.setText(mSettings.getString("phone", ""));
        }

        // Get value
        if (mSettings.contains("password")) {
            txtPassword_.setText(mSettings.getString("password", ini_password));
        }

        // Get value
        if (mSettings.contains("imei")) {
            txtIMEI_.setText(mSettings.getString("imei", ""));
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        String phoneNo_=txtPhoneNo_.getText().toString();
        String password_=txtPassword_.getText().toString();
        String IMEI_=txtIMEI_.getText().toString();

        // Save
        SharedPreferences.Editor editor = mSettings.edit();

        editor.putString("phone", phoneNo_);
        editor.putString("password", password_);
        editor.putString("imei", IMEI_);

        // Empty fields are saved as empty strings, which then take the place of the getIMEI
        // default "no_imei". commit writes synchronously.
        editor.commit();
    }

}

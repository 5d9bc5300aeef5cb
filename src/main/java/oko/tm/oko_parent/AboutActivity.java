/*
 * Fills the about screen's two text views: the app's label as the package manager reports it, and
 * a fixed prefix followed by this package's versionName.
 */
package oko.tm.oko_parent;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

public class AboutActivity extends Activity {

    TextView txtAppName;
    TextView txtVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        txtAppName = (TextView) findViewById(R.id.txtAppName);
        txtVersion = (TextView) findViewById(R.id.txtVersion);

        txtAppName.setText(getApplicationInfo().loadLabel(getPackageManager()));

        // If the lookup fails, only the stack trace is printed and this code sets no text on the
        // version view.
        try {
            txtVersion.setText("Версія " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}

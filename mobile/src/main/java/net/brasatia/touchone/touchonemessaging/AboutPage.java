/*
 * Builds one centered text view showing the app name and, on a second line, the version string
 * formatted with the package's version name, and makes it the whole screen.
 */
package net.brasatia.touchone.touchonemessaging;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows the app's name and version; opened from the main menu.
 */
public class AboutPage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays empty if the package lookup fails, so the second line is still shown, formatted
        // with an empty version.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView aboutText = new TextView(this);
        aboutText.setGravity(Gravity.CENTER);
        aboutText.setTextSize(20);
        aboutText.setText(getString(R.string.app_name) + "\n" + getString(R.string.version, versionName));
        setContentView(aboutText);
    }
}

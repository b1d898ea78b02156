/*
 * Shows a cover screen with an optional TOAST_MESSAGE text. A static flag records that the screen
 * is showing. The activity closes itself when it receives a broadcast carrying the close command.
 */
package net.brasatia.touchone.touchonemessaging;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

public class MainUiCoverActivity extends Activity {

    public static boolean gIsInCoverPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies when the window is created.
        setTheme(R.style.mytheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_ui_cover_activity);

        TextView toastMessageTextView = (TextView) findViewById(R.id.toast_message);

        final Intent intent = getIntent();
        if(intent.hasExtra("TOAST_MESSAGE")) {
            toastMessageTextView.setText(intent.getStringExtra("TOAST_MESSAGE"));
        }

        // Reset in onDestroy, so other code can read it to tell whether the cover screen currently
        // exists.
        gIsInCoverPage = true;
        // Registration here is paired with unregisterReceiver in onDestroy. The action string
        // comes from the main_ui_cover_close_broadcast resource.
        registerReceiver(mBroadcastReceiver, new IntentFilter(getResources().getString(R.string.main_ui_cover_close_broadcast)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        gIsInCoverPage = false;
        unregisterReceiver(mBroadcastReceiver);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Senders must include a Command extra. The value is matched ignoring case.
            if(intent.getStringExtra("Command").equalsIgnoreCase("CloseMainCoverPage")) {
                finish();
            }
        }
    };
}

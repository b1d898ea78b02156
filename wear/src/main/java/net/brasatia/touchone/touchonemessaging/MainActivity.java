package net.brasatia.touchone.touchonemessaging;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import net.brasatia.touchone.touchonemessaging.SupportClasses.ScreenShapeDetector;
import net.brasatia.touchone.touchonemessaging.SupportClasses.WearSmsConstants;
import net.brasatia.touchone.touchonemessaging.WearDbHelpers.WearDbAdapter;
import net.brasatia.touchone.touchonemessaging.WearDbHelpers.WearDbLoader;

/**
 * The watch's main page: the conversations and the contacts (recent calls and favorites), with a
 * button to start a new chat and one to search the contacts.
 */
public class MainActivity extends Activity {
    /**
     * True while the main page is shown; SmsListenerService then updates the page instead of
     * posting a notification.
     */
    public static boolean gIsInMainPage = false;

    private WearDbAdapter mWearDbAdapter;
    private ConversationPage mConversationPage;
    private ContactPage mContactPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // WearDbAdapter starts this page with ExitApp when the data is incomplete: leave the app.
        if (getIntent().getBooleanExtra(WearSmsConstants.EXIT_APP, false)) {
            finishAffinity();
            return;
        }

        // The tables must exist before any adapter reads them.
        WearDbLoader.loadDb(getAssets(), getApplicationContext());
        ScreenShapeDetector.updateScreenShape(this);
        mWearDbAdapter = new WearDbAdapter(this);

        setContentView(R.layout.main_activity);
        mConversationPage = (ConversationPage) findViewById(R.id.conversation_page);
        mConversationPage.setAdapter(mWearDbAdapter);
        mContactPage = (ContactPage) findViewById(R.id.contact_page);
        mContactPage.setWearAdapter(mWearDbAdapter);

        findViewById(R.id.new_chat_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, NewChatActivity.class));
            }
        });
        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                intent.putExtra(WearSmsConstants.BROADCAST_TO_SEARCH_TYPE, WearSmsConstants.PAGE_MAIN_CONTACT);
                startActivity(intent);
            }
        });

        registerReceiver(mBroadcastReceiver, new IntentFilter(getResources().getString(R.string.main_activity_broadcast)));

        // The window's insets tell the screen's shape; it is stored for the other pages and the
        // next start, and the two pages are drawn again in it.
        ScreenShapeDetector.setOnShapeChangeListener(new ScreenShapeDetector.OnShapeChangeListener() {
            @Override
            public void shapeDetected(ScreenShapeDetector.ScreenShape shape) {
                if (shape == ScreenShapeDetector.ScreenShape.RECTANGLE) {
                    WearSmsConstants.SCREEN_SHAPE = WearSmsConstants.SCREEN_SHAPE_SQUARE;
                } else if (shape == ScreenShapeDetector.ScreenShape.MOTO_ROUND) {
                    WearSmsConstants.SCREEN_SHAPE = WearSmsConstants.SCREEN_SHAPE_MOTO360;
                } else {
                    WearSmsConstants.SCREEN_SHAPE = WearSmsConstants.SCREEN_SHAPE_ROUND;
                }
                PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
                        .putInt("screen_shape", WearSmsConstants.SCREEN_SHAPE).apply();
                mConversationPage.updateConversationPage();
                mContactPage.updateContactPage();
            }
        });
        ScreenShapeDetector.initShapeWear(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so changes made on other screens or by the service show.
        SmsListenerService.gConversationData.loadConversations(mWearDbAdapter);
        mConversationPage.updateConversationPage();
        SmsListenerService.gContactPageData.loadContactPageData(mWearDbAdapter);
        mContactPage.updateContactPage();
        gIsInMainPage = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        gIsInMainPage = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a page that left at once with ExitApp set nothing up
        if (mWearDbAdapter != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
    }

    // The service has already reloaded the shared data; the pages only redraw.
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String cmd = intent.getStringExtra(WearSmsConstants.COMMAND);
            if (WearSmsConstants.COMMAND_UPDATE_CONVERSATION_PAGE.equalsIgnoreCase(cmd)) {
                mConversationPage.updateConversationPage();
            } else if (WearSmsConstants.COMMAND_UPDATE_CONTACT_PAGE.equalsIgnoreCase(cmd)) {
                mContactPage.updateContactPage();
            }
        }
    };
}

/*
 * Keeps four settings rows, built in onCreate from the default preferences with MobileSmsConstants
 * values as defaults, in one list whose positions double as indexes into the parallel static
 * arrays. A tap on a row builds the matching radio options and shows them in a dialog. A tap on an
 * option goes to saveChoice, which updates the static constant, the stored preference and the row,
 * then redraws the list. Only a vibrate choice also starts NodeListenerService.
 */
package net.brasatia.touchone.touchonemessaging;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import net.brasatia.touchone.touchonemessaging.AlertDialogClasses.AlertDialogArrayRadioAdapter;
import net.brasatia.touchone.touchonemessaging.AlertDialogClasses.AlertDialogArrayRadioItem;
import net.brasatia.touchone.touchonemessaging.IOHandlerClasses.NodeListenerService;
import net.brasatia.touchone.touchonemessaging.Settings.SettingsAdapter;
import net.brasatia.touchone.touchonemessaging.Settings.SettingsItem;
import net.brasatia.touchone.touchonemessaging.SupportClasses.MobileSmsConstants;

/**
 * Lists the four settings that MainActivity reads back from the default preferences. A tap opens
 * a single-choice dialog; the choice is stored in the preference and in MobileSmsConstants, and a
 * vibrate change is also handed to NodeListenerService for the watch.
 */
public class SettingsPage extends Activity {

    // rows in this order: conversations, messages, recent contacts, vibrate
    private static final String[] SETTING_KEYS = {MobileSmsConstants.SETTING_TITLE_CONV_NUM,
            MobileSmsConstants.SETTING_TITLE_MSG_NUM, MobileSmsConstants.SETTING_TITLE_CONT_NUM,
            MobileSmsConstants.SETTING_TITLE_NOTIF_VIB};
    private static final String[] SETTING_TITLES = {"Conversations to synchronize",
            "Messages per conversation", "Recent contacts", "Notification vibrate"};
    /**
     * Only the three numeric rows have a unit. The vibrate row's text comes from its stored
     * description instead, so no fourth entry is ever read.
     */
    private static final String[] SETTING_UNITS = {"conversations", "messages", "contacts"};
    /**
     * Row i lists the choices for setting i, so the table's length, three, is also the boundary
     * between numeric settings at positions 0 to 2 and the vibrate setting at position 3.
     */
    private static final int[][] NUMBER_OPTIONS = {{10, 20, 30}, {5, 10, 20}, {1, 3, 5}};
    private static final String[] VIBRATE_OPTIONS = {"ON", "OFF"};

    private SharedPreferences preferences;
    private final ArrayList<SettingsItem> settingsItems = new ArrayList<>();
    private SettingsAdapter settingsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        settingsItems.add(new SettingsItem(SETTING_TITLES[0], preferences.getInt(SETTING_KEYS[0], MobileSmsConstants.CONVERSATION_ITEM_COUNT), SETTING_UNITS[0]));
        settingsItems.add(new SettingsItem(SETTING_TITLES[1], preferences.getInt(SETTING_KEYS[1], MobileSmsConstants.MESSAGE_ITEM_COUNT), SETTING_UNITS[1]));
        settingsItems.add(new SettingsItem(SETTING_TITLES[2], preferences.getInt(SETTING_KEYS[2], MobileSmsConstants.RECENT_CONTACT_ITEM_COUNT), SETTING_UNITS[2]));
        // The vibrate row carries -1 as its number and keeps the stored text as its description,
        // which showChoiceDialog compares against.
        settingsItems.add(new SettingsItem(SETTING_TITLES[3], -1, preferences.getString(SETTING_KEYS[3], MobileSmsConstants.VIBRATE_NOTIFICATION)));

        ListView settingsListView = new ListView(this);
        settingsAdapter = new SettingsAdapter(this, settingsItems);
        settingsListView.setAdapter(settingsAdapter);
        settingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showChoiceDialog(position);
            }
        });
        setContentView(settingsListView);
    }

    private void showChoiceDialog(final int setting) {
        final SettingsItem item = settingsItems.get(setting);
        final ArrayList<AlertDialogArrayRadioItem> options = new ArrayList<>();
        // Positions below three get numeric options; position 1, for example, offers 5, 10 and 20
        // messages. The one equal to the row's current value starts checked, and none is checked
        // if the stored value is not among them.
        if (setting < NUMBER_OPTIONS.length) {
            for (int option : NUMBER_OPTIONS[setting]) {
                options.add(new AlertDialogArrayRadioItem(option, SETTING_UNITS[setting], option == item.getSettingItemValue()));
            }
        } else {
            for (String option : VIBRATE_OPTIONS) {
                // Vibrate options carry -1 and are matched by text, so the stored string must
                // equal "ON" or "OFF" exactly for a radio to start checked.
                options.add(new AlertDialogArrayRadioItem(-1, option, option.equals(item.getSettingItemValueDescription())));
            }
        }

        LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.alertdialog_listview, null);
        ListView optionListView = (ListView) view.findViewById(R.id.alertDialogListView);
        optionListView.setAdapter(new AlertDialogArrayRadioAdapter(this, options));
        // show() returns the dialog so the option listener below can dismiss it after saving;
        // Cancel closes it with no change.
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(SETTING_TITLES[setting])
                .setView(view).setNegativeButton("Cancel", null).show();
        optionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                saveChoice(setting, options.get(position));
                dialog.dismiss();
            }
        });
    }

    /**
     * Writes the choice to three places that must agree: the static MobileSmsConstants field other
     * code reads in this process, the preference that onCreate reloads next time, and the row item
     * the adapter draws.
     */
    private void saveChoice(int setting, AlertDialogArrayRadioItem choice) {
        SettingsItem item = settingsItems.get(setting);
        if (setting < NUMBER_OPTIONS.length) {
            int count = choice.getOption();
            // Position alone picks the constant, so this chain must follow the SETTING_KEYS order.
            if (setting == 0) {
                MobileSmsConstants.CONVERSATION_ITEM_COUNT = count;
            } else if (setting == 1) {
                MobileSmsConstants.MESSAGE_ITEM_COUNT = count;
            } else {
                MobileSmsConstants.RECENT_CONTACT_ITEM_COUNT = count;
            }
            preferences.edit().putInt(SETTING_KEYS[setting], count).apply();
            item.setSettingItemValue(count);
        } else {
            MobileSmsConstants.VIBRATE_NOTIFICATION = choice.getOptionText();
            preferences.edit().putString(SETTING_KEYS[setting], choice.getOptionText()).apply();
            item.setSettingItemDescription(choice.getOptionText());
            // handleExtras forwards these extras to the watch
            Intent nodeListenerServiceIntent = new Intent(this, NodeListenerService.class);
            nodeListenerServiceIntent.putExtra(MobileSmsConstants.SETTING_KEY, SETTING_KEYS[setting]);
            nodeListenerServiceIntent.putExtra(MobileSmsConstants.SETTING_VALUE, choice.getOptionText());
            startService(nodeListenerServiceIntent);
        }
        // Without this the list keeps showing the old value until it is rebuilt.
        settingsAdapter.notifyDataSetChanged();
    }
}

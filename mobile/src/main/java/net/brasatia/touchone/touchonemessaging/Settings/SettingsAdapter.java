/*
 * Binds a list of SettingsItem objects to rows built from the text_setting_listitem layout. Each
 * row shows the item's key in one TextView and its value with its description in another. getView
 * reuses a recycled row when it is given one and otherwise inflates a new one, then fills both
 * text fields from the item at the requested position.
 */
package net.brasatia.touchone.touchonemessaging.Settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.brasatia.touchone.touchonemessaging.R;

public class SettingsAdapter extends ArrayAdapter<SettingsItem> {

    /**
     * One layout id serves both the ArrayAdapter constructor and the manual inflation in getView,
     * so this layout must contain the settingItemKey and settingItemValue views that getView looks
     * up.
     */
    private static final int settingsListLayout = R.layout.text_setting_listitem;



    public SettingsAdapter(Context context, ArrayList<SettingsItem> objects) {
        super(context, settingsListLayout, objects);
    }

    @Override
    public View getView(int position, View settingListItemView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (settingListItemView == null) {
            LayoutInflater factory = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            settingListItemView = factory.inflate(settingsListLayout, null);
        }

        TextView settingItemKey = (TextView) settingListItemView.findViewById(R.id.settingItemKey);
        TextView settingItemValue = (TextView) settingListItemView.findViewById(R.id.settingItemValue);

        settingItemKey.setText(getItem(position).getSettingItemKey());
        // A value of -1 means the item has no number to show. For example, value 20 with
        // description "messages" renders "20 messages", while -1 renders just the description.
        if(getItem(position).getSettingItemValue() != -1) {
            settingItemValue.setText(getItem(position).getSettingItemValue() + " " + getItem(position).getSettingItemValueDescription());
        }
        else
            settingItemValue.setText(getItem(position).getSettingItemValueDescription());

        // Return the completed view to render on screen
        return settingListItemView;
    }
}

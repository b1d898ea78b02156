/*
 * Holds one row of the settings list: a display key, an integer value and a description text.
 * Value and description can change after construction, but the key cannot.
 */
package net.brasatia.touchone.touchonemessaging.Settings;

public class SettingsItem {

    private String settingItemTitle;
    /**
     * SettingsAdapter treats -1 here as "no number" and then shows only the description.
     */
    private int settingItemValue;
    private String settingItemDescription;

    public SettingsItem(String key, int value, String valueDescription) {
        this.settingItemTitle = key;
        this.settingItemDescription = valueDescription;
        this.settingItemValue = value;
    }

    public String getSettingItemKey() {
        return this.settingItemTitle;
    }

    public int getSettingItemValue() {
        return this.settingItemValue;
    }

    public void setSettingItemValue(int newValue) {
        settingItemValue = newValue;
    }

    public String getSettingItemValueDescription() {
        return this.settingItemDescription;
    }

    public void setSettingItemDescription(String newDescription) {
        this.settingItemDescription = newDescription;
    }

}

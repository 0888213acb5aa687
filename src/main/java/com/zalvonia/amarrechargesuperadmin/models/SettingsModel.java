/*
 * Describes one settings row. The constructor fixes the id, texts, icon and whether a switch is
 * shown, and setSwitchState is the only mutator; it returns this so calls can be chained.
 */
package com.zalvonia.amarrechargesuperadmin.models;

/**
 * One row of the settings screen. Only the switch state can change after construction.
 */
public class SettingsModel {

    private int id;
    private String title;
    private String description;
    /**
     * A drawable resource id.
     */
    private int iconRes;
    private boolean hasSwitch;
    /**
     * Only meaningful when hasSwitch is true. The constructor does not tie the two together, so a
     * row without a switch can still hold true here.
     */
    private boolean switchState;

    public SettingsModel(int id, String title, String description, int iconRes, boolean hasSwitch, boolean switchState) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.iconRes = iconRes;
        this.hasSwitch = hasSwitch;
        this.switchState = switchState;
    }

    public int id() {
        return id;
    }

    public String title() {
        return title;
    }

    public String description() {
        return description;
    }

    public int iconRes() {
        return iconRes;
    }

    public boolean hasSwitch() {
        return hasSwitch;
    }

    public boolean switchState() {
        return switchState;
    }

    public SettingsModel setSwitchState(boolean switchState) {
        this.switchState = switchState;
        return this;
    }
}

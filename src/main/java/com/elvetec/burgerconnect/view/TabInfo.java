package com.elvetec.burgerconnect.view;

import android.content.Intent;

/**
 * Tabs wrapper class.
 *
 */
public class TabInfo {
    /**
     * Title also acts as the local activity id, so it should be unique among tabs.
     */
    private String tabButtonTitle;
    private int tabButtonImageID;
    private Intent tabIntent;

    /**
     * Default constructor. Initializes tab fields.
     *
     * @param tabButtonTitle   Title of associated tab button.
     * @param tabButtonImageID Image ID of associated tab button.
     * @param tabIntent        Intent of the tab activity to start.
     */
    public TabInfo(String tabButtonTitle, int tabButtonImageID, Intent tabIntent) {
        this.tabButtonTitle = tabButtonTitle;
        this.tabButtonImageID = tabButtonImageID;
        this.tabIntent = tabIntent;
    }

    /**
     * Gets tab button title.
     *
     * @return Title of associated tab button.
     */
    public String getTabButtonTitle() {
        return tabButtonTitle;
    }

    /**
     * Gets tab button image.
     *
     * @return Image ID of associated tab button.
     */
    public int getTabButtonImageID() {
        return tabButtonImageID;
    }

    /**
     * Gets intent to launch tab activity.
     *
     * @return Intent of tab activity.
     */
    public Intent getTabIntent() {
        return tabIntent;
    }
}

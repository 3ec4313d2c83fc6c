package com.elvetec.burgerconnect.view;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.elvetec.burgerconnect.R;
import com.elvetec.burgerconnect.utilities.ApplicationConstants;
import com.elvetec.burgerconnect.view.widgets.TabBarButton;
import com.elvetec.burgerconnect.view.widgets.TabBarButtonStateDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Group of multiple activities in tab view.
 *
 */
public class ScrollableTabsActivityGroup extends ActivityGroup implements RadioGroup.OnCheckedChangeListener {
    /**
     * Shared with subclasses for further window configuration.
     */
    protected Window activityWindow;
    private LocalActivityManager localActivityManager;
    private WindowManager windowManager;
    private Display defaultDisplay;
    /**
     * Tab index in this list is also the RadioGroup button id, which onCheckedChanged relies on.
     */
    private List<TabInfo> tabs = new ArrayList<TabInfo>();
    private RadioGroup tabBarButtonsRadioGroup;
    private FrameLayout tabsContentFrameLayout;
    private ScrollableTabsActivityGroupDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scrollable_tabs_activity_group);
        localActivityManager = getLocalActivityManager();
        windowManager = getWindowManager();
        activityWindow = getWindow();
        // configure window
        activityWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        activityWindow.setFormat(PixelFormat.RGBA_8888);
        activityWindow.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        defaultDisplay = windowManager.getDefaultDisplay();
        tabsContentFrameLayout = (FrameLayout) findViewById(R.id.tabs_content_frame_layout);
        tabBarButtonsRadioGroup = (RadioGroup) findViewById(R.id.tab_bar_buttons_radio_group);
        tabBarButtonsRadioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Adds tab specifying its logo, title and activity parameters
     *
     * @param tabInfo TabInfo data
     */
    protected void addTab(TabInfo tabInfo) {
        // Tabs appear in insertion order; updateTabBar must be called to show them.
        tabs.add(tabInfo);
    }

    /**
     * Updates tab bar buttons and its tabs.
     */
    protected void updateTabBar() {
        // clear radio group
        tabBarButtonsRadioGroup.removeAllViews();
        // initialize width of the tab bar buttons dependent on device orientation
        int orientation = defaultDisplay.getOrientation();
        int tabButtonWidth;
        int tabsNumber = tabs.size();
        int screenWidth = defaultDisplay.getWidth();
        // Even rotation values (0 and 180 degrees) are treated as portrait, odd ones as landscape.
        if (orientation % 2 == 0) {
            // With at least five tabs each button gets a fifth of the width, for example 480 / 5 =
            // 96; fewer tabs share the full width. Zero tabs divides by zero.
            tabButtonWidth = (ApplicationConstants.OPTIMAL_TABS_NUMBER_PORTRAIT_MODE <= tabsNumber) ? screenWidth / ApplicationConstants.OPTIMAL_TABS_NUMBER_PORTRAIT_MODE : screenWidth / tabsNumber;
        } else {
            tabButtonWidth = (ApplicationConstants.OPTIMAL_TABS_NUMBER_LANDSCAPE_MODE <= tabsNumber) ? screenWidth / ApplicationConstants.OPTIMAL_TABS_NUMBER_LANDSCAPE_MODE : screenWidth / tabsNumber;
        }
        RadioGroup.LayoutParams tabBarButtonLayoutParams = new RadioGroup.LayoutParams(tabButtonWidth, RadioGroup.LayoutParams.WRAP_CONTENT);
        // set the width of the tab bar buttons state drawable
        TabBarButtonStateDrawable.setTabBarButtonWidth(tabButtonWidth);
        // add all tabs to radio group
        for (int id = 0; id < tabs.size(); id++) {
            TabInfo tabInfo = tabs.get(id);
            TabBarButton tabBarButton = new TabBarButton(this);
            tabBarButton.init(tabInfo.getTabButtonTitle(), tabInfo.getTabButtonImageID());
            tabBarButton.setGravity(Gravity.CENTER);
            // Button id equals the tab's list index.
            tabBarButton.setId(id);
            tabBarButtonsRadioGroup.addView(tabBarButton, id, tabBarButtonLayoutParams);
        }
        // setup first scrollable tab to be active
        setCurrentTab(0);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked id is used directly as an index into tabs, which holds because buttons are
        // given their index as id.
        startGroupActivity(tabs.get(checkedId).getTabButtonTitle(), tabs.get(checkedId).getTabIntent());
        if (delegate != null) {
            delegate.onTabChanged(checkedId);
        }
    }

    /**
     * Sets current opened tab based on its id.
     *
     * @param tabId Tab id number
     */
    public void setCurrentTab(int tabId) {
        // check() also fires onCheckedChanged, so the tab activity may be started twice, once
        // there and once below.
        tabBarButtonsRadioGroup.check(tabId);
        startGroupActivity(tabs.get(tabId).getTabButtonTitle(), tabs.get(tabId).getTabIntent());
    }

    /**
     * Starts specified activity as group child retaining its state
     *
     * @param id          ID of starting activity
     * @param tabActivity Intent of starting activity
     */
    private void startGroupActivity(String id, Intent tabActivity) {
        // Only one tab's content view is shown at a time.
        tabsContentFrameLayout.removeAllViews();
        // The tab title serves as the activity id, so tabs with the same title share one child
        // activity.
        Window window = localActivityManager.startActivity(id, tabActivity);
        View launchedActivityView = window.getDecorView();
        tabsContentFrameLayout.addView(launchedActivityView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    /**
     * Changes scrollable tabs delegate.
     *
     * @param delegate Delegate to configure
     */
    public void setDelegate(ScrollableTabsActivityGroupDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Receiver of message on tab changing event.
     *
     */
    public static abstract class ScrollableTabsActivityGroupDelegate {
        /**
         * Receives the index of the newly selected tab.
         */
        protected abstract void onTabChanged(int tabIndex);
    }
}

/*
 * Runs the settings tab as one activity holding five in-memory pages: a home page with four
 * buttons, and four information pages that each slide in from it. Taps on the home buttons go
 * through onClick and move forward. The hardware back key, or a back-button broadcast received
 * while the screen is in the foreground, goes through onDeviceBackButtonClick and returns to home,
 * or closes the activity when already on home. The field currentPage is the shared state: each
 * transition passes it to the animator as the outgoing page and then replaces it. onCreate must
 * inflate the pages before looking up their widgets.
 */
package com.elvetec.burgerconnect.view.screens.tabs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.elvetec.burgerconnect.ColorizeViews;
import com.elvetec.burgerconnect.R;
import com.elvetec.burgerconnect.utilities.ApplicationConstants;
import com.elvetec.burgerconnect.view.InformationActivity;
import com.elvetec.burgerconnect.view.navigation.INavigationBarButtonsStates;
import com.elvetec.burgerconnect.view.navigation.NavigationBarController;
import com.elvetec.burgerconnect.view.navigation.NavigationPage;
import com.elvetec.burgerconnect.view.navigation.NavigationPagesAnimator;
import com.elvetec.burgerconnect.view.navigation.listeners.NavigationBarButtonsClickAdapter;

public class InstellingenTabScreen extends InformationActivity implements View.OnClickListener {

    private FrameLayout pagesContentFrame;
    private NavigationBarController navigationBarController;
    private NavigationPagesAnimator navigationPagesAnimator;

    private NavigationPage homePage;
    private View homePageView;
    private RelativeLayout homePageAboutBurgerConnectButtonLayout;
    private RelativeLayout homePageAboutElvetecButtonLayout;
    private RelativeLayout homePageAboutExxellenceButtonLayout;
    private RelativeLayout homePageDisclaimerButtonLayout;

    private NavigationPage aboutBurgerConnectPage;
    private View aboutBurgerConnectPageView;

    private NavigationPage aboutElvetecPage;
    private View aboutElvetecPageView;

    private NavigationPage aboutExxellencePage;
    private View aboutExxellencePageView;

    private NavigationPage disclaimerPage;
    private View disclaimerPageView;

    /**
     * Always holds the page last handed to the animator: it starts as homePage and is reassigned
     * right after every animate call, so the back handler's switch on its ID reflects what the
     * user sees.
     */
    private NavigationPage currentPage;


    // Device back button broadcast receiver //////////////////////////////////////////////////////

    private BroadcastReceiver backButtonBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent broadcastIntent) {
            // Guards against the receiver being called with another action, so only the
            // back-button action triggers navigation.
            if (ApplicationConstants.BACK_BUTTON_PRESSED_INTENT_ACTION.equals(broadcastIntent.getAction()))
            {
                onDeviceBackButtonClick();
            }
        }
    };

    /**
     * Built in onCreate so it exists before the first onResume registers the receiver with it.
     */
    private IntentFilter backButtonBroadcastIntentFilter;


    // Navigation buttons click listener //////////////////////////////////////////////////////////

    private NavigationBarButtonsClickAdapter navigationButtonsClickAdapter = new NavigationBarButtonsClickAdapter () {

    };


    // Activity callbacks /////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_tab_content);

        ColorizeViews.changeDefault(findViewById(R.id.top_wrapper), 0);

        // The shared tab layout contains a steps-progress area that this tab does not use; GONE
        // removes it so it also takes no space.
        findViewById(R.id.steps_progress_root_layout).setVisibility(View.GONE);

        navigationBarController = new NavigationBarController(findViewById(R.id.navigation_bar_layout));
        navigationBarController.setNavigationButtonsClickListener(navigationButtonsClickAdapter);

        pagesContentFrame = (FrameLayout) findViewById(R.id.pages_content_frame);

        /* Create navigation pages animator and pass the navigation bar
         * controller into constructor */
        navigationPagesAnimator = new NavigationPagesAnimator(pagesContentFrame, navigationBarController);

        // Pages must be inflated first, because loadNavigationPagesWidgets searches inside
        // homePageView and would hit a null view otherwise.
        createNavigationPages();
        loadNavigationPagesWidgets();

        backButtonBroadcastIntentFilter = new IntentFilter (ApplicationConstants.BACK_BUTTON_PRESSED_INTENT_ACTION);

        // currentPage is set to match the page shown, so a first back press hits the default case
        // and finishes the activity.
        navigationPagesAnimator.goToHomePage(homePage);
        currentPage = homePage;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the pair balanced, so back
        // broadcasts are handled only while this screen is resumed.
        registerReceiver(backButtonBroadcastReceiver, backButtonBroadcastIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(backButtonBroadcastReceiver);
    }


    // Device back button /////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the activity's default back behaviour never runs;
        // all back handling goes through onDeviceBackButtonClick.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            onDeviceBackButtonClick();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * An open information dialog takes priority: the first back press only dismisses it, and page
     * navigation happens on the next press.
     */
    private void onDeviceBackButtonClick() {
        /* Defend navigation pages animation against double click */
        if (!navigationPagesAnimator.isAnimating()) {
            hideVirtualKeyboard();
            if (isInformationDialogShowing()) {
                dismissInformationDialog();
            } else {
                // Page IDs are the layout resource IDs given to each NavigationPage, so every case
                // label must match one. The home page's ID falls to default and finishes the
                // activity. Example: on the disclaimer page, one back press animates from
                // disclaimer to home and sets currentPage to home; a second press finishes.
                switch (currentPage.getID()) {
                    default: {
                        finish();
                        break;
                    }
                    case R.layout.settings_tab_about_burgerconnect_page: {
                        navigationPagesAnimator.animateToPreviousPage(currentPage, homePage);
                        currentPage = homePage;
                        break;
                    }
                    case R.layout.settings_tab_about_elvetec_page: {
                        navigationPagesAnimator.animateToPreviousPage(currentPage, homePage);
                        currentPage = homePage;
                        break;
                    }
                    case R.layout.settings_tab_about_exxelence_page: {
                        navigationPagesAnimator.animateToPreviousPage(currentPage, homePage);
                        currentPage = homePage;
                        break;
                    }
                    case R.layout.settings_tab_disclaimer_page: {
                        navigationPagesAnimator.animateToPreviousPage(currentPage, homePage);
                        currentPage = homePage;
                        break;
                    }
                }
            }
        }
    }


    // Navigation pages UI initialization /////////////////////////////////////////////////////////

    private void createNavigationPages() {
        // Loaded once and shared as the back-button title of the four sub-pages.
        String backButtonTitle = getString(R.string.navigation_bar_back_button_title);

        // Create home page of Settings tab
        homePageView = layoutInflater.inflate(R.layout.settings_tab_home_page, null);
        // As the root page, it shows no navigation bar buttons and passes null for every button
        // title.
        homePage = new NavigationPage(R.layout.settings_tab_home_page, homePageView, getString(R.string.settings_tab_home_page_title), INavigationBarButtonsStates.NO_NAVIGATION_BAR_BUTTONS, null, null, null);

        // Create About pages of Tab
        aboutBurgerConnectPageView = layoutInflater.inflate(R.layout.settings_tab_about_burgerconnect_page, null);
        // The layout ID passed first doubles as the page ID that the back handler switches on, so
        // it has to be unique among the pages.
        aboutBurgerConnectPage = new NavigationPage(R.layout.settings_tab_about_burgerconnect_page, aboutBurgerConnectPageView, getString(R.string.settings_tab_about_burgerconnect_page_title), INavigationBarButtonsStates.NAVIGATION_BAR_BACK_BUTTON, null, null, backButtonTitle);

        aboutElvetecPageView = layoutInflater.inflate(R.layout.settings_tab_about_elvetec_page, null);
        aboutElvetecPage = new NavigationPage(R.layout.settings_tab_about_elvetec_page, aboutElvetecPageView, getString(R.string.settings_tab_about_elvetec_page_title), INavigationBarButtonsStates.NAVIGATION_BAR_BACK_BUTTON, null, null, backButtonTitle);

        aboutExxellencePageView = layoutInflater.inflate(R.layout.settings_tab_about_exxelence_page, null);
        aboutExxellencePage = new NavigationPage(R.layout.settings_tab_about_exxelence_page, aboutExxellencePageView, "Over Voorbeeldbedrijf", INavigationBarButtonsStates.NAVIGATION_BAR_BACK_BUTTON, null, null, backButtonTitle);

        // Create Disclaimer page of Tab
        disclaimerPageView = layoutInflater.inflate(R.layout.settings_tab_disclaimer_page, null);
        disclaimerPage = new NavigationPage(R.layout.settings_tab_disclaimer_page, disclaimerPageView, getString(R.string.settings_tab_disclaimer_page_title), INavigationBarButtonsStates.NAVIGATION_BAR_BACK_BUTTON, null, null, backButtonTitle);
    }

    private void loadNavigationPagesWidgets() {
        // Load widgets of the home page of Settings Tab
        homePageAboutBurgerConnectButtonLayout = (RelativeLayout) homePageView.findViewById(R.id.settings_tab_home_page_about_burgerconnect_button_layout);
        homePageAboutElvetecButtonLayout = (RelativeLayout) homePageView.findViewById(R.id.settings_tab_home_page_about_elvetec_button_layout);
        homePageAboutExxellenceButtonLayout = (RelativeLayout) homePageView.findViewById(R.id.settings_tab_home_page_about_exxellence_button_layout);
        homePageDisclaimerButtonLayout = (RelativeLayout) homePageView.findViewById(R.id.settings_tab_home_page_disclaimer_button_layout);

        // Setup on click listener for all buttons on the home page of Settings Tab
        homePageAboutBurgerConnectButtonLayout.setOnClickListener(this);
        homePageAboutElvetecButtonLayout.setOnClickListener(this);
        homePageAboutExxellenceButtonLayout.setOnClickListener(this);
        homePageDisclaimerButtonLayout.setOnClickListener(this);
    }


    // On click listener for the buttons on the home page of Settings tab /////////////////////////

    @Override
    public void onClick(View view) {
        /* Defend navigation pages animation against double click */
        if (!navigationPagesAnimator.isAnimating()) {
            hideVirtualKeyboard();
            // View IDs that match no case fall through the switch and leave currentPage unchanged.
            // These buttons live on the home page, so currentPage is normally homePage here and
            // becomes the outgoing page of the forward animation.
            int buttonID = view.getId();
            switch (buttonID) {
                case R.id.settings_tab_home_page_about_burgerconnect_button_layout: {
                    navigationPagesAnimator.animateToNextPage(currentPage, aboutBurgerConnectPage);
                    currentPage = aboutBurgerConnectPage;
                    break;
                }
                case R.id.settings_tab_home_page_about_elvetec_button_layout: {
                    navigationPagesAnimator.animateToNextPage(currentPage, aboutElvetecPage);
                    currentPage = aboutElvetecPage;
                    break;
                }
                case R.id.settings_tab_home_page_about_exxellence_button_layout: {
                    navigationPagesAnimator.animateToNextPage(currentPage, aboutExxellencePage);
                    currentPage = aboutExxellencePage;
                    break;
                }
                case R.id.settings_tab_home_page_disclaimer_button_layout: {
                    navigationPagesAnimator.animateToNextPage(currentPage, disclaimerPage);
                    currentPage = disclaimerPage;
                    break;
                }
            }
        }
    }
}

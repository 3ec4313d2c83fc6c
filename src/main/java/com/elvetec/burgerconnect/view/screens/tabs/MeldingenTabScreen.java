/*
 * Shows the user's report history on two pages: a home page listing reports fetched from a web
 * service, and a detail page for one report whose image is fetched separately. LoadReportsTask
 * runs when the activity resumes or navigation back to the home page ends, but only while a
 * shared-preferences flag asks for a refresh; on success it rebuilds the list and clears the flag.
 * Tapping a row stores it in selectedReport and animates to the detail page. The page-event
 * adapter fills the detail text when that page starts showing and starts LoadReportImageTask once
 * it has finished showing. taskCompleteState records which task failed, so the dialog's retry
 * button reruns that task; back from the detail page returns home, and from the home page it
 * closes the activity.
 */
package com.elvetec.burgerconnect.view.screens.tabs;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvetec.burgerconnect.ColorizeViews;
import com.elvetec.burgerconnect.R;
import com.elvetec.burgerconnect.entities.Report;
import com.elvetec.burgerconnect.logic.backend.IWebServicesManager;
import com.elvetec.burgerconnect.logic.backend.WebServicesManagerLoader;
import com.elvetec.burgerconnect.logic.backend.WebServicesManagersTypes;
import com.elvetec.burgerconnect.utilities.ApplicationConstants;
import com.elvetec.burgerconnect.view.InformationActivity;
import com.elvetec.burgerconnect.view.TasksCompleteState;
import com.elvetec.burgerconnect.view.listeners.InformationDialogButtonsClickAdapter;
import com.elvetec.burgerconnect.view.navigation.INavigationBarButtonsStates;
import com.elvetec.burgerconnect.view.navigation.NavigationBarController;
import com.elvetec.burgerconnect.view.navigation.NavigationPage;
import com.elvetec.burgerconnect.view.navigation.NavigationPagesAnimator;
import com.elvetec.burgerconnect.view.navigation.listeners.NavigationBarButtonsClickAdapter;
import com.elvetec.burgerconnect.view.navigation.listeners.NavigationPagesEventAdapter;

import java.util.List;

/**
 * res, layoutInflater, getUDID, hideVirtualKeyboard and the information-dialog methods are not
 * declared here and come from InformationActivity; all widget fields are bound once in onCreate
 * and reused for every report shown.
 */
public class MeldingenTabScreen extends InformationActivity {
    private NavigationBarController navigationBarController;
    private NavigationPagesAnimator navigationPagesAnimator;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private LoadReportImageTask loadReportImageTask;
    private LoadReportsTask loadReportsTask;
    private ProgressDialog loadingProgressDialog;
    /**
     * Assigned on the background thread by LoadReportsTask.doInBackground and read in its
     * onPostExecute; each successful load replaces it with a new list.
     */
    private List<Report> reports;
    private ScrollView reportPageScrollView;
    private View reportPageView;
    private TextView reportPageMunicipalityText;
    private TextView reportPageCategoryText;
    private TextView reportPageDescriptionText;
    private TextView reportPageAddressText;
    private TextView reportPageLocalityText;
    private TextView reportPageLocationDescriptionText;
    private TextView reportPageDateText;
    private TextView reportPageStatusText;
    private RelativeLayout reportPageImageLayout;
    private ImageView reportPageImage;
    private RelativeLayout reportPageNoImageTextLayout;
    private View homePageView;
    private LinearLayout homePageReportsListLayout;
    private FrameLayout pagesContentFrame;
    /**
     * Set by the list row's click handler before the detail page animates in. initReportPage reads
     * it, and LoadReportImageTask passes it to obtainReportImage and then reads the bitmap back
     * from the same object.
     */
    private Report selectedReport;
    /**
     * Outcome of the most recently finished task, starting at NONE; only the two NO_NETWORK values
     * make the retry button do anything.
     */
    private TasksCompleteState taskCompleteState = TasksCompleteState.NONE;
    private IntentFilter backButtonBroadcastIntentFilter;
    /**
     * Routes an application-defined back-button broadcast to the same handler as the hardware back
     * key; it is registered in onResume and unregistered in onPause, so it only reacts while the
     * screen is in the foreground.
     */
    private BroadcastReceiver backButtonBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ApplicationConstants.BACK_BUTTON_PRESSED_INTENT_ACTION.equals(action)) {
                onDeviceBackButtonClick();
            }
        }
    };
    private InformationDialogButtonsClickAdapter informationDialogButtonsOnClickAdapter = new InformationDialogButtonsClickAdapter() {
        @Override
        public void onTryAgainButtonClick() {
            // A new task object is created for each retry because an AsyncTask instance can
            // execute only once; in the success states or NONE the retry does nothing.
            switch(taskCompleteState) {
                case LOAD_REPORTS_NO_NETWORK:
                    loadReportsTask = new LoadReportsTask();
                    loadReportsTask.execute();
                    break;

                case LOAD_REPORT_IMAGE_NO_NETWORK:
                    loadReportImageTask = new LoadReportImageTask();
                    loadReportImageTask.execute();
                    break;
            }
        }
    };
    /**
     * Updated right after an animation is started rather than when it ends; the isAnimating checks
     * stop a second navigation from acting on the stale value.
     */
    private NavigationPage currentPage;
    private NavigationPage homePage;
    private NavigationPage reportPage;
    private NavigationPagesEventAdapter navigationPagesEventAdapter = new NavigationPagesEventAdapter() {
        @Override
        public void onFrontPageStartShowing(NavigationPage page) {
            int id = page.getID();
            switch(id) {
                // Resetting the scroll before filling the text means the detail page opens at the
                // top instead of at the previous report's scroll position.
                case R.layout.reports_history_tab_report_page:
                    reportPageScrollView.scrollTo(0, 0);
                    initReportPage();
                    break;
            }
        }

        @Override
        public void onFrontPageEndShowing(NavigationPage page) {
            int pageID = page.getID();
            switch(pageID) {
                case R.layout.reports_history_tab_report_page:
                    // The image is requested only after the slide-in has finished, so the progress
                    // dialog does not appear over a moving page.
                    loadReportImageTask = new LoadReportImageTask();
                    loadReportImageTask.execute();
                    break;
            }
        }

        @Override
        public void onBackPageEndShowing(NavigationPage page) {
            int pageID = page.getID();
            switch(pageID) {
                case R.layout.reports_history_tab_home_page:
                    // A missing flag reads as true, so on first use the list is loaded.
                    boolean updateReportsList = preferences.getBoolean(ApplicationConstants.PREFERENCES_UPDATE_REPORTS_LIST, true);
                    if(updateReportsList) {
                        if (loadReportsTask != null) {
                            AsyncTask.Status loadReportsTaskStatus = loadReportsTask.getStatus();
                            // A running load is left alone so two loads never overlap; a finished
                            // one is replaced with a new task.
                            if (AsyncTask.Status.RUNNING != loadReportsTaskStatus) {
                                loadReportsTask = new LoadReportsTask();
                                loadReportsTask.execute();
                            }
                        } else {
                            loadReportsTask = new LoadReportsTask();
                            loadReportsTask.execute();
                        }
                    }
                    break;
            }
        }
    };
    /**
     * No callbacks are overridden, so nothing is done here when a navigation-bar button is
     * pressed; back navigation goes through onDeviceBackButtonClick instead.
     */
    private NavigationBarButtonsClickAdapter navigationButtonsClickAdapter = new NavigationBarButtonsClickAdapter() {

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared tab layout has a steps-progress area that this screen hides.
        setContentView(R.layout.common_tab_content);
        ColorizeViews.changeDefault(findViewById(R.id.top_wrapper), 0);
        setInformationDialogButtonsClickListener(informationDialogButtonsOnClickAdapter);
        findViewById(R.id.steps_progress_root_layout).setVisibility(View.GONE);
        navigationBarController = new NavigationBarController(findViewById(R.id.navigation_bar_layout));
        navigationBarController.setNavigationButtonsClickListener(navigationButtonsClickAdapter);
        pagesContentFrame = (FrameLayout) findViewById(R.id.pages_content_frame);
        // The animator places pages inside pagesContentFrame and updates the navigation bar
        // through the controller passed in.
        navigationPagesAnimator = new NavigationPagesAnimator(pagesContentFrame, navigationBarController);
        navigationPagesAnimator.setNavigationPagesEventListener(navigationPagesEventAdapter);
        preferences = getSharedPreferences(ApplicationConstants.APPLICATION_PREFERENCES_FILE_NAME, MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        // Order matters: the pages must be inflated before loadNavigationPagesWidgets searches
        // their views, and homePage must exist before goToHomePage is called.
        createNavigationPages();
        loadNavigationPagesWidgets();
        backButtonBroadcastIntentFilter = new IntentFilter(ApplicationConstants.BACK_BUTTON_PRESSED_INTENT_ACTION);
        navigationPagesAnimator.goToHomePage(homePage);
        // onResume runs right after onCreate and reads currentPage's ID, so it must be set here.
        currentPage = homePage;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is only reloaded when the home page is in front; resuming on the detail page
        // leaves the list alone until navigation back to the home page ends, where the same check
        // runs.
        if(R.layout.reports_history_tab_home_page == currentPage.getID()) {
            boolean updateReportsList = preferences.getBoolean(ApplicationConstants.PREFERENCES_UPDATE_REPORTS_LIST, true);
            if(updateReportsList) {
                if (loadReportsTask != null) {
                    AsyncTask.Status loadReportsTaskStatus = loadReportsTask.getStatus();
                    if (AsyncTask.Status.RUNNING != loadReportsTaskStatus) {
                        loadReportsTask = new LoadReportsTask();
                        loadReportsTask.execute();
                    }
                } else {
                    loadReportsTask = new LoadReportsTask();
                    loadReportsTask.execute();
                }
            }
        }
        // Paired with unregisterReceiver in onPause; unregistering a receiver that is not
        // registered throws IllegalArgumentException, so these two calls must stay in matching
        // lifecycle methods.
        registerReceiver(backButtonBroadcastReceiver, backButtonBroadcastIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(backButtonBroadcastReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onDeviceBackButtonClick();
                // Returning true consumes the key, so the default Activity back handling, which
                // would close the screen, does not run.
                result = true;
                break;

            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    private void onDeviceBackButtonClick() {
        // Back presses during an animation are ignored. An open information dialog is dismissed
        // first, and only a press with no dialog showing navigates.
        if(!navigationPagesAnimator.isAnimating()) {
            hideVirtualKeyboard();
            if (isInformationDialogShowing()) {
                dismissInformationDialog();
            } else {
                int currentPageID = currentPage.getID();
                switch (currentPageID) {
                    case R.layout.reports_history_tab_report_page:
                        // Only the detail page has somewhere to go back to; any other page, in
                        // practice the home page, finishes the activity.
                        navigationPagesAnimator.animateToPreviousPage(currentPage, homePage);
                        currentPage = homePage;
                        break;

                    default:
                        finish();
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling before super.onDestroy stops a late onPostExecute from touching the views or
        // showing a dialog on a destroyed activity.
        cancelTasks();
        super.onDestroy();
    }

    private void cancelTasks() {
        if(loadReportsTask != null) {
            AsyncTask.Status loadReportsTaskStatus = loadReportsTask.getStatus();
            if(AsyncTask.Status.RUNNING == loadReportsTaskStatus) {
                // cancel(false) does not interrupt doInBackground; a cancelled task skips
                // onPostExecute, so the list is not touched after destruction and the progress
                // dialog is dismissed here.
                loadReportsTask.cancel(false);
                loadingProgressDialog.dismiss();
            }
        }
        if(loadReportImageTask != null) {
            AsyncTask.Status loadReportImageTaskStatus = loadReportImageTask.getStatus();
            // Both tasks share the single loadingProgressDialog field, which holds the dialog of
            // whichever task started last.
            if(AsyncTask.Status.RUNNING == loadReportImageTaskStatus) {
                loadReportImageTask.cancel(false);
                loadingProgressDialog.dismiss();
            }
        }
    }

    /**
     * Fills the detail page from selectedReport. Null fields become empty text, while category,
     * description and location description fall back to a gray prompt string when null or empty
     * and use brown when present; for example, a category of "" shows no_category_prompt_text in
     * gray.
     */
    private void initReportPage() {
        // Both colors are read on each call because every optional field's color is set again for
        // the current report.
        int grayTextColor = res.getColor(R.color.gray_text);
        int brownTextColor = res.getColor(R.color.brown_text);
        String municipality;
        String category;
        String description;
        String address;
        String locality;
        String locationDescription;
        String date;
        String status;
        municipality = selectedReport.getMunicipality();
        if(municipality == null) {
            municipality = "";
        }
        category = selectedReport.getCategory();
        if(category != null && category.length() != 0) {
            reportPageCategoryText.setTextColor(brownTextColor);
        } else {
            reportPageCategoryText.setTextColor(grayTextColor);
            category = res.getString(R.string.no_category_prompt_text);
        }
        description = selectedReport.getDescription();
        if(description != null && description.length() != 0) {
            reportPageDescriptionText.setTextColor(brownTextColor);
        } else {
            reportPageDescriptionText.setTextColor(grayTextColor);
            description = res.getString(R.string.no_description_prompt_text);
        }
        address = selectedReport.getAddress();
        if(address == null) {
            address = "";
        }
        locality = selectedReport.getLocality();
        if(locality == null) {
            locality = "";
        }
        locationDescription = selectedReport.getLocationDescription();
        if(locationDescription != null && locationDescription.length() != 0) {
            reportPageLocationDescriptionText.setTextColor(brownTextColor);
        } else {
            reportPageLocationDescriptionText.setTextColor(grayTextColor);
            locationDescription = res.getString(R.string.no_location_description_prompt_text);
        }
        date = selectedReport.getPostDate();
        if(date == null) {
            date = "";
        }
        status = selectedReport.getStatus();
        if(status == null) {
            status = "";
        }
        reportPageMunicipalityText.setText(municipality);
        reportPageCategoryText.setText(category);
        reportPageDescriptionText.setText(description);
        reportPageAddressText.setText(address);
        reportPageLocalityText.setText(locality);
        reportPageLocationDescriptionText.setText(locationDescription);
        reportPageDateText.setText(date);
        reportPageStatusText.setText(status);
        // The image area is hidden until LoadReportImageTask decides what to show, so the previous
        // report's picture is not visible while the new one loads.
        reportPageImageLayout.setVisibility(View.GONE);
    }

    private void createNavigationPages() {
        // Pages are inflated with no parent; the animator attaches them to the content frame when
        // they are shown.
        homePageView = layoutInflater.inflate(R.layout.reports_history_tab_home_page, null);
        // The layout resource ID doubles as the page ID that every switch on getID() compares
        // against; the home page has no bar buttons, while the report page has a back button with
        // its own title.
        homePage = new NavigationPage(R.layout.reports_history_tab_home_page, homePageView, getString(R.string.reports_history_tab_home_page_title), INavigationBarButtonsStates.NO_NAVIGATION_BAR_BUTTONS, null, null, null);
        reportPageView = layoutInflater.inflate(R.layout.reports_history_tab_report_page, null);
        reportPage = new NavigationPage(R.layout.reports_history_tab_report_page, reportPageView, getString(R.string.reports_history_tab_report_page_title), INavigationBarButtonsStates.NAVIGATION_BAR_BACK_BUTTON, null, null, getString(R.string.navigation_bar_back_button_title));
    }

    private void loadNavigationPagesWidgets() {
        homePageReportsListLayout = (LinearLayout) homePageView.findViewById(R.id.reports_history_tab_home_page_reports_list_layout);
        // The report page layout's root view is cast to ScrollView, so that layout must keep a
        // ScrollView at its root.
        reportPageScrollView = (ScrollView) reportPageView;
        reportPageMunicipalityText = (TextView) reportPageView.findViewById(R.id.reports_history_tab_report_page_municipality_text);
        reportPageCategoryText = (TextView) reportPageView.findViewById(R.id.reports_history_tab_report_page_category_text);
        reportPageDescriptionText = (TextView) reportPageView.findViewById(R.id.reports_history_tab_report_page_description_text);
        reportPageAddressText = (TextView) reportPageView.findViewById(R.id.reports_history_tab_report_page_address_text);
        reportPageLocalityText = (TextView) reportPageView.findViewById(R.id.reports_history_tab_report_page_locality_text);
        reportPageLocationDescriptionText = (TextView) reportPageView.findViewById(R.id.reports_history_tab_report_page_location_description_text);
        reportPageDateText = (TextView) reportPageView.findViewById(R.id.reports_history_tab_report_page_date_text);
        reportPageStatusText = (TextView) reportPageView.findViewById(R.id.reports_history_tab_report_page_status_text);
        reportPageImageLayout = (RelativeLayout) reportPageView.findViewById(R.id.reports_history_tab_report_page_image_layout);
        reportPageImage = (ImageView) reportPageView.findViewById(R.id.reports_history_tab_report_page_image);
        reportPageNoImageTextLayout = (RelativeLayout) reportPageView.findViewById(R.id.reports_history_tab_report_page_no_image_text_layout);
    }

    /**
     * Appends one tappable row for a report to the home list; onPostExecute clears the list before
     * calling this for each report in order.
     */
    private void addReportToLayout(final Report report) {
        LinearLayout reportsListItemRootLayout = (LinearLayout) layoutInflater.inflate(R.layout.reports_list_item, null);
        RelativeLayout reportsListItemLayout = (RelativeLayout) reportsListItemRootLayout.findViewById(R.id.reports_list_item_layout);
        TextView municipalityLabel = (TextView) reportsListItemLayout.findViewById(R.id.reports_list_item_municipality_text);
        TextView localityLabel = (TextView) reportsListItemLayout.findViewById(R.id.reports_list_item_locality_text);
        TextView categoryLabel = (TextView) reportsListItemLayout.findViewById(R.id.reports_list_item_category_text);
        String municipality = report.getMunicipality();
        String address = report.getAddress();
        if(address == null) {
            address = "";
        }
        String locality = report.getLocality();
        if(locality == null) {
            locality = "";
        }
        // Example: address "Main 1" and locality "Town" give "Main 1", the separator, then "Town";
        // if both are null, only the separator is left.
        String fullLocality = new StringBuilder(address).append(ApplicationConstants.FULL_LOCALITY_SEPARATOR).append(locality).toString();
        String category = report.getCategory();
        // An empty municipality hides its label instead of showing a blank line; the category does
        // the same below.
        if(municipality != null && municipality.length() != 0) {
            municipalityLabel.setText(municipality);
        } else {
            municipalityLabel.setVisibility(View.GONE);
        }
        // Only the separator left means both address and locality are empty
        if(ApplicationConstants.FULL_LOCALITY_SEPARATOR.length() == fullLocality.length()) {
            localityLabel.setVisibility(View.GONE);
        } else {
            localityLabel.setText(fullLocality);
        }
        if(category != null && category.length() != 0) {
            categoryLabel.setText(category);
        } else {
            categoryLabel.setVisibility(View.GONE);
        }
        // The row keeps its own final report reference, so each row opens the report it was built
        // from.
        reportsListItemLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(!navigationPagesAnimator.isAnimating()) {
                    hideVirtualKeyboard();
                    selectedReport = report;
                    navigationPagesAnimator.animateToNextPage(currentPage, reportPage);
                    currentPage = reportPage;
                }
            }
        });
        homePageReportsListLayout.addView(reportsListItemRootLayout);
    }

    private class LoadReportsTask extends AsyncTask<Void, Void, Integer> {
        protected void onPreExecute() {
            // The dialog is indeterminate and not cancelable, so only onPostExecute or cancelTasks
            // dismisses it.
            loadingProgressDialog = ProgressDialog.show(MeldingenTabScreen.this, null, res.getString(R.string.loading_operation_progress_dialog_message), true, false);
        }

        /**
         * Any exception, not only a network one, is reported as NO_NETWORK and shown as the
         * network error dialog; SUCCESS means success.
         */
        protected Integer doInBackground(Void[] objects) {
            int result;
            try {
                IWebServicesManager webServicesManager = WebServicesManagerLoader.load(WebServicesManagersTypes.REAL_WEB_SERVICES_MANAGER);
                // The list is requested for the device identifier from getUDID, so each device
                // sees its own report history.
                reports = webServicesManager.obtainReportsList(getUDID());
                result = ApplicationConstants.SUCCESS;
            } catch(Exception e) {
                result = ApplicationConstants.NO_NETWORK;
            }
            return result;
        }

        protected void onPostExecute(Integer result) {
            loadingProgressDialog.dismiss();
            // doInBackground returns only SUCCESS or NO_NETWORK, so one of these two cases always
            // runs.
            switch (result) {
                case ApplicationConstants.SUCCESS:
                    taskCompleteState = TasksCompleteState.LOAD_REPORTS_SUCCESS;
                    // Old rows are removed before adding new ones so repeated loads do not
                    // duplicate entries; an empty result leaves the list empty.
                    if(homePageReportsListLayout.getChildCount() > 0) {
                        homePageReportsListLayout.removeAllViews();
                    }
                    for(int i = 0; i < reports.size(); i++) {
                        addReportToLayout(reports.get(i));
                    }
                    // The flag is cleared only after a successful load, so a failed load tries
                    // again on the next resume or return to the home page; commit writes the
                    // change synchronously.
                    preferencesEditor.putBoolean(ApplicationConstants.PREFERENCES_UPDATE_REPORTS_LIST, false);
                    preferencesEditor.commit();
                    break;

                case ApplicationConstants.NO_NETWORK:
                    taskCompleteState = TasksCompleteState.LOAD_REPORTS_NO_NETWORK;
                    showInformationDialog(res.getString(R.string.information_dialog_network_error_title), res.getString(R.string.information_dialog_network_error_content), false, true, true, false, null);
                    break;
            }
        }
    }

    /**
     * Fetches the selected report's image and then switches the detail page between the picture
     * and the no-image text.
     */
    private class LoadReportImageTask extends AsyncTask<Void, Void, Integer> {
        protected void onPreExecute() {
            loadingProgressDialog = ProgressDialog.show(MeldingenTabScreen.this, null, res.getString(R.string.loading_operation_progress_dialog_message), true, false);
        }

        protected Integer doInBackground(Void[] objects) {
            int result;
            try {
                IWebServicesManager webServicesManager = WebServicesManagerLoader.load(WebServicesManagersTypes.REAL_WEB_SERVICES_MANAGER);
                // Any exception from the loader or the request is turned into NO_NETWORK below,
                // exactly as in LoadReportsTask.
                webServicesManager.obtainReportImage(selectedReport);
                result = ApplicationConstants.SUCCESS;
            } catch(Exception e) {
                result = ApplicationConstants.NO_NETWORK;
            }
            return result;
        }

        protected void onPostExecute(Integer result) {
            loadingProgressDialog.dismiss();
            switch (result) {
                case ApplicationConstants.SUCCESS:
                    taskCompleteState = TasksCompleteState.LOAD_REPORT_IMAGE_SUCCESS;
                    // A report that claims an image but came without its bitmap shows the no-image
                    // text, so the previous report's picture is never shown.
                    boolean hasImage = selectedReport.hasImage() && selectedReport.getImage() != null;
                    Bitmap reportImage = selectedReport.getImage();
                    // Exactly one of the image area and the no-image text is visible.
                    reportPageImageLayout.setVisibility(hasImage ? View.VISIBLE : View.GONE);
                    reportPageNoImageTextLayout.setVisibility(!hasImage ? View.VISIBLE : View.GONE);
                    if(hasImage && reportImage != null) {
                        reportPageImage.setImageBitmap(reportImage);
                    }
                    break;

                case ApplicationConstants.NO_NETWORK:
                    taskCompleteState = TasksCompleteState.LOAD_REPORT_IMAGE_NO_NETWORK;
                    // The retry button then starts a new LoadReportImageTask for the same
                    // selectedReport, because the detail page is still in front.
                    showInformationDialog(res.getString(R.string.information_dialog_network_error_title), res.getString(R.string.information_dialog_network_error_content), false, true, true, false, null);
                    break;
            }
        }
    }
}

package com.elvetec.burgerconnect.view.screens.tabs;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetec.burgerconnect.Cache;
import com.elvetec.burgerconnect.ColorizeViews;
import com.elvetec.burgerconnect.R;
import com.elvetec.burgerconnect.entities.QuestionComplaint;
import com.elvetec.burgerconnect.logic.backend.IWebServicesManager;
import com.elvetec.burgerconnect.logic.backend.WebServicesManagerLoader;
import com.elvetec.burgerconnect.logic.backend.WebServicesManagersTypes;
import com.elvetec.burgerconnect.utilities.ApplicationConstants;
import com.elvetec.burgerconnect.view.AlphabeticListArrayAdapter;
import com.elvetec.burgerconnect.view.InformationActivity;
import com.elvetec.burgerconnect.view.TasksCompleteState;
import com.elvetec.burgerconnect.view.listeners.InformationDialogButtonsClickAdapter;
import com.elvetec.burgerconnect.view.navigation.INavigationBarButtonsStates;
import com.elvetec.burgerconnect.view.navigation.NavigationBarController;
import com.elvetec.burgerconnect.view.navigation.NavigationPage;
import com.elvetec.burgerconnect.view.navigation.NavigationPagesAnimator;
import com.elvetec.burgerconnect.view.navigation.listeners.NavigationBarButtonsClickAdapter;
import com.elvetec.burgerconnect.view.navigation.listeners.NavigationPagesEventAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@SuppressWarnings("deprecation")
public class KlachtTabScreen extends InformationActivity implements View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener {

	private ImageView homePageLogoImage;
	private HorizontalScrollView homePageLogoImageScrollLayout;
	private RelativeLayout homePageMunicipalityButtonLayout;
	private TextView homePageMunicipalityText;
	private ProgressBar homePageMunicipalityProgressBar;
	

	private EditText voornaamEditField;
	private EditText voorvoegselsEditField;
	private EditText gebNaamEditField;
	private EditText postcodeEditField;
	private EditText huisnEditField;
	private EditText huislEditField;
	private EditText huisntEditField;
	private EditText straatEditField;
	private EditText plaatsEditField;
	private EditText homePageEmailEditField;
	private EditText homePagePhoneEditField;

	private EditText homePageSubjectEditField;
	private EditText homePageContentEditField;

	private ScrollView homePageScrollView;

	private ListView municipalitiesListView;
	private NavigationPage municipalitiesListPage;
	private View municipalitiesListPageView;
	private NavigationPage homePage;
	private View homePageView;
	private NavigationPage currentPage;

	/**
	 * Klachten job.
	 */
	private PostComplaintTask postComplaintTask;

	/**
	 * Preferences.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;

	/**
	 * Location updates broadcast intents and receiver.
	 */
	private IntentFilter locationUpdatesBroadcastIntentFilter;
	private BroadcastReceiver locationUpdatesBroadcastReceiver;

	
	private IntentFilter backButtonBroadcastIntentFilter;
	private BroadcastReceiver backButtonBroadcastReceiver;

	
	private Animation logoImageAnimation;

	
	private ArrayList<String> municipalities;

	
	private ProgressDialog postComplaintProgressDialog;

	
	private FrameLayout pagesContentFrame;
	private NavigationPagesAnimator navigationPagesAnimator;

	private NavigationBarController navigationBarController;

	private TasksCompleteState taskCompleteState;

	private String userMunicipality;
	private String userLocality;
	/** The municipality last read from the preferences in onResume. */
	private String storedMunicipality;

	
	public KlachtTabScreen() {
		super();

		taskCompleteState = TasksCompleteState.NONE;

		locationUpdatesBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
				String intentAction = intent.getAction();
				
				// These three actions match the intent filter built in onCreate. The receiver is
				// registered only between onResume and onPause, so broadcasts sent while the
				// screen is paused are missed. onResume reloads the stored municipality to make up
				// for that.
				if (ApplicationConstants.LOCATION_MANAGEMENT_SERVICE_START_UPDATING_INTENT_ACTION.equals(intentAction)) {
					homePageMunicipalityText.setText("");
					homePageMunicipalityProgressBar.setVisibility(View.VISIBLE);
				} else if (ApplicationConstants.LOCATION_MANAGEMENT_SERVICE_UPDATED_INTENT_ACTION.equals(intentAction)) {
					// The state is recorded before the dialog code runs, so a later try-again or
					// OK click is routed by the latest event, whether a location update or a post.
					taskCompleteState = TasksCompleteState.DETERMINE_MUNICIPALITY_SUCCESS;
					
					homePageMunicipalityProgressBar.setVisibility(View.GONE);
					// The location service passes its result through the shared preferences, not
					// through intent extras, so both values are read back from the same keys
					// onResume uses.
					userMunicipality = preferences.getString(ApplicationConstants.PREFERENCES_MUNICIPALITY_KEY, "");
					userLocality = preferences.getString(ApplicationConstants.PREFERENCES_LOCALITY_KEY, "");
					homePageMunicipalityText.setText(userMunicipality);
				} else if(ApplicationConstants.LOCATION_MANAGEMENT_SERVICE_NETWORK_ERROR_INTENT_ACTION.equals(intentAction)) {
					// The try-again button on this dialog sends UPDATE_LOCATION_AGAIN, as set up
					// in onTryAgainButtonClick.
					taskCompleteState = TasksCompleteState.DETERMINE_MUNICIPALITY_NO_NETWORK;
					
					// Show the dialog.
					showInformationDialog(res.getString(R.string.information_dialog_network_error_title), res.getString(R.string.information_dialog_network_error_content), false, true, true, false, null);
				}
			}
		};
		
		backButtonBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
				// A back-button press can also arrive as a broadcast, presumably from a host or
				// tab container. It is handled exactly like the device key.
				if (ApplicationConstants.BACK_BUTTON_PRESSED_INTENT_ACTION.equals(intent.getAction())) {
					onDeviceBackButtonClick();
				}
			}
		};
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_tab_content);

        // Use custom colors.
		ColorizeViews.changeDefault(findViewById(R.id.top_wrapper), 0);

        // Add the on click listeners for the dialog buttons.
		setInformationDialogButtonsClickListener(informationDialogButtonsOnClickAdapter);
		
		// Hide the steps progress root view.
		findViewById(R.id.steps_progress_root_layout).setVisibility(View.GONE);

		// Initialize the navigation bar controller.
		navigationBarController = new NavigationBarController(findViewById(R.id.navigation_bar_layout));
		navigationBarController.setNavigationButtonsClickListener(navigationButtonsClickAdapter);

		// Initialize the pages content frame.
		pagesContentFrame = (FrameLayout) findViewById(R.id.pages_content_frame);

		// Initialize the navigation pages animator.
		navigationPagesAnimator = new NavigationPagesAnimator(pagesContentFrame, navigationBarController);
		navigationPagesAnimator.setNavigationPagesEventListener(navigationPagesEventAdapter);

		// Get the preferences.
		preferences = getSharedPreferences(ApplicationConstants.APPLICATION_PREFERENCES_FILE_NAME, MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		
		// Create the navigation pages.
		createNavigationPages();
		
		// Load the pages widgets.
		loadNavigationPagesWidgets();
		
		// Load the animations.
		loadAnimations();

        // Create the location updates broadcast intent filter.
		locationUpdatesBroadcastIntentFilter = new IntentFilter();
		locationUpdatesBroadcastIntentFilter.addAction(ApplicationConstants.LOCATION_MANAGEMENT_SERVICE_START_UPDATING_INTENT_ACTION);
		locationUpdatesBroadcastIntentFilter.addAction(ApplicationConstants.LOCATION_MANAGEMENT_SERVICE_UPDATED_INTENT_ACTION);
		locationUpdatesBroadcastIntentFilter.addAction(ApplicationConstants.LOCATION_MANAGEMENT_SERVICE_NETWORK_ERROR_INTENT_ACTION);
		
		backButtonBroadcastIntentFilter = new IntentFilter(ApplicationConstants.BACK_BUTTON_PRESSED_INTENT_ACTION);

        // Display the home page.
		navigationPagesAnimator.goToHomePage(homePage);
		currentPage = homePage;
		
		homePageLogoImage.startAnimation(logoImageAnimation);
	}	

	
	@Override
	protected void onResume() {
		super.onResume();

		// The values are refreshed on every resume, because the location service may have written
		// new values while this screen was paused.
		userLocality = preferences.getString(ApplicationConstants.PREFERENCES_LOCALITY_KEY, "");
		// A municipality picked from the list stays until the stored one changes.
		if (!preferences.getString(ApplicationConstants.PREFERENCES_MUNICIPALITY_KEY, "").equals(storedMunicipality)) {
			storedMunicipality = preferences.getString(ApplicationConstants.PREFERENCES_MUNICIPALITY_KEY, "");
			userMunicipality = storedMunicipality;
		}
		homePageMunicipalityText.setText(userMunicipality);
		
		// Register the locations updates broadcast receiver.
		registerReceiver(locationUpdatesBroadcastReceiver, locationUpdatesBroadcastIntentFilter);

		registerReceiver(backButtonBroadcastReceiver, backButtonBroadcastIntentFilter);

		// The contact fields are refilled on each resume from the values that onFocusChange saved.
		// onPause blurs the field being typed in, so its text is saved too.
		voornaamEditField.setText(preferences.getString(ApplicationConstants.PREFERENCES_CONTACT_VOORNAMEN, ""));
		voorvoegselsEditField.setText(preferences.getString(ApplicationConstants.PREFERENCES_CONTACT_VOORVOEGSEL, ""));
		gebNaamEditField.setText(preferences.getString(ApplicationConstants.PREFERENCES_CONTACT_NAME, ""));
		postcodeEditField.setText(preferences.getString(ApplicationConstants.PREFERENCES_CONTACT_POSTCODE, ""));
		huisnEditField.setText(preferences.getString(ApplicationConstants.PREFERENCES_CONTACT_HUISNUMMER, ""));
		huislEditField.setText(preferences.getString(ApplicationConstants.PREFERENCES_CONTACT_HUISLETTER, ""));
		huisntEditField.setText(preferences.getString(ApplicationConstants.PREFERENCES_CONTACT_HUISNUMMERTOEVOEGING, ""));
		straatEditField.setText(preferences.getString(ApplicationConstants.PREFERENCES_CONTACT_STRAAT, ""));
		plaatsEditField.setText(preferences.getString(ApplicationConstants.PREFERENCES_CONTACT_WOONPLAATS, ""));
		homePageEmailEditField.setText(preferences.getString(ApplicationConstants.PREFERENCES_CONTACT_EMAIL, ""));
		homePagePhoneEditField.setText(preferences.getString(ApplicationConstants.PREFERENCES_CONTACT_PHONE, ""));

	}

    @Override
    protected void onPause() {
        super.onPause();

        // Blurring the focused field lets onFocusChange save what was typed in it.
        if (getCurrentFocus() != null) {
            getCurrentFocus().clearFocus();
        }

        // Unregister the location updates broadcast receiver.
        unregisterReceiver(locationUpdatesBroadcastReceiver);
        unregisterReceiver(backButtonBroadcastReceiver);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		
		// We handle the on device back button click event by ourselves.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			onDeviceBackButtonClick();
			
			result = true;
		} else {
			// Handle other buttons as usual.
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}

    /**
     * Called on device back button click. There are different actions that will be taken depends on the current visible page. 
     */
    private void onDeviceBackButtonClick() {
    	// Input is ignored while a page transition runs, so that currentPage cannot drift out of
    	// step with the animator.
    	if (!navigationPagesAnimator.isAnimating()) {
			hideVirtualKeyboard();
			
    		if (isInformationDialogShowing()) {
    			dismissInformationDialog();
    		} else {
        		// Perform actions according to the currently visible page. 
        		switch (currentPage.getID()) {
        			// Only the municipality list has a parent page. Any other page is treated as
        			// the root, and back closes the activity.
        			case R.layout.municipalities_list_page: navigationPagesAnimator.animateToPreviousPage(currentPage, homePage); currentPage = homePage; break;
        			
                    // If this screen is on root, handle the click as usual.
        			default: finish(); break;
    			}
    		}
    	}
    }

    @Override
    protected void onDestroy() {
        // Cancel all tasks.
		cancelTasks();
		
		super.onDestroy();
	}
	
	/**
	 * Canceling all tasks.
	 */
	private void cancelTasks() {
		// Only a task that is still running is cancelled. It is cancelled without interrupting, so
		// a request already under way may still finish, and onPostExecute is then skipped.
		if (postComplaintTask != null) {
			AsyncTask.Status postComplaintTaskStatus = postComplaintTask.getStatus();
			
			if (AsyncTask.Status.RUNNING == postComplaintTaskStatus) {
				postComplaintTask.cancel(false);
				// onPostExecute is skipped, so its progress dialog is dismissed here.
				postComplaintProgressDialog.dismiss();
			}
		}
	}


	private void createNavigationPages() {
		// Inflate the pages content.
		homePageView = layoutInflater.inflate(R.layout.complaint_tab_home_page, null);

		// Create the pages.
		homePage = new NavigationPage(R.layout.complaint_tab_home_page, homePageView, getString(R.string.complaint_tab_home_page_title), INavigationBarButtonsStates.NAVIGATION_BAR_RIGHT_BUTTON, null, getString(R.string.navigation_bar_send_button_title), null);
		
		// Inflate the pages content.
		municipalitiesListPageView = layoutInflater.inflate(R.layout.municipalities_list_page, null);

		// Create the pages.
		municipalitiesListPage = new NavigationPage(R.layout.municipalities_list_page, municipalitiesListPageView, getString(R.string.municipalities_list_page_title), INavigationBarButtonsStates.NAVIGATION_BAR_BACK_BUTTON, null, null, getString(R.string.navigation_bar_back_button_title));
	}

    private void loadNavigationPagesWidgets() {
    	// Get a reference to views and add default listeners.
		homePageScrollView = (ScrollView) homePageView;
		
		homePageLogoImage = (ImageView) homePageView.findViewById(R.id.complaint_tab_home_page_logo_image);
		if (Cache.skin.klaHeader != null) {
			homePageLogoImage.setImageBitmap(Cache.skin.klaHeader);
		}

		homePageLogoImageScrollLayout = (HorizontalScrollView) homePageView.findViewById(R.id.complaint_tab_home_page_logo_image_scroll_layout);
		homePageLogoImageScrollLayout.setHorizontalScrollBarEnabled(false);
		homePageLogoImageScrollLayout.setSmoothScrollingEnabled(true);

		homePageMunicipalityButtonLayout = (RelativeLayout) homePageView.findViewById(R.id.complaint_tab_home_page_municipality_button_layout);

		homePageMunicipalityText = (TextView) homePageView.findViewById(R.id.complaint_tab_home_page_municipality_button_value_text);
		homePageMunicipalityProgressBar = (ProgressBar) homePageView.findViewById(R.id.complaint_tab_home_page_municipality_button_progress_bar);

		voornaamEditField = (EditText) homePageView.findViewById(R.id.complaint_tab_home_page_voornamen_edit_field);
		voorvoegselsEditField = (EditText) homePageView.findViewById(R.id.complaint_tab_home_page_voorvoeg_edit_field);
		gebNaamEditField = (EditText) homePageView.findViewById(R.id.complaint_tab_home_page_gebnaam_edit_field);
		postcodeEditField = (EditText) homePageView.findViewById(R.id.complaint_tab_home_page_postcode_edit_field);
		huisnEditField = (EditText) homePageView.findViewById(R.id.complaint_tab_home_page_huisn_edit_field);
		huislEditField = (EditText) homePageView.findViewById(R.id.complaint_tab_home_page_huisl_edit_field);
		huisntEditField = (EditText) homePageView.findViewById(R.id.complaint_tab_home_page_huisnt_edit_field);
		straatEditField = (EditText) homePageView.findViewById(R.id.complaint_tab_home_page_straat_edit_field);
		plaatsEditField = (EditText) homePageView.findViewById(R.id.complaint_tab_home_page_woon_edit_field);
		homePageEmailEditField = (EditText) homePageView.findViewById(R.id.complaint_tab_home_page_email_edit_field);
		homePagePhoneEditField = (EditText) homePageView.findViewById(R.id.complaint_tab_home_page_phone_edit_field);

		// Add edit fields that uses the virtual keyboard to the list later be used for closing the virtual keyboard.
		addEditField(voornaamEditField);
		addEditField(voorvoegselsEditField);
		addEditField(gebNaamEditField);
		addEditField(postcodeEditField);
		addEditField(huisnEditField);
		addEditField(huislEditField);
		addEditField(huisntEditField);
		addEditField(straatEditField);
		addEditField(plaatsEditField);
		addEditField(homePageEmailEditField);
		addEditField(homePagePhoneEditField);


		homePageSubjectEditField = (EditText) homePageView.findViewById(R.id.complaint_tab_home_page_subject_edit_field);
		addEditField(homePageSubjectEditField);

		homePageContentEditField = (EditText) homePageView.findViewById(R.id.complaint_tab_home_page_description_edit_field);
		addEditField(homePageContentEditField);
		
		municipalitiesListView = (ListView) municipalitiesListPageView.findViewById(R.id.municipalities_list_view);
		
		// Get the municipalities list and create the adapter for it.
		String[] municipalitiesArray = res.getStringArray(R.array.municipalities);
		// The resource array is copied into an ArrayList and sorted so the alphabetic adapter gets
		// sorted data. onItemClick then indexes this same list by position, so its order must
		// match the order of the adapter.
		municipalities = new ArrayList<String>(Arrays.asList(municipalitiesArray));
		Collections.sort(municipalities);
		
		AlphabeticListArrayAdapter<String> alphabeticListArrayAdapter = new AlphabeticListArrayAdapter<String>(this, R.layout.municipalities_list_item, municipalities);
		municipalitiesListView.setAdapter(alphabeticListArrayAdapter);
		
        // Add the listeners.
        homePageMunicipalityButtonLayout.setOnClickListener(this);
        voornaamEditField.setOnFocusChangeListener(this);
		voorvoegselsEditField.setOnFocusChangeListener(this);
		gebNaamEditField.setOnFocusChangeListener(this);
		postcodeEditField.setOnFocusChangeListener(this);
		huisnEditField.setOnFocusChangeListener(this);
		huislEditField.setOnFocusChangeListener(this);
		huisntEditField.setOnFocusChangeListener(this);
		straatEditField.setOnFocusChangeListener(this);
		plaatsEditField.setOnFocusChangeListener(this);
		homePageEmailEditField.setOnFocusChangeListener(this);
		homePagePhoneEditField.setOnFocusChangeListener(this);
		
		municipalitiesListView.setOnItemClickListener(this);
    }
    
    private void loadAnimations() {
    	// Create the logo image animation.
		Drawable logoImageDrawable = getResources().getDrawable(R.drawable.photo_new_klacht);
		int logoImageWidth = logoImageDrawable.getIntrinsicWidth();
		int screenWidth = defaultDisplay.getWidth();
		// The logo is scrolled by the part that is wider than the screen, for example 900 px wide
		// on a 480 px screen gives a 420 px pan. If the image is narrower than the screen, the pan
		// is clamped to 0 so it never moves right.
		int widthDifference = logoImageWidth - screenWidth;
		
		if (widthDifference < 0) {
			widthDifference = 0;
		}
		
		logoImageAnimation = new TranslateAnimation(0, -widthDifference, 0, 0);
		// fillAfter keeps the logo at its final offset when the 6-second pan ends, instead of
		// snapping back.
		logoImageAnimation.setFillAfter(true);
		logoImageAnimation.setDuration(ApplicationConstants.TRANSLATING_TAB_LOGO_IMAGE_ANIMATION_DURATION);
    } 

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v) {
        // Handle listeners callbacks according to the current visible page.
		if (!navigationPagesAnimator.isAnimating()) {
    		hideVirtualKeyboard();
    		
    		switch (v.getId()) {
    			case R.id.complaint_tab_home_page_municipality_button_layout: navigationPagesAnimator.animateToNextPage(currentPage, municipalitiesListPage); currentPage = municipalitiesListPage; break;
    		}
		}
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnFocusChangeListener#onFocusChange(android.view.View, boolean)
     */
    public void onFocusChange(View v, boolean hasFocus) {
    	switch (v.getId()) {
    		case R.id.complaint_tab_home_page_voornamen_edit_field:
    			// When the field loses focus, store the trimmed value in the preferences.
                if (!hasFocus) {
					String content = voornaamEditField.getText().toString().trim();
					preferencesEditor.putString(ApplicationConstants.PREFERENCES_CONTACT_VOORNAMEN,content);
					// commit writes synchronously, so the value is already stored if the activity
					// is paused straight away.
					preferencesEditor.commit();
                    if (content.length() != voornaamEditField.length()) {

                        voornaamEditField.setText(content	);
                    }
                }
				break;
			case R.id.complaint_tab_home_page_voorvoeg_edit_field:
				if (!hasFocus) {

					String content = voorvoegselsEditField.getText().toString().trim();
					preferencesEditor.putString(ApplicationConstants.PREFERENCES_CONTACT_VOORVOEGSEL,content);
					preferencesEditor.commit();
					if (content.length() != voorvoegselsEditField.length()) {
						voorvoegselsEditField.setText(content	);
					}
				}
				break;
			case R.id.complaint_tab_home_page_gebnaam_edit_field:
				if (!hasFocus) {
					String content = gebNaamEditField.getText().toString().trim();
					preferencesEditor.putString(ApplicationConstants.PREFERENCES_CONTACT_NAME,content);
					preferencesEditor.commit();
					if (content.length() != gebNaamEditField.length()) {
						gebNaamEditField.setText(content	);
					}
				}
				break;
			case R.id.complaint_tab_home_page_postcode_edit_field:
				if (!hasFocus) {
					String content = postcodeEditField.getText().toString().trim();
					preferencesEditor.putString(ApplicationConstants.PREFERENCES_CONTACT_POSTCODE,content);
					preferencesEditor.commit();
					if (content.length() != postcodeEditField.length()) {
						postcodeEditField.setText(content	);
					}
				}
				break;
			case R.id.complaint_tab_home_page_huisn_edit_field:
				if (!hasFocus) {
					String content = huisnEditField.getText().toString().trim();
					preferencesEditor.putString(ApplicationConstants.PREFERENCES_CONTACT_HUISNUMMER,content);
					preferencesEditor.commit();
					if (content.length() != huisnEditField.length()) {
						huisnEditField.setText(content	);
					}
				}
				break;
			case R.id.complaint_tab_home_page_huisl_edit_field:
				if (!hasFocus) {
					String content = huislEditField.getText().toString().trim();
					preferencesEditor.putString(ApplicationConstants.PREFERENCES_CONTACT_HUISLETTER,content);
					preferencesEditor.commit();
					if (content.length() != huislEditField.length()) {
						huislEditField.setText(content	);
					}
				}
				break;
			case R.id.complaint_tab_home_page_huisnt_edit_field:
				if (!hasFocus) {
					String content = huisntEditField.getText().toString().trim();
					preferencesEditor.putString(ApplicationConstants.PREFERENCES_CONTACT_HUISNUMMERTOEVOEGING,content);
					preferencesEditor.commit();
					if (content.length() != huisntEditField.length()) {
						huisntEditField.setText(content	);
					}
				}
				break;
			case R.id.complaint_tab_home_page_straat_edit_field:
				if (!hasFocus) {
					String content = straatEditField.getText().toString().trim();
					preferencesEditor.putString(ApplicationConstants.PREFERENCES_CONTACT_STRAAT,content);
					preferencesEditor.commit();
					if (content.length() != straatEditField.length()) {
						straatEditField.setText(content	);
					}
				}
				break;
			case R.id.complaint_tab_home_page_woon_edit_field:
				if (!hasFocus) {
					String content = plaatsEditField.getText().toString().trim();
					preferencesEditor.putString(ApplicationConstants.PREFERENCES_CONTACT_WOONPLAATS,content);
					preferencesEditor.commit();
					if (content.length() != plaatsEditField.length()) {
						plaatsEditField.setText(content	);
					}
				}
				break;
			case R.id.complaint_tab_home_page_phone_edit_field:
				if (!hasFocus) {
					String content = homePagePhoneEditField.getText().toString().trim();
					preferencesEditor.putString(ApplicationConstants.PREFERENCES_CONTACT_PHONE,content);
					preferencesEditor.commit();
					if (content.length() != homePagePhoneEditField.length()) {
						homePagePhoneEditField.setText(content	);
					}
				}
				break;
			case R.id.complaint_tab_home_page_email_edit_field:
				if (!hasFocus) {
					String content = homePageEmailEditField.getText().toString().trim();
					preferencesEditor.putString(ApplicationConstants.PREFERENCES_CONTACT_EMAIL,content);
					preferencesEditor.commit();
					if (content.length() != homePageEmailEditField.length()) {
						homePageEmailEditField.setText(content	);
					}
				}
				break;
    	}
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Deal with list items clicks only when the view is not animating.
		if (!navigationPagesAnimator.isAnimating()) {
    		hideVirtualKeyboard();
    		
    		// Find out the selected municipality and display it.
			String newMunicipality = municipalities.get(position);
			
			// userMunicipality must not be null here. onResume always sets it from the
			// preferences, with "" as the default, before the list can be shown.
			if (!userMunicipality.equals(newMunicipality)) {
				userMunicipality = newMunicipality;
				homePageMunicipalityText.setText(userMunicipality);
			}

    		// Show the home page.
    		navigationPagesAnimator.animateToPreviousPage(currentPage, homePage);
    		currentPage = homePage;
		}
    }

    /**
     * Navigation page transitions events listener. In order to use this listener you should assign it to the navigation pages animator properly.
     *
     */
    private NavigationPagesEventAdapter navigationPagesEventAdapter = new NavigationPagesEventAdapter() {
        @Override
		public void onFrontPageEndShowing(NavigationPage frontPage) {
    		// Perform different actions according to the next visible page.
    		switch (frontPage.getID()) {
    			// Each time the home page becomes the front page, the subject and description are
    			// emptied and the form scrolls to the top. The contact fields stay filled because
    			// onResume reloads them from the preferences.
    			case R.layout.complaint_tab_home_page:

	    			// Clear the subject and description fields.
	    			homePageSubjectEditField.setText("");
					homePageContentEditField.setText("");
					homePageScrollView.smoothScrollTo(0, 0);
					
					break;
    		}
    	}
    };

    /**
     * Navigation bar buttons listener. Used to handle the navigation bar buttons click events.
     * In order to use this listener you should assign it to the navigation bar controller properly.
     *
     */
    private NavigationBarButtonsClickAdapter navigationButtonsClickAdapter = new NavigationBarButtonsClickAdapter() {
        @Override
		public void onRightNavigationButtonClick() {
        	// Check if the pages are animating right now. If they does, don't handle this click event.
    		if (!navigationPagesAnimator.isAnimating()) {
        		hideVirtualKeyboard();
            	
        		// Perform different tasks according to the current visible page in order to maintain data integrity.
        		switch (currentPage.getID()) {
        			case R.layout.complaint_tab_home_page:

						// If user has not selected a municipality yet, do not send the complaint to the WebService.
	    				if (userMunicipality.length() == 0) {
							
							// Alert the user.
							Toast.makeText(KlachtTabScreen.this, res.getString(R.string.select_municipality_notification_message), Toast.LENGTH_SHORT).show();

							// Display the municipalities list page.
							navigationPagesAnimator.animateToNextPage(currentPage, municipalitiesListPage);
							currentPage = municipalitiesListPage;
	    				} else {
		    				// Check that the name and an email address or phone number are filled.

							String voornamen = voornaamEditField.getText().toString();
							String voorvoegsels = voorvoegselsEditField.getText().toString();
							String gebname = gebNaamEditField.getText().toString();
							String postcode = postcodeEditField.getText().toString();
							String huisn = huisnEditField.getText().toString();
							String huisl = huislEditField.getText().toString();
							String huisnt = huisntEditField.getText().toString();
							String straat = straatEditField.getText().toString();
							String plaats = plaatsEditField.getText().toString();
							String email = homePageEmailEditField.getText().toString();
							String phone = homePagePhoneEditField.getText().toString();

							// The rule for contact details is a last name plus at least one of
							// email or phone. The values are read untrimmed, so a field holding
							// only spaces still passes if it never lost focus.
							if (gebname.length() != 0 && (email.length() != 0 || phone.length() !=0)) {
								String feedbackSubject = homePageSubjectEditField.getText().toString();
								if (feedbackSubject.length() != 0) {
									String feedbackContent = homePageContentEditField.getText().toString();
									
									if (feedbackContent.length() != 0) {
										// Create a new QuestionComplaint.
										QuestionComplaint complaint = new QuestionComplaint(QuestionComplaint.COMPLAINT);
										complaint.set(getUDID(), voornamen, voorvoegsels , gebname, postcode, huisn, huisl, huisnt, straat, plaats, email, phone, userLocality, userMunicipality, feedbackSubject, feedbackContent);

										postComplaintTask = new PostComplaintTask();
	        							postComplaintTask.execute(complaint);
									} else {
										// Alert the user should fill the description field only.
										Toast.makeText(KlachtTabScreen.this, res.getString(R.string.fill_complaint_notification_message), Toast.LENGTH_SHORT).show();
										// make the ScrollView scroll to the right position.
										homePageScrollView.smoothScrollTo(0, defaultDisplay.getHeight());
									}
								} else {
									// Alert the user should fill the subject and description.
									Toast.makeText(KlachtTabScreen.this, res.getString(R.string.fill_subject_notification_message), Toast.LENGTH_SHORT).show();

									// make the ScrollView scroll to the right position.
									homePageScrollView.smoothScrollTo(0, defaultDisplay.getHeight());
								}
							} else {
								// Alert the user should fill his name and his email, phone only.
								Toast.makeText(KlachtTabScreen.this, res.getString(R.string.fill_contact_information_notification_message), Toast.LENGTH_SHORT).show();

								// make the ScrollView scroll to the right position.
								homePageScrollView.smoothScrollTo(0, homePageContentEditField.getBottom());
							}

							}
		    			
							break;
	    		}
    		}
    	}
    };
	
    /**
     * Information dialog buttons OnClickListener. Used to handle the information dialog buttons click events.
     * In order to use this listener you should assign it to the 'InformationActivity' object using
     * the 'setInformationDialogButtonsClickListener()' method.
     *
     */
    private InformationDialogButtonsClickAdapter informationDialogButtonsOnClickAdapter = new InformationDialogButtonsClickAdapter() {
        @Override
        public void onTryAgainButtonClick() {
            // Do different tasks according to the current stage of the tasks complete state.
        	switch (taskCompleteState) {
    			// A retry after a failed post sends the form again, as the send button does.
    			case POST_NO_NETWORK: navigationButtonsClickAdapter.onRightNavigationButtonClick(); break;
    			case DETERMINE_MUNICIPALITY_NO_NETWORK: sendBroadcast(new Intent(ApplicationConstants.UPDATE_LOCATION_AGAIN_INTENT_ACTION)); break;
			}
		}
        
        @Override
        public void onOKButtonClick() {
            // Perform different action depending on the current stage of the tasks complete state.
        	switch (taskCompleteState) {
    			// goToHomePage makes the navigation animator raise onFrontPageEndShowing for the
    			// home page, which clears the subject and description once a complaint has been
    			// sent.
    			case POST_SUCCESS: navigationPagesAnimator.goToHomePage(homePage); currentPage = homePage; break;
			}
		}
	};

    /**
     * Send the complaint to the backend, asynchronously.
     *
     */
    private class PostComplaintTask extends AsyncTask<QuestionComplaint, Void, Integer> {
        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            // Show the progress dialog.
        	postComplaintProgressDialog = ProgressDialog.show(KlachtTabScreen.this, null, res.getString(R.string.posting_operation_progress_dialog_message), true, false);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Integer doInBackground(QuestionComplaint... args) {
        	// NONE means nothing to post. It reaches onPostExecute but matches no case there, so
        	// taskCompleteState stays as it was.
        	if (args.length == 0) {
        		// Nothing to post.
            	return ApplicationConstants.NONE;
        	} else {
	        	// Only the first complaint is posted, and any others passed in are ignored.
	        	QuestionComplaint complaint = args[0];
	        	
	        	// Get the real web services manager.
	    		IWebServicesManager webServicesManager = WebServicesManagerLoader.load(WebServicesManagersTypes.REAL_WEB_SERVICES_MANAGER);
	    		
	    		try {
	    			// Post the complaint.
					webServicesManager.postQuestionComplaint(complaint);
				} catch (Exception e) {
					// In case of error, return with an error, no need really to disclose the reason.
	    			return ApplicationConstants.NO_NETWORK;
				}
	    		
	    		return ApplicationConstants.SUCCESS;
	    	}
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPostExecute(Result)
         */
        @Override
        protected void onPostExecute(Integer result) {
            // Dismiss the progress dialog.
        	postComplaintProgressDialog.dismiss();
        	
        	// Take different actions according to the response code received.
        	switch (result) {
        		// Only SUCCESS and NO_NETWORK are handled: SUCCESS records POST_SUCCESS so the OK
        		// button returns to the home page, and NO_NETWORK records POST_NO_NETWORK so the
        		// try-again button knows to repost.
        		case ApplicationConstants.SUCCESS: taskCompleteState = TasksCompleteState.POST_SUCCESS; showInformationDialog(res.getString(R.string.information_dialog_success_complaint_post_title), res.getString(R.string.information_dialog_success_complaint_post_content), false, true, false, false, null); break;
        		case ApplicationConstants.NO_NETWORK: taskCompleteState = TasksCompleteState.POST_NO_NETWORK; showInformationDialog(res.getString(R.string.information_dialog_network_error_title), res.getString(R.string.information_dialog_network_error_content), false, false, true, true, null); break;
			}
        }
    }
}

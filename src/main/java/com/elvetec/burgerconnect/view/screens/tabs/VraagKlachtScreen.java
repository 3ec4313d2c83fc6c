/*
 * Runs a two-page form screen for sending a question or a complaint with the sender's contact
 * details and municipality. The right navigation button checks the form and starts
 * PostQuestionTask, which posts in the background and shows a result dialog. taskCompleteState
 * holds the last outcome of a post or a location broadcast, so the dialog buttons know whether to
 * resend, ask for a new location, or return to the home page. Contact fields are saved to shared
 * preferences when they lose focus and restored in onResume. The municipality comes from
 * preferences, from location broadcasts, or from a tap on the sorted list page.
 */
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
import android.view.MotionEvent;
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetec.burgerconnect.Cache;
import com.elvetec.burgerconnect.ColorizeViews;
import com.elvetec.burgerconnect.R;
import com.elvetec.burgerconnect.SegmentedRadioGroup;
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

/**
 * The activity is its own listener for four things: the municipality button click, focus loss on
 * the contact fields, taps in the municipality list, and changes on the question/complaint segment
 * control.
 */
public class VraagKlachtScreen extends InformationActivity implements View.OnClickListener, View.OnFocusChangeListener,
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Created in onPreExecute and dismissed in onPostExecute or cancelTasks; it stays null until
	 * the first post starts.
	 */
	private ProgressDialog postQuestionProgressDialog;

	/**
	 * Root of the inflated home page; loadNavigationPagesWidgets casts it to ScrollView, so the
	 * layout's root must be a ScrollView.
	 */
	private View homePageView;
	private ScrollView homePageScrollView;
	private ImageView homePageLogoImage;
	/**
	 * Looked up only when the logo image exists; otherwise it stays null and its setup is skipped.
	 */
	private HorizontalScrollView homePageLogoImageScrollLayout;
	private RelativeLayout homePageMunicipalityButtonLayout;
	private TextView homePageMunicipalityText;
	private ProgressBar homePageMunicipalityProgressBar;
	private EditText homePageVoornamenEditField;
	private EditText homePageVoorvoegselEditField;
	private EditText homePageGeboorteNaamEditField;
	private EditText homePagePostcodeEditField;
	private EditText homePageHuisnummerEditField;
	private EditText homePageHuisletterEditField;
	private EditText homePageHuisnummerToevoegingEditField;
	private EditText homePageStraatnaamEditField;
	private EditText homePageWoonplaatsEditField;
	private EditText homePageEmailEditField;
	private EditText homePagePhoneEditField;
	private EditText homePageSubjectEditField;
	private EditText homePageContentEditField;

	/**
	 * Container that the pages animator places both pages into.
	 */
	private FrameLayout pagesContentFrame;

	private View municipalitiesListPageView;

	private ListView municipalitiesListView;

	private Animation logoImageAnimation;

	private NavigationBarController navigationBarController;
	private NavigationPagesAnimator navigationPagesAnimator;
	/**
	 * Every handler switches on currentPage.getID(), so each call to the animator is followed by
	 * updating this field to the page shown.
	 */
	private NavigationPage currentPage;
	private NavigationPage homePage;
	private NavigationPage municipalitiesListPage;

	private SharedPreferences preferences;
	/**
	 * One editor, reused for each commit in onFocusChange.
	 */
	private SharedPreferences.Editor preferencesEditor;

	/**
	 * Sorted copy of the municipalities string array; onItemClick indexes it by list position, so
	 * its order must match the order the list shows.
	 */
	private ArrayList<String> municipalities;

	private String userLocality;
	/**
	 * An empty string means no municipality has been chosen; the send check calls length() on it,
	 * so it is set in loadNavigationPagesWidgets before any button can be pressed.
	 */
	private String userMunicipality;
	/** The municipality last read from the preferences in onResume. */
	private String storedMunicipality;

	/**
	 * Only the latest task is kept; cancelTasks looks at this one alone.
	 */
	private PostQuestionTask postQuestionTask;

	/**
	 * Starts as NONE, so the dialog's OK and try-again buttons do nothing until a post or a
	 * location broadcast sets a state.
	 */
	private TasksCompleteState taskCompleteState = TasksCompleteState.NONE;

	// Location Updating
	private IntentFilter locationUpdatesBroadcastIntentFilter;
	/**
	 * Handles the three location actions: start clears the text and shows the spinner, updated
	 * reads the new values from preferences, and a network error shows a dialog whose retry asks
	 * for the location again.
	 */
	private BroadcastReceiver locationUpdatesBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();

			if (ApplicationConstants.LOCATION_MANAGEMENT_SERVICE_START_UPDATING_INTENT_ACTION.equals(intentAction)) {
				homePageMunicipalityText.setText("");
				homePageMunicipalityProgressBar.setVisibility(View.VISIBLE);
			} else if (ApplicationConstants.LOCATION_MANAGEMENT_SERVICE_UPDATED_INTENT_ACTION.equals(intentAction)) {
				// From here on, a try-again click no longer sends a location request, because
				// onTryAgainButtonClick acts only on the two no-network states.
				taskCompleteState = TasksCompleteState.DETERMINE_MUNICIPALITY_SUCCESS;

				homePageMunicipalityProgressBar.setVisibility(View.GONE);

				// As in onResume, the fallback is empty, so when no municipality is stored the send
				// check asks for one.
				userMunicipality = preferences.getString(ApplicationConstants.PREFERENCES_MUNICIPALITY_KEY, "");
				// This replaces any municipality picked from the list, because it reads straight
				// from preferences.
				userLocality = preferences.getString(ApplicationConstants.PREFERENCES_LOCALITY_KEY, "");
				homePageMunicipalityText.setText(userMunicipality);
			} else if (ApplicationConstants.LOCATION_MANAGEMENT_SERVICE_NETWORK_ERROR_INTENT_ACTION.equals(intentAction)) {
				taskCompleteState = TasksCompleteState.DETERMINE_MUNICIPALITY_NO_NETWORK;

				// The state set just above routes the dialog's try-again button to the
				// UPDATE_LOCATION_AGAIN broadcast in informationDialogButtonsOnClickAdapter.
				showInformationDialog(
						res.getString(R.string.information_dialog_network_error_title),
						res.getString(R.string.information_dialog_network_error_content),
						false, true, true, false, null
				);
			}
		}
	};

	// Back Button Pressing
	private IntentFilter backButtonBroadcastIntentFilter;
	/**
	 * Sends a broadcast back press through the same path as the device back key; it receives only
	 * between onResume and onPause.
	 */
	private BroadcastReceiver backButtonBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ApplicationConstants.BACK_BUTTON_PRESSED_INTENT_ACTION.equals(intent.getAction())) {
				onDeviceBackButtonClick();
			}
		}
	};

	/**
	 * Picks the dialog button's action from taskCompleteState, which the post task and the
	 * location receiver set before they show a dialog.
	 */
	private InformationDialogButtonsClickAdapter informationDialogButtonsOnClickAdapter = new InformationDialogButtonsClickAdapter() {
		@Override
		public void onTryAgainButtonClick() {
			switch (taskCompleteState) {
				case POST_NO_NETWORK:
					// A retry sends the form again, as the send button does.
					navigationButtonsClickAdapter.onRightNavigationButtonClick();
					break;
				case DETERMINE_MUNICIPALITY_NO_NETWORK: // Try again to get location updates
					// The location result comes back through locationUpdatesBroadcastReceiver,
					// which shows the spinner again on the start action.
					sendBroadcast(new Intent(ApplicationConstants.UPDATE_LOCATION_AGAIN_INTENT_ACTION));
					break;
				default:
					break;
			}
		}

		@Override
		public void onOKButtonClick() {
			switch (taskCompleteState) {
				case POST_SUCCESS:
					// A successful post returns to the home page, and currentPage is reset so that
					// later handlers see the home page.
					navigationPagesAnimator.goToHomePage(homePage);
					currentPage = homePage;
					break;
				default:
					break;
			}
		}
	};

	/**
	 * When the home page finishes showing at the front, the subject and message are cleared; the
	 * contact fields keep their text because it is stored in preferences.
	 */
	private NavigationPagesEventAdapter navigationPagesEventAdapter = new NavigationPagesEventAdapter() {
		@Override
		public void onFrontPageEndShowing(NavigationPage page) {
			switch (page.getID()) {
				case R.layout.question_tab_home_page:
					// Cleanup
					homePageSubjectEditField.setText("");
					homePageContentEditField.setText("");

					// Scroll to the top (so you can see the photo again)
					homePageScrollView.smoothScrollTo(0, 0);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Sends the form. Checks run in order (municipality, contact details, subject, message), and
	 * the first failure shows a toast and returns before anything is posted.
	 */
	private NavigationBarButtonsClickAdapter navigationButtonsClickAdapter = new NavigationBarButtonsClickAdapter() {
		@Override
		public void onRightNavigationButtonClick() {
			// Taps during a page animation are ignored so currentPage cannot drift from the page
			// on screen.
			if (navigationPagesAnimator.isAnimating()) {
				return;
			}

			hideVirtualKeyboard();

            switch (currentPage.getID()){
                case R.layout.question_tab_home_page:
                    // With no municipality the user is sent to the list page instead; after a
                    // pick, onItemClick returns to the home page, and the user presses send again.
                    if (userMunicipality.length() == 0) {
                        Toast.makeText(VraagKlachtScreen.this, res.getString(R.string.select_municipality_notification_message), Toast.LENGTH_SHORT).show();
                        navigationPagesAnimator.animateToNextPage(currentPage, municipalitiesListPage);
                        currentPage = municipalitiesListPage;
                        return;
                    }

                    // Get Values from EditText's
                    String voornamen = homePageVoornamenEditField.getText().toString();
                    String voorvoegsels = homePageVoorvoegselEditField.getText().toString();
                    String name = homePageGeboorteNaamEditField.getText().toString();
                    String postcode = homePagePostcodeEditField.getText().toString();
                    String huisnummer = homePageHuisnummerEditField.getText().toString();
                    String huisletter = homePageHuisletterEditField.getText().toString();
                    String huisnumToe = homePageHuisnummerToevoegingEditField.getText().toString();
                    String straat = homePageStraatnaamEditField.getText().toString();
                    String woonplaats = homePageWoonplaatsEditField.getText().toString();
                    String email = homePageEmailEditField.getText().toString();
                    String phone = homePagePhoneEditField.getText().toString();

                    // A birth name plus at least one way to reach the sender is required: name
                    // "Jansen" with email empty and phone filled passes, but name filled with both
                    // email and phone empty fails, as does an empty name.
                    if (name.length() == 0 || (email.length() == 0 && phone.length() == 0)) {
                        Toast.makeText(VraagKlachtScreen.this, res.getString(R.string.fill_contact_information_notification_message), Toast.LENGTH_SHORT).show();
                        homePageScrollView.smoothScrollTo(0, homePageContentEditField.getBottom());
                        return;
                    }

                    String subject = homePageSubjectEditField.getText().toString();
                    if (subject.length() == 0) {
                        Toast.makeText(VraagKlachtScreen.this, res.getString(R.string.fill_subject_notification_message), Toast.LENGTH_SHORT).show();
                        // The display height is used only as a large target; ScrollView limits
                        // smoothScrollTo to its maximum scroll, so the view moves to the end of
                        // the form.
                        homePageScrollView.smoothScrollTo(0, defaultDisplay.getHeight());
                        return;
                    }

                    String content = homePageContentEditField.getText().toString();
                    if (content.length() == 0) {
                        Toast.makeText(VraagKlachtScreen.this, res.getString(R.string.fill_question_notification_message), Toast.LENGTH_SHORT).show();
                        homePageScrollView.smoothScrollTo(0, defaultDisplay.getHeight());
                        return;
                    }

                    QuestionComplaint question;
                    // The flag comes from the segmented control.
                    if (isComplaint) {
                        question = new QuestionComplaint(QuestionComplaint.COMPLAINT);
                    } else {
                        question = new QuestionComplaint(QuestionComplaint.QUESTION);
                    }
                    // The arguments are positional strings, so their order must match
                    // QuestionComplaint.set.
                    question.set(getUDID(), voornamen, voorvoegsels, name, postcode, huisnummer, huisletter, huisnumToe, straat, woonplaats,
                            email, phone, userLocality, userMunicipality, subject, content);

                    // A new task is made for each send because an AsyncTask instance can be
                    // executed only once.
                    postQuestionTask = new PostQuestionTask();
                    postQuestionTask.execute(question);

                    break;
                default:
                    break;
            }
		}
	};

	/**
	 * Set by onCheckedChanged; it is read when the question is built and again in onPostExecute to
	 * choose the success dialog's texts.
	 */
	private boolean isComplaint = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Setup order matters: preferences before loadNavigationPagesWidgets (which reads the
		// stored municipality), createNavigationPages before loadNavigationPagesWidgets (which
		// reads the inflated views), and loadAnimations before the logo animation starts.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_tab_content);

		ColorizeViews.changeDefault(findViewById(R.id.top_wrapper), 0);

		setInformationDialogButtonsClickListener(informationDialogButtonsOnClickAdapter);
		// The shared tab layout has a steps progress area that this screen does not use.
		findViewById(R.id.steps_progress_root_layout).setVisibility(View.GONE);

		// Create Navigation Bar Controller
		navigationBarController = new NavigationBarController(findViewById(R.id.navigation_bar_layout));
		navigationBarController.setNavigationButtonsClickListener(navigationButtonsClickAdapter);

		// Create Pages Navigation Bar
		pagesContentFrame = (FrameLayout) findViewById(R.id.pages_content_frame);
		// The animator shows pages in pagesContentFrame and reports page events to
		// navigationPagesEventAdapter.
		navigationPagesAnimator = new NavigationPagesAnimator(pagesContentFrame,
				navigationBarController);
		navigationPagesAnimator.setNavigationPagesEventListener(navigationPagesEventAdapter);

		// Get Preferences and Editor
		preferences = getSharedPreferences(ApplicationConstants.APPLICATION_PREFERENCES_FILE_NAME, MODE_PRIVATE);
		preferencesEditor = preferences.edit();

		createNavigationPages();
		loadNavigationPagesWidgets();

		loadAnimations();

		// Location Updating Broadcast Intent Filter
		locationUpdatesBroadcastIntentFilter = new IntentFilter();
		locationUpdatesBroadcastIntentFilter.addAction(ApplicationConstants.LOCATION_MANAGEMENT_SERVICE_START_UPDATING_INTENT_ACTION);
		locationUpdatesBroadcastIntentFilter.addAction(ApplicationConstants.LOCATION_MANAGEMENT_SERVICE_UPDATED_INTENT_ACTION);
		locationUpdatesBroadcastIntentFilter.addAction(ApplicationConstants.LOCATION_MANAGEMENT_SERVICE_NETWORK_ERROR_INTENT_ACTION);

		// Back Button Broadcast Intent Filter
		backButtonBroadcastIntentFilter = new IntentFilter(ApplicationConstants.BACK_BUTTON_PRESSED_INTENT_ACTION);

		// Go To First Page
		navigationPagesAnimator.goToHomePage(homePage);
		// The home page is the first page; currentPage must match it before any button handler
		// runs.
		currentPage = homePage;

		// Start Logo Image Animation
		if (homePageLogoImage != null) {
			homePageLogoImage.startAnimation(logoImageAnimation);
		}
	}

	@Override
	protected void onResume()
	{
		// Locality is reloaded each time, while the municipality is reloaded only when the stored
		// value changes. On the first resume storedMunicipality is null, so the check is true and
		// the stored value is loaded; if the user later picks "B" while "A" stays stored, "B"
		// survives the next resume.
		super.onResume();

		userLocality = preferences.getString(ApplicationConstants.PREFERENCES_LOCALITY_KEY, "");
		// A municipality picked from the list stays until the stored one changes.
		if (!preferences.getString(ApplicationConstants.PREFERENCES_MUNICIPALITY_KEY, "").equals(storedMunicipality)) {
			storedMunicipality = preferences.getString(ApplicationConstants.PREFERENCES_MUNICIPALITY_KEY, "");
			userMunicipality = storedMunicipality;
		}

		homePageMunicipalityText.setText(userMunicipality);

		// Register Broadcast Receivers
		registerReceiver(locationUpdatesBroadcastReceiver, locationUpdatesBroadcastIntentFilter);
		registerReceiver(backButtonBroadcastReceiver, backButtonBroadcastIntentFilter);

		// Restores contact fields from what onFocusChange stored; onPause blurs the field being
		// typed in, so its text is stored too.
		homePageVoornamenEditField.setText(preferences.getString(ApplicationConstants.PREFERENCES_CONTACT_VOORNAMEN, ""));
		homePageVoorvoegselEditField.setText(preferences.getString(ApplicationConstants.PREFERENCES_CONTACT_VOORVOEGSEL, ""));
		homePageGeboorteNaamEditField.setText(preferences.getString(ApplicationConstants.PREFERENCES_CONTACT_NAME, ""));
		homePagePostcodeEditField.setText(preferences.getString(ApplicationConstants.PREFERENCES_CONTACT_POSTCODE, ""));
		homePageHuisnummerEditField.setText(preferences.getString(ApplicationConstants.PREFERENCES_CONTACT_HUISNUMMER, ""));
		homePageHuisletterEditField.setText(preferences.getString(ApplicationConstants.PREFERENCES_CONTACT_HUISLETTER, ""));
		homePageHuisnummerToevoegingEditField.setText(preferences.getString(ApplicationConstants.PREFERENCES_CONTACT_HUISNUMMERTOEVOEGING, ""));
		homePageStraatnaamEditField.setText(preferences.getString(ApplicationConstants.PREFERENCES_CONTACT_STRAAT, ""));
		homePageWoonplaatsEditField.setText(preferences.getString(ApplicationConstants.PREFERENCES_CONTACT_WOONPLAATS, ""));
		homePageEmailEditField.setText(preferences.getString(ApplicationConstants.PREFERENCES_CONTACT_EMAIL, ""));
		homePagePhoneEditField.setText(preferences.getString(ApplicationConstants.PREFERENCES_CONTACT_PHONE, ""));
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Blurring the focused field lets onFocusChange store what was typed in it.
		if (getCurrentFocus() != null) {
			// This runs before the receivers are unregistered, and clearFocus calls onFocusChange
			// at once, which commits the text.
			getCurrentFocus().clearFocus();
		}

		// Unregister Broadcast Receivers
		unregisterReceiver(locationUpdatesBroadcastReceiver);
		unregisterReceiver(backButtonBroadcastReceiver);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(group == homePageView.findViewById(R.id.segment_text)) {
			switch (checkedId) {
				case R.id.button_vraag:
					isComplaint = false;
					// A header bitmap from Cache.skin is used when one is cached; otherwise the
					// built-in question or complaint photo is shown.
					if (Cache.skin.vrgHeader != null) {
						homePageLogoImage.setImageBitmap(Cache.skin.vrgHeader);
					} else
						homePageLogoImage.setImageResource(R.drawable.photo_new_vraag);
					break;
				case R.id.button_klacht:
					isComplaint = true;
					if (Cache.skin.klaHeader != null) {
						homePageLogoImage.setImageBitmap(Cache.skin.klaHeader);
					} else
						homePageLogoImage.setImageResource(R.drawable.photo_new_klacht);
					break;
				default:
					break;
			}
		}
	}

	// Handle Back Button on Device
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
	{
		// The back key is always consumed so the system does not finish the activity;
		// onDeviceBackButtonClick decides that. Other keys go to the superclass.
		boolean isEventHandled;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				onDeviceBackButtonClick();

				isEventHandled = true;
				break;

			default:
				isEventHandled = super.onKeyDown(keyCode, keyEvent);
				break;
		}

		return isEventHandled;
	}

	private void onDeviceBackButtonClick()
	{
		// The back action is handled at three levels: during an animation nothing happens, an open
		// dialog is dismissed first, then the list page returns home without changing the
		// municipality, and any other page finishes the activity.
		if (navigationPagesAnimator.isAnimating()) {
			return;
		}

		hideVirtualKeyboard();

		if (isInformationDialogShowing()) {
			dismissInformationDialog();
		} else {
			switch (currentPage.getID()) {
				case R.layout.municipalities_list_page:
					navigationPagesAnimator.animateToPreviousPage(currentPage, homePage);
					currentPage = homePage;
					break;

				default:
					finish();
					break;
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// A running post is cancelled before the activity is torn down.
		cancelTasks();

		super.onDestroy();
	}

	private void cancelTasks()
	{
		// Only a RUNNING task is cancelled; a pending or finished task is left alone.
		if (postQuestionTask != null) {
			AsyncTask.Status postQuestionTaskStatus = postQuestionTask.getStatus();
			if (AsyncTask.Status.RUNNING == postQuestionTaskStatus) {
				// cancel(false) does not interrupt a post in flight; it only keeps onPostExecute
				// from running, so its progress dialog is dismissed here.
				postQuestionTask.cancel(false);
				postQuestionProgressDialog.dismiss();
			}
		}
	}

	/**
	 * The layout IDs also serve as page IDs, which the switch statements in the handlers compare
	 * against currentPage.getID().
	 */
	private void createNavigationPages()
	{
		// Create Home Page
		homePageView = layoutInflater.inflate(R.layout.question_tab_home_page, null);
		// The home page shows only a right button titled as the send button; the list page shows
		// only a back button.
		homePage = new NavigationPage(
				R.layout.question_tab_home_page,
				homePageView,
				getString(R.string.question_tab_home_page_title),
				INavigationBarButtonsStates.NAVIGATION_BAR_RIGHT_BUTTON,
				null,
				getString(R.string.navigation_bar_send_button_title),
				null
		);

		SegmentedRadioGroup segmentText = (SegmentedRadioGroup) homePageView.findViewById(R.id.segment_text);
		// The activity receives the segment's changes and sets isComplaint and the header image in
		// onCheckedChanged.
		segmentText.setOnCheckedChangeListener(this);

		// Create Municipalities List Page
		municipalitiesListPageView = layoutInflater.inflate(R.layout.municipalities_list_page, null);
		municipalitiesListPage = new NavigationPage(
				R.layout.municipalities_list_page,
				municipalitiesListPageView,
				getString(R.string.municipalities_list_page_title),
				INavigationBarButtonsStates.NAVIGATION_BAR_BACK_BUTTON,
				null,
				null,
				getString(R.string.navigation_bar_back_button_title)
		);
	}

	/**
	 * Reads homePageView and municipalitiesListPageView, so it must run after
	 * createNavigationPages, and reads preferences, so it must run after they are set in onCreate.
	 */
	private void loadNavigationPagesWidgets()
	{
		// Home Page
		homePageScrollView = (ScrollView) homePageView;

		homePageLogoImage = (ImageView) homePageView.findViewById(R.id.question_tab_home_page_logo_image);

		if (homePageLogoImage != null) {
			// A cached skin header replaces the layout's default logo image from the start.
			if(Cache.skin.vrgHeader!=null)
				homePageLogoImage.setImageBitmap(Cache.skin.vrgHeader);
			homePageLogoImageScrollLayout = (HorizontalScrollView) homePageView.findViewById(R.id.question_tab_home_page_logo_image_scroll_layout);
		}

		if (homePageLogoImageScrollLayout != null) {
			// Disable Home Page Logo Image Scrolling
			homePageLogoImageScrollLayout.setHorizontalScrollBarEnabled(false);
			homePageLogoImageScrollLayout.setSmoothScrollingEnabled(true);
			// Returning true consumes every touch, so the user cannot drag the logo strip; only
			// the logo animation moves the image.
			homePageLogoImageScrollLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}

		homePageMunicipalityButtonLayout = (RelativeLayout) homePageView.findViewById(R.id.question_tab_home_page_municipality_button_layout);
		homePageMunicipalityText = (TextView) homePageView.findViewById(R.id.question_tab_home_page_municipality_button_value_text);
		homePageMunicipalityProgressBar = (ProgressBar) homePageView.findViewById(R.id.question_tab_home_page_municipality_button_progress_bar);
		homePageVoornamenEditField = (EditText) homePageView.findViewById(R.id.question_tab_home_page_firstname_edit_field);
		homePageVoorvoegselEditField = (EditText) homePageView.findViewById(R.id.question_tab_home_page_voorvoegsels_edit_field);
		homePageGeboorteNaamEditField = (EditText) homePageView.findViewById(R.id.question_tab_home_page_gebnaam_edit_field);
		homePagePostcodeEditField = (EditText) homePageView.findViewById(R.id.question_tab_home_page_postcode_edit_field);
		homePageHuisnummerEditField = (EditText) homePageView.findViewById(R.id.question_tab_home_page_huisnummer_edit_field);
		homePageHuisletterEditField = (EditText) homePageView.findViewById(R.id.question_tab_home_page_huisletter_edit_field);
		homePageHuisnummerToevoegingEditField = (EditText) homePageView.findViewById(R.id.question_tab_home_page_huisnrtoevoeging_edit_field);
		homePageStraatnaamEditField = (EditText) homePageView.findViewById(R.id.question_tab_home_page_straat_edit_field);
		homePageWoonplaatsEditField = (EditText) homePageView.findViewById(R.id.question_tab_home_page_woonplaats_edit_field);
		homePageEmailEditField = (EditText) homePageView.findViewById(R.id.question_tab_home_page_email_edit_field);
		homePagePhoneEditField = (EditText) homePageView.findViewById(R.id.question_tab_home_page_phone_edit_field);
		homePageSubjectEditField = (EditText) homePageView.findViewById(R.id.question_tab_home_page_subject_edit_field);
		homePageContentEditField = (EditText) homePageView.findViewById(R.id.question_tab_home_page_description_edit_field);

		// storedMunicipality is not set here, so the first onResume reads the same stored value
		// again.
		userMunicipality = preferences.getString(ApplicationConstants.PREFERENCES_MUNICIPALITY_KEY, "");

		homePageMunicipalityText.setText(userMunicipality);

		// All thirteen fields are passed to addEditField, but the focus listeners below are set on
		// only the eleven contact fields, so the subject and message are never stored.
		addEditField(homePageVoornamenEditField);
		addEditField(homePageVoorvoegselEditField);
		addEditField(homePageGeboorteNaamEditField);
		addEditField(homePagePostcodeEditField);
		addEditField(homePageHuisnummerEditField);
		addEditField(homePageHuisletterEditField);
		addEditField(homePageHuisnummerToevoegingEditField);
		addEditField(homePageStraatnaamEditField);
		addEditField(homePageWoonplaatsEditField);
		addEditField(homePageEmailEditField);
		addEditField(homePagePhoneEditField);
		addEditField(homePageSubjectEditField);
		addEditField(homePageContentEditField);

		// Municipalities List Page
		municipalitiesListView = (ListView) municipalitiesListPageView.findViewById(R.id.municipalities_list_view);

		String[] municipalitiesArray = res.getStringArray(R.array.municipalities);

		municipalities = new ArrayList<String>(Arrays.asList(municipalitiesArray));

		// This is natural String order, which is case-sensitive: every capitalised name sorts
		// before any name that starts in lower case.
		Collections.sort(municipalities);

		AlphabeticListArrayAdapter<String> alphabeticListArrayAdapter = new AlphabeticListArrayAdapter<String>(this,
				R.layout.municipalities_list_item,
				municipalities
		);

		municipalitiesListView.setAdapter(alphabeticListArrayAdapter);

		// Add Listeners
		homePageMunicipalityButtonLayout.setOnClickListener(this);
		homePageVoornamenEditField.setOnFocusChangeListener(this);
		homePageVoorvoegselEditField.setOnFocusChangeListener(this);
		homePageGeboorteNaamEditField.setOnFocusChangeListener(this);
		homePagePostcodeEditField.setOnFocusChangeListener(this);
		homePageHuisnummerEditField.setOnFocusChangeListener(this);
		homePageHuisletterEditField.setOnFocusChangeListener(this);
		homePageHuisnummerToevoegingEditField.setOnFocusChangeListener(this);
		homePageStraatnaamEditField.setOnFocusChangeListener(this);
		homePageWoonplaatsEditField.setOnFocusChangeListener(this);
		homePageEmailEditField.setOnFocusChangeListener(this);
		homePagePhoneEditField.setOnFocusChangeListener(this);
		municipalitiesListView.setOnItemClickListener(this);
	}

	/**
	 * Builds the slide of the logo image. The distance is the drawable's width minus the display
	 * width, floored at zero: a 800 px logo on a 480 px display slides 320 px left, while a 400 px
	 * logo gives 0 and does not move.
	 */
	private void loadAnimations()
	{
		// Calculate Margin For Home Page Logo Image Animation
		Drawable logoImageDrawable = getResources().getDrawable(R.drawable.question_tab_logo);
		int logoWidth = logoImageDrawable.getIntrinsicWidth();
		int displayWidth = defaultDisplay.getWidth();

		int delta = logoWidth - displayWidth;
		if (delta < 0) {
			delta = 0;
		}

		logoImageAnimation = new TranslateAnimation(0.0F, -delta, 0.0F, 0.0F);
		// setFillAfter keeps the logo at its final offset after the animation ends.
		logoImageAnimation.setFillAfter(true);
		logoImageAnimation.setDuration(ApplicationConstants.TRANSLATING_TAB_LOGO_IMAGE_ANIMATION_DURATION);
	}

	@Override
	public void onClick(View view) {
		// Only the municipality button is handled; taps are ignored during a page animation.
		if (navigationPagesAnimator.isAnimating()) {
			return;
		}

		hideVirtualKeyboard();

		switch (view.getId()) {
			case R.id.question_tab_home_page_municipality_button_layout:
				navigationPagesAnimator.animateToNextPage(currentPage, municipalitiesListPage);
				currentPage = municipalitiesListPage;

				break;
			default:
				break;
		}
	}

	// Save the trimmed contact fields when they lose focus
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		switch (view.getId()) {
			case R.id.question_tab_home_page_firstname_edit_field:
				// Gaining focus does nothing; only losing focus stores the value.
				if (!hasFocus) {
					String voornamen = homePageVoornamenEditField.getText().toString().trim();

					preferencesEditor.putString(ApplicationConstants.PREFERENCES_CONTACT_VOORNAMEN, voornamen);
					preferencesEditor.commit();

					// trim only removes characters, so a changed length means whitespace was
					// removed: "  Jan " trims to "Jan", 3 differs from 6, so the field is
					// rewritten; "Jan" stays as it is and is not set again.
					if (voornamen.length() != homePageVoornamenEditField.length()) {
						homePageVoornamenEditField.setText(voornamen);
					}
				}
				break;

			// The remaining ten contact fields follow the same pattern as the first: on blur they
			// are trimmed, committed under their own preference key, and written back when
			// trimming changed them.
			case R.id.question_tab_home_page_voorvoegsels_edit_field:
				if (!hasFocus) {
					String voorvoegsels = homePageVoorvoegselEditField.getText().toString().trim();

					preferencesEditor.putString(ApplicationConstants.PREFERENCES_CONTACT_VOORVOEGSEL, voorvoegsels);
					preferencesEditor.commit();

					if (voorvoegsels.length() != homePageVoorvoegselEditField.length()) {
						homePageVoorvoegselEditField.setText(voorvoegsels);
					}
				}
				break;

			case R.id.question_tab_home_page_gebnaam_edit_field:
				if (!hasFocus) {
					String name = homePageGeboorteNaamEditField.getText().toString().trim();

					preferencesEditor.putString(ApplicationConstants.PREFERENCES_CONTACT_NAME, name);
					preferencesEditor.commit();

					if (name.length() != homePageGeboorteNaamEditField.length()) {
						homePageGeboorteNaamEditField.setText(name);
					}
				}
				break;

			case R.id.question_tab_home_page_postcode_edit_field:
				if (!hasFocus) {
					String postcode = homePagePostcodeEditField.getText().toString().trim();

					preferencesEditor.putString(ApplicationConstants.PREFERENCES_CONTACT_POSTCODE, postcode);
					preferencesEditor.commit();

					if (postcode.length() != homePagePostcodeEditField.length()) {
						homePagePostcodeEditField.setText(postcode);
					}
				}
				break;

			case R.id.question_tab_home_page_huisnummer_edit_field:
				if (!hasFocus) {
					String huisnummer = homePageHuisnummerEditField.getText().toString().trim();

					preferencesEditor.putString(ApplicationConstants.PREFERENCES_CONTACT_HUISNUMMER, huisnummer);
					preferencesEditor.commit();

					if (huisnummer.length() != homePageHuisnummerEditField.length()) {
						homePageHuisnummerEditField.setText(huisnummer);
					}
				}
				break;

			case R.id.question_tab_home_page_huisletter_edit_field:
				if (!hasFocus) {
					String huisletter = homePageHuisletterEditField.getText().toString().trim();

					preferencesEditor.putString(ApplicationConstants.PREFERENCES_CONTACT_HUISLETTER, huisletter);
					preferencesEditor.commit();

					if (huisletter.length() != homePageHuisletterEditField.length()) {
						homePageHuisletterEditField.setText(huisletter);
					}
				}
				break;

			case R.id.question_tab_home_page_huisnrtoevoeging_edit_field:
				if (!hasFocus) {
					String huisnumToe = homePageHuisnummerToevoegingEditField.getText().toString().trim();

					preferencesEditor.putString(ApplicationConstants.PREFERENCES_CONTACT_HUISNUMMERTOEVOEGING, huisnumToe);
					preferencesEditor.commit();

					if (huisnumToe.length() != homePageHuisnummerToevoegingEditField.length()) {
						homePageHuisnummerToevoegingEditField.setText(huisnumToe);
					}
				}
				break;

			case R.id.question_tab_home_page_straat_edit_field:
				if (!hasFocus) {
					String straat = homePageStraatnaamEditField.getText().toString().trim();

					preferencesEditor.putString(ApplicationConstants.PREFERENCES_CONTACT_STRAAT, straat);
					preferencesEditor.commit();

					if (straat.length() != homePageStraatnaamEditField.length()) {
						homePageStraatnaamEditField.setText(straat);
					}
				}
				break;

			case R.id.question_tab_home_page_woonplaats_edit_field:
				if (!hasFocus) {
					String woonplaats = homePageWoonplaatsEditField.getText().toString().trim();

					preferencesEditor.putString(ApplicationConstants.PREFERENCES_CONTACT_WOONPLAATS, woonplaats);
					preferencesEditor.commit();

					if (woonplaats.length() != homePageWoonplaatsEditField.length()) {
						homePageWoonplaatsEditField.setText(woonplaats);
					}
				}
				break;

			case R.id.question_tab_home_page_email_edit_field:
				if (!hasFocus) {
					String email = homePageEmailEditField.getText().toString().trim();

					preferencesEditor.putString(ApplicationConstants.PREFERENCES_CONTACT_EMAIL, email);
					preferencesEditor.commit();

					if (email.length() != homePageEmailEditField.length()) {
						homePageEmailEditField.setText(email);
					}
				}

				break;

			case R.id.question_tab_home_page_phone_edit_field:
				if (!hasFocus) {
					String phone = homePagePhoneEditField.getText().toString().trim();

					preferencesEditor.putString(ApplicationConstants.PREFERENCES_CONTACT_PHONE, phone);
					preferencesEditor.commit();

					if (phone.length() != homePagePhoneEditField.length()) {
						homePagePhoneEditField.setText(phone);
					}
				}

				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// A tap during a page animation is ignored so the page and currentPage stay in step.
		if (navigationPagesAnimator.isAnimating()) {
			return;
		}

		hideVirtualKeyboard();

		// The chosen municipality is kept only in memory; onResume keeps it until the stored one
		// changes.
		String newMunicipality = municipalities.get(position);
		// The text is set only when the pick differs; choosing the current municipality just
		// returns to the home page.
		if (!userMunicipality.equals(newMunicipality)) {
			userMunicipality = newMunicipality;
			homePageMunicipalityText.setText(userMunicipality);
		}

		navigationPagesAnimator.animateToPreviousPage(currentPage, homePage);
		currentPage = homePage;
	}

	/**
	 * Posts one QuestionComplaint off the main thread and returns a result code that onPostExecute
	 * turns into a dialog and a taskCompleteState.
	 */
	private class PostQuestionTask extends AsyncTask<QuestionComplaint, Void, Integer> {
		@Override
		protected void onPreExecute()
		{
			// The indeterminate, non-cancelable dialog blocks the form until the post ends, so a
			// second send cannot start meanwhile.
			postQuestionProgressDialog = ProgressDialog.show(VraagKlachtScreen.this,
					null,
					res.getString(R.string.posting_operation_progress_dialog_message),
					true,
					false
			);
		}

		// Result codes: SUCCESS, NO_NETWORK for a network error, NONE when no question is given
		@Override
		protected Integer doInBackground(QuestionComplaint... questions) {
			Integer result;

			// No argument means nothing to post; the result NONE falls into the default cases below
			// and shows nothing.
			if (questions.length == 0) {
				result = ApplicationConstants.NONE;
			} else {
				QuestionComplaint question = questions[0];

				// Every exception from the post, whatever its cause, is mapped to NO_NETWORK, so
				// every failure shows the network dialog with its retry.
				IWebServicesManager webServicesManager = WebServicesManagerLoader
						.load(WebServicesManagersTypes.REAL_WEB_SERVICES_MANAGER);

				try {
					webServicesManager.postQuestionComplaint(question);

					result = ApplicationConstants.SUCCESS;
				} catch (Exception ex) {
					result = ApplicationConstants.NO_NETWORK;
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			// The dialog is dismissed before any result dialog is shown; a cancelled task does not
			// reach this method, and cancelTasks dismisses the dialog instead.
			postQuestionProgressDialog.dismiss();

			// Success texts differ for a complaint and a question, while the network error dialog
			// is the same for both. POST_SUCCESS makes OK return home; POST_NO_NETWORK makes
			// try-again resend through the send handler, which reads and checks the fields again.
			if(isComplaint) {
				switch (result) {
					case ApplicationConstants.SUCCESS:
						taskCompleteState = TasksCompleteState.POST_SUCCESS;
						showInformationDialog(res.getString(R.string.information_dialog_success_complaint_post_title),
								res.getString(R.string.information_dialog_success_complaint_post_content), false, true, false, false, null
						);

						break;

					case ApplicationConstants.NO_NETWORK: // Try Again
						taskCompleteState = TasksCompleteState.POST_NO_NETWORK;
						showInformationDialog(res.getString(R.string.information_dialog_network_error_title),
								res.getString(R.string.information_dialog_network_error_content), false, false, true, true, null
						);

						break;
					default:
						break;
				}
			}
			else {
				switch (result) {
					case ApplicationConstants.SUCCESS:
						taskCompleteState = TasksCompleteState.POST_SUCCESS;
						showInformationDialog(res.getString(R.string.information_dialog_success_question_post_title),
								res.getString(R.string.information_dialog_success_question_post_content), false, true, false, false, null
						);

						break;

					case ApplicationConstants.NO_NETWORK: // Try Again
						taskCompleteState = TasksCompleteState.POST_NO_NETWORK;
						showInformationDialog(res.getString(R.string.information_dialog_network_error_title),
								res.getString(R.string.information_dialog_network_error_content), false, false, true, true, null
						);

						break;
					default:
						break;
				}
			}
		}
	}
}

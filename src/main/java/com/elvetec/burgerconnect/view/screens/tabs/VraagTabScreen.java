/*
 * Runs the question form tab, which collects contact details, a municipality, a subject and a
 * text, then posts them as one QuestionComplaint. The home page holds the form and the
 * municipalities list page is one step deeper; NavigationPagesAnimator moves between them, and
 * currentPage is reassigned after every move so back and send know which page is in front. Contact
 * fields are saved to shared preferences when they lose focus and reloaded in onResume, while the
 * municipality comes from preferences, from location broadcasts or from a tap in the list.
 * PostQuestionTask and the location broadcasts both set taskCompleteState, and the information
 * dialog's Try again and OK buttons act on whichever value was set last.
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

/**
 * An information-dialog activity that is also its own click, focus and list-item listener. It
 * dispatches each event on the id of the view that sent it.
 */
public class VraagTabScreen extends InformationActivity implements View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener {

	//	Navigation pages-related
	private FrameLayout pagesContentFrame;
	/**
	 * Navigation bar whose right button is the send action on the home page; its clicks go to
	 * navigationButtonsClickAdapter.
	 */
	private NavigationBarController navigationBarController;
	/**
	 * Animates pages in pagesContentFrame. While it is animating, every click, list tap and back
	 * press is ignored.
	 */
	private NavigationPagesAnimator navigationPagesAnimator;

	//	Navigation pages
	private NavigationPage currentPage;

	/**
	 * The form page; its id is the home page layout resource, which the switch statements compare
	 * against.
	 */
	private NavigationPage homePage;
	/**
	 * Root view of the home page, which is also cast to the ScrollView homePageScrollView.
	 */
	private View homePageView;
	//	Home page
	private ScrollView homePageScrollView;
	/**
	 * Header image, replaced by the cached skin bitmap when one exists, and slid left once by
	 * logoImageAnimation.
	 */
	private ImageView homePageLogoImage;
	private HorizontalScrollView homePageLogoImageScrollLayout;
	/**
	 * Tapping this layout opens the municipalities list page.
	 */
	private RelativeLayout homePageMunicipalityButtonLayout;
	private TextView homePageMunicipalityText;
	/**
	 * Shown while a location update is running and hidden when it ends with a result.
	 */
	private ProgressBar homePageMunicipalityProgressBar;
	/**
	 * Each contact field from here to the phone field is trimmed and saved to preferences when it
	 * loses focus.
	 */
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
	/**
	 * Subject and content have no focus listener, so unlike the contact fields they are not saved
	 * or restored. They are emptied each time the home page finishes showing.
	 */
	private EditText homePageSubjectEditField;
	private EditText homePageContentEditField;

	/**
	 * The list page; its id is the municipalities list layout resource, which back handling
	 * compares against.
	 */
	private NavigationPage municipalitiesListPage;
	private View municipalitiesListPageView;
	//	Municipalities list page
	private ListView municipalitiesListView;

	// animations
	private Animation logoImageAnimation;

	//	Tasks-related
	private TasksCompleteState taskCompleteState;
	/**
	 * A new task is created for each post, since an AsyncTask instance can be executed only once.
	 */
	private PostQuestionTask postQuestionTask;
	/**
	 * Created in onPreExecute and dismissed either in onPostExecute or in cancelTasks.
	 */
	private ProgressDialog postQuestionProgressDialog;
	//	Last question handed to the post task, re-sent on "try again"
	private QuestionComplaint lastPostedQuestion;

	//	Lists
	private ArrayList<String> municipalities;

	//	Misc
	private IntentFilter locationUpdatesBroadcastIntentFilter;
	/**
	 * Opened in onCreate before the widgets are loaded, because loadNavigationPagesWidgets already
	 * reads the municipality from it.
	 */
	private SharedPreferences preferences;
	/**
	 * One editor, reused for every commit in onFocusChange.
	 */
	private SharedPreferences.Editor preferencesEditor;

	/**
	 * Sent with the question. It is read from preferences on resume and after each location
	 * update, with "" when nothing is stored.
	 */
	private String userLocality;
	/**
	 * Must be non-empty before a question can be sent. It is set from preferences, replaced by a
	 * location update, or set by tapping a list row.
	 */
	private String userMunicipality;
	/** The municipality last read from the preferences in onResume. */
	private String storedMunicipality;

	/**
	 * Matches only the back-button action. This receiver is registered and unregistered together
	 * with the location receiver.
	 */
	private IntentFilter backButtonBroadcastIntentFilter;

	/**
	 * No task has finished yet, so the dialog buttons' switches match no case until a post or
	 * location result sets a state.
	 */
	public VraagTabScreen() {
		this.taskCompleteState = TasksCompleteState.NONE;
	}

	/**
	 * Registered only between onResume and onPause, so location broadcasts that arrive while the
	 * screen is paused are not seen.
	 */
	private BroadcastReceiver locationUpdatesBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String intentAction = intent.getAction();

			if (ApplicationConstants.LOCATION_MANAGEMENT_SERVICE_START_UPDATING_INTENT_ACTION.equals(intentAction)) {
				// A new location update has started. The old value is cleared and the spinner is
				// shown until an updated or error broadcast arrives.
				homePageMunicipalityText.setText("");
				homePageMunicipalityProgressBar.setVisibility(View.VISIBLE);
			} else if (ApplicationConstants.LOCATION_MANAGEMENT_SERVICE_UPDATED_INTENT_ACTION.equals(intentAction)) {
				// Setting this state makes the dialog buttons ignore later clicks meant for a post
				// result.
				taskCompleteState = TasksCompleteState.DETERMINE_MUNICIPALITY_SUCCESS;
				homePageMunicipalityProgressBar.setVisibility(View.GONE);
				// As in onResume, a missing value falls back to "", so the empty-municipality
				// check on send asks for one.
				userMunicipality = preferences.getString(ApplicationConstants.PREFERENCES_MUNICIPALITY_KEY, "");
				userLocality = preferences.getString(ApplicationConstants.PREFERENCES_LOCALITY_KEY, "");
				// A completed update overwrites any municipality picked from the list, so the
				// label shows the stored value.
				homePageMunicipalityText.setText(userMunicipality);
			} else if (ApplicationConstants.LOCATION_MANAGEMENT_SERVICE_NETWORK_ERROR_INTENT_ACTION.equals(intentAction)) {
				// Try again then asks for a new location update instead of re-posting.
				taskCompleteState = TasksCompleteState.DETERMINE_MUNICIPALITY_NO_NETWORK;
				showInformationDialog(res.getString(R.string.information_dialog_network_error_title),
						res.getString(R.string.information_dialog_network_error_content), false, true, true, false, null);
			}
		}
	};


	/**
	 * Routes a back-button broadcast through the same handling as the hardware key in onKeyDown.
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
	 * Both buttons switch on taskCompleteState. A state with no case here, such as NONE or
	 * DETERMINE_MUNICIPALITY_SUCCESS, makes the click do nothing in this adapter.
	 */
	private InformationDialogButtonsClickAdapter informationDialogButtonsOnClickAdapter = new InformationDialogButtonsClickAdapter() {

		@Override
		public void onTryAgainButtonClick() {
			switch (taskCompleteState) {

				case POST_NO_NETWORK:
					postQuestionTask = new PostQuestionTask();
					// Re-sends the same question that failed. Without a stored question the task
					// runs with no arguments and returns NONE. onPostExecute has no case for NONE,
					// so it only dismisses the progress dialog and shows nothing else.
					if (lastPostedQuestion != null) {
						postQuestionTask.execute(lastPostedQuestion);
					} else {
						postQuestionTask.execute();
					}
					break;

				case DETERMINE_MUNICIPALITY_NO_NETWORK:
					// Asks whoever listens for this action to determine the location again. Its
					// start and updated broadcasts then come back through
					// locationUpdatesBroadcastReceiver.
					sendBroadcast(new Intent(ApplicationConstants.UPDATE_LOCATION_AGAIN_INTENT_ACTION));
					break;

			}
		}


		@Override
		public void onOKButtonClick() {
			// Only a successful post has follow-up work on OK: the form page is brought to the
			// front and becomes currentPage.
			switch (taskCompleteState) {
				case POST_SUCCESS:
					navigationPagesAnimator.goToHomePage(homePage);
					currentPage = homePage;
					break;
			}
		}
	};

	/**
	 * Runs when the navigator reports that a page has finished coming to the front.
	 */
	private NavigationPagesEventAdapter navigationPagesEventAdapter = new NavigationPagesEventAdapter() {

		@Override
		public void onFrontPageEndShowing(NavigationPage page) {
			switch (page.getID()) {

				case R.layout.question_tab_home_page:

					// Each time the home page is shown again, the question text is reset and the
					// form scrolls back to the top. The saved contact fields are left as they are.
					homePageSubjectEditField.setText("");
					homePageContentEditField.setText("");
					homePageScrollView.smoothScrollTo(0, 0);
					break;
			}
		}
	};

	/**
	 * Only the right button is handled. On the home page it validates the form in a fixed order
	 * and posts the question when every check passes.
	 */
	private NavigationBarButtonsClickAdapter navigationButtonsClickAdapter = new NavigationBarButtonsClickAdapter() {

		@Override
		public void onRightNavigationButtonClick() {

			if (!navigationPagesAnimator.isAnimating()) {
				// Ignored while a page animation runs, so a second tap during a transition cannot
				// start a send or a second page move.
				hideVirtualKeyboard();

				switch (currentPage.getID()) {
					case R.layout.question_tab_home_page:

						// Checked first: with no municipality, the user is sent to the list page
						// instead of getting an error about the other fields. The value is never
						// null here, because it was read with an empty default before any click
						// can arrive.
						if (userMunicipality.length() == 0) {
							Toast.makeText(VraagTabScreen.this, res.getString(R.string.select_municipality_notification_message),
									Toast.LENGTH_SHORT).show();
							navigationPagesAnimator.animateToNextPage(currentPage, municipalitiesListPage);
							currentPage = municipalitiesListPage;
						} else {

							// The text is read as it stands in each field; trimming happens only
							// when a field loses focus.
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

							// The birth name is required, and at least one way to reply. For
							// example, name "Jansen" with an empty email and a filled phone
							// passes, while a name with both email and phone empty fails.
							if (name.length() == 0 || (email.length() == 0 && phone.length() == 0)) {
								Toast.makeText(VraagTabScreen.this, res.getString(R.string.fill_contact_information_notification_message),
										Toast.LENGTH_SHORT).show();
								// Scrolls to the bottom edge of the content field so the contact
								// fields come into view.
								homePageScrollView.smoothScrollTo(0, homePageContentEditField.getBottom());
							} else {
								String subject = homePageSubjectEditField.getText().toString();

								if (subject.length() == 0) {
									Toast.makeText(VraagTabScreen.this, res.getString(R.string.fill_subject_notification_message),
											Toast.LENGTH_SHORT).show();
									// Scrolls to a y equal to the display height, bringing the
									// lower part of the form into view.
									homePageScrollView.smoothScrollTo(0, defaultDisplay.getHeight());
								} else {
									String content = homePageContentEditField.getText().toString();

									if (content.length() == 0) {
										Toast.makeText(VraagTabScreen.this, res.getString(R.string.fill_question_notification_message),
												Toast.LENGTH_SHORT).show();
										homePageScrollView.smoothScrollTo(0, defaultDisplay.getHeight());
									} else {
										// Every check passed. The question carries the contact
										// fields, the current locality and municipality, the
										// subject and the content, plus the device id from
										// getUDID.
										QuestionComplaint question = new QuestionComplaint(QuestionComplaint.QUESTION);
										question.set(getUDID(), voornamen, voorvoegsels, name, postcode, huisnummer, huisletter, huisnumToe, straat, woonplaats, email, phone, userLocality, userMunicipality, subject, content);
										// Kept before executing so Try again after a network error
										// can post the very same question.
										lastPostedQuestion = question;
										postQuestionTask = new PostQuestionTask();
										postQuestionTask.execute(question);
									}
								}
							}
						}
						break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The shared tab layout; pages are added into its content frame by the navigator.
		setContentView(R.layout.common_tab_content);
		ColorizeViews.changeDefault(findViewById(R.id.top_wrapper), 0);
		setInformationDialogButtonsClickListener(informationDialogButtonsOnClickAdapter);

		// The steps progress view from the shared layout is hidden on this screen.
		findViewById(R.id.steps_progress_root_layout).setVisibility(View.GONE);

		navigationBarController = new NavigationBarController(findViewById(R.id.navigation_bar_layout));
		navigationBarController.setNavigationButtonsClickListener(navigationButtonsClickAdapter);
		pagesContentFrame = (FrameLayout) findViewById(R.id.pages_content_frame);
		// The animator needs the bar so it can show each page's title and buttons when that page
		// comes to the front.
		navigationPagesAnimator = new NavigationPagesAnimator(pagesContentFrame, navigationBarController);
		navigationPagesAnimator.setNavigationPagesEventListener(navigationPagesEventAdapter);

		//	Init preferences
		preferences = getSharedPreferences(ApplicationConstants.APPLICATION_PREFERENCES_FILE_NAME, MODE_PRIVATE);
		preferencesEditor = preferences.edit();

		// Pages must be inflated before loadNavigationPagesWidgets looks up views inside them.
		createNavigationPages();

		loadNavigationPagesWidgets();

		loadAnimations();

		// The three location actions handled by locationUpdatesBroadcastReceiver.
		locationUpdatesBroadcastIntentFilter = new IntentFilter();
		locationUpdatesBroadcastIntentFilter.addAction(ApplicationConstants.LOCATION_MANAGEMENT_SERVICE_START_UPDATING_INTENT_ACTION);
		locationUpdatesBroadcastIntentFilter.addAction(ApplicationConstants.LOCATION_MANAGEMENT_SERVICE_UPDATED_INTENT_ACTION);
		locationUpdatesBroadcastIntentFilter.addAction(ApplicationConstants.LOCATION_MANAGEMENT_SERVICE_NETWORK_ERROR_INTENT_ACTION);

		backButtonBroadcastIntentFilter = new IntentFilter(ApplicationConstants.BACK_BUTTON_PRESSED_INTENT_ACTION);

		// Starts on the form page; currentPage must match what the animator shows.
		navigationPagesAnimator.goToHomePage(homePage);
		currentPage = homePage;

		// Runs the logo slide once; the animation's fill-after keeps the image at its end
		// position.
		homePageLogoImage.startAnimation(logoImageAnimation);
	}

	/**
	 * Refreshes the municipality, locality and contact fields from preferences every time the
	 * screen comes back. onPause blurs the field being typed in, so its text was written too; a
	 * municipality picked from the list stays until the stored one changes.
	 */
	@Override
	protected void onResume() {
		// storedMunicipality starts as null, so on the first resume the stored value, or "",
		// always replaces userMunicipality.
		super.onResume();
		userLocality = preferences.getString(ApplicationConstants.PREFERENCES_LOCALITY_KEY, "");
		if (!preferences.getString(ApplicationConstants.PREFERENCES_MUNICIPALITY_KEY, "").equals(storedMunicipality)) {
			storedMunicipality = preferences.getString(ApplicationConstants.PREFERENCES_MUNICIPALITY_KEY, "");
			userMunicipality = storedMunicipality;
		}
		homePageMunicipalityText.setText(userMunicipality);

		// Paired with the unregister calls in onPause; each resume registers both receivers once.
		registerReceiver(locationUpdatesBroadcastReceiver, locationUpdatesBroadcastIntentFilter);
		registerReceiver(backButtonBroadcastReceiver, backButtonBroadcastIntentFilter);

		// Contact fields are filled from preferences on each resume, so their saved trimmed text
		// replaces what they showed.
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
	protected void onPause() {
		// Runs before the receivers are unregistered, so what was typed is saved while the screen
		// is still set up.
		super.onPause();
		// Blurring the focused field lets onFocusChange store what was typed in it.
		if (getCurrentFocus() != null) {
			getCurrentFocus().clearFocus();
		}
		// Each receiver must have been registered in the matching onResume, or unregistering it
		// throws.
		unregisterReceiver(locationUpdatesBroadcastReceiver);
		unregisterReceiver(backButtonBroadcastReceiver);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// A back key is always reported as consumed, so the default back handling does not run
		// even when onDeviceBackButtonClick ignores the press during an animation.
		boolean result = true;

		if ((KeyEvent.KEYCODE_BACK == keyCode)) {
			onDeviceBackButtonClick();
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Back first closes an open information dialog, then goes from the list page to the form. On
	 * the form page it finishes the activity.
	 */
	private void onDeviceBackButtonClick() {
		if (!navigationPagesAnimator.isAnimating()) {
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
	}

	@Override
	protected void onDestroy() {
		// Done before super.onDestroy so a running post is cancelled while the activity and its
		// progress dialog still exist.
		cancelTasks();
		super.onDestroy();
	}

	/**
	 * Only a running task is cancelled. cancel(false) does not interrupt a request already in
	 * flight, but once cancelled, AsyncTask calls onCancelled instead of onPostExecute, so no
	 * dialog is shown on a destroyed activity and the progress dialog is dismissed here.
	 */
	private void cancelTasks() {
		if (postQuestionTask != null) {
			AsyncTask.Status postQuestionTaskStatus = postQuestionTask.getStatus();
			// A task that is still pending or already finished is left alone; in the finished case
			// onPostExecute has dismissed the dialog already.
			if (AsyncTask.Status.RUNNING == postQuestionTaskStatus) {
				postQuestionTask.cancel(false);
				postQuestionProgressDialog.dismiss();
			}
		}
	}

	private void createNavigationPages() {
		//	Home page
		homePageView = layoutInflater.inflate(R.layout.question_tab_home_page, null);
		// The form page shows only the right button, titled as the send button, which
		// navigationButtonsClickAdapter handles.
		homePage = new NavigationPage(R.layout.question_tab_home_page, homePageView, getString(R.string.question_tab_home_page_title),
				INavigationBarButtonsStates.NAVIGATION_BAR_RIGHT_BUTTON, null, getString(R.string.navigation_bar_send_button_title), null);

		municipalitiesListPageView = layoutInflater.inflate(R.layout.municipalities_list_page, null);
		// The list page shows only the back button, titled from the back button string.
		municipalitiesListPage = new NavigationPage(R.layout.municipalities_list_page, municipalitiesListPageView,
				getString(R.string.municipalities_list_page_title), INavigationBarButtonsStates.NAVIGATION_BAR_BACK_BUTTON, null, null,
				getString(R.string.navigation_bar_back_button_title));
	}

	private void loadNavigationPagesWidgets() {
		//	Home page
		homePageScrollView = (ScrollView) homePageView;
		homePageLogoImage = (ImageView) homePageView.findViewById(R.id.question_tab_home_page_logo_image);

		// Set vrg Header
		if (Cache.skin.vrgHeader != null) {
			homePageLogoImage.setImageBitmap(Cache.skin.vrgHeader);
		}

		homePageLogoImageScrollLayout = (HorizontalScrollView) homePageView.findViewById(R.id.question_tab_home_page_logo_image_scroll_layout);
		homePageLogoImageScrollLayout.setHorizontalScrollBarEnabled(false);
		homePageLogoImageScrollLayout.setSmoothScrollingEnabled(true);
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

		// Gives userMunicipality a non-null value before any click or resume can read it.
		userMunicipality = preferences.getString(ApplicationConstants.PREFERENCES_MUNICIPALITY_KEY, "");
		homePageMunicipalityText.setText(userMunicipality);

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

		//	Municipalities list page
		municipalitiesListView = (ListView) municipalitiesListPageView.findViewById(R.id.municipalities_list_view);
		// The list is sorted once here, and the same list backs the adapter. A row position is
		// therefore also an index into municipalities, which onItemClick relies on.
		String[] municipalitiesArray = res.getStringArray(R.array.municipalities);
		municipalities = new ArrayList<String>(Arrays.asList(municipalitiesArray));
		Collections.sort(municipalities);
		AlphabeticListArrayAdapter<String> alphabeticListArrayAdapter = new AlphabeticListArrayAdapter<String>(this, R.layout.municipalities_list_item, municipalities);
		municipalitiesListView.setAdapter(alphabeticListArrayAdapter);

		//	Listeners
		homePageLogoImageScrollLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Only the contact fields get the focus listener; subject and content are left out.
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
	 * Slides the logo left by the amount it is wider than the display. For example, a logo 800 px
	 * wide on a 480 px display moves by -320 px, and a logo narrower than the display gives a
	 * delta clamped to 0, so it does not move.
	 */
	private void loadAnimations() {
		Drawable logoImageDrawable = getResources().getDrawable(R.drawable.photo_new_vraag);
		int logoWidth = logoImageDrawable.getIntrinsicWidth();
		int displayWidth = defaultDisplay.getWidth();
		int delta = logoWidth - displayWidth;

		if (delta < 0) {
			delta = 0;
		}

		// Moves along x only, from 0 to -delta in pixels, with y fixed at 0.
		logoImageAnimation = new TranslateAnimation(0, -delta, 0, 0);
		logoImageAnimation.setFillAfter(true);
		logoImageAnimation.setDuration(ApplicationConstants.TRANSLATING_TAB_LOGO_IMAGE_ANIMATION_DURATION);
	}

	@Override
	public void onClick(View view) {
		// Only the municipality button is handled, and like the other handlers it waits until no
		// page animation is running.
		if (!navigationPagesAnimator.isAnimating()) {
			hideVirtualKeyboard();

			switch (view.getId()) {
				case R.id.question_tab_home_page_municipality_button_layout:
					navigationPagesAnimator.animateToNextPage(currentPage, municipalitiesListPage);
					currentPage = municipalitiesListPage;
					break;
			}
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Each contact field follows the same steps on losing focus. The trimmed text is committed
		// synchronously under that field's preferences key, and the field is rewritten only when
		// trimming changed its length; for example " Jan " (5 chars) becomes "Jan" (3). Gaining
		// focus does nothing.
		switch (view.getId()) {

			case R.id.question_tab_home_page_firstname_edit_field:
				if (!hasFocus) {
					String voornamen = homePageVoornamenEditField.getText().toString().trim();
					preferencesEditor.putString(ApplicationConstants.PREFERENCES_CONTACT_VOORNAMEN, voornamen);
					// commit writes right away. onPause depends on this, since clearing focus
					// there must store the text before the screen goes away.
					preferencesEditor.commit();

					if (voornamen.length() != homePageVoornamenEditField.length()) {
						homePageVoornamenEditField.setText(voornamen);
					}
				}
				break;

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

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!navigationPagesAnimator.isAnimating()) {
			hideVirtualKeyboard();

			// position indexes the same sorted list the adapter shows, so it names the row that
			// was tapped.
			String newMunicipality = municipalities.get(position);

			// The chosen municipality is kept only in the field and on screen. It is not written
			// to preferences; onResume keeps it until the stored value changes.
			if (!userMunicipality.equals(newMunicipality)) {
				userMunicipality = newMunicipality;
				homePageMunicipalityText.setText(userMunicipality);
			}

			// Returns to the form whether or not the choice changed, so picking the current
			// municipality again just closes the list.
			navigationPagesAnimator.animateToPreviousPage(currentPage, homePage);
			currentPage = homePage;
		}
	}

	/**
	 * Posts one QuestionComplaint off the UI thread and turns the outcome into an information
	 * dialog. Result codes: SUCCESS means posted, NO_NETWORK means the web service call threw,
	 * and NONE means no question was passed in.
	 */
	private class PostQuestionTask extends AsyncTask<QuestionComplaint, Void, Integer> {

		@Override
		protected void onPreExecute() {
			// Indeterminate and not cancelable, so the user cannot dismiss it while the post runs.
			// onPostExecute or cancelTasks closes it.
			postQuestionProgressDialog = ProgressDialog.show(VraagTabScreen.this, null,
					res.getString(R.string.posting_operation_progress_dialog_message), true, false);
		}

		@Override
		protected Integer doInBackground(QuestionComplaint... params) {
			int resultCode;

			// An empty argument list happens only when Try again runs with no stored question.
			if (params.length == 0) {
				//	No question to post
				resultCode = ApplicationConstants.NONE;
			} else {
				QuestionComplaint question = params[0];
				// A real web service manager is loaded for each post. Only params[0] is sent; any
				// further arguments are ignored.
				IWebServicesManager webServicesManager = WebServicesManagerLoader.load(WebServicesManagersTypes.REAL_WEB_SERVICES_MANAGER);

				try {
					// Any exception from the post is reported as NO_NETWORK, whatever its cause.
					webServicesManager.postQuestionComplaint(question);
					resultCode = ApplicationConstants.SUCCESS;
				} catch (Exception exc) {
					//	Network error
					resultCode = ApplicationConstants.NO_NETWORK;
				}
			}

			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Dismissed before the switch, so a result with no case, such as NONE, still closes
			// the progress dialog.
			postQuestionProgressDialog.dismiss();

			switch (result.intValue()) {
				case ApplicationConstants.SUCCESS:
					// The state is set before the dialog is shown, so its OK click goes back to
					// the form page and Try again does nothing.
					taskCompleteState = TasksCompleteState.POST_SUCCESS;
					showInformationDialog(res.getString(R.string.information_dialog_success_question_post_title),
							res.getString(R.string.information_dialog_success_question_post_content), false, true, false, false, null);
					break;

				case ApplicationConstants.NO_NETWORK:
					// This state makes Try again re-post lastPostedQuestion.
					taskCompleteState = TasksCompleteState.POST_NO_NETWORK;
					showInformationDialog(res.getString(R.string.information_dialog_network_error_title),
							res.getString(R.string.information_dialog_network_error_content), false, false, true, true, null);
					break;
			}
		}

	}

}

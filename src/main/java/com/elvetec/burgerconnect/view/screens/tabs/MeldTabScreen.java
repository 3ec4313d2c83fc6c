package com.elvetec.burgerconnect.view.screens.tabs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetec.burgerconnect.Cache;
import com.elvetec.burgerconnect.ColorizeViews;
import com.elvetec.burgerconnect.R;
import com.elvetec.burgerconnect.Skin;
import com.elvetec.burgerconnect.SkinModel;
import com.elvetec.burgerconnect.SocialPoster;
import com.elvetec.burgerconnect.entities.Report;
import com.elvetec.burgerconnect.logic.backend.IWebServicesManager;
import com.elvetec.burgerconnect.logic.backend.WebServicesManagerLoader;
import com.elvetec.burgerconnect.logic.backend.WebServicesManagersTypes;
import com.elvetec.burgerconnect.utilities.ApplicationConstants;
import com.elvetec.burgerconnect.view.AlphabeticListArrayAdapter;
import com.elvetec.burgerconnect.view.InformationActivity;
import com.elvetec.burgerconnect.view.TasksCompleteState;
import com.elvetec.burgerconnect.view.listeners.InformationDialogButtonsClickAdapter;
import com.elvetec.burgerconnect.view.listeners.TextChangeEventsAdapter;
import com.elvetec.burgerconnect.view.navigation.INavigationBarButtonsStates;
import com.elvetec.burgerconnect.view.navigation.NavigationBarButtonType;
import com.elvetec.burgerconnect.view.navigation.NavigationBarController;
import com.elvetec.burgerconnect.view.navigation.NavigationPage;
import com.elvetec.burgerconnect.view.navigation.NavigationPagesAnimator;
import com.elvetec.burgerconnect.view.navigation.listeners.NavigationBarButtonsClickAdapter;
import com.elvetec.burgerconnect.view.navigation.listeners.NavigationPagesEventAdapter;
import com.elvetec.burgerconnect.view.screens.CropImageScreen;
import com.elvetec.burgerconnect.view.widgets.MapPopupWindow;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import de.android1.overlaymanager.ManagedOverlay;
import de.android1.overlaymanager.ManagedOverlayGestureDetector;
import de.android1.overlaymanager.ManagedOverlayItem;
import de.android1.overlaymanager.OverlayManager;
import de.android1.overlaymanager.ZoomEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Activity behind the report tab. It implements the click and focus-change listeners itself, so
 * one onClick and one onFocusChange serve many widgets and tell them apart by view id.
 */
public class MeldTabScreen extends InformationActivity implements View.OnClickListener, View.OnFocusChangeListener
{
   /**
    * GeoPoint takes microdegrees, so the centre of the Dutch mainland stands at 52.35 and 4.917
    * degrees. The location page centres here at DEFAULT_MAP_ZOOM until the user's position is
    * known.
    */
   private final static GeoPoint DEFAULT_CENTER_GEO_POINT = new GeoPoint(ApplicationConstants.NETHERLANDS_CENTER_LATITUDE_E6,
                                                                         ApplicationConstants.NETHERLANDS_CENTER_LONGITUDE_E6);

   /**
    * Controls the navigation bar's buttons; the right button's title switches between next, skip
    * and send depending on the page and on what the user has entered.
    */
   private NavigationBarController navigationBarController;

   /**
    * Horizontal strip of per-page step buttons; navigation scrolls it with
    * smoothScrollTo(stepButton.getLeft(), 0) so the current page's step button moves to the left
    * edge.
    */
   private HorizontalScrollView stepsProgressScrollLayout;

   /**
    * Frame that NavigationPagesAnimator swaps the page views in and out of.
    */
   private FrameLayout pagesContentFrame;

   /**
    * Application preferences. The address, locality, municipality and coordinates shown here are
    * read from them, and the contact fields are saved to and restored from them.
    */
   private SharedPreferences preferences;

   /**
    * One editor kept for the activity's lifetime; every write through it is followed by commit()
    * so the value is stored at once.
    */
   private SharedPreferences.Editor preferencesEditor;

   /**
    * Built anew on every onClick; kept in a field so onActivityResult can hand unknown request
    * codes to its Facebook callback.
    */
   private SocialPoster socialPoster;

   /**
    * Category names in resource order; the list view's item position indexes straight into this
    * list.
    */
   private ArrayList<String> categories;
   
   /**
    * Municipality names sorted alphabetically in loadNavigationPagesWidgets before the adapter is
    * built, so the list position of a tapped item indexes this sorted list.
    */
   private ArrayList<String> municipalities;

   /**
    * Page shown now. Every navigation path passes currentPage to the animator as the source and
    * then assigns the target here, and all the switch statements on getID() rely on it staying in
    * step with what is on screen.
    */
   private NavigationPage currentPage;

   /**
    * Shown after the report and its image are posted; its right button leads back to the home
    * page.
    */
   private NavigationPage completePage;

   /**
    * First page, where the category is picked; when it finishes showing as a front page a new
    * Report is started.
    */
   private NavigationPage homePage;

   private NavigationPage descriptionPage;

   /**
    * Map page; its Next button stays disabled until a real position has been turned into a pin.
    */
   private NavigationPage locationPage;
   
   private NavigationPage photoPage;
   
   /**
    * Reached from the summary page's municipality button or when sending without a municipality;
    * picking an item or pressing Back returns to the summary. No step button is set for it.
    */
   private NavigationPage municipalitiesListPage;

   private NavigationPage reactionPage;

   private NavigationPage summaryPage;

   /**
    * Runs page transitions and fires the front/back page events; each input handler checks
    * isAnimating() first, so taps during a transition are ignored.
    */
   private NavigationPagesAnimator navigationPagesAnimator;

   /**
    * Summary text views filled by initSummaryPage from the report; empty values are replaced by
    * grey prompt texts and real ones are shown in brown.
    */
   private TextView summaryPageCategoryText;

   private TextView summaryPageDescriptionText;

   private TextView summaryPageAddressText;

   /** TextView used to present the summary of the user's submitted report's location locality. */
   private TextView summaryPageLocalityText;

   private TextView summaryPageLocationDescriptionText;

   /**
    * Visible only when the report's contact flag is 1.
    */
   private LinearLayout summaryPageContactInformationLayout;

   private TextView summaryPageNameText;

   private TextView summaryPageEmailText;

   private TextView summaryPagePhoneText;

   private ImageView summaryPageImage;

   /**
    * Either this image layout or summaryPageNoImageTextLayout is visible, chosen by whether the
    * report holds an image.
    */
   private RelativeLayout summaryPageImageLayout;

   private RelativeLayout summaryPageNoImageTextLayout;

   /**
    * Report under construction. Pages write into it when Next is pressed, and it is replaced by a
    * new Report when the home page finishes showing and after OK on a successful send.
    */
   private Report report;
   
   /**
    * One progress dialog shared by both posting tasks: PostReportTask opens it, leaves it open on
    * success for the image task, and it is closed on the final result, on an error, or in
    * cancelTasks.
    */
   private ProgressDialog postReportProgressDialog;

   /**
    * Kept so the try-again handler can replace it and cancelTasks can cancel it while it runs.
    */
   private PostReportImageTask postReportImageTask;

   /**
    * Kept so the try-again handler can replace it and cancelTasks can cancel it while it runs.
    */
   private PostReportTask postReportTask;

   /** Tracks the state of the tasks such as whether or not they have completed successfully,
    * failed or if we're waiting for user input to finish them. */
   private TasksCompleteState taskCompleteState = TasksCompleteState.NONE;

   /**
    * Root views inflated for each page. The page-start handlers and the OK handler cast several of
    * them to ScrollView to reset their scroll position.
    */
   private View descriptionPageView;

   private View reactionPageView;

   private View locationPageView;

   private View photoPageView;

   private View homePageView;

   private View completePageView;

   private View municipalitiesListPageView;

   private View summaryPageView;
   
   private ListView municipalitiesListView;
   
   private ListView categoriesListView;
   
   /**
    * Cancelable dialog around categoriesListView; opened by the home page's category button and
    * dismissed after any pick.
    */
   private AlertDialog homePageCategoriesListDialog;
   
   /**
    * Looked up in the home layout and may be absent, so every use checks for null; it shows the
    * skin's header bitmap when one exists.
    */
   private ImageView homePageLogoImage;

   /**
    * Holder of the logo image; a touch listener consumes all touches on it.
    */
   private HorizontalScrollView homePageLogoImageScrollLayout;

   /**
    * Cleared every time the description page is entered forward; its trimmed text goes into the
    * report on Next.
    */
   private EditText descriptionPageDescriptionEditField;

   /**
    * Filled from the stored locality and editable by the user; its text is copied into the report
    * on the location page's Next.
    */
   private EditText locationPageLocalityEditField;

   /**
    * Filled from the stored address and editable; gaining focus here reveals the location
    * description field.
    */
   private EditText locationPageAddressEditField;

   /**
    * Optional extra text about the spot; trimmed and copied into the report on the location page's
    * Next.
    */
   private EditText locationPageLocationDescriptionEditField;

   /**
    * Hidden when the location page is entered forward, and when returning with an empty
    * description; shown when the address or locality field gains focus.
    */
   private RelativeLayout locationPageLocationDescriptionLayout;

   /**
    * Spinner layout shown while the location service is working; it alternates with
    * locationPageLocationInformationLayout.
    */
   private RelativeLayout locationPageDeterminingLocationLayout;
   
   private LinearLayout locationPageLocationInformationLayout;

   private ProgressBar locationPageDeterminingLocationProgressBar;
   
   /**
    * Its inner text view shows the picked category, or the default button title after a reset.
    */
   private RelativeLayout homePageCategoryButton;

   /**
    * Map with built-in zoom controls on which the user's pin and its popup are placed.
    */
   private MapView locationPageMapView;

   /** Controller of the location page's map view. This map is responsible for allowing the user
    * to correct their location in case the GPS location we found is wrong. */
   private MapController locationPageMapController;

   /**
    * Creates the managed overlays; every pin placement creates a new overlay and first removes the
    * previous one from locationPageMapOverlays.
    */
   private OverlayManager overlayManager;

   /** List of overlays (information layers) that we're drawing over the map of the location page. */
   private List<Overlay> locationPageMapOverlays;

   /** Overlay used to show the user's user location on the location page map. */
   private ManagedOverlay locationPageUserLocationMapOverlay;

   /** Drawable of the map location pin that we can show on the location page's map. */
   private Drawable mapLocationPinDrawable;

   /** Popup we're showing above the map pin that is currently placed on the location page's map
    * view when the user taps on it. */
   private MapPopupWindow locationPageMapPopupWindow;

   /**
    * Visible on the summary page while the location service is determining the municipality.
    */
   private ProgressBar summaryPageMunicipalityProgressBar;

   /**
    * Shows userMunicipality, whether it came from the preferences or from the list.
    */
   private TextView summaryPageMunicipalityText;

   /**
    * Tapping it opens the municipalities list.
    */
   private RelativeLayout summaryPageMunicipalityButtonLayout;

   /** Button that starts the camera to take a report image. Shown on the photo page. */
   private Button photoPageCameraButton;

   /** Button that opens the image library to pick a report image. Shown on the photo page. */
   private Button photoPageLibraryButton;

   /** Relative layout holding the report image once the user has added one. Shown on the photo page. */
   private RelativeLayout photoPageImageLayout;

   /**
    * Camera and library buttons; shown while there is no image and swapped for
    * photoPageImageLayout once one is set.
    */
   private RelativeLayout photoPageButtonsLayout;

   /** ImageView used to show the report image the user has added. Shown on the photo page. */
   private ImageView photoPageImage;

   /** Intent used to start the image crop screen. */
   private Intent cropImageIntent;

   /** Uri of the file the camera writes its captured image to. */
   private Uri cameraCapturedImageFileUri;

   private EditText reactionPageEmailEditField;

   /**
    * Checkbox deciding whether contact details go with the report; when it is unchecked the
    * reaction page's Next stores contact 0 and empty strings.
    */
   private CheckBox reactionPageSwitcherButton;

   private EditText reactionPagePhoneEditField;

   private LinearLayout reactionPageContactInformationLayout;
   
   /**
    * Contact fields on the reaction page. Each is loaded from its own preference key in onResume
    * and written back, trimmed, when it loses focus.
    */
   private EditText voornaamEditField;

   private EditText voorvoegselsEditField;

   private EditText gebNaamEditField;
   
   private EditText postcodeEditField;

   private EditText huisnEditField;

   private EditText huislEditField;
   
   private EditText huisntEditField;
   
   private EditText straatEditField;

   private EditText plaatsEditField;
   
   /** Intent filter used to register a broadcast receiver for when the user location has been
    * updated in the background. */
   private IntentFilter locationUpdatesBroadcastIntentFilter;

   /** Intent filter used to register a broadcast receiver for when the Android device's back button
    * has been pressed. */
   private IntentFilter backButtonBroadcastIntentFilter;

   /**
    * Latitude as text from the preferences, or INCORRECT_LOCATION_VALUE_STRING when none is
    * stored; Double.parseDouble is applied to it only after that value has been ruled out.
    */
   private String userLocationLatitude;

   /** User location's longitude. */
   private String userLocationLongitude;

   /** User location's address. For example when the user is located in an apartment in the TU
    * Delft Mekelweg 4 building this might be "Mekelweg 4" (depending on the precision of the
    * user's location).*/
   private String userAddress;

   /** User location's locality. For example when the user is located in an apartment in the TU
    * Delft Mekelweg 4 building this would be "Delft". */
   private String userLocality;

   /** User location's municipality. For example when the user is located in an apartment in the TU
    * Delft Mekelweg 4 building this might be "Delft". */
   private String userMunicipality;

   /** The municipality last read from the preferences in onResume. */
   private String storedMunicipality;

   /**
    * Slides the home logo left by the amount it is wider than the screen; built in loadAnimations.
    */
   private Animation logoImageAnimation;
   
   /**
    * Plays when the contact checkbox is ticked, as the contact fields are made visible.
    */
   private Animation slideFadeInAnimation;

   /**
    * Plays when the contact checkbox is unticked; its fill-after keeps the fields in their
    * faded-out end state, since their visibility is not changed.
    */
   private Animation slideFadeOutAnimation;
   
   
   /** Receiver used to get notified when the user's location has been updated in the background
    * and to react to that event accordingly. For example by filling in the new location's address
    * information and municipality. */
   private BroadcastReceiver locationUpdatesBroadcastReceiver = new BroadcastReceiver()
   {
      @Override
      public void onReceive(Context context, Intent intent)
      {
         // Only the home, description and location pages react. Once the user is past the location
         // page, updates are ignored, so the report keeps the position it had when Next was
         // pressed there.
         switch (currentPage.getID())
         {
            case R.layout.report_tab_home_page:
            case R.layout.report_tab_description_page:
            case R.layout.report_tab_location_page:
            {
               String intentAction = intent.getAction();

               Log.i("LOCATION", "Updating..");

               // START_UPDATING swaps the location page's address fields for the spinner and shows
               // the municipality spinner on the summary page.
               if (ApplicationConstants.LOCATION_MANAGEMENT_SERVICE_START_UPDATING_INTENT_ACTION.equals(intentAction))
               {
            	  locationPageLocationInformationLayout.setVisibility(View.GONE);
                  locationPageDeterminingLocationLayout.setVisibility(View.VISIBLE);
                  locationPageDeterminingLocationProgressBar.setVisibility(View.VISIBLE);                  
                  summaryPageMunicipalityProgressBar.setVisibility(View.VISIBLE);
               }
               // The user's location has been determined. Show the updated address information.
               else if (ApplicationConstants.LOCATION_MANAGEMENT_SERVICE_UPDATED_INTENT_ACTION.equals(intentAction))
               {
                  // Marks the lookup as done; the try-again handler has no case for this value, so
                  // a later try-again press does nothing.
                  taskCompleteState = TasksCompleteState.DETERMINE_MUNICIPALITY_SUCCESS;
                     
                  locationPageDeterminingLocationProgressBar.setVisibility(View.GONE);
                  locationPageDeterminingLocationLayout.setVisibility(View.GONE);
                  locationPageLocationInformationLayout.setVisibility(View.VISIBLE);
                  summaryPageMunicipalityProgressBar.setVisibility(View.GONE);

                  // The broadcast carries no data itself; the new values are read from the
                  // preferences, and the coordinates default to the sentinel so an unset position
                  // stays recognisable.
                  userAddress = preferences.getString(ApplicationConstants.PREFERENCES_ADDRESS_KEY, "");
                  userLocality = preferences.getString(ApplicationConstants.PREFERENCES_LOCALITY_KEY, "");
                  userMunicipality = preferences.getString(ApplicationConstants.PREFERENCES_MUNICIPALITY_KEY, "");
                  userLocationLatitude = preferences.getString(ApplicationConstants.PREFERENCES_LOCATION_LATITUDE, ApplicationConstants.INCORRECT_LOCATION_VALUE_STRING);
                  userLocationLongitude = preferences.getString(ApplicationConstants.PREFERENCES_LOCATION_LONGITUDE, ApplicationConstants.INCORRECT_LOCATION_VALUE_STRING);
                  
                  // A location page shown without a fix gets its pin and its Next button now.
                  if (currentPage == locationPage && !navigationPagesAnimator.isAnimating() &&
                      !locationPageMapOverlays.contains(locationPageUserLocationMapOverlay))
                  {
                     navigationPagesEventAdapter.onFrontPageEndShowing(locationPage);
                  }
                  
                  // The fields are overwritten with the new values even if the user had typed in
                  // them.
                  locationPageAddressEditField.setText(userAddress);
                  locationPageLocalityEditField.setText(userLocality);
                  summaryPageMunicipalityText.setText(userMunicipality);
                  
                  Log.i("LOCATION", String.format("gemeente = %s", userMunicipality));
               }
               else if (ApplicationConstants.LOCATION_MANAGEMENT_SERVICE_NETWORK_ERROR_INTENT_ACTION.equals(intentAction))
               {
                  // Remembered so the dialog's try-again button sends UPDATE_LOCATION_AGAIN and
                  // the service tries once more.
                  taskCompleteState = TasksCompleteState.DETERMINE_MUNICIPALITY_NO_NETWORK;
                  showInformationDialog(res.getString(R.string.information_dialog_network_error_title),
                                        res.getString(R.string.information_dialog_network_error_content), false, true, true, false, null);
               }
               break;
            }
            default:
            {
               break;
            }
         }
      } // End of onReceive(Context, Intent)
   }; // End of locationUpdatesBroadcastReceiver{}


   /** Broadcast receiver used to get notified when a "Back" button press has to be handled. */
   private BroadcastReceiver backButtonBroadcastReceiver = new BroadcastReceiver()
   {
      @Override
      public void onReceive(Context context, Intent intent)
      {
         String intentAction = intent.getAction();

         // Lets another component route a Back press here; it goes through the same
         // onDeviceBackButtonClick as the hardware key.
         if (ApplicationConstants.BACK_BUTTON_PRESSED_INTENT_ACTION.equals(intentAction))
         {
            onDeviceBackButtonClick();
         }
      }
   };
   
   
   /**
    * Handles the information dialog's buttons according to taskCompleteState, which the receiver,
    * the page events and the posting tasks set just before they show the dialog.
    */
   private InformationDialogButtonsClickAdapter informationDialogButtonsOnClickAdapter = new InformationDialogButtonsClickAdapter()
   {
      @Override
      public void onTryAgainButtonClick()
      {
         // Each retry repeats the step named by taskCompleteState; states without a case here do
         // nothing.
         switch (taskCompleteState)
         {
            case DETERMINE_USER_LOCATION_NO_GPS:
            {
               sendBroadcast(new Intent(ApplicationConstants.UPDATE_LOCATION_AGAIN_INTENT_ACTION));
            }
            // Asks the location service to try again; its answer comes back through
            // locationUpdatesBroadcastReceiver.
            case DETERMINE_MUNICIPALITY_NO_NETWORK:
            {
               sendBroadcast(new Intent(ApplicationConstants.UPDATE_LOCATION_AGAIN_INTENT_ACTION));
               break;
            }
            // A failed report post is retried from the beginning, and on success it again chains
            // the image post.
            case POST_NO_NETWORK:
            {
               // Run the task again.
               postReportTask = new PostReportTask();
               // A new task instance is needed because an AsyncTask can be executed only once.
               postReportTask.execute(report);

               break;
            }
            // Only the image post is repeated here, because the report itself was already
            // accepted.
            case POST_IMAGE_NO_NETWORK:
            {
               // Run the task again.
               postReportImageTask = new PostReportImageTask();
               postReportImageTask.execute(report);
                  
               break;
            }
         }
      }
      
      @Override
      public void onOKButtonClick()
      {
         // OK after a successful send resets the wizard: category label, scroll position, home
         // page, step buttons and a fresh report.
         switch (taskCompleteState)
         {
            case POST_SUCCESS:
            case POST_IMAGE_SUCCESS:
            {
               ((TextView) homePageCategoryButton.findViewById(
                     R.id.report_tab_home_page_category_button_text)).setText(
                           res.getString(R.string.report_tab_home_page_category_button_title));

               ((ScrollView) homePageView).scrollTo(0, 0);
               
               
               // The animator is called first and currentPage is updated after it, as on every
               // navigation path.
               navigationPagesAnimator.animateToHomePage(currentPage, homePage);
               currentPage = homePage;

               stepsProgressScrollLayout.smoothScrollTo(homePage.getStepButton().getLeft(), 0);

               // Re-enables the step buttons that forward navigation disabled one by one.
               summaryPage.setButtonEnabled(true);
               reactionPage.setButtonEnabled(true);
               photoPage.setButtonEnabled(true);
               locationPage.setButtonEnabled(true);
               descriptionPage.setButtonEnabled(true);

               report = new Report();

               break;
            }
         }
      }
   };
   
   
   /**
    * Page events from the animator. Start events fire as a page begins to appear and end events
    * when its transition finishes; the front handlers clear a page's input, while the back
    * handlers keep what the user entered and only refresh titles and the map.
    */
   private NavigationPagesEventAdapter navigationPagesEventAdapter = new NavigationPagesEventAdapter()
   {
	   @Override
      public void onFrontPageStartShowing(NavigationPage page)
      {
         switch (page.getID())
         {
            case R.layout.report_tab_location_page:
            {
            	// Scroll to the top of the page's content.
                ((ScrollView) currentPage.getView()).scrollTo(0, 0);
            	
            	// The map starts at DEFAULT_CENTER_GEO_POINT and DEFAULT_MAP_ZOOM; the end-showing
            	// event moves it to the user's pin once a position exists.
            	locationPageMapView.setVisibility(View.VISIBLE);
            	locationPageMapController.setCenter(DEFAULT_CENTER_GEO_POINT);
                locationPageMapController.setZoom(ApplicationConstants.DEFAULT_MAP_ZOOM);
                
                // Hide the report location description layout when the user starts on initiating a
                // new report.
                locationPageLocationDescriptionLayout.setVisibility(View.GONE);

                // The popup and any old pin are removed so no earlier location is shown during the
                // transition.
                if (locationPageMapPopupWindow.getVisibility() == View.VISIBLE)
                {
                   locationPageMapPopupWindow.setVisibility(View.INVISIBLE);
                   locationPageMapView.removeView(locationPageMapPopupWindow);
                }

                if (locationPageMapOverlays.contains(locationPageUserLocationMapOverlay))
                {
                   locationPageMapOverlays.remove(locationPageUserLocationMapOverlay);
                }

                // Next stays disabled until onFrontPageEndShowing finds a stored position, or the
                // receiver later delivers one and calls that handler.
                navigationBarController.setButtonEnabled(NavigationBarButtonType.RIGHT_BUTTON, false);
               // Reset the location page's right navigation button's title.
               navigationBarController.showButton(NavigationBarButtonType.RIGHT_BUTTON,
                                                  res.getString(R.string.navigation_bar_next_button_title),
                                                  false);
               break;
            }
            case R.layout.report_tab_description_page:
            {
                // Scroll to the top of the page's content.
                ((ScrollView) currentPage.getView()).scrollTo(0, 0);

               // Reset the description page's input field in case the user has been there before.
               descriptionPageDescriptionEditField.setText(null);
               
               // The description text watcher switches the title between Next and Skip as text is
               // typed.
               navigationBarController.setButtonEnabled(NavigationBarButtonType.RIGHT_BUTTON, true);
               break;
            }
            case R.layout.report_tab_photo_page:
            {
                // Scroll to the top of the page's content.
                ((ScrollView) currentPage.getView()).scrollTo(0, 0);

            	// Entering the photo page forward drops any earlier image: the report's image and
            	// flag are cleared and the camera and library buttons come back.
            	initPhotoPage(null);
            	
               break;
            }
            case R.layout.report_tab_summary_page:
            {
                // Scroll to the top of the page's content.
                ((ScrollView) currentPage.getView()).scrollTo(0, 0);

            	// Rebuilt on every arrival because any earlier page can have changed the report.
            	initSummaryPage();
            	
               break;
            }
            case R.layout.report_tab_reaction_page:
            {
                // Scroll to the top of the page's content.
                ((ScrollView) currentPage.getView()).scrollTo(0, 0);

            	// Hide the contact information fields.
               reactionPageContactInformationLayout.setVisibility(View.GONE);
               
               break;
            }
            default:
            {
               break;
            }
         }
      } // End of onFrontPageStartShowing(NavigationPage)
      
      @Override
      public void onFrontPageEndShowing(NavigationPage page)
      {
         switch (page.getID())
         {
         	 // When the home page finishes showing as a front page, the category label is reset
         	 // and anything chosen before is discarded with the old Report.
         	 case R.layout.report_tab_home_page:
         	 {
                  // Reset the label on the category button and start a new report.
                  ((TextView) homePageCategoryButton.findViewById(
                        R.id.report_tab_home_page_category_button_text)).setText(
                              res.getString(R.string.report_tab_home_page_category_button_title));
                  
                  report = new Report();

                  break;
               }
            case R.layout.report_tab_description_page:
            {
               // Focus is moved to the description field and the soft keyboard is opened for it
               // once the page is fully shown.
               descriptionPageDescriptionEditField.requestFocus();
               inputMethodManager.showSoftInput(descriptionPageDescriptionEditField, 0);
               
               break;
            }
            case R.layout.report_tab_location_page:
            {
               // INCORRECT_LOCATION_VALUE_STRING is the default used in onResume when no location
               // was ever stored. It means no fix exists, so the pin and zoom are skipped and Next
               // stays disabled.
               if (ApplicationConstants.INCORRECT_LOCATION_VALUE_STRING.equals(userLocationLatitude) &&
                   ApplicationConstants.INCORRECT_LOCATION_VALUE_STRING.equals(userLocationLongitude))
               {
                  // Remembered so the dialog's try-again button asks the location service for a
                  // new position.
                  taskCompleteState = TasksCompleteState.DETERMINE_USER_LOCATION_NO_GPS;
                  showInformationDialog(res.getString(R.string.information_dialog_gps_error_title),
                                        res.getString(R.string.information_dialog_gps_error_content), false, true, true, false, null);
               }
               else
               {
                  // CLOSER_MAP_ZOOM is used once a real position exists, compared with the overview
                  // DEFAULT_MAP_ZOOM used before.
                  locationPageMapController.setZoom(ApplicationConstants.CLOSER_MAP_ZOOM);

                  double userLocationLatitudeValue = Double.parseDouble(userLocationLatitude);
                  double userLocationLongitudeValue = Double.parseDouble(userLocationLongitude);

                  // Degrees become the microdegrees GeoPoint wants; the cast truncates, e.g.
                  // 52.0123456 × 1e6 = 52012345.6 gives 52012345.
                  GeoPoint userGeoPoint = new GeoPoint((int) (userLocationLatitudeValue * 1e6),
                                                       (int) (userLocationLongitudeValue * 1e6));

                  // Get an empty overlay that we can work with for drawing our map pin on the map.
                  locationPageUserLocationMapOverlay = overlayManager.createOverlay(mapLocationPinDrawable);
                  // Create a map pin item on the overlay.
                  locationPageUserLocationMapOverlay.createItem(userGeoPoint);
                  // Setup the overlay with a gesture listener.
                  locationPageUserLocationMapOverlay.setOnOverlayGestureListener(locationPageUserLocationMapOverlayListener);
                  // Add the user's current location map pin overlay to the map's overlays.
                  locationPageMapOverlays.add(locationPageUserLocationMapOverlay);
                  // Animate the map view to the updated user's location.
                  locationPageMapController.animateTo(userGeoPoint);

                  // Next becomes usable now that a pin marks the position.
                  navigationBarController.setButtonEnabled(NavigationBarButtonType.RIGHT_BUTTON, true);
               }
               break;
            }
            default:
            {
               break;
            }
         }
      } // End of onFrontPageEndShowing(NavigationPage)


      @Override
      public void onBackPageStartShowing(NavigationPage page)
      {
      	// Enabled for every page returned to; the location case may disable it again below.
      	navigationBarController.setButtonEnabled(NavigationBarButtonType.RIGHT_BUTTON, true);
      	  
         switch (page.getID())
         {
            case R.layout.report_tab_location_page:
            // Update the user's location map pin only when the location has changed.
            {
               // Hide the location description layout in case we don't have any description
               // entered when the user goes to back to the form.
               String reportLocationDescription = report.getLocationDescription();

               // An empty stored description means the optional description block is hidden again.
               if (0 == reportLocationDescription.length())
               {
                  locationPageLocationDescriptionLayout.setVisibility(View.GONE);
               }

               // If either coordinate is still the sentinel there is no position, so Next is
               // disabled.
               if (ApplicationConstants.INCORRECT_LOCATION_VALUE_STRING.equals(userLocationLatitude) ||
                   ApplicationConstants.INCORRECT_LOCATION_VALUE_STRING.equals(userLocationLongitude))
               {
            	   navigationBarController.setButtonEnabled(NavigationBarButtonType.RIGHT_BUTTON, false);
               }
               else
               {
                  double userLocationLatitudeValue = Double.parseDouble(userLocationLatitude);
                  double userLocationLongitudeValue = Double.parseDouble(userLocationLongitude);
                  // The report holds the position saved by the last Next on the location page.
                  Location oldLocation = report.getGPSLocation();
                  String oldLocationLatitude = String.valueOf(oldLocation.getLatitude());
                  String oldLocationLongitude = String.valueOf(oldLocation.getLongitude());

                  // Compared as text against String.valueOf of the stored doubles, e.g. a stored
                  // "52.1" matches String.valueOf(52.1) = "52.1", so the pin is kept; any
                  // differing text rebuilds it.
                  if (userLocationLatitude.equals(oldLocationLatitude) &&
                      userLocationLongitude.equals(oldLocationLongitude))
                  {
                     // Leaves the switch, keeping the existing pin and map position untouched.
                     break;
                  }

                  // The old pin is taken off before a new one is added, so the map never shows
                  // two.
                  if (locationPageMapOverlays.contains(locationPageUserLocationMapOverlay))
                  {
                     locationPageMapOverlays.remove(locationPageUserLocationMapOverlay);
                  }

                  GeoPoint userGeoPoint = new GeoPoint((int) (userLocationLatitudeValue * 1e6),
                                                       (int) (userLocationLongitudeValue * 1e6));

                  // Get an empty overlay that we can work with for drawing our map pin on the map.
                  locationPageUserLocationMapOverlay = overlayManager.createOverlay(mapLocationPinDrawable);
                  // Create a map pin item on the overlay.
                  locationPageUserLocationMapOverlay.createItem(userGeoPoint);
                  // Setup the overlay with a gesture listener.
                  locationPageUserLocationMapOverlay.setOnOverlayGestureListener(locationPageUserLocationMapOverlayListener);
                  // Add the user's current location map pin overlay to the map's overlays.
                  locationPageMapOverlays.add(locationPageUserLocationMapOverlay);
                  // Animate the map view to the user's current location.
                  locationPageMapController.animateTo(userGeoPoint);
               }
               break;
            }
            case R.layout.report_tab_description_page:
            {
               // The title follows what is already in the field: Next when it holds text, Skip
               // when it is empty.
               int currentDescriptionTextLength = descriptionPageDescriptionEditField.length();
               
               if (0 != currentDescriptionTextLength)
               {
                  navigationBarController.showButton(NavigationBarButtonType.RIGHT_BUTTON,
                                                     res.getString(R.string.navigation_bar_next_button_title),
                                                     false);
               }
               else
               {
                  navigationBarController.showButton(NavigationBarButtonType.RIGHT_BUTTON,
                                                     res.getString(R.string.navigation_bar_skip_button_title),
                                                     false);
               }
               break;
            }
            case R.layout.report_tab_photo_page:
            {
               // Next when the report has an image, Skip otherwise; both the flag and the bitmap
               // are required.
               if (report.hasImage() && report.getImage() != null)
               {
                  navigationBarController.showButton(NavigationBarButtonType.RIGHT_BUTTON,
                                                     res.getString(R.string.navigation_bar_next_button_title),
                                                     false);
               }
               else
               {
                  navigationBarController.showButton(NavigationBarButtonType.RIGHT_BUTTON,
                                                     res.getString(R.string.navigation_bar_skip_button_title),
                                                     false);
               }
               break;
            }
            default:
            {
               break;
            }
         }
      } // End of onBackPageStartShowing(NavigationPage)
      
      @Override
      public void onBackPageEndShowing(NavigationPage page)
      {
         switch (page.getID())
         {
            case R.layout.report_tab_description_page:
            {
               // Same as the forward case: focus the description field and open the keyboard once
               // the transition is done.
               descriptionPageDescriptionEditField.requestFocus();
               inputMethodManager.showSoftInput(descriptionPageDescriptionEditField, 0);
               
               break;
            }
            default:
            {
               break;
            }
         }
      } // End of onBackPageEndShowing(NavigationPage)

   };
   


   /** onClick listener responsible for handling of click events from the navigation bar buttons. */
   private NavigationBarButtonsClickAdapter navigationButtonsClickAdapter = new NavigationBarButtonsClickAdapter()
   {
      // Advances from currentPage, saving that page's input into the report before or while the
      // next page is animated in.
      @Override
      public void onRightNavigationButtonClick()
      {
         // Ignored while a transition runs, so a double tap can neither skip a page nor read a
         // page mid-animation.
         if (!navigationPagesAnimator.isAnimating())
         {
            hideVirtualKeyboard();

            switch(currentPage.getID())
            {
               case R.layout.report_tab_home_page:
               {
                  // Without a stored position the GPS dialog is shown, but navigation still
                  // continues; the location page then waits for a position with Next disabled.
                  if (ApplicationConstants.INCORRECT_LOCATION_VALUE_STRING.equals(userLocationLatitude) ||
                      ApplicationConstants.INCORRECT_LOCATION_VALUE_STRING.equals(userLocationLongitude))
                  {
                     showInformationDialog(res.getString(R.string.information_dialog_gps_error_title),
                                           res.getString(R.string.information_dialog_gps_error_content), false, true, true, false, null);
                  }
                  
                  navigationPagesAnimator.animateToNextPage(currentPage, descriptionPage);
                  currentPage = descriptionPage;

                  break;
               } // End of case report_tab_home_page: {}
               case R.layout.report_tab_description_page:
               {
                  navigationPagesAnimator.animateToNextPage(currentPage, locationPage);
                  currentPage = locationPage;
                     
                  // The description is trimmed and written back so the field and the report agree,
                  // e.g. "  pothole  " becomes "pothole".
                  String description = descriptionPageDescriptionEditField.getText().toString();
                  description = description.trim();
                  
                  descriptionPageDescriptionEditField.setText(description);

                  report.setDescription(description);
                  
                  break;
               } // End of case report_tab_description_page: {}
               case R.layout.report_tab_location_page:
               {
                  // The provider name only labels the Location object; the coordinates come from
                  // the stored strings.
                  Location userLocation = new Location(LocationManager.GPS_PROVIDER);
                  // This step assumes a real fix exists. The INCORRECT_LOCATION_VALUE_STRING
                  // sentinel never reaches it because the right button stays disabled in that case.
                  userLocation.setLatitude(Double.parseDouble(userLocationLatitude));
                  userLocation.setLongitude(Double.parseDouble(userLocationLongitude));

                  report.setGPSLocation(userLocation);
                  
                  // Get the location where the center of the map is currently residing at.
                  GeoPoint userMapViewCenterGeoPoint = locationPageMapView.getMapCenter();
                  // The map centre, which follows the user's panning, is saved next to the GPS
                  // position; E6 back to degrees, e.g. 52012345 × 1e-6 = 52.012345.
                  Location mapCenterLocation = new Location(LocationManager.GPS_PROVIDER);
                  mapCenterLocation.setLatitude(userMapViewCenterGeoPoint.getLatitudeE6() * 1e-6);
                  mapCenterLocation.setLongitude(userMapViewCenterGeoPoint.getLongitudeE6() * 1e-6);

                  report.setMapCenterLocation(mapCenterLocation);
                  report.setAddress(locationPageAddressEditField.getText().toString());
                  report.setLocality(locationPageLocalityEditField.getText().toString());

                  // Trimmed the same way as the main description and written back to its field.
                  String locationDescription = locationPageLocationDescriptionEditField.getText().toString();
                  locationDescription = locationDescription.trim();
                  
                  report.setLocationDescription(locationDescription);
                  locationPageLocationDescriptionEditField.setText(locationDescription);

                  navigationPagesAnimator.animateToNextPage(currentPage, photoPage);
                  currentPage = photoPage;

                  break;
               } // End of case report_tab_location_page: {}
               case R.layout.report_tab_photo_page:
               {
                  // && binds tighter than ||, so this reads (has image and bitmap present) or
                  // description not empty; a report needs at least one of the two.
                  if (report.hasImage() && report.getImage() != null ||
                	  !"".equals(report.getDescription()))
                  {
                     navigationPagesAnimator.animateToNextPage(currentPage, reactionPage);
                     currentPage = reactionPage;
                  }
                  else
                  {
                     // Neither image nor description: the user stays on the photo page and a
                     // dialog explains why.
                     showInformationDialog(getString(R.string.information_dialog_no_description_or_image_error_title),
                                           getString(R.string.information_dialog_no_description_or_image_error_content),
                                           true,
                                           true,
                                           false,
                                           false,
                                           null);
                  }
                  
                  break;
               } // End of case report_tab_photo_page: {}
               case R.layout.report_tab_reaction_page:
               {
            	  boolean senderInformationSendStatus = reactionPageSwitcherButton.isChecked();
            	  
                  // 1 when the checkbox is ticked, 0 otherwise; initSummaryPage shows the contact
                  // block only for 1.
                  int contact = senderInformationSendStatus ? 1 : 0;
                  // With the box unticked every contact string is empty, while the fields and the
                  // preferences keep their text for next time.
                  String voornamen = senderInformationSendStatus ? voornaamEditField.getText().toString() : "";
                  String voorvoegsels = senderInformationSendStatus ? voorvoegselsEditField.getText().toString() : "";
                  String gebname = senderInformationSendStatus ? gebNaamEditField.getText().toString() : "";
                  String postcode = senderInformationSendStatus ? postcodeEditField.getText().toString() : "";
                  String huisn = senderInformationSendStatus ? huisnEditField.getText().toString() : "";
                  String huisl = senderInformationSendStatus ? huislEditField.getText().toString() : "";
                  String huisnt = senderInformationSendStatus ? huisntEditField.getText().toString() : "";
                  String straat = senderInformationSendStatus ? straatEditField.getText().toString() : "";
                  String plaats = senderInformationSendStatus ? plaatsEditField.getText().toString() : "";
                  String email = senderInformationSendStatus ? reactionPageEmailEditField.getText().toString() : "";
                  String phone = senderInformationSendStatus ? reactionPagePhoneEditField.getText().toString() : "";
                  
                  report.setContact(contact);
                  report.setVoornamen(voornamen);
                  report.setVoorvoegsels(voorvoegsels);
                  report.setGeboortenaam(gebname);
                  report.setPostcode(postcode);
                  report.setHuisnummer(huisn);
                  report.setHuisletter(huisl);
                  report.setHuisnummerToevoeging(huisnt);
                  report.setStraatNaam(straat);
                  report.setWoonplaats(plaats);
                  report.setContactEmail(email);
                  report.setContactPhone(phone);
                                    
                  // Contact data is now in the report, so the summary shows what will be sent.
                  navigationPagesAnimator.animateToNextPage(currentPage, summaryPage);
                  currentPage = summaryPage;

                  break;
               }
               case R.layout.report_tab_summary_page:
               {
                  // With no municipality, e.g. when the service found none and the user picked
                  // none, the user is sent to the list instead of posting.
                  if (userMunicipality.length() == 0)
                  {
                     Toast.makeText(MeldTabScreen.this,
                                    res.getString(R.string.select_municipality_notification_message),
                                    Toast.LENGTH_SHORT).show();
                     
                     navigationPagesAnimator.animateToNextPage(currentPage,
                    		 								   municipalitiesListPage);
                     currentPage = municipalitiesListPage;
                     
                     // Returning here skips the step-button handling below, because the list page
                     // has no step button.
                     return;
                  }
                  
                  // The municipality and device id are set on the report only now, just before
                  // posting.
                  report.setMunicipality(userMunicipality);
                  report.setUDID(getUDID());
                                   
                  // Start a new send report task in new thread.
                  postReportTask = new PostReportTask();
                  // Posting runs off the UI thread; on success PostReportImageTask moves to the
                  // complete page.
                  postReportTask.execute(report);
                  
                  break;
               } // End of case report_tab_summary_page: {}
               case R.layout.report_tab_complete_page:
               {
                  // The complete page's button leads home, and setEnabled re-enables every step
                  // button after the home one.
                  navigationPagesAnimator.animateToNextPage(currentPage, homePage);
                  currentPage = homePage;
                  
                  setEnabled(currentPage);
                  
                  break;
               }
            } // End of switch (currentPage.getID()) {}

            // Get the current active page view step button.
            View stepButton = currentPage.getStepButton();

            // Pages without a step button skip the disabling and scrolling.
            if (stepButton != null)
            {
               // Disable the click event on the step button in order to prevent multiple transitions.
               currentPage.setButtonEnabled(false);  
               // Scrolls the steps strip so the new page's step button lines up with its left
               // edge.
               stepsProgressScrollLayout.smoothScrollTo(stepButton.getLeft(), 0);
            }
         }
      } // End of onRightNavigationButtonClick()
   }; // End of navigationButtonsClickAdapter{}

   /** Map pin item overlay listener. A double tap places the map pin at the tapped location and
    * asks for the location information to be updated for it; a single tap on the pin shows the
    * map popup above it. */
   private ManagedOverlayGestureDetector.OnOverlayGestureListener locationPageUserLocationMapOverlayListener = new ManagedOverlayGestureDetector.OnOverlayGestureListener()
   {
      // A double tap moves the pin to the tapped point and asks the location service to look up
      // that point; the address fields then update through locationUpdatesBroadcastReceiver.
      @Override
      public boolean onDoubleTap(final MotionEvent event, final ManagedOverlay overlay, GeoPoint location,
            ManagedOverlayItem item)
      {
         // Hide the user's location information map popup.
         if (locationPageMapPopupWindow.getVisibility() == View.VISIBLE)
         {
            locationPageMapPopupWindow.setVisibility(View.INVISIBLE);
            locationPageMapView.removeView(locationPageMapPopupWindow);
         }

         if (locationPageMapOverlays.contains(locationPageUserLocationMapOverlay))
         {
            locationPageMapOverlays.remove(locationPageUserLocationMapOverlay);
         }

         // Get an empty overlay that we can work with for drawing our map pin on the map.
         locationPageUserLocationMapOverlay = overlayManager.createOverlay(mapLocationPinDrawable);
         // Create a map pin item on the overlay.
         locationPageUserLocationMapOverlay.createItem(location);
         // Setup the overlay with a gesture listener.
         locationPageUserLocationMapOverlay.setOnOverlayGestureListener(this);
         // The new overlay reuses this same listener, so the moved pin reacts to taps as before.
         locationPageMapOverlays.add(locationPageUserLocationMapOverlay);

         // E6 back to degrees for the service, e.g. 4900000 × 1e-6 = 4.9.
         Location newUserLocation = new Location(LocationManager.GPS_PROVIDER);
         newUserLocation.setLatitude(location.getLatitudeE6() * 1e-6);
         newUserLocation.setLongitude(location.getLongitudeE6() * 1e-6);
                 
         Intent updateLocationAgainIntent = new Intent(ApplicationConstants.UPDATE_LOCATION_AGAIN_INTENT_ACTION);
         
         // Location is Parcelable, so the tapped point travels with the broadcast as an extra.
         updateLocationAgainIntent.putExtra(ApplicationConstants.EXTRA_INTENT_LOCATION_KEY, newUserLocation);
         sendBroadcast(updateLocationAgainIntent);
         
         // Invalidate the map view so that it redraws the map pin on the map.
         locationPageMapView.invalidate();

         return false;
      }

      @Override
      public boolean onScrolled(final MotionEvent event, final MotionEvent event2, final float distanceX,
            final float distanceY, final ManagedOverlay overlay)
      {
         return false;
      }

      @Override
      public void onLongPress(final MotionEvent event, final ManagedOverlay overlay)
      {
         // Nothing to handle.
      }

      @Override
      public void onLongPressFinished(final MotionEvent event, final ManagedOverlay overlay, final GeoPoint location,
            final ManagedOverlayItem item)
      {
         // Nothing to handle.
      }

      @Override
      public boolean onSingleTap(final MotionEvent event, final ManagedOverlay overlay, final GeoPoint geo,
            final ManagedOverlayItem item)
      {
         // The popup opens only for a tap on a pin item and only when it is not already open.
         if (item != null && locationPageMapPopupWindow.getVisibility() != View.VISIBLE)
         {
            // Make sure that the previous map pin popup, if any, is removed from the
            // map view before we place a popup above the user's current map pin.
            locationPageMapView.removeView(locationPageMapPopupWindow);

            GeoPoint userPinGeoPoint = item.getPoint();

            // Layout params anchored to the pin's GeoPoint with bottom-centre gravity keep the
            // popup above the pin as the map moves.
            MapView.LayoutParams layoutParams = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                                                                         MapView.LayoutParams.WRAP_CONTENT,
                                                                         userPinGeoPoint,
                                                                         Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            // removeView above ensures the popup has no parent here, since Android refuses to add
            // a view that already has one.
            locationPageMapView.addView(locationPageMapPopupWindow, layoutParams);
            locationPageMapPopupWindow.setVisibility(View.VISIBLE);

            // Center the map over the point of interest.
            // Use animateTo instead of setCenter for a smooth transition.
            locationPageMapController.animateTo(userPinGeoPoint);
         }

         return false;
      }

      @Override
      public boolean onZoom(final ZoomEvent event, final ManagedOverlay overlay)
      {
         return false;
      }
   }; // End of locationPageUserLocationMapOverlayListener{}
   
   /**
    * Keeps the right button's title in step with the description: "   " trims to empty and shows
    * Skip, while " x " shows Next.
    */
   private TextChangeEventsAdapter descriptionTextChangeEventsAdapter = new TextChangeEventsAdapter()
   {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
         String descriptionText = s.toString();
         descriptionText = descriptionText.trim();

         if (descriptionText.length() != 0)
         {
            navigationBarController.showButton(NavigationBarButtonType.RIGHT_BUTTON,
                                               res.getString(R.string.navigation_bar_next_button_title),
                                               false);
         }
         else
         {
            navigationBarController.showButton(NavigationBarButtonType.RIGHT_BUTTON,
                                               res.getString(R.string.navigation_bar_skip_button_title),
                                               false);
         }
      } // End of onTextChanged(CharSequence, int, int, int)
   }; // End of descriptionTextChangeEventsAdapter{}
   
   /** OnItemClick listener responsible for handling of click events for report categories list. */
   private AdapterView.OnItemClickListener categoriesListItemClickListener = new AdapterView.OnItemClickListener()
   {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
         if (!navigationPagesAnimator.isAnimating())
         {
            hideVirtualKeyboard();
            
            String oldCategory = report.getCategory();
            // A report without a category yet is treated as having an empty one, so the comparison
            // below works.
            oldCategory = (null == oldCategory) ? "" : oldCategory;
            
            String newCategory = categories.get(position);
            
            // The label and report change only when a different category is picked.
            if (!oldCategory.equals(newCategory))
            {
               report.setCategory(newCategory);
               ((TextView) homePageCategoryButton.findViewById(
                     R.id.report_tab_home_page_category_button_text)).setText(newCategory);
            }
            
            // The dialog is closed after every pick, including a repeat of the current one.
            homePageCategoriesListDialog.dismiss();
         }
      } // End of onItemClick(AdapterView<?>, View, int, long)
   }; // End of categoriesListItemClickListener{}
   
   /** OnItemClick listener responsible for handling of click events for municipalities list items. */
   private AdapterView.OnItemClickListener municipalitiesListItemClickListener = new AdapterView.OnItemClickListener()
   {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
         if (!navigationPagesAnimator.isAnimating())
         {
            hideVirtualKeyboard();
            
            String newUserMunicipality = municipalities.get(position);
            
            // A pick from the list stays in effect until the stored municipality changes; see
            // onResume.
            if (!userMunicipality.equals(newUserMunicipality))
            {
               userMunicipality = newUserMunicipality;
               summaryPageMunicipalityText.setText(userMunicipality);
            }
            
            // Goes back to the summary page with the reverse animation.
            navigationPagesAnimator.animateToPreviousPage(currentPage, summaryPage);
            currentPage = summaryPage;
         }
      } // End of onItemClick(AdapterView<?>, View, int, long)
   }; // End of municipalitiesListItemClickListener{}
   
   
   /** Called when the activity is first created. */
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.common_tab_content);

      
      // The skin lives in a static cache that can be empty when the activity is recreated; it is
      // rebuilt from the model saved in onSaveInstanceState before any widget reads Cache.skin.
      if (Cache.skin == null && savedInstanceState!=null)
      {
         SkinModel skinModel = (SkinModel) savedInstanceState.getSerializable("skin");
         
         if (skinModel!=null)
            Cache.skin = new Skin(skinModel, this); 
      }
      
      ColorizeViews.changeDefault(findViewById(R.id.top_wrapper), 0x0);
      
      // taskCompleteState decides what this listener does when a dialog button is pressed.
      setInformationDialogButtonsClickListener(informationDialogButtonsOnClickAdapter);
      // Setup and load our navigation bar.
      navigationBarController = new NavigationBarController(findViewById(R.id.navigation_bar_layout));
      // The right button's clicks go to navigationButtonsClickAdapter.
      navigationBarController.setNavigationButtonsClickListener(navigationButtonsClickAdapter);
      
      // Setup the animator used for creating the page transitions animations in the content that is
      // inside of the navigation pages main content layout.
      pagesContentFrame = (FrameLayout) findViewById(R.id.pages_content_frame);
      navigationPagesAnimator = new NavigationPagesAnimator(pagesContentFrame, navigationBarController);
      // Page events go to navigationPagesEventAdapter, which resets and fills each page.
      navigationPagesAnimator.setNavigationPagesEventListener(navigationPagesEventAdapter);

      // Setup the preferences.
      preferences = getSharedPreferences(ApplicationConstants.APPLICATION_PREFERENCES_FILE_NAME, MODE_PRIVATE);
      // The editor is taken once and reused by onFocusChange and PostReportTask.
      preferencesEditor = preferences.edit();

      // Order matters: pages must exist before their widgets are looked up, and the animations
      // must exist before the logo starts moving below.
      createNavigationPages();
      loadNavigationPagesWidgets();
      loadAnimations();

      // Built once here and registered in onResume, unregistered in onPause.
      locationUpdatesBroadcastIntentFilter = new IntentFilter();
      locationUpdatesBroadcastIntentFilter.addAction(ApplicationConstants.LOCATION_MANAGEMENT_SERVICE_START_UPDATING_INTENT_ACTION);
      locationUpdatesBroadcastIntentFilter.addAction(ApplicationConstants.LOCATION_MANAGEMENT_SERVICE_UPDATED_INTENT_ACTION);
      locationUpdatesBroadcastIntentFilter.addAction(ApplicationConstants.LOCATION_MANAGEMENT_SERVICE_NETWORK_ERROR_INTENT_ACTION);
      
      backButtonBroadcastIntentFilter = new IntentFilter(ApplicationConstants.BACK_BUTTON_PRESSED_INTENT_ACTION);

      // The wizard opens on the home page with its own step button disabled.
      navigationPagesAnimator.goToHomePage(homePage);
      currentPage = homePage;
      homePage.setButtonEnabled(false);

      // Built once; the library path puts the bitmap extra on it before each start of the crop
      // screen.
      cropImageIntent = new Intent(this, CropImageScreen.class);
      cropImageIntent.putExtra(ApplicationConstants.EXTRA_INTENT_RETURN_DATA_KEY, true);

      // The logo is optional in the layout, hence the check before animating it.
      if (homePageLogoImage != null)
         homePageLogoImage.startAnimation(logoImageAnimation);
   } // End of onCreate(Bundle)


   @Override
   protected void onResume()
   {
    	super.onResume();

	    // Address and locality are always refreshed from the preferences on resume.
	    userAddress = preferences.getString(ApplicationConstants.PREFERENCES_ADDRESS_KEY, "");
	    userLocality = preferences.getString(ApplicationConstants.PREFERENCES_LOCALITY_KEY, "");
	    // A municipality picked from the list stays until the stored one changes.
	    if (!preferences.getString(ApplicationConstants.PREFERENCES_MUNICIPALITY_KEY, "").equals(storedMunicipality))
	    {
	       // On the first resume storedMunicipality is null, so even an empty stored value is
	       // copied. Later, with "Delft" stored and "Leiden" picked from the list, the values are
	       // equal and "Leiden" stays; if the stored value becomes "Utrecht", it replaces the
	       // pick.
	       storedMunicipality = preferences.getString(ApplicationConstants.PREFERENCES_MUNICIPALITY_KEY, "");
	       userMunicipality = storedMunicipality;
	    }

	    // INCORRECT_LOCATION_VALUE_STRING is the sentinel for "no location yet" that the navigation
	    // code checks for.
	    userLocationLatitude = preferences.getString(ApplicationConstants.PREFERENCES_LOCATION_LATITUDE, ApplicationConstants.INCORRECT_LOCATION_VALUE_STRING);
	    userLocationLongitude = preferences.getString(ApplicationConstants.PREFERENCES_LOCATION_LONGITUDE, ApplicationConstants.INCORRECT_LOCATION_VALUE_STRING);
	    
	    // Any spinner left from an unfinished update is hidden, and the last stored values are
	    // shown.
	    locationPageDeterminingLocationProgressBar.setVisibility(View.GONE);
	    locationPageDeterminingLocationLayout.setVisibility(View.GONE);
	    locationPageLocationInformationLayout.setVisibility(View.VISIBLE);                  
	                      
	    locationPageAddressEditField.setText(userAddress);
	    locationPageLocalityEditField.setText(userLocality);
	    summaryPageMunicipalityText.setText(userMunicipality);
        
      // Register the receivers for updating location and handling "Back" button presses.
      registerReceiver(locationUpdatesBroadcastReceiver, locationUpdatesBroadcastIntentFilter);
      // Back presses routed by broadcast reach this screen only while it is resumed.
      registerReceiver(backButtonBroadcastReceiver, backButtonBroadcastIntentFilter);
      // Contact fields are refilled from the preferences on each resume, so text saved on blur
      // reappears.
      voornaamEditField.setText(preferences.getString(ApplicationConstants.PREFERENCES_CONTACT_VOORNAMEN, ""));
      voorvoegselsEditField.setText(preferences.getString(ApplicationConstants.PREFERENCES_CONTACT_VOORVOEGSEL, ""));
      gebNaamEditField.setText(preferences.getString(ApplicationConstants.PREFERENCES_CONTACT_NAME, ""));
      postcodeEditField.setText(preferences.getString(ApplicationConstants.PREFERENCES_CONTACT_POSTCODE, ""));
      huisnEditField.setText(preferences.getString(ApplicationConstants.PREFERENCES_CONTACT_HUISNUMMER, ""));
      huislEditField.setText(preferences.getString(ApplicationConstants.PREFERENCES_CONTACT_HUISLETTER, ""));
      huisntEditField.setText(preferences.getString(ApplicationConstants.PREFERENCES_CONTACT_HUISNUMMERTOEVOEGING, ""));
      straatEditField.setText(preferences.getString(ApplicationConstants.PREFERENCES_CONTACT_STRAAT, ""));
      plaatsEditField.setText(preferences.getString(ApplicationConstants.PREFERENCES_CONTACT_WOONPLAATS, ""));
      reactionPageEmailEditField.setText(preferences.getString(ApplicationConstants.PREFERENCES_CONTACT_EMAIL, ""));
      reactionPagePhoneEditField.setText(preferences.getString(ApplicationConstants.PREFERENCES_CONTACT_PHONE, ""));
   } // End of onResume()
   
   @Override
   protected void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);
      // Only the skin model is saved; onCreate uses it when the static cache is empty.
      outState.putSerializable("skin", Cache.skin.model);
   }

   @Override
   protected void onPause()
   {
      super.onPause();
      
      // Blurring the focused field lets its listener save what was typed in it.
      if (getCurrentFocus() != null)
      {
         getCurrentFocus().clearFocus();
      }
      
      // Pairs with the registrations in onResume; Android throws if a receiver that isn't
      // registered is unregistered, so the two must stay balanced.
      unregisterReceiver(locationUpdatesBroadcastReceiver);
      unregisterReceiver(backButtonBroadcastReceiver);
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
      // The Back key is consumed here and turned into a step back through the wizard.
      if (KeyEvent.KEYCODE_BACK == keyCode)
      {
         onDeviceBackButtonClick();

         return true;
      }
      return super.onKeyDown(keyCode, event);
   }

   /**
    * Moves one page back. An open information dialog is dismissed instead of navigating, and a
    * page without its own case ends the activity.
    */
   private void onDeviceBackButtonClick()
   {
      if (!navigationPagesAnimator.isAnimating())
      {
         hideVirtualKeyboard();

         // A dialog takes the Back press for itself, so the page stays where it is.
         if (isInformationDialogShowing())
         {
            dismissInformationDialog();
         }
         else
         {
            // Re-enable the step button of the page we're leaving.
            View stepButton = currentPage.getStepButton();

            if (stepButton != null)
            {
               // The step button of the page being left is enabled again.
               stepButton.setEnabled(true);
            }
            
            // Each case animates back, updates currentPage and resets the step buttons with
            // setEnabled.
            switch (currentPage.getID())
            {
               case R.layout.report_tab_home_page:
               {
                  finish();
                  // Falls through to the description page handling.
               }
               case R.layout.report_tab_description_page:
               {
                  navigationPagesAnimator.animateToPreviousPage(currentPage, homePage);
                  currentPage = homePage;
                  setEnabled(currentPage);
                  
                  break;
               }
               case R.layout.report_tab_location_page:
               {
                  navigationPagesAnimator.animateToPreviousPage(currentPage, descriptionPage);
                  currentPage = descriptionPage;
                  setEnabled(currentPage);
                  
                  break;
               }
               case R.layout.report_tab_photo_page:
               {
                  navigationPagesAnimator.animateToPreviousPage(currentPage, locationPage);
                  currentPage = locationPage;
                  setEnabled(currentPage);
                  
                  break;
               } // End of case report_tab_photo_page: {}
               case R.layout.report_tab_reaction_page:
               {
                  navigationPagesAnimator.animateToPreviousPage(currentPage, photoPage);
                  currentPage = photoPage;
                  setEnabled(currentPage);
                  
                  break;
               } // End of case report_tab_reaction_page: {}
               case R.layout.report_tab_summary_page:
               {
                  navigationPagesAnimator.animateToPreviousPage(currentPage, reactionPage);
                  currentPage = reactionPage;
                  setEnabled(currentPage);
                  
                  break;
               }
               // The list page returns to the summary page, not to the reaction page.
               case R.layout.municipalities_list_page:
               {
                  navigationPagesAnimator.animateToPreviousPage(currentPage, summaryPage);
                  currentPage = summaryPage;
                  setEnabled(currentPage);
                  
                  break;
               } // End of case municipalities_list_page: {}
               default:
               {
                  // Any other page, such as the complete page, ends the activity without scrolling
                  // the steps strip.
                  finish();
                  return;
               }
            }
            
            // Scrolls the steps strip to the page now shown.
            stepsProgressScrollLayout.smoothScrollTo(currentPage.getStepButton().getLeft(), 0);
         }
      } // End of if (!isAnimating) {}
   } // End of onDeviceBackButtonClick()

   
   /** Cancels the running tasks before the activity is destroyed. */
   @Override
   protected void onDestroy()
   {
      // Running posting tasks are cancelled before the activity goes away.
      cancelTasks();
      super.onDestroy();
   } // End of onDestroy()


   /**
    * Copies the report into the summary views. An empty category, description or location
    * description is replaced by a grey prompt text, and present values are shown in brown.
    */
   private void initSummaryPage()
   {
      String categoryText;
      String descriptionText;
      String addressText;
      String localityText;
      String locationDescriptionText;
      Bitmap image;
      
      // Colours are looked up once and reused for every field below.
      int grayTextColor = res.getColor(R.color.gray_text);
      int brownTextColor = res.getColor(R.color.brown_text);
      
      categoryText = report.getCategory();

      // Only an empty category gets the prompt; otherwise the brown colour is used.
      if (categoryText != null &&
    	  categoryText.length() == 0)
      {
    	  summaryPageCategoryText.setTextColor(grayTextColor);
    	  categoryText = getString(R.string.no_category_prompt_text);
      }
      else
      {
    	  summaryPageCategoryText.setTextColor(brownTextColor);
      }
      
      descriptionText = report.getDescription();

      if (descriptionText.length() == 0)
      {
    	  summaryPageDescriptionText.setTextColor(grayTextColor);
    	  descriptionText = getString(R.string.no_description_prompt_text);
      }
      else
      {
    	  summaryPageDescriptionText.setTextColor(brownTextColor);
      }
      
      addressText = report.getAddress();
      localityText = report.getLocality();
      
      // Check if the user has given a location description for his report or not.
      locationDescriptionText = report.getLocationDescription();
      
      if (locationDescriptionText.length() == 0)
      {    	     
         summaryPageLocationDescriptionText.setTextColor(grayTextColor);
         locationDescriptionText = getString(R.string.no_location_description_prompt_text);         
      }
      else
      {
    	  summaryPageLocationDescriptionText.setTextColor(brownTextColor);
      }

      // Show the report image if there is one, otherwise show the no image text.
      image = report.getImage();
      
      // The image is shown only when the flag is set and the bitmap is present, matching the photo
      // page checks.
      if (report.hasImage() &&
    	  image != null)
      {
    	// Hide the text background and text and show the image.
          summaryPageNoImageTextLayout.setVisibility(View.GONE);
          summaryPageImage.setImageBitmap(image); 
          summaryPageImageLayout.setVisibility(View.VISIBLE);
      }
      else
      {
    	  // Hide the image and show the text on top of the text background
    	  summaryPageImageLayout.setVisibility(View.GONE);
          summaryPageNoImageTextLayout.setVisibility(View.VISIBLE);
      }

      // Contact values are read regardless, but shown only when the contact flag is 1.
      String userName = report.getGeboortenaam();
      String userEmail = report.getContactEmail();
      String userPhone = report.getContactPhone();

      // Check whether the user wants to send his contact information.
      if (1 == report.getContact())
      {
         // Show the user's contact information in the summary.
    	  summaryPageContactInformationLayout.setVisibility(View.VISIBLE); 
          
    	  summaryPageNameText.setText(userName);
    	  summaryPageEmailText.setText(userEmail);
          summaryPagePhoneText.setText(userPhone);
      }
      else if (0 == report.getContact())
      {
         // Hide the user's contact information in the summary.
    	  summaryPageContactInformationLayout.setVisibility(View.GONE);
      }

      // Texts are set after all colours have been chosen.
      summaryPageCategoryText.setText(categoryText);
      
      summaryPageDescriptionText.setText(descriptionText);
      summaryPageAddressText.setText(addressText);
      summaryPageLocalityText.setText(localityText);
      summaryPageLocationDescriptionText.setText(locationDescriptionText);
   } // End of initSummaryPage()


   /**
    * Only tasks in the RUNNING state are cancelled. cancel(false) lets a request already under way
    * finish, but AsyncTask then skips onPostExecute, so the shared dialog has to be closed here.
    */
   private void cancelTasks()
   {
      if (postReportTask != null)
      {
         AsyncTask.Status postReportTaskStatus = postReportTask.getStatus();

         if (AsyncTask.Status.RUNNING == postReportTaskStatus)
         {
        	 postReportTask.cancel(false);
        	 // onPostExecute is skipped, so its progress dialog is dismissed here.
        	 postReportProgressDialog.dismiss();
         }
      }
      // Same handling for the image upload, which shares the progress dialog.
      if (postReportImageTask != null)
      {
         AsyncTask.Status postReportImageTaskStatus = postReportImageTask.getStatus();
             
         if (AsyncTask.Status.RUNNING == postReportImageTaskStatus)
         {
        	 postReportImageTask.cancel(false);
        	 postReportProgressDialog.dismiss();
         }
      }
   } // End of cancelTasks()
   
   private void createNavigationPages()
   {
      // Button titles looked up once and passed to several pages.
      String backButtonTitle = getString(R.string.navigation_bar_back_button_title);
      String nextButtonTitle = getString(R.string.navigation_bar_next_button_title);
      String skipButtonTitle = getString(R.string.navigation_bar_skip_button_title);
      
      /**************************************************************************************************************
       *                                      HOME PAGE                                                             *
       *************************************************************************************************************/
      homePageView = layoutInflater.inflate(R.layout.report_tab_home_page, null);
      // The mask names the navigation bar buttons the page shows. The nulls and titles are the
      // button labels; a null label leaves that slot without a title.
      homePage = new NavigationPage(R.layout.report_tab_home_page,
    		                        		   	   homePageView,
    		                                  	   getString(R.string.report_tab_home_page_title),
    		                                  	   INavigationBarButtonsStates.NAVIGATION_BAR_RIGHT_BUTTON,
    		                                  	   null,
    		                                  	   nextButtonTitle,
    		                                  	   null);
      		  
      // Step buttons live in the activity's own layout, not in the page views, hence findViewById
      // on the activity.
      homePage.setStepButton(findViewById(R.id.report_tab_home_page_step_button));
      
      /**************************************************************************************************************
       *                                      DESCRIPTION PAGE                                                      *
       *************************************************************************************************************/
      descriptionPageView = layoutInflater.inflate(R.layout.report_tab_description_page, null);
      // Description page starts with a Skip title, since its field is empty on arrival.
      descriptionPage = new NavigationPage(R.layout.report_tab_description_page,
    		  								descriptionPageView,
    		  								getString(R.string.report_tab_description_page_title),
    		  	                        	INavigationBarButtonsStates.NAVIGATION_BAR_RIGHT_BUTTON | INavigationBarButtonsStates.NAVIGATION_BAR_BACK_BUTTON,
    		  	                        	null,
    		  	                        	skipButtonTitle,
    		  	                        	backButtonTitle);
      		  
      descriptionPage.setStepButton(findViewById(R.id.report_tab_description_page_step_button));
      
      /**************************************************************************************************************
        *                                      LOCATION PAGE                                                          *
        *************************************************************************************************************/
      locationPageView = layoutInflater.inflate(R.layout.report_tab_location_page, null);
      locationPage = new NavigationPage(R.layout.report_tab_location_page,
    		                        		   	   locationPageView,
    		                                  	   getString(R.string.report_tab_location_page_title),
    		                                  	   INavigationBarButtonsStates.NAVIGATION_BAR_RIGHT_BUTTON | INavigationBarButtonsStates.NAVIGATION_BAR_BACK_BUTTON,
    		                                  	   null,
    		                                  	   nextButtonTitle,
    		                                  	   backButtonTitle);
      		  
      locationPage.setStepButton(findViewById(R.id.report_tab_location_page_step_button));
      
      /**************************************************************************************************************
      *                                      PHOTO PAGE                                                             *
      *************************************************************************************************************/
      photoPageView = layoutInflater.inflate(R.layout.report_tab_photo_page, null);
      // Photo page also starts with Skip until an image is set.
      photoPage = new NavigationPage(R.layout.report_tab_photo_page,
    		  								photoPageView,
    		  								getString(R.string.report_tab_photo_page_title),
    		  	                        	INavigationBarButtonsStates.NAVIGATION_BAR_RIGHT_BUTTON | INavigationBarButtonsStates.NAVIGATION_BAR_BACK_BUTTON,
    		  	                        	null,
    		  	                        	skipButtonTitle,
    		  	                        	backButtonTitle);
      		  
      photoPage.setStepButton(findViewById(R.id.report_tab_photo_page_step_button));
      
      /**************************************************************************************************************
      *                                      REACTION PAGE                                                             *
      *************************************************************************************************************/
      reactionPageView = layoutInflater.inflate(R.layout.report_tab_reaction_page, null);
      reactionPage = new NavigationPage(R.layout.report_tab_reaction_page,
    		  								reactionPageView,
    		                        		getString(R.string.report_tab_reaction_page_title),
    		  	                        	INavigationBarButtonsStates.NAVIGATION_BAR_RIGHT_BUTTON | INavigationBarButtonsStates.NAVIGATION_BAR_BACK_BUTTON,
    		  	                        	null,
    		  	                        	nextButtonTitle,
    		  	                        	backButtonTitle);
      		  
      reactionPage.setStepButton(findViewById(R.id.report_tab_reaction_page_step_button));
      
      /**************************************************************************************************************
       *                                      SUMMARY PAGE                                                          *
       *************************************************************************************************************/
      summaryPageView = layoutInflater.inflate(R.layout.report_tab_summary_page, null);
      // The summary page's right button is titled send; pressing it starts the posting tasks.
      summaryPage = new NavigationPage(R.layout.report_tab_summary_page,
    		                        		   	   summaryPageView,
    		                                  	   getString(R.string.report_tab_summary_page_title),
    		                                  	   INavigationBarButtonsStates.NAVIGATION_BAR_RIGHT_BUTTON | INavigationBarButtonsStates.NAVIGATION_BAR_BACK_BUTTON,
    		                                  	   null,
    		                                  	   getString(R.string.navigation_bar_send_button_title),
    		                                  	   backButtonTitle);
      		  
      summaryPage.setStepButton(findViewById(R.id.report_tab_summary_page_step_button));

      
      /**************************************************************************************************************
       *                                      COMPLETE PAGE                                                         *
       *************************************************************************************************************/
      completePageView = layoutInflater.inflate(R.layout.report_tab_complete_page, null);
      // The complete page has only a right button, titled with a literal string rather than a
      // resource.
      completePage = new NavigationPage(R.layout.report_tab_complete_page,
                                        completePageView,
                                        getString(R.string.report_tab_complete_page_title),
                                        INavigationBarButtonsStates.NAVIGATION_BAR_RIGHT_BUTTON,
                                        null,
                                        "Klaar",
                                        null);
      // Its step button has its own id in the activity layout.
      completePage.setStepButton(findViewById(R.id.report_tab_verzonden_page_step_button));
      
      /**************************************************************************************************************
       *                                      MUNICIPALITIES LIST PAGE                                                         *
       *************************************************************************************************************/
      municipalitiesListPageView = layoutInflater.inflate(R.layout.municipalities_list_page, null);
      // Only a Back button, and no step button is set for this page.
      municipalitiesListPage = new NavigationPage(R.layout.municipalities_list_page,
    		  									  municipalitiesListPageView,
    		  									  getString(R.string.municipalities_list_page_title),
    		  									  INavigationBarButtonsStates.NAVIGATION_BAR_BACK_BUTTON,
    		  									  null,
    		  									  null,
    		  									  getString(R.string.navigation_bar_back_button_title));             
   } // End of createNavigationPages()
   
   
   private void loadNavigationPagesWidgets()
   {
      // Step buttons.
      stepsProgressScrollLayout = (HorizontalScrollView) findViewById(R.id.steps_progress_scroll_layout);
      // The steps strip moves only by code, so its scrollbar is hidden.
      stepsProgressScrollLayout.setHorizontalScrollBarEnabled(false);
      
      // Start page.
      homePageLogoImage = (ImageView) homePageView.findViewById(R.id.report_tab_home_page_logo_image);
      
      // Cache.skin must be set here; onCreate restores it before this runs.
      if (homePageLogoImage != null && Cache.skin.morHeader != null)
    	  homePageLogoImage.setImageBitmap(Cache.skin.morHeader);
      
      String greeting = Cache.skin.model.greeting;

      // The greeting view is shown only when the skin has a non-empty greeting, and hidden
      // otherwise.
      if (!TextUtils.isEmpty(greeting))
      {
        homePageView.findViewById(R.id.welcometext).setVisibility(View.VISIBLE);
  	    ((TextView)homePageView.findViewById(R.id.welcometext)).setText(greeting);
      }
      else
        homePageView.findViewById(R.id.welcometext).setVisibility(View.GONE);
      
      homePageLogoImageScrollLayout = (HorizontalScrollView) homePageView.findViewById(R.id.report_tab_home_page_logo_image_scroll_layout);

      if (homePageLogoImageScrollLayout != null)
      {
         homePageLogoImageScrollLayout.setHorizontalScrollBarEnabled(false);
         homePageLogoImageScrollLayout.setSmoothScrollingEnabled(true);
         // Consumes every touch, so the user cannot scroll the logo strip by hand.
         homePageLogoImageScrollLayout.setOnTouchListener(new View.OnTouchListener()
         {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
               return true;
            }
         });
      }
      
      homePageCategoryButton = (RelativeLayout) homePageView.findViewById(R.id.report_tab_home_page_category_button);

      // Categories list dialog.
      View categoriesListDialogView = layoutInflater.inflate(R.layout.categories_list_dialog, null);
      categoriesListView = (ListView) categoriesListDialogView.findViewById(R.id.categories_list_view);
      
      String[] categoriesArray = res.getStringArray(R.array.categories);
      // Copied into an ArrayList so the adapter and the click listener share one list in one
      // order.
      categories = new ArrayList<String>(Arrays.asList(categoriesArray));
      
      ArrayAdapter<String> categoriesListArrayAdapter = new ArrayAdapter<String>(this,
    		  																	 R.layout.categories_list_item,
    		  																	 categories);
      
      categoriesListView.setAdapter(categoriesListArrayAdapter);

      AlertDialog.Builder categoriesListDialogBuilder = new AlertDialog.Builder(this);

      categoriesListDialogBuilder.setView(categoriesListDialogView);
      // Builds the categories dialog around the inflated list view.
      categoriesListDialogBuilder.setInverseBackgroundForced(true);

      // Create an alert dialog based on the build configuration.
      homePageCategoriesListDialog = categoriesListDialogBuilder.create();
      // Cancelable, so Back or an outside tap closes it without a pick.
      homePageCategoriesListDialog.setCancelable(true);
      
      descriptionPageDescriptionEditField = (EditText) descriptionPageView.findViewById(R.id.report_tab_description_page_description_edit_field);
      addEditField(descriptionPageDescriptionEditField);
            
      locationPageMapView = (MapView) locationPageView.findViewById(R.id.report_tab_location_page_map_view);
      // Built-in zoom controls let the user correct the map position.
      locationPageMapView.setBuiltInZoomControls(true);

      locationPageMapController = locationPageMapView.getController();

      // The overlay manager is tied to this map view and creates every pin overlay.
      overlayManager = new OverlayManager(this, locationPageMapView);

      locationPageDeterminingLocationLayout = 
         (RelativeLayout) locationPageView.findViewById(R.id.report_tab_location_page_determining_location_layout);
      
      locationPageDeterminingLocationProgressBar =
         (ProgressBar) locationPageView.findViewById(R.id.report_tab_location_page_determining_location_progress_bar);
      
      locationPageLocationInformationLayout =
              (LinearLayout) locationPageView.findViewById(R.id.report_tab_location_page_location_information_layout);
      
      locationPageAddressEditField =
         (EditText) locationPageView.findViewById(R.id.report_tab_location_page_address_edit_field);

      locationPageLocalityEditField =
         (EditText) locationPageView.findViewById(R.id.report_tab_location_page_locality_edit_field);

      locationPageLocationDescriptionLayout =
         (RelativeLayout) locationPageView.findViewById(R.id.report_tab_location_page_location_description_layout);

      locationPageLocationDescriptionEditField = 
         (EditText) locationPageView.findViewById(R.id.report_tab_location_page_location_description_edit_field);
      
      // Get the map view's overlays and create the popup shown above the user's map pin.
      locationPageMapOverlays = locationPageMapView.getOverlays();
      
      // The popup is inflated once and added to and removed from the map view as needed.
      locationPageMapPopupWindow = (MapPopupWindow) layoutInflater.inflate(R.layout.map_popup_window, null);

      mapLocationPinDrawable = getResources().getDrawable(R.drawable.map_location_pin);
      // The popup and the pin overlays use the same pin drawable.
      locationPageMapPopupWindow.setPinDrawable(mapLocationPinDrawable);
      
      addEditField(locationPageAddressEditField);
      addEditField(locationPageLocalityEditField);
      addEditField(locationPageLocationDescriptionEditField);

      photoPageButtonsLayout = (RelativeLayout) photoPageView.findViewById(R.id.report_tab_photo_page_buttons_layout);
    		  
      photoPageLibraryButton = (Button) photoPageView.findViewById(R.id.report_tab_photo_page_library_button);

      photoPageCameraButton = (Button) photoPageView.findViewById(R.id.report_tab_photo_page_camera_button);
      
      photoPageImageLayout = (RelativeLayout) photoPageView.findViewById(R.id.report_tab_photo_page_image_layout);
      photoPageImage = (ImageView) photoPageView.findViewById(R.id.report_tab_photo_page_image);
           
      reactionPageSwitcherButton = (CheckBox) reactionPageView.findViewById(R.id.report_tab_reaction_page_switcher_button);

      reactionPageContactInformationLayout =
     	 (LinearLayout) reactionPageView.findViewById(R.id.report_tab_reaction_page_contact_information_layout);
      
      voornaamEditField = (EditText) reactionPageView.findViewById(R.id.report_tab_reaction_page_voornamen_edit_field);

      voorvoegselsEditField = (EditText) reactionPageView.findViewById(R.id.report_tab_reaction_page_voorvoegsels_edit_field);
      
      gebNaamEditField = (EditText) reactionPageView.findViewById(R.id.report_tab_reaction_page_gebnaam_edit_field);
      
      postcodeEditField = (EditText) reactionPageView.findViewById(R.id.report_tab_reaction_page_postcode_edit_field);
      
      huisnEditField = (EditText) reactionPageView.findViewById(R.id.report_tab_reaction_page_huisn_edit_field);
      
      huislEditField = (EditText) reactionPageView.findViewById(R.id.report_tab_reaction_page_huisl_edit_field);
      
      huisntEditField = (EditText) reactionPageView.findViewById(R.id.report_tab_reaction_page_huisnt_edit_field);
      
      straatEditField = (EditText) reactionPageView.findViewById(R.id.report_tab_reaction_page_straat_edit_field);
      
      plaatsEditField = (EditText) reactionPageView.findViewById(R.id.report_tab_reaction_page_woon_edit_field);

      reactionPageEmailEditField = (EditText) reactionPageView.findViewById(R.id.report_tab_reaction_page_email_edit_field);
      
      reactionPagePhoneEditField = (EditText) reactionPageView.findViewById(R.id.report_tab_reaction_page_phone_edit_field);
      
      addEditField(voornaamEditField);
      addEditField(voorvoegselsEditField);
      addEditField(gebNaamEditField);
      addEditField(postcodeEditField);
      addEditField(huisnEditField);
      addEditField(huislEditField);
      addEditField(huisntEditField);
      addEditField(straatEditField);
      addEditField(plaatsEditField);
      addEditField(reactionPageEmailEditField);
      addEditField(reactionPagePhoneEditField);
     
      summaryPageMunicipalityButtonLayout = (RelativeLayout) summaryPageView.findViewById(R.id.report_tab_summary_page_municipality_button_layout);
      summaryPageMunicipalityText = (TextView) summaryPageView.findViewById(R.id.report_tab_summary_page_municipality_button_value_text);
      summaryPageMunicipalityProgressBar = (ProgressBar) summaryPageView.findViewById(R.id.report_tab_summary_page_municipality_button_progress_bar);
      
      summaryPageCategoryText = (TextView) summaryPageView.findViewById(R.id.report_tab_summary_page_category_text);
      summaryPageDescriptionText = (TextView) summaryPageView.findViewById(R.id.report_tab_summary_page_description_text);
      summaryPageAddressText = (TextView) summaryPageView.findViewById(R.id.report_tab_summary_page_address_text);
      summaryPageLocalityText = (TextView) summaryPageView.findViewById(R.id.report_tab_summary_page_locality_text);
      summaryPageLocationDescriptionText = (TextView) summaryPageView.findViewById(R.id.report_tab_summary_page_location_description_text);
      
      summaryPageImageLayout = (RelativeLayout) summaryPageView.findViewById(R.id.report_tab_summary_page_image_layout);
      summaryPageImage = (ImageView) summaryPageView.findViewById(R.id.report_tab_summary_page_image);
      summaryPageNoImageTextLayout = (RelativeLayout) summaryPageView.findViewById(R.id.report_tab_summary_page_no_image_text_layout);
      
      summaryPageContactInformationLayout = (LinearLayout) summaryPageView.findViewById(R.id.report_tab_summary_page_contact_layout);
      summaryPageNameText = (TextView) summaryPageView.findViewById(R.id.report_tab_summary_page_name_text);
      summaryPageEmailText = (TextView) summaryPageView.findViewById(R.id.report_tab_summary_page_email_text);
      summaryPagePhoneText = (TextView) summaryPageView.findViewById(R.id.report_tab_summary_page_phone_text);
      
      municipalitiesListView = (ListView) municipalitiesListPageView.findViewById(R.id.municipalities_list_view);
      
      String[] municipalitiesArray = res.getStringArray(R.array.municipalities);
      municipalities = new ArrayList<String>(Arrays.asList(municipalitiesArray));
      // Sorted before the adapter is built, so list positions index the sorted list.
      Collections.sort(municipalities); 
      
      // Adapter for the sorted municipalities list.
      AlphabeticListArrayAdapter<String> municipalitiesListArrayAdapter = new AlphabeticListArrayAdapter<String>(this,
    		  													R.layout.municipalities_list_item,
    		  													municipalities);
      
      municipalitiesListView.setAdapter(municipalitiesListArrayAdapter);
      
      // Assign listeners.
      homePageCategoryButton.setOnClickListener(this);

      // Category picks update the report and the home button label.
      categoriesListView.setOnItemClickListener(categoriesListItemClickListener);
      // Municipality picks set userMunicipality and return to the summary page.
      municipalitiesListView.setOnItemClickListener(municipalitiesListItemClickListener);
      
      // The watcher switches the Next/Skip title as the description changes.
      descriptionPageDescriptionEditField.addTextChangedListener(descriptionTextChangeEventsAdapter);
      
      locationPageMapView.setOnClickListener(this);
      // Any touch-down on the map closes the popup; returning false leaves panning and zooming to
      // the map.
      locationPageMapView.setOnTouchListener(new View.OnTouchListener()
      {
         /** Dismiss the popup window when the user touches the map. */
         @Override
         public boolean onTouch(View view, MotionEvent event)
         {
            int action = event.getAction();

            if (MotionEvent.ACTION_DOWN == action)
            {
               if (locationPageMapPopupWindow.getVisibility() == View.VISIBLE)
               {
                  locationPageMapPopupWindow.setVisibility(View.INVISIBLE);
                  locationPageMapView.removeView(locationPageMapPopupWindow);
               }
            }
            return false;
         }
      }); // End of locationPageMapView.setOnTouchListener(OnTouchListener) {}
      
      
      // Share buttons on the complete page go through onClick to the SocialPoster.
      completePageView.findViewById(R.id.twitterbutton).setOnClickListener(this);
      completePageView.findViewById(R.id.facebookbutton).setOnClickListener(this);

      // Focus on the address or locality field reveals the location description field.
      locationPageAddressEditField.setOnFocusChangeListener(this);
      locationPageLocalityEditField.setOnFocusChangeListener(this);
      
      photoPageLibraryButton.setOnClickListener(this);
      photoPageCameraButton.setOnClickListener(this);
      
      // Ticking or unticking the checkbox shows or hides the contact fields through onClick.
      reactionPageSwitcherButton.setOnClickListener(this);
      
      voornaamEditField.setOnFocusChangeListener(this);
      voorvoegselsEditField.setOnFocusChangeListener(this);
      gebNaamEditField.setOnFocusChangeListener(this);
      postcodeEditField.setOnFocusChangeListener(this);
      huisnEditField.setOnFocusChangeListener(this);
      huislEditField.setOnFocusChangeListener(this);
      huisntEditField.setOnFocusChangeListener(this);
      straatEditField.setOnFocusChangeListener(this);
      plaatsEditField.setOnFocusChangeListener(this);
      reactionPageEmailEditField.setOnFocusChangeListener(this);
      reactionPagePhoneEditField.setOnFocusChangeListener(this);
      
      summaryPageMunicipalityButtonLayout.setOnClickListener(this);
      // Initial text; onResume overwrites it with userMunicipality.
      summaryPageMunicipalityText.setText(preferences.getString(ApplicationConstants.PREFERENCES_MUNICIPALITY_KEY, ""));
   } // End of loadNavigationPagesWidgets()
   
   
   private void loadAnimations()
   {
      // The slide distance comes from the complaint_tab_logo drawable's intrinsic width.
      Drawable logoImageDrawable = getResources().getDrawable(R.drawable.complaint_tab_logo);
      
      int logoImageWidth = logoImageDrawable.getIntrinsicWidth();
      int screenWidth = defaultDisplay.getWidth();
      // E.g. an 800 px logo on a 480 px screen gives 320, so the logo slides to x = -320 and its
      // right edge meets the screen's; a narrower logo gives a negative value, clamped to 0 so it
      // does not move.
      int widthDifference = logoImageWidth - screenWidth;
      
      if (widthDifference < 0)
      {
         widthDifference = 0;
      }
      
      // Animate the homescreen header image
      logoImageAnimation = new TranslateAnimation(0.0f, -widthDifference, 0.0f, 0.0f);
      // Fill-after keeps the logo at its end position after the animation.
      logoImageAnimation.setFillAfter(true);
      logoImageAnimation.setDuration(ApplicationConstants.TRANSLATING_TAB_LOGO_IMAGE_ANIMATION_DURATION);
      
      // makeInAnimation with false slides in from the right.
      slideFadeInAnimation = AnimationUtils.makeInAnimation(this, false);
      slideFadeInAnimation.setDuration(ApplicationConstants.SLIDE_FADING_ANIMATION_DURATION);
      
      // makeOutAnimation with true slides out towards the right.
      slideFadeOutAnimation = AnimationUtils.makeOutAnimation(this, true);
      slideFadeOutAnimation.setDuration(ApplicationConstants.SLIDE_FADING_ANIMATION_DURATION);
      slideFadeOutAnimation.setFillAfter(true);
   } // End of loadAnimations()
   
   @Override
   public void onClick(View v)
   {
       // Clicks are ignored while a page transition runs.
       if (!navigationPagesAnimator.isAnimating())
       {
               hideVirtualKeyboard();
               
               // A new SocialPoster with a fixed share message is made on every click, before the
               // switch.
               socialPoster = new SocialPoster(this, "Ik heb net een melding gedaan met BurgerConnect. http://www.meldapp.example", false);
               
               switch (v.getId())
               {
            		case R.id.twitterbutton:
            			socialPoster.postOnTwitter();
            			break;
            			
            		case R.id.facebookbutton:
            			socialPoster.postOnFacebook();
            			break;
            			
                  	case R.id.report_tab_home_page_category_button:
                     {
                        // Opens the categories dialog; its item listener does the rest.
                        homePageCategoriesListDialog.show();
                        break;
                     }
               	   case R.id.report_tab_photo_page_library_button: 
            	   {
            		   // Opens the system picker for external images; the result comes back under
            		   // LIBRARY_INTENT_REQUEST_CODE.
            		   Intent libraryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                       // The result comes back in onActivityResult under this request code.
                       startActivityForResult(libraryIntent, ApplicationConstants.LIBRARY_INTENT_REQUEST_CODE);
                           
                       break;
                        }
            	   case R.id.report_tab_photo_page_camera_button:
            	   {
            		   Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            		   
                       // File name is prefix, current milliseconds, separator and extension, so
                       // every capture gets its own file in the external storage root.
                       cameraCapturedImageFileUri = 
                    	  Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
	                                            ApplicationConstants.TEMPORARY_IMAGE_FILE_NAME_PREFIX + String.valueOf(System.currentTimeMillis()) +
	                                            ApplicationConstants.FILE_EXTENSION_SEPARATOR + ApplicationConstants.IMAGE_FILE_EXTENSION));
                       // With EXTRA_OUTPUT the camera app writes the full image to that file,
                       // which onActivityResult decodes and then deletes.
                       cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraCapturedImageFileUri);
                       cameraIntent.putExtra(ApplicationConstants.EXTRA_INTENT_RETURN_DATA_KEY, true);

                  	   // If no camera app is installed the exception is swallowed and nothing
                  	   // happens.
                  	   try 
                  	   {
                  		   startActivityForResult(cameraIntent, ApplicationConstants.CAMERA_INTENT_REQUEST_CODE);
                  	   }
                  	   catch (ActivityNotFoundException e)
                       {
                  	       // Nothing to handle.
                       }
            	       break;
            	   }
            	   case R.id.report_tab_reaction_page_switcher_button:
                   {
                	  boolean isSwitcherSelected = reactionPageSwitcherButton.isChecked();
                	  
               	   	  // Sets the checkbox to the state it already reports, so it stays as the
               	   	  // click left it.
               	   	  reactionPageSwitcherButton.setChecked(isSwitcherSelected);
               	   	  
                      // Ticked: the contact fields slide in and become visible; unticked: they
                      // slide out.
                      if (isSwitcherSelected)
                      {
                         // Start a slide/fade in the user's contact information edit fields layout.
                    	 reactionPageContactInformationLayout.startAnimation(slideFadeInAnimation);
                    	 reactionPageContactInformationLayout.setVisibility(View.VISIBLE);
                      }
                      else
                      {
                         // Start a slide/fade out the user's contact information edit fields layout.
                    	 reactionPageContactInformationLayout.startAnimation(slideFadeOutAnimation);
                      }
                 	  
                 	  break;
            	   }
            	   case R.id.report_tab_summary_page_municipality_button_layout:
                   {
                 	  // The summary page's municipality button opens the list as a forward move.
                 	  navigationPagesAnimator.animateToNextPage(currentPage, municipalitiesListPage);
                 	  currentPage = municipalitiesListPage;
                 	  break;
                   }
               }
       }
   }

   @Override
   public void onFocusChange(View v, boolean hasFocus) {
       switch(v.getId())
       {
       	    case R.id.report_tab_location_page_address_edit_field:
            case R.id.report_tab_location_page_locality_edit_field:
            {
                // Address or locality gaining focus reveals the optional location description
                // field.
                if (hasFocus && locationPageLocationDescriptionLayout.getVisibility() != View.VISIBLE)
                {
                	locationPageLocationDescriptionLayout.setVisibility(View.VISIBLE);
                }
             
                break;
            }
    	    // Each contact field is saved on losing focus. The trimmed text goes to the
    	    // preferences; if trimming shortened it, e.g. "  12 " (5 chars) to "12" (2), the field
    	    // is rewritten, otherwise left as it is.
    	    case R.id.report_tab_reaction_page_voornamen_edit_field:
    	    {
    		    if (hasFocus == false)
    		    {
    				String voornamen = voornaamEditField.getText().toString().trim();
    		        
    		        preferencesEditor.putString(ApplicationConstants.PREFERENCES_CONTACT_VOORNAMEN, voornamen);
    		        preferencesEditor.commit();
    		        
    		        if (voornamen.length() != voornaamEditField.length())
    		           voornaamEditField.setText(voornamen);
    		    }
    		    
    		    break;
    	    }
    	    // Same save-on-blur step for this field, under its own preference key.
    	    case R.id.report_tab_reaction_page_voorvoegsels_edit_field:
            {
            	if (hasFocus == false)
                {
            		String voorvoegsels = voorvoegselsEditField.getText().toString().trim();
                    
                    preferencesEditor.putString(ApplicationConstants.PREFERENCES_CONTACT_VOORVOEGSEL, voorvoegsels);
                    preferencesEditor.commit();
                    
                    if (voorvoegsels.length() != voorvoegselsEditField.length())
	           		   voorvoegselsEditField.setText(voorvoegsels);
                }
                
                break;
            }
    	    case R.id.report_tab_reaction_page_gebnaam_edit_field:
            {
            	if (hasFocus == false)
                {
            		String gebNaam = gebNaamEditField.getText().toString().trim();
                    
                    preferencesEditor.putString(ApplicationConstants.PREFERENCES_CONTACT_NAME, gebNaam);
                    preferencesEditor.commit();
                    
                    if (gebNaam.length() != gebNaamEditField.length())
	            	   gebNaamEditField.setText(gebNaam);
                }
                
                break;
            }
    	    case R.id.report_tab_reaction_page_postcode_edit_field:
            {
            	if (hasFocus == false)
                {
                	String postcode = postcodeEditField.getText().toString().trim();
                    
                	preferencesEditor.putString(ApplicationConstants.PREFERENCES_CONTACT_POSTCODE, postcode);
                    preferencesEditor.commit();
                    
                    if (postcode.length() != postcodeEditField.length())
                        postcodeEditField.setText(postcode);
                }
                
                break;
            }
    	    case R.id.report_tab_reaction_page_huisn_edit_field:
            {
            	if (hasFocus == false)
                {
            		String huisNummer = huisnEditField.getText().toString().trim();
                    
                    preferencesEditor.putString(ApplicationConstants.PREFERENCES_CONTACT_HUISNUMMER, huisNummer);
                    preferencesEditor.commit();
                    
                    if (huisNummer.length() != huisnEditField.length())
                        huisnEditField.setText(huisNummer);
                }
                
                break;
            }
    	    case R.id.report_tab_reaction_page_huisl_edit_field:
            {
                if (hasFocus == false)
                {
                	String huisLetter = huislEditField.getText().toString().trim();
                    
                    preferencesEditor.putString(ApplicationConstants.PREFERENCES_CONTACT_HUISLETTER, huisLetter);
                    preferencesEditor.commit();
                    
                    if (huisLetter.length() != huislEditField.length())
                    	huislEditField.setText(huisLetter);
                }
                
                break;
            }
    	    case R.id.report_tab_reaction_page_huisnt_edit_field:
            {
                if (hasFocus == false)
                {
                	String huisNummerToevoeging = huisntEditField.getText().toString().trim();
                    
                    preferencesEditor.putString(ApplicationConstants.PREFERENCES_CONTACT_HUISNUMMERTOEVOEGING, huisNummerToevoeging);
                    preferencesEditor.commit();
                    
                    if (huisNummerToevoeging.length() != huisntEditField.length())
                    	huisntEditField.setText(huisNummerToevoeging);
                }
                
                break;
            }
    	    case R.id.report_tab_reaction_page_straat_edit_field:
            {
                if (hasFocus == false)
                {
                	String straat = straatEditField.getText().toString().trim();
                    
                    preferencesEditor.putString(ApplicationConstants.PREFERENCES_CONTACT_STRAAT, straat);
                    preferencesEditor.commit();
                    
                    if (straat.length() != straatEditField.length())
                    	straatEditField.setText(straat);
                }
                
                break;
            }
    	    case R.id.report_tab_reaction_page_woon_edit_field:
            {
                if (hasFocus == false)
                {
                	String plaats = plaatsEditField.getText().toString().trim();
                    
                    preferencesEditor.putString(ApplicationConstants.PREFERENCES_CONTACT_WOONPLAATS, plaats);
                    preferencesEditor.commit();
                    
                    if (plaats.length() != plaatsEditField.length())
                    	plaatsEditField.setText(plaats);
                }
                
                break;
            }
    	    // Phone follows the same save-on-blur step.
    	    case R.id.report_tab_reaction_page_phone_edit_field:
            {
                if (hasFocus == false)
                {
                    String phone = reactionPagePhoneEditField.getText().toString().trim();
                    
                    preferencesEditor.putString(ApplicationConstants.PREFERENCES_CONTACT_PHONE, phone);
                    preferencesEditor.commit();
                    
                    if (phone.length() != reactionPagePhoneEditField.length())
                    	reactionPagePhoneEditField.setText(phone);
                }
                
                break;
            }
    	    // Email follows the same save-on-blur step.
    	    case R.id.report_tab_reaction_page_email_edit_field:
            {
                if (hasFocus == false)
                {
                   String email = reactionPageEmailEditField.getText().toString().trim();
                    
                   preferencesEditor.putString(ApplicationConstants.PREFERENCES_CONTACT_EMAIL, email);
                   preferencesEditor.commit();

                   if (email.length() != reactionPageEmailEditField.length())
                	   reactionPageEmailEditField.setText(email);
                }
                
                break;
            }
       }
   }
   
   /** Handles the results of the image library, camera and image crop activities, and passes
    * any other result on to the Facebook authorization.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) 
   {
      // Each request code below is handled; a result that isn't RESULT_OK is ignored, except the
      // crop screen's AGAIN code.
      super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

      // With the request code we know which activity it was that finished so that we know how to
      // handle the result data returned.
      switch (requestCode)
      {
         // Camera result: the image is decoded from the EXTRA_OUTPUT file, scaled and shown
         // without cropping.
         case ApplicationConstants.CAMERA_INTENT_REQUEST_CODE:
         {

        	 // This is the camera result. The image is read from the EXTRA_OUTPUT file
        	 // rather than from the result intent.
        	 if (Activity.RESULT_OK == resultCode)
             {
                if (cameraCapturedImageFileUri != null)
                {
                      // Decoded before the file is deleted below; a failed decode gives null and
                      // nothing changes on the page.
                      Bitmap imageBitmap = BitmapFactory.decodeFile(cameraCapturedImageFileUri.getPath());
                     
                      File cameraCapturedImageFile = new File(cameraCapturedImageFileUri.getPath());

                     // Remove the captured image file from the sd card file system.
                     if (cameraCapturedImageFile != null &&
                         cameraCapturedImageFile.exists())
                     {
                        try
                        {
                           // The temporary capture file is removed from external storage once it
                           // has been read.
                           cameraCapturedImageFile.delete();
                        }
                        catch (Exception ex)
                        {
                           // Nothing to handle.
                        }
                     }

                     if (imageBitmap != null)
                     {
                    	// Camera images are scaled to the report image width and used directly,
                    	// without cropping.
                    	imageBitmap = scaleBitmap(imageBitmap);

                        // The scaled camera image becomes the report image and replaces the photo
                        // page's buttons.
                        initPhotoPage(imageBitmap);
                     }
                 }
              }
              break;
         }
         // Library result: the picked image is decoded from its file path, scaled, then either
         // shown or sent to the crop screen.
         case ApplicationConstants.LIBRARY_INTENT_REQUEST_CODE:
         {
        	 if (Activity.RESULT_OK == resultCode)
             {
                // This is the gallery pick. The content URI is resolved through MediaStore
                // DATA to a file path so it can be decoded.
                Uri selectedImageUri = imageReturnedIntent.getData();
                
                // Because the selected image's Uri is in a special format we need to convert to a regular file path so that we
                // can actually get the real thing.
                String[] filePathColumn = {MediaStore.Images.Media.DATA} ;
                
                // The content URI is resolved through the MediaStore DATA column to a file path; a
                // null cursor means nothing happens.
                Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
                String pickedImageFilePath = null;
                
                if (cursor != null)
                {
                   // Only the first row is read, since the picker returns one image.
                   cursor.moveToFirst();
    
                   int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                   pickedImageFilePath = cursor.getString(columnIndex);

                   if (cursor != null &&
                       !cursor.isClosed())
                   {
                     cursor.close();
                   }
                   
                   // A path that can't be decoded yields null, and nothing changes.
                   Bitmap imageBitmap = BitmapFactory.decodeFile(pickedImageFilePath);
                   
                   if (imageBitmap != null)
                   {
                     imageBitmap = scaleBitmap(imageBitmap);
                     
                     // After scaling to the report image width, images taller than the report image
                     // height go to the crop screen. Others are used as they are.
                     if (ApplicationConstants.REPORT_IMAGE_HEIGHT < imageBitmap.getHeight())
                     {
                    	 // The scaled bitmap travels to the crop screen as a Parcelable extra on
                    	 // the shared cropImageIntent.
                    	 cropImageIntent.putExtra(ApplicationConstants.EXTRA_INTENT_BITMAP_KEY,  imageBitmap);
                    	    
                         try 
                         {
                            // The crop result comes back under
                            // CROP_LIBRARY_IMAGE_INTENT_REQUEST_CODE.
                            startActivityForResult(cropImageIntent, ApplicationConstants.CROP_LIBRARY_IMAGE_INTENT_REQUEST_CODE);
                         }
                         catch (ActivityNotFoundException e)
                         {
                            // Nothing to handle.
                         }
                     }
                     else
                     {
                    	 // An image no taller than REPORT_IMAGE_HEIGHT after scaling is used as
                    	 // is.
                    	 initPhotoPage(imageBitmap);
                     }
                   }
                }
             }
             break;
          }
          // Crop result for a camera image: OK carries the cropped bitmap under
          // EXTRA_INTENT_BITMAP_KEY, and CROP_IMAGE_ACTIVITY_RESULT_AGAIN takes a new photo.
          case ApplicationConstants.CROP_CAMERA_IMAGE_INTENT_REQUEST_CODE:
          {
             if (Activity.RESULT_OK == resultCode)
             {
                try
                {
                   // Get the image from the result bitmap.
                   Bitmap imageBitmap;
                   // The cropped bitmap comes back as a Parcelable extra and becomes the report
                   // image.
                   imageBitmap = imageReturnedIntent.getParcelableExtra(ApplicationConstants.EXTRA_INTENT_BITMAP_KEY);                  
                     
                   initPhotoPage(imageBitmap);
                }
                catch (ClassCastException ex)
                {
                   // Nothing to handle.
                }
                break;
             }
             else if (ApplicationConstants.CROP_IMAGE_ACTIVITY_RESULT_AGAIN == resultCode)
             {
                // Take a new image with the camera.
            	photoPageCameraButton.performClick();
            }
            break;
         }
          // Crop result for a library image: OK uses the cropped bitmap, and AGAIN reopens the
          // library picker.
          case ApplicationConstants.CROP_LIBRARY_IMAGE_INTENT_REQUEST_CODE:
          {
             if (Activity.RESULT_OK == resultCode)
             {
                try
                {
                   // Get the image from the result bitmap.
                   Bitmap imageBitmap;
                   // Same as the camera crop: the returned bitmap becomes the report image.
                   imageBitmap = imageReturnedIntent.getParcelableExtra(ApplicationConstants.EXTRA_INTENT_BITMAP_KEY);                  
                     
                   initPhotoPage(imageBitmap);
                }
                catch (ClassCastException ex)
                {
                   // Nothing to handle.
                }
                // performClick on the library button below goes through onClick, so it is also
                // skipped while a page transition runs.
                break;
             }
             else if (ApplicationConstants.CROP_IMAGE_ACTIVITY_RESULT_AGAIN == resultCode)
             {
                // Open the select image from library file browser.
            	photoPageLibraryButton.performClick();
            }
            break;
         }
         default:
         {
            // Any other request code is assumed to belong to the Facebook login started by the
            // SocialPoster.
            // socialPoster is made when a share button is clicked, so it is null if none was.
            if (socialPoster != null)
            {
               socialPoster.authorizeFaceBookCallback(requestCode, resultCode, imageReturnedIntent);
            }
            break;
         }
      }
   } // End of onActivityResult(int, int, Intent)
   
   /**
    * Scales to REPORT_IMAGE_WIDTH, keeping the aspect ratio; e.g. a 1280×960 image gets factor
    * REPORT_IMAGE_WIDTH/1280, and its height becomes three quarters of the new width.
    */
   private Bitmap scaleBitmap(Bitmap imageBitmap)
   {
      // Resize the image to the report image width, keeping its aspect ratio.
      double scaleFactor = (double) ApplicationConstants.REPORT_IMAGE_WIDTH / imageBitmap.getWidth();
      int reportImageWidth = ApplicationConstants.REPORT_IMAGE_WIDTH;
      int reportImageHeight = (int) (imageBitmap.getHeight() * scaleFactor);
      // Filtering is off, so scaling is done without bilinear smoothing.
      return Bitmap.createScaledBitmap(imageBitmap, reportImageWidth, reportImageHeight, false);
   }
   
   /**
    * A bitmap shows it on the photo page and stores it in the report with a Next title; null
    * clears the report image and brings back the camera and library buttons with a Skip title.
    */
   private void initPhotoPage(Bitmap imageBitmap)
   {
	   if (imageBitmap != null)
       {
          photoPageButtonsLayout.setVisibility(View.GONE);
          photoPageImage.setImageBitmap(imageBitmap);
          
          photoPageImageLayout.setVisibility(View.VISIBLE);

	      navigationBarController.showButton(NavigationBarButtonType.RIGHT_BUTTON,
	                                         res.getString(R.string.navigation_bar_next_button_title),
	                                         false);
          
          // Image and flag are set together; the summary and the Next checks require both.
          report.setImage(imageBitmap);
          report.setHasImage(true);
       }
       else
       {
          photoPageImageLayout.setVisibility(View.GONE);

          photoPageImageLayout.setVisibility(View.GONE);
          photoPageButtonsLayout.setVisibility(View.VISIBLE);
          
          navigationBarController.showButton(NavigationBarButtonType.RIGHT_BUTTON,
                                             res.getString(R.string.navigation_bar_skip_button_title),
                                             false);
          
          // Clearing both keeps the report consistent with the shown buttons.
          report.setImage(null);
          report.setHasImage(false);
       }
   }
   
   /**
    * Step buttons from the home page up to and including the given page are disabled, the later
    * ones enabled; e.g. for the photo page, home, description, location and photo are disabled
    * while reaction, summary and complete stay enabled. A page without a case, such as the
    * municipalities list, leaves all seven enabled.
    */
   private void setEnabled(NavigationPage page)
   { 
	  homePage.setButtonEnabled(true);
      descriptionPage.setButtonEnabled(true);
      locationPage.setButtonEnabled(true);
      photoPage.setButtonEnabled(true);
      reactionPage.setButtonEnabled(true);
      summaryPage.setButtonEnabled(true);
      completePage.setButtonEnabled(true);

	   // Each case disables one more button than the case before it, in wizard order.
	   switch (page.getID())
	   {    
	      case R.layout.report_tab_home_page:
	      {
	    	 homePage.setButtonEnabled(false);
	         
	         break;
	      }
	      case R.layout.report_tab_description_page:
	      {
	    	 homePage.setButtonEnabled(false);
	         descriptionPage.setButtonEnabled(false);

	         break;
	      }
	      case R.layout.report_tab_location_page:
	      {
	    	 homePage.setButtonEnabled(false);
	         descriptionPage.setButtonEnabled(false);
	         locationPage.setButtonEnabled(false);

	         break;
	      }
	      case R.layout.report_tab_photo_page:
	      {
	    	 homePage.setButtonEnabled(false);
	         descriptionPage.setButtonEnabled(false);
	         locationPage.setButtonEnabled(false);
	         photoPage.setButtonEnabled(false);

	         break;
	      }
	      case R.layout.report_tab_reaction_page:
	      {
	    	 homePage.setButtonEnabled(false);
	         descriptionPage.setButtonEnabled(false);
	         locationPage.setButtonEnabled(false);
	         photoPage.setButtonEnabled(false);
	         reactionPage.setButtonEnabled(false);

	         break;
	      }
	      case R.layout.report_tab_summary_page:
	      {
	    	 homePage.setButtonEnabled(false);
	         descriptionPage.setButtonEnabled(false);
	         locationPage.setButtonEnabled(false);
	         photoPage.setButtonEnabled(false);
	         reactionPage.setButtonEnabled(false);
	         summaryPage.setButtonEnabled(false);

	         break;
	      }
	      case R.layout.report_tab_complete_page:
	      {
	    	 homePage.setButtonEnabled(false);
	         descriptionPage.setButtonEnabled(false);
	         locationPage.setButtonEnabled(false);
	         photoPage.setButtonEnabled(false);
	         reactionPage.setButtonEnabled(false);
	         summaryPage.setButtonEnabled(false);
	         completePage.setButtonEnabled(false);

	         break;
	      }
      }
   }
    
   /************************************************************************************************************************
    *                                     POSTING OF REPORT IMAGE TASK                                                     *
    ***********************************************************************************************************************/
   private class PostReportImageTask extends AsyncTask<Report, Void, Integer>
   {
      /**
       * Result codes of doInBackground; ApplicationConstants.NONE is returned when no report is
       * passed.
       */
      private static final int NO_ERROR = 0;
      
      private static final int NETWORK_ERROR = 2;
      
      @Override
      protected void onPreExecute()
      {
         // The report task leaves the dialog open on success, so it is only opened here for a
         // direct retry after it was closed.
         if (!postReportProgressDialog.isShowing())
         {
            postReportProgressDialog = ProgressDialog.show(MeldTabScreen.this,
            		                                                 null,
            		                                                 res.getString(R.string.posting_operation_progress_dialog_message),
                                                             true,
                                                             false);
         }
      } // End of onPreExecute()

      @Override
      protected Integer doInBackground(Report... params)
      {
         // If we were passed nothing, return an error instead of accessing a missing report.
         if (0 == params.length)
         {
            // NONE is the result for "no report passed". The report task handles it by only closing
            // the dialog.
            return ApplicationConstants.NONE;
         }

         Report postingReport = params[0];

         // The web services manager is loaded for each run, on the background thread.
         IWebServicesManager webServicesManager = WebServicesManagerLoader.load(WebServicesManagersTypes.REAL_WEB_SERVICES_MANAGER);

         try
         {
            // Any exception from the upload is treated as a network error.
            webServicesManager.postReportImage(postingReport);
         }
         catch (Exception ex)
         {
            return NETWORK_ERROR;
         }

         return NO_ERROR;
      } // End of doInBackground(Report...)

      @Override
      protected void onPostExecute(Integer result)
      {
    	 // The shared dialog is closed first, whatever the result.
    	 postReportProgressDialog.dismiss();

         switch (result)
         {
            case NO_ERROR:
            {
               // The OK handler uses this state to reset the wizard to the home page.
               taskCompleteState = TasksCompleteState.POST_IMAGE_SUCCESS;
                                    
               // Success moves forward to the complete page.
               navigationPagesAnimator.animateToNextPage(currentPage, completePage);
               currentPage = completePage;
               
               // The complete page's step button is disabled once it is shown.
               currentPage.setButtonEnabled(false);
               
               break;
            }
            case NETWORK_ERROR:
            {
               // Remembered so try-again reposts only the image, not the report.
               taskCompleteState = TasksCompleteState.POST_IMAGE_NO_NETWORK;
               showInformationDialog(res.getString(R.string.information_dialog_network_error_title),
                       res.getString(R.string.information_dialog_network_error_content),
                       false, true, true, false, null);
               break;
            }
         }
      } // End of onPostExecute(Integer)
   } // End of PostReportImageTask{}
   
   /************************************************************************************************************************
    *                                     POSTING OF REPORT TASK                                                           *
    ***********************************************************************************************************************/
   private class PostReportTask extends AsyncTask<Report, Void, Integer>
   {
      /**
       * Result codes of doInBackground; ApplicationConstants.NONE is returned when no report is
       * passed.
       */
      private static final int NO_ERROR = 0;

      private static final int NETWORK_ERROR = 2;

      /**
       * Kept so onPostExecute can pass the same report on to the image task.
       */
      private Report postingReport;
      

      @Override
      protected void onPreExecute()
      {
         // A new non-cancelable, indeterminate progress dialog is shown for every run, including
         // retries.
         postReportProgressDialog = ProgressDialog.show(MeldTabScreen.this,
        		                                        null,
        		                                        res.getString(R.string.posting_operation_progress_dialog_message),
                                                       true,
                                                       false);
      }


      @Override
      protected Integer doInBackground(Report... params)
      {
         // If we were passed nothing, return an error instead of accessing a missing report.
         if (0 == params.length)
         {
            return ApplicationConstants.NONE;
         }

         postingReport = params[0];

         IWebServicesManager webServicesManager = WebServicesManagerLoader.load(WebServicesManagersTypes.REAL_WEB_SERVICES_MANAGER);

         try
         {
            // Any exception from the post is treated as a network error.
            webServicesManager.postReport(postingReport);
         }
         catch (Exception ex)
         {
        	Log.e("POST REPORT", "WHY O WHY", ex);
            
            return NETWORK_ERROR;
         }

         return NO_ERROR;
      } // End of doInBackground(Report...)

      
      @Override
      protected void onPostExecute(Integer result)
      {    	 
         switch (result)
         {
            case NO_ERROR:
            {
               taskCompleteState = TasksCompleteState.POST_SUCCESS;
               
               // The flag is stored before the image upload starts.
               preferencesEditor.putBoolean(ApplicationConstants.PREFERENCES_UPDATE_REPORTS_LIST, true);
               preferencesEditor.commit();
               
               // The report was accepted, so the image upload follows with the same report while
               // the dialog stays open.
               postReportImageTask = new PostReportImageTask();
               postReportImageTask.execute(postingReport);
                   
               break;
            }
            case NETWORK_ERROR:
            {
               // On error the dialog is closed before the information dialog with try-again is
               // shown.
               postReportProgressDialog.dismiss();
            	
               taskCompleteState = TasksCompleteState.POST_NO_NETWORK;
               showInformationDialog(res.getString(R.string.information_dialog_network_error_title),
            		   				 res.getString(R.string.information_dialog_network_error_content),
            		                 false,
            		                 true,
            		                 true,
            		                 false,
            		                 null);            	  
               break;
            }
            case ApplicationConstants.NONE:
            {
               // Nothing was posted; the dialog is closed and no state changes.
               postReportProgressDialog.dismiss();
               break;
            }
         }
      } // End of onPostExecute(Integer)
   } // End of PostReportTask{}
 
} // End of MeldTabScreen{} class

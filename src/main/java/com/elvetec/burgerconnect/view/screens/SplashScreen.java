package com.elvetec.burgerconnect.view.screens;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.elvetec.burgerconnect.Base64;
import com.elvetec.burgerconnect.Cache;
import com.elvetec.burgerconnect.R;
import com.elvetec.burgerconnect.Skin;
import com.elvetec.burgerconnect.SkinModel;
import com.elvetec.burgerconnect.logic.backend.IWebServicesManager;
import com.elvetec.burgerconnect.logic.backend.WebServicesManagerLoader;
import com.elvetec.burgerconnect.logic.backend.WebServicesManagersTypes;
import com.elvetec.burgerconnect.utilities.ApplicationConstants;
import com.elvetec.burgerconnect.view.InformationActivity;
import com.elvetec.burgerconnect.view.listeners.InformationDialogButtonsClickAdapter;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * A splash screen that determines user's address and municipality using the last known location.
 */
public class SplashScreen extends InformationActivity
{   

	/**
	 * This holds the activity so the background task can pass a Context to the web services
	 * manager and to Skin.
	 */
	private Context _ct;
    private DetermineMunicipalityTask determineMunicipalityTask;
    private ProgressBar progressBar;

    /**
     * Try again builds a new task, because an AsyncTask instance can be executed only once.
     */
    private InformationDialogButtonsClickAdapter informationDialogButtonsOnClickAdapter = new InformationDialogButtonsClickAdapter() {
        //PUBLIC OVERRIDDEN/IMPLEMENTED METHODS
        /**
         * @see com.elvetec.burgerconnect.view.listeners.InformationDialogButtonsClickAdapter#onTryAgainButtonClick()
         */
        @Override public void onTryAgainButtonClick()
        {
            determineMunicipalityTask = new DetermineMunicipalityTask();

            determineMunicipalityTask.execute();
        }

        /**
         * @see com.elvetec.burgerconnect.view.listeners.InformationDialogButtonsClickAdapter#onExitButtonClick()
         */
        @Override public void onExitButtonClick()
        {
            finish();
        }
    };
    private LocationManager locationManager;
    private SharedPreferences.Editor preferencesEditor;
    private SharedPreferences preferences;

    //PUBLIC OVERRIDDEN/IMPLEMENTED METHODS
    /**
     * Called when the activity is starting. This is where most initialization should go: calling <br />
     * {@link android.app.Activity#setContentView()} to inflate the activity's UI, etc.
     *
     * @param state If the activity is being re-initialized after previously being shut down then this Bundle <br />
     *              contains the data it most recently supplied in {@link android.app.Activity#onSaveInstanceState()}. <br />
     *              Note: Otherwise it is null.
     */
    @Override protected void onCreate(Bundle state)
    {
        //Invoke the parent overridden method
        super.onCreate(state);

        //Load the main screen content view
        setContentView(R.layout.splash_screen);
        _ct = this;

        //Set the information dialog click listener
        setInformationDialogButtonsClickListener(informationDialogButtonsOnClickAdapter);

        //Initialize the application data
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // This is the private preferences file the application shares. The keys written here are
        // read elsewhere by name.
        preferences = getSharedPreferences(ApplicationConstants.APPLICATION_PREFERENCES_FILE_NAME, MODE_PRIVATE);

        preferencesEditor = preferences.edit();

        // This flag is set on every start, so the reports list is refreshed once the main screen
        // loads.
        preferencesEditor.putBoolean(ApplicationConstants.PREFERENCES_UPDATE_REPORTS_LIST, true);

        // commit() writes synchronously, so the flag is stored before the background task starts.
        preferencesEditor.commit();

        //Load widgets
        loadWidgets();

        //Start a background task that determines the municipality using the last known location
        determineMunicipalityTask = new DetermineMunicipalityTask();

        determineMunicipalityTask.execute();
    }

    /**
     * Perform any final cleanup before an activity is destroyed.
     */
    @Override protected void onDestroy()
    {
        //Cancel all the necessary running tasks
        cancelTasks();

        //Invoke the parent overridden method
        super.onDestroy();
    }

    //PRIVATE HELPERS
    /**
     * Cancel necessary running tasks.
     */
    private void cancelTasks()
    {
        //Stop necessary running tasks
        if (determineMunicipalityTask != null)
        {
            // Only a running task is cancelled. A pending or finished task is left alone.
            AsyncTask.Status determineMunicipalityTaskStatus = determineMunicipalityTask.getStatus();

            if (AsyncTask.Status.RUNNING == determineMunicipalityTaskStatus)
            {
                // Passing false does not interrupt doInBackground. After cancel, onCancelled runs
                // instead of onPostExecute, so no dialog or main screen follows.
                determineMunicipalityTask.cancel(false);
            }
        }
    }

    /**
     * Load the necessary widgets.
     */
    private void loadWidgets()
    {
        progressBar = (ProgressBar) findViewById(R.id.splash_screen_progress_bar);
    }   
    
    //INNER CLASSES
    /**
     * A background task which determines (municipality, locality and address) using the
     * <p/>
     * last known location.
     */
    private class DetermineMunicipalityTask extends AsyncTask<Void, Void, Integer>
    {
        //PROTECTED OVERRIDDEN/IMPLEMENTED METHODS

        @Override
        protected void onPreExecute()
        {
            //Show the progress bar
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * @see android.os.AsyncTask#doInBackground(Object... arg0)
         */
        @Override
        protected Integer doInBackground(Void... arg0)
        {    
            //Log the key hash of the application signatures
            try {
            	// This logs a Base64 SHA digest of every signing certificate under the tag
            	// "Facebook key". Both exceptions are ignored, so the location step below always
            	// runs.
            	PackageInfo info = getPackageManager().getPackageInfo("com.elvetec.burgerconnect", PackageManager.GET_SIGNATURES);
                for (Signature signature : info.signatures) {
                        MessageDigest md = MessageDigest.getInstance("SHA");
                        md.update(signature.toByteArray());
                        Log.i("Facebook key",Base64.encodeBytes(md.digest()));
                }
        	} catch (PackageManager.NameNotFoundException  ignored) {
			} catch (NoSuchAlgorithmException ignored) {
			}

            //Determine returned code (by default, the code is zero)
            int resultCode = ApplicationConstants.SUCCESS;
            //Determines the last known location
            String locationProvider = null;
            Location userLocation = null;

            if (locationManager != null)
            {
                // Only enabled providers are returned. The first one with a non-null last known
                // fix wins, in the order LocationManager lists them.
                List<String> providers = locationManager.getProviders(true);

                for (String provider : providers)
                {
                    userLocation = locationManager.getLastKnownLocation(provider);

                    if (userLocation != null)
                    {
                        locationProvider = provider;
                        break;
                    }
                }

                //Verify if current location has been determined
                if ((userLocation == null) || (locationProvider == null))
                {
                    //Obtain the colors without a municipality
                    IWebServicesManager webServicesManager = WebServicesManagerLoader.load(WebServicesManagersTypes.REAL_WEB_SERVICES_MANAGER);
                    // Colors are fetched with an empty municipality when no location is known. Any
                    // failure is ignored and the result code stays SUCCESS.
                    try{
                        webServicesManager.obtainColors("", _ct);
                    } catch( Exception ignored) {
                    }

                    // A default skin is created only if none is cached, so Cache.skin is non-null
                    // on this path.
                    if(Cache.skin == null)
                        Cache.skin = new Skin(new SkinModel(), _ct);
                }
                else
                {
                    //Determine address and municipality
                    try
                    {
                        //Store the location data
                        preferencesEditor.putString(ApplicationConstants.PREFERENCES_LOCATION_PROVIDER_KEY, locationProvider);

                        // Coordinates are stored as strings, so readers must parse them back to
                        // double.
                        preferencesEditor.putString(ApplicationConstants.PREFERENCES_LOCATION_LATITUDE, String.valueOf(userLocation.getLatitude()));
                        preferencesEditor.putString(ApplicationConstants.PREFERENCES_LOCATION_LONGITUDE, String.valueOf(userLocation.getLongitude()));

                        preferencesEditor.commit();

                        //Determine the address and municipality using the location
                        Geocoder geocoder = new Geocoder(SplashScreen.this);
                        // At most one result is requested. Geocoder failures, such as IOException
                        // without a network, are caught below and give NO_NETWORK.
                        List<Address> addresses = geocoder.getFromLocation(userLocation.getLatitude(),
                                                                         userLocation.getLongitude(), 1);

                        String addressName = null;
                        String localityName = null;
                        String municipalityName = null;

                        // An empty result list leaves address, locality and municipality all null.
                        if (addresses.size() != 0)
                        {
                            Address myAddress = addresses.get(0);

                            addressName = myAddress.getAddressLine(0);
                            localityName = myAddress.getLocality();

                            // The municipality lookup and its colors run only when a locality is
                            // known. Otherwise municipality stays null.
                            if (localityName != null)
                            {
                                IWebServicesManager webServicesManager = WebServicesManagerLoader.load(WebServicesManagersTypes.REAL_WEB_SERVICES_MANAGER);
                                municipalityName = webServicesManager.obtainMunicipality(localityName);
                                webServicesManager.obtainColors(municipalityName,_ct);
                            }
                        }

                        //Store in the preferences editor the information regarding user's address
                        if (addressName != null)
                        {
                            preferencesEditor.putString(ApplicationConstants.PREFERENCES_ADDRESS_KEY, addressName);

                        }
                        else
                        {
                            // The key is removed rather than left alone, so an address from an
                            // earlier run does not remain in preferences.
                            preferencesEditor.remove(ApplicationConstants.PREFERENCES_ADDRESS_KEY);
                        }

                        //Store in the preferences editor the information regarding user's municipality
                        if (municipalityName != null)
                        {
                            preferencesEditor.putString(ApplicationConstants.PREFERENCES_MUNICIPALITY_KEY, municipalityName);
                        }
                        else
                        {
                            // The same clearing rule applies: a missing municipality removes any
                            // stored value.
                            preferencesEditor.remove(ApplicationConstants.PREFERENCES_MUNICIPALITY_KEY);
                        }

                        //Store in the preferences editor the information regarding user's locality
                        if (localityName != null)
                        {
                            preferencesEditor.putString(ApplicationConstants.PREFERENCES_LOCALITY_KEY, localityName);
                        }
                        else
                        {
                            // The same clearing rule applies to locality.
                            preferencesEditor.remove(ApplicationConstants.PREFERENCES_LOCALITY_KEY);
                        }

                        //Commit the changes to the preferences editor
                        preferencesEditor.commit();
                    }
                    catch (Exception exception)
                    {
                        // Any exception in this block, from geocoding, the web services or
                        // preferences, maps to the connection error code.
                        Log.i("PXR",
                              "SPLASH", exception);

                        //Set a result code corresponding to connection error
                        resultCode = ApplicationConstants.NO_NETWORK;
                    }                    
                }
            }
            else
            {
                //Set a result code corresponding to GPS network error
                resultCode = ApplicationConstants.NO_GPS;
            }

            // The codes are: SUCCESS means continue, including when no fix was found and default
            // colors were used. NO_GPS means no LocationManager. NO_NETWORK means a geocoding or
            // service error.
            return resultCode;
        }

        /**
         * @see android.os.AsyncTask#onPostExecute(Object)
         */
        @Override protected void onPostExecute(Integer resultCode)
        {
            //Hide the progress bar
            progressBar.setVisibility(View.GONE);

            //Take necessary actions depending on the result code
            switch (resultCode)
            {
                // This is the only outcome that leaves the splash screen. The splash finishes, so
                // Back from the main screen does not return here.
                case ApplicationConstants.SUCCESS:
                    //Launch the Main screen
                    Intent mainTabsScreenIntent = new Intent(SplashScreen.this, MainTabsScreen.class);

                    startActivity(mainTabsScreenIntent);
                    finish();
                    break;
                // The error dialogs offer Try again, which reruns the task, and Exit, which
                // finishes, through the adapter above.
                case ApplicationConstants.NO_GPS:
                    //Show a dialog that informs about the GPS network error
                    showInformationDialog(res.getString(R.string.information_dialog_gps_error_title),
                                          res.getString(R.string.information_dialog_gps_error_content), false,
                                          false, true, true, null);
                    break;
                case ApplicationConstants.NO_NETWORK:
                    //Show a dialog that informs about the connection error
                    showInformationDialog(res.getString(R.string.information_dialog_network_error_title),
                                          res.getString(R.string.information_dialog_network_error_content), false,
                                          false, true, true, null);
                	break;
            }
        }
    }
}

package com.elvetec.burgerconnect.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.elvetec.burgerconnect.logic.backend.IWebServicesManager;
import com.elvetec.burgerconnect.logic.backend.WebServicesManagerLoader;
import com.elvetec.burgerconnect.logic.backend.WebServicesManagersTypes;
import com.elvetec.burgerconnect.utilities.ApplicationConstants;
import com.elvetec.burgerconnect.view.listeners.LocationAdapter;

import java.util.List;

/**
 * This class is responsible for managing application GPS-related tasks.
 * It is responsible for tracking user's movements and detecting the user's
 * municipality using the Web Services.
 * Another important task of this service is managing the messages related to
 * the detection of the user's municipality - it communicates with its clients
 * using broadcasts. These broadcasts are:
 * 
 * com.elvetec.burgerconnect.intent.action.NETWORK_ERROR
 * > Classes should register for this broadcast in order to be notified
 * 		if a network error has occurred while detecting the user's municipality
 * com.elvetec.burgerconnect.intent.action.START_UPDATING_LOCATION
 * > Classes should register for this broadcast in order to be notified
 * 		when the service starts detecting the user's location
 * com.elvetec.burgerconnect.intent.action.LOCATION_UPDATED
 * > Classes should register for this broadcast in order to be notified
 * 		if the service has finished successfully detecting the user's municipality
 * com.elvetec.burgerconnect.intent.action.UPDATE_LOCATION_AGAIN
 * > This broadcast is actually SENT by clients of this service, which means
 * 		that they should register, and send, this broadcast whenever they are
 * 		in need to update their locations - this broadcast can specify the
 * 		new Location object using a Location parcelable object under the "location" key-name
 *
 */
public class LocationManagementService extends Service {
	
	/** The provider that is being used to keep track of the user's location. We should
	 * choose between GPS and Network. */
	private String _locationProvider = LocationManager.GPS_PROVIDER;
	/** Indicates the user's address */
	private String _userAddress = "";
	/** Indicates the user's locality */	
	private String _userLocality = "";
	/** Indicates the user's municipality */
	private String _userMunicipality = "";
	/** The location manager system service */
	private LocationManager _locationManager;
	/** The user's last known location */
	private Location _userLocation;
	/** A shared preference file where we save the last location */
	private SharedPreferences _preferences;
	/** The editor for the shared preferences we have opened */
	private SharedPreferences.Editor _preferencesEditor;
	/** This is the AsyncTask that will be responsible for parsing an address
	 * from the user's location and calling the appropriate method in order
	 * to determine the user's municipality */
	private DetermineUserMunicipalityTask _determineUserMunicipalityTask;
	
	private final IBinder binder = new ServiceBinder();
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
        // Get the location manager
        _locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Open the shared preferences file
        _preferences = getSharedPreferences(ApplicationConstants.APPLICATION_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        _preferencesEditor = _preferences.edit();
		
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		// Get the location provider and its corresponding latitude and longitude values
		_locationProvider = _preferences.getString(ApplicationConstants.PREFERENCES_LOCATION_PROVIDER_KEY, LocationManager.GPS_PROVIDER);
		// INCORRECT_LOCATION_VALUE_STRING is the stored default when no fix has been saved yet; a
		// value that fails to parse keeps the Location's own coordinates.
		String latitude = _preferences.getString(ApplicationConstants.PREFERENCES_LOCATION_LATITUDE, ApplicationConstants.INCORRECT_LOCATION_VALUE_STRING);
		String longitude = _preferences.getString(ApplicationConstants.PREFERENCES_LOCATION_LONGITUDE, ApplicationConstants.INCORRECT_LOCATION_VALUE_STRING);
		
		// Create a new Location object to track
		_userLocation = new Location(_locationProvider);
		
		// Set the latitude and longitude for the user's location
		try {
			_userLocation.setLatitude(Double.parseDouble(latitude));
			_userLocation.setLongitude(Double.parseDouble(longitude));
		} catch(NumberFormatException e) { }
		
		// Get the user address, its corresponding locality and municipality from the shared preferences
		_userAddress = _preferences.getString(ApplicationConstants.PREFERENCES_ADDRESS_KEY, "");
		_userLocality = _preferences.getString(ApplicationConstants.PREFERENCES_LOCALITY_KEY, "");
		_userMunicipality = _preferences.getString(ApplicationConstants.PREFERENCES_MUNICIPALITY_KEY, "");
        
        // Create the filters for our broadcast receivers and register them
        IntentFilter updateLocationAgainFilter = new IntentFilter(ApplicationConstants.UPDATE_LOCATION_AGAIN_INTENT_ACTION);
        // From Android 13, dynamically registered receivers must state whether they are exported.
        // This receiver is not exported, so only this app can trigger it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(updateLocationAgainBroadcastReceiver, updateLocationAgainFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(updateLocationAgainBroadcastReceiver, updateLocationAgainFilter);
        }

		// Register as a location listener
        _locationManager.requestLocationUpdates(_locationProvider, 0L, ApplicationConstants.MINIMUM_DISTANCE_TO_UPDATE_MUNICIPALITY, _locationListener);
			
	}
	
	@Override
	public void onDestroy() {
		// Must mirror the registrations in onStart; unregistering a receiver that was never
		// registered throws.
		_locationManager.removeUpdates(_locationListener);
		unregisterReceiver(updateLocationAgainBroadcastReceiver);
		// Cancel any currently active tasks
		cancelTasks();
		super.onDestroy();
	}
	
	/**
	 * We try to cancel any active tasks
	 */
	private void cancelTasks() {
		// Cancel the location updating task
		if(_determineUserMunicipalityTask != null) {
			
			AsyncTask.Status status = _determineUserMunicipalityTask.getStatus();
			if(AsyncTask.Status.RUNNING == status) {
				// cancel(false) does not interrupt doInBackground. It only stops onPostExecute
				// from running, so no stale broadcast goes out.
				_determineUserMunicipalityTask.cancel(false);
			}
			
		}
	}
	
	/** This listener will receive updates about the user's location from the GPS or the Network */
	private LocationAdapter _locationListener = new LocationAdapter() {
		
		@Override
		public void onLocationChanged(Location location) {
			double newLatitudeValue = location.getLatitude();
			double newLongitudeValue = location.getLongitude();
			String newLatitude = String.valueOf(newLatitudeValue);
			String newLongitude = String.valueOf(newLongitudeValue);
			
			_userLocation.setLatitude(newLatitudeValue);
			_userLocation.setLongitude(newLongitudeValue);
			
			// Update the corresponding shared preferences
			_preferencesEditor.putString(ApplicationConstants.PREFERENCES_LOCATION_LATITUDE, newLatitude);
			_preferencesEditor.putString(ApplicationConstants.PREFERENCES_LOCATION_LONGITUDE, newLongitude);
			
			String newProvider = location.getProvider();
			// The stored provider changes only when the fix comes from a different one. Later
			// starts request updates from that provider.
			if(newProvider != null && !_locationProvider.equals(newProvider)) {
				_locationProvider = newProvider.trim();
				_preferencesEditor.putString(ApplicationConstants.PREFERENCES_LOCATION_PROVIDER_KEY, newProvider);
			}
			
			// commit writes synchronously on the calling thread, so the stored fix is updated
			// before the lookup starts.
			_preferencesEditor.commit();
			
			// After setting the new values of latitude, longitude and provider in the preferences,
			// we start a new DetermineUserMunicipalityTask with the new location,
			// unless one is still running
			if(_determineUserMunicipalityTask != null) {
				
				AsyncTask.Status status = _determineUserMunicipalityTask.getStatus();
				// An AsyncTask can run only once, so a new instance is created each time. While
				// one is running, new fixes are dropped rather than queued.
				if(AsyncTask.Status.RUNNING != status) {
					_determineUserMunicipalityTask = new DetermineUserMunicipalityTask();
					_determineUserMunicipalityTask.execute(location);
				}
				
			} else {
				_determineUserMunicipalityTask = new DetermineUserMunicipalityTask();
				_determineUserMunicipalityTask.execute(location);
			}
			
		};
		
	};
	
	/** This is the object that will manage the determination of the user's municipality without
	 * interfering with the UI thread */
	private class DetermineUserMunicipalityTask extends AsyncTask<Location, Void, Integer> {
		
		// Each starts at the current value, so an outcome that finds nothing new keeps it.
		private String newAddress = _userAddress;
		private String newLocality = _userLocality;
		private String newMunicipality = _userMunicipality;
		
		@Override
		protected void onPreExecute() {
			Intent startUpdatingBroadcastIntent = new Intent();
			startUpdatingBroadcastIntent.setAction(ApplicationConstants.LOCATION_MANAGEMENT_SERVICE_START_UPDATING_INTENT_ACTION);
			startUpdatingBroadcastIntent.setPackage(getPackageName());
			sendBroadcast(startUpdatingBroadcastIntent);
		}
		
		@Override
		protected Integer doInBackground(Location... params) {
			
			// Result codes: SUCCESS means success or nothing to update, NO_NETWORK a failure caught
			// while looking up, and NONE no location or an empty municipality. Only SUCCESS and
			// NO_NETWORK produce a broadcast.
			int operationStatus = ApplicationConstants.SUCCESS;
			
			if(params.length == 0 || params[0] == null) {
				operationStatus = ApplicationConstants.NONE;
			} else {
			
				Location location = params[0];
				try {
					
					// Only look up an address for locations that are
					// accurate to within 500m
					if(location.getAccuracy() < 500) {
						Geocoder geocoder = new Geocoder(LocationManagementService.this);
						List<Address> addresses =
							geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
						
						// An empty geocoder result also returns SUCCESS with the fields left at
						// their previous values.
						if(addresses.size() != 0) {
							Address address = addresses.get(0);
							newAddress = address.getAddressLine(0);
							if(newAddress == null) {
								newAddress = "";
							}
							newAddress = newAddress.trim();
							Log.d("GEO", String.format("%s has an accuracy of %s", newAddress, location.getAccuracy()));
							newLocality = address.getLocality();
							// Without a locality no municipality can be looked up: SUCCESS keeps the
							// previous locality and municipality.
							if(newLocality == null) { newLocality = _userLocality; return ApplicationConstants.SUCCESS; };
							newLocality = newLocality.trim();
							
							IWebServicesManager webServicesManager =
								WebServicesManagerLoader.load(WebServicesManagersTypes.REAL_WEB_SERVICES_MANAGER);
							// A network call made on the background thread; exceptions from it
							// become NO_NETWORK, which broadcasts NETWORK_ERROR.
							String obtainedMunicipality = webServicesManager.obtainMunicipality(newLocality);
							
							// An empty answer from the web service gives NONE: no preferences
							// change and no broadcast is sent.
							if(obtainedMunicipality.length() == 0) {
								operationStatus = ApplicationConstants.NONE;
							} else {
								newMunicipality = obtainedMunicipality;
							}
						}
						
					}
				} catch(Exception e) {
					e.printStackTrace();
					operationStatus = ApplicationConstants.NO_NETWORK;
				}
			}
			
			return operationStatus;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			Intent broadcastIntent;
			
			// Status 3 deliberately has no case, so that outcome is silent to listeners.
			switch(result) {
			case ApplicationConstants.SUCCESS: {
				// We check if the new parameters are different than the old ones
				// and if so, we set the appropriate values
				
				// Get the user address
				if(!_userAddress.equals(newAddress)) {
					_userAddress = newAddress;
					_preferencesEditor.putString(ApplicationConstants.PREFERENCES_ADDRESS_KEY, _userAddress);
				}
				// Get the user's locality
				if(!_userLocality.equals(newLocality)) {
					_userLocality = newLocality;
					// Converts URL-encoded spaces, so "Den%20Haag" is stored as "Den Haag".
					_userLocality = _userLocality.replace("%20", " ");
					_preferencesEditor.putString(ApplicationConstants.PREFERENCES_LOCALITY_KEY, _userLocality);
				}
				// Get the user's municipality
				if(!_userMunicipality.equals(newMunicipality)) {
					_userMunicipality = newMunicipality;
					_preferencesEditor.putString(ApplicationConstants.PREFERENCES_MUNICIPALITY_KEY, _userMunicipality);
				}
				// Save the new values
				_preferencesEditor.commit();
				
				// We broadcast a message to any interested components of this application about this event
				broadcastIntent = new Intent();
				broadcastIntent.setAction(ApplicationConstants.LOCATION_MANAGEMENT_SERVICE_UPDATED_INTENT_ACTION);
				broadcastIntent.setPackage(getPackageName());
				sendBroadcast(broadcastIntent);
				
				break;
			} case ApplicationConstants.NO_NETWORK: {
				// We broadcast a message to any interested components of this application about this event
				broadcastIntent = new Intent();
				broadcastIntent.setAction(ApplicationConstants.LOCATION_MANAGEMENT_SERVICE_NETWORK_ERROR_INTENT_ACTION);
				broadcastIntent.setPackage(getPackageName());
				sendBroadcast(broadcastIntent);
				
				break;
			}
			}
			
		}
		
	}
	
	/** We use this broadcast receiver in order to receive a broadcast that indicates to
	 * determine the user's municipality again using a different location */
	BroadcastReceiver updateLocationAgainBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(ApplicationConstants.UPDATE_LOCATION_AGAIN_INTENT_ACTION.equals(action)) {
				
				try {
					Location location =
						intent.getParcelableExtra(ApplicationConstants.EXTRA_INTENT_LOCATION_KEY);
					// A missing or wrongly typed extra leaves the previous location in use.
					if(location != null) {
						_userLocation = location;
					}
				} catch (ClassCastException e) {
					// If an exception was thrown, we simply continue with the same location
					// object that we had used before
				}
				
				if(_determineUserMunicipalityTask != null) {
					
					AsyncTask.Status status = _determineUserMunicipalityTask.getStatus();
					if(AsyncTask.Status.RUNNING == status) {
						_determineUserMunicipalityTask.cancel(false);
					}
					
				}
				
				// Unlike a location update, this request replaces a running task instead of being
				// skipped.
				_determineUserMunicipalityTask = new DetermineUserMunicipalityTask();
				_determineUserMunicipalityTask.execute(_userLocation);
			}
		}
	};
	
	public class ServiceBinder extends Binder {
		/**
		 * Lets bound clients in the same process call this service directly.
		 */
		public LocationManagementService getService() {
			return LocationManagementService.this;
		}
	}
	
}

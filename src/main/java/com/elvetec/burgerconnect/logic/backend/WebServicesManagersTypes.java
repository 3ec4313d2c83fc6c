package com.elvetec.burgerconnect.logic.backend;

/**
 * The kinds of web services manager WebServicesManagerLoader can hand out.
 */
public enum WebServicesManagersTypes {
	/**
	 * Canned answers without a network (FakeWebServicesManager).
	 */
	FAKE_WEB_SERVICES_MANAGER,
	/**
	 * The backend at ApplicationConstants.BASEURL over HTTP (RealWebServicesManager).
	 */
	REAL_WEB_SERVICES_MANAGER
}

package com.elvetec.burgerconnect.logic.backend;

/**
 * Hands out the web services manager singleton for a manager type.
 */
public class WebServicesManagerLoader {

	private WebServicesManagerLoader() {
		//only static usage
	}

	public static IWebServicesManager load(WebServicesManagersTypes type) {
		IWebServicesManager webServicesManager;

		switch (type) {
			case FAKE_WEB_SERVICES_MANAGER: {
				webServicesManager = FakeWebServicesManager.getInstance();
				break;
			}
			// Any value other than FAKE, REAL included, gets the real manager. A null type throws
			// NullPointerException at the switch.
			case REAL_WEB_SERVICES_MANAGER:
			default: {
				webServicesManager = RealWebServicesManager.getInstance();
				break;
			}
		}

		return webServicesManager;
	}
}

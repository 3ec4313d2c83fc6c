/*
 * Lists the outcomes a background task reports: each task kind has a SUCCESS and a NO_NETWORK
 * value, the location and municipality lookups add NO_GPS, and NONE means no result.
 */
package com.elvetec.burgerconnect.view;

/**
 * Completion states of background tasks.
 *
 */
public enum TasksCompleteState {
    NONE,
    DETERMINE_USER_LOCATION_SUCCESS,
    DETERMINE_USER_LOCATION_NO_NETWORK,
    DETERMINE_USER_LOCATION_NO_GPS,
    LOAD_REPORTS_SUCCESS,
    LOAD_REPORTS_NO_NETWORK,
    LOAD_REPORT_IMAGE_SUCCESS,
    LOAD_REPORT_IMAGE_NO_NETWORK,
    POST_SUCCESS,
    POST_NO_NETWORK,
    POST_IMAGE_SUCCESS,
    POST_IMAGE_NO_NETWORK,
    DETERMINE_MUNICIPALITY_SUCCESS,
    DETERMINE_MUNICIPALITY_NO_GPS,
    DETERMINE_MUNICIPALITY_NO_NETWORK,
    LOAD_NEWS_SUCCESS,
    LOAD_NEWS_NO_NETWORK
}

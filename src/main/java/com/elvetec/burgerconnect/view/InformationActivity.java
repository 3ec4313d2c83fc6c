/*
 * Base for map screens. onCreate gathers system services and the device id, sets up the window,
 * and builds one reusable alert dialog whose three buttons all go through a single click handler
 * to a listener that a subclass sets. showInformationDialog reconfigures and shows that dialog
 * only while it is hidden, and dismissInformationDialog closes it only while it is showing. Edit
 * fields registered with addEditField have their soft keyboard hidden and focus cleared by
 * hideVirtualKeyboard, which onPause calls. Subclasses must call super.onCreate before using the
 * dialog or the protected service fields, since these stay null until then.
 */
package com.elvetec.burgerconnect.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvetec.burgerconnect.R;
import com.elvetec.burgerconnect.view.listeners.InformationDialogButtonsClickListener;
import com.google.android.maps.MapActivity;

import java.util.LinkedList;
import java.util.List;

/**
 * Base map activity providing an information dialog and virtual keyboard hiding.
 *
 */
public abstract class InformationActivity extends MapActivity {
    private final static String TAG = InformationActivity.class.getSimpleName();
    private final static String NO_LISTENER_LOG_MESSAGE = "Information dialog buttons click events listener is not set. Events will not be processed!";
    protected LayoutInflater layoutInflater;
    protected InputMethodManager inputMethodManager;
    protected WindowManager windowManager;
    protected Display defaultDisplay;
    protected Window activityWindow;
    protected Resources res;
    protected String udid;
    private TelephonyManager telephonyManager;
    private AlertDialog informationDialog;
    private TextView informationDialogTitleText;
    private TextView informationDialogContentText;
    private Button informationDialogTryAgainButton;
    private Button informationDialogOKButton;
    private Button informationDialogExitButton;
    /**
     * Fields registered for keyboard hiding; null entries may be added and are skipped when
     * hiding.
     */
    private List<EditText> editFields = new LinkedList<EditText>();
    private InformationDialogButtonsClickListener informationDialogButtonsClickListener;
    /**
     * One handler serves all three dialog buttons and dispatches on view id, so the cases must
     * match the ids looked up in onCreate.
     */
    private View.OnClickListener localInformationDialogButtonsClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Without a listener a click only logs a warning and the dialog stays open, because
            // dismiss is called only in the listener branches.
            if (informationDialogButtonsClickListener == null) {
                Log.w(TAG, NO_LISTENER_LOG_MESSAGE);
            } else {
                switch (view.getId()) {
                    case R.id.information_dialog_try_again_button:
                        // The dialog is dismissed before the listener runs, so the listener can
                        // show it again; showInformationDialog ignores calls while it is still
                        // showing.
                        informationDialog.dismiss();
                        informationDialogButtonsClickListener.onTryAgainButtonClick();
                        break;
                    case R.id.information_dialog_ok_button:
                        informationDialog.dismiss();
                        informationDialogButtonsClickListener.onOKButtonClick();
                        break;
                    case R.id.information_dialog_exit_button:
                        informationDialog.dismiss();
                        informationDialogButtonsClickListener.onExitButtonClick();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // device general info
        activityWindow = getWindow();
        layoutInflater = getLayoutInflater();
        inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        defaultDisplay = windowManager.getDefaultDisplay();
        res = getResources();
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The id is read once here; getUDID asks again later if this returned null.
        udid = telephonyManager.getDeviceId();
        // configure window for displaying keyboard view
        activityWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        activityWindow.setFormat(PixelFormat.RGBA_8888);
        activityWindow.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        // inflating information dialog view with buttons
        View informationDialogView = layoutInflater.inflate(R.layout.information_dialog, null);
        informationDialogTitleText = (TextView) informationDialogView.findViewById(R.id.information_dialog_title);
        informationDialogContentText = (TextView) informationDialogView.findViewById(R.id.information_dialog_text);
        informationDialogTryAgainButton = (Button) informationDialogView.findViewById(R.id.information_dialog_try_again_button);
        informationDialogOKButton = (Button) informationDialogView.findViewById(R.id.information_dialog_ok_button);
        informationDialogExitButton = (Button) informationDialogView.findViewById(R.id.information_dialog_exit_button);
        // creating information dialog window
        AlertDialog.Builder informationDialogBuilder = new AlertDialog.Builder(this);
        informationDialogBuilder.setView(informationDialogView);
        // The dialog is created once and reused; its texts and button visibility are reset on each
        // show.
        informationDialog = informationDialogBuilder.create();
        // setting click listeners
        informationDialogTryAgainButton.setOnClickListener(localInformationDialogButtonsClickListener);
        informationDialogOKButton.setOnClickListener(localInformationDialogButtonsClickListener);
        informationDialogExitButton.setOnClickListener(localInformationDialogButtonsClickListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every registered field loses its keyboard and focus whenever the activity pauses.
        hideVirtualKeyboard();
    }

    /* (non-Javadoc)
    * @see com.google.android.maps.MapActivity#isRouteDisplayed()
    */
    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * Receives click events on information dialog window buttons.
     *
     * @param informationDialogButtonsClickListener InformationDialogButtonsClickListener listener.
     */
    protected void setInformationDialogButtonsClickListener(InformationDialogButtonsClickListener informationDialogButtonsClickListener) {
        // Passing null makes every button click only log a warning.
        this.informationDialogButtonsClickListener = informationDialogButtonsClickListener;
    }

    /**
     * Shows information dialog window with specified options.
     *
     * @param title              Information dialog title.
     * @param content            Information dialog description text
     * @param cancelable         Whether information dialog may be cancelled.
     * @param showOkButton       Whether show information dialog OK button.
     * @param showTryAgainButton Whether show information dialog try again button.
     * @param showExitButton     Whether show information dialog exit button.
     * @param okButtonTitle      Higher priority OK button title.
     */
    protected void showInformationDialog(String title, String content, boolean cancelable, boolean showOkButton, boolean showTryAgainButton, boolean showExitButton, String okButtonTitle) {
        // A call made while the dialog is already showing does nothing, so the texts and buttons
        // of the first dialog stay until it is dismissed.
        if (informationDialog != null && !informationDialog.isShowing()) {
            informationDialog.setCancelable(cancelable);
            informationDialogTitleText.setText(title);
            informationDialogContentText.setText(content);
            if (showOkButton) {
                // A null title falls back to the default OK string resource; any other value, even
                // an empty one, replaces it.
                if (okButtonTitle != null) {
                    informationDialogOKButton.setText(okButtonTitle);
                } else {
                    informationDialogOKButton.setText(getString(R.string.information_dialog_ok_button_title));
                }
                informationDialogOKButton.setVisibility(View.VISIBLE);
            } else {
                // GONE removes the button from the layout rather than leaving a blank gap, so the
                // visible buttons close up.
                informationDialogOKButton.setVisibility(View.GONE);
            }
            informationDialogTryAgainButton.setVisibility(showTryAgainButton ? View.VISIBLE : View.GONE);
            informationDialogExitButton.setVisibility(showExitButton ? View.VISIBLE : View.GONE);
            informationDialog.show();
        }
    }

    /**
     * Hides information dialog window.
     */
    protected void dismissInformationDialog() {
        if (informationDialog != null && informationDialog.isShowing()) {
            informationDialog.dismiss();
        }
    }

    /**
     * Check whether information dialog window is showing.
     *
     * @return Whether information dialog window is showing.
     */
    protected boolean isInformationDialogShowing() {
        // Returns false before onCreate has built the dialog.
        return (informationDialog == null) ? false : informationDialog.isShowing();
    }

    /**
     * Adds edit field for later virtual keyboard hiding.
     *
     * @param editField EditField to add.
     */
    protected void addEditField(EditText editField) {
        this.editFields.add(editField);
    }

    /**
     * Hides virtual keyboard if has any.
     */
    protected void hideVirtualKeyboard() {
        for (EditText editField : editFields) {
            if (editField != null) {
                // Flag 0 asks for the keyboard to be hidden with no extra conditions; clearing
                // focus afterwards stops the field from calling it back up.
                inputMethodManager.hideSoftInputFromWindow(editField.getWindowToken(), 0);
                editField.clearFocus();
            }
        }
    }

    /**
     * Returns UDID (device identifier) of this device
     *
     * @return UDID (device identifier) string
     */
    protected String getUDID() {
        // Lazy retry: while the id stays null, each call asks the telephony service again.
        if (udid == null) {
            udid = telephonyManager.getDeviceId();
        }
        return udid;
    }
}

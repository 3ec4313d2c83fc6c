package com.elvetec.burgerconnect.view.listeners;

/**
 * InformationDialogButtonsClickListener interface provides methods to be called in case
 * of any button click of the information dialog of
 * {@link com.elvetec.burgerconnect.view.InformationActivity}.
 **/
public interface InformationDialogButtonsClickListener {

	/**
	 * onOKButtonClick() method is called when the InformationDialog's OK button is clicked.
	 */
	void onOKButtonClick();

	/**
	 * onTryAgainButtonClick() method is called when the InformationDialog's "Try Again" button is clicked.
	 */
	void onTryAgainButtonClick();

	/**
	 * onExitButtonClick() method is called when the InformationDialog's "Exit" button is clicked.
	 */
	void onExitButtonClick();
}

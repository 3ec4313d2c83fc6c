package com.elvetec.burgerconnect.view.listeners;

/**
 * InformationDialogButtonsClickAdapter class encapsulates basic
 * implementation of the InformationDialogButtonsClickListener interface.
 */
public abstract class InformationDialogButtonsClickAdapter implements InformationDialogButtonsClickListener {
	/**
	 * Empty bodies let a subclass override only the buttons it cares about; any button left alone
	 * does nothing when clicked.
	 */
	@Override
	public void onOKButtonClick() {
	}

	@Override
	public void onTryAgainButtonClick() {
	}

	@Override
	public void onExitButtonClick() {
	}
}

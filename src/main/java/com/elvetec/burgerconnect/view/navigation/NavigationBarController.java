package com.elvetec.burgerconnect.view.navigation;

import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.elvetec.burgerconnect.R;
import com.elvetec.burgerconnect.utilities.ApplicationConstants;
import com.elvetec.burgerconnect.view.listeners.AnimationAdapter;
import com.elvetec.burgerconnect.view.navigation.listeners.NavigationBarButtonsClickListener;

/**
 * NavigationBarController class provides methods to control the application Navigation Bar.
 */
public class NavigationBarController implements View.OnClickListener {

	private static final String TAG = NavigationBarController.class.getSimpleName();

	private static final String NO_LISTENER_LOG_MESSAGE = "Navigation bar buttons click events listener is not set. " +
			"Events will not be processed!";

	private TextView title; // Navigation Bar Title

	private Button leftButton;  // Navigation Bar LEFT Button
	private Button rightButton; // Navigation Bar RIGHT Button

	private Animation fadeInAnimation; // Fade animation applied to the title and navigation bar buttons

	private Animation hidingLeftButtonAnimation;  // Navigation Bar Left button hiding animation
	private Animation hidingRightButtonAnimation; // Navigation Bar Right button hiding animation

	// NavigationBarButtonsClickListener listens and processes the click
	// events of the navigation bar buttons
	private NavigationBarButtonsClickListener navigationBarButtonsClickListener;

	/**
	 * Constructor accepts a View object which holds the application Navigation bar
	 * and initializes the Navigation Bar elements and animations.
	 *
	 * @param navigationBarLayout View object that holds the layout of the Navigation Bar
	 */
	public NavigationBarController(View navigationBarLayout) {
		// The layout must contain these ids, since the buttons are used without null checks right
		// after lookup.
		title = (TextView) navigationBarLayout.findViewById(R.id.navigation_bar_title);

		leftButton = (Button) navigationBarLayout.findViewById(R.id.navigation_bar_left_button);
		rightButton = (Button) navigationBarLayout.findViewById(R.id.navigation_bar_right_button);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		// Fill-after keeps the view at full alpha once the fade-in ends; this one instance is
		// shared by the title and both buttons, so starting it on one view restarts it for the
		// others.
		fadeInAnimation = new AlphaAnimation(ApplicationConstants.FULLY_TRANSPARENT_ALPHA, ApplicationConstants.FULLY_OPAQUE_ALPHA);
		fadeInAnimation.setFillAfter(true);
		fadeInAnimation.setDuration(ApplicationConstants.SWITCHING_NAVIGATION_PAGES_ANIMATION_DURATION);

		// No fill-after here: the end listener sets the button to GONE, so the fade-out does not
		// have to hold alpha 0.
		hidingLeftButtonAnimation = new AlphaAnimation(ApplicationConstants.FULLY_OPAQUE_ALPHA, ApplicationConstants.FULLY_TRANSPARENT_ALPHA);
		hidingLeftButtonAnimation.setDuration(ApplicationConstants.SWITCHING_NAVIGATION_PAGES_ANIMATION_DURATION);
		hidingLeftButtonAnimation.setAnimationListener(new AnimationAdapter() {
			@Override
			public void onAnimationEnd(Animation animation) {
				leftButton.setVisibility(View.GONE);
			}
		});

		hidingRightButtonAnimation = new AlphaAnimation(ApplicationConstants.FULLY_OPAQUE_ALPHA, ApplicationConstants.FULLY_TRANSPARENT_ALPHA);
		hidingRightButtonAnimation.setDuration(ApplicationConstants.SWITCHING_NAVIGATION_PAGES_ANIMATION_DURATION);
		hidingRightButtonAnimation.setAnimationListener(new AnimationAdapter() {
			@Override
			public void onAnimationEnd(Animation animation) {
				rightButton.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * setTitle() method sets the Navigation Bar Title. The Title can be animated when changed.
	 * @param title Title text to be set
	 * @param animated indicates if the Title change will be animated
	 */
	public void setTitle(String title, boolean animated) {
		if (animated) {
			this.title.startAnimation(fadeInAnimation);
		}
		this.title.setText(title);
	}

	//======== *** Handling Navigation Bar Buttons Click events *** ========//
	@Override
	public void onClick(View clickedView) {
		// With no listener set, clicks are only logged and dropped.
		if (navigationBarButtonsClickListener == null) {
			Log.w(TAG, NO_LISTENER_LOG_MESSAGE);

		} else {
			// Ids other than the two buttons are ignored, since no default branch exists.
			switch (clickedView.getId()) {
				case R.id.navigation_bar_left_button: {
					navigationBarButtonsClickListener.onLeftNavigationButtonClick();
					break;
				}
				case R.id.navigation_bar_right_button: {
					navigationBarButtonsClickListener.onRightNavigationButtonClick();
					break;
				}
			}
		}
	}

	/**
	 * setNavigationButtonsClickListener() sets a {@link NavigationBarButtonsClickListener}
	 * @param navigationButtonsClickListener NavigationButtonsClickListener to be set
	 */
	public void setNavigationButtonsClickListener(NavigationBarButtonsClickListener navigationButtonsClickListener) {
		// Passing null turns click handling off again, and further clicks are only logged.
		this.navigationBarButtonsClickListener = navigationButtonsClickListener;
	}

	//======== *** Navigation Bar Buttons operations *** ========//

	/**
	 * hideAllButtons() method hides all navigation bar buttons.
	 * @param animated specifies if button will be hidden in animation
	 */
	public void hideAllButtons(boolean animated) {
		hideButton(NavigationBarButtonType.LEFT_BUTTON, animated);
		hideButton(NavigationBarButtonType.RIGHT_BUTTON, animated);
	}

	/**
	 * hideButton() method sets the specified navigation bar button hidden.
	 * @param buttonType Button type to be set hidden
	 * @param animated specifies if button will be hidden in animation
	 */
	public void hideButton(NavigationBarButtonType buttonType, boolean animated) {
		switch (buttonType) {
			case LEFT_BUTTON: {
				// isShown() is false when any ancestor is hidden too, so in that case the button
				// is left as it is.
				if (leftButton.isShown()) {
					if (animated) {
						// Visibility goes to GONE only in the animation's end callback, so the
						// button stays clickable during the 500 ms fade.
						leftButton.startAnimation(hidingLeftButtonAnimation);
					} else {
						leftButton.setVisibility(View.GONE);
					}
				}
				break;
			}
			case RIGHT_BUTTON: {
				if (rightButton.isShown()) {
					if (animated) {
						rightButton.startAnimation(hidingRightButtonAnimation);
					} else {
						rightButton.setVisibility(View.GONE);
					}
				}
				break;
			}
		}
	}

	/**
	 * showButton() method sets the specified navigation bar button visible and
	 * sets its title based on the params.
	 * @param buttonType Button type to be set visible
	 * @param title button title
	 * @param animated specifies if button will be shown in animation
	 */
	public void showButton(NavigationBarButtonType buttonType, String title, boolean animated) {
		switch (buttonType) {
			case LEFT_BUTTON: {
				// The fade-in only runs when the button was not already shown, so refreshing a
				// visible button changes its text without flashing.
				if (!leftButton.isShown()) {
					leftButton.setVisibility(View.VISIBLE);
					if (animated) {
						leftButton.startAnimation(fadeInAnimation);
					}
				}
				// The text is set every time, even when the button was already visible.
				leftButton.setText(title);
				break;
			}
			case RIGHT_BUTTON: {
				if (!rightButton.isShown()) {
					rightButton.setVisibility(View.VISIBLE);
					if (animated) {
						rightButton.startAnimation(fadeInAnimation);
					}
				}
				rightButton.setText(title);
				break;
			}
		}
	}

	/**
	 * Enables or disables one button without changing its visibility.
	 */
	public void setButtonEnabled(NavigationBarButtonType buttonType, boolean enable) {
		switch (buttonType) {
			case LEFT_BUTTON:
				leftButton.setEnabled(enable);
				break;

			case RIGHT_BUTTON:
				rightButton.setEnabled(enable);
				break;
		}
	}

	/**
	 * getTitle() method returns a TextView instance with the Navigation Bar Title
	 * @return TextView instance with the Navigation Bar Title
	 */
	public TextView getTitle() {
		return title;
	}

	/**
	 * getButton() method returns a Button instance held by the Navigation Bar
	 * @param buttonType Navigation Bar Button Type
	 * @return Button instance
	 */
	public Button getButton(NavigationBarButtonType buttonType) {
		// Stays null only if a new enum constant is added without a case here.
		Button buttonToReturn = null;

		switch (buttonType) {
			case LEFT_BUTTON: {
				buttonToReturn = leftButton;
				break;
			}
			case RIGHT_BUTTON: {
				buttonToReturn = rightButton;
				break;
			}
		}

		return buttonToReturn;
	}

}

package com.elvetec.burgerconnect.view.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.elvetec.burgerconnect.R;

/**
 * Regular button in the tab bar
 */
public class TabBarButton extends RadioButton {

	/** The context */
	private Context context;

	/**
	 * Constuctor
	 * @param context The context
	 */
	public TabBarButton(Context context) {
		super(context);
		this.context = context;
	}

	public TabBarButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Inits the tab bar button
	 * and sets the image and hightLighted image
	 */
	public void init(String buttonTitle, int imageID) {

		// Normal tab bar button
		TabBarButtonStateDrawable tabBarButtonDrawable = new TabBarButtonStateDrawable(context, imageID, buttonTitle, false);

		// Highlighted tab bar button
		TabBarButtonStateDrawable tabBarButtonHighlightedDrawable = new TabBarButtonStateDrawable(context, imageID, buttonTitle, true);

		// Touch feedback effect
		Drawable tabBarButtonHighLightDrawable = getResources().getDrawable(R.drawable.tab_bar_button_highlight);

		// Create drawable
		StateListDrawable tabBarButtonStateListDrawable = new StateListDrawable();
		// A StateListDrawable uses the first matching entry, so the pressed state comes first and
		// the highlight shows while the button is touched; then checked and unchecked.
		tabBarButtonStateListDrawable.addState(new int[] { android.R.attr.state_pressed }, tabBarButtonHighLightDrawable);
		tabBarButtonStateListDrawable.addState(new int[] { android.R.attr.state_checked }, tabBarButtonHighlightedDrawable);
		tabBarButtonStateListDrawable.addState(new int[] { -android.R.attr.state_checked }, tabBarButtonDrawable);

		// The states are shown as the button drawable, so they replace the usual radio button
		// circle.
		setButtonDrawable(tabBarButtonStateListDrawable);
	}
	
	
	
}

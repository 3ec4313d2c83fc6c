/*
 * Holds one navigation page's settings: its ID, content view, title, navigation bar button bit
 * mask and left and right button titles, which the pages animator reads when switching pages.
 * Apart from the title, the only other changeable state is an attached step-bar button view.
 * setButtonEnabled restyles that view using the skin held in Cache, so setStepButton must run
 * before it.
 */
package com.elvetec.burgerconnect.view.navigation;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.elvetec.burgerconnect.Cache;
import com.elvetec.burgerconnect.ColorizeViews;
import com.elvetec.burgerconnect.R;

/**
 * NavigationPage class holds information regarding a single
 * navigation page. Such configuration data includes the number of navigation bar
 * buttons and their titles.
 */
public class NavigationPage implements INavigationBarButtonsStates {
    private final int id; // Navigation Page ID

    private final View view; // Navigation Page View object

    private String title;

    /**
     * Bit flags from INavigationBarButtonsStates; for example 3 means LEFT (1) and RIGHT (2) are
     * both shown, and 0 means no buttons.
     */
    private final int buttonsMask; // Navigation Bar Buttons mask
    private final String leftButtonTitle;
    private final String rightButtonTitle;


    /**
     * Null until setStepButton is called; setButtonEnabled dereferences it without a check, so
     * calling that method first throws.
     */
    private View stepButton;

    public NavigationPage(	int id,
                              View view,
                              String title,
                              int buttonsMask,
                              String leftButtonTitle,
                              String rightButtonTitle,
                              String backButtonTitle) {
        // The page view is passed through ColorizeViews.changeDefault with a transparent colour
        // before it is stored.
        ColorizeViews.changeDefault(view, Color.TRANSPARENT);

        this.id = id;
        this.view = view;
        this.title = title;

        this.buttonsMask = buttonsMask;
        this.leftButtonTitle = leftButtonTitle;
        this.rightButtonTitle = rightButtonTitle;
    }

    public int getID() {
        return id;
    }

    public View getView() {
        return view;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getButtonsMask() {
        return buttonsMask;
    }

    /**
     * getButtonTitle() returns the title of the specified navigation bar button.
     * @param buttonType Navigation Bar button type
     * @return button title
     */
    public String getButtonTitle(NavigationBarButtonType buttonType) {
        String titleToReturn = null;

        switch (buttonType) {
            case LEFT_BUTTON: {
                titleToReturn = leftButtonTitle;
                break;
            }
            case RIGHT_BUTTON: {
                titleToReturn = rightButtonTitle;
                break;
            }
        }

        return titleToReturn;
    }

    public View getStepButton(){
        return stepButton;
    }

    public void setStepButton(View stepButton){
        this.stepButton = stepButton;
        // A newly attached step button starts out styled by the true branch, which uses the skin's
        // inactive text colour and image.
        setButtonEnabled(true);
    }

    public void setButtonEnabled(boolean state){
        Drawable img = null;
        // true selects the skin's inactive text colour and image; false selects the active ones.
        if(state){
            ((TextView)stepButton.findViewById(R.id.button_text)).setTextColor(Cache.skin.stepBarInactiveTextColor);
            img = Cache.skin.stepBarInactiveImage;
        } else {
            ((TextView)stepButton.findViewById(R.id.button_text)).setTextColor(Cache.skin.stepBarActiveTextColor);
            img = Cache.skin.stepBarActiveImage;
        }

        // If the skin has no image, the view's current background is left as it is.
        if(img != null)
            stepButton.findViewById(R.id.image).setBackgroundDrawable(img);

        ((TextView)stepButton.findViewById(R.id.button_text)).setPadding(10, 0, 50, 0);
    }
}

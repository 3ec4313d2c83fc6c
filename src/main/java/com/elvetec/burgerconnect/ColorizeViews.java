package com.elvetec.burgerconnect;

import android.view.View;
import android.widget.TextView;

/**
 * Applies the skin's colours (Cache.skin) to a layout.
 */
public class ColorizeViews {

    private ColorizeViews() {
        //only static usage
    }

    /**
     * Gives the view its default background colour and colours the navigation bar inside it.
     * A tab's top wrapper gets the skin's background colour when the skin names one, else the given
     * colour unless that is 0 (then the layout keeps its own background); any other view (a
     * navigation page) gets the given colour, so Color.TRANSPARENT lets the tab show through. The
     * navigation bar and its title take the skin's bar and text colours when the skin names them.
     */
    public static void changeDefault(View view, int defaultColor) {
        // A null view is ignored, so a findViewById result can be passed without a check.
        if (view == null) {
            return;
        }

        // Read once, so the background, bar and title all use the same skin.
        Skin skin = Cache.skin;

        if (view.getId() == R.id.top_wrapper) {
            if (skin != null && skin.backgroundColor != 0) {
                view.setBackgroundColor(skin.backgroundColor);
            } else if (defaultColor != 0) {
                view.setBackgroundColor(defaultColor);
            }
        } else {
            // Color.TRANSPARENT is 0, so a zero default here clears the page's background rather
            // than keeping it.
            view.setBackgroundColor(defaultColor);
        }

        if (skin != null) {
            View navigationBar = view.findViewById(R.id.navigation_bar_layout);

            // 0 is Skin's marker for "no colour", so the layout's own bar colour is kept.
            if (navigationBar != null && skin.navigationBarColor != 0) {
                navigationBar.setBackgroundColor(skin.navigationBarColor);
            }

            View navigationBarTitle = view.findViewById(R.id.navigation_bar_title);

            // The instanceof test also covers a missing title, since null is not a TextView.
            if (navigationBarTitle instanceof TextView && skin.textColor != 0) {
                ((TextView) navigationBarTitle).setTextColor(skin.textColor);
            }
        }
    }
}

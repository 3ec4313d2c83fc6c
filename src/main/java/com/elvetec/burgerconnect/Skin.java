package com.elvetec.burgerconnect;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;

/**
 * The look of the app for one municipality, built from a SkinModel. Where the model names no
 * colour the application's own colours and step drawables are used.
 */
public class Skin {
    private static final String TAG = Skin.class.getSimpleName();

    public final SkinModel model;
    public final int authority_id;

    /*
     * Header images of the report (melding), question (vraag) and complaint (klacht) tabs, or null
     * to keep the layout's own logo
     */
    public final Bitmap morHeader;
    public final Bitmap vrgHeader;
    public final Bitmap klaHeader;

    /*
     * Step bar: the active style marks the current step
     */
    public final int stepBarActiveTextColor;
    public final int stepBarInactiveTextColor;
    public final Drawable stepBarActiveImage;
    public final Drawable stepBarInactiveImage;

    /*
     * Layout colours for ColorizeViews; 0 when the skin names none
     */
    public final int backgroundColor;
    public final int navigationBarColor;
    public final int textColor;

    public Skin(SkinModel model, Context context) {
        Resources resources = context.getResources();

        this.model = model;
        this.authority_id = model.authority_id;

        // A header that is missing or cannot be decoded stays null, so the layout keeps its own
        // logo.
        this.morHeader = decodeImage(model.morHeaderImage);
        this.vrgHeader = decodeImage(model.vrgHeaderImage);
        this.klaHeader = decodeImage(model.klaHeaderImage);

        // When a step bar text colour is missing or unreadable, the application's white and gray
        // text colours are used instead.
        this.stepBarActiveTextColor = parseColor(model.stepBarActiveTextColor, resources.getColor(R.color.white_text));
        this.stepBarInactiveTextColor = parseColor(model.stepBarInactiveTextColor, resources.getColor(R.color.gray_text));
        // The step images always come from the application's resources; the model carries none.
        this.stepBarActiveImage = resources.getDrawable(R.drawable.step_active);
        this.stepBarInactiveImage = resources.getDrawable(R.drawable.step_inactive);

        // Default 0 means "none" to ColorizeViews, which then keeps the layout's colour.
        this.backgroundColor = parseColor(model.backgroundColor, 0);
        this.navigationBarColor = parseColor(model.navigationBarColor, 0);
        this.textColor = parseColor(model.textColor, 0);
    }

    private static Bitmap decodeImage(byte[] imageData) {
        Bitmap image = null;

        // A null or empty array means no image. decodeByteArray answers null for bytes it cannot
        // decode.
        if (imageData != null && imageData.length > 0) {
            image = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        }

        return image;
    }

    private static int parseColor(String colorString, int defaultColor) {
        int color = defaultColor;

        // Trimmed, so " #FF0000 " parses. Color.parseColor takes "#RRGGBB", "#AARRGGBB" and a few
        // colour names.
        if (colorString != null && colorString.trim().length() > 0) {
            try {
                color = Color.parseColor(colorString.trim());
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Unknown colour " + colorString);
            }
        }

        return color;
    }
}

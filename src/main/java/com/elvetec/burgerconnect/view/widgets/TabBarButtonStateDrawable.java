package com.elvetec.burgerconnect.view.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Drawable for the tab bar button
 */
public class TabBarButtonStateDrawable extends Drawable {

	/** The context */
	private Context context;

	/** The shader for the image, determines what's drawn within the image */
	private Shader imageShader;

	/** Shader for the button title */
	private Shader buttonTitleShader;

	/** The bitmap of the image, as alpha */
	private Bitmap imageBitmap;

	/** The button title */
	private String buttonTitle;

	/** The width of a tab Bar button */
	private static int tabBarButtonWidth;
	
	/** Logical density of the screen */
	private float density;

	/**
	 * Constructor
	 * @param context The context to load the image
	 * @param imageID The resource id of the image
	 */
	public TabBarButtonStateDrawable(Context context, int imageID, String buttonTitle, boolean isHighlighted) {

		this.context = context;	
		this.buttonTitle = buttonTitle;

		// Get image bitmap
		InputStream imageInputStream = this.context.getResources().openRawResource(imageID);
		Bitmap bitmap = BitmapFactory.decodeStream(imageInputStream);
		try { imageInputStream.close(); } catch (IOException e) { }
		// If the resource cannot be decoded, the constructor stops with no bitmap or shaders, and
		// draw will then fail on the null bitmap.
		if (bitmap == null) { return; }
		// Only the alpha channel is kept, so the shader colour becomes the fill and the image's
		// own colours are dropped.
		imageBitmap = bitmap.extractAlpha();
		
		density = this.context.getResources().getDisplayMetrics().density;
		
		// Create shader gradients
		int[] imageShaderGradients; 
		if (!isHighlighted) {
			// Both gradient stops are the same colour, so the gradient gives a flat fill: grey
			// when not checked, white when checked.
			imageShaderGradients = new int[] { 0xFFCCCCCC, 0xFFCCCCCC };
		} else {
			imageShaderGradients = new int[] { 0xFFFFFFFF, 0xFFFFFFFF };
		}
		int[] buttonTitleShaderGradients;
		if (!isHighlighted) {
			buttonTitleShaderGradients = new int[] { Color.rgb(170, 170, 170), Color.rgb(170, 170, 170) };
		} else {
			buttonTitleShaderGradients = new int[] { 0xFFFFFFFF, 0xFFFFFFFF };
		}

		// Create image gradient
		imageShader = new LinearGradient(0, 0, 0, imageBitmap.getHeight(), imageShaderGradients, null, Shader.TileMode.MIRROR);

		// Create button title gradients
		buttonTitleShader = new LinearGradient(0, 0, 0, 10, buttonTitleShaderGradients, null, Shader.TileMode.MIRROR);
	}

	/**
	 * Draw
	 */
	@Override
	public void draw(Canvas canvas) {

		// Set canvas to transparent
		canvas.drawColor(Color.TRANSPARENT);

		// Init paint
		Paint paint = new Paint(); 
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		// The text size is 10 density-independent units, so it is 20 pixels at density 2.0.
		paint.setTextSize((float) (density * 10.0));
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setFakeBoldText(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setShader(buttonTitleShader);
		paint.setAntiAlias(true);

		// Draw button title
		canvas.drawText(buttonTitle, tabBarButtonWidth / 2.0f, imageBitmap.getHeight() + 20, paint);

		// Set shader
		paint.setShader(imageShader);

		// Draw image
		canvas.drawBitmap(imageBitmap, (tabBarButtonWidth - imageBitmap.getWidth()) / 2.0f, 2, paint);
	}

	/**
	 * Opacity of drawable
	 */
	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	/**
	 * Set alpha for drawable
	 */
	@Override
	public void setAlpha(int alpha) {}

	/**
	 * Sets the color filter for drawable
	 */
	@Override
	public void setColorFilter(ColorFilter cf) {}

	/**
	 * Sets the tab bar button width
	 * @param tabBarButtonWidth The width of a tab bar button
	 */
	public static void setTabBarButtonWidth(int tabBarButtonWidth) {
		// This sets one static width shared by all instances, so every tab bar button is assumed
		// to be the same width.
		TabBarButtonStateDrawable.tabBarButtonWidth = tabBarButtonWidth;
	}
}

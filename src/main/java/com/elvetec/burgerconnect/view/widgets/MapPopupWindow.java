package com.elvetec.burgerconnect.view.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.elvetec.burgerconnect.R;

/**
 * A baloon popup window in a map annotation
 */
public class MapPopupWindow extends LinearLayout {
	
	/** Height of the bottom tip, in pixels */
	private static final int TIP_HEIGHT = 10;
	
	/** The context */
	private Context context;
	
	/** Drawable for the pin */
	private Drawable pinDrawable;
	
	/** Height of the pin */
	private int pinHeight;

	/**
	 * Constuctor
	 * @param context The context
	 */
	public MapPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * Reserve room at the bottom for the pin and the tip
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Bottom padding covers the pin height plus the tip
		setPadding(0, 0, 0, pinHeight + TIP_HEIGHT);
		// Padding is reset on every measure, so the pin and tip strip is always part of the
		// measured height and child views are laid out above it.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Dispatch for drawing
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		
		// Set up paint
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		RectF popupRectangle = new RectF();
		
		// Draw background
		popupRectangle.set(0 , 0, getMeasuredWidth() , getMeasuredHeight() - pinHeight - TIP_HEIGHT);
		paint.setColor(context.getResources().getColor(R.color.map_popup_window_background));
		canvas.drawRoundRect(popupRectangle, 4, 4, paint);
		
		// Draw tip
		Path popupTip = new Path();
		// The tip is a triangle about 18 pixels wide, centred on the popup, starting at the body's
		// bottom edge and pointing 8 pixels down.
		popupTip.moveTo(getMeasuredWidth() / 2 - TIP_HEIGHT + 1, getMeasuredHeight() - pinHeight - TIP_HEIGHT);
		popupTip.lineTo(getMeasuredWidth() / 2, getMeasuredHeight() - pinHeight - 2);
		popupTip.lineTo(getMeasuredWidth() / 2 + TIP_HEIGHT - 1, getMeasuredHeight() - pinHeight - TIP_HEIGHT);
		canvas.drawPath(popupTip, paint);
			
		// Children are drawn after the background and tip so they appear on top of them.
		super.dispatchDraw(canvas);
	}
	
	public void setPinDrawable(Drawable pinDrawable) {
		this.pinDrawable = pinDrawable;
		// pinHeight only changes here, so set the drawable before the next measure or the reserved
		// space will be stale.
		pinHeight = this.pinDrawable.getIntrinsicHeight();
	}
}

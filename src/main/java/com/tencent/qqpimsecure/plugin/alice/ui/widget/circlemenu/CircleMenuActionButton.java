/*
 * Draws an ImageButton as a fixed-size circle. The background is a LayerDrawable with the circle
 * drawable underneath and the icon centred on top, and onMeasure forces the view to the circle's
 * intrinsic size. applyAttributes reads colors, icon and title from XML during construction and
 * builds the first background. Each setter rebuilds the background only when its value actually
 * changes.
 */
package com.tencent.qqpimsecure.plugin.alice.ui.widget.circlemenu;

import alice.IdConstants;
import alice.PluginInstance;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.tencent.qqpimsecure.plugin.alice.R;

public class CircleMenuActionButton extends ImageButton {
	private int circleWidth;
	private int circleHeight;
	protected int mColorPressed;
	protected int mColorNormal;
	private int iconResId;
	private String title;

	public CircleMenuActionButton(Context context) {
		this(context, null);
	}

	public CircleMenuActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(context, attrs);
	}

	public CircleMenuActionButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(context, attrs);
	}

	void applyAttributes(Context context, AttributeSet attrs) {
		// Styled indices used: 1 normal color, 0 pressed color, 2 icon resource (0 means none), 4
		// title; the colors fall back to plugin resources R.color.f and R.color.j.
		TypedArray attr = context.obtainStyledAttributes(attrs, IdConstants.IdGroups.firstGroupIds, 0, 0);
		if (attr != null) {
			try {
				// default colors
				mColorNormal = attr
						.getColor(1, getColor(R.color.f));
				mColorPressed = attr
						.getColor(0, getColor(R.color.j));
				// icons
				iconResId = attr
						.getResourceId(2, 0);
				title = attr
						.getString(4);
			} finally {
				// Recycled in finally so the TypedArray is released even if a lookup throws.
				attr.recycle();
			}
		}
		Drawable circleDrawable = PluginInstance.getInstance().getDrawable(
				R.drawable.b0);

		// These sizes must be set before updateBackground, which centres the icon against them,
		// and they later become the measured size.
		circleHeight = circleDrawable.getIntrinsicHeight();
		circleWidth = circleDrawable.getIntrinsicWidth();

		updateBackground();
	}

	public String getTitle() {
		return title;
	}

	public void setIcon(int resId) {
		if (iconResId != resId) {
			iconResId = resId;
			updateBackground();
		}
	}

	public int getColorNormal() {
		return mColorNormal;
	}

	public void setColorNormalResId(int colorResId) {
		setColorNormal(getColor(colorResId));
	}

	public void setColorNormal(int color) {
		if (mColorNormal != color) {
			mColorNormal = color;
			updateBackground();
		}
	}

	public int getColorPressed() {
		return mColorPressed;
	}

	public void setColorPressedResId(int colorResId) {
		setColorPressed(getColor(colorResId));
	}

	public void setColorPressed(int color) {
		if (mColorPressed != color) {
			mColorPressed = color;
			updateBackground();
		}
	}

	protected int getColor(int resId) {
		return PluginInstance.getInstance().getColor(resId);
	}

	protected float getDimension(int resId) {
		return PluginInstance.getInstance().getResources().getDimension(resId);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Replaces whatever the parent measured, so the layout width and height specs have no
		// effect on the final size.
		setMeasuredDimension(circleWidth, circleHeight);
	}

	// centres the icon over the circular background
	void updateBackground() {
		Drawable iconDrawable = getIconDrawable();
		LayerDrawable bg = new LayerDrawable(new Drawable[]{
				PluginInstance.getInstance().getDrawable(
						R.drawable.b0), iconDrawable});
		// Example: a 96x96 circle and a 48x40 icon give insets of 24 left and right and 28 top and
		// bottom; odd differences lose half a pixel to integer division.
		int iconHeightDiff = circleHeight - iconDrawable.getIntrinsicHeight();
		int iconWidthDiff = circleWidth - iconDrawable.getIntrinsicWidth();

		iconHeightDiff /= 2;
		iconWidthDiff /= 2;
		bg.setLayerInset(1, iconWidthDiff, iconHeightDiff, iconWidthDiff,
				iconHeightDiff);
		setBackgroundDrawable(bg);
	}

	protected Drawable getIconDrawable() {
		// Resource id 0 yields a transparent ColorDrawable, so the layer stack always has two
		// layers and setLayerInset(1, ...) has a target.
		return iconResId != 0 ? PluginInstance.getInstance().getDrawable(
				iconResId)
				: new ColorDrawable(Color.TRANSPARENT);
	}

}

/*
 * Circle menu button identical to CircleMenuActionButton except that its icon is always drawable
 * b1. iconResId no longer chooses the icon, though setIcon still rebuilds the background when the
 * id changes.
 */
package com.tencent.qqpimsecure.plugin.alice.ui.widget.circlemenu;

import alice.PluginInstance;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.tencent.qqpimsecure.plugin.alice.R;

public class CircleMenuAddButton extends CircleMenuActionButton {

	public CircleMenuAddButton(Context context) {
		this(context, null);
	}

	public CircleMenuAddButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleMenuAddButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	void applyAttributes(Context context, AttributeSet attrs) {
		super.applyAttributes(context, attrs);
	}

	@Override
	protected Drawable getIconDrawable() {
		return PluginInstance.getInstance().getDrawable(
				R.drawable.b1);
	}
}

package com.tencent.qqpimsecure.plugin.alice.ui.widget.circlemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The round add button opens and closes the menu. The menu items are the CircleMenuActionButton
 * children given in the layout; they show only while the menu is open.
 */
public class CircleMenuView extends FrameLayout implements View.OnClickListener {
	private final CircleMenuAddButton addButton;
	private CircleMenuListener listener;
	private boolean open = false;

	public CircleMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addButton = new CircleMenuAddButton(context);
		addButton.setOnClickListener(this);
		addView(addButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
	}

	public void setCircleMenuListener(CircleMenuListener listener) {
		this.listener = listener;
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		showItem(child);
	}

	private void showItem(View child) {
		if (child != addButton && child instanceof CircleMenuActionButton) {
			child.setVisibility(open ? VISIBLE : GONE);
		}
	}

	@Override
	public void onClick(View v) {
		setOpen(!open);
	}

	/**
	 * Closes an open menu and returns true; returns false when the menu is already closed.
	 */
	public boolean keyDown() {
		if (open) {
			setOpen(false);
			return true;
		}
		return false;
	}

	private void setOpen(boolean open) {
		this.open = open;
		for (int i = 0; i < getChildCount(); i++) {
			showItem(getChildAt(i));
		}
		// The add button turns into a close cross while the menu is open.
		addButton.setRotation(open ? 45 : 0);
		if (listener != null) {
			if (open) {
				listener.onMenuOpened();
			} else {
				listener.onMenuClosed();
			}
		}
	}
}

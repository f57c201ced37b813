package com.tencent.qqpimsecure.plugin.alice.ui.widget.circlemenu;

/**
 * Told by CircleMenuView when its menu opens or closes.
 */
public interface CircleMenuListener {
	void onMenuOpened();

	void onMenuClosed();
}

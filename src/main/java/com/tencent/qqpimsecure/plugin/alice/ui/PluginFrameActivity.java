/*
 * Hosts a page in the given Activity with a transparent window and no transition animation, and
 * keeps it registered as the EmailManager finish listener from construction until onDestroy clears
 * it. A back key release closes the host activity and reports failure through failMaskCallback; a
 * finish request arriving through the listener closes the host activity directly.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import alice.EmailManager;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;

import com.tencent.qqpimsecure.plugin.alice.R;

import uilib.frame.BasePage;
import uilib.frame.BaseTemplate;
import uilib.templates.DefaultTemplate;

public class PluginFrameActivity extends BasePage implements
		EmailManager.FinishListener {
	private Activity mActivity;

	public PluginFrameActivity(Activity activity) {
		super(activity, R.layout.a8);
		this.mActivity = activity;
		this.mActivity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.mActivity.overridePendingTransition(0, 0);

		EmailManager.getInstance().setFinishListener(this);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mActivity.finish();
			mActivity.overridePendingTransition(0, 0);
			EmailManager.getInstance().failMaskCallback();
			// Returning true skips super.onKeyUp, so the base page does not also handle this back
			// release.
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public BaseTemplate createTemplate() {
		return new DefaultTemplate(mContext);
	}

	@Override
	public void finish() {
		mActivity.finish();
	}

	@Override
	public void onDestroy() {
		EmailManager.getInstance().clearFinishListener();
		super.onDestroy();
	}

}

/*
 * Sends one SMS, whose number, text and callback id come from the launching Intent, on a chosen
 * SIM and reports one integer result back through EmailManager before closing. onCreate ends with
 * 5 when no SIM or no active SIM is found, sends directly on a single-SIM device or when exactly
 * one SIM is active, and otherwise shows a chooser dialog. sendSms checks the SEND_SMS permission
 * and, when it is missing, goes through a request or settings guide whose outcomes return to
 * onActivityResult under request codes 100, 101 and 102. Results seen here: 0 sent, 1 send failed,
 * 6 permission not granted, 9 cancelled, 5 no SIM.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import alice.CommonUtils;
import alice.EmailManager;
import alice.PluginInstance;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.fg.PiAlice;

import java.util.ArrayList;
import java.util.List;

import meri.pluginsdk.PluginContext;
import meri.service.usespermission.PermissionDialog;
import meri.service.usespermission.PermissionHelper;

import tcs.CheckableListItem;
import tcs.DualSimAdapter;
import tcs.DualSimFactory;
import tcs.ListItemModel;
import tcs.SimTypeHelper;
import tcs.SmsSender;

import uilib.components.ListDialog;
import uilib.components.ToastHelper;
import uilib.components.item.OnItemViewClickListener;
import uilib.frame.BasePage;
import uilib.frame.BaseTemplate;
import uilib.templates.DefaultTemplate;

public class SmsSimChooserActivity extends BasePage {
	private String smsNumber;
	private String smsContent;
	private String callbackId;
	private Activity mActivity;
	/**
	 * Used here only to look up the permission guide text.
	 */
	private PluginInstance uiResources = PluginInstance.getInstance();

	/**
	 * Stays -1 on a device that is not dual-SIM and is passed to SmsSender as is; it is read again
	 * in onActivityResult after a permission round trip.
	 */
	private int selectedSim = -1;

	public SmsSimChooserActivity(Activity activity) {
		super(activity);
		this.mActivity = activity;
		this.mActivity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.mActivity.overridePendingTransition(0, 0);
		// Extras are read once in the constructor, so they must be on the Intent at launch; a
		// missing extra leaves its field null.
		smsNumber = this.mActivity.getIntent().getStringExtra(
				"key_sms_number");
		smsContent = this.mActivity.getIntent().getStringExtra(
				"key_sms_content");
		callbackId = this.mActivity.getIntent().getStringExtra(
				"key_callback_id");
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		PluginContext pluginContext = PiAlice.getInstance().getPluginContext();
		boolean hasSim = CommonUtils.getSimCount(pluginContext.getAppContext()) != 0;
		if (!hasSim) {
			finishWithResult(5);
			return;
		}
		DualSimAdapter smsSimInfo = DualSimFactory.create(pluginContext);
		if (smsSimInfo.isDualSim()) {
			ArrayList<Integer> simlist = smsSimInfo
					.getActiveSims(pluginContext);
			if (CommonUtils.isEmpty(simlist)) {
				finishWithResult(5);
			} else if (simlist.size() == 1) {
				// With one active SIM, e.g. a list holding only index 1, that index is used and no
				// dialog appears.
				selectedSim = simlist.get(0);
				sendSms(false, selectedSim);
			} else {
				showSimChooser(simlist);
			}
		} else {
			selectedSim = -1;
			sendSms(false, selectedSim);
		}
	}

	/**
	 * Builds one checkable row per active SIM index and preselects the first. The current choice
	 * lives in selectedHolder, a one-element array so the anonymous listeners can change it. The
	 * negative button sends on the chosen SIM; the positive button or a cancel finishes with 9.
	 */
	private void showSimChooser(ArrayList<Integer> simlist) {
		final ListDialog dialog = new ListDialog(mContext);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle(R.string.fn);
		final List<CheckableListItem> items = new ArrayList<CheckableListItem>();
		final OnItemViewClickListener onItemViewClick;
		final int[] selectedHolder = {-1};
		onItemViewClick = new OnItemViewClickListener() {
			@Override
			public void onItemViewClick(ListItemModel item, int position) {
				// Rows whose tag is not an Integer are ignored; otherwise every other row is
				// unchecked by reference comparison and the list is set again so the dialog
				// redraws its check states.
				Object tag = item.getTag();
				if (tag == null || !(tag instanceof Integer)) {
					return;
				}
				for (CheckableListItem tItem : items) {
					if (tItem != item) {
						tItem.setChecked(false);
					}
				}
				selectedHolder[0] = ((Integer) (tag));
				dialog.setListItems(items);
			}
		};
		boolean autoCheck = true;
		for (Integer simIndex : simlist) {
			String type = CommonUtils.getLabelForType(SimTypeHelper.getSimType(
					mContext, simIndex));
			// Index 0 shows as number 1 in the formatted title; with a non-empty type label the
			// row reads label(title).
			String simTitle = String.format(
					PluginInstance.getInstance().getString(R.string.fo),
					simIndex + 1);
			String displayTitle;
			if (!TextUtils.isEmpty(type)) {
				displayTitle = type + "(" + simTitle + ")";
			} else {
				displayTitle = simTitle;
			}

			CheckableListItem item = new CheckableListItem(null, displayTitle);
			item.setOnItemViewClickListener(onItemViewClick);
			item.setTag(simIndex);
			// the first SIM is preselected
			if (autoCheck) {
				selectedHolder[0] = simIndex;
				item.setChecked(true);
				autoCheck = false;
			}
			items.add(item);
		}
		dialog.setListItems(items);

		dialog.setPositiveButton(R.string.f,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						finishWithResult(9);
					}
				});
		dialog.setNegativeButton(R.string.g,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int selected = selectedHolder[0];
						// -1 means no choice was recorded: the dialog stays open and the prompt is
						// repeated as a toast.
						if (selected == -1) {
							ToastHelper.show(mActivity, R.string.fn);
						} else {
							dialog.dismiss();
							selectedSim = selected;
							sendSms(false, selectedSim);
						}
					}
				});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
				finishWithResult(9);
			}
		});
		dialog.show();
	}

	/**
	 * With SEND_SMS granted (checkPermissions returns 1) the message is sent at once. A
	 * permanently denied permission leads to a settings guide returning as request 102; a merely
	 * missing one leads to a runtime request with code 100. check is true only on the return from
	 * settings: it reports the grant state and turns a still-missing permission into result 6 or a
	 * second request with code 101 instead of showing a guide again.
	 */
	private void sendSms(boolean check, int sim) {
		int r = PermissionHelper.checkPermissions(mActivity, new String[]{"android.permission.SEND_SMS"});
		if (r == 1) {
			if (check) {
				PermissionHelper.reportResult(293,
						19202068, new String[]{"android.permission.SEND_SMS"},
						new int[]{1});
			}

			boolean sentOk = SmsSender.send(sim, smsNumber,
					smsContent, null, true);
			// The boolean from SmsSender.send maps to 0 on success and 1 on failure.
			finishWithResult(!sentOk ? 1
					: 0);
		} else {
			boolean shouldExplain = PermissionHelper.isDeniedForever(mActivity, "android.permission.SEND_SMS");
			if (shouldExplain) {
				if (check) {
					PermissionHelper.reportResult(293,
							19202068,
							new String[]{"android.permission.SEND_SMS"},
							new int[]{-1});

					finishWithResult(6);
				} else {
					String text = uiResources.getString(R.string.fy);
					PermissionHelper
							.showSettingsGuide(mActivity, text, true, new PermissionDialog.Callback() {

								@Override
								public void onResult(int explainResult) {
									// 1 from the guide opens the permission settings; the return
									// arrives as request 102 and is rechecked through
									// sendSms(true, ...).
									if (explainResult == 1) {
										PermissionHelper
												.openPermissionSettings(mActivity, 102,
														new String[]{"android.permission.SEND_SMS"});
									} else {
										finishWithResult(6);
									}
								}
							});
				}
			} else {
				if (check) {
					PermissionHelper.reportResult(293,
							19202068,
							new String[]{"android.permission.SEND_SMS"},
							new int[]{-1});
					PermissionHelper.requestPermissions(mActivity, 101,
							new String[]{"android.permission.SEND_SMS"});
				} else {
					PermissionHelper.requestPermissions(mActivity, 100,
							new String[]{"android.permission.SEND_SMS"});
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The return from settings is rechecked whatever resultCode says.
		if (requestCode == 102) {
			sendSms(true, selectedSim);
		} else if (requestCode == 100) {
			PermissionHelper.reportResult(293,
					19202068,
					data.getStringArrayExtra("permissions"),
					data.getIntArrayExtra("grants_rsts"));
			// First runtime request: on grant the SMS is sent, otherwise a request guide offers
			// one retry as request 101.
			if (resultCode == 1) {
				boolean sentOk = SmsSender.send(selectedSim, smsNumber,
						smsContent, null, true);
				finishWithResult(!sentOk ? 1
						: 0);
			} else {
				String text = uiResources.getString(R.string.fy);
				PermissionHelper
						.showRequestGuide(mActivity, text, true, new PermissionDialog.Callback() {

							@Override
							public void onResult(int explainResult) {
								if (explainResult == 1) {
									PermissionHelper
											.requestPermissions(mActivity,
													101,
													new String[]{"android.permission.SEND_SMS"});
								} else {
									finishWithResult(6);
								}

							}
						});
			}
		} else if (requestCode == 101) {
			PermissionHelper.reportResult(293,
					19202068,
					data.getStringArrayExtra("permissions"),
					data.getIntArrayExtra("grants_rsts"));
			// The retry is the last attempt: a refusal ends with 6 and no further guide.
			if (resultCode == 1) {
				boolean sentOk = SmsSender.send(selectedSim, smsNumber,
						smsContent, null, true);
				finishWithResult(!sentOk ? 1
						: 0);
			} else {
				finishWithResult(6);
			}
		}
	}

	@Override
	public BaseTemplate createTemplate() {
		return new DefaultTemplate(mActivity);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed and reported as 9, the same code as the dialog's positive button
			// and cancel.
			finishWithResult(9);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// reports the result to the caller and closes without animation
	private void finishWithResult(int resultCode) {
		// The callback goes out before the host activity finishes; callbackId is passed exactly as
		// read from the Intent, possibly null.
		EmailManager.getInstance().sendCallbackResult(
				callbackId, resultCode, null);
		mActivity.finish();
		mActivity.overridePendingTransition(0, 0);
	}

}

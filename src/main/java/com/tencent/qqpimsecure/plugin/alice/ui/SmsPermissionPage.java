/*
 * Shows a consent popup that leads to a bill query. Confirming records acceptance. It then either
 * queries at once when SMS read permission reports 1, or first starts a permission plugin under
 * request code 103, whose result re-enters queryBills. queryBills either fires the load and
 * closes, when the launching intent flags reminder data, or animates a percentage on the confirm
 * button through the handler while a callback waits for the result. The loading flag is set at
 * query start and cleared in the callback, and key releases are swallowed in between.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import alice.AlicePreferences;
import alice.PluginInstance;
import alice.BillService;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.fg.PiAlice;
import com.tencent.qqpimsecure.plugin.alice.model.BalanceRecord;
import com.tencent.qqpimsecure.plugin.alice.model.BillDetailInfo;
import com.tencent.qqpimsecure.plugin.alice.model.BillPayOffInfo;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderInfo;

import java.util.List;

import meri.pluginsdk.PluginIntent;
import meri.service.usespermission.PermissionHelper;

import tcs.ImageLoader;
import tcs.StatReporter;

import uilib.components.QButton;
import uilib.components.QCheckBox;
import uilib.components.QImageView;
import uilib.components.QProgressBar;
import uilib.components.QTextView;
import uilib.components.ToastHelper;
import uilib.frame.BasePage;
import uilib.frame.BaseTemplate;
import uilib.templates.StatusBarTemplate;

public class SmsPermissionPage extends BasePage implements android.view.View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
  private QButton confirmButton;
  private QCheckBox agreeCheckBox;
  private QImageView closeButton;
  private boolean loading = false;
  private Activity mActivity;
  private QProgressBar progressBar;
  // Advances the progress shown on the confirm button step by step; message 1 completes it
  Handler handler = new Handler()
    {
      // Progress lives inside the handler, so it carries across messages and is never reset except
      // to 100 by message 1.
      int progress = 0;
      
      @Override
      public void handleMessage(Message message)
      {
        switch (message.what)
        {
        case 0:
          // Message 0 reschedules itself: six steps to 6 at 100 ms each, then steps to 80 at 300
          // ms, then to 99 at 500 ms. That is about 0.6 + 22.2 + 9.5 ≈ 32 seconds before it stalls
          // at 99.
          if (progress <= 5)
          {
            progress += 1;
            progressBar.setProgress(progress);
            if (confirmButton != null) {
              confirmButton.setText(progress + "%");
            }
            handler.sendEmptyMessageDelayed(0, 100L);
            return;
          }
          if (progress < 80)
          {
            progress += 1;
            progressBar.setProgress(progress);
            if (confirmButton != null) {
              confirmButton.setText(progress + "%");
            }
            handler.sendEmptyMessageDelayed(0, 300L);
            return;
          }
          if ((progress >= 80) && (progress < 99))
          {
            progress += 1;
            progressBar.setProgress(progress);
            if (confirmButton != null) {
              confirmButton.setText(progress + "%");
            }
            handler.sendEmptyMessageDelayed(0, 500L);
          }
          break;
        case 1:
          // Once progress is 100, any still-pending message 0 matches none of the branches, so the
          // self-rescheduling chain ends here.
          progress = 100;
          progressBar.setProgress(progress);
          if (confirmButton != null) {
            confirmButton.setText(progress + "%");
          }
          // Message -1 falls to the default case and does nothing.
          handler.sendEmptyMessageDelayed(-1, 2000L);
          break;
        default:
          break;
        }
      }
    };
  
  public SmsPermissionPage(Activity activity)
  {
    super(activity, R.layout.t);
    mActivity = activity;
    // A transparent window background and a zero transition make the page appear as an overlay
    // without animation.
    mActivity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    mActivity.overridePendingTransition(0, 0);
  }
  
  private void initViews()
  {
    confirmButton = ((QButton)PluginInstance.findView(this, R.id.bu));
    confirmButton.setOnClickListener(this);
    // Read once here; queryBills uses it to choose between closing at once and waiting for the
    // query result.
    hasReminder = getActivity().getIntent().getBooleanExtra("has_reminder_data", false);
    agreeCheckBox = ((QCheckBox)PluginInstance.findView(this, R.id.a0));
    agreeCheckBox.setOnCheckedChangeListener(this);
    

    // The box starts checked; each later change enables or disables confirmButton through
    // onCheckedChanged.
    agreeCheckBox.setChecked(true);
    progressBar = ((QProgressBar)PluginInstance.findView(this, R.id.c3));
    closeButton = ((QImageView)PluginInstance.findView(this, R.id.q));
    closeButton.setOnClickListener(this);
    // A failure in showExtras is printed and ignored, so the buttons wired above keep working.
    try
    {
      showExtras();
      return;
    }
    catch (Throwable throwable)
    {
      throwable.printStackTrace();
    }
  }
  
  private void showExtras()
  {
    Intent intent = mActivity.getIntent();
    String imageUri = intent.getStringExtra("arg_str1");
    QImageView imageView = (QImageView)PluginInstance.findView(this, R.id.u);
    // No image is loaded when the extra is null or empty.
    if (!TextUtils.isEmpty(imageUri)) {
      ImageLoader.with(mContext).load(Uri.parse(imageUri)).resize(-1, -1).into(imageView);
    }
    // Two texts separated by '|'
    String texts = intent.getStringExtra("arg_str2");
    QTextView firstTextView = (QTextView)PluginInstance.findView(this, R.id.c0);
    QTextView secondTextView = (QTextView)PluginInstance.findView(this, R.id.c1);
    if (!TextUtils.isEmpty(texts))
    {
      // "A|B" shows A and B. Text without '|' sets the first view and then throws on index 1,
      // which initViews catches.
      firstTextView.setText(texts.split("\\|")[0]);
      secondTextView.setText(texts.split("\\|")[1]);
    }
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // The result code is not checked, so queryBills runs after the permission plugin returns
    // whether or not access was given.
    if (requestCode == 103) {
      queryBills();
    }
  }
  
  @Override
  public void onCheckedChanged(CompoundButton button, boolean isChecked)
  {
    if (button == agreeCheckBox) {
      confirmButton.setEnabled(isChecked);
    }
  }
  
  @Override
  public void onClick(View view)
  {
    if (view == confirmButton)
    {


      AlicePreferences.getInstance().setEulaAccepted(true);
      StatReporter.report(PluginInstance.getInstance().getPluginContext(), 263163, 4);
      // Only a result of 1 goes straight to the query; any other value routes through the
      // permission plugin first.
      if (PermissionHelper.checkPermissions(mActivity, new String[] { "android.permission.READ_SMS" }) == 1) {
        queryBills();
      } else {
        PluginIntent intent = new PluginIntent(19202069);
        intent.putExtra("thstl", 1);
        PiAlice.getInstance().startPlugin(intent, 103, false);
      }
    } else if (view == closeButton) {
      mActivity.finish();
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    initViews();
  }
  
  private boolean hasReminder;
  
  private void queryBills()
  {
    loading = true;
    final int advanceDays = AlicePreferences.getInstance().getPopupDueAdvanceDay();
    // The toast text embeds the configured number of advance days before a due date.
    final String toastText = String.format(PluginInstance.getInstance().getString(R.string.d5), new Object[] { Integer.valueOf(advanceDays) });
    if (hasReminder)
    {
      // With reminder data already present, bills are loaded without a callback and the page
      // closes without waiting.
      BillService.getInstance().loadAllBills(null);
      ToastHelper.show(mContext, toastText);
      mActivity.finish();
      mActivity.overridePendingTransition(0, 0);
    }
    else
    {
      if (confirmButton != null)
      {
        // The confirm button is restyled so it can act as the progress display during the wait.
        confirmButton.setButtonByType(23);
        confirmButton.setBackgroundResource(R.color.h);
        confirmButton.setTextStyleByName("c_black");
      }
      handler.sendEmptyMessage(0);
      BillService.BillCallback callback = new BillService.BillCallback()
      {
        @Override
        public void onQueryResult(int result, List<BillDetailInfo> bills, List<BalanceRecord> balances, List<BillPayOffInfo> payOffs)
        {
          loading = false;
          int count = 0;
          if (bills != null) {
            // The total counts bills plus balance records, with null lists counted as zero;
            // pay-off entries do not count. For example, 2 bills and null balances give 2, so the
            // success path runs.
            count = 0 + bills.size();
          }
          int total = count;
          if (balances != null) {
            total = count + balances.size();
          }
          if (total > 0)
          {
            ToastHelper.show(mContext, toastText);
            handler.sendEmptyMessage(1);
            mActivity.finish();
            mActivity.overridePendingTransition(0, 0);
          }
          else
          {
            // With nothing found, existing reminders still earn the toast; otherwise a separate
            // plugin is started. Both paths jump the progress to 100 and close.
            List<ReminderInfo> reminders = BillService.getInstance().getAllReminders();
            if ((reminders != null) && (reminders.size() > 0)) {
              ToastHelper.show(mContext, toastText);
            } else {
              PiAlice.getInstance().startPlugin(new PluginIntent(19202056), false);
            }
            handler.sendEmptyMessage(1);
            mActivity.finish();
          }
        }
      };
      BillService.getInstance().loadAllBills(callback);
    }
  }
  
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    boolean handled = true;
    // While a query is running, every key release, including back, is swallowed, so the popup
    // cannot be dismissed mid-load.
    if (loading) {
      return true;
    }
    switch (keyCode)
    {
    default: 
      // Other keys go to the base page, and its answer is returned.
      handled = super.onKeyUp(keyCode, event);
      break;
    // Back closes without animation and reports the key as handled.
    case KeyEvent.KEYCODE_BACK: 
      mActivity.finish();
      mActivity.overridePendingTransition(0, 0);
    }
    return handled;
  }
  

  public final int idleState = 0;
  public final int doneState = 1;
  
  public BaseTemplate createTemplate()
  {
    StatusBarTemplate template = new StatusBarTemplate(mContext);
    // An immersive status bar with the plugin's colour lets the transparent popup extend under the
    // status bar.
    template.setImmersive(true);
    template.setStatusBarColor(PluginInstance.getInstance().getColor(R.color.a));
    return template;
  }
}

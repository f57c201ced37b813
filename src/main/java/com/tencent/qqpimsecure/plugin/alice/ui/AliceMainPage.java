/*
 * Runs the main bill page. It wires the views, then shows either a pending state (permission
 * button, secondary entry, 100 dp bottom margin) or an active state (circle menu, status view),
 * chosen from the stored EULA flag. When the EULA is accepted and READ_SMS is granted on a fresh
 * creation, it tries three prompts in a fixed order: the repay reminder dialog, the profit
 * reminder and the daily bonus popup. Each step's flag (shouldShowReminder, then shouldShowPopup)
 * decides whether the next one runs, so at most one prompt appears per creation. Counters and
 * last-shown times live in AlicePreferences, so the limits hold across launches. Bills load
 * through BillService, and other screens open as plugin intents.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import alice.AlicePreferences;
import alice.BillService;
import alice.BillUtils;
import alice.CommonUtils;
import alice.EmailManager;
import alice.PluginInstance;
import alice.RepayReminderManager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.fg.PiAlice;
import com.tencent.qqpimsecure.plugin.alice.model.BalanceRecord;
import com.tencent.qqpimsecure.plugin.alice.model.BillDetailInfo;
import com.tencent.qqpimsecure.plugin.alice.model.BillPayOffInfo;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderInfo;
import com.tencent.qqpimsecure.plugin.alice.ui.widget.circlemenu.CircleMenuListener;
import com.tencent.qqpimsecure.plugin.alice.ui.widget.circlemenu.CircleMenuView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import meri.pluginsdk.PluginIntent;
import meri.service.usespermission.PermissionHelper;

import org.json.JSONObject;

import tcs.DimenUtils;
import tcs.LooperHandler;
import tcs.StatReporter;

import uilib.components.LoadingDialog;
import uilib.components.QButton;
import uilib.components.QCheckBox;
import uilib.components.QImageView;
import uilib.components.QView;
import uilib.components.ToastHelper;
import uilib.frame.BasePage;
import uilib.frame.BaseTemplate;
import uilib.frame.FrameUtils;
import uilib.templates.DefaultTemplate;

public class AliceMainPage extends BasePage implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, CircleMenuListener
{

    private QButton permissionButton;
    private QCheckBox autoCheckBox;
    private QImageView backButton;
    private QImageView helpButton;
    private View entryView;
    private QView overlayView;
    private CircleMenuView circleMenuView;
    private Activity mActivity;
    private View bottomBar;
    private View secondaryEntryView;
    private View activeStatusView;
    private View tipView;
    private QImageView bonusEntryImage;
    private MainListView billListView;
    private MainPageDialog bonusDialog;
    /**
     * Bound to the main looper; it runs the delayed guide animation and the UI work posted from
     * the bill load callback.
     */
    private LooperHandler handler = new LooperHandler(Looper.getMainLooper());
    /**
     * Written by checkBonusReminder; true lets showDailyBonusPopup run later in the same creation.
     */
    private boolean shouldShowPopup = false;
    private MainPageBonusPopupDialog reminderDialog;
    /**
     * Written by showReminderDialog. It becomes false when that dialog was just shown or was shown
     * less than a day ago, and checkBonusReminder is then skipped.
     */
    private boolean shouldShowReminder = true;
    /**
     * False when the page is rebuilt from saved state, so the once-per-creation prompts in
     * initViews are skipped on recreation.
     */
    private boolean isFirstCreate = true;

    public AliceMainPage(Activity activity)
    {
        super(activity, R.layout.alice_main_page);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            isFirstCreate = false;
        initViews();

        EmailManager.getInstance().fetchEmailStates(null, null);
    }

    private void initViews()
    {
        // In immersive mode the template does not fit the status bar (see createTemplate). A
        // spacer of status bar height keeps the content below it.
        if (FrameUtils.immersiveEnabled)
        {
            QView statusView = (QView) PluginInstance.findView(this, R.id.overlay_status_bar);
            statusView.setVisibility(View.VISIBLE);
            statusView.getLayoutParams().height = FrameUtils.getStatusBarHeight();
        }

        billListView = (MainListView) PluginInstance.findView(this, R.id.bill_list);

        entryView = PluginInstance.findView(this, R.id.alice_entry);
        // Without a ready plugin the entry gets no click handler and taps on it do nothing.
        if (CommonUtils.isPluginReady())
        {
            entryView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    PluginIntent pluginIntent = new PluginIntent(19202058);
                    PiAlice.getInstance().startPlugin(pluginIntent, false);
                }
            });
        }

        overlayView = (QView) PluginInstance.findView(this, R.id.circle_menu_overlay);
        circleMenuView = (CircleMenuView) PluginInstance.findView(this, R.id.circle_menu);
        circleMenuView.setCircleMenuListener(this);
        backButton = (QImageView) PluginInstance.findView(this, R.id.title_back_button);
        backButton.setOnClickListener(this);
        helpButton = (QImageView) PluginInstance.findView(this, R.id.help_button);
        helpButton.setOnClickListener(this);
        bottomBar = PluginInstance.findView(this, R.id.bottom_bar);
        permissionButton = (QButton) PluginInstance.findView(this, R.id.permission_button);
        permissionButton.setOnClickListener(this);
        secondaryEntryView = PluginInstance.findView(this, R.id.secondary_entry);
        autoCheckBox = (QCheckBox) PluginInstance.findView(this, R.id.auto_parse_check);
        autoCheckBox.setOnCheckedChangeListener(this);
        // The listener is registered first, so a state change made here also reaches
        // onCheckedChanged and sets the permission button's enabled state.
        autoCheckBox.setChecked(true);

        bonusEntryImage = (QImageView) PluginInstance.findView(this, R.id.bonus_entry);
        bonusEntryImage.setOnClickListener(this);
        activeStatusView = PluginInstance.findView(this, R.id.main_active_status);
        bonusDialog = new MainPageDialog(mContext);

        // The bonus entry shows only while no email is in the list; onResume hides it again once
        // one appears.
        if (EmailManager.getInstance().getEmailList().size() <= 0) {
            bonusEntryImage.setVisibility(View.VISIBLE);
        }

        // A result of 1 counts as granted; onResume and onClick use the same test.
        boolean hasPermission = 1 == PermissionHelper.checkPermissions(mActivity, new String[]{"android.permission.READ_SMS"});
        boolean eulaAccepted = AlicePreferences.getInstance().isEulaAccepted();
        updateStateView(eulaAccepted);
        if (hasPermission && eulaAccepted)
        {
            // The order matters: showReminderDialog sets shouldShowReminder, which gates
            // checkBonusReminder, which in turn sets shouldShowPopup for showDailyBonusPopup.
            showReminderDialog();
            if (isFirstCreate)
            {
                if (shouldShowReminder)
                {
                    checkBonusReminder();
                }
                if (shouldShowPopup) {
                    showDailyBonusPopup();
                }
            }
            // A background load with no callback starts only when BillService reports that the
            // first load is still needed.
            if (BillService.getInstance().needsInitialLoad())
            {
                triggerAutoParse();
            }
        }

        // This is read before it may be set to true below. On the first visit without the EULA,
        // the EULA page opens and the permission page further down does not.
        boolean autoShow = AlicePreferences.getInstance().isAutoShowEula();
        if (!eulaAccepted)
        {
            StatReporter.report(PluginInstance.getInstance().getPluginContext(), 263977, 4);

            if (!autoShow)
            {
                AlicePreferences.getInstance().setAutoShowEula(true);
                PluginIntent pluginIntent = new PluginIntent(19202057);
                pluginIntent.putExtra("thstl", 1);
                // Extras from the launching intent are forwarded to the EULA page under the
                // arg_str1 and arg_str2 keys.
                Intent intent = getActivity().getIntent();
                if (intent != null)
                {
                    String blindData = intent.getStringExtra("bsndt");
                    String str1, str2;
                    // Extras may come packed as JSON in "bsndt"; otherwise read them directly.
                    try
                    {
                        // A null or non-JSON value, or a missing key, throws here and takes the
                        // fallback.
                        JSONObject json = new JSONObject(blindData);
                        str1 = json.getString("str1");
                        str2 = json.getString("str2");
                    }
                    catch (Exception e)
                    {
                        str1 = intent.getStringExtra("arg_str1");
                        str2 = intent.getStringExtra("arg_str2");
                    }
                    pluginIntent.putExtra("arg_str1", str1);
                    pluginIntent.putExtra("arg_str2", str2);
                }
                PiAlice.getInstance().startPlugin(pluginIntent, false);
            }
        }

        // Trace: on the first visit autoShow is false, so only the EULA page opens. On a later
        // visit with READ_SMS still missing, this opens the permission page with need_auto_parse
        // set.
        if (!hasPermission && autoShow)
        {
            PluginIntent permIntent = new PluginIntent(19202069);
            permIntent.putExtra("thstl", 1);
            permIntent.putExtra("need_auto_parse", true);
            PiAlice.getInstance().startPlugin(permIntent, false);
        }
    }

    private void updateStateView(boolean eulaAccepted)
    {
        // The existing layout params are changed in place; the new margin takes effect on the next
        // layout pass.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();

        if (eulaAccepted)
        {
            permissionButton.setVisibility(View.GONE);
            secondaryEntryView.setVisibility(View.GONE);
            circleMenuView.setVisibility(View.VISIBLE);
            activeStatusView.setVisibility(View.VISIBLE);
            layoutParams.bottomMargin = 0;

            // The guide flag is saved before the post, so across launches the tip animation is
            // scheduled at most once, even if the page closes within that second.
            if (!AlicePreferences.getInstance().isGuideCircleMenu())
            {
                AlicePreferences.getInstance().setGuideCircleMenu(true);

                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showBonusAnimation();
                    }
                }, 1000L);
            }
        } else
        {
            permissionButton.setVisibility(View.VISIBLE);
            secondaryEntryView.setVisibility(View.VISIBLE);
            circleMenuView.setVisibility(View.GONE);
            activeStatusView.setVisibility(View.GONE);
            layoutParams.bottomMargin = DimenUtils.dpToPx(mContext, 100.0F);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Re-reads the flag, because the EULA may have been accepted on a plugin page opened from
        // here.
        updateStateView(AlicePreferences.getInstance().isEulaAccepted());
        // A bonus entry shown in initViews is hidden once an email exists; it is never shown again
        // here.
        if (bonusEntryImage != null && bonusEntryImage.getVisibility() == View.VISIBLE && EmailManager.getInstance().getEmailList().size() > 0)
        {
            bonusEntryImage.setVisibility(View.GONE);
        }
        boolean hasPermission = 1 == PermissionHelper.checkPermissions(mActivity, new String[]{"android.permission.READ_SMS"});
        boolean eulaAccepted = AlicePreferences.getInstance().isEulaAccepted();
        if (hasPermission && eulaAccepted)
        {
            // The reminder check repeats on resume. Its one-day rule blocks a second dialog on the
            // same day once the last-shown time is saved.
            showReminderDialog();
        }
    }

    public BaseTemplate createTemplate()
    {
        DefaultTemplate template = new DefaultTemplate(mContext);
        if (FrameUtils.immersiveEnabled)
        {
            template.setFitsStatusBar(false);
        }
        return template;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The bill list is told that the page is gone, after the base class has handled its own
        // teardown.
        billListView.onDestroy();
    }

    /**
     * While the menu is closed, the overlay is transparent and lets every touch pass through.
     */
    @Override
    public void onMenuClosed()
    {
        overlayView.setBackgroundColor(Color.parseColor("#00ffffff"));
        overlayView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return false;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // When keyDown returns true, the key is consumed here and the base page never handles it.
        if (circleMenuView.keyDown())
        {
            return true;
        } else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * While the menu is open, the overlay dims the page. A touch on it is consumed only when
     * circleMenuView.keyDown returns true.
     */
    @Override
    public void onMenuOpened()
    {
        overlayView.setBackgroundColor(Color.parseColor("#99000000"));
        overlayView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return circleMenuView.keyDown();
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        if (v == permissionButton)
        {
            // The EULA counts as accepted on the click itself, before the permission check. The
            // checkbox decides whether this button can be clicked at all.
            AlicePreferences.getInstance().setEulaAccepted(true);
            StatReporter.report(PluginInstance.getInstance().getPluginContext(), 263978, 4);
            boolean hasPermission = 1 == PermissionHelper.checkPermissions(mActivity, new String[]{"android.permission.READ_SMS"});
            if (hasPermission)
            {
                checkAndShowBills();
            } else
            {
                PluginIntent pluginIntent = new PluginIntent(19202069);
                pluginIntent.putExtra("thstl", 1);
                // Request code 103 is matched in onActivityResult.
                PiAlice.getInstance().startPlugin(pluginIntent, 103, false);
            }
        } else if (v == backButton)
        {
            getActivity().finish();
        } else if (v == helpButton)
        {
            PluginIntent pluginIntent = new PluginIntent(19202065);
            PiAlice.getInstance().startPlugin(pluginIntent, false);
            StatReporter.report(PluginInstance.getInstance().getPluginContext(), 264384, 4);
        } else if (v == bonusEntryImage)
        {
            bonusDialog.show();
            StatReporter.report(PluginInstance.getInstance().getPluginContext(), 264498, 4);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any result code for 103 leads to checkAndShowBills, whether or not the permission was
        // granted.
        if (requestCode == 103)
        {
            checkAndShowBills();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (buttonView == autoCheckBox)
        {
            permissionButton.setEnabled(isChecked);
        }
    }

    private void checkAndShowBills()
    {
        int popupDueAdvanceDay = AlicePreferences.getInstance().getPopupDueAdvanceDay();
        // The string resource gets the advance day count as its only format argument; the same
        // text serves both branches and the callback.
        final String toastMessage = String.format(PluginInstance.getInstance().getString(R.string.toast_due_advance_day), popupDueAdvanceDay);
        // If the list already holds data, the bills are refreshed without a callback and the toast
        // shows at once, with no loading dialog.
        if (billListView.getHasData())
        {
            BillService.getInstance().loadAllBills(null);
            ToastHelper.show(mContext, toastMessage);
            updateStateView(true);
        } else
        {
            final LoadingDialog loadingDialog = new LoadingDialog(mContext);
            loadingDialog.setMessage(PluginInstance.getInstance().getString(R.string.loading_bills));
            loadingDialog.show();
            BillService.BillCallback callback = new BillService.BillCallback()
            {
                @Override
                public void onQueryResult(int errorCode, List<BillDetailInfo> billList, List<BalanceRecord> balanceList, List<BillPayOffInfo> payOffList)
                {
                    // Only bills and balance records are counted; payOffList is ignored. For
                    // example, 0 bills and 2 balance records give a count of 2, so the toast is
                    // shown.
                    int count = 0;
                    if (billList != null)
                    {
                        count += billList.size();
                    }
                    if (balanceList != null)
                    {
                        count += balanceList.size();
                    }
                    final boolean hasData = count > 0;
                    if (hasData)
                    {
                        ToastHelper.show(mContext, toastMessage);
                    } else
                    {
                        // With no loaded data, stored reminders still count. With none, plugin
                        // page 19202056 opens instead of the toast.
                        List<ReminderInfo> reminders = BillService.getInstance().getAllReminders();
                        if (reminders != null && reminders.size() > 0)
                        {
                            ToastHelper.show(mContext, toastMessage);
                        } else
                        {
                            PluginIntent pluginIntent = new PluginIntent(19202056);
                            PiAlice.getInstance().startPlugin(pluginIntent, false);
                        }
                    }
                    // The view update and the dismiss are posted on the main-looper handler. This
                    // runs on every path, so the loading dialog closes once the callback arrives.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            updateStateView(true);
                            loadingDialog.dismiss();
                        }
                    });
                }
            };
            BillService.getInstance().loadAllBills(callback);
        }
    }

    private void showBonusAnimation()
    {
        // The null check keeps a single tip view; removeTipView clears the field so the tip could
        // be added again.
        if (tipView == null)
        {
            ViewGroup parent = (ViewGroup) PluginInstance.findView(this, R.id.bottom_bar_container);

            tipView = PluginInstance.getInstance().inflate(mContext, R.layout.main_page_guide_tip, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The margin is the circle menu button drawable's intrinsic height plus 20 dp, which
            // places the tip just above the button at the bottom right.
            layoutParams.bottomMargin = PluginInstance.getInstance().getDrawable(R.drawable.circle_menu_button).getIntrinsicHeight() + DimenUtils.dpToPx(mContext, 20.0F);
            parent.addView(tipView, layoutParams);

            ImageView tipImage = tipView.findViewById(R.id.bonus_tips_image);
            if (tipImage != null)
            {
                // The tip slides in from one of its own widths to the right to its resting place
                // over 500 ms, with Y fixed.
                TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
                animation.setDuration(500L);
                animation.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        // A bounce follows. It starts 5 dp higher and moves down to rest in 250
                        // ms; repeatCount 1 plays it twice, 500 ms in all.
                        TranslateAnimation transferY = new TranslateAnimation(0.0F, 0.0F, -DimenUtils.dpToPx(mContext,5.0F), 0.0F);
                        transferY.setDuration(250L);
                        transferY.setRepeatCount(1);
                        tipImage.startAnimation(transferY);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                    }
                });
                tipImage.startAnimation(animation);
            }
        }
    }

    private void removeTipView()
    {
        if (tipView != null)
        {
            ((ViewGroup) PluginInstance.findView(this, R.id.bottom_bar_container)).removeView(tipView);
            tipView = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Any touch on the page removes the tip before normal dispatch, even while the tip is
        // still sliding in.
        removeTipView();
        return super.dispatchTouchEvent(event);
    }

    private void showDailyBonusPopup()
    {
        // The popup is offered only while no email is bound.
        if (EmailManager.getInstance().getEmailList().size() <= 0)
        {
            // The count is capped at 3, and it is only raised here, after a popup is shown.
            int popupCount = AlicePreferences.getInstance().getMailDialogCount();
            if (popupCount < 3)
            {
                // yyyyMMdd strings have a fixed width, so string order equals date order.
                // compareTo >= 1 means today's date is later than the last popup's date, so a
                // popup at 23:59 still allows another at 00:01.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                long lastPopupTime = AlicePreferences.getInstance().getMailDialogLastTime();
                String lastDateStr = dateFormat.format(new Date(lastPopupTime));
                long nowTime = System.currentTimeMillis();
                String nowDateStr = dateFormat.format(new Date(nowTime));
                if (nowDateStr.compareTo(lastDateStr) >= 1 && popupCount < 3)
                {
                    bonusDialog.show();
                    AlicePreferences.getInstance().setMailDialogCount(popupCount + 1);
                    AlicePreferences.getInstance().setMailDialogLastTime(nowTime);
                }
            }
        }
    }

    private void triggerAutoParse()
    {
        if (AlicePreferences.getInstance().isEulaAccepted())
        {
            BillService.getInstance().loadAllBills(null);
        }
    }

    private void checkBonusReminder()
    {
        int reminderCount = AlicePreferences.getInstance().getProfitDialogCount();
        long lastReminderTime = AlicePreferences.getInstance().getProfitDialogLastTime();
        long nowTime = System.currentTimeMillis();
        // Less than one day since the last profit reminder, as measured by
        // BillUtils.daysSinceDate, blocks both this reminder and the daily popup.
        if (BillUtils.daysSinceDate(lastReminderTime) < 1)
        {
            shouldShowPopup = false;
        } else if (reminderCount >= 5 && BillUtils.daysSinceDate(lastReminderTime) >= 1)
        {
            shouldShowPopup = true;
        } else
        {
            ReminderInfo reminderInfo = PiAlice.getInstance().findBestRepayReminder();
            float profitSum = BillUtils.computeInterest(reminderInfo);
            // A profit reminder needs a non-null reminder and a computed sum of at least 1.0. For
            // example, a sum of 0.8 shows nothing and allows the daily popup instead.
            if (reminderInfo != null && profitSum >= 1.0)
            {
                StatReporter.report(PluginInstance.getInstance().getPluginContext(), 264914, 4);
                PiAlice.getInstance().showProfitReminder(reminderInfo);
                AlicePreferences.getInstance().setProfitDialogCount(reminderCount + 1);
                AlicePreferences.getInstance().setProfitDialogLastTime(nowTime);
                shouldShowPopup = false;
            } else
            {
                shouldShowPopup = true;
            }
        }
    }

    private void showReminderDialog()
    {
        int reminderCount = AlicePreferences.getInstance().getBonusDialogCount();
        long lastReminderTime = AlicePreferences.getInstance().getBonusDialogLastTime();
        long nowTime = System.currentTimeMillis();
        // The same pattern as checkBonusReminder, with a cap of 3 dialogs. A dialog less than a
        // day old also blocks the later prompts.
        if (BillUtils.daysSinceDate(lastReminderTime) < 1)
        {
            shouldShowReminder = false;
        } else if (reminderCount >= 3 && BillUtils.daysSinceDate(lastReminderTime) >= 1)
        {
            shouldShowReminder = true;
        } else
        {
            ReminderInfo reminderInfo = PiAlice.getInstance().findPriorityReminder();
            // Without a card to repay the dialog is not shown, and the bonus check may follow.
            if (reminderInfo == null)
            {
                shouldShowReminder = true;
                return;
            }

            // On confirm, the repay page opens for the chosen reminder with the fixed argument 1
            // and the stat string.
            MainPageBonusPopupDialog.BonusPopupCallback callback = new MainPageBonusPopupDialog.BonusPopupCallback()
            {
                @Override
                public void onBonusConfirmed()
                {
                    RepayReminderManager.getInstance().openRepayPage(reminderInfo, 1,
                            "stat_data=fm_183_yyhk_26&ADTAG=ACT.SJGJ.YYHK.SGJZZS");
                }
            };
            reminderDialog = new MainPageBonusPopupDialog(mContext, callback);
            StatReporter.report(PluginInstance.getInstance().getPluginContext(), 264915, 4);
            reminderDialog.show();
            // The count and time are saved when the dialog is shown, not on confirm, so a closed
            // dialog still counts toward the cap and the one-day wait.
            AlicePreferences.getInstance().setBonusDialogCount(reminderCount + 1);
            AlicePreferences.getInstance().setBonusDialogLastTime(nowTime);
            shouldShowReminder = false;
        }
    }
}

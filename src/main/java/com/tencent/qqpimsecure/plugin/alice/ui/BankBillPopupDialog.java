/*
 * Shows a desktop popup for one credit-card bill reminder: either a newly found bill or one coming
 * due, chosen by the "is_new" flag in the launch bundle. The constructor reads the bundle and
 * inflates the layout. It then picks a popup config, preferring one loaded from BillPopupManager
 * and falling back to a built-in one. onCreate binds the views and fills them from that config and
 * the reminder, with title, icon and message each choosing a variant by days left until the due
 * date: 0, 1 or any other value. Clicks dispatch on the config's action types and report
 * statistics, and every path except a header click with pageId 0 ends by finishing the host
 * activity.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import alice.BillPopupManager;
import alice.BillService;
import alice.AlicePreferences;
import alice.BillUtils;
import alice.CommonUtils;
import alice.PluginInstance;
import alice.RepayReminderManager;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.fg.PiAlice;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import meri.pluginsdk.PluginIntent;

import tcs.ScreenInfo;
import tcs.ImageLoader;
import tcs.StatReporter;

import uilib.components.DesktopBaseView;
import uilib.components.QButton;
import uilib.components.QImageView;
import uilib.components.QTextView;
import uilib.components.ToastHelper;

public class BankBillPopupDialog extends DesktopBaseView {

    private QTextView titleView;
    private QImageView nextIcon;
    private QTextView nextText;
    private QImageView iconView;
    private QTextView firstLineText;
    private QTextView secondLineText;
    private QButton primaryButton;
    private View divider;
    private QButton secondaryButton;
    /**
     * Holds the texts, templates, image URLs and action types. It is set once in the constructor
     * and then read by the update and click methods.
     */
    private BillPopupManager.BillPopupConfig popupConfig;
    /**
     * True for a newly found bill, false for one coming due. It selects the config source and
     * which statistic id each action reports.
     */
    private boolean isNew;
    /**
     * Must be non-null for the popup to appear. When the bundle lacks it, the constructor finishes
     * the activity and onCreate skips all binding.
     */
    private ReminderInfo reminderInfo;
    private PluginInstance pluginHelper = PluginInstance.getInstance();

    public BankBillPopupDialog(Bundle args, Activity activity) {
        super(args, activity);

        // A null bundle leaves isNew false and reminderInfo null, which ends the popup just below.
        if (args != null) {
            isNew = args.getBoolean("is_new", false);
            reminderInfo = args.getParcelable("reminder_info");
        }

        // Returning here leaves popupConfig null, so the view setup in onCreate is guarded by the
        // same reminderInfo check.
        if (reminderInfo == null) {
            finish();
            return;
        }

        // ScreenInfo.refresh runs before its width is read, so the inflated layout is sized to the
        // width as re-read at this point.
        View view = pluginHelper.inflate(mContext, R.layout.h, null);
        ScreenInfo.refresh();
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ScreenInfo.screenWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(view, param);

        BillPopupManager manager = BillPopupManager.getInstance();
        // A loaded config wins; the built-in one is built only when the manager returns null.
        if (isNew) {
            popupConfig = manager.loadNewBillConfig();
            if (popupConfig == null)
                popupConfig = createNewConfig();
        } else {
            popupConfig = manager.loadDueBillConfig();
            if (popupConfig == null)
                popupConfig = createRepayConfig();
        }
    }

    /**
     * Built-in config for a new bill.
     * updateMessages fills %1$s with the bank name, %2$s with the amount and %3$s with the due
     * date, then splits the result into two lines at the literal backslash-n. There is one
     * template per days-left bucket (0, 1, more); here all three are the same.
     */
    private BillPopupManager.BillPopupConfig createNewConfig() {
        BillPopupManager.BillPopupConfig config = new BillPopupManager.BillPopupConfig();
        config.type = 0;
        config.name = "安全中心记账助手";
        config.pageId = 19202051;
        config.title = "下次再说";
        config.imageUrl1 = "";
        config.imageUrl2 = "";
        config.imageUrl3 = "";
        config.messageFormat1 = "还款截止日期：%3$s\\n%1$s信用卡账单";
        config.messageFormat2 = "还款截止日期：%3$s\\n%1$s信用卡账单";
        config.messageFormat3 = "还款截止日期：%3$s\\n%1$s信用卡账单";

        // The first new-bill popup, tracked by a persisted preference, offers the cash-bonus
        // action (type 6) and sets the flag at once. Later popups therefore get the interest
        // action (type 5).
        if (!AlicePreferences.getInstance().isBonusNewBill()) {
            config.action1Type = 6;
            config.action1Value = "还款享现金红包";
            AlicePreferences.getInstance().setBonusNewBill(true);
            StatReporter.report(PluginInstance.getInstance().getPluginContext(), 264917, 4);
        } else {
            config.action1Type = 5;
            float money = BillUtils.computeInterest(reminderInfo);
            // Example: an interest of 3.5 is formatted into the label; anything under 1, such as
            // 0.4, gives the label without a number.
            if (money >= 1f) {
                config.action1Value = "还款享" + CommonUtils.formatFloat(money) + "元收益";
            } else {
                config.action1Value = "还款享收益";
            }
        }

        config.action1Extra = 19202051;
        // Type 0 has no case in setButtonText, so the secondary button is hidden and the primary
        // one is restyled as the only button.
        config.action2Type = 0;
        return config;
    }

    /**
     * Built-in config for a bill coming due. The number of days left is fixed into the third
     * template when the config is built, and that template is only used when more than one day
     * remains.
     */
    private BillPopupManager.BillPopupConfig createRepayConfig() {
        long daysLeft = BillUtils.daysUntilDate(BillUtils.getDueTimeMillis(reminderInfo));
        BillPopupManager.BillPopupConfig config = new BillPopupManager.BillPopupConfig();
        config.type = 1;
        config.name = "安全中心记账助手";
        config.pageId = 19202051;
        config.title = "下次再说";
        config.imageUrl1 = "";
        config.imageUrl2 = "";
        config.imageUrl3 = "";
        config.messageFormat1 = "最后一天了，赶紧去还款吧\\n%1$s信用卡提醒";
        config.messageFormat2 = "本月还款日还剩1天\\n%1$s信用卡提醒";
        // Example: with 5 days left the first line reads 本月还款日还剩5天. Because the count is fixed
        // here, it does not change while the popup stays open.
        config.messageFormat3 = "本月还款日还剩" + daysLeft + "天\\n%1$s信用卡提醒";
        // Primary button marks the bill paid (type 1); secondary button starts repayment (type 2).
        config.action1Type = 1;
        config.action1Value = "我已还款";
        config.action2Type = 2;
        config.action2Value = "我要还款";
        return config;
    }

    /**
     * Must run before updateViews, which writes to the fields assigned here. Views an, ap and j
     * get this as click listener and are told apart by id in onClick; the two buttons are matched
     * by reference.
     */
    private void initViews() {
        PluginInstance.findView(this, R.id.an).setOnClickListener(this);
        PluginInstance.findView(this, R.id.ap).setOnClickListener(this);
        titleView = (QTextView) PluginInstance.findView(this, R.id.ao);
        nextIcon = (QImageView) PluginInstance.findView(this, R.id.aq);
        nextText = (QTextView) PluginInstance.findView(this, R.id.ar);
        PluginInstance.findView(this, R.id.j).setOnClickListener(this);
        iconView = (QImageView) PluginInstance.findView(this, R.id.ay);
        firstLineText = (QTextView) PluginInstance.findView(this, R.id.b6);
        secondLineText = (QTextView) PluginInstance.findView(this, R.id.b7);
        primaryButton = (QButton) PluginInstance.findView(this, R.id.b0);
        primaryButton.setBackgroundDrawable(pluginHelper.getDrawable(R.drawable.d));
        primaryButton.setOnClickListener(this);
        divider = PluginInstance.findView(this, R.id.b1);
        secondaryButton = (QButton) PluginInstance.findView(this, R.id.b2);
        secondaryButton.setBackgroundDrawable(pluginHelper.getDrawable(R.drawable.g));
        secondaryButton.setOnClickListener(this);
        secondaryButton.setTextStyleByName("c_green");
    }

    /**
     * Button texts are set last because setButtonText may hide one button and restyle the other.
     */
    private void updateViews() {
        updateTitle();
        updateIcon();
        updateMessages();
        setButtonText(0, popupConfig.action1Type, popupConfig.action1Value);
        setButtonText(1, popupConfig.action2Type, popupConfig.action2Value);
    }

    private void updateTitle() {
        titleView.setText(popupConfig.name);
        String title = popupConfig.title;
        // When the bill is due today the icon replaces the text label, even if a title is set.
        boolean useShort = BillUtils.daysUntilDate(BillUtils.getDueTimeMillis(reminderInfo)) == 0;
        if (TextUtils.isEmpty(title) || useShort) {
            nextIcon.setVisibility(View.VISIBLE);
            nextText.setVisibility(View.GONE);
        } else {
            nextIcon.setVisibility(View.GONE);
            nextText.setVisibility(View.VISIBLE);
            nextText.setText(title);
        }
    }

    private void updateIcon() {
        String iconUrl;
        // Example: due tomorrow gives 1 and picks imageUrl2, due today picks imageUrl1, and any
        // other count, negative included, picks imageUrl3.
        long diff = BillUtils.daysUntilDate(BillUtils.getDueTimeMillis(reminderInfo));

        if (diff == 0) {
            iconUrl = popupConfig.imageUrl1;
        } else if (diff == 1) {
            iconUrl = popupConfig.imageUrl2;
        } else {
            iconUrl = popupConfig.imageUrl3;
        }

        int defaultIcon = BillUtils.getReminderIcon(reminderInfo);
        Drawable defaultDrawable = pluginHelper.getDrawable(defaultIcon);

        // An empty URL, as in both built-in configs, shows the bill's default icon directly.
        // Otherwise that icon is the placeholder while the image loads.
        if (TextUtils.isEmpty(iconUrl)) {
            iconView.setImageDrawable(defaultDrawable);
        } else {
            ImageLoader.with(mContext).load(Uri.parse(iconUrl)).placeholder(defaultDrawable).into(iconView);
        }
    }

    private void updateMessages() {
        String format;
        long daysLeft = BillUtils.daysUntilDate(BillUtils.getDueTimeMillis(reminderInfo));

        // Uses the same day buckets as updateIcon, so icon and message always come from the same
        // variant.
        if (daysLeft == 0) {
            format = popupConfig.messageFormat1;
        } else if (daysLeft == 1) {
            format = popupConfig.messageFormat2;
        } else {
            format = popupConfig.messageFormat3;
        }

        // A missing account gives an empty bank name, so the %1$s slot still formats.
        String bankName = reminderInfo.account != null ? reminderInfo.account.bankName : "";
        String amount = BillUtils.getAmountText(reminderInfo);
        String date = BillUtils.formatShortDate(reminderInfo, isNew ? false : true);
        // Example: with the new-bill template, bank name X and date D, this gives
        // 还款截止日期：D\nX信用卡账单, which is split into 还款截止日期：D and X信用卡账单.
        String message = String.format(format, bankName, amount, date);

        // The two lines are separated by a literal backslash followed by 'n'
        String[] parts = message.split("\\\\n");
        String line1 = parts[0];
        // -19847 is the ARGB int that highlightText uses as the span color.
        firstLineText.setText(highlightText(line1, -19847));

        String line2 = parts[1];
        secondLineText.setText(highlightText(line2, -19847));
    }

    private SpannableString highlightText(String text, int color) {
        SpannableString span = new SpannableString(text);
        // Only the first match is colored. Example: in 还剩12天） the match spans 12天）, and ending two
        // characters early colors just 12. In 今天） it ends one character early and colors 今天. None
        // of the built-in templates contains ）, so their text is returned uncolored.
        Pattern regex = Pattern.compile("(\\d+|今|明)天）");
        Matcher matcher = regex.matcher(text);
        if (matcher.find()) {
            int start = matcher.start();
            char first = text.charAt(start);
            // Color only the day part, leaving the trailing characters uncolored
            int offset = (first == '今' || first == '明') ? 1 : 2;
            span.setSpan(new ForegroundColorSpan(color), start, matcher.end() - offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /**
     * Types 1 to 6 only set the label; handleAction decides later what a click does for the same
     * type. Any other type, such as the 0 in the built-in new-bill config, hides this button
     * instead.
     */
    private void setButtonText(int index, int actionType, String text) {
        QButton button = (index == 0) ? primaryButton : secondaryButton;
        switch (actionType) {
            case 1:
                button.setText(text);
                break;
            case 2:
                button.setText(text);
                break;
            case 3:
                button.setText(text);
                break;
            case 4:
                button.setText(text);
                break;
            case 5:
                button.setText(text);
                break;
            case 6:
                button.setText(text);
                break;
            default:
                showSingleButton(index);
                break;
        }
    }

    /**
     * index names the button being hidden. The divider goes too, and the remaining button gets the
     * single-button background j and the c_green text style.
     */
    private void showSingleButton(int index) {
        if (index == 0) {
            primaryButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            secondaryButton.setBackgroundDrawable(pluginHelper.getDrawable(R.drawable.j));
            secondaryButton.setTextStyleByName("c_green");
        } else {
            secondaryButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            primaryButton.setBackgroundDrawable(pluginHelper.getDrawable(R.drawable.j));
            primaryButton.setTextStyleByName("c_green");
        }
    }

    @Override
    public void onCreate() {
        // The null check skips binding when the constructor has already finished the activity
        // without inflating the layout. Three statistics are reported: one for the popup kind, one
        // tagged with the bill type name, and one shared by both kinds.
        if (reminderInfo != null) {
            initViews();
            updateViews();
            if (isNew) {
                StatReporter.report(pluginHelper.getPluginContext(), 264264, 4);
                StatReporter.reportWithParam(pluginHelper.getPluginContext(), 263192, reminderInfo.billType.name(), 4);
            } else {
                StatReporter.report(pluginHelper.getPluginContext(), 264271, 4);
                StatReporter.reportWithParam(pluginHelper.getPluginContext(), 263191, reminderInfo.billType.name(), 4);
            }
            StatReporter.report(pluginHelper.getPluginContext(), 263159, 4);
        }
    }

    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Consuming the back key keeps the popup open. It can only be dismissed through its own
        // controls or the home key.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return false;
    }

    /**
     * The home key counts as a cancel and reports the same statistic as the close icon.
     */
    public void onCancelByHomeKey() {
        cancel();
    }

    public boolean isFinishOnHide() {
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ap) {
            cancel();
        } else if (view.getId() == R.id.an || view.getId() == R.id.j) {
            // pageId is the page opened by the header and its icon. With 0 the click does
            // nothing and the popup stays open.
            if (popupConfig.pageId != 0) {
                // showHint true makes launchPage report the header-click statistic rather than the
                // action one.
                launchPage(popupConfig.pageId, true, false);
                finish();
            }
        } else if (view == primaryButton) {
            // Action type and extra both come from the config. handleAction finishes the activity
            // afterwards, whatever the type.
            handleAction(popupConfig.action1Type, popupConfig.action1Extra);
        } else if (view == secondaryButton) {
            handleAction(popupConfig.action2Type, popupConfig.action2Extra);
        }
    }

    /**
     * param is read only by type 3, where it is the plugin page id; it is action1Extra or
     * action2Extra depending on the button.
     */
    private void handleAction(int type, int param) {
        switch (type) {
            case 1:
                reportAndAddBill();
                ToastHelper.show(mContext, R.string.dq);
                break;
            case 2:
                // An account whose card number is empty or zero goes to the account page with
                // need_add_account set, but only if checkAccountValid passes. A null account, or
                // one with a card number, shows the repay reminder instead.
                if (reminderInfo.account != null && BillUtils.isEmptyOrZero(reminderInfo.account.cardNumber)) {
                    if (BillUtils.checkAccountValid(mContext, reminderInfo.account)) {
                        launchPage(19202051, false, true);
                    }
                } else {
                    PiAlice.getInstance().showRepayReminder(reminderInfo);
                }
                break;
            case 3:
                launchPage(param, false, false);
                break;
            case 4:
                close();
                break;
            case 5:
                openDetailPage();
                break;
            case 6:
                StatReporter.report(PluginInstance.getInstance().getPluginContext(), 264918, 4);
                // Opens the same repay page as openDetailPage, but with mode 1 and a different tag
                // string.
                RepayReminderManager.getInstance().openRepayPage(reminderInfo, 1, "stat_data=FMlctW039000003&ADTAG=ACT.SJGJ.YYHK.SGXDXHB");
                break;
        }
        // Every action type, including an unknown one, ends the popup here.
        finish();
    }

    private void reportAndAddBill() {
        if (isNew) {
            StatReporter.report(pluginHelper.getPluginContext(), 264267, 4);
        } else {
            StatReporter.report(pluginHelper.getPluginContext(), 264274, 4);
        }
        BillService service = BillService.getInstance();
        // Marking only when unpaid means a repeated press leaves the bill paid rather than
        // toggling it back.
        if (!BillUtils.isPaid(reminderInfo)) {
            service.setReminderPaid(reminderInfo, true);
        }
    }

    /**
     * The statistic is chosen by isNew and showHint and is reported even when pluginId is 0, in
     * which case nothing is launched. The extras reuse the keys this dialog reads from its own
     * bundle, plus need_add_account.
     */
    private void launchPage(int pluginId, boolean showHint, boolean openAccountPage) {
        if (isNew) {
            if (showHint) {
                StatReporter.report(pluginHelper.getPluginContext(), 264265, 4);
            } else {
                StatReporter.report(pluginHelper.getPluginContext(), 264270, 4);
            }
        } else {
            if (showHint) {
                StatReporter.report(pluginHelper.getPluginContext(), 264272, 4);
            } else {
                StatReporter.report(pluginHelper.getPluginContext(), 264277, 4);
            }
        }

        if (pluginId != 0) {
            PluginIntent intent = new PluginIntent(pluginId);
            intent.putExtra("is_new", isNew);
            intent.putExtra("reminder_info", reminderInfo);
            intent.putExtra("need_add_account", openAccountPage);
            PiAlice.getInstance().startPlugin(intent, false);
        }
    }

    /**
     * Only reports the statistic; handleAction does the finishing.
     */
    private void close() {
        if (isNew) {
            StatReporter.report(pluginHelper.getPluginContext(), 264269, 4);
        } else {
            StatReporter.report(pluginHelper.getPluginContext(), 264276, 4);
        }
    }

    /**
     * Used by the close icon and the home key. It reports a dismissal statistic for the popup
     * kind, then finishes.
     */
    private void cancel() {
        if (isNew) {
            StatReporter.report(pluginHelper.getPluginContext(), 264266, 4);
        } else {
            StatReporter.report(pluginHelper.getPluginContext(), 264273, 4);
        }
        finish();
    }

    private void finish() {
        mActivity.finish();
    }

    private void openDetailPage() {
        StatReporter.report(PluginInstance.getInstance().getPluginContext(), 264853, 4);
        RepayReminderManager.getInstance().openRepayPage(reminderInfo, 0, "stat_data=FMlctW039000002&ADTAG=ACT.SJGJ.YYHK.SGXDXTC");
    }
}

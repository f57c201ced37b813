/*
 * Builds a two-row reminder dialog for a bill, showing an expected-earnings line computed from the
 * ReminderInfo and routing taps to a result listener or a help page. setupView inflates the
 * layout, binds and styles the views and wires clicks. When the bill is 0 to 2 days away, it
 * switches the main row to a disabled look through showDisabledState. onClick maps the tapped view
 * to a result code, closes the dialog for either row, and forwards the code to the listener when
 * one is set.
 */
package alice;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.fg.PiAlice;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderInfo;

import meri.pluginsdk.PluginIntent;

import tcs.DisplayHelper;
import tcs.StatReporter;

import uilib.components.QDialog;
import uilib.components.QImageView;
import uilib.components.QTextView;

public class ReminderDialog extends QDialog implements View.OnClickListener {

    private String TAG = "PayModePickerDialog";
    private ReminderInfo reminderInfo;
    /**
     * Days until the bill, from BillUtils.getDaysUntilBill; only setupView reads it, to choose the
     * disabled state.
     */
    private long daysLeft;
    /**
     * May be null; onClick checks before each call.
     */
    private OnResultListener listener;
    private RelativeLayout mainRow;
    private QImageView mainIcon;
    private QTextView titleView;
    private QTextView badgeView;
    private QTextView profitView;
    private QImageView arrowView;

    private RelativeLayout secondRow;
    private QImageView secondIcon;
    private QTextView secondTitleView;
    private QImageView helpIcon;
    private View rootView;

    public ReminderDialog(Context context, ReminderInfo reminderInfo,
            OnResultListener listener) {
        super(context);
        this.listener = listener;
        this.reminderInfo = reminderInfo;
        setupView();
    }

    private void setupView() {
        rootView = PluginInstance.getInstance().inflate(mContext,
                R.layout.a1, null);
        mainRow = (RelativeLayout) PluginInstance.findView(rootView, R.id.ck);
        mainIcon = (QImageView) PluginInstance.findView(mainRow, R.id.cl);
        titleView = (QTextView) PluginInstance.findView(mainRow, R.id.cm);
        badgeView = (QTextView) PluginInstance.findView(mainRow, R.id.cn);
        profitView = (QTextView) PluginInstance.findView(mainRow, R.id.co);
        arrowView = (QImageView) PluginInstance.findView(mainRow, R.id.cp);
        secondRow = (RelativeLayout) PluginInstance.findView(rootView,
                R.id.cr);
        secondIcon = (QImageView) PluginInstance.findView(secondRow, R.id.cs);
        secondTitleView = (QTextView) PluginInstance.findView(secondRow, R.id.ct);
        helpIcon = (QImageView) PluginInstance.findView(rootView, R.id.cw);
        mainRow.setBackgroundResource(R.drawable.a2);
        secondRow.setBackgroundResource(R.drawable.a2);
        arrowView.setBackgroundResource(R.drawable.a2);
        float interest = BillUtils.computeInterest(reminderInfo);
        // Interest below 1 shows the generic prompt instead of an amount: 0.5 gives the fallback
        // text, while 12.3 is passed through CommonUtils.formatFloat after the currency prefix.
        if (interest >= 1) {
            profitView.setText("预计收益￥" + CommonUtils.formatFloat(interest));
        } else {
            profitView.setText("还款享收益");
        }
        titleView.setTextStyleByName("c_black");
        badgeView.setTextStyleByName("e_white");
        profitView.setTextStyleByName("c_blue");
        secondTitleView.setTextStyleByName("c_black");
        rootView.setOnClickListener(this);
        mainRow.setOnClickListener(this);
        secondRow.setOnClickListener(this);
        helpIcon.setOnClickListener(this);
        daysLeft = BillUtils.getDaysUntilBill(reminderInfo);
        // The window is 0 to 2 inclusive: daysLeft 2 disables the main row, 3 keeps it active, and
        // a negative value also keeps it active.
        if (daysLeft < 3 && daysLeft >= 0) {
            showDisabledState();
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        setContent(rootView, lp, true);
        setTitle(R.string.c9);
        // The positive button only cancels and does not notify the listener.
        setPositiveButton(R.string.cq, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
    }

    /**
     * Public, so callers can also force this look. It removes the main row's listener, so taps on
     * that row no longer reach onClick. It makes the arrow clickable instead, so the arrow opens
     * the help page. The profit text style depends on DisplayHelper.useSmallText.
     */
    public void showDisabledState() {
        mainRow.setClickable(false);
        mainRow.setOnClickListener(null);
        mainIcon.setImageResource(R.drawable.az);
        titleView.setTextStyleByName("c_gray");
        badgeView.setTextStyleByName("e_white_translucent");
        badgeView.setBackgroundResource(R.color.v);
        profitView.setText("(账单日后两周开放)");
        if (DisplayHelper.useSmallText()) {
            profitView.setTextStyleByName("f_blue_translucent");
        } else {
            profitView.setTextStyleByName("c_blue_translucent");
        }
        arrowView.setOnClickListener(this);
        arrowView.setVisibility(View.VISIBLE);
        arrowView.setClickable(true);
    }

    @Override
    public void onClick(View view) {

        // Stays -1 for taps on the root view, the arrow and the help icon; these do not close the
        // dialog but still reach the listener with -1.
        int resultCode = -1;

        // The main row gives 2 and the second row gives 1; both cancel the dialog before the
        // listener is told.
        if (view == mainRow) {
            resultCode = 2;
            cancel();
        } else if (view == secondRow) {
            resultCode = 1;
            cancel();
        } else if (view == arrowView) {
            openHelpPage();
        } else if (view == helpIcon) {
            openHelpPage();
        }

        if (listener != null) {
            listener.onResult(resultCode);
        }
    }

    private void openHelpPage() {
        // Reports a statistics event, then starts a plugin page whose intent carries the help page
        // address, a left-side close button flag and start type 1; the dialog itself stays open.
        StatReporter.report(PluginInstance.getInstance().getPluginContext(), 264858, 4);
        PluginIntent pi = new PluginIntent(7799298);
        pi.putExtra("lxKcgA",
                "http://docs.example/help/licaihelp.html");
        pi.putExtra("extra_is_left_close_btn", true);
        pi.setStartType(1);
        PiAlice.getInstance().startPlugin(pi, false);
    }

    /**
     * Receives 2 for the main row, 1 for the second row, and -1 for any other tap that onClick
     * handles.
     */
    public interface OnResultListener {

        void onResult(int resultCode);
    }
}

// Stand-in for the host app's UI toolkit: the base of the toolkit's dialogs.
package uilib.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * A dialog laid out as one vertical column; subclasses add their parts around the content area.
 */
public class BaseDialog extends Dialog {
    protected Context mContext;
    final LinearLayout rootLayout;
    private final LinearLayout contentLayout;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(0xffffffff);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(contentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        super.setContentView(rootLayout);
    }

    /** Puts the view into the content area. */
    @Override
    public void setContentView(View view) {
        setContent(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT), false);
    }

    /** Puts the view into the content area; fullWidth makes the dialog as wide as the screen. */
    public void setContent(View view, LinearLayout.LayoutParams params, boolean fullWidth) {
        contentLayout.removeAllViews();
        contentLayout.addView(view, params);
        if (fullWidth) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Called each time the dialog is dismissed or cancelled. */
    protected void onDismiss() {
    }

    @Override
    protected void onStop() {
        super.onStop();
        onDismiss();
    }
}

// Stand-in for the host app's UI toolkit: a template with a title bar (back button and title) over the content.
package uilib.templates;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import tcs.DimenUtils;
import uilib.components.QTextView;
import uilib.frame.BaseTemplate;

public class TitleTemplate extends BaseTemplate {
    private static final int BAR_COLOR = 0xfff7f7f7;
    protected final LinearLayout titleBar;
    private final QTextView titleView;

    public TitleTemplate(Context context, String title) {
        super(context);
        titleBar = new LinearLayout(context);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(BAR_COLOR);
        int padding = DimenUtils.dpToPx(context, 12);
        titleBar.setPadding(padding, 0, padding, 0);
        ImageView backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_media_previous);
        backButton.setContentDescription("back");
        // The back button acts as the back key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext instanceof Activity) {
                    ((Activity) mContext).onBackPressed();
                }
            }
        });
        titleBar.addView(backButton);
        titleView = new QTextView(context, "b_black");
        titleView.setText(title);
        titleView.setPadding(padding, 0, padding, 0);
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        mRootView.addView(titleBar, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(context, 48)));
    }

    /** Without the default background the title bar is transparent. */
    public void setDefaultBackground(boolean useDefault) {
        titleBar.setBackgroundColor(useDefault ? BAR_COLOR : 0);
    }

    /** The title text; its parent is the title bar. */
    public View getTitleView() {
        return titleView;
    }
}

// Stand-in for the host app's UI toolkit: a title bar with a right button and a loading sign, and a button bar under the content.
package uilib.templates;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.List;

import tcs.DimenUtils;
import tcs.MenuItem;

public class TitleBarTemplate extends TitleTemplate {
    private final ProgressBar loadingView;
    private final ImageView rightButton;
    private final View shadowView;
    private final ButtonBar buttonBar;

    public TitleBarTemplate(Context context, String title) {
        this(context, title, (List<MenuItem>) null);
    }

    /** buttons fill the button bar, which shows once enabled. */
    public TitleBarTemplate(Context context, String title, List<MenuItem> buttons) {
        super(context, title);
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(View.GONE);
        int size = DimenUtils.dpToPx(context, 24);
        titleBar.addView(loadingView, new LinearLayout.LayoutParams(size, size));
        rightButton = new ImageView(context);
        rightButton.setVisibility(View.GONE);
        titleBar.addView(rightButton);
        shadowView = new View(context);
        shadowView.setBackgroundColor(0x22000000);
        mRootView.addView(shadowView, 1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(context, 1)));
        buttonBar = new ButtonBar(context);
        buttonBar.setVisibility(View.GONE);
        mRootView.addView(buttonBar);
        if (buttons != null) {
            buttonBar.setDataModel(buttons);
        }
    }

    /** A right button with this image and listener; null leaves it hidden. */
    public TitleBarTemplate(Context context, String title, Drawable rightImage, View.OnClickListener rightListener) {
        this(context, title);
        if (rightImage != null) {
            setRightButtonDrawable(rightImage);
            setRightButtonVisible(true);
        }
        setRightButtonClickListener(rightListener);
    }

    public void setShadowVisible(boolean visible) {
        shadowView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRightButtonVisible(boolean visible) {
        rightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRightButtonImage(int resId) {
        rightButton.setImageResource(resId);
    }

    public void setRightButtonDrawable(Drawable drawable) {
        rightButton.setImageDrawable(drawable);
    }

    public void setRightButtonClickListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    public View getRightButton() {
        return rightButton;
    }

    public void showLoading(boolean show) {
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void hideLoading() {
        showLoading(false);
    }

    public ButtonBar getButtonBar() {
        return buttonBar;
    }

    public void setButtonBarEnabled(boolean enabled) {
        buttonBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }
}

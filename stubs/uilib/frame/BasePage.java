// Stand-in for the host app's UI toolkit: the base of plugin pages, which the host shows in an activity of its own.
package uilib.frame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import uilib.templates.DefaultTemplate;

/**
 * The host calls onCreate first. It builds the template through createTemplate and the content
 * (layoutRes, or else createContentView) and puts both on the screen, so both exist when a
 * subclass's onCreate goes on after super.onCreate. A page whose constructor already finished the
 * activity gets no views.
 */
public abstract class BasePage {
    protected Context mContext;
    protected BaseTemplate mTemplate;
    private final int layoutRes;
    private View contentView;
    private boolean backKeyDown;

    public BasePage(Context context) {
        this(context, 0);
    }

    public BasePage(Context context, int layoutRes) {
        mContext = context;
        this.layoutRes = layoutRes;
    }

    public Activity getActivity() {
        return mContext instanceof Activity ? (Activity) mContext : null;
    }

    /** The page's content, without the template. */
    public View getContentView() {
        return contentView;
    }

    public BaseTemplate createTemplate() {
        return new DefaultTemplate(mContext);
    }

    protected View createContentView() {
        return null;
    }

    public void onCreate(Bundle savedInstanceState) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        mTemplate = createTemplate();
        if (layoutRes != 0) {
            contentView = LayoutInflater.from(mContext).inflate(layoutRes, mTemplate.getContentFrame(), false);
        } else {
            contentView = createContentView();
        }
        mTemplate.setContentView(contentView);
        activity.setContentView(mTemplate.getRootView());
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Back is handled when it is released, unless a subclass took its press. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        backKeyDown = keyCode == KeyEvent.KEYCODE_BACK;
        return backKeyDown;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyDown) {
            backKeyDown = false;
            return onBackKeyPressed();
        }
        return false;
    }

    /** Returns true when handled; by default the page closes. */
    public boolean onBackKeyPressed() {
        getActivity().finish();
        return true;
    }

    /** The activity's normal touch dispatch. */
    public boolean dispatchTouchEvent(MotionEvent event) {
        Activity activity = getActivity();
        return activity.getWindow().superDispatchTouchEvent(event) || activity.onTouchEvent(event);
    }
}

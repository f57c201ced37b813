/*
 * Builds the popup's background from two drawables given by resource id: each setter loads its
 * drawable from the context kept at construction and rebuilds the background at once, so the two
 * setters may be called in either order.
 */
package alice;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.widget.ListPopupWindow;

/**
 * A ListPopupWindow whose background carries an arrow at its top right, pointing up at the anchor.
 */
public class PopupListView extends ListPopupWindow {
    private Context mContext;
    private Drawable background;
    private Drawable arrow;

    public PopupListView(Context context) {
        super(context);
        mContext = context;
    }

    public void setBackgroundResource(int resId) {
        background = mContext.getDrawable(resId);
        updateBackground();
    }

    public void setArrowResource(int resId) {
        arrow = mContext.getDrawable(resId);
        updateBackground();
    }

    /**
     * With only one drawable set, that one is used alone; with neither set, the background becomes
     * null.
     */
    private void updateBackground() {
        if (background == null || arrow == null) {
            setBackgroundDrawable(background != null ? background : arrow);
            return;
        }
        LayerDrawable layers = new LayerDrawable(new Drawable[] { background, arrow });
        // The list's background starts below the arrow.
        layers.setLayerInset(0, 0, arrow.getIntrinsicHeight(), 0, 0);
        // Layer 1 is the arrow; giving it a gravity pins it to the top right instead of stretching
        // it over the whole popup.
        layers.setLayerGravity(1, Gravity.TOP | Gravity.RIGHT);
        setBackgroundDrawable(layers);
    }
}

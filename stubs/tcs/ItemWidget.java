// Stand-in for the host app's SDK: one part of an item model's row, here an icon.
package tcs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ItemWidget {
    private final Drawable icon;
    View view;

    ItemWidget(Drawable icon) {
        this.icon = icon;
    }

    View createView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(icon);
        return imageView;
    }

    /** The widget's view is made once and moved into whichever row shows the item now. */
    final View getView(Context context) {
        if (view == null) {
            view = createView(context);
        } else if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    static Drawable toDrawable(Bitmap bitmap) {
        return bitmap != null ? new BitmapDrawable(Resources.getSystem(), bitmap) : null;
    }
}

// Stand-in for the host app's SDK: one part of an item model's row, here an icon.
package tcs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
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

    /** Each row gets a view of its own: the first one made while no row holds it, else a new one. */
    final View getView(Context context) {
        if (view == null) {
            view = createView(context);
        }
        return view.getParent() == null ? view : createView(context);
    }

    static Drawable toDrawable(Bitmap bitmap) {
        return bitmap != null ? new BitmapDrawable(Resources.getSystem(), bitmap) : null;
    }
}

// Stand-in for the host app's UI toolkit: an ImageView.
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class QImageView extends ImageView {

    public QImageView(Context context) {
        super(context);
    }

    public QImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

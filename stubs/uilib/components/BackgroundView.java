// Stand-in for the host app's UI toolkit: an empty-state view, an image over a line of text.
package uilib.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class BackgroundView extends LinearLayout {
    private final ImageView imageView;

    public BackgroundView(Context context, String text, Drawable image) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        imageView = new ImageView(context);
        imageView.setImageDrawable(image);
        addView(imageView);
        QTextView textView = new QTextView(context, "c_gray");
        textView.setText(text);
        addView(textView);
    }

    /** Sets the image shown above the text. */
    public void setBackgroundDrawable(int resId) {
        imageView.setImageResource(resId);
    }
}

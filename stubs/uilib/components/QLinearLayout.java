// Stand-in for the host app's UI toolkit: a LinearLayout that keeps its Context.
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class QLinearLayout extends LinearLayout {
    protected Context mContext;

    public QLinearLayout(Context context) {
        super(context);
        mContext = context;
    }

    public QLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }
}

// Stand-in for the host app's UI toolkit: a View.
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class QView extends View {

    public QView(Context context) {
        super(context);
    }

    public QView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

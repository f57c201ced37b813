// Stand-in for the host app's UI toolkit: a horizontal ProgressBar from 0 to 100.
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class QProgressBar extends ProgressBar {

    public QProgressBar(Context context) {
        this(context, null);
    }

    public QProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
        setMax(100);
    }
}

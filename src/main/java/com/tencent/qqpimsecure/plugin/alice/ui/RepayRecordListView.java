/*
 * ListView that draws a pinned section header over its rows. The adapter set on it must implement
 * PinnedHeaderAdapter, which reports for a position whether the header is hidden (0), fixed at the
 * top (1) or being pushed up (2), and fills the header for that position. The header is measured
 * and laid out here but never added as a child, and dispatchDraw draws it after the rows so it
 * sits on top. controlPinnedHeader runs on every layout and is public so callers can re-run it
 * with a new first visible position.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class RepayRecordListView extends ListView {

    private View pinnedHeader;
    /**
     * Size from the last measure pass, reused every time the header is laid out.
     */
    private int pinnedHeight;
    private int pinnedWidth;
    private boolean pinnedVisible = true;
    private PinnedHeaderAdapter adapter;

    public RepayRecordListView(Context context) {
        super(context);
    }

    public RepayRecordListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RepayRecordListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPinnedHeader(View headerView) {
        pinnedHeader = headerView;
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Any adapter that does not implement PinnedHeaderAdapter fails this cast with
        // ClassCastException.
        this.adapter = (PinnedHeaderAdapter) adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pinnedHeader != null) {
            // The header is measured with the list's own specs because it is not part of the child
            // hierarchy.
            measureChild(pinnedHeader, widthMeasureSpec, heightMeasureSpec);
            pinnedWidth = pinnedHeader.getMeasuredWidth();
            pinnedHeight = pinnedHeader.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pinnedHeader != null) {
            pinnedHeader.layout(0, 0, pinnedWidth, pinnedHeight);
            int firstVisibleItemPos = getFirstVisiblePosition();
            controlPinnedHeader(firstVisibleItemPos);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedHeader != null && pinnedVisible) {
			drawChild(canvas, pinnedHeader, getDrawingTime());
		}
    }

    public void controlPinnedHeader(int firstVisibleItemPos) {
        if (pinnedHeader == null) {
            return;
        }

        // States other than 0, 1 and 2 leave both visibility and position unchanged. The alpha
        // argument passed to the adapter is always 0.
        int state = adapter.getPinnedState(firstVisibleItemPos);
        switch (state) {
            case 0: {
                pinnedVisible = false;
                break;
            }
            case 1: {
                adapter.configurePinnedHeader(pinnedHeader, firstVisibleItemPos, 0);
                pinnedVisible = true;
                pinnedHeader.layout(0, 0, pinnedWidth, pinnedHeight);
                break;
            }
            case 2: {
                adapter.configurePinnedHeader(pinnedHeader, firstVisibleItemPos, 0);
                pinnedVisible = true;
                // push the header up as the first visible row scrolls out
                View child = getChildAt(0);
                if (child != null) {
                    int bottom = child.getBottom();
                    int headerHeight = pinnedHeader.getHeight();
                    int y;
                    // For example, if the first row's bottom is at 30px and the header is 50px
                    // tall, y is -20 and the header shifts up 20px. Once the bottom reaches 50 or
                    // more, y is 0.
                    if (bottom < headerHeight) {
                        y = (bottom - headerHeight);
                    } else {
                        y = 0;
                    }
                    // Re-lays out the header only when its top actually moves.
                    if (pinnedHeader.getTop() != y) {
                        pinnedHeader.layout(0, y, pinnedWidth, pinnedHeight + y);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    public interface PinnedHeaderAdapter {

        public int getPinnedState(int position);

        public void configurePinnedHeader(View header, int position, int alpha);

    }
}

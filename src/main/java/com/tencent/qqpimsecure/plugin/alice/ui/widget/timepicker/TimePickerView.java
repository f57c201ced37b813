/*
 * Implements one wheel column on a vertical ScrollView: fixed-height text rows, padded with blank
 * rows at both ends so every real row can reach the middle, which is the selected row. After a
 * touch ends, a delayed task polls the scroll position until it stops, then snaps to the nearest
 * row, records its padded position and tells the listener. A preset selection waits for layout:
 * setSeletion stores it, and a global layout listener scrolls to it. The background is replaced by
 * a drawable that draws lines around the middle row and a border.
 */
package com.tencent.qqpimsecure.plugin.alice.ui.widget.timepicker;

import alice.PluginInstance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tencent.qqpimsecure.plugin.alice.R;

import java.util.ArrayList;
import java.util.List;

import tcs.DimenUtils;

import uilib.components.QTextView;

public class TimePickerView extends ScrollView implements ViewTreeObserver.OnGlobalLayoutListener
{
    private Context context;
    public static final String TAG = "TimePickerView";
    public static final int OFF_SET_DEFAULT = 1;
    /**
     * Number of blank rows before and after the items. setItems reads it when padding, so it must
     * be set first.
     */
    int offset = OFF_SET_DEFAULT; // 偏移量（需要在最前面和最后面补全）
    /**
     * Index into the padded items list, not into the caller's list.
     */
    int selectedPosition = OFF_SET_DEFAULT;

    int scrollCheckDelay = 50;
    int visibleItemCount; // 每页显示
    private LinearLayout container;
    int itemHeight = 0; // 每个条目的高度
    /**
     * Filled on first use by getDividerPositions and not recomputed if itemHeight or offset change
     * later.
     */
    int[] dividerY; // 分割线Y坐标
    Paint dividerPaint;
    int viewWidth, viewHeight;
    private int scrollDirection = -1;
    List<String> items;
    Runnable scrollerTask;
    int lastScrollY;
    boolean pendingSelection;
    private OnItemSelectedListener listener;
    private ViewTreeObserver observer;

    public TimePickerView(Context context)
    {
        super(context);
        initView(context);
    }

    public TimePickerView(Context context, AttributeSet attrs)
    {

        super(context, attrs);
        initView(context);
    }

    public TimePickerView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Reuses the items list and adds offset blank strings at each end. With offset 2, a list of 31
     * days becomes 35 rows, with day 1 at index 2.
     */
    public void setItems(List<String> list)
    {
        if (null == items)
        {
            items = new ArrayList<String>();
        }
        items.clear();
        items.addAll(list);

        // 前面和后面补全
        for (int i = 0; i < offset; i++)
        {
            items.add(0, "");
            items.add("");
        }

        populateItems();
    }

    public int getOffset()
    {
        return offset;
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    @SuppressLint("NewApi")
    private void initView(Context context)
    {
        this.context = context;

        setVerticalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            // 取消Android 2.3+ 的滚动阴影
            setOverScrollMode(OVER_SCROLL_NEVER);
        }

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        this.addView(container);

        // Polls until the scroll position is the same on two checks scrollCheckDelay ms apart, so
        // a fling can finish before the snap.
        scrollerTask = new Runnable()
        {

            public void run()
            {
                int newY = getScrollY();
                if (lastScrollY - newY == 0)
                { // stopped
                    // At rest, the row at the top edge is lastScrollY / itemHeight, and the middle
                    // row is offset rows lower. A leftover of more than half a row rounds to the
                    // next row. For example, with 150-pixel rows and offset 2, a rest at 400 gives
                    // remainder 100 and quotient 2, so the view scrolls to 450 and padded row 5 is
                    // selected.
                    final int remainder = lastScrollY % itemHeight;
                    final int divided = lastScrollY / itemHeight;
                    if (remainder == 0)
                    {
                        selectedPosition = divided + offset;

                        notifyListener();
                    }
                    else
                    {
                        // Both branches set the selection and notify as soon as the smooth scroll
                        // starts, not when it ends. The snap scroll does not restart polling,
                        // since only a touch release does that.
                        if (remainder > itemHeight / 2)
                        {
                            TimePickerView.this.post(new Runnable()
                            {

                                @Override
                                public void run()
                                {
                                    TimePickerView.this.smoothScrollTo(0, lastScrollY - remainder + itemHeight);
                                    selectedPosition = divided + offset + 1;

                                    notifyListener();
                                }
                            });
                        }
                        else
                        {
                            TimePickerView.this.post(new Runnable()
                            {

                                @Override
                                public void run()
                                {
                                    TimePickerView.this.smoothScrollTo(0, lastScrollY - remainder);
                                    selectedPosition = divided + offset;

                                    notifyListener();
                                }
                            });

                        }

                    }
                }
                else
                {
                    lastScrollY = getScrollY();
                    TimePickerView.this.postDelayed(scrollerTask, scrollCheckDelay);
                }
            }
        };

    }

    public void startScrollerTask()
    {
        lastScrollY = getScrollY();
        TimePickerView.this.postDelayed(scrollerTask, scrollCheckDelay);
    }

    private void populateItems()
    {
        // Must be known before the first row is made, because createItemView sizes the view from
        // it.
        visibleItemCount = offset * 2 + 1;

        container.removeAllViews();
        for (String str : items)
        {
            container.addView(createItemView(str));
        }
        highlightItem(0);
    }

    private QTextView createItemView(String text)
    {
        QTextView item = new QTextView(context);
        item.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(context, 50.0F)));
        item.setSingleLine(true);
        item.setTextStyleByName("c_gray");
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        // Only the first row sets the height. Every row is 50 dp, and the container and this view
        // are resized to fit exactly visibleItemCount rows, for example 250 dp for offset 2.
        if (itemHeight == 0)
        {
            itemHeight = measureItemHeight(item);

            itemHeight = DimenUtils.dpToPx(context, 50.0F);
            container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, itemHeight * visibleItemCount));
            // The cast needs this view's current layout params to be LinearLayout params, so the
            // view must already sit in a LinearLayout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.getLayoutParams();
            this.setLayoutParams(new LinearLayout.LayoutParams(lp.width, itemHeight * visibleItemCount));
        }

        return item;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        // Restyles rows on every scroll step, so the highlight follows the finger before the snap.
        highlightItem(t);
        if (t > oldt)
        {
            scrollDirection = 1;
        }
        else
        {
            scrollDirection = 0;
        }
    }

    /**
     * Uses the snap task's half-row rounding, but writes to a local, so the selectedPosition field
     * is untouched. itemHeight must be nonzero, which holds once any row exists.
     */
    private void highlightItem(int t)
    {
        int remainder = t % itemHeight;
        int divided = t / itemHeight;

        int selectedPosition = (t / itemHeight) + offset;

        if (remainder == 0)
        {
            selectedPosition = divided + offset;
        }
        else
        {
            if (remainder > itemHeight / 2)
            {
                selectedPosition = divided + offset + 1;
            }
        }

        int childSize = container.getChildCount();
        for (int i = 0; i < childSize; i++)
        {
            QTextView itemView = (QTextView) container.getChildAt(i);
            if (null == itemView)
            {
                return;
            }

            if (selectedPosition == i)
            {

                itemView.setTextStyleByName("b_blue");
            }
            else
            {
                itemView.setTextStyleByName("c_gray");
            }
        }
    }

    /**
     * The lines sit at the top and bottom of the middle row: with 150-pixel rows and offset 2, at
     * y 300 and 450.
     */
    private int[] getDividerPositions()
    {
        if (null == dividerY)
        {
            dividerY = new int[2];
            dividerY[0] = itemHeight * offset;
            dividerY[1] = itemHeight * (offset + 1);
        }

        return dividerY;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundDrawable(Drawable background)
    {
        // The drawable passed in is ignored. Before the first size change, width and height come
        // from the display, which needs the context to be an Activity.
        if (viewWidth == 0)
        {
            viewWidth = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getWidth();
            viewHeight = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getHeight();
        }
        if (null == dividerPaint)
        {
            dividerPaint = new Paint();
            dividerPaint.setColor(PluginInstance.getInstance().getColor(com.tencent.qqpimsecure.plugin.alice.R.color.k));
            dividerPaint.setStrokeWidth(dpToPx(1));
        }

        // Reads viewWidth and viewHeight at draw time, so later size changes reach the border.
        Drawable newBackground = new Drawable()
        {

            @SuppressWarnings("unused")
            @Override
            public void draw(Canvas canvas)
            {
                canvas.drawLine(0, getDividerPositions()[0], viewWidth, getDividerPositions()[0], dividerPaint);
                canvas.drawLine(0, getDividerPositions()[1], viewWidth, getDividerPositions()[1], dividerPaint);

                // 描边
                canvas.drawLine(0, 0, viewWidth, 0, dividerPaint);
                canvas.drawLine(0, viewHeight, viewWidth, viewHeight, dividerPaint);

                canvas.drawLine(viewWidth, 0, viewWidth, viewHeight, dividerPaint);
                canvas.drawLine(0, 0, 0, viewHeight, dividerPaint);
            }

            @Override
            public void setColorFilter(ColorFilter cf)
            {

            }

            @Override
            public void setAlpha(int alpha)
            {

            }

            @Override
            public int getOpacity()
            {
                return PixelFormat.UNKNOWN;
            }
        };

        super.setBackgroundDrawable(newBackground);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Storing the measured size and reinstalling the background fits the border to the view
        // rather than the display.
        viewWidth = w;
        viewHeight = h;
        setBackgroundDrawable(null);
    }

    /**
     * 选中回调
     */
    private void notifyListener()
    {
        if (listener != null)
        {
            // Passes the padded position, so listeners subtract offset themselves, as the panel
            // does.
            listener.onItemSelected(selectedPosition, items.get(selectedPosition));
        }
    }

    /**
     * 设置选中的position
     * @param position
     */
    public void setSeletion(int position)
    {
        // Nothing scrolls or notifies here; onGlobalLayout scrolls on the next layout pass. The
        // layout listener is added only when observer was still null.
        selectedPosition = offset + position;
        pendingSelection = true;
        boolean wasNull = observer == null;
        observer = getViewTreeObserver();
        if (wasNull)
        {
            observer.addOnGlobalLayoutListener(this);
        }
    }

    /**
     * 获取选中区domain对象
     */
    public String getSeletedItem()
    {
        return items.get(selectedPosition);
    }

    /**
     * 获取选中区域的索引
     */
    public int getSeletedIndex()
    {
        return selectedPosition - offset;
    }

    @Override
    public void fling(int velocityY)
    {
        // Passing a third of the velocity makes flings shorter and slower.
        super.fling(velocityY / 3);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        int action = ev.getAction();
        switch (action)
        {
            case MotionEvent.ACTION_UP:
                // Polling starts only on release, so the snap is decided after any following fling
                // has stopped.
                startScrollerTask();
                break;
        }
        return super.onTouchEvent(ev);
    }

    public OnItemSelectedListener getOnTimePickerViewListener()
    {
        return listener;
    }

    public void setOnTimePickerViewListener(OnItemSelectedListener onTimePickerViewListener)
    {
        this.listener = onTimePickerViewListener;
    }

    private int dpToPx(float value)
    {
        float densityMultiplier = getContext().getResources().getDisplayMetrics().density;

        // Rounds to the nearest pixel: 1 dp at density 2.75 gives 3.25, which truncates to 3.
        return (int) (value * densityMultiplier + 0.5f);
    }

    private int measureItemHeight(View view)
    {
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec((1 << 29) - 1, View.MeasureSpec.AT_MOST);
        view.measure(width, height);
        return view.getMeasuredHeight();
    }

    @Override
    public void onGlobalLayout()
    {
        if (pendingSelection)
        {
            pendingSelection = false;

            // Scrolls by the unpadded index times the row height, which puts the stored row in the
            // middle. For example, padded position 16 with offset 2 and 150-pixel rows scrolls to
            // 2100. Clearing the flag keeps later layout passes from undoing user scrolls.
            int offsetV = (selectedPosition - offset);
            int height = offsetV * itemHeight;

            scrollTo(0, height);
        }

    }


    /**
     * A class with an empty default, so callers override only what they need. The position it
     * receives is padded.
     */
    public static class OnItemSelectedListener
    {
        public void onItemSelected(int ItemPosition, String selectedItemContent)
        {

        }
    }

    /**
     * If the saved observer is no longer alive, the current one is fetched before removal.
     * Clearing the field lets a later setSeletion register again.
     */
    protected void onDismiss()
    {
        if (observer != null)
        {
            if (!observer.isAlive())
            {
                observer = getViewTreeObserver();
            }
            observer.removeGlobalOnLayoutListener(this);
            observer = null;
        }
    }

}

/*
 * Renders each record with one shared row layout, cached in a ViewHolder stored in the row's tag.
 * getView sends each item to a bind method chosen by its runtime type. Each bind method fills in
 * time, amount and status and shows the inline month header only on the first row of a group.
 * Grouping compares the monthHeader of neighbouring items: isFirstInGroup drives the inline
 * headers, and isLastInGroup drives getPinnedState. Scroll events pass the first visible position
 * to RepayRecordListView, and configurePinnedHeader writes that item's group title into the pinned
 * header view.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import alice.PluginInstance;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.model.RepayStatus;
import com.tencent.qqpimsecure.plugin.alice.model.WxPlanRepayInfo;
import com.tencent.qqpimsecure.plugin.alice.model.WxRepayInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import uilib.components.QTextView;

/**
 * Adapter over one list that mixes WxRepayInfo and WxPlanRepayInfo rows. Rows are grouped by their
 * header text (monthHeader), and the adapter also drives the list's pinned header while
 * scrolling.
 */
public class RepayRecordAdapter extends BaseAdapter implements AbsListView.OnScrollListener, RepayRecordListView.PinnedHeaderAdapter {

    private Context mContext;
    /**
     * May be null; getCount then returns 0 and getItem returns null.
     */
    private List<Object> items;
    /**
     * Created lazily on the first formatTime call and reused for every row after that.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Used to inflate the row layout and to resolve every string resource.
     */
    private PluginInstance helper;

    /**
     * Holds the four text views of one row, so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        QTextView headerView;
        QTextView timeView;
        QTextView amountView;
        QTextView statusView;
    }

    public RepayRecordAdapter(Context context, List<Object> items) {
        mContext = context;
        this.items = items;
        helper = PluginInstance.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered. Because views are reused, the
        // bind methods set every visibility they change on each call.
        if(null == convertView){
            convertView = helper.inflate(mContext, R.layout.a3, null);
            viewHolder = new RepayRecordAdapter.ViewHolder();
            viewHolder.headerView = convertView.findViewById(R.id.cx);
            viewHolder.timeView = convertView.findViewById(R.id.cz);
            viewHolder.amountView = convertView.findViewById(R.id.d1);
            viewHolder.statusView = convertView.findViewById(R.id.d2);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (RepayRecordAdapter.ViewHolder) convertView.getTag();
        }

        Object item = getItem(position);
        if( item instanceof WxRepayInfo){
            WxRepayInfo info = (WxRepayInfo)item;
            bindRepayItem(position, viewHolder, info);
        }else if( item instanceof WxPlanRepayInfo ){
            WxPlanRepayInfo info = (WxPlanRepayInfo)item;
            bindPlanItem(position, viewHolder, info);
        }

        return convertView;
    }

    /**
     * A repayment amount shows only for failed, timed-out and successful states. The none, paying
     * and repaying states hide it and use black status text, failures use red, and success uses
     * grey.
     */
    private void bindRepayItem(int position, ViewHolder viewHolder, WxRepayInfo info) {
        viewHolder.timeView.setText(formatTime(info.time));
        viewHolder.amountView.setText(info.amount+helper.getString(R.string.cy));
        viewHolder.statusView.setText(statusText(info.state));
        // Reset first so the GONE set below for in-progress states does not carry over to a
        // recycled row.
        viewHolder.amountView.setVisibility(View.VISIBLE);
        switch ( info.state){
            case PAY_FAILED:
            case REPAY_FAILED:
            case PAY_TIME_OUT:
                viewHolder.statusView.setTextStyleByName("c_red");
                break;
            case NONE:
            case PAY_SUCCESS:
            case PAYING:
            case REPAY_REPAYING:
                viewHolder.amountView.setVisibility(View.GONE);
                viewHolder.statusView.setTextStyleByName("c_black");
                break;
            case REPAY_SUCCESS:
                viewHolder.statusView.setTextStyleByName("c_gray");
                break;
        }

        // Rows after the first in a group hide the header, so a label appears once per run of
        // equal monthHeader values.
        if( isFirstInGroup(position) ){
            viewHolder.headerView.setText(info.monthHeader);
            viewHolder.headerView.setVisibility(View.VISIBLE);
        }else{
            viewHolder.headerView.setVisibility(View.GONE);
        }
    }

    /**
     * Plan states 0 to 6 each set their own status string, with black for 0 and 2, grey for 5 and
     * red for 1, 3, 4 and 6.
     */
    private void bindPlanItem(int position, ViewHolder viewHolder, WxPlanRepayInfo info) {
        viewHolder.timeView.setText(formatTime(info.payTime));
        viewHolder.amountView.setText(info.amount+helper.getString(R.string.cy));
        // A recycled row may still have the amount hidden by a repayment item.
        viewHolder.amountView.setVisibility(View.VISIBLE);
        switch ( info.state ){
            case 0:
                viewHolder.statusView.setText(helper.getString(R.string.gc));
                viewHolder.statusView.setTextStyleByName("c_black");
                break;

            case 1:
                viewHolder.statusView.setText(helper.getString(R.string.gd));
                viewHolder.statusView.setTextStyleByName("c_red");
                break;

            case 2:
                viewHolder.statusView.setText(helper.getString(R.string.ge));
                viewHolder.statusView.setTextStyleByName("c_black");
                break;

            case 3:
                viewHolder.statusView.setText(helper.getString(R.string.gf));
                viewHolder.statusView.setTextStyleByName("c_red");
                break;

            case 4:
                viewHolder.statusView.setText(helper.getString(R.string.gg));
                viewHolder.statusView.setTextStyleByName("c_red");
                break;

            case 5:
                viewHolder.statusView.setText(helper.getString(R.string.gh));
                viewHolder.statusView.setTextStyleByName("c_gray");
                break;

            case 6:
                viewHolder.statusView.setText(helper.getString(R.string.gi));
                viewHolder.statusView.setTextStyleByName("c_red");
                break;
        }

        if( isFirstInGroup(position) ){
            viewHolder.headerView.setText(info.monthHeader);
            viewHolder.headerView.setVisibility(View.VISIBLE);
        }else{
            viewHolder.headerView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        return null != items ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end give null. isLastInGroup relies on this when it looks one row
        // beyond the last item.
        return null != items && position < getCount()? items.get(position) : null;
    }

    /**
     * Keeps the given list reference rather than a copy and redraws the list at once.
     */
    public void setItems( List<Object> items ){
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only RepayRecordListView gets the first visible position to place its pinned header.
        // Other list types are ignored.
        if(view instanceof RepayRecordListView){
            ((RepayRecordListView)view).controlPinnedHeader(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public int getPinnedState(int position) {
        // 0: no header, 1: header shown, 2: last item of its group
        if(0 == getCount() || position < 0){
            return 0;
        }
        // Example with titles A, A, B: position 0 gives 1, position 1 gives 2 because the next
        // title differs, and position 2 gives 1 because the item after it is null.
        return isLastInGroup(position) ? 2 : 1;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        // A null or empty title leaves the header showing its previous text.
        String title = getGroupTitle(getItem(position));
        if(!TextUtils.isEmpty(title)){
            ((TextView)header.findViewById(R.id.c_)).setText(title);
        }
    }

    /**
     * With titles A, A, B, positions 0 and 2 are first and position 1 is not. A null title on
     * either side counts as not first. The zero and negative checks keep position-1 from going
     * below zero.
     */
    private boolean isFirstInGroup(int position){
        if( position == 0 ){
            return true;
        }

        if( position < 0 ){
            return false;
        }

        String current = getGroupTitle(getItem(position));
        String previous = getGroupTitle(getItem(position-1));

        if( null == previous || null == current || current.equals(previous)){
            return false;
        }

        return true;
    }

    /**
     * Returns null for any other object, including the null that getItem gives past the end.
     */
    private String getGroupTitle(Object item){
        if( item instanceof WxRepayInfo ){
            return ((WxRepayInfo)item).monthHeader;
        }else if( item instanceof WxPlanRepayInfo ) {
            return ((WxPlanRepayInfo) item).monthHeader;
        }

        return null;
    }

    /**
     * True only when a next item exists and its title differs. The final row therefore always
     * returns false.
     */
    private boolean isLastInGroup(int position){
        String current = getGroupTitle(getItem(position));
        String next = getGroupTitle(getItem(position + 1));

        if( null != current && null != next && !current.equals(next) ){
            return true;
        }

        return false;
    }

    /**
     * Formats epoch milliseconds as year-month-day hour:minute in the default time zone.
     */
    private String formatTime(long time){
        if( null == dateFormat ){
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }
        return dateFormat.format(new Date(time));
    }

    /**
     * Maps the repayment states to three labels: in progress, succeeded and failed. A state not
     * listed returns an empty string.
     */
    private String statusText( RepayStatus state ){
        String str = "";
        switch (state){
            case NONE:
            case REPAY_REPAYING:
            case PAY_SUCCESS:
            case PAYING:
                str = helper.getString(R.string.cv);
                break;
            case REPAY_SUCCESS:
                str = helper.getString(R.string.cw);
                break;
            case PAY_FAILED:
            case REPAY_FAILED:
            case PAY_TIME_OUT:
                str = helper.getString(R.string.cx);
                break;
        }
        return str;
    }
}

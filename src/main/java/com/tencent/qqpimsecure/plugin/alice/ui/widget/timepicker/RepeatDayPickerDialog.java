/*
 * Lets the user pick how a monthly repeat recurs and on which day of the month, and reports the
 * pick through a listener. The constructor builds the mode list and the days 1 to 31, then passes
 * their labels, plus one extra label, to a three-column picker panel. The panel stores each
 * column's pick as a 1-based index string. On confirm, the dialog turns those indexes back into
 * positions in its own lists, and setSelectedValues does the reverse.
 */
package com.tencent.qqpimsecure.plugin.alice.ui.widget.timepicker;

import alice.BillUtils;
import alice.PluginInstance;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.model.RepeatType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import uilib.components.BaseDialog;

public class RepeatDayPickerDialog extends BaseDialog
{
    private TimePickerPanel pickerPanel;

    // 每月显示的列表
    private List<Integer> monthDays;
    /**
     * Order matters: panel indexes are positions in this list, and the single-month mode at
     * position 0 is also the fallback for unknown modes.
     */
    private List<RepeatType> repeatModes;

    private PluginInstance resourceManager = PluginInstance.getInstance();
    private OnRepeatDaySelectedListener listener;

    public RepeatDayPickerDialog(Context context, boolean onlySingle, OnRepeatDaySelectedListener listener)
    {
        super(context);

        this.listener = listener;
        init(onlySingle);
    }

    private List<String> getRepeatModeLabels()
    {
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < repeatModes.size(); i++)
        {
            result.add(BillUtils.getRepeatLabel(repeatModes.get(i)));
        }

        return result;
    }

    private List<String> getMonthDayLabels()
    {
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < monthDays.size(); i++)
        {
            result.add(Integer.toString(monthDays.get(i)));
        }

        return result;
    }

    private List<String> getDefaultLabels()
    {
        List<String> result = new ArrayList<String>();
        result.add(resourceManager.getString(R.string.e));

        return result;
    }

    private void init(boolean onlySingle)
    {
        repeatModes = new ArrayList<RepeatType>();
        repeatModes.add(RepeatType.REPEAT_EVERY_SINGLE_MONTH);
        if (!onlySingle)
        {
            repeatModes.add(RepeatType.REPEAT_EVERY_ODD_MONTH);
            repeatModes.add(RepeatType.REPEAT_EVERY_EVEN_MONTH);
        }

        monthDays = new ArrayList<Integer>();
        for (int i = 1; i <= 31; i++)
        {
            monthDays.add(i);
        }

        pickerPanel = new TimePickerPanel(mContext);
        pickerPanel.setConfirmListener(new TimePickerPanel.OnPickerConfirmListener()
        {
            @Override
            public void onConfirm(Map<Integer, Map<String, String>> selectedValues)
            {
                // The choice is still readable after dismissing, because the panel filled its
                // selection map just before calling onConfirm.
                dismiss();

                if (listener != null)
                {
                    listener.onSelected(getSelectedMode(), getSelectedDay());
                }
            }
        });

        View pickerView = pickerPanel.createView(getRepeatModeLabels(), getMonthDayLabels(), getDefaultLabels());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        setContent(pickerView, params, true);
    }


    /**
     * Turns a column's stored 1-based "key_data_index" into a 0-based list position, and gives 0
     * when the column has no entry or an empty index. For example, a stored "15" in column 1 gives
     * 14, which getSelectedDay maps to day 15.
     */
    private int getColumnIndex(int col)
    {
        Map<String, String> map = pickerPanel.getSelectedValues().get(col);
        int index = 0;
        if (map == null)
        {
            return index;
        }

        String data = map.get("key_data_index");
        index = TextUtils.isEmpty(data) ? 0 :  Integer.parseInt(data) - 1;
        return index;
    }

    private RepeatType getSelectedMode()
    {
        int index = getColumnIndex(0);
        return repeatModes.get(index);
    }

    private int getSelectedDay()
    {
        int index = getColumnIndex(1);

        return monthDays.get(index);
    }


    public void setSelectedValues(RepeatType repeatType, String day)
    {
        // A null mode, or an odd- or even-month mode when the dialog was built with onlySingle, is
        // not found and falls back to the first mode.
        int modeIndex = repeatModes.indexOf(repeatType);
        if (modeIndex < 0)
        {
            modeIndex = 0;
        }
        // A null or non-numeric day keeps 1; a number outside 1 to 31 is not found below and also
        // selects the first day.
        int dayValue = 1;
        try
        {
            dayValue = Integer.parseInt(day);
        }
        catch(Exception e)
        {

        }
        int dayIndex = monthDays.indexOf(dayValue);
        if (dayIndex < 0)
        {
            dayIndex = 0;
        }

        // A confirm without further scrolling reads these same positions back, so it returns the
        // mode and day set here.
        pickerPanel.setSelection(modeIndex, dayIndex);
    }

    /**
     * Lets the panel's pickers drop their layout listeners.
     */
    protected void onDismiss()
    {
        pickerPanel.onDismiss();
    }


    public static interface OnRepeatDaySelectedListener
    {
        public void onSelected(RepeatType repeatType, int day);
    }
}

/*
 * Builds a picker of three scrolling columns and a confirm button from an inflated layout, and
 * keeps one shared map of each column's current pick. The map is keyed by column 0 to 2. Each
 * entry holds "key_data_index", the 1-based position in that column's unpadded list, and
 * "key_data_item", its text. Column listeners update an entry when a column settles, and
 * setSelection writes the first two entries. The confirm button rewrites all three entries before
 * passing the map on. createView must run before any other method that touches the map or the
 * pickers, since it creates them.
 */
package com.tencent.qqpimsecure.plugin.alice.ui.widget.timepicker;

import alice.PluginInstance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.qqpimsecure.plugin.alice.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class TimePickerPanel
{
    private Context mContext;
    private OnPickerConfirmListener confirmListener;
    /**
     * Handed out as the same instance by getSelectedValues and onConfirm, so holders see later
     * updates.
     */
    private Map<Integer, Map<String, String>> selectedValues;

    public TimePickerPanel(Context context)
    {
        this.mContext = context;
    }

    public View createView(List<String> firstItems, List<String> secondItems, List<String> thirdItems)
    {
        // A second createView call starts from an empty map, dropping earlier picks.
        selectedValues = new HashMap<Integer, Map<String, String>>();

        LinearLayout view = (LinearLayout) PluginInstance.getInstance().inflate(mContext, R.layout.d, null);
        // Marks every touch that reaches the root as handled, so touches on the panel's background
        // do not travel on to its parent.
        view.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });
        firstPicker = (TimePickerView) PluginInstance.getInstance().findView(view, R.id.ai);
        // The offset is set before setItems because setItems pads the list with this many blank
        // rows at each end. With offset 2, each column shows five rows, with the picked row in the
        // middle.
        firstPicker.setOffset(2);
        firstPicker.setItems(firstItems);
        // The index passed here is the picker's padded position, which includes the offset; it is
        // stored 1-based into the unpadded list, as confirm stores it.
        firstPicker.setOnTimePickerViewListener(new TimePickerView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(int index, String content)
            {

                Map<String, String> valueMap = new HashMap<String, String>();
                // For example, padded position 2, the first real item, is stored as "1".
                valueMap.put("key_data_index", "" + (index - firstPicker.getOffset() + 1));
                valueMap.put("key_data_item", content);

                selectedValues.put(0, valueMap);
            }
        });

        secondPicker = (TimePickerView) PluginInstance.getInstance().findView(view, R.id.aj);
        secondPicker.setOffset(2);
        secondPicker.setItems(secondItems);
        secondPicker.setOnTimePickerViewListener(new TimePickerView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(int index, String content)
            {
                Map<String, String> valueMap = new HashMap<String, String>();
                valueMap.put("key_data_index", "" + (index - secondPicker.getOffset() + 1));
                valueMap.put("key_data_item", content);

                // Same padded-to-1-based conversion as column 0, stored under key 1.
                selectedValues.put(1, valueMap);
            }
        });
        thirdPicker = (TimePickerView) PluginInstance.getInstance().findView(view, R.id.ak);
        thirdPicker.setOffset(2);
        thirdPicker.setItems(thirdItems);
        thirdPicker.setOnTimePickerViewListener(new TimePickerView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(int index, String content)
            {
                Map<String, String> valueMap = new HashMap<String, String>();
                valueMap.put("key_data_index", "" + (index - thirdPicker.getOffset() + 1));
                valueMap.put("key_data_item", content);

                // Stored under key 2 with the same conversion.
                selectedValues.put(2, valueMap);
            }
        });

        Button btn = (Button) PluginInstance.getInstance().findView(view, R.id.am);
        btn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // Confirm rewrites all three entries from each picker's current position, creating
                // any a column never reported, so the map passed on always has keys 0, 1 and 2.
                // getSeletedIndex is already unpadded, so only 1 is added.
                Map<String, String> valueMap = selectedValues.get(0);
                if (null == valueMap)
                {
                    valueMap = new HashMap<String, String>();
                    selectedValues.put(0, valueMap);
                }
                valueMap.put("key_data_index", "" + (firstPicker.getSeletedIndex() + 1));
                valueMap.put("key_data_item", firstPicker.getSeletedItem());

                Map<String, String> secondValueMap = selectedValues.get(1);
                if (null == secondValueMap)
                {
                    secondValueMap = new HashMap<String, String>();
                    selectedValues.put(1, secondValueMap);
                }
                secondValueMap.put("key_data_index", "" + (secondPicker.getSeletedIndex() + 1));
                secondValueMap.put("key_data_item", secondPicker.getSeletedItem());

                Map<String, String> thirdValueMap = selectedValues.get(2);
                if (thirdValueMap == null)
                {
                    thirdValueMap = new HashMap<String, String>();
                    selectedValues.put(2, thirdValueMap);
                }
                thirdValueMap.put("key_data_index", "" + (thirdPicker.getSeletedIndex() + 1));
                thirdValueMap.put("key_data_item", thirdPicker.getSeletedItem());

                // Without a listener the map is still updated and can be read through
                // getSelectedValues.
                if (null != confirmListener)
                {
                    confirmListener.onConfirm(selectedValues);
                }

            }
        });

        Drawable bg = PluginInstance.getInstance().getDrawable(R.drawable.ag);
        View topbgView = PluginInstance.getInstance().findView(view, R.id.al);
        topbgView.setBackgroundDrawable(bg);

        return view;
    }



    /**
     * Assigned by createView and null until then.
     */
    private TimePickerView firstPicker;
    private TimePickerView secondPicker;
    private TimePickerView thirdPicker;

    /**
     * Sets only the first two columns; the third keeps its scroll position. Indices are into the
     * unpadded lists, and are stored 1-based as confirm stores them.
     */
    public void setSelection(int firstIndex, int secondIndex)
    {
        // These calls only record the position. Each picker scrolls to it on its next layout pass.
        firstPicker.setSeletion(firstIndex);
        secondPicker.setSeletion(secondIndex);

        Map<String, String> valueMap = new HashMap<String, String>();
        valueMap.put("key_data_index", "" + (firstIndex + 1));
        // items is the picker's padded list, so the offset is added to reach the real entry. For
        // example, index 14 with offset 2 reads padded entry 16.
        valueMap.put("key_data_item", firstPicker.items.get(firstIndex + firstPicker.getOffset()));
        selectedValues.put(0, valueMap);

        Map<String, String> secondValueMap = new HashMap<String, String>();
        secondValueMap.put("key_data_index", "" + (secondIndex + 1));
        secondValueMap.put("key_data_item", secondPicker.items.get(secondIndex + secondPicker.getOffset()));

        selectedValues.put(1, secondValueMap);
    }

    public Map<Integer, Map<String, String>> getSelectedValues()
    {
        // Returns the live map, so its contents change as columns settle or confirm is pressed.
        return selectedValues;
    }

    public void setConfirmListener(OnPickerConfirmListener confirmListener)
    {
        this.confirmListener = confirmListener;
    }

    public static interface OnPickerConfirmListener
    {
        public void onConfirm(Map<Integer, Map<String, String>> selectedValues);
    }

    /**
     * Needs createView to have run, since it uses all three pickers.
     */
    protected void onDismiss()
    {
        firstPicker.onDismiss();
        secondPicker.onDismiss();
        thirdPicker.onDismiss();
    }
}

/*
 * Lists six bill types, each built from one row of a static table holding its title string, icon
 * and BillType ordinal. Each item carries its row index as a tag, so a tap looks the row up again.
 * The tap then starts another plugin page with the chosen ordinal as the "bill_type" extra and
 * closes this activity.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import alice.PluginInstance;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.fg.PiAlice;
import com.tencent.qqpimsecure.plugin.alice.model.BillType;

import java.util.ArrayList;
import java.util.List;

import meri.pluginsdk.PluginIntent;

import tcs.BaseItemData;
import tcs.ModelListPage;
import tcs.IconTextItemData;

import uilib.components.item.OnItemClickListener;
import uilib.frame.BaseTemplate;
import uilib.templates.TitleTemplate;

public class BillTypePage extends ModelListPage implements OnItemClickListener {
  // title string, icon, bill type ordinal
  private static final int[][] billTypeTable = new int[][] {
    { R.string.be, R.drawable.d0, BillType.CREDITCARD.ordinal() },
    { R.string.bj, R.drawable.d4, BillType.MORTGAGE.ordinal() },
    { R.string.bg, R.drawable.d5, BillType.WATERSERVICE.ordinal() },
    { R.string.bh, R.drawable.d2, BillType.ELECTRICITYSERVICE.ordinal() },
    { R.string.bi, R.drawable.d3, BillType.GASSERVICE.ordinal() },
    { R.string.bk, R.drawable.d1, BillType.CUSTOM.ordinal() } };

  private PluginInstance resourceHelper = PluginInstance.getInstance();
  private Activity mActivity;

  public BillTypePage(Activity activity) {
    super(activity);
    this.mActivity = activity;
  }

  public BaseTemplate createTemplate() {
    String title = this.resourceHelper.getString(R.string.bd);
    return new TitleTemplate(this.mContext, title);
  }

  protected List<BaseItemData> createModelListData() {
    List<BaseItemData> list = new ArrayList();
    int index;
    // Items follow the table's row order, so each item's tag equals its row index.
    for(index = 0; index < BillTypePage.billTypeTable.length; ++index) {
      String name = this.resourceHelper.getString(BillTypePage.billTypeTable[index][0]);
      Drawable icon = this.resourceHelper.getDrawable(BillTypePage.billTypeTable[index][1]);
      IconTextItemData item = new IconTextItemData(icon, name, null, null);
      item.setItemType(1);
      item.setOnItemClickListener(this);
      item.setTag(index);
      list.add(item);
    }
    return list;
  }

  public void onItemClick(BaseItemData itemData, int position) {
    // The tag, boxed by setTag, indexes the same table, so adding a row adds both a list entry and
    // its click mapping.
    int index = (Integer) itemData.getTag();
    int type = BillTypePage.billTypeTable[index][2];
    PluginIntent intent = new PluginIntent(0x1250004);
    // The type travels as an int ordinal, so the receiving page depends on BillType's declaration
    // order.
    intent.putExtra("bill_type", type);
    PiAlice.getInstance().startPlugin(intent, false);
    this.finish();
  }

  private void finish() {
    this.mActivity.finish();
  }
}

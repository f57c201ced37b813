/*
 * Lets the user view a single balance record passed in through the launching Intent, change its
 * expense category and remark, and save it. The constructor reads the record; if none arrived, it
 * closes the activity. Otherwise it reports a view statistic whose id depends on whether the
 * record is a credit-card bill. onCreate binds and fills the views only when a record exists, so
 * every later method can assume balanceRecord is non-null. The five category tabs act as a
 * single-choice group through selectCategory. The title bar's save button persists the record
 * through BillService, reports a save statistic and closes the activity.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import alice.BillService;
import alice.BillUtils;
import alice.CommonUtils;
import alice.PluginInstance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.model.BalanceRecord;
import com.tencent.qqpimsecure.plugin.alice.model.BillType;
import com.tencent.qqpimsecure.plugin.alice.model.ExpenseCategory;

import java.util.ArrayList;

import tcs.MenuItem;
import tcs.StatReporter;

import uilib.components.QButton;
import uilib.components.QEditText;
import uilib.components.QTextView;
import uilib.frame.BasePage;
import uilib.frame.BaseTemplate;
import uilib.templates.MenuTitleTemplate;

public class BalanceRecordEditPage extends BasePage implements View.OnClickListener {
  private Activity mActivity;
  private PluginInstance resourceHelper;
  /**
   * Record being edited, changed in place by selectCategory and saveRecord; it stays null only
   * when the constructor has already called finish.
   */
  private BalanceRecord balanceRecord;
  private QTextView amountText;
  private QTextView timeText;
  private QTextView clothingTab;
  private QTextView foodTab;
  private QTextView housingTab;
  private QTextView transportTab;
  private QTextView otherTab;
  private QEditText noteEdit;
  /**
   * Set in createTemplate; onClick compares the clicked view against it by identity to tell a save
   * from a tab tap.
   */
  private QButton saveButton;

  public BalanceRecordEditPage(Activity activity) {
    super(activity, R.layout.g);
    this.resourceHelper = PluginInstance.getInstance();
    this.mActivity = activity;
    Intent intent = activity.getIntent();
    if(intent != null) {
      // A missing extra leaves the field null, which the check below handles.
      this.balanceRecord = intent.getParcelableExtra("balance_record_info");
    }

    if(this.balanceRecord == null) {
      // onCreate repeats the null check, so view setup is skipped in this case.
      this.finish();
    }
    else {
      // Credit-card records and all other bill types report under separate statistic ids;
      // saveRecord uses a matching pair.
      int statId = this.balanceRecord.billType == BillType.CREDITCARD ? 264341 : 264344;
      ArrayList statData = new ArrayList();
      // Statistic fields are category ordinal, timestamp and amount, in that order, all as
      // strings.
      statData.add("" + this.balanceRecord.category.ordinal());
      statData.add("" + this.balanceRecord.timestamp);
      // false when the amount is NaN
      if(this.balanceRecord.amount == this.balanceRecord.amount) {
        statData.add("" + this.balanceRecord.amount);
      }
      else {
        // A NaN amount is sent as "0" rather than the text "NaN"; an amount of 12.5 is sent as
        // "12.5".
        statData.add("0");
      }
      StatReporter.reportData(this.resourceHelper.getPluginContext(), statId, statData, 4);
    }
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    if(this.balanceRecord != null) {
      // Both modes show the keyboard on entry.
      int inputMode = !CommonUtils.isSmallScreen(this.mContext) ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
      this.mActivity.getWindow().setSoftInputMode(inputMode);
      // bindViews must run before fillData, which writes into the views it looks up.
      this.bindViews();
      this.fillData();
    }

  }


  /**
   * Builds a title bar with one enabled save item whose listener is this page, and keeps the
   * button made for that item so onClick can recognise it.
   */
  public BaseTemplate createTemplate() {
    String saveText = this.resourceHelper.getString(R.string.g);
    MenuItem saveItem = new MenuItem(saveText, 19, this);
    saveItem.setEnabled(true);
    ArrayList menuItems = new ArrayList();
    menuItems.add(saveItem);
    String title = this.resourceHelper.getString(R.string.dr);
    MenuTitleTemplate template = new MenuTitleTemplate(this.mContext, title, menuItems);
    this.saveButton = template.getMenuButton(saveItem);
    return template;
  }

  /**
   * Registers this page as each tab's click listener, so onClick can route tab taps to
   * selectCategory.
   */
  private void bindViews() {
    amountText = (QTextView)PluginInstance.findView(this, R.id.b3);
    timeText = (QTextView)PluginInstance.findView(this, R.id.b4);
    clothingTab = (QTextView)PluginInstance.findView(this, R.id.at);
    clothingTab.setOnClickListener(this);
    foodTab = (QTextView)PluginInstance.findView(this, R.id.aw);
    foodTab.setOnClickListener(this);
    housingTab = (QTextView)PluginInstance.findView(this, R.id.av);
    housingTab.setOnClickListener(this);
    transportTab = (QTextView)PluginInstance.findView(this, R.id.au);
    transportTab.setOnClickListener(this);
    otherTab = (QTextView)PluginInstance.findView(this, R.id.ax);
    otherTab.setOnClickListener(this);
    noteEdit = (QEditText)PluginInstance.findView(this, R.id.b5);
  }

  private void fillData() {
    amountText.setText(BillUtils.formatAmount(balanceRecord.amount));

    String dateTime = BillUtils.formatDateTime(balanceRecord.timestamp);
    // replace removes every occurrence of "0:0" in the string, not only the trailing one.
    if(dateTime.endsWith("0:0")) {
      dateTime = dateTime.replace("0:0", "");
    }

    timeText.setText(dateTime);
    // Marks only the tab matching the stored category; a category outside these five leaves no tab
    // selected.
    switch(balanceRecord.category) {
      case CLOTHING: {
        clothingTab.setSelected(true);
        break;
      }
      case FOOD: {
        foodTab.setSelected(true);
        break;
      }
      case HOUSING: {
        housingTab.setSelected(true);
        break;
      }
      case OTHER: {
        otherTab.setSelected(true);
        break;
      }
      case TRANSPORTATION: {
        transportTab.setSelected(true);
        break;
      }
    }

    noteEdit.setText(balanceRecord.remark);
  }
  /**
   * Stores the chosen category on the record at once; it is persisted only if saveRecord later
   * runs. It then selects the tapped tab and clears the other four, so exactly one stays selected.
   */
  private void selectCategory(ExpenseCategory category, View selectedView) {

    balanceRecord.category = category;

    selectedView.setSelected(true);

    View[] views = new View[] { clothingTab, foodTab, housingTab, transportTab, otherTab };
    for(View tabview : views) {
      if(tabview != selectedView) {
        tabview.setSelected(false);
      }
    }
  }
  private void saveRecord() {
    String note = noteEdit.getText().toString();
    // Compared before remark is overwritten: the flag is 1 when the text differs and 0 when
    // identical, and a null remark always counts as changed.
    int noteChanged = note.equals(balanceRecord.remark) ? 0 : 1;
    balanceRecord.remark = note;
    BillService billService = BillService.getInstance();
    // Persists the whole record, including any category change made through the tabs.
    billService.saveBalance(balanceRecord);
    int statId = balanceRecord.billType == BillType.CREDITCARD ? 264342 : 264345;
    ArrayList statData = new ArrayList();
    // The save statistic carries category ordinal, amount (or "0" for NaN) and the note-changed
    // flag, with no timestamp.
    statData.add("" + balanceRecord.category.ordinal());
    // false when the amount is NaN
    if(balanceRecord.amount == balanceRecord.amount) {
      statData.add("" + balanceRecord.amount);
    }
    else {
      statData.add("0");
    }

    statData.add("" + noteChanged);
    StatReporter.reportData(this.resourceHelper.getPluginContext(), statId, statData, 4);
  }

  @Override
  public void onClick(View v) {
    // The save button is checked by identity first; any other view is dispatched on its id.
    if(v == this.saveButton) {
      this.saveRecord();
      this.finish();
    }
    else {
      int viewId = v.getId();
      switch(viewId) {
        case R.id.at: {
          this.selectCategory(ExpenseCategory.CLOTHING, v);
          break;
        }
        case R.id.au:{
          this.selectCategory(ExpenseCategory.TRANSPORTATION, v);
          break;
        }
        case R.id.av: {
          this.selectCategory(ExpenseCategory.HOUSING, v);
          break;
        }
        case R.id.aw: {
          this.selectCategory(ExpenseCategory.FOOD, v);
          break;
        }
        case R.id.ax: {
          this.selectCategory(ExpenseCategory.OTHER, v);
          break;
        }
      }
    }

  }

  private void finish() {
    this.mActivity.finish();
  }
}

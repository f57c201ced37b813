/*
 * Shows a scrolling form for creating or editing a bill reminder and returns the saved reminder to
 * the calling activity. The constructor reads the reminder and bill type from the launching
 * intent, fills in a missing account or bill detail, and builds a list of form items whose keys
 * depend on the bill type and on whether the reminder is new. Each item is turned into a row view
 * that shows the current reminder values. Picker dialogs and text fields write into the same
 * shared reminder object. The confirm button validates every row in list order, saves through the
 * bill service and finishes with the reminder attached.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import alice.AlicePreferences;
import alice.AccountPickerDialog;
import alice.BankRegistry;
import alice.BillService;
import alice.BillUtils;
import alice.CommonUtils;
import alice.PayModeDialog;
import alice.PluginInstance;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.model.BillAccountInfo;
import com.tencent.qqpimsecure.plugin.alice.model.BillDetailInfo;
import com.tencent.qqpimsecure.plugin.alice.model.BillType;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderInfo;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderStatus;
import com.tencent.qqpimsecure.plugin.alice.model.RepeatType;
import com.tencent.qqpimsecure.plugin.alice.ui.widget.timepicker.RepeatDayPickerDialog;

import java.util.ArrayList;
import java.util.List;

import tcs.DimenUtils;
import tcs.MenuItem;
import tcs.StatReporter;

import uilib.components.QButton;
import uilib.components.QImageView;
import uilib.components.QLinearLayout;
import uilib.components.QTextView;
import uilib.components.ToastHelper;
import uilib.frame.BasePage;
import uilib.frame.BaseTemplate;
import uilib.templates.ButtonTemplate;

/**
 * Acts as the click, touch and focus listener for every form row and for the confirm button, so
 * each callback must first work out which view fired.
 */
public class ReminderEditView extends BasePage implements View.OnClickListener, View.OnTouchListener, View.OnFocusChangeListener {

	private PluginInstance resources;
	private ReminderInfo reminderInfo;
	/**
	 * Set only when the intent carries no reminder; it decides which extra rows appear, what due
	 * time applyRepeat starts from, whether a synthetic card number is made, and whether
	 * statistics are sent.
	 */
	private boolean isNewReminder;
    private BillType billType;

	/**
	 * Filled once by loadIntentData inside the constructor, so it is complete before
	 * createContentView walks it; its order is the order rows are shown and validated.
	 */
	private List<FormItem> items;
	/**
	 * These two flags stop a second company or date picker from opening while one is showing; each
	 * dismiss listener clears its flag.
	 */
	private boolean companyPickerShowing = false;
	private boolean datePickerShowing = false;
	private QButton confirmButton;

	private Activity mActivity;
	/**
	 * Kept so the bill-type picker can show or hide the name row later; it stays null for debit
	 * and credit cards, which never build that row.
	 */
	private FormItem reminderNameItem;

	public ReminderEditView(Activity activity) {
		super(activity);
		mActivity = activity;
		this.resources = PluginInstance.getInstance();
		loadIntentData();
	}
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Builds rows for debit and credit cards. A new card gets only the company, card number and,
	 * for credit cards, payment date rows; an existing card also gets account name and mobile,
	 * plus amount for credit cards and a note.
	 */
	private void buildCreditCardItems() {

		FormItem item = new FormItem();
		item.iconRes = R.drawable.ch;
		item.hintRes = R.string.aw;
		item.clickable = true;
		item.key = "company";
		items.add(item);

		if (!isNewReminder) {
			item = new FormItem();
			item.iconRes = R.drawable.cp;
			item.hintRes = R.string.ax;
			item.clickable = false;
			item.key = "account_name";
			item.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
			items.add(item);
		}

		item = new FormItem();
		item.iconRes = R.drawable.ci;
		item.hintRes = R.string.ay;
		item.clickable = false;
		item.key = "account_id";
		item.inputType = InputType.TYPE_CLASS_NUMBER;
		items.add(item);
		
		if (!isNewReminder) {
			item = new FormItem();
			item.iconRes = R.drawable.cs;
			item.hintRes = R.string.az;
			item.clickable = false;
			item.key = "mobile";
			item.inputType = InputType.TYPE_CLASS_PHONE;
			items.add(item);
		}
		
		if (billType == BillType.CREDITCARD) {
			item = new FormItem();
			item.iconRes = R.drawable.ck;
			item.hintRes = R.string.b0;
			item.clickable = true;
			item.key = "payment_date";
			items.add(item);
		}
		
		if (!isNewReminder) {
			if (billType == BillType.CREDITCARD) {
				item = new FormItem();
				item.iconRes = R.drawable.cr;
				item.hintRes = R.string.b2;
				item.subtitle = resources.getString(R.string.c);
				item.clickable = false;
				item.key = "money";
				item.inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
				items.add(item);
			}

			item = new FormItem();
			item.iconRes = R.drawable.cq;
			item.hintRes = R.string.b3;
			item.clickable = false;
			item.key = "note";
			item.inputType = InputType.TYPE_CLASS_TEXT;
			items.add(item);
		}

	}
	
	/**
	 * Builds rows for other bill types: a bill-type chooser only while the type is still NONE,
	 * then the name, payment date, amount and note rows.
	 */
	private void buildBillItems() {

		if (billType == BillType.NONE) {
			FormItem item = new FormItem();
			item.iconRes = R.drawable.ct;
			item.hintRes = R.string.av;
			item.clickable = true;
			item.key = "bill_type";
			items.add(item);
		}

		FormItem item = new FormItem();
		item.iconRes = R.drawable.ac;
		item.hintRes = R.string.au;
		item.clickable = false;
		item.key = "reminder_name";
		item.inputType = InputType.TYPE_CLASS_TEXT;
		items.add(item);
		// Remembered so createContentView and the bill-type picker can show or hide this row by
		// reference.
		reminderNameItem = item;

		item = new FormItem();
		item.iconRes = R.drawable.ck;
		item.hintRes = R.string.b1;
		item.clickable = true;
		item.key = "payment_date";
		items.add(item);

		item = new FormItem();
		item.iconRes = R.drawable.cr;
		item.hintRes = R.string.b2;
		item.subtitle = resources.getString(R.string.c);
		item.clickable = false;
		item.key = "money";
		item.inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
		items.add(item);
		
		item = new FormItem();
		item.iconRes = R.drawable.cq;
		item.hintRes = R.string.b3;
		item.clickable = false;
		item.key = "note";
		item.inputType = InputType.TYPE_CLASS_TEXT;
		items.add(item);
		
	}
	
	/**
	 * The bill type defaults to ordinal 0 when the extra is missing; an ordinal outside the enum
	 * range makes values() throw.
	 */
	private void loadIntentData() {
		Intent intent = mActivity.getIntent();
		if (intent != null) {
			int ordinal = intent.getIntExtra("bill_type", 0);
			billType = BillType.values()[ordinal];
			reminderInfo = intent.getParcelableExtra("reminder_info");
		}

		// A passed-in reminder's own bill type wins over the "bill_type" extra.
		if (reminderInfo != null) {
		    billType = reminderInfo.billType;
		}

		if (reminderInfo == null) {
			isNewReminder = true;

			// create empty reminder
            reminderInfo = new ReminderInfo(billType);
			reminderInfo.repeatType = RepeatType.REPEAT_NONE;
		}

		// Gives the form a non-null account and detail to bind and write into, so later code can
		// read reminderInfo.account and reminderInfo.detail without null checks.
		if (reminderInfo.account == null) {
			BillAccountInfo account = new BillAccountInfo();
			BillAccountInfo.resetFromReminder(account, reminderInfo);
			reminderInfo.account = account;
		}

		if (reminderInfo.detail == null) {
			reminderInfo.detail = BillService.getInstance().createBillFromReminder(reminderInfo);
		}
		
		items = new ArrayList<ReminderEditView.FormItem>();

		// Debit and credit cards share one row builder; every other type, including NONE and
		// CUSTOM, uses the bill row builder.
		if (billType == BillType.CREDITCARD || billType == BillType.DEBITCARD) {
			buildCreditCardItems();
		} else {
			buildBillItems();
		}


        if (isNewReminder) {
            // statistics
            StatReporter.reportWithParam(resources.getPluginContext(), 263193, billType.name(), 4);
        }

	}
	/**
	 * Stacks one row per form item, then a centred gray note formatted with the popup advance-day
	 * preference, inside a ScrollView. Left and right padding are given in dp, top padding as 40
	 * raw pixels.
	 */
	@Override
	protected View createContentView() {

		QLinearLayout container = new QLinearLayout(mContext);
		container.setOrientation(QLinearLayout.VERTICAL);
		container.setPadding(DimenUtils.dpToPx(mContext, 24), 40, DimenUtils.dpToPx(mContext, 15), 0);
		// Making the container focusable in touch mode gives focus a place to rest, so no text
		// field has to take it when the page opens.
		container.setFocusable(true);
		container.setFocusableInTouchMode(true);

		for (FormItem item : items) {
			View itemView = createItemView(item, container);

			// The name row is created for every bill row set but only shown for CUSTOM; the
			// bill-type picker switches it on or off later.
			if (item == reminderNameItem &&
                    billType != BillType.CUSTOM) {
				itemView.setVisibility(View.GONE);
			}

			container.addView(itemView);
		}

		QTextView message = new QTextView(mContext);
		message.setTextStyleByName("c_gray");
		message.setGravity(Gravity.CENTER);
		message.setText(String.format(resources.getString(R.string.bc), AlicePreferences.getInstance().getPopupDueAdvanceDay()));
		container.addView(message, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(mContext, 60)));

		ScrollView scrollView = new ScrollView(mContext);
		scrollView.addView(container);

		return scrollView;
	}

	/**
	 * Clickable rows (company, payment date, bill type) use a different layout from typed rows;
	 * both layouts must hold views with ids bw and j, and may hold d4 for a subtitle.
	 */
	private View createItemView(FormItem item, ViewGroup root) {

		View itemView = null;
		if (item.clickable) {
			itemView = resources.inflate(mContext, R.layout.a6, root, false);
		} else {
			itemView = resources.inflate(mContext, R.layout.a5, root, false);
		}
		
		QImageView iconView = itemView.findViewById(R.id.bw);
		iconView.setImageResource(item.iconRes);

		TextView inputView = itemView.findViewById(R.id.j);
		inputView.setHint(item.hintRes);
		inputView.setHintTextColor(resources.getColor(R.color.g));

		// Caps the card number at 19 characters and the mobile at 11; setFilters replaces any
		// filters set in the layout.
		if ("account_id".equals(item.key)) {
			inputView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(19)});
		} else if ("mobile".equals(item.key)) {
			inputView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
		}

		// Clickable rows react to taps through onTouch and onClick; typed rows only switch their
		// background on focus.
		if (item.clickable) {
			inputView.setOnClickListener(this);
			inputView.setOnTouchListener(this);
		} else {
			inputView.setOnFocusChangeListener(this);
		}

		// An inputType of 0 means the row keeps the input type from its layout.
		if (item.inputType != 0) {
			inputView.setInputType(item.inputType);
		}

		QTextView extra = itemView.findViewById(R.id.d4);
		if (extra != null && !TextUtils.isEmpty(item.subtitle)) {
			extra.setVisibility(View.VISIBLE);
			extra.setText(item.subtitle);
		}


		// The tag lets onItemClicked and the touch handler find the row from the tapped view.
		inputView.setTag(item);

		item.inputView = inputView;
		item.itemView = itemView;

		// inputView must be set before this call, because bindItemValue writes through
		// item.inputView.
		bindItemValue(item, reminderInfo);
		
		return itemView;
	}

	@Override
	public BaseTemplate createTemplate() {

        String title = BillUtils.getTypeName(reminderInfo);

        String positiveButton = resources.getString(R.string.bb);

        List<MenuItem> menuItems = new ArrayList<MenuItem>();
        menuItems.add(new MenuItem(positiveButton, 19, this));

        ButtonTemplate template = new ButtonTemplate(mContext, title, menuItems);

		// onClick compares against this button, so createTemplate must run before a confirm click
		// can be recognised.
		confirmButton = template.getButtonBar().getButton(0);
		
		return template;
	}
	
	/**
	 * Copies one field of the reminder into the row's text, chosen by the row key; a bill_type row
	 * has no branch and starts empty.
	 */
	private void bindItemValue(FormItem item, ReminderInfo data) {
		String key = item.key;
		if ("company".equals(key)) {
			
			item.inputView.setText(data.account.bankName);
			
		} else if ("account_name".equals(key)) {
			
			item.inputView.setText(data.account.accountName);
			
		} else if ("account_id".equals(key)) {
			
			String accountId = data.account.cardNumber;
			// A card number that is empty or zero leaves the field blank so the hint shows.
			if (!BillUtils.isEmptyOrZero(accountId)) {
				item.inputView.setText(accountId);
			}
			
		} else if ("mobile".equals(key)) {

			item.inputView.setText(data.account.mobile);
			
		} else if ("reminder_name".equals(key)) {
			
			item.inputView.setText(data.name);
			
		} else if ("payment_date".equals(key)) {

			// The date row shows a text built from the repeat settings, not a raw day number.
			item.inputView.setText(BillUtils.getRepeatDescription(data));
			
		} else if ("money".equals(key)) {
			
			float money = data.detail.amount;
			item.inputView.setText(CommonUtils.formatFloat(money));
			
		} else if ("note".equals(key)) {
			
			item.inputView.setText(data.note);

		}
	}

	/**
	 * Opens the picker for a clickable row; rows with other keys, or views with no FormItem tag,
	 * do nothing.
	 */
	private void onItemClicked(View view) {
		Object tag = view.getTag();
		if (tag == null || !(tag instanceof FormItem)) return;

		FormItem item = (FormItem) tag;
		String key = item.key;
		if ("company".equals(key)) {

			showCompanyPicker(item.inputView);

		} else if ("payment_date".equals(key)) {

			showDatePicker(item.inputView);
		} else if ("bill_type".equals(key)){
            showBillTypePicker(item.inputView);
        }
	}
	/**
	 * The listener stores the chosen bank id and name on the account and puts the display name in
	 * the row.
	 */
	private void showCompanyPicker(final TextView anchorView) {
		if (companyPickerShowing) {
			return;
		}
		
		AccountPickerDialog picker = new AccountPickerDialog(mContext, new AccountPickerDialog.AccountSelectListener() {
			
			@Override
			public void onAccountSelected(BankRegistry.BankEntry entry) {
				applyCompany(entry);
				anchorView.setText(entry.displayName);
			}
		});

		picker.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				companyPickerShowing = false;
			}
		});
		picker.show();
		companyPickerShowing = true;
    }
	
	/**
	 * Cards open the day picker in card mode; the picker is preset with the current repeat type
	 * and due text.
	 */
	private void showDatePicker(final TextView anchorView) {
		if (datePickerShowing) return;

        boolean isCard = billType == BillType.CREDITCARD || billType == BillType.DEBITCARD;
		final RepeatDayPickerDialog dlg = new RepeatDayPickerDialog(mContext, isCard, new RepeatDayPickerDialog.OnRepeatDaySelectedListener() {
			
			@Override
			public void onSelected(RepeatType repeatType, int day) {
				applyRepeat(repeatType, day);
				String text = BillUtils.getRepeatDescription(reminderInfo);
				anchorView.setText(text);
			}
		});
		dlg.setSelectedValues(reminderInfo.repeatType, BillUtils.getDueText(reminderInfo));
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				datePickerShowing = false;
			}
		});
		dlg.show();
		datePickerShowing = true;
	}
	
	/**
	 * Picking a type updates all three copies of the bill type and shows the name row only for
	 * CUSTOM. Unlike the other pickers, it has no guard flag.
	 */
	private void showBillTypePicker(final TextView anchorView) {
		PayModeDialog dlg = new PayModeDialog(mContext, false, new PayModeDialog.OnModeSelectedListener() {
			@Override
			public void onModeSelected(BillType mode, String title) {
				setBillType(mode);
				anchorView.setText(title);
				if (mode == BillType.CUSTOM) {
					reminderNameItem.itemView.setVisibility(View.VISIBLE);
				} else {
					reminderNameItem.itemView.setVisibility(View.GONE);
				}
			}
		});

		dlg.show();
	}

	private void applyCompany(BankRegistry.BankEntry bankEntry) {

        reminderInfo.account.bankId = bankEntry.bankId;
        reminderInfo.account.bankName = bankEntry.displayName;

	}
	
	/**
	 * Stores the repeat choice, then works out the next due time from it. A new reminder passes
	 * Long.MIN_VALUE instead of a stored due time. The bill month is rebuilt from the bank id and
	 * that due time.
	 */
	private void applyRepeat(RepeatType repeatType, int day) {

		reminderInfo.repeatType = repeatType;
		reminderInfo.repeatDay = String.valueOf(day);

		long oldDueTime = isNewReminder ? Long.MIN_VALUE : reminderInfo.detail.dueTime;
		long timeStamp = BillUtils.computeDueDateOfDay(oldDueTime, repeatType, day);
		reminderInfo.detail.dueTime = timeStamp;
		reminderInfo.detail.billMonth = BillUtils.buildYearMonth(reminderInfo.account.bankId, timeStamp, null);

	}

    /**
     * The reminder, its account and its detail each hold a bill type, and all are kept equal to
     * the page's own field.
     */
    private void setBillType(BillType billType) {
        this.billType = billType;
        reminderInfo.billType = billType;
        reminderInfo.account.billType = billType;
        reminderInfo.detail.billType = billType;
    }
	
	/**
	 * An empty message falls back to a generic string; focusing the field moves the user to the
	 * row that failed.
	 */
	private void showError(TextView view, String message) {
		if (TextUtils.isEmpty(message))
			message = resources.getString(R.string.b4);
		view.requestFocus();
        ToastHelper.show(mContext, message);
	}
	
	/**
	 * Checks rows in list order and copies typed values into reminderInfo as it goes. The first
	 * failing row shows its error and stops the loop, so values from rows before it may already be
	 * written. It saves only when every row passed, and returns whether the save succeeded.
	 */
	private boolean saveReminder() {
		
		boolean success = true;
		for (FormItem item: items) {
			
			String text = item.inputView.getText().toString();
			if ("bill_type".equals(item.key)) {
				if (billType == BillType.NONE) {
					success = false;
					String error = resources.getString(R.string.b5);
					showError(item.inputView, error);
					break;
				}
			} else if ("company".equals(item.key)) {
                
                if (BillUtils.isNullOrZero(reminderInfo.account.bankId)) {
                    success = false;
                    String error = resources.getString(R.string.b6);
                    showError(item.inputView, error);
                    break;
                }

                
            } else if ("account_name".equals(item.key)) {
				
				reminderInfo.account.accountName = text;
				
			} else if ("account_id".equals(item.key)) {
				
				// Spaces and dashes are removed first. Fewer than 4 digits fails, exactly 4 digits
				// is accepted without a further check, and longer numbers must pass
				// isValidCardNumber, so "1234" is stored and "12345" must validate.
				text = text.replace(" ", "").replace("-", "");
				if (text.length() < 4 ||
                        (text.length() > 4 && !CommonUtils.isValidCardNumber(text))) {
				    
					success = false;
					String error = resources.getString(R.string.b_);
					showError(item.inputView, error);
                    break;
				} else {
                    if (TextUtils.isEmpty(text)) {
                        text = "0";
                    }
					reminderInfo.account.cardNumber = text;
				}
				
			} else if ("mobile".equals(item.key)) {
				
				text = text.replace(" ", "").replace("-", "");
				// An empty mobile is accepted; otherwise it must pass isPhoneNumber after
				// stripping.
				if (TextUtils.isEmpty(text) || CommonUtils.isPhoneNumber(text)) {
					reminderInfo.account.mobile = text;
				} else {
					success = false;
					String error = resources.getString(R.string.ba);
					showError(item.inputView, error);
					break;
				}
			} else if ("reminder_name".equals(item.key)) {
				// The name row is checked even while hidden, but an empty name is rejected only
				// for CUSTOM bills.
				if (billType == BillType.CUSTOM && TextUtils.isEmpty(text)) {
					success = false;
					String error = resources.getString(R.string.b7);
					showError(item.inputView, error);
					break;
				} else {
					reminderInfo.name = text;
				}
			} 
			  else if ("payment_date".equals(item.key)) {
				
				// The date is required: a repeat type still at REPEAT_NONE fails.
				if (reminderInfo.repeatType == RepeatType.REPEAT_NONE) {
					success = false;
					String error = resources.getString(R.string.b8);
					showError(item.inputView, error);
					break;
                }
				
			} else if ("money".equals(item.key)) {
				
				float money;
				try {
					// A value above 9999999 returns false at once, leaving success untouched and
					// skipping the later rows.
					money = Float.parseFloat(text);
					if (money >  9999999) {
					    showError(item.inputView, resources.getString(R.string.b9));
					    return false;
					}
				} catch (Exception e) {
					// Empty or unparsable text stores 0, unless the stored amount is NaN (the only
					// float not equal to itself), in which case NaN is kept.
					money = (reminderInfo.detail.amount == reminderInfo.detail.amount) ? 0 : Float.NaN;
				}
				
				reminderInfo.detail.amount = money;
				
			} else if ("note".equals(item.key)) {
				
				reminderInfo.note = text;
				
			}
		}

		if (success) {
            // New non-card bills with an empty or zero card number get a generated id: the bill
            // type name, an underscore and the current time in milliseconds.
            if (reminderInfo.billType != BillType.CREDITCARD &&
                    reminderInfo.billType != BillType.DEBITCARD &&
                    BillUtils.isEmptyOrZero(reminderInfo.account.cardNumber) && isNewReminder) {
                StringBuilder accountIdBuilder = new StringBuilder();
                accountIdBuilder.append(reminderInfo.billType.name());
                accountIdBuilder.append("_").append(System.currentTimeMillis());
                reminderInfo.account.cardNumber = accountIdBuilder.toString();
            }

			// save
			BillService billService = BillService.getInstance();
			// Every saved reminder is marked NORMAL, whether it is new or edited.
			reminderInfo.reminderStatus = ReminderStatus.NORMAL;
            BillDetailInfo billDetailInfo = reminderInfo.detail;
            // The reminder is cleaned up and saved with detail set to null for debit cards.
            // The detail is put back afterwards, whatever the result, so the result intent still
            // carries it.
            if (reminderInfo.billType == BillType.DEBITCARD) {
                reminderInfo.detail = null; // debit cards are saved without bill details
            }
            // Called before the save, on the reminder after any debit-card detail has been
            // removed.
            billService.cleanupDeleted(reminderInfo);
			success = billService.saveReminder(reminderInfo, true, true);
            if (reminderInfo.billType == BillType.DEBITCARD) {
                reminderInfo.detail = billDetailInfo;
            }

			// A failed save shows a fixed toast, and the false result keeps the page open.
			if (!success) {
                ToastHelper.show(mActivity, "已有此账号");
			}
		}
		return success;
	}
	
	/**
	 * A confirm click saves and, on success, finishes with RESULT_OK. Any other view is treated as
	 * a row tap.
	 */
	@Override
	public void onClick(View view) {
		if (view == confirmButton) {
			if (saveReminder()) {
            // Save statistics are sent only for new reminders; credit cards send one extra event.
            if (isNewReminder) {
                // statistics
                StatReporter.reportWithParam(resources.getPluginContext(), 263194, reminderInfo.billType.name(), 4);
                if (reminderInfo.billType == BillType.CREDITCARD) {
                    StatReporter.report(PluginInstance.getInstance().getPluginContext(), 264762, 4);
                }
            }

				finishWithResult(Activity.RESULT_OK);
			}
		} else {
			onItemClicked(view);
		}
	}

    /**
     * Runs the row action on finger-up and returns true, which consumes every touch event. A tap
     * therefore reaches onItemClicked through this method, not through the view's own click
     * handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            onItemClicked(v);
            v.requestFocus();
        }
        
        return true;
    }
	
	/**
	 * The edited reminder goes back in the "reminder_info" extra, the same key loadIntentData
	 * reads, so the caller can reuse the key.
	 */
	private void finishWithResult(int resultCode) {
		Intent intent = new Intent();
		intent.putExtra("reminder_info", reminderInfo);
		mActivity.setResult(resultCode, intent);
		mActivity.finish();
	}
	
	/**
	 * Swaps the background of a typed field's parent row between two drawables as focus arrives
	 * and leaves.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		ViewParent parent = view.getParent();
		if (parent != null && parent instanceof View) {
			int id = hasFocus ? R.drawable.v : R.drawable.u; 
			((View) parent).setBackgroundResource(id);
		}
	}
	
	/**
	 * One form row: the key picks the bind, click and validation branch, and inputView and
	 * itemView are filled by createItemView.
	 */
	private static class FormItem {
		public int iconRes;
		public int hintRes;
		public boolean clickable;
		public String key;
		public TextView inputView;
		public int inputType;
		public String subtitle;
		public View itemView;
	}
}

/*
 * Static helpers that turn a bill reminder (ReminderInfo with its optional BillDetailInfo and
 * account) into display text, icon resource ids, due-date timestamps and day counts. A due date
 * comes from the detail's dueTime when set; otherwise repeatDay or remindTime is fed through
 * computeNextDueDate and computeMonthlyDueTime. Day counts, interest and labels all build on
 * getDueTimeMillis and daysUntilDate. Card statement cycles come from the BankRegistry entry's
 * limit via getCycleStartMillis and getMonthRange. The class keeps no fields: time-based methods
 * read System.currentTimeMillis and work on fresh default-zone Calendar instances, and text comes
 * from PluginInstance resources.
 */
package alice;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;

import alice.BankRegistry.BankEntry;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.model.BillAccountInfo;
import com.tencent.qqpimsecure.plugin.alice.model.BillDetailInfo;
import com.tencent.qqpimsecure.plugin.alice.model.BillStatus;
import com.tencent.qqpimsecure.plugin.alice.model.BillType;
import com.tencent.qqpimsecure.plugin.alice.model.Currency;
import com.tencent.qqpimsecure.plugin.alice.model.ExpenseCategory;
import com.tencent.qqpimsecure.plugin.alice.model.PaymentChannel;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderInfo;
import com.tencent.qqpimsecure.plugin.alice.model.RepeatType;
import com.tencent.qqpimsecure.plugin.alice.model.TransactionType;
import com.tencent.qqpimsecure.plugin.alice.model.WxPlanRepayInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import uilib.components.ToastHelper;

public class BillUtils {
	/**
	 * NaN stands for an unknown amount when the reminder has no detail. Callers test it with x !=
	 * x, since NaN is the only float unequal to itself.
	 */
	public static float getBillAmount(ReminderInfo reminder) {
		return reminder.detail != null ? reminder.detail.amount : Float.NaN;
	}

	/**
	 * NaN yields the R.string.a9 text. Any other value is formatted by CommonUtils.formatFloat
	 * with the R.string.c text appended, the same result getAmountText gives for a reminder's
	 * amount.
	 */
	public static String formatAmount(float billAmount){
		PluginInstance plugin = PluginInstance.getInstance();
		if(billAmount != billAmount){//Float.NaN不等于自身
			return plugin.getString(R.string.a9);
		}else{
			String currency = plugin.getString(R.string.c);
			return CommonUtils.formatFloat(billAmount) + currency;
		}
	}

	/**
	 * Credit card and mortgage share one string, and the three utility services share another.
	 * CUSTOM sets its string, falls through into the empty cases and keeps it. DEBITCARD and NONE
	 * return an empty string. getTypeSubtitle and getTypeDetail use the same grouping with their
	 * own resources.
	 */
	public static String getTypeTitle(ReminderInfo reminder) {
		PluginInstance plugin = PluginInstance.getInstance();
		String title = "";
		switch (reminder.billType) {
		case CREDITCARD:
		case MORTGAGE:
			title = plugin.getString(R.string.k);
			break;

		case ELECTRICITYSERVICE:
		case GASSERVICE:
		case WATERSERVICE:
			title = plugin.getString(R.string.l);
			break;

		case CUSTOM:
			title = plugin.getString(R.string.m);
		case DEBITCARD:
		case NONE:
		default:
			break;
		}
		return title;
	}

	public static String getTypeSubtitle(ReminderInfo reminder) {
		PluginInstance plugin = PluginInstance.getInstance();
		String subtitle = "";
		switch (reminder.billType) {
		case CREDITCARD:
		case MORTGAGE:
			subtitle = plugin.getString(R.string.o);
			break;

		case ELECTRICITYSERVICE:
		case GASSERVICE:
		case WATERSERVICE:
			subtitle = plugin.getString(R.string.p);
			break;

		case CUSTOM:
			subtitle = plugin.getString(R.string.q);
		case DEBITCARD:
		case NONE:
		default:
			break;
		}
		return subtitle;
	}

	public static String getTypeDetail(ReminderInfo reminder) {
		PluginInstance plugin = PluginInstance.getInstance();
		String detail = "";
		switch (reminder.billType) {
		case CREDITCARD:
		case MORTGAGE:
			detail = plugin.getString(R.string.r);
			break;

		case ELECTRICITYSERVICE:
		case GASSERVICE:
		case WATERSERVICE:
			detail = plugin.getString(R.string.s);
			break;

		case CUSTOM:
			detail = plugin.getString(R.string.t);
		case DEBITCARD:
		case NONE:
		default:
			break;
		}
		return detail;
	}

	/**
	 * Uses daysUntilDate's count of local midnights. 0 and 1 get fixed words and other counts a
	 * number. A past day shows its absolute value, so -3 prints 3 in the past-form text.
	 */
	public static String formatDaysFromToday(long time) {
		int daysFromToday = daysUntilDate(time);
		if (daysFromToday == 0) {
			return "今天";
		}

		if (daysFromToday == 1) {
			return "明天";
		}

		if (daysFromToday > 0) {
			return String.format("还剩%1$d天", daysFromToday);
		} else {
			return String.format("已过%1$d天", -daysFromToday);
		}
	}

	/**
	 * With fromChineseCal, offsets of ±1 and ±2 use single-word forms. Without it they use the
	 * numbered form, so 2 becomes the "2天后" text. Counts beyond ±2 are always numbered, and 0 has
	 * one word in both modes.
	 */
	public static String formatDayOffset(long date, boolean fromChineseCal) {
		int days = daysUntilDate(date);
		if (days > 2) {
			return String.format("%1$d天后", days);
		}

		if (days == 2) {
			return fromChineseCal ? "后天" : "2天后";
		}

		if (days == 1) {
			return fromChineseCal ? "明天" : "1天后";
		}

		if (days == 0) {
			return "今天";
		}

		if (days == -1) {
			return fromChineseCal ? "昨天" : "1天前";
		}

		if (days == -2) {
			return fromChineseCal ? "前天" : "2天前";
		}

		return String.format("%1$d天前", -days);
	}

	//和今天比较， 返回 0表示今天，负数表示过去的日子，正数表示未来的日子
	public static int daysUntilDate(long date) {
		long now = System.currentTimeMillis();
		// Both instants are cut to whole local days, so this counts local midnights between now
		// and date: a bill due at 23:59:59 today gives 0 at any hour of today.
		return (int) ( CommonUtils.getDayIndex(date) - CommonUtils.getDayIndex(now) );
	}

	/**
	 * Same day-index difference as daysUntilDate with the sign reversed: a date three local days
	 * ago gives 3.
	 */
	public static int daysSinceDate(long date) {
		long now = System.currentTimeMillis();
		return (int) ( CommonUtils.getDayIndex(now) - CommonUtils.getDayIndex(date) );
	}

	/**
	 * Only fromChineseCal adds the relative-day text from formatDayOffset, in full-width brackets
	 * after the month and day.
	 */
	public static String formatDateWithOffset(ReminderInfo reminder,
			boolean fromChineseCal) {
		long due = getDueTimeMillis(reminder);

		SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
		if (fromChineseCal){
			String offset = formatDayOffset(due, true);
			return new StringBuilder().append(dateFormat.format(new Date(due)))
					.append("（").append(offset).append("）").toString();
		} else {
			return dateFormat.format(new Date(due));
		}
	}

	/**
	 * Same as formatDateWithOffset with the MM.dd pattern. withFuzzy appends formatDaysFromToday's
	 * text, which numbers every day after tomorrow.
	 */
	public static String formatShortDate(ReminderInfo reminder, boolean withFuzzy) {
		long due = getDueTimeMillis(reminder);

		SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd");
		if (withFuzzy) {
			String fuzzy = formatDaysFromToday(due);
			return new StringBuilder().append(dateFormat.format(new Date(due)))
					.append("（").append(fuzzy).append("）").toString();
		} else {
			return dateFormat.format(new Date(due));
		}
	}

	public static int getReminderIcon(ReminderInfo reminder) {
		return getTypeIcon(reminder.billType, reminder.account);
	}

	/**
	 * Card types take the icon of the bank found by account.bankId, passing null when there is no
	 * account. They fall back to d0 when the registry returns no entry. NONE gives 0.
	 */
	public static int getTypeIcon(BillType billType, BillAccountInfo account) {
		int resId = 0;
		switch (billType) {
		case CREDITCARD:
		case DEBITCARD:
			BankEntry accInfo = BankRegistry.getInstance().findById(
					account != null ? account.bankId : null);
			resId = ( accInfo != null ? accInfo.iconRes
					: R.drawable.d0 /* default account icon */);
			break;

		case MORTGAGE:
			resId = R.drawable.d4;
			break;

		case ELECTRICITYSERVICE:
			resId = R.drawable.d2;
			break;

		case GASSERVICE:
			resId = R.drawable.d3;
			break;

		case WATERSERVICE:
			resId = R.drawable.d5;
			break;

		case CUSTOM:
			resId = R.drawable.d1;
			break;

		case NONE:
			resId = 0;
			break;
		}

		return resId;
	}

	/**
	 * Only the utility, mortgage and custom types have a small icon. Card types and NONE reach the
	 * default branch and give 0.
	 */
	public static int getSmallIcon(ReminderInfo reminder) {
		int icon = 0;
		switch (reminder.billType) {
			case ELECTRICITYSERVICE:
				icon = R.drawable.cl;
				break;
			case WATERSERVICE:
				icon = R.drawable.cu;
				break;
			case GASSERVICE:
				icon = R.drawable.cm;
				break;
			case MORTGAGE:
				icon = R.drawable.cn;
				break;
			case CUSTOM:
				icon = R.drawable.cj;
				break;
			default:
				break;

		}
		return icon;
	}

	public static String getReminderTitle(ReminderInfo reminder) {
		return buildTypeLabel(reminder, reminder.billType, reminder.account);
	}

	/**
	 * A card title joins the bank's displayName with the card-type suffix. The entry whose bankId
	 * is "u" gets the suffix alone. reminder is read only in the CUSTOM case, where the reminder's
	 * own name is the title. NONE returns an empty string.
	 */
	public static String buildTypeLabel(ReminderInfo reminder, BillType billType,
			BillAccountInfo account) {
		String title = "";
		PluginInstance plugin = PluginInstance.getInstance();
		BankEntry accInfo;
		switch (billType) {
		case CREDITCARD:
			accInfo = BankRegistry.getInstance().findById(
					account != null ? account.bankId : null);
			title = accInfo.bankId.equals("u") ? plugin.getString(R.string.be)
					: (accInfo.displayName + plugin.getString(R.string.be));
			break;

		case DEBITCARD:
			accInfo = BankRegistry.getInstance().findById(
					account != null ? account.bankId : null);
			title = accInfo.bankId.equals("u") ? plugin.getString(R.string.bf)
					: (accInfo.displayName + plugin.getString(R.string.bf));
			break;

		case MORTGAGE:
			title = plugin.getString(R.string.bj);
			break;

		case ELECTRICITYSERVICE:
			title = plugin.getString(R.string.bh);
			break;

		case GASSERVICE:
			title = plugin.getString(R.string.bi);
			break;

		case WATERSERVICE:
			title = plugin.getString(R.string.bg);
			break;

		case CUSTOM:
			title = reminder.name;
			break;

		case NONE:
			break;
		}

		return title;
	}

	/**
	 * Unlike getTypeTitle, every listed type gets a name, and CUSTOM and NONE share one string.
	 */
	public static String getTypeName(ReminderInfo reminder) {
		String title = "";
		PluginInstance plugin = PluginInstance.getInstance();
		switch (reminder.billType) {
		case CREDITCARD:
			title = plugin.getString(R.string.w);
			break;

		case DEBITCARD:
			title = plugin.getString(R.string.x);
			break;

		case MORTGAGE:
			title = plugin.getString(R.string.a1);
			break;

		case ELECTRICITYSERVICE:
			title = plugin.getString(R.string.z);
			break;

		case GASSERVICE:
			title = plugin.getString(R.string.a0);
			break;

		case WATERSERVICE:
			title = plugin.getString(R.string.y);
			break;

		case CUSTOM:
		case NONE:
			title = plugin.getString(R.string.a2);
			break;
		}
		return title;
	}

	// cycleStr 为1到12的月份时直接使用，否则取账单周期开始的月份
	public static String buildYearMonth(String bankId, long timestamp,
			String cycleStr) {
		// The year always comes from the cycle start found by getCycleStartMillis, even when
		// cycleStr supplies the month. A timestamp of 0 or less gives cycle start 0, which is the
		// epoch's year and month in local time.
		long cyclestart = getCycleStartMillis(bankId, timestamp);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(cyclestart);
		String yearStr = Integer.toString(c.get(Calendar.YEAR));
		boolean useCycleStartMonth = true;
		// A null or non-numeric cycleStr throws inside the try, and the exception is swallowed, so
		// useCycleStartMonth stays true. "13" or "0" also fall back. A valid cycleStr is copied as
		// written, so "03" stays "03", while the fallback gives "3".
		try {
			int month = Integer.parseInt(cycleStr);
			useCycleStartMonth = month < 1 || month > 12;
		} catch (Exception e) {
		}
		String monthStr = useCycleStartMonth ? Integer.toString(c
				.get(Calendar.MONTH) + 1) : cycleStr;
		return yearStr + "." + monthStr;
	}

	public static String getEmptyHint(ReminderInfo reminder) {
		PluginInstance plugin = PluginInstance.getInstance();
		return plugin.getString(R.string.a_);
	}

	/**
	 * Formats the day text from getDueText into the repeat type's pattern. An empty day text, or a
	 * repeat type other than the three monthly kinds, gives an empty string.
	 */
	public static String getRepeatDescription(ReminderInfo reminder) {
		String repeatStr = "";
		Resources res = PluginInstance.getInstance().getResources();
		String dayStr = getDueText(reminder);
		if (TextUtils.isEmpty(dayStr)) {
			return repeatStr;
		}

		switch (reminder.repeatType) {
		case REPEAT_EVERY_SINGLE_MONTH:
			repeatStr = res.getString(R.string.ab, dayStr);
			break;

		case REPEAT_EVERY_ODD_MONTH:
			repeatStr = res.getString(R.string.ac, dayStr);
			break;

		case REPEAT_EVERY_EVEN_MONTH:
			repeatStr = res.getString(R.string.ad, dayStr);
			break;

		default:
			break;
		}
		return repeatStr;
	}

	/**
	 * Covers the same three repeat types as getRepeatDescription. Any other type maps to an empty
	 * string.
	 */
	public static String getRepeatLabel(RepeatType repeatType) {
		String repeatStr = "";
		switch (repeatType) {
		case REPEAT_EVERY_SINGLE_MONTH:
			repeatStr = "每月";
			break;

		case REPEAT_EVERY_ODD_MONTH:
			repeatStr = "单月";
			break;

		case REPEAT_EVERY_EVEN_MONTH:
			repeatStr = "双月";
			break;

		default:
			break;
		}
		return repeatStr;
	}

	public static boolean isPaid(ReminderInfo reminder) {
		return isDetailPaid(reminder.detail);
	}

	/**
	 * A null detail counts as status NONE, so it is never paid.
	 */
	public static boolean isDetailPaid(BillDetailInfo billDetail) {
		BillStatus status = billDetail != null ? billDetail.status
				: BillStatus.NONE;
		return status == BillStatus.PAID;
	}

	//dueDateStr can be in 'yyyy-MM-dd' or 'MM-dd' format; for 'MM-dd' the year is derived from objDate
	public static long parseDueDate(long objDate, String dueDateStr) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		try {
			// A string shorter than ten characters is taken as MM-dd and gets a year chosen around
			// objDate's month. A due month up to three months on is taken as upcoming, and one
			// more than three months ahead as last year's. With objDate in November, "01-05" gives
			// 13-11=2, so next year. With objDate in January, "12-05" is 11 ahead, so the previous
			// year, and "03-05" is 2 ahead, so the same year.
			if (dueDateStr.length() < "yyyy-MM-dd".length()) {
				String[] items = dueDateStr.split("-");
				int dueMonth = Integer.parseInt(items[0]);
				int month = getMonth(objDate);
				String year = null;
				if (dueMonth >= month && dueMonth - month <= 3) {
					year = Integer.toString(getYear(objDate));
				} else if (dueMonth > month && dueMonth - month > 3) {
					year = Integer.toString(getYear(objDate) - 1);
				} else if (dueMonth < month) {
					dueMonth += 12;
					year = dueMonth - month <= 3 ? Integer
							.toString(getYear(objDate) + 1) : Integer
							.toString(getYear(objDate));
				} else {
					year = Integer.toString(getYear(objDate));
				}
				dueDateStr = year + "-" + dueDateStr;
			}
			// Every parsed date is pinned to 23:59:59 local time, the last second of the due day.
			// A null, malformed or unparsable string is caught and gives 0.
			Date date = dateFormat.parse(dueDateStr + " 23:59:59");
			return date.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0L;
	}

	//objDate 所在月份的 dueDay（不超过当月天数）；objDate 未设置时取下一个还款日
	public static long computeDueDateOfDay(long objDate, RepeatType repeatType,
			int dueDay) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// Without a reference date, the next due date from now is used instead, and that path
		// honours repeatType. With a reference date, repeatType is ignored.
		if (objDate <= 0) {
			return computeNextDueDate(System.currentTimeMillis(),
					repeatType, String.valueOf(dueDay));
		}
		try {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(objDate);
			int year = c.get(Calendar.YEAR);
			int month = 1 + c.get(Calendar.MONTH);
			// dueDay is clamped to the reference month's length. dueDay 31 with objDate in a
			// 30-day month gives the 30th at 23:59:59.
			int maxDay = c.getActualMaximum(c.DATE);
			return dateFormat.parse(
					year
							+ "-"
							+ month
							+ "-"
							+ ( dueDay > maxDay ? maxDay
									: dueDay ) + " 23:59:59")
					.getTime();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0L;
	}

	//隐藏最后一个字符
	public static String maskLastChar(String number) {
		// null, empty and one-character strings come back unchanged. "1234" becomes "123*".
		if (TextUtils.isEmpty(number) || number.length() < 2) {
			return number;
		}
		return number.subSequence(0, number.length() - 1) + "*";
	}

	/**
	 * The visible tail is the last length%4 characters, or 4 when the length is a multiple of 4.
	 * It is left-padded with '*' to four and put after three masked groups. A 19-character number
	 * keeps its last 3, so "901" shows as "**** **** **** *901", and a 16-character one keeps 4.
	 * Empty, null and "0" give an empty string.
	 */
	public static String maskCardNumber(String cardNumber) {
		if (isEmptyOrZero(cardNumber)) {
			return "";
		}

		int mod = cardNumber.length() % 4;
		int maskCount = 4;
		if (mod != 0) {
			maskCount = mod;
		}
		cardNumber = cardNumber.substring(cardNumber.length()
				- maskCount);
		if (cardNumber.length() == 3) {
			cardNumber = "*" + cardNumber;
		} else if (cardNumber.length() == 2) {
			cardNumber = "**" + cardNumber;
		} else if (cardNumber.length() == 1) {
			cardNumber = "***" + cardNumber;
		}
		cardNumber = "**** **** **** " + cardNumber;
		return cardNumber;
	}

	/**
	 * Same tail rule as maskCardNumber, without masking: 18 characters give the last 2 and 16 give
	 * the last 4. buildFullLabel uses it for card titles.
	 */
	public static String getTrailingGroup(String str) {
		if (isEmptyOrZero(str)) {
			return "";
		}

		int mod = str.length() % 4;
		int maskCount = 4;
		if (mod != 0) {
			maskCount = mod;
		}
		return str.substring(str.length() - maskCount);
	}

	/**
	 * Strings of four characters or fewer, and null or empty ones, are returned as given.
	 */
	public static String getLastFourChars(String centerStr) {
		if (TextUtils.isEmpty(centerStr)) {
			return centerStr;
		}

		int length = centerStr.length();
		if (length > 4) {
			centerStr = centerStr.substring(length - 4, length);
		}
		return centerStr;
	}

	/**
	 * The single string "0" counts as empty alongside null and "". isNullOrZero applies the same
	 * test.
	 */
	public static boolean isEmptyOrZero(String str) {
		return TextUtils.isEmpty(str) || "0".equals(str);
	}

	public static boolean isNullOrZero(String str) {
		return TextUtils.isEmpty(str) || "0".equals(str);
	}

	/**
	 * clear() drops every field, including the time of day, so the set date resolves to local
	 * midnight at the start of today. Any instant from then on returns true.
	 */
	public static boolean isOnOrAfterToday(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		c.clear();
		c.set(year, month, day);
		return time >= c.getTimeInMillis();
	}

	public static String getDueText(ReminderInfo reminder) {
		// Priority: the detail's dueTime, then repeatDay used as the day text, then the day of month
		// of remindTime.
		return reminder.detail != null && reminder.detail.dueTime != Long.MIN_VALUE ? String.valueOf(CommonUtils.getDayOfMonth(reminder.detail.dueTime)) : (!TextUtils.isEmpty(reminder.repeatDay)) ? reminder.repeatDay : String.valueOf(CommonUtils.getDayOfMonth(reminder.remindTime));
	}

	public static long getDueTimeMillis(ReminderInfo reminder) {
		long dueTimeMillis = 0;
		long now = System.currentTimeMillis();
		// Long.MIN_VALUE marks an unset dueTime. Without a detail time, the due date is derived
		// from repeatDay or remindTime. If neither is set, 0 is returned, meaning no due date.
		if (reminder.detail != null && reminder.detail.dueTime != Long.MIN_VALUE) {
			dueTimeMillis = reminder.detail.dueTime;
		} else if (!TextUtils.isEmpty(reminder.repeatDay) || reminder.remindTime > 0L) {
			String dayStr = getDueText(reminder);
			// The next occurrence is counted from now, so the same reminder yields a later date
			// once its day has passed.
			dueTimeMillis = computeNextDueDate(now, reminder.repeatType, dayStr);
		}
		return dueTimeMillis;
	}

	/**
	 * dueDay is clamped to this month's length before the passed test, so dueDay 31 on the 30th of
	 * a 30-day month counts as today. A dayStr that is not an integer throws NumberFormatException
	 * out of this method.
	 */
	public static long computeNextDueDate(long now, RepeatType repeatType,
			String dayStr) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		int year = c.get(Calendar.YEAR);
		int month = 1 + c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int maxDay = c.getActualMaximum(Calendar.DATE);
		int dueDay = Integer.parseInt(dayStr);
		int clampedDueDay = dueDay > maxDay ? maxDay : dueDay;
		// The due day itself has not passed, because the due time is 23:59:59 of that day.
		boolean dayPassed = (clampedDueDay < day);
		int monthOffset = 0;
		// Monthly repeats use this month unless the day has passed, then next month. For example,
		// dueDay 15 on the 20th gives offset 1, the 15th of next month.
		if (repeatType == RepeatType.REPEAT_EVERY_SINGLE_MONTH) {//每月
			if (dayPassed) {
				monthOffset = 1;
			}

			return computeMonthlyDueTime(now, year, month, day, dueDay, clampedDueDay,
					monthOffset);

		} else { // 单月或双月
			// Odd and even repeats move to the next month of the right parity. In April, ODD gives
			// May (offset 1) whatever the day. EVEN gives April 15 if that day has not passed, or
			// June (offset 2) once it has. Repeat types other than the three keep offset 0, which
			// is this month.
			if (month % 2 == 0) {//偶数月
				if (repeatType == RepeatType.REPEAT_EVERY_ODD_MONTH) {
					monthOffset = 1;  //下个单月还款
				} else if (repeatType == RepeatType.REPEAT_EVERY_EVEN_MONTH) {
					if (dayPassed) {//已过还款日，下一个双数月还款
						monthOffset = 2;
					}
				}
			} else {//奇数月
				if (repeatType == RepeatType.REPEAT_EVERY_EVEN_MONTH) {//下个双月还款
					monthOffset = 1;
				} else if (repeatType == RepeatType.REPEAT_EVERY_ODD_MONTH) {
					if (dayPassed) {//已过还款日，下一个单数月还款
						monthOffset = 2;
					}
				}
			}
			return computeMonthlyDueTime(now, year, month, day, dueDay, clampedDueDay,
					monthOffset);

		}
	}

	/**
	 * Offset 0 uses the clamped day in the current month. A positive offset reaches at most month
	 * 14, so one wrap of 12 suffices: December plus 2 becomes February of the next year.
	 */
	private static long computeMonthlyDueTime(long now, int year, int month,
			int day, int dueDay, int clampedDueDay, int monthOffset) {
		try {
			long dueTime;
			if (monthOffset > 0) {
				int newMonth = month + monthOffset;
				if (newMonth > 12) {
					newMonth -= 12;
					year = year + 1;
				}
				Date date = new SimpleDateFormat("yyyy-MM").parse(year + "-"
						+ newMonth);

				Calendar c = Calendar.getInstance();
				c.setTime(date);
				// The unclamped dueDay is clamped again to the target month. dueDay 31 moved into
				// a 28-day February lands on the 28th, and moved into a 31-day month it keeps 31.
				int maxDayOfMonth = c.getActualMaximum(Calendar.DATE);
				dueDay = dueDay > maxDayOfMonth ? maxDayOfMonth : dueDay;

				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date dueDate = dateFormat.parse(
						year + "-" + newMonth + "-" + dueDay + " 23:59:59"
				);
				dueTime = dueDate.getTime();
			} else {
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date dueDate = dateFormat.parse(
						year + "-" + month + "-" + clampedDueDay + " 23:59:59");
				dueTime = dueDate.getTime();
			}

			// A negative instant, or any parse failure, is reported as 0, the value callers treat
			// as no due date.
			return dueTime >= 0 ? dueTime : 0L;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0L;
	}

	public static String getAmountText(ReminderInfo reminder) {
		PluginInstance plugin = PluginInstance.getInstance();
		float billAmount = getBillAmount(reminder);
		if (billAmount != billAmount) {//Float.NaN不等于自身
			return plugin.getString(R.string.a9);
		} else {
			String currency = plugin.getString(R.string.c);
			return CommonUtils.formatFloat(billAmount) + currency;
		}
	}

	/**
	 * Puts the R.string.d text before the number instead of appending the R.string.c suffix. NaN
	 * still gives the R.string.a9 text.
	 */
	public static String getAmountTextWithPrefix(ReminderInfo reminder) {
		PluginInstance plugin = PluginInstance.getInstance();
		float billAmount = getBillAmount(reminder);
		if (billAmount != billAmount) {//Float.NaN不等于自身
			return plugin.getString(R.string.a9);
		} else {
			return plugin.getString(R.string.d) + CommonUtils.formatFloat(billAmount);
		}
	}

	public static String formatDateTime(long millis) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("M-d HH:mm");
		Date date = new Date(millis);
		return dateFormat.format(date);
	}

	/**
	 * The string is an ordinal into ExpenseCategory.values(). Null, non-numeric, negative or too
	 * large input throws inside the try and maps to NONE. parseCurrency, parseTradeType and
	 * parseChannel follow the same rule, and parseChannel also reads its argument as a number.
	 */
	public static ExpenseCategory parseCategory(String enumNumValue) {
		ExpenseCategory category;
		try {
			int val = Integer.parseInt(enumNumValue);
			category = ExpenseCategory.values()[val];
		} catch (Exception e) {
			category = ExpenseCategory.NONE;
		}
		return category;
	}

	public static Currency parseCurrency(String enumNumValue) {
		Currency val;
		try {
			int index = Integer.parseInt(enumNumValue);
			val = Currency.values()[index];
		} catch (Exception e) {
			val = Currency.NONE;
		}
		return val;
	}

	public static TransactionType parseTradeType(String enumNumValue) {
		TransactionType val;
		try {
			int index = Integer.parseInt(enumNumValue);
			val = TransactionType.values()[index];
		} catch (Exception e) {
			val = TransactionType.NONE;
		}
		return val;
	}

	public static PaymentChannel parseChannel(String enumName){
		PaymentChannel val;
		try{
			int index = Integer.parseInt(enumName);
			val = PaymentChannel.values()[index];
		}catch(Exception e){
			val = PaymentChannel.NONE;
		}
		return val;
	}

	/**
	 * The cycle start is objDate moved back by the bank entry's limit days. When objDate's day is
	 * past limit, the step stays in the same month and is done in fixed 24-hour days. Otherwise
	 * the date is rebuilt in the previous month. For example, March 5 with limit 10 gives dayDiff
	 * -5, and a 28-day February gives date 23, ten days earlier.
	 */
	public static long getCycleStartMillis(String bank, long objDate) {
		if (objDate <= 0) {
			return 0;
		}
		BankEntry accountInfo = BankRegistry.getInstance().findById(bank);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(objDate);
		int currentMonth = c.get(Calendar.MONTH);
		int currentDay = c.get(Calendar.DAY_OF_MONTH);
		int dayDiff = currentDay - accountInfo.limit;
		// Moving to day 1 before changing the month keeps a day such as the 31st from overflowing
		// past the shorter previous month.
		c.set(Calendar.DAY_OF_MONTH, 1);
		if ( dayDiff >= 1 ) {
			return objDate
					- ( accountInfo.limit * DateUtils.DAY_IN_MILLIS );
		} else {
			if (currentMonth == 0) {//一月
				c.set(Calendar.MONTH, 11);
				c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 1);
			} else {
				c.set(Calendar.MONTH, currentMonth - 1);
			}

			// The previous month's own length, so the result is objDate less limit days. A DATE
			// below 1 is rolled into the month before by the lenient Calendar.
			int lastMonthDays = c.getActualMaximum(Calendar.DATE);
			// An entry with enabled false uses a fixed 30-day month instead of the real length.
			// Only date fields change, so objDate's time of day is kept.
			c.set(Calendar.DATE, accountInfo.enabled ?
					( dayDiff + lastMonthDays )
					: ( dayDiff + 30 ));
			return c.getTimeInMillis();
		}
	}

	/**
	 * Returns the day of month of getCycleStartMillis. objDate 0 or less gives 0, which
	 * daysSinceBillDay reads as no date.
	 */
	public static int getCycleDay(String bank, long objDate) {
		if (objDate <= 0) {
			return 0;
		}
		long cycleStartMillis = getCycleStartMillis(bank, objDate);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(cycleStartMillis);
		return c.get(Calendar.DATE);
	}

	/**
	 * With a statement day, the range runs from the day after it in the previous month, at
	 * 00:00:00.000, to the statement day itself at 23:59:59.999. For example, month 3 with
	 * statementDay 5 gives February 6 to March 5. month is 1-based here and is converted to
	 * Calendar's 0-based month.
	 */
	public static Pair<Long, Long> getMonthRange(String bank, int year,
			int month, int statementDay) {
		if (statementDay <= 0) {//账单日未设置时按自然月
			return CommonUtils.getMonthRange(year, month);
		} else {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, month - 1);
			c.set(Calendar.DAY_OF_MONTH, statementDay);
			c.set(Calendar.HOUR_OF_DAY, 23);
			c.set(Calendar.MINUTE, 59);
			c.set(Calendar.SECOND, 59);
			c.set(Calendar.MILLISECOND, 999);
			long billMonthEnd = c.getTimeInMillis();
			// January's previous month is December of year - 1.
			if (month == 1) {
				c.set(Calendar.MONTH, 11);
				c.set(Calendar.YEAR, year - 1);
			} else {
				c.set(Calendar.MONTH, month - 2);
			}
			// A day past the previous month's end is rolled forward by the lenient Calendar.
			c.set(Calendar.DAY_OF_MONTH, statementDay + 1);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			return new Pair<Long, Long>(c.getTimeInMillis(), billMonthEnd);
		}
	}

	/**
	 * Natural calendar month only, with no statement day.
	 */
	public static Pair<Long, Long> getMonthRangeByYearMonth(int year, int month) {
		return CommonUtils.getMonthRange(year, month);
	}

	/**
	 * Both ends use the M月d日 pattern, with no zero padding.
	 */
	public static Pair<String, String> formatDateRange(long start, long end) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("M月d日");
		String startStr = dateFormat.format(new Date(start));
		String endStr = dateFormat.format(new Date(end));
		return new Pair<String, String>(startStr, endStr);
	}

	public static int getYear(long dtLong) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dtLong);

		return c.get(Calendar.YEAR);
	}

	/**
	 * Returns a 1-based month, unlike Calendar.MONTH. getYear, getDayOfMonth and getDayOfWeek
	 * return the default-zone fields as they are.
	 */
	public static int getMonth(long dtLong) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dtLong);

		return 1 + c.get(Calendar.MONTH);
	}

	public static int getDayOfMonth(long dtLong) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dtLong);
		return c.get(Calendar.DAY_OF_MONTH);
	}

	public static int getDayOfWeek(long dtLong) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dtLong);
		return c.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * Categories without a case, NONE included, share the default name.
	 */
	public static String getCategoryName(ExpenseCategory category) {
		String categoryName;
		switch (category) {
		case FOOD:
			categoryName = PluginInstance.getInstance().getString(R.string.eq);
			break;
		case HOUSING:
			categoryName = PluginInstance.getInstance().getString(R.string.er);
			break;
		case TRANSPORTATION:
			categoryName = PluginInstance.getInstance().getString(R.string.es);
			break;
		case CLOTHING:
			categoryName = PluginInstance.getInstance().getString(R.string.ep);
			break;
		default:
			categoryName = PluginInstance.getInstance().getString(R.string.eo);
			break;
		}
		return categoryName;
	}

	/**
	 * NONE and channels without a case give an empty string rather than a resource.
	 */
	public static String getChannelName(PaymentChannel channel) {
		String name;
		switch (channel) {
		case POS:
			name = PluginInstance.getInstance().getString(R.string.et);
			break;

		case ALIPAY:
			name = PluginInstance.getInstance().getString(R.string.eu);
			break;

		case TENPAY:
			name = PluginInstance.getInstance().getString(R.string.ev);
			break;

		case NONE:
		default:
			name = "";
			break;
		}
		return name;
	}

	public static String getTradeTypeName(TransactionType tradeType) {
		String name;
		switch (tradeType) {
		case CONSUMPTION:
			name = PluginInstance.getInstance().getString(R.string.ey);
			break;

		case PAYMENT:
			name = PluginInstance.getInstance().getString(R.string.ew);
			break;

		case TRANSFEROUT:
			name = PluginInstance.getInstance().getString(R.string.ex);
			break;

		case NONE:
		default:
			name = "";
			break;
		}
		return name;
	}

	/**
	 * Same grouping as getCategoryName, with aj as the fallback icon.
	 */
	public static int getCategoryIcon(ExpenseCategory category) {
		int icon;
		switch (category) {
		case FOOD:
			icon = R.drawable.ak;
			break;
		case HOUSING:
			icon = R.drawable.ai;
			break;
		case TRANSPORTATION:
			icon = R.drawable.al;
			break;
		case CLOTHING:
			icon = R.drawable.ah;
			break;
		default:
			icon = R.drawable.aj;
			break;
		}
		return icon;
	}

	/**
	 * Returns local-time midnight of the instant's day. endOfDay gives that day's last
	 * millisecond, so the pair bounds one day.
	 */
	public static long startOfDay(long dueDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dueDate);
		//把时分秒置为0
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	public static long endOfDay(long dueDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dueDate);
		//把时分秒置为23:59:59:999
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		return calendar.getTimeInMillis();
	}

	/**
	 * Milliseconds are not checked, so 00:00:00.500 still counts as a start of day.
	 */
	public static boolean isStartOfDay(long date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		return hour == 0 && minute == 0 && second == 0;
	}

	public static long daysSinceBillDay(String bankId, long dueTime,
			long now) {
		int todayDay = getDayOfMonth(now);
		int todayMonth = getMonth(now);
		int todayYear = getYear(now);
		int day = getCycleDay(bankId, dueTime);
		Calendar c = Calendar.getInstance();

		// getCycleDay returns 0 when dueTime is not positive, reported as -1. A cycle day
		// after now's day is counted from that day in the previous month.
		if (day == 0) {
			return -1;
		} else if (day <= todayDay) {
			// Within the same month this is a plain difference: cycle day 5 with today the 12th
			// gives 7.
			return todayDay - day;
		} else {
			if (todayMonth == 1) {
				c.set(Calendar.YEAR, todayYear - 1);
				c.set(Calendar.MONTH, 11);
				c.set(Calendar.DATE, day);
			} else {
				c.set(Calendar.YEAR, todayYear);
				c.set(Calendar.MONTH, todayMonth - 1 - 1);
				c.set(Calendar.DATE, day);
			}
			// c began at the current instant, so only its date changed. Both counts are whole
			// epoch days from dividing by DAY_IN_MILLIS, and those days split at UTC midnight, not
			// local midnight.
			long lastbilldueDate = c.getTimeInMillis();
			return ( now / DateUtils.DAY_IN_MILLIS - lastbilldueDate / DateUtils.DAY_IN_MILLIS );
		}
	}

	/**
	 * Starts from getDaysUntilDue and keeps -1 for no due date. On Thursday a count of 3 becomes 2
	 * and larger counts lose 2, so 5 becomes 3. On Friday any count above 2 loses 2, so 4 becomes
	 * 2. Other weekdays, and counts of 2 or less including past-due negatives, pass unchanged.
	 */
	public static long getDaysUntilBill(ReminderInfo reminder) {
		long daysToDue = getDaysUntilDue(reminder);

		if (daysToDue == -1) {
			return -1;
		} else {
			// 周四、周五且剩余超过2天时，减去相应天数
			long timestamp = System.currentTimeMillis();
			int dayOfWeek = getDayOfWeek(timestamp);

			switch (dayOfWeek) {
			case Calendar.THURSDAY:
				if (daysToDue > 2) {
					if (daysToDue == 3) {
						daysToDue--;
					} else {
						daysToDue -= 2;
					}
				}
				break;

			case Calendar.FRIDAY:
				if (daysToDue > 2) {
					daysToDue -= 2;
				}
				break;

			case Calendar.SATURDAY:
			default:
				break;

			}

			return daysToDue;

		}
	}

	/**
	 * 0 from getDueTimeMillis means no due date and becomes -1. Otherwise this is the
	 * local-midnight difference, negative once the date has passed.
	 */
	public static long getDaysUntilDue(ReminderInfo reminder) {
		long dueTimeMillis = getDueTimeMillis(reminder);
		if (dueTimeMillis == 0) {
			return -1;
		}

		return daysUntilDate(dueTimeMillis);
	}

	/**
	 * -1 gives an empty string, and 0 and 1 have their own strings. Every other count, including
	 * negatives below -1, is formatted into R.string.ae.
	 */
	public static String getDueDayLabel(ReminderInfo reminder) {
		PluginInstance plugin = PluginInstance.getInstance();
		long daysToDue = getDaysUntilDue(reminder);
		if (daysToDue == -1) {
			return "";
		}

		if (daysToDue == 0) {
			return plugin.getResources().getString(R.string.af);
		}

		if (daysToDue ==1 ) {
			return plugin.getResources().getString(R.string.ag);
		}

		return plugin.getResources().getString(R.string.ae, daysToDue);
	}

	/**
	 * Simple interest over the days left: amount × days × profitRate / 10000 / 365. For example,
	 * amount 1000, 10 days and rate 365 give 1000 × 10 × 365 / 10000 / 365 = 1.0. A due date today
	 * gives 0.
	 */
	public static float computeInterest(ReminderInfo reminder) {
		float interest = Float.NaN;
		if (reminder != null) {
			float amount = getBillAmount(reminder);
			long days = getDaysUntilDue(reminder);
			long profitRate = AlicePreferences.getInstance().getProfitRate();
			// NaN results when reminder is null, when there is no due date (days is -1), or when the
			// amount is NaN, because NaN >= 0 is false.
			if (days >= 0 && amount >= 0) {
				interest = amount * (float) days * (float) profitRate
						/ 10000.0f / 365.0f;
			}
		}
		return interest;
	}

	/**
	 * NaN interest shows the R.string.a9 text, and the number carries no currency suffix.
	 */
	public static String getInterestText(ReminderInfo reminder) {
		PluginInstance plugin = PluginInstance.getInstance();
		float interest = computeInterest(reminder);
		return interest != interest ? plugin.getString(R.string.a9) : CommonUtils
				.formatFloat(interest);
	}

	/**
	 * Keeps the current time of day. If today's day is past monthDayNumber, the month advances,
	 * and from December the lenient Calendar carries it into January of the next year. A day
	 * beyond the month's length rolls into the following month.
	 */
	public static long getNextMonthDayMillis(int monthDayNumber) {
		long now = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		if (c.get(Calendar.DAY_OF_MONTH) > monthDayNumber) {
			c.set(Calendar.MONTH, c.get(Calendar.MONTH) + 1);
		}
		c.set(Calendar.DAY_OF_MONTH, monthDayNumber);
		return c.getTimeInMillis();
	}

	public static String getFullTitle(ReminderInfo reminder) {
		return buildFullLabel(reminder, reminder.billType, reminder.account);
	}

	public static String buildFullLabel(ReminderInfo reminder, BillType billType,
			BillAccountInfo account) {
		String title = buildTypeLabel(reminder, billType, account);
		if (billType == BillType.CREDITCARD || billType == BillType.DEBITCARD) {
			// Card titles append the trailing group of cardNumber. Other types append note, cut
			// to 20 characters plus "...".
			String cardNumberTrailing = getTrailingGroup(account != null ? account.cardNumber
					: null);
			// An empty trailing group, from a null account or a cardNumber of "" or "0", leaves
			// the title without brackets.
			if (!TextUtils.isEmpty(cardNumberTrailing)) {
				title = new StringBuffer().append(title).append("(")
						.append(cardNumberTrailing).append(")").toString();
			}
		} else {
			String note = reminder.note;
			if (!TextUtils.isEmpty(note)) {
				StringBuffer sb = new StringBuffer();
				sb.append(title).append("(");
				if (note.length() > 20) {
					sb.append(note.substring(0, 20)).append("...");
				} else {
					sb.append(note);
				}
				title = sb.append(")").toString();
			}
		}
		return title;
	}

	/**
	 * Splits on literal dots, so "1.2.3" with index 1 gives 2. An index past the last part, or a
	 * non-numeric part, throws.
	 */
	public static int splitVersionPart(String version, int index) {
		String[] split = version.split("\\.");
		return Integer.parseInt(split[index]);
	}

	/**
	 * Gives the year of the latest occurrence of the 1-based month that is not after now. In
	 * March, month 5 gives last year, and month 3 or 1 gives this year. Day and time are kept from
	 * now.
	 */
	public static int getYearForMonth(int monthNumber) {
		long now = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(now);
		calendar.set(Calendar.MONTH, monthNumber - 1);
		if (calendar.getTimeInMillis() > now) {
			return calendar.get(Calendar.YEAR) - 1;
		} else {
			return calendar.get(Calendar.YEAR);
		}
	}

	/**
	 * Carries timeInMillis's distance in months from (baseYear, baseMonth) onto (setYear,
	 * setMonth), keeping day and time. For example, base month 3 of year Y and a time in month 2
	 * of Y+1 give yearOffset 1 and monthOffset -1, so MONTH = 12 - 1 + setMonth - 1. With setMonth
	 * 1 that is 11, December of setYear. Month indexes past 11 or below 0 roll the year leniently.
	 */
	public static long computeMonthOffsetMillis(int baseYear, int baseMonth,
			long timeInMillis, int setYear, int setMonth) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeInMillis);
		int yearOffset = c.get(Calendar.YEAR) - baseYear;
		int monthOffset = c.get(Calendar.MONTH) + 1 - baseMonth;
		c.set(Calendar.YEAR, setYear);
		c.set(Calendar.MONTH,
				( yearOffset * 12 ) + monthOffset + ( setMonth - 1 ));
		return c.getTimeInMillis();
	}

	/**
	 * Valid only when the account's bank short name is a popular bank. A null account or a failed
	 * check shows the R.string.d2 toast before returning false.
	 */
	public static boolean checkAccountValid(Context context,
			BillAccountInfo account) {
		boolean valid = false;
		if (account != null) {
			String shortName = BankRegistry.getInstance()
					.findById(account.bankId).shortName;
			valid = BankRegistry.getInstance().isPopularBank(shortName);
		}
		if (!valid) {
			PluginInstance plugin = PluginInstance.getInstance();
			ToastHelper.show(context, plugin.getString(R.string.d2));
		}
		return valid;
	}

	/**
	 * Like checkAccountValid, but it also accepts an entry whose numericCode the registry knows.
	 * The toast shows only when both tests fail.
	 */
	public static boolean checkAccountConfigured(Context context,
			BillAccountInfo account) {
		boolean valid = false;
		if (account != null) {
			String shortName = BankRegistry.getInstance()
					.findById(account.bankId).shortName;
			String numericCode = BankRegistry.getInstance()
					.findById(account.bankId).numericCode;
			valid = BankRegistry.getInstance().isPopularBank(shortName)
					|| BankRegistry.getInstance().isKnownNumericCode(
							numericCode);
		}
		if (!valid) {
			PluginInstance plugin = PluginInstance.getInstance();
			ToastHelper.show(context, plugin.getString(R.string.d2));
		}
		return valid;
	}

	/**
	 * The plan date is read as yyyyMMdd at 08:00 local time. A null plan or an unparsable date
	 * gives 0.
	 */
	public static long getBillTimeMillis(WxPlanRepayInfo repayInfo) {
		return repayInfo == null ? 0 : parseDateAt8am(repayInfo.date);
	}

	/**
	 * -1 means no bill time and -2 means any day already past. 0 upward counts days left, so
	 * getBillDayLabel hides both negatives.
	 */
	public static long getDaysUntilBillDays(WxPlanRepayInfo repayInfo) {
		long billTimeMillis = getBillTimeMillis(repayInfo);
		if (billTimeMillis == 0) {
			return -1;
		}

		long days = daysUntilDate(billTimeMillis);
		if (days < 0) {
			days = -2;
		}
		return days;
	}

	public static String getBillDayLabel(WxPlanRepayInfo repayInfo) {
		PluginInstance plugin = PluginInstance.getInstance();
		long daysToDue = getDaysUntilBillDays(repayInfo);
		if (daysToDue < 0) {
			return "";
		}

		if (daysToDue == 0) {
			return plugin.getResources().getString(R.string.af);
		}

		if (daysToDue ==1 ) {
			return plugin.getResources().getString(R.string.ag);
		}

		return plugin.getResources().getString(R.string.ae, daysToDue);
	}

	/**
	 * A NaN repay amount never matches. A NaN bill amount matches any valid repay amount.
	 * Otherwise the repay amount must cover the bill, so 99.5 against 100 fails and 100 passes.
	 */
	public static boolean isAmountMatch(WxPlanRepayInfo repayInfo,
			ReminderInfo reminder) {
		boolean linkable = false;
		if (repayInfo != null) {
			float billAmount = getBillAmount(reminder);
			if (repayInfo.amount == repayInfo.amount) { //Float.NaN 不等于自身
				if (billAmount != billAmount) { //账单金额为NaN，而还款金额有效
					linkable = true;
				} else if (repayInfo.amount >= billAmount) {
					linkable = true;
				}
			}
		}
		return linkable;
	}

	/**
	 * The null test runs first, so isAmountMatch is reached only with a plan. isPending differs
	 * only in requiring state 2 instead of 5.
	 */
	public static boolean isOverdue(WxPlanRepayInfo repayInfo, ReminderInfo reminder) {
		return repayInfo != null && isAmountMatch(repayInfo, reminder)
				&& repayInfo.state == 5;
	}

	public static boolean isPending(WxPlanRepayInfo repayInfo, ReminderInfo reminder) {
		return repayInfo != null && isAmountMatch(repayInfo, reminder)
				&& repayInfo.state == 2;
	}

	/**
	 * Appends a fixed 08:00:00 before parsing. A parse error is caught and printed, leaving 0.
	 */
	public static long parseDateAt8am(String dateStr) {
		long startTime = 0;
		if (dateStr != null) {
			StringBuilder sb = new StringBuilder(dateStr);
			dateStr = sb.append(" 08:00:00").toString();

			if (!TextUtils.isEmpty(dateStr)) {
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyyMMdd hh:mm:ss");
				Date date = null;
				try {
					date = dateFormat.parse(dateStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
				startTime = date != null ? date.getTime() : 0;
			}
		}
		return startTime;
	}
}

/*
 * Reads and writes repayment records in repay_table through the provider client that service 9 of
 * the plugin context supplies. saveRepay works as an upsert keyed by partner_id: it tries an
 * update first and inserts only when no row changed. toValues turns a WxRepayInfo into column
 * values and fromCursor turns a row back into one. The read methods return an empty list or null
 * when nothing matches, and they drop any row that cannot be read.
 */
package alice;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.tencent.qqpimsecure.plugin.alice.model.RepayStatus;
import com.tencent.qqpimsecure.plugin.alice.model.WxRepayInfo;

import java.util.ArrayList;
import java.util.List;

import meri.pluginsdk.PluginContext;
import tcs.ProviderClient;
import tcs.ProviderFactory;

/**
 * Dao for repayment data
 */
public class RepayDao {
	private final ProviderClient database;

	/**
	 * Ctor
	 *
	 * @param context
	 *            Plugin context
	 */
    public RepayDao(PluginContext context) {
    	database = ((ProviderFactory) context.getServices().getService(
	            9)).getProvider(BillDbPlugin.secureProviderName);
    }

    /**
     * Save a repay document.
     * If document exists, update the document,
     * otherwise insert a new one
     *
     * @param repay Repayment data
     * @return true if success
     */
    public boolean saveRepay(WxRepayInfo repay) {
    	// A null partnerId is passed through String.valueOf, so the clause compares against the
    	// text "null"; toValues then leaves partner_id out of the values.
    	String where = "partner_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(repay.partnerId));
    	ContentValues values = toValues(repay);
        // result stays 0 when the update changed a row, so the method returns false only when the
        // insert reports -1. For example, an update of 1 row returns true, while no matching row
        // followed by a failed insert returns false.
        long result = 0L;
    	if (database.update("repay_table", values, where, null) <= 0) {
    		result = database.insert("repay_table", values);
    	}
    	return result < 0 ? false : true;
    }

    /**
     * Get list of repay documents of given bank and card tail
     *
     * @param cardTail Card tail
     * @param bankType Bank type
     * @return List of repay documents
     */
    public List<WxRepayInfo> queryRepays(String cardTail, String bankType) {
    	List<WxRepayInfo> list = new ArrayList<WxRepayInfo>();
    	String where = null;
    	// The filter applies only when both arguments are non-empty. If either one is empty, where
    	// stays null and every row is returned, newest time first.
    	if (!TextUtils.isEmpty(cardTail) && !TextUtils.isEmpty(bankType)) {
    		where = "(card_tail=" + DatabaseUtils.sqlEscapeString(cardTail) + ") AND (bank_type="
					+ DatabaseUtils.sqlEscapeString(bankType) + ")";
    	}
        Cursor cursor = database.query("repay_table", null, where,
                null, "time DESC");
        if (cursor != null) {
        	try {
        		while (cursor != null && cursor.moveToNext()) {
        			WxRepayInfo info = fromCursor(cursor);
        			// A row that fromCursor cannot read is skipped, and the loop moves on to the
        			// next row.
        			if (info != null) {
        				list.add(info);
        			}
        		}
        	} catch (Exception e) {
        		e.printStackTrace();
        	} finally {
        		CommonUtils.closeQuietly(cursor);
        	}
        }
        return list;
    }

    /** 
     * 获取指定商户ID的还款
     * 
     * @param partnerId 商户ID
     * @return WxRepayInfo information
     */
    public WxRepayInfo getByPartnerId(String partnerId) {
        WxRepayInfo info = null;
        String where = "(partner_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(partnerId)) + ")";
        Cursor cursor = database.query("repay_table", null, where, null, null);
        if (cursor != null) {
            try {
                // Only the first matching row is read, even when several rows share the partner
                // id.
                if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                    info = fromCursor(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CommonUtils.closeQuietly(cursor);
            }
        }
        return info;
    }
	/**
	 * Only fields that differ from their unset markers are put: empty strings, a NaN amount, a
	 * time of Long.MIN_VALUE and RepayStatus.NONE are all left out. An update therefore keeps the
	 * stored values of the columns it omits.
	 */
	private ContentValues toValues(WxRepayInfo repay) {
		ContentValues values = new ContentValues();
		if (!TextUtils.isEmpty(repay.partnerId)) {
			values.put("partner_id", repay.partnerId);
		}
		// false only when the amount is NaN
		if (repay.amount == repay.amount) {
			values.put("amount", repay.amount);
		}
		if (!TextUtils.isEmpty(repay.bankType)) {
			values.put("bank_type", repay.bankType);
		}
		if (!TextUtils.isEmpty(repay.cardTail)) {
			values.put("card_tail", repay.cardTail);
		}
		if (repay.time != Long.MIN_VALUE) {
			values.put("time", repay.time);
		}
		if (repay.state != RepayStatus.NONE) {
			values.put("state", repay.state.ordinal());
		}
		if (!TextUtils.isEmpty(repay.wxRepayNo)) {
			values.put("wx_repay_no", repay.wxRepayNo);
		}
		if (!TextUtils.isEmpty(repay.sign)) {
			values.put("sign", repay.sign);
		}
		return values;
	}

	private WxRepayInfo fromCursor(Cursor cursor) {
		WxRepayInfo info = null;
		try {
			info = new WxRepayInfo();
			info.partnerId = cursor.getString(cursor.getColumnIndex("partner_id"));
			info.amount = cursor.getFloat(cursor.getColumnIndex("amount"));
			info.bankType = cursor.getString(cursor.getColumnIndex("bank_type"));
			info.cardTail = cursor.getString(cursor.getColumnIndex("card_tail"));
			info.time = cursor.getLong(cursor.getColumnIndex("time"));
			// state is stored as an enum ordinal. An index out of range throws, and the catch
			// block then turns the whole row into null.
			info.state = RepayStatus.values()[cursor.getInt(
											  cursor.getColumnIndex("state"))];
			info.wxRepayNo = cursor.getString(cursor.getColumnIndex("wx_repay_no"));
			info.sign = cursor.getString(cursor.getColumnIndex("sign"));
		} catch (Exception e) {
			info = null;
		}
		return info;
	}
}

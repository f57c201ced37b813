/*
 * Stores repayment plan records in the provider table "plan_repay_table", keyed by partner_id,
 * with the same sync_state and op_type columns as the email store. save is an upsert: it updates
 * the row for the partner id and inserts only when nothing matched. toContentValues writes only
 * the fields that are set, so saving onto an existing row changes just those columns. Rows carry
 * an is_empty flag. The bill and account queries always skip flagged rows, and queryPlan skips
 * them only on request. Rows come back as WxPlanRepayInfo through readPlan.
 */
package alice;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.tencent.qqpimsecure.plugin.alice.model.SyncState;
import com.tencent.qqpimsecure.plugin.alice.model.WxPlanRepayInfo;

import java.util.ArrayList;
import java.util.List;

import meri.pluginsdk.PluginContext;
import tcs.ProviderClient;
import tcs.ProviderFactory;

public class RepayPlanDao {

  /**
   * Provider client for the plan table, obtained once in the constructor and shared by every query
   * and write.
   */
  private final ProviderClient db;

  public RepayPlanDao(PluginContext context) {
    db = ((ProviderFactory) context.getServices().getService(9))
            .getProvider(BillDbPlugin.secureProviderName);
  }

  /**
   * Returns false for an empty partner id. Otherwise it returns true when the update matched a row
   * or the insert returned an id of 0 or more. For example, a new id updates 0 rows, so a row is
   * inserted.
   */
  public boolean save(WxPlanRepayInfo repay, boolean isSync) {
    if (TextUtils.isEmpty(repay.partnerId)) {
      return false;
    }

    String where = "partner_id=" + DatabaseUtils.sqlEscapeString(repay.partnerId);
    ContentValues values = toContentValues(repay, isSync);

    int update = db.update("plan_repay_table", values, where, null);
    if (update <= 0) {
      long insert = db.insert("plan_repay_table", values);
      if (insert < 0) {
        return false;
      }
    }
    return true;
  }

  /**
   * With excludeEmpty, a row marked is_empty counts as absent and null is returned. Null is also
   * returned for an empty id, no match or a query error.
   */
  public WxPlanRepayInfo queryPlan(String partnerId, boolean excludeEmpty) {
    WxPlanRepayInfo repay = null;
    if (!TextUtils.isEmpty(partnerId)) {
      Cursor cursor = null;
      try {
        // The two conditions are each wrapped in parentheses and joined with "and". Without
        // excludeEmpty, only the escaped partner id is matched.
        String where = excludeEmpty ?
                "(" + "partner_id=" + DatabaseUtils.sqlEscapeString(partnerId) + ") and (" + "is_empty" + "=0)" :
                "partner_id=" + DatabaseUtils.sqlEscapeString(partnerId);
        cursor = db.query("plan_repay_table", null, where, null, null);

        if (cursor != null && cursor.moveToFirst()) {
          repay = readPlan(cursor);
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      finally {
        CommonUtils.closeQuietly(cursor);
      }
    }
    return repay;
  }

  /**
   * Only rows with is_empty = 0 are returned. No sort order is passed, and on a query error the
   * rows read so far are returned.
   */
  public List<WxPlanRepayInfo> queryByBill(String billUUID) {
    Cursor cursor = null;
    List<WxPlanRepayInfo> repays = new ArrayList<WxPlanRepayInfo>();

    try {
      String where = "(" + "bill_uuid=" + DatabaseUtils.sqlEscapeString(String.valueOf(billUUID)) + ") and (" + "is_empty" + "=0)";
      cursor = db.query("plan_repay_table", null, where, null, null);

      while (cursor != null && cursor.moveToNext()) {
        repays.add(readPlan(cursor));
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      CommonUtils.closeQuietly(cursor);
    }

    return repays;
  }

  /**
   * Results are sorted by pay_time with the newest first, and rows flagged is_empty are left out.
   */
  public List<WxPlanRepayInfo> queryByAccount(String accountUUID) {
    Cursor cursor = null;
    List<WxPlanRepayInfo> repays = new ArrayList<WxPlanRepayInfo>();

    try {
      String where = "(" + "account_uuid=" + DatabaseUtils.sqlEscapeString(String.valueOf(accountUUID)) + ") and (" + "is_empty" + "=0)";
      cursor = db.query("plan_repay_table", null, where, null, "pay_time DESC");

      while (cursor != null && cursor.moveToNext()) {
        repays.add(readPlan(cursor));
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      CommonUtils.closeQuietly(cursor);
    }

    return repays;
  }

  /**
   * Each value goes into its own column: cardTail into card, refundTime into repay_time and fee
   * into amount2. state and is_empty are always written, so a save with isEmpty false clears a
   * stored flag. amount, fee and profit are written only when greater than 0, so a zero never
   * overwrites a stored amount. A null isNewUser is left out, and true is stored as 1.
   */
  private static ContentValues toContentValues(WxPlanRepayInfo repay, boolean isSync) {
    ContentValues values = new ContentValues();
    if (!TextUtils.isEmpty(repay.partnerId)) {
      values.put("partner_id", repay.partnerId);
    }
    if (!TextUtils.isEmpty(repay.billUuid)) {
      values.put("bill_uuid", repay.billUuid);
    }
    if (!TextUtils.isEmpty(repay.accountUuid)) {
      values.put("account_uuid", repay.accountUuid);
    }
    if (repay.createTime != Long.MIN_VALUE) {
      values.put("create_time", repay.createTime);
    }
    if (!TextUtils.isEmpty(repay.trackNo)) {
      values.put("trackno", repay.trackNo);
    }
    if (!TextUtils.isEmpty(repay.userName)) {
      values.put("usr_name", repay.userName);
    }
    if (!TextUtils.isEmpty(repay.bank)) {
      values.put("bank", repay.bank);
    }
    if (!TextUtils.isEmpty(repay.cardTail)) {
      values.put("card", repay.cardTail);
    }
    if (!TextUtils.isEmpty(repay.mobile)) {
      values.put("mobile", repay.mobile);
    }
    if (repay.isNewUser != null) {
      values.put("is_new_usr", repay.isNewUser ? 1 : 0);
    }
    if (repay.payTime != Long.MIN_VALUE) {
      values.put("pay_time", repay.payTime);
    }
    if (repay.refundTime != Long.MIN_VALUE) {
      values.put("repay_time", repay.refundTime);
    }
    values.put("state", repay.state);
    if (repay.amount > 0.0f) {
      values.put("amount", repay.amount);
    }
    if (!TextUtils.isEmpty(repay.date)) {
      values.put("date", repay.date);
    }
    if (!TextUtils.isEmpty(repay.code)) {
      values.put("code", repay.code);
    }
    if (!TextUtils.isEmpty(repay.type)) {
      values.put("type", repay.type);
    }
    if (repay.fee > 0) {
      values.put("amount2", repay.fee);
    }
    if (repay.profit > 0) {
      values.put("profit", repay.profit);
    }
    if (!TextUtils.isEmpty(repay.desc)) {
      values.put("desc", repay.desc);
    }
    values.put("is_empty", repay.isEmpty ? 1 : 0);

    // Both branches reset op_type to 0. A sync write marks the row SYNCED, and a local write marks
    // it DIRTY.
    if (isSync) {
      values.put("sync_state", SyncState.STATE_SYNCED.ordinal());
      values.put("op_type", 0);
    }
    else {
      values.put("sync_state", SyncState.STATE_DIRTY.ordinal());
      values.put("op_type", 0);
    }

    return values;
  }

  /**
   * Returns null when any listed column is missing, because getColumnIndexOrThrow throws and the
   * exception is caught. isNewUser and isEmpty are true only when the stored integer is exactly 1,
   * and amount, fee and profit are read as floats.
   */
  private static WxPlanRepayInfo readPlan(Cursor cursor) {
    WxPlanRepayInfo repay = null;

    try {
      int partnerId_col = cursor.getColumnIndexOrThrow("partner_id");
      int billUuid_col = cursor.getColumnIndexOrThrow("bill_uuid");
      int accountUUid_col = cursor.getColumnIndexOrThrow("account_uuid");
      int createTime_col = cursor.getColumnIndexOrThrow("create_time");
      int trackNo_col = cursor.getColumnIndexOrThrow("trackno");
      int debtorPartnerId_col = cursor.getColumnIndexOrThrow("partner_id");
      int userName_col = cursor.getColumnIndexOrThrow("usr_name");
      int cardTail_col = cursor.getColumnIndexOrThrow("card");
      int bank_col = cursor.getColumnIndexOrThrow("bank");
      int mobile_col = cursor.getColumnIndexOrThrow("mobile");
      int isNewUser_col = cursor.getColumnIndexOrThrow("is_new_usr");
      int payTime_col = cursor.getColumnIndexOrThrow("pay_time");
      int repayTime_col = cursor.getColumnIndexOrThrow("repay_time");
      int state_col = cursor.getColumnIndexOrThrow("state");
      int amount_col = cursor.getColumnIndexOrThrow("amount");
      int date_col = cursor.getColumnIndexOrThrow("date");
      int code_col = cursor.getColumnIndexOrThrow("code");
      int type_col = cursor.getColumnIndexOrThrow("type");
      int fee_col = cursor.getColumnIndexOrThrow("amount2");
      int profit_col = cursor.getColumnIndexOrThrow("profit");
      int desc_col = cursor.getColumnIndexOrThrow("desc");
      int isEmpty_col = cursor.getColumnIndexOrThrow("is_empty");

      repay = new WxPlanRepayInfo();
      repay.partnerId = cursor.getString(partnerId_col);
      repay.billUuid = cursor.getString(billUuid_col);
      repay.accountUuid = cursor.getString(accountUUid_col);
      repay.createTime = cursor.getLong(createTime_col);
      repay.trackNo = cursor.getString(trackNo_col);
      repay.partnerId = cursor.getString(debtorPartnerId_col);
      repay.userName = cursor.getString(userName_col);
      repay.bank = cursor.getString(bank_col);
      repay.cardTail = cursor.getString(cardTail_col);
      repay.mobile = cursor.getString(mobile_col);
      repay.isNewUser = cursor.getInt(isNewUser_col) == 1;
      repay.payTime = cursor.getLong(payTime_col);
      repay.refundTime = cursor.getLong(repayTime_col);
      repay.state = cursor.getInt(state_col);
      repay.amount = cursor.getFloat(amount_col);
      repay.date = cursor.getString(date_col);
      repay.code = cursor.getString(code_col);
      repay.type = cursor.getString(type_col);
      repay.fee = cursor.getFloat(fee_col);
      repay.profit = cursor.getFloat(profit_col);
      repay.desc = cursor.getString(desc_col);
      repay.isEmpty = cursor.getInt(isEmpty_col) == 1;
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    return repay;
  }
}

/*
 * Persists SMS-parsed bill records in sms_parse_result_table through a ProviderClient obtained
 * from the plugin's provider factory. Writes go through toContentValues, which drops unset fields,
 * and reads go through readBill, which rebuilds a record from every column. Rows are located by
 * data_id, and updateBill also matches the bill type. The WHERE clauses are built as strings, with
 * escapeQuotes doubling single quotes inside the quoted id. Enum fields are stored as ordinals, so
 * the declaration order of BillType, Currency, ExpenseCategory, TransactionType and PaymentChannel
 * must stay fixed for stored rows to read back correctly.
 */
package alice;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import com.tencent.qqpimsecure.plugin.alice.model.BillType;
import com.tencent.qqpimsecure.plugin.alice.model.Currency;
import com.tencent.qqpimsecure.plugin.alice.model.ExpenseCategory;
import com.tencent.qqpimsecure.plugin.alice.model.PaymentChannel;
import com.tencent.qqpimsecure.plugin.alice.model.SmsParseResult;
import com.tencent.qqpimsecure.plugin.alice.model.TransactionType;

import meri.pluginsdk.PluginContext;
import tcs.ProviderClient;
import tcs.ProviderFactory;

public class SmsBillDao {
  private static final String TABLE_NAME_SMSBILL = "sms_parse_result_table";
  /**
   * Every query and write of this class goes through this one client.
   */
  private ProviderClient database;

  public SmsBillDao(PluginContext ctx) {
    ProviderFactory factory = (ProviderFactory) ctx.getServices().getService(9);
    database = factory.getProvider(BillDbPlugin.secureProviderName);
  }

  /**
   * Returns true when the provider reports a positive row id, and fields left unset by
   * toContentValues take the table defaults.
   */
  public boolean insertBill(SmsParseResult smsBill) {
    ContentValues values = toContentValues(smsBill);
    long result = database.insert(TABLE_NAME_SMSBILL, values);
    return result > 0;
  }

  /**
   * Example: dataId a'b with a BillType of ordinal 2 gives the clause (data_id='a''b') and
   * (bill_type=2). The method returns true only if at least one row changed.
   */
  public boolean updateBill(SmsParseResult smsBill) {
    ContentValues values = toContentValues(smsBill);
    StringBuilder sb = new StringBuilder();
    sb.append("(");
    sb.append("data_id='");
    sb.append(escapeQuotes(smsBill.dataId));
    sb.append("') ");

    sb.append("and (");
    sb.append("bill_type=");
    // A NONE type still matches here by its ordinal, even though toContentValues leaves bill_type
    // out of the written values.
    sb.append(smsBill.accountType.ordinal());
    sb.append(")");

    long result = database.update(TABLE_NAME_SMSBILL, values, sb.toString(), null);

    return result > 0;
  }

  /**
   * Returns the first row with that data_id, or null when there is none, when the cursor is null,
   * or when a column cannot be read.
   */
  public SmsParseResult findBill(String id) {
    SmsParseResult result = null;
    Cursor cs = null;

    StringBuilder sb = new StringBuilder();
    sb.append("(data_id='");
    sb.append(escapeQuotes(id));
    sb.append("')");

    cs = database.query(TABLE_NAME_SMSBILL, null, sb.toString(), null, null);
    if (cs != null) {
      try {
        // moveToFirst is false on an empty cursor, so an empty result leaves result null.
        if (cs.moveToFirst() && !cs.isAfterLast()) {
          result = readBill(cs);
        }
      } catch (Exception e) {
        // The exception is logged and swallowed, and the cursor is still closed in finally.
        e.printStackTrace();
      } finally {
        if (cs != null) {
          cs.close();
        }
      }
    }

    return result;
  }

  /**
   * Unlike updateBill, this ignores bill_type and removes every row with the given data_id; it
   * returns true when at least one row was deleted.
   */
  public boolean deleteBill(SmsParseResult smsBill) {
    StringBuilder sb = new StringBuilder();
    sb.append("(");
    sb.append("data_id='");
    sb.append(escapeQuotes(smsBill.dataId));
    sb.append("')");

    long count = database.delete(TABLE_NAME_SMSBILL, sb.toString(), null);

    return count > 0;
  }
  
  /**
   * Ids of rows saved with isLocal true. A null cursor gives an empty list; a failure partway
   * keeps the ids already collected.
   */
  public List<String> getLocalIds() {
    String[] columns = {"data_id"};
    String selection = "is_local=1";
    // moveToNext starts before the first row, so the loop visits each matching row once.
    Cursor cs = database.query(TABLE_NAME_SMSBILL, columns, selection, null, null);
    List<String> resultStringList = new ArrayList<String>();
    if (cs != null) {
      try {
        while (cs != null && cs.moveToNext()) {
          resultStringList.add(cs.getString(cs.getColumnIndex("data_id")));
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (cs != null) {
          cs.close();
        }
      }
    }
    return resultStringList;
  }

  // Doubles single quotes so a value cannot break out of its quoted SQL literal.
  private static String escapeQuotes(String value) {
    // Example: O'Neil becomes O''Neil, and null stays null.
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * Empty strings, non-positive numbers, NONE enums and a null isLocal are left out. An insert
   * then takes the table default for that column, and an update leaves the stored value untouched,
   * so updateBill can never clear a field back to empty or zero.
   */
  private ContentValues toContentValues(SmsParseResult smsBill) {
    ContentValues values = new ContentValues();
    if (!TextUtils.isEmpty(smsBill.dataId)) {
      values.put("data_id", smsBill.dataId);
    }

    if (!TextUtils.isEmpty(smsBill.dataSource)) {
      values.put("data_source", smsBill.dataSource);
    }

    if (smsBill.accountType != BillType.NONE) {
      // Stored as the ordinal, which readBill uses to index values(), so adding or reordering
      // constants changes the meaning of saved rows.
      values.put("bill_type", smsBill.accountType.ordinal());
    }

    if (!TextUtils.isEmpty(smsBill.bankId)) {
      values.put("company_id", smsBill.bankId);
    }

    if (!TextUtils.isEmpty(smsBill.bankName)) {
      values.put("company_name", smsBill.bankName);
    }

    if (!TextUtils.isEmpty(smsBill.cardNumber)) {
      values.put("account_id", smsBill.cardNumber);
    }

    if (!TextUtils.isEmpty(smsBill.accountName)) {
      values.put("account_name", smsBill.accountName);
    }

    if (!TextUtils.isEmpty(smsBill.mobile)) {
      values.put("mobile", smsBill.mobile);
    }

    if (!TextUtils.isEmpty(smsBill.address)) {
      values.put("address", smsBill.address);
    }

    if (smsBill.amount > 0) {
      // Zero and negative amounts are not written, and the same rule applies to min_payment,
      // consumption and the three time columns below.
      values.put("money", smsBill.amount);
    }

    if (smsBill.currency != Currency.NONE) {
      values.put("money_type", smsBill.currency.ordinal());
    }

    if (smsBill.minPayment > 0) {
      values.put("min_payment", smsBill.minPayment);
    }

    if (smsBill.consumption > 0) {
      values.put("consumption", smsBill.consumption);
    }

    if (smsBill.occurTime > 0) {
      values.put("create_time", smsBill.occurTime);
    }

    if (smsBill.recordTime > 0) {
      values.put("csn_time", smsBill.recordTime);
    }

    if (smsBill.dueTime > 0) {
      values.put("payment_date", smsBill.dueTime);
    }

    if (!TextUtils.isEmpty(smsBill.billMonth)) {
      values.put("bill_month", smsBill.billMonth);
    }

    if (smsBill.category != ExpenseCategory.NONE) {
      values.put("csn_type", smsBill.category.ordinal());
    }

    if (smsBill.transactionType != TransactionType.NONE) {
      values.put("txn_type", smsBill.transactionType.ordinal());
    }

    if (smsBill.channel != PaymentChannel.NONE) {
      values.put("pay_channel", smsBill.channel.ordinal());
    }

    if (!TextUtils.isEmpty(smsBill.note)) {
      values.put("note", smsBill.note);
    }

    if (smsBill.isLocal != null) {
      // A Boolean, so null means leave the column alone; true is stored as 1 and false as 0.
      values.put("is_local", (smsBill.isLocal ? 1 : 0));
    }

    return values;
  }

  /**
   * Reads columns by name, so their order in the cursor does not matter. Any exception, such as a
   * stored ordinal beyond the enum's range, makes the whole record null instead of a partial one.
   */
  private SmsParseResult readBill(Cursor cs) {
    SmsParseResult result = null;
    try {
      result = new SmsParseResult();
      result.dataId = cs.getString(cs.getColumnIndex("data_id"));
      result.dataSource = cs.getString(cs.getColumnIndex("data_source"));
      // Example: a stored bill_type of 2 yields BillType.values()[2], while a value of
      // values().length or more throws and is caught below.
      result.accountType = BillType.values()[cs.getInt(cs.getColumnIndex("bill_type"))];
      result.bankId = cs.getString(cs.getColumnIndex("company_id"));
      result.bankName = cs.getString(cs.getColumnIndex("company_name"));
      result.cardNumber = cs.getString(cs.getColumnIndex("account_id"));
      result.accountName = cs.getString(cs.getColumnIndex("account_name"));
      result.mobile = cs.getString(cs.getColumnIndex("mobile"));
      result.address = cs.getString(cs.getColumnIndex("address"));
      // Money columns are read as float and time columns as long.
      result.amount = cs.getFloat(cs.getColumnIndex("money"));
      result.currency = Currency.values()[cs.getInt(cs.getColumnIndex("money_type"))];
      result.minPayment = cs.getFloat(cs.getColumnIndex("min_payment"));
      result.consumption = cs.getFloat(cs.getColumnIndex("consumption"));
      result.occurTime = cs.getLong(cs.getColumnIndex("create_time"));
      result.recordTime = cs.getLong(cs.getColumnIndex("csn_time"));
      result.dueTime = cs.getLong(cs.getColumnIndex("payment_date"));
      result.billMonth = cs.getString(cs.getColumnIndex("bill_month"));
      result.category = ExpenseCategory.values()[cs.getInt(cs.getColumnIndex("csn_type"))];
      result.transactionType = TransactionType.values()[cs.getInt(cs.getColumnIndex("txn_type"))];
      result.channel = PaymentChannel.values()[cs.getInt(cs.getColumnIndex("pay_channel"))];
      result.note = cs.getString(cs.getColumnIndex("note"));
      // Any stored value other than 1 reads as false, so isLocal is never null after a read.
      result.isLocal = cs.getInt(cs.getColumnIndex("is_local")) == 1 ? true : false;
    } catch (Exception e) {
      result = null;
    }

    return result;
  }

}

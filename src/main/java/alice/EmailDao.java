/*
 * Stores email records in the provider table "email_table" and tracks a per-row sync state that a
 * sync process reads and advances. save is an upsert keyed on the escaped address: it updates
 * first and inserts only when no row changed, and every save resets op_type to 0 and sets
 * sync_state to SYNCED or DIRTY. Readers turn rows into EmailInfo through readEmail, and the pair
 * queries also attach each row's op_type. markSynced only changes a row that is still SYNCING, so
 * markSyncing must run before it, and any save in between leaves the row DIRTY and makes
 * markSynced return false.
 */
package alice;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Pair;

import com.tencent.qqpimsecure.plugin.alice.model.EmailInfo;
import com.tencent.qqpimsecure.plugin.alice.model.SyncState;

import java.util.ArrayList;
import java.util.List;

import meri.pluginsdk.PluginContext;
import tcs.ProviderClient;
import tcs.ProviderFactory;

public class EmailDao {
  /**
   * Provider client shared by every method here; it is obtained once in the constructor and never
   * closed by this class.
   */
  private final ProviderClient db;

  public EmailDao(PluginContext context) {
    // The factory service is cast and asked for the provider named by
    // BillDbPlugin.secureProviderName, the same store RepayPlanDao uses.
    db = ((ProviderFactory) context.getServices().getService(9))
            .getProvider(BillDbPlugin.secureProviderName);
  }

  /**
   * Returns false without touching the table when the address is null or empty. Otherwise it
   * returns true when the update matched at least one row, or when the fallback insert returned a
   * row id of 0 or more.
   */
  public boolean save(EmailInfo email, boolean isSync) {
    if (TextUtils.isEmpty(email.emailAddress)) {
      return false;
    }

    // sqlEscapeString quotes the address and doubles inner quotes, so a'b becomes 'a''b' inside
    // the WHERE clause.
    String where = "email=" + DatabaseUtils.sqlEscapeString(email.emailAddress);
    ContentValues values = toContentValues(email, isSync);

    int update = db.update("email_table", values, where, null);
    if (update <= 0) {
      long insert = db.insert("email_table", values);
      if (insert < 0) {
        return false;
      }
    }
    return true;
  }

  /**
   * Reads the row, changes only state and writes it back with isSync false, so the row also
   * becomes DIRTY. Returns false when no row exists for the address.
   */
  public boolean updateState(String address, int state) {
    EmailInfo email = queryEmail(address);
    if (email != null) {
      email.state = state;
      return save(email, false);
    }
    else {
      return false;
    }
  }

  /**
   * Returns null for an empty address, for no matching row or when the query throws. Only the
   * first matching row is read.
   */
  public EmailInfo queryEmail(String address) {
    EmailInfo email = null;
    if (!TextUtils.isEmpty(address)) {
      Cursor cursor = null;
      try {
        String where = "email=" + DatabaseUtils.sqlEscapeString(address);
        cursor = db.query("email_table", null, where, null, null);

        if (cursor != null && cursor.moveToFirst()) {
          email = readEmail(cursor);
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      finally {
        CommonUtils.closeQuietly(cursor);
      }
    }
    return email;
  }

  /**
   * Rows with state -3 are left out. If the query throws, the rows collected so far are returned,
   * and an empty list is returned when none were read.
   */
  public List<EmailInfo> queryAll() {
    List<EmailInfo> emails = new ArrayList<EmailInfo>();
    Cursor cursor = null;

    try {
      String where = "state!=-3";
      cursor = db.query("email_table", null, where, null, null);

      while (cursor != null && cursor.moveToNext()) {
        emails.add(readEmail(cursor));
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      CommonUtils.closeQuietly(cursor);
    }

    return emails;
  }

  /**
   * Counts every row whose sync_state is not the SYNCED ordinal, so both DIRTY and SYNCING rows
   * are included. The finally block closes the cursor after getCount has produced the return
   * value.
   */
  public int countUnsynced() {
    Cursor cursor = null;
    try {
      String where = "sync_state!=" + SyncState.STATE_SYNCED.ordinal();
      cursor = db.query("email_table", null, where, null, null);

      return cursor != null ? cursor.getCount() : 0;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      CommonUtils.closeQuietly(cursor);
    }

    return 0;
  }

  /**
   * A null where selects every row. Rows that readEmail cannot build are skipped, and each kept
   * row is paired with its op_type, which is 0 when that column cannot be read.
   */
  private List<Pair<Integer, EmailInfo>> queryPairs(String where) {
    List<Pair<Integer, EmailInfo>> infos = new ArrayList<Pair<Integer, EmailInfo>>();
    Cursor cursor = null;
    try {
      cursor = db.query("email_table", null, where, null, null);
      while (cursor != null && cursor.moveToNext()) {
        EmailInfo info = readEmail(cursor);
        if (info != null) {
          int opType = readOpType(cursor);
          Pair<Integer, EmailInfo> pair = new Pair<Integer, EmailInfo>(opType, info);
          infos.add(pair);
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      CommonUtils.closeQuietly(cursor);
    }

    return infos;
  }

  public List<Pair<Integer, EmailInfo>> getUnsyncedPairs() {
    String where = "sync_state!=" + SyncState.STATE_SYNCED.ordinal();
    return queryPairs(where);
  }

  public List<Pair<Integer, EmailInfo>> getAllPairs() {
    return queryPairs(null);
  }

  /**
   * Marking a row SYNCED also resets op_type to 0. The other states leave op_type as it is.
   */
  private boolean updateSyncState(EmailInfo email, SyncState state) {
    ContentValues values = new ContentValues();
    values.put("sync_state", state.ordinal());
    if (state == SyncState.STATE_SYNCED) values.put("op_type", 0);
    String where = "email=" + DatabaseUtils.sqlEscapeString(String.valueOf(email.emailAddress));

    // 如果要mark synced，只能根据已知旧状态STATE_SYNCING把原记录更新掉，避免误更新新改的记录
    if (state == SyncState.STATE_SYNCED) {
      where += " AND " + "sync_state" + "=" + SyncState.STATE_SYNCING.ordinal();
    }

    // True only when at least one row matched, so a SYNCED request on a row that is no longer
    // SYNCING returns false.
    int update = db.update("email_table", values, where, null);
    return update > 0;
  }

  public boolean markSynced(EmailInfo email) {
    return updateSyncState(email, SyncState.STATE_SYNCED);
  }

  public boolean markDirty(EmailInfo email) {
    return updateSyncState(email, SyncState.STATE_DIRTY);
  }

  public boolean markSyncing(EmailInfo email) {
    return updateSyncState(email, SyncState.STATE_SYNCING);
  }

  /**
   * A field holding its sentinel (null address, Integer.MIN_VALUE state, Long.MIN_VALUE timestamp)
   * is left out, so an update keeps the stored column value. Both branches set op_type to 0; only
   * sync_state differs.
   */
  private static ContentValues toContentValues(EmailInfo email, boolean isSync) {
    ContentValues values = new ContentValues();

    if (email.emailAddress != null) {
      values.put("email", email.emailAddress);
    }
    if (email.state != Integer.MIN_VALUE) {
      values.put("state", email.state);
    }
    if (email.timestamp != Long.MIN_VALUE) {
      values.put("timestamp", email.timestamp);
    }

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
   * Returns null when any of the three columns is missing, because getColumnIndexOrThrow throws
   * and the exception is caught here.
   */
  private static EmailInfo readEmail(Cursor cursor) {
    EmailInfo email = null;

    try {
      int email_col = cursor.getColumnIndexOrThrow("email");
      int state_col = cursor.getColumnIndexOrThrow("state");
      int timestamp_col = cursor.getColumnIndexOrThrow("timestamp");

      String emailAddr = cursor.getString(email_col);
      int state = cursor.getInt(state_col);
      long timestamp = cursor.getLong(timestamp_col);

      email = new EmailInfo();
      email.emailAddress = emailAddr;
      email.state = state;
      email.timestamp = timestamp;
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    return email;
  }

  /**
   * Returns 0 when the op_type column is missing.
   */
  private static int readOpType(Cursor cursor) {
    try {
      int opType_col = cursor.getColumnIndexOrThrow("op_type");
      return cursor.getInt(opType_col);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return 0;
  }
}

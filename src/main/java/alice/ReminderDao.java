package alice;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Pair;

import com.tencent.qqpimsecure.plugin.alice.model.BillType;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderInfo;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderStatus;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderTag;
import com.tencent.qqpimsecure.plugin.alice.model.RepeatType;
import com.tencent.qqpimsecure.plugin.alice.model.SyncState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import meri.pluginsdk.PluginContext;
import tcs.ProviderClient;
import tcs.ProviderFactory;

/**
 * Dao for reminder data
 */
public class ReminderDao {
    /**
     * Provider client shared by every query in this DAO; all reminder rows live in
     * "reminder_table".
     */
    private final ProviderClient database;

    /**
     * Ctor
     *
     * @param context PluginContext
     */
    public ReminderDao(PluginContext context) {
        database = ((ProviderFactory) context.getServices().getService(
            9)).getProvider(BillDbPlugin.secureProviderName);
    }

    /**
     * Insert or update reminder info into database
     *
     * @param reminder the reminder info to be saved
     * @param isSyncing true if sync state and operation type are to be left untouched
     * @return true if operation succeeds
     */
    public boolean saveReminder(ReminderInfo reminder, boolean isSyncing) {
        // The uuid column is the update key, so a reminder without one first takes the uuid of a
        // row with the same bill type, account_uuid and name. Only when no such row exists, or the
        // reminder has no account_uuid to match, does it get a fresh random UUID.
        if (TextUtils.isEmpty(reminder.uuid)) {
            // reuse the uuid of a matching reminder, or create a new one
            ReminderInfo existing = TextUtils.isEmpty(reminder.accountUuid) ? null
                    : findReminder(reminder.billType, reminder.accountUuid, reminder.name);
            if (existing == null) {
                reminder.uuid = UUID.randomUUID().toString();
            } else {
                reminder.uuid = existing.uuid;
            }
        }
        // uuid is non-empty here, so the update below targets exactly the row with that uuid.
        String where = "uuid=" + DatabaseUtils.sqlEscapeString(String.valueOf(reminder.uuid));
        ContentValues values = toValues(reminder);
        long result = 0L;
        // Outside sync, an edit marks the row dirty with op_type 2, the value used when the row
        // already exists; a row whose insert (op_type 1) has not been synced yet stays an insert.
        // While syncing, both columns are left as they are so the sync bookkeeping is not
        // overwritten.
        if (!isSyncing) {
            values.put("sync_state",
                       SyncState.STATE_DIRTY.ordinal());
            Cursor cursor = database.query("reminder_table", null, "uuid=? AND op_type=1",
                    new String[]{reminder.uuid}, null);
            values.put("op_type", cursor != null && cursor.getCount() > 0 ? 1 : 2);
            CommonUtils.closeQuietly(cursor);
        }
        // Update first and insert only when no row matched. The insert path then records op_type
        // 1, and updateSyncState resets it to 0 once synced.
        if (database.update("reminder_table", values, where, null) <= 0) {
            if (!isSyncing) {
                values.put("sync_state",
                           SyncState.STATE_DIRTY.ordinal());
                values.put("op_type", 1);
            }
            result = database.insert("reminder_table", values);
        }
        // result stays 0 when the update hit a row, so only a negative insert result reports
        // failure.
        return result < 0 ? false : true;
    }

    /** 查找提醒
     * @param billType 账目类型
     * @param account 账户ID
     * @param name 提醒名
     * @return 提醒信息
     */
    public ReminderInfo findReminder(BillType billType, String account, String name) {
        ReminderInfo info = null;
        // bill_type is always filtered; an empty account or name drops that condition and widens
        // the match. billType must not be null.
        String where = "(bill_type=" + billType.ordinal() + ")";
        if (!TextUtils.isEmpty(account)) {
            where += " and (account_uuid=" + DatabaseUtils.sqlEscapeString(account)
                    + ")";
        }
        if (!TextUtils.isEmpty(name)) {
            where += " and (reminder_name=" + DatabaseUtils.sqlEscapeString(name)
                    + ")";
        }
        Cursor cursor = database.query("reminder_table", null, where,
                                       null, null);
        if (cursor != null) {
            try {
                // Only the first matching row is returned. Null means no match or a read error.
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
     * Get reminder infoof specified uuid
     *
     * @param uuid unique ID of the reminder
     * @return reminder information
     */
    public ReminderInfo getByUuid(String uuid) {
        ReminderInfo info = null;
        // A null uuid becomes the literal text "null" through String.valueOf, so it matches no
        // real UUID row rather than throwing.
        String where = "uuid=" + DatabaseUtils.sqlEscapeString(String.valueOf(uuid));
        Cursor cursor = database.query("reminder_table", null, where,
                                       null, null);
        if (cursor != null) {
            try {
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
     * Returns reminders with status "OK"
     *
     * @return Returns reminders with status "OK"
     */
    public List<ReminderInfo> getNormalReminders() {
        List<ReminderInfo> list = new ArrayList<ReminderInfo>();
        Cursor cursor = null;
        try {
            String where = "reminder_state="
                    + ReminderStatus.NORMAL.ordinal();
            cursor = database.query("reminder_table", null, where, null,
                                    null);
            // Rows that fromCursor cannot map are skipped. An exception stops the loop and returns
            // the rows read so far.
            while (cursor != null && cursor.moveToNext()) {
                ReminderInfo info = fromCursor(cursor);
                if (info != null) {
                    list.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CommonUtils.closeQuietly(cursor);
        }
        return list;
    }

    /**
     * Returns all distinct bill types that reminders have
     *
     * @return distinct bill types of reminders with status "OK"
     */
    public List<BillType> getBillTypesInUse() {
        List<BillType> list = new ArrayList<BillType>();
        Cursor cursor = null;
        try {
            String sql = "SELECT DISTINCT bill_type FROM reminder_table WHERE reminder_state="
                    + ReminderStatus.NORMAL.ordinal();
            cursor = database.rawQuery(sql);
            while (cursor != null && cursor.moveToNext()) {
                // bill_type stores the enum ordinal, so reordering BillType changes the meaning of
                // stored rows. An out-of-range value throws and ends the list early.
                list.add(BillType.values()[cursor
                        .getInt(cursor
                                .getColumnIndex("bill_type"))]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CommonUtils.closeQuietly(cursor);
        }
        return list;
    }

    /**
     * Sets tip type of existing reminders that are NEW to NORMAL
     */
    public void resetTipTypes() {
        try {
            // Bulk update across all rows in one statement; a failure is only logged.
            String sql = "UPDATE reminder_table set tip_type="
                    + ReminderTag.NORMAL.ordinal() + " where tip_type="
                    + ReminderTag.NEW.ordinal();
            database.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete specified reminder
     *
     * @param uuid unique ID of the reminder to be deleted
     * @return true if operation succeeds
     */
    public boolean deleteByUuid(String uuid) {
        String where = "uuid=" + DatabaseUtils.sqlEscapeString(String.valueOf(uuid));
        try {
            // Returns false both when no row had this uuid and when the delete threw.
            if (database.delete("reminder_table", where, null) > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Get count of reminders that are not synced to cloud
     *
     * @return count of reminders that are not synced to cloud
     */
    public int countUnsynced() {
        Cursor cursor = null;
        try {
            // Counts every row not in STATE_SYNCED, which includes both dirty and syncing rows.
            String where = "sync_state!="
                    + SyncState.STATE_SYNCED.ordinal();
            cursor = database.query("reminder_table", null, where, null, null);
            // Returning from try still runs the finally block, so the cursor is closed.
            return cursor != null ? cursor.getCount() : 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CommonUtils.closeQuietly(cursor);
        }
        return 0;
    }

    /**
     * List of tuples of operation type and reminder information that are not
     * synced to cloud
     *
     * @return List of tuples of operation type and reminder information that
     *         are not synced to cloud
     */
    public List<Pair<Integer, ReminderInfo>> getUnsyncedReminders() {
        List<Pair<Integer, ReminderInfo>> list = new ArrayList<Pair<Integer, ReminderInfo>>();
        Cursor cursor = null;
        try {
            String where = "sync_state!="
                    + SyncState.STATE_SYNCED.ordinal();
            cursor = database.query("reminder_table", null, where, null, null);
            while (cursor != null && cursor.moveToNext()) {
                ReminderInfo info = fromCursor(cursor);
                if (info != null) {
                    // op_type is paired with each row so the caller can tell how the row changed
                    // since the last sync.
                    int opType = readOpType(cursor);
                    list.add(Pair.create(opType, info));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CommonUtils.closeQuietly(cursor);
        }
        return list;
    }

    /**
     * List of tuples of operation type and reminder information of all
     * reminders
     *
     * @return List of tuples of operation type and reminder information of all
     *         reminders
     */
    public List<Pair<Integer, ReminderInfo>> getAllReminderOpTypes() {
        List<Pair<Integer, ReminderInfo>> list = new ArrayList<Pair<Integer, ReminderInfo>>();
        Cursor cursor = null;
        try {
            cursor = database.query("reminder_table", null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                ReminderInfo info = fromCursor(cursor);
                if (info != null) {
                    int opType = readOpType(cursor);
                    list.add(Pair.create(opType, info));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CommonUtils.closeQuietly(cursor);
        }
        return list;
    }

    /**
     * Writes sync_state for the row with info.uuid as uuid. Returns false when no row was
     * updated.
     */
    private boolean updateSyncState(ReminderInfo info, SyncState state) {
        ContentValues values = new ContentValues();
        values.put("sync_state", state.ordinal());
        // Reaching STATE_SYNCED clears op_type to 0; other states keep it.
        if (state == SyncState.STATE_SYNCED) {
            values.put("op_type", 0);
        }
        String where = "uuid=" + DatabaseUtils.sqlEscapeString(String.valueOf(info.uuid));
        // The synced mark only lands if the row is still STATE_SYNCING. If saveReminder made it
        // dirty during the upload, that newer edit stays pending instead of being marked synced.
        if (state == SyncState.STATE_SYNCED) {
            where += " AND sync_state="
                    + SyncState.STATE_SYNCING.ordinal();
        }
        return database.update("reminder_table",
                               values, where, null) > 0;
    }

    /**
     * Mark reminder information as synced
     *
     * @param info Reminder information
     * @return true if operation succeeds
     */
    public boolean markSynced(ReminderInfo info) {
        return updateSyncState(info, SyncState.STATE_SYNCED);
    }

    /**
     * Mark reminder information as dirty
     *
     * @param info Reminder information
     * @return true if operation succeeds
     */
    public boolean markDirty(ReminderInfo info) {
        // Sets the state unconditionally and leaves op_type unchanged.
        return updateSyncState(info, SyncState.STATE_DIRTY);
    }

    /**
     * Mark reminder information as being synced
     *
     * @param info Reminder information
     * @return true if operation succeeds
     */
    public boolean markSyncing(ReminderInfo info) {
        return updateSyncState(info, SyncState.STATE_SYNCING);
    }

    /**
     * Each field is written only when it differs from its "unset" value (empty text, REPEAT_NONE,
     * 0 time, Integer.MIN_VALUE day, NONE enums). An update therefore keeps those columns as
     * stored. An insert leaves them to the table's defaults.
     */
    private ContentValues toValues(ReminderInfo reminder) {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(reminder.uuid)) {
            values.put("uuid", reminder.uuid);
        }
        if (!TextUtils.isEmpty(reminder.name)) {
            values.put("reminder_name", reminder.name);
        }
        if (reminder.repeatType != RepeatType.REPEAT_NONE) {
            values.put("repeat_type", reminder.repeatType.ordinal());
        }
        if (!TextUtils.isEmpty(reminder.repeatDay)) {
            values.put("repeat_time", reminder.repeatDay);
        }
        if (reminder.remindTime > 0) {
            values.put("last_payment_date", reminder.remindTime);
        }
        if (reminder.advanceDay != Integer.MIN_VALUE) {
            values.put("advance_day", reminder.advanceDay);
        }
        if (reminder.reminderStatus != ReminderStatus.NONE) {
            values.put("reminder_state", reminder.reminderStatus.ordinal());
        }
        if (reminder.reminderTag != ReminderTag.NONE) {
            values.put("tip_type", reminder.reminderTag.ordinal());
        }
        // Only null is skipped here, so an empty note is written and clears a stored note.
        if (reminder.note != null) {
            values.put("note", reminder.note);
        }
        if (reminder.billType != BillType.NONE) {
            values.put("bill_type", reminder.billType.ordinal());
        }
        if (!TextUtils.isEmpty(reminder.accountUuid)) {
            values.put("account_uuid", reminder.accountUuid);
        }
        return values;
    }

    /**
     * Enum fields are rebuilt from stored ordinals. Any failure, such as an ordinal outside an
     * enum's range, yields null rather than a partial object.
     */
    private ReminderInfo fromCursor(Cursor cursor) {
        ReminderInfo info = null;
        try {
            info = new ReminderInfo();
            info.reminderId = cursor.getInt(cursor.getColumnIndex("_id"));
            info.uuid = cursor.getString(cursor
                    .getColumnIndex("uuid"));
            info.name = cursor.getString(cursor
                    .getColumnIndex("reminder_name"));
            info.repeatType = RepeatType.values()[cursor.getInt(cursor
                    .getColumnIndex("repeat_type"))];
            info.repeatDay = cursor.getString(cursor
                    .getColumnIndex("repeat_time"));
            info.remindTime = cursor.getLong(cursor
                    .getColumnIndex("last_payment_date"));
            info.advanceDay = cursor.getInt(cursor
                    .getColumnIndex("advance_day"));
            info.reminderStatus = ReminderStatus.values()[cursor.getInt(cursor
                    .getColumnIndex("reminder_state"))];

            info.reminderTag = ReminderTag.values()[cursor.getInt(cursor
                    .getColumnIndex("tip_type"))];
            info.note = cursor.getString(cursor
                    .getColumnIndex("note"));
            info.billType = BillType.values()[cursor.getInt(cursor
                    .getColumnIndex("bill_type"))];

            info.accountUuid = cursor.getString(cursor.getColumnIndex("account_uuid"));
        } catch (Exception e) {
            info = null;
        }
        return info;
    }

    /**
     * Falls back to 0, the synced value, when the column is absent or unreadable.
     */
    private int readOpType(Cursor cursor) {
        int opType = 0;
        try {
            opType = cursor.getInt(cursor
                    .getColumnIndexOrThrow("op_type"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return opType;
    }
}

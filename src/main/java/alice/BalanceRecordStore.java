/*
 * Stores balance records in a table reached through a provider client and tracks each row's sync
 * status. save turns a record into column values, then updates the row with the same uuid or
 * inserts a new one, marking it synced or dirty. The list methods query the same table and turn
 * each row back into a record through fromCursor, dropping rows it cannot read. queryWithOpType
 * also pairs each record with its op_type column. A sync pass moves rows from dirty to syncing to
 * synced through the mark methods, and a row becomes synced only if it is still syncing at that
 * moment.
 */
package alice;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.tencent.qqpimsecure.plugin.alice.model.BalanceRecord;
import com.tencent.qqpimsecure.plugin.alice.model.BillType;
import com.tencent.qqpimsecure.plugin.alice.model.ExpenseCategory;
import com.tencent.qqpimsecure.plugin.alice.model.Currency;
import com.tencent.qqpimsecure.plugin.alice.model.PaymentChannel;
import com.tencent.qqpimsecure.plugin.alice.model.SyncState;
import com.tencent.qqpimsecure.plugin.alice.model.TransactionType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import meri.pluginsdk.PluginContext;
import tcs.ProviderClient;
import tcs.ProviderFactory;

public class BalanceRecordStore {
    /**
     * Provider client looked up once in the constructor; every read and write in this class goes
     * through it.
     */
    private final ProviderClient database;

    public BalanceRecordStore(PluginContext ctx) {
        // The service returned for id 9 is cast to ProviderFactory, so construction throws
        // ClassCastException if the service has another type.
        this.database = ((ProviderFactory) ctx.getServices().getService(9)).getProvider(BillDbPlugin.secureProviderName);
    }

    /**
     * Returns false without touching the database when billType is NONE, accountUuid is empty or
     * timestamp is 0. A missing uuid is generated and written back into the caller's record,
     * so the caller can use it afterwards.
     */
    public boolean save(BalanceRecord record, boolean isSynced) {
        if (record.billType == BillType.NONE) {
            return false;
        }
        if (TextUtils.isEmpty(record.accountUuid)) {
            return false;
        }
        if (record.timestamp == 0) {
            return false;
        }
        // The uuid is the key for both the update match and the inserted row, so it must be set
        // before toContentValues copies it into the values.
        if (TextUtils.isEmpty(record.uuid)) {
            record.uuid = UUID.randomUUID().toString();
        }
        String where = "uuid=?";
        ContentValues values = toContentValues(record, isSynced);
        // Because && short-circuits, insert runs only when update changed no row, and the result
        // is false only when update matched nothing and insert then returned a negative id. For
        // example, update returning 1 gives true with no insert, while update 0 followed by insert
        // -1 gives false.
        boolean isOK = true;
        // update the existing row, insert a new one if nothing matched
        if (this.database.update("balance_record_table", values, where, new String[]{record.uuid}) <= 0 && this.database.insert("balance_record_table", values) < 0) {
            isOK = false;
        }
        return isOK;
    }

    /**
     * Returns one account's records of one bill type whose csn_time lies in [startTime, endTime],
     * both ends included, oldest first, leaving out rows whose txn_type is NONE's ordinal.
     * accountUuid is bound through String.valueOf, so a null account is matched as the text
     * "null".
     */
    public List<BalanceRecord> listRecords(BillType billType, String accountUuid, long startTime, long endTime) {
        List<BalanceRecord> records = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = this.database.query("balance_record_table", null, "bill_type=" + billType.ordinal() + " AND account_uuid=? AND txn_type!=" + TransactionType.NONE.ordinal() + " AND csn_time>=" + startTime + " AND csn_time<=" + endTime, new String[]{String.valueOf(accountUuid)}, "csn_time ASC ");
            while (cursor != null && cursor.moveToNext()) {
                BalanceRecord record = fromCursor(cursor);
                // Rows that fromCursor could not read are dropped.
                if (record != null) {
                    records.add(record);
                }
            }
            CommonUtils.closeQuietly(cursor);
            return records;
        } catch (Exception e) {
            // On any Exception the records gathered so far are returned, so a failure partway
            // through the cursor yields a partial list rather than an error.
            e.printStackTrace();
            CommonUtils.closeQuietly(cursor);
            return records;
        } catch (Throwable th) {
            // Errors and other non-Exception throwables still close the cursor, then propagate to
            // the caller.
            CommonUtils.closeQuietly(cursor);
            throw th;
        }
    }

    /**
     * where is passed to the query as raw SQL with no bound arguments, so the caller builds the
     * whole condition; null selects every row. Results are sorted by csn_time ascending.
     */
    public List<BalanceRecord> listWhere(String where) {
        List<BalanceRecord> records = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = this.database.query("balance_record_table", null, where, null, "csn_time ASC ");
            while (cursor != null && cursor.moveToNext()) {
                BalanceRecord record = fromCursor(cursor);
                // Rows that fromCursor could not read are dropped.
                if (record != null) {
                    records.add(record);
                }
            }
            CommonUtils.closeQuietly(cursor);
            return records;
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.closeQuietly(cursor);
            return records;
        } catch (Throwable th) {
            CommonUtils.closeQuietly(cursor);
            throw th;
        }
    }

    /**
     * Adds up the amounts that listRecords returns for the same filters, in float; an empty or
     * failed query gives 0. For example, amounts 1.5, NaN and 2.0 sum to 3.5.
     */
    public float sumMoney(BillType billType, String accountUuid, long startTime, long endTime) {
        List<BalanceRecord> records = listRecords(billType, accountUuid, startTime, endTime);
        float total = 0.0f;
        for (BalanceRecord record : records) {
            // skip NaN amounts
            if (record.amount == record.amount) {
                total += record.amount;
            }
        }
        return total;
    }

    /**
     * Counts rows in any state other than synced; a null cursor or a query exception gives 0.
     */
    public int countUnsynced() {
        Cursor cursor = null;
        try {
            cursor = this.database.query("balance_record_table", null, "sync_state!=" + SyncState.STATE_SYNCED.ordinal(), null, null);
            int count = 0;
            if (cursor != null) {
                count = cursor.getCount();
            }
            CommonUtils.closeQuietly(cursor);
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.closeQuietly(cursor);
            return 0;
        } catch (Throwable th) {
            CommonUtils.closeQuietly(cursor);
            throw th;
        }
    }

    /**
     * Like listWhere but unordered. Each readable row becomes a pair of its op_type and the
     * record, and readOpType falls back to 0 if that column cannot be read.
     */
    private List<Pair<Integer, BalanceRecord>> queryWithOpType(String where) {
        List<Pair<Integer, BalanceRecord>> records = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = this.database.query("balance_record_table", null, where, null, null);
            while (cursor != null && cursor.moveToNext()) {
                BalanceRecord record = fromCursor(cursor);
                if (record != null) {
                    int opType = readOpType(cursor);
                    records.add(new Pair(Integer.valueOf(opType), record));
                }
            }
            CommonUtils.closeQuietly(cursor);
            return records;
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.closeQuietly(cursor);
            return records;
        } catch (Throwable th) {
            CommonUtils.closeQuietly(cursor);
            throw th;
        }
    }

    public List<Pair<Integer, BalanceRecord>> listUnsynced() {
        // Uses the same filter as countUnsynced, so the list size equals that count unless rows
        // change between the calls or fromCursor drops some.
        return queryWithOpType("sync_state!=" + SyncState.STATE_SYNCED.ordinal());
    }

    public List<Pair<Integer, BalanceRecord>> listAll() {
        // A null selection returns every row, including rows with txn_type NONE that listRecords
        // excludes, in no guaranteed order.
        return queryWithOpType(null);
    }

    /**
     * Returns true only when at least one row changed. Moving to synced also resets op_type to 0,
     * while dirty and syncing leave op_type as stored.
     */
    private boolean updateSyncState(BalanceRecord record, SyncState newState) {
        ContentValues values = new ContentValues();
        values.put("sync_state", Integer.valueOf(newState.ordinal()));
        if (newState == SyncState.STATE_SYNCED) {
            values.put("op_type", Integer.valueOf(0));
        }
        String where = "uuid=?";
        // only rows that are currently syncing may become synced
        if (newState == SyncState.STATE_SYNCED) {
            where = where + " AND sync_state=" + SyncState.STATE_SYNCING.ordinal();
        }
        // With this extra condition, a row set back to dirty by save with isSynced false during an
        // upload no longer matches, so markSynced returns false and the row stays dirty for the
        // next pass.
        return this.database.update("balance_record_table", values, where, new String[]{String.valueOf(record.uuid)}) > 0;
    }

    public boolean markSynced(BalanceRecord record) {
        return updateSyncState(record, SyncState.STATE_SYNCED);
    }

    /**
     * Dirty and syncing updates match by uuid alone, whatever state the row is in now.
     */
    public boolean markDirty(BalanceRecord record) {
        return updateSyncState(record, SyncState.STATE_DIRTY);
    }

    public boolean markSyncing(BalanceRecord record) {
        return updateSyncState(record, SyncState.STATE_SYNCING);
    }

    /**
     * Fields that are NONE, null or NaN, and the two data ids when empty, are left out. An update
     * then keeps the stored column, and an insert gets the column's default. The sync columns are
     * always written.
     */
    private static ContentValues toContentValues(BalanceRecord record, boolean isSynced) {
        ContentValues values = new ContentValues();
        if (record.uuid != null) {
            values.put("uuid", record.uuid);
        }
        if (record.billType != BillType.NONE) {
            values.put("bill_type", Integer.valueOf(record.billType.ordinal()));
        }
        if (record.accountUuid != null) {
            values.put("account_uuid", record.accountUuid);
        }
        if (record.txnType != TransactionType.NONE) {
            values.put("txn_type", Integer.valueOf(record.txnType.ordinal()));
        }
        if (record.category != ExpenseCategory.NONE) {
            values.put("csn_type", Integer.valueOf(record.category.ordinal()));
        }
        if (record.channel != PaymentChannel.NONE) {
            values.put("pay_channel", Integer.valueOf(record.channel.ordinal()));
        }
        if (record.timestamp != 0) {
            values.put("csn_time", Long.valueOf(record.timestamp));
        }
        // skip NaN amounts
        if (record.amount == record.amount) {
            values.put("money", Float.valueOf(record.amount));
        }
        if (record.currency != Currency.NONE) {
            values.put("money_type", Integer.valueOf(record.currency.ordinal()));
        }
        if (record.remark != null) {
            values.put("note", record.remark);
        }
        if (!TextUtils.isEmpty(record.smsDataId)) {
            values.put("sms_data_id", record.smsDataId);
        }
        if (!TextUtils.isEmpty(record.emailDataId)) {
            values.put("email_data_id", record.emailDataId);
        }
        // Both branches write op_type 0; only sync_state depends on isSynced.
        if (isSynced) {
            values.put("sync_state", Integer.valueOf(SyncState.STATE_SYNCED.ordinal()));
            values.put("op_type", Integer.valueOf(0));
        } else {
            values.put("sync_state", Integer.valueOf(SyncState.STATE_DIRTY.ordinal()));
            values.put("op_type", Integer.valueOf(0));
        }
        return values;
    }

    /**
     * Columns are looked up by name. A missing column, or a stored ordinal outside an enum's
     * range, throws inside the try; the exception is printed and null is returned, which every
     * caller treats as a row to skip. For example, a bill_type larger than the last BillType index
     * throws ArrayIndexOutOfBoundsException.
     */
    private static BalanceRecord fromCursor(Cursor cursor) {
        BalanceRecord balanceRecord = null;
        try {
            int uuidIdx = cursor.getColumnIndexOrThrow("uuid");
            int billTypeIdx = cursor.getColumnIndexOrThrow("bill_type");
            int accountUuidIdx = cursor.getColumnIndexOrThrow("account_uuid");
            int txnTypeIdx = cursor.getColumnIndexOrThrow("txn_type");
            int csnTypeIdx = cursor.getColumnIndexOrThrow("csn_type");
            int payChannelIdx = cursor.getColumnIndexOrThrow("pay_channel");
            int csnTimeIdx = cursor.getColumnIndexOrThrow("csn_time");
            int moneyIdx = cursor.getColumnIndexOrThrow("money");
            int moneyTypeIdx = cursor.getColumnIndexOrThrow("money_type");
            int noteIdx = cursor.getColumnIndexOrThrow("note");
            int smsDataIdIdx = cursor.getColumnIndexOrThrow("sms_data_id");
            int emailDataIdIdx = cursor.getColumnIndexOrThrow("email_data_id");

            String uuid = cursor.getString(uuidIdx);
            // Stored integers index the enum constants directly, matching the ordinals that
            // toContentValues writes, so reordering an enum's constants would change how existing
            // rows are read.
            BillType billType = BillType.values()[cursor.getInt(billTypeIdx)];
            String accountUuid = cursor.getString(accountUuidIdx);
            TransactionType txnType = TransactionType.values()[cursor.getInt(txnTypeIdx)];
            ExpenseCategory csnType = ExpenseCategory.values()[cursor.getInt(csnTypeIdx)];
            PaymentChannel payChannel = PaymentChannel.values()[cursor.getInt(payChannelIdx)];
            long csnTime = cursor.getLong(csnTimeIdx);
            float money = cursor.getFloat(moneyIdx);
            Currency moneyType = Currency.values()[cursor.getInt(moneyTypeIdx)];
            String note = cursor.getString(noteIdx);
            String smsDataId = cursor.getString(smsDataIdIdx);
            String emailDataId = cursor.getString(emailDataIdIdx);

            // The record is created only after every column has been read, so a failure never
            // returns a half-filled record.
            balanceRecord = new BalanceRecord();
            balanceRecord.uuid = uuid;
            balanceRecord.billType = billType;
            balanceRecord.accountUuid = accountUuid;
            balanceRecord.txnType = txnType;
            balanceRecord.category = csnType;
            balanceRecord.channel = payChannel;
            balanceRecord.timestamp = csnTime;
            balanceRecord.amount = money;
            balanceRecord.currency = moneyType;
            balanceRecord.remark = note;
            balanceRecord.smsDataId = smsDataId;
            balanceRecord.emailDataId = emailDataId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return balanceRecord;
    }

    /**
     * Reads op_type on its own; a missing column is printed and reported as 0.
     */
    private static int readOpType(Cursor cursor) {
        int opType = 0;
        try {
            opType = cursor.getInt(cursor.getColumnIndexOrThrow("op_type"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return opType;
    }
}

/*
 * Reads and writes bill detail records through a content-provider client, using two tables: a
 * modified table that every successful save writes to, and an original table that settled bills
 * are also written to. Saves keep at most one bill per type, account and month, assign a UUID when
 * none is given, and mark each row synced or dirty. Upload code reads unsynced rows as (op_type,
 * bill) pairs and moves each row through markSyncing and then markSynced. Unset fields use NaN
 * floats and Long.MIN_VALUE times in memory; they are left out of writes, and a stored zero is
 * read back as unset.
 */
package alice;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.tencent.qqpimsecure.plugin.alice.model.BillDetailInfo;
import com.tencent.qqpimsecure.plugin.alice.model.BillStatus;
import com.tencent.qqpimsecure.plugin.alice.model.BillType;
import com.tencent.qqpimsecure.plugin.alice.model.SyncState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import meri.pluginsdk.PluginContext;
import tcs.ProviderClient;
import tcs.ProviderFactory;

public class BillDetailDao {

	/**
	 * Provider client opened once in the constructor and used by every query, update, insert and
	 * delete.
	 */
	private final ProviderClient db;

	public BillDetailDao(PluginContext pluginContext) {
		// Looks up the provider factory in the plugin's service registry by numeric id, then opens
		// the provider named by BillDbPlugin.secureProviderName.
		ProviderFactory providerFactory = (ProviderFactory) pluginContext
				.getServices().getService(9);
		db = providerFactory.getProvider(BillDbPlugin.secureProviderName);
	}

	/**
	 * Returns false when the type is NONE or the account or month is empty. May set
	 * billDetail.uuid and, through toContentValues, its amount. identical chooses synced or dirty
	 * state for the written row.
	 */
	public boolean saveBillDetail(BillDetailInfo billDetail, boolean identical) {

		if (billDetail.billType == BillType.NONE
				|| TextUtils.isEmpty(billDetail.accountUuid)
				|| TextUtils.isEmpty(billDetail.billMonth)) {
			return false;
		}

		// accountUuid is stored in account_uuid, so the same-month lookup passes it as the
		// account key.
		BillDetailInfo sameMonthBill = findBillByMonth(billDetail.billType,
				billDetail.accountUuid, billDetail.billMonth);

		// A month slot holds one bill: a matching row with uuid "A" gives an incoming bill with no
		// uuid the uuid "A", so its row is updated. An incoming uuid "B" is rejected with false.
		if (sameMonthBill != null) {

			if (TextUtils.isEmpty(billDetail.uuid)) {
				billDetail.uuid = sameMonthBill.uuid;
			} else if (!billDetail.uuid.equals(sameMonthBill.uuid)) {
				return false;
			}
		}

		// With no same-month match and no uuid, a random UUID is used, so the update below matches
		// nothing and an insert follows.
		if (TextUtils.isEmpty(billDetail.uuid)) {
			billDetail.uuid = UUID.randomUUID().toString();
		}

		final String where = "uuid=?";
		final String[] whereArgs = new String[] { billDetail.uuid };

		ContentValues contentValues = toContentValues(billDetail, identical);

		// 已结算的账单同时写入 original 表
		if (billDetail.settled) {
			// Update first and insert only when no row matched, so saving the same uuid again
			// never duplicates it. The result of this insert does not affect the return value.
			int updated = db.update("bill_detail_original_table",
					contentValues, where, whereArgs);
			if (updated <= 0) {
				db.insert("bill_detail_original_table", contentValues);
			}
		}

		int updated = db.update("bill_detail_modified_table",
				contentValues, where, whereArgs);
		// Only a failed insert into the modified table makes the save return false.
		if (updated <= 0) {
			long newid = db.insert("bill_detail_modified_table",
					contentValues);
			if (newid < 0) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Deletes only from the modified table, so a settled bill's original row stays. Returns false
	 * for an empty uuid or when no row matched.
	 */
	public boolean deleteModifiedBillDetail(BillDetailInfo bill) {
		if (TextUtils.isEmpty(bill.uuid)) {
			return false;
		}
		final String where = "uuid=?";
		int deleted = db.delete("bill_detail_modified_table", where,
				new String[] { bill.uuid });
		return deleted > 0;
	}

	/**
	 * Reads only the modified table. Returns null for an empty uuid, no matching row, or a query
	 * exception, and the cursor is closed in every case.
	 */
	public BillDetailInfo getBillDetailByUuid(String uuid) {
		BillDetailInfo billDetail = null;
		if (!TextUtils.isEmpty(uuid)) {
			Cursor cursor = null;
			try {
				final String where = "uuid=?";
				cursor = db.query("bill_detail_modified_table", null,
						where, new String[] { uuid }, null);
				if (cursor != null && cursor.moveToFirst()) {
					billDetail = readBillDetail(cursor);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				CommonUtils.closeQuietly(cursor);
			}
		}
		return billDetail;
	}

	/**
	 * The type goes into the SQL as its enum ordinal and the account as a bind argument. "ASC
	 * LIMIT 1" is appended to the sort argument to get the earliest match. Example: payment dates
	 * 100, 200 and 300 with after=150 give the 200 row.
	 */
	public BillDetailInfo findBillAfterDate(BillType billType,
			String accountUuid, long after) {
		if (billType == BillType.NONE || TextUtils.isEmpty(accountUuid)) {
			return null;
		}
		Cursor cursor = null;
		try {
			final String where = "bill_type="
					+ billType.ordinal() + " AND "
					+ "account_uuid=?"
					+ " AND " + "payment_date" + ">=" + after;
			cursor = db.query("bill_detail_modified_table", null,
					where, new String[] { accountUuid }, "payment_date"
							+ " ASC LIMIT 1");
			if (cursor != null && cursor.moveToFirst()) {
				return readBillDetail(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CommonUtils.closeQuietly(cursor);
		}
		return null;
	}

	/**
	 * Same-month lookup that saveBillDetail relies on. If several rows match, only the first one
	 * from the cursor is returned.
	 */
	public BillDetailInfo findBillByMonth(BillType billType,
			String accountUuid, String billMonth) {
		if (billType == BillType.NONE || TextUtils.isEmpty(accountUuid)
				|| TextUtils.isEmpty(billMonth)) {
			return null;
		}
		Cursor cursor = null;
		try {
			final String where = "bill_type="
					+ billType.ordinal() + " AND "
					+ "account_uuid=?"
					+ " AND " + "bill_month=?";
			cursor = db.query("bill_detail_modified_table", null,
					where, new String[] { accountUuid, billMonth }, null);
			if (cursor != null && cursor.moveToFirst()) {
				return readBillDetail(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CommonUtils.closeQuietly(cursor);
		}
		return null;
	}

	/**
	 * Counts by running a full-row query and reading the cursor count. Returns 0 for a null cursor
	 * or an exception.
	 */
	private int countRows(String tableName, String where) {
		Cursor cursor = null;
		try {
			cursor = db.query(tableName, null, where, null, null);
			return cursor == null ? 0 : cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CommonUtils.closeQuietly(cursor);
		}
		return 0;
	}

	/**
	 * Adds up both tables, so a settled bill saved as not identical is dirty in both tables and
	 * counts twice.
	 */
	public int countUnsynced() {
		final String where = "sync_state" + "!="
				+ SyncState.STATE_SYNCED.ordinal();
		return countRows("bill_detail_original_table", where)
				+ countRows("bill_detail_modified_table", where);
	}

	/**
	 * Each row becomes an (op_type, bill) pair. settled comes from which table was read, not from
	 * a stored column, and rows that readBillDetail cannot map are skipped.
	 */
	private List<Pair<Integer, BillDetailInfo>> queryBills(String tableName,
			String where, boolean settled) {
		Cursor cursor = null;
		List<Pair<Integer, BillDetailInfo>> bills = new ArrayList<Pair<Integer, BillDetailInfo>>();
		try {
			cursor = db.query(tableName, null, where, null, null);
			while (cursor != null && cursor.moveToNext()) {
				BillDetailInfo bill = readBillDetail(cursor);
				if (bill != null) {
					bill.settled = settled;
					int op = getOpType(cursor);
					bills.add(new Pair<Integer, BillDetailInfo>(op, bill));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CommonUtils.closeQuietly(cursor);
		}
		return bills;
	}

	/**
	 * Original-table pairs come first, then modified-table pairs, each filtered to rows not yet
	 * synced.
	 */
	public List<Pair<Integer, BillDetailInfo>> getUnsyncedBills() {

		List<Pair<Integer, BillDetailInfo>> bills = new ArrayList<Pair<Integer, BillDetailInfo>>();

		final String where = "sync_state" + "!="
				+ SyncState.STATE_SYNCED.ordinal();

		bills.addAll(queryBills("bill_detail_original_table", where, true));
		bills.addAll(queryBills("bill_detail_modified_table", where, false));

		return bills;
	}

	/**
	 * Same order as getUnsyncedBills, but with no filter.
	 */
	public List<Pair<Integer, BillDetailInfo>> getAllBills() {
		List<Pair<Integer, BillDetailInfo>> bills = new ArrayList<Pair<Integer, BillDetailInfo>>();
		bills.addAll(queryBills("bill_detail_original_table", null,
				true));
		bills.addAll(queryBills("bill_detail_modified_table", null,
				false));
		return bills;
	}

	/**
	 * The bill's settled flag picks the only table updated. Returns true only when some row with
	 * its uuid matched.
	 */
	private boolean updateSyncState(BillDetailInfo billDetail, SyncState state) {
		final String tableName = billDetail.settled ? "bill_detail_original_table"
				: "bill_detail_modified_table";
		ContentValues contentValues = new ContentValues();

		contentValues.put("sync_state", state.ordinal());
		if (state == SyncState.STATE_SYNCED) {
			contentValues.put("op_type", 0);
		}

		String where = "uuid=?";
		// markSynced only matches a row still in the syncing state, so a row saved again as dirty
		// during an upload stays dirty and the call returns false. Only the synced state resets
		// op_type to 0.
		if (state == SyncState.STATE_SYNCED) {
			where += " AND " + "sync_state" + "="
					+ SyncState.STATE_SYNCING.ordinal();
		}
		int update = db.update(tableName, contentValues, where,
				new String[] { String.valueOf(billDetail.uuid) });
		return update > 0;
	}

	public boolean markSynced(BillDetailInfo billDetail) {
		return updateSyncState(billDetail, SyncState.STATE_SYNCED);
	}

	public boolean markDirty(BillDetailInfo billDetail) {
		return updateSyncState(billDetail, SyncState.STATE_DIRTY);
	}

	public boolean markSyncing(BillDetailInfo billDetail) {
		return updateSyncState(billDetail, SyncState.STATE_SYNCING);
	}

	/**
	 * Puts only the fields that are set, so an update leaves the stored values of unset fields
	 * unchanged.
	 */
	private static ContentValues toContentValues(BillDetailInfo billDetail,
			boolean identical) {
		ContentValues contentValues = new ContentValues();
		if (billDetail.uuid != null) {
			contentValues.put("uuid", billDetail.uuid);
		}
		if (billDetail.billType != BillType.NONE) {
			contentValues.put("bill_type",
					billDetail.billType.ordinal());
		}
		if (billDetail.status != BillStatus.NONE) {
			contentValues.put("bill_status",
					billDetail.status.ordinal());
		}
		if (billDetail.accountUuid != null) {
			contentValues.put("account_uuid", billDetail.accountUuid);
		}
		// x == x 为 false 时即 NaN，表示未设置
		if (billDetail.amount == billDetail.amount) {
			// readBillDetail treats a stored 0 as unset, so an explicit zero amount is stored as
			// 0.001 and reads back as 0.001. This also changes the caller's object.
			if (billDetail.amount == 0) {
				billDetail.amount = 0.001f;
			}
			contentValues.put("money", billDetail.amount);
		}
		// Unlike amount, minPayment and consumption get no substitution, so an explicit 0 reads
		// back as NaN.
		if (billDetail.minPayment == billDetail.minPayment) {
			contentValues.put("min_payment",
					billDetail.minPayment);
		}
		if (billDetail.consumption == billDetail.consumption) {
			contentValues.put("consumption", billDetail.consumption);
		}
		// Long.MIN_VALUE marks an unset time, and such a column is left out.
		if (billDetail.createTime != Long.MIN_VALUE) {
			contentValues
					.put("create_time", billDetail.createTime);
		}
		if (billDetail.dueTime != Long.MIN_VALUE) {
			contentValues.put("payment_date", billDetail.dueTime);
		}
		if (billDetail.billMonth != null) {
			contentValues.put("bill_month", billDetail.billMonth);
		}

		if (billDetail.note != null) {
			contentValues.put("note", billDetail.note);
		}

		// identical stores the row as already synced. Otherwise it is dirty and shows up in
		// unsynced queries. op_type is 0 in both cases.
		if (identical) {
			contentValues.put("sync_state",
					SyncState.STATE_SYNCED.ordinal());
			contentValues.put("op_type", 0);
		} else {
			contentValues.put("sync_state",
					SyncState.STATE_DIRTY.ordinal());
			contentValues.put("op_type", 0);
		}

		return contentValues;
	}

	/**
	 * A missing column or an enum ordinal out of range throws before the object is built. The
	 * exception is caught and null is returned, which callers treat as no row.
	 */
	private static BillDetailInfo readBillDetail(Cursor resultSet) {
		BillDetailInfo billDetail = null;
		try {
			final int uuidIndex = resultSet
					.getColumnIndexOrThrow("uuid");
			final int typeIndex = resultSet
					.getColumnIndexOrThrow("bill_type");
			final int statusIndex = resultSet
					.getColumnIndexOrThrow("bill_status");
			final int accountUuidIndex = resultSet
					.getColumnIndexOrThrow("account_uuid");
			final int amountIndex = resultSet
					.getColumnIndexOrThrow("money");
			final int payIndex = resultSet
					.getColumnIndexOrThrow("min_payment");
			final int consumptionIndex = resultSet
					.getColumnIndexOrThrow("consumption");
			final int createTimeIndex = resultSet
					.getColumnIndexOrThrow("create_time");
			final int dueTimeIndex = resultSet
					.getColumnIndexOrThrow("payment_date");
			final int billMonthIndex = resultSet
					.getColumnIndexOrThrow("bill_month");
			final int noteIndex = resultSet
					.getColumnIndexOrThrow("note");

			final String uuid = resultSet.getString(uuidIndex);
			final BillType type = BillType.values()[resultSet.getInt(typeIndex)];
			final BillStatus status = BillStatus.values()[resultSet
					.getInt(statusIndex)];
			final String accountUuid = resultSet.getString(accountUuidIndex);
			final float amount = resultSet.getFloat(amountIndex);
			// 在android中如果查询不到值，返回默认值的时候，float与long只会返回0.0f与0,不像java中可以设置默认值
			final float payAmount = resultSet.getFloat(payIndex);
			final float consumption = resultSet.getFloat(consumptionIndex);

			final long createTime = resultSet.getLong(createTimeIndex);
			final long dueTime = resultSet.getLong(dueTimeIndex);

			final String billMonth = resultSet.getString(billMonthIndex);

			final String note = resultSet.getString(noteIndex);

			billDetail = new BillDetailInfo();
			billDetail.uuid = uuid;
			billDetail.billType = type;
			billDetail.status = status;
			billDetail.accountUuid = accountUuid;
			// Turns stored zeros back into the unset markers that toContentValues skips: NaN for
			// floats and Long.MIN_VALUE for times.
			billDetail.amount = (amount == 0) ? Float.NaN : amount;
			billDetail.minPayment = (payAmount == 0) ? Float.NaN : payAmount;
			billDetail.consumption = (consumption == 0) ? Float.NaN : consumption;
			billDetail.createTime = (createTime == 0) ? Long.MIN_VALUE
					: createTime;
			billDetail.dueTime = (dueTime == 0) ? Long.MIN_VALUE : dueTime;
			billDetail.billMonth = billMonth;
			billDetail.note = note;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return billDetail;
	}

	/**
	 * Defaults to 0 when the op_type column is missing or cannot be read.
	 */
	private static int getOpType(Cursor resultSet) {
		int op = 0;
		try {
			final int opIndex = resultSet
					.getColumnIndexOrThrow("op_type");
			op = resultSet.getInt(opIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return op;
	}

}

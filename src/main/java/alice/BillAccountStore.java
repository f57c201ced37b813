/*
 * Persists bill accounts through a content-provider client and tracks each row's sync progress.
 * saveAccount checks for duplicates on bill type, company id and account id, then updates by uuid
 * or inserts. updateEmail reloads a row and saves it back as dirty. listUnsynced and countUnsynced
 * select rows whose sync_state is not STATE_SYNCED. The sync cycle moves a row through markSyncing
 * and then markSynced, and markSynced succeeds only while the row is still syncing. Enum values
 * are stored as their ordinals.
 */
package alice;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.tencent.qqpimsecure.plugin.alice.model.BillAccountInfo;
import com.tencent.qqpimsecure.plugin.alice.model.BillType;
import com.tencent.qqpimsecure.plugin.alice.model.SyncState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import meri.pluginsdk.PluginContext;
import tcs.ProviderClient;
import tcs.ProviderFactory;

/**
 * Stores bill accounts in "bill_account_table", keyed by uuid. Field-to-column mapping is not by
 * name: bankId goes to company_id, bankName to company_name, cardNumber to account_id, and so
 * on. toContentValues and fromCursor must keep the same mapping.
 */
public class BillAccountStore {
    /**
     * Provider client behind every query, insert, update and delete in this class; it is set once
     * in the constructor.
     */
    private final ProviderClient database;

    public BillAccountStore(PluginContext pluginContext) {
        // The provider is looked up through the plugin's service registry under
        // BillDbPlugin.secureProviderName.
        this.database = ((ProviderFactory)pluginContext.getServices().getService(9)).getProvider(BillDbPlugin.secureProviderName);
    }

    /**
     * Upserts by uuid and returns false when billType is NONE or bankId or cardNumber is
     * empty. With synced false, the row becomes STATE_DIRTY so it is picked up by listUnsynced.
     */
    public boolean saveAccount(BillAccountInfo info, boolean synced) {
        boolean result;
        if(info.billType != BillType.NONE && !TextUtils.isEmpty(info.bankId) && !TextUtils.isEmpty(info.cardNumber)) {
            save: {
                // Identity for duplicates is bill type plus company_id (bankId) plus
                // account_id (cardNumber), not the uuid.
                BillAccountInfo existing = this.findByAccount(info.billType, info.bankId, info.cardNumber);
                if(existing != null) {
                    if(TextUtils.isEmpty(info.accountId)) {
                        // Adopting the stored uuid makes the update below hit the existing row
                        // instead of inserting a duplicate; the caller's info object is changed in
                        // place.
                        info.accountId = existing.accountId;
                    } else if(!info.accountId.equals(existing.accountId)) {
                        // Same account already stored under another uuid
                        result = false;
                        break save;
                    }
                }

                if(TextUtils.isEmpty(info.accountId)) {
                    // A new account gets a random uuid, which is also written back into
                    // info.accountId so the caller sees the key.
                    info.accountId = UUID.randomUUID().toString();
                }

                String selection = "uuid=?";
                String[] selectionArgs = new String[]{info.accountId};
                ContentValues values = toContentValues(info, synced);
                result = false;
                // Update comes first; if no row has that uuid, zero rows change and the same
                // values are inserted instead. An insert result of 0 or more counts as success.
                if(this.database.update("bill_account_table", values, selection, selectionArgs) > 0) {
                    result = true;
                } else if(this.database.insert("bill_account_table", values) >= 0L) {
                    result = true;
                } else {
                    result = false;
                }
            }
        } else {
            result = false;
        }

        return result;
    }

    public boolean updateEmail(String uuid, String email) {
        boolean updated = false;
        BillAccountInfo info = this.loadByUuid(uuid);
        if(info != null) {
            info.email = email;
            // Saved with synced false so the edited row reappears in listUnsynced; false comes
            // back when no row has this uuid or saveAccount refuses the row.
            updated = this.saveAccount(info, false);
        }

        return updated;
    }

    public BillAccountInfo loadByUuid(String uuid) {
        BillAccountInfo info = null;
        // An empty or null uuid returns null without querying; a query failure also yields null,
        // and the cursor is closed in finally either way.
        if(!TextUtils.isEmpty(uuid)) {
            Cursor cursor = null;
            try {
                cursor = this.database.query("bill_account_table", null, "uuid=?", new String[]{uuid}, null);
                if(cursor != null && cursor.moveToFirst()) {
                    info = fromCursor(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
                info = null;
            } finally {
                CommonUtils.closeQuietly(cursor);
            }
        }

        return info;
    }

    public BillAccountInfo findByAccount(BillType billType, String companyId, String accountId) {
        BillAccountInfo info = null;
        if(billType != BillType.NONE && !TextUtils.isEmpty(companyId) && !TextUtils.isEmpty(accountId)) {
            Cursor cursor = null;
            try {
                StringBuilder selection = new StringBuilder();
                selection.append("bill_type=");
                // The bill type goes into the SQL as its ordinal while company and account ids are
                // bound as arguments; if several rows match, only the first is returned.
                selection.append(billType.ordinal());
                selection.append(" AND ");
                selection.append("company_id");
                selection.append("=?");
                selection.append(" AND ");
                selection.append("account_id");
                selection.append("=?");
                cursor = this.database.query("bill_account_table", null, selection.toString(), new String[]{companyId, accountId}, null);
                if(cursor != null && cursor.moveToFirst()) {
                    info = fromCursor(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
                info = null;
            } finally {
                CommonUtils.closeQuietly(cursor);
            }
        }

        return info;
    }

    public boolean deleteByUuid(String uuid) {
        boolean deleted = false;
        if(!TextUtils.isEmpty(uuid)) {
            try {
                // An exception is printed and reported as false, the same result as when no row
                // matched.
                if(this.database.delete("bill_account_table", "uuid=?", new String[]{uuid}) > 0) {
                    deleted = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return deleted;
    }

    public int countUnsynced() {
        Cursor cursor = null;
        try {
            StringBuilder selection = new StringBuilder();
            // Rows in both STATE_DIRTY and STATE_SYNCING are counted, since only STATE_SYNCED is
            // excluded; the number is the getCount of a full row query.
            selection.append("sync_state!=");
            selection.append(SyncState.STATE_SYNCED.ordinal());
            cursor = this.database.query("bill_account_table", null, selection.toString(), null, null);
            int count = 0;
            if(cursor != null) {
                count = cursor.getCount();
            }

            return count;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            CommonUtils.closeQuietly(cursor);
        }
    }

    private List<Pair<Integer, BillAccountInfo>> queryAccounts(String selection) {
        ArrayList<Pair<Integer, BillAccountInfo>> accounts = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = this.database.query("bill_account_table", null, selection, null, null);
            // A null cursor leaves an empty list; a row fromCursor cannot read is skipped, and an
            // exception mid-loop returns the rows collected so far.
            while(cursor != null && cursor.moveToNext()) {
                BillAccountInfo info = fromCursor(cursor);
                if(info != null) {
                    int opType = readOpType(cursor);
                    accounts.add(new Pair<>(Integer.valueOf(opType), info));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CommonUtils.closeQuietly(cursor);
        }

        return accounts;
    }

    public List<Pair<Integer, BillAccountInfo>> listUnsynced() {
        StringBuilder selection = new StringBuilder();
        selection.append("sync_state!=");
        selection.append(SyncState.STATE_SYNCED.ordinal());
        return this.queryAccounts(selection.toString());
    }

    public List<Pair<Integer, BillAccountInfo>> listAll() {
        // A null selection puts no condition on the query, so every row is returned with its op
        // type.
        return this.queryAccounts(null);
    }

    private boolean updateSyncState(BillAccountInfo info, SyncState state) {
        ContentValues values = new ContentValues();
        values.put("sync_state", Integer.valueOf(state.ordinal()));
        if(state == SyncState.STATE_SYNCED) {
            // Confirming a sync clears op_type back to 0; the other states leave it as stored.
            values.put("op_type", Integer.valueOf(0));
        }

        String uuidSelection = "uuid=?";
        String selection = uuidSelection;
        if(state == SyncState.STATE_SYNCED) {
            // Only confirm rows that were still being synced
            selection = uuidSelection + " AND sync_state=" + SyncState.STATE_SYNCING.ordinal();
        }

        // The row is matched by info.accountId, which holds the uuid. Example: markSyncing sets a
        // row to STATE_SYNCING, then updateEmail saves it as STATE_DIRTY; the later markSynced
        // matches no row and returns false, so the edit stays in listUnsynced.
        return this.database.update("bill_account_table", values, selection, new String[]{String.valueOf(info.accountId)}) > 0;
    }

    public boolean markSynced(BillAccountInfo info) {
        return this.updateSyncState(info, SyncState.STATE_SYNCED);
    }

    public boolean markDirty(BillAccountInfo info) {
        return this.updateSyncState(info, SyncState.STATE_DIRTY);
    }

    public boolean markSyncing(BillAccountInfo info) {
        // markSynced only moves rows in STATE_SYNCING, so this must run on a row before markSynced
        // can confirm it.
        return this.updateSyncState(info, SyncState.STATE_SYNCING);
    }

    private static ContentValues toContentValues(BillAccountInfo info, boolean synced) {
        ContentValues values = new ContentValues();
        // Null fields are left out, so an update by uuid keeps those columns as stored rather than
        // clearing them; bill_type is likewise omitted for NONE.
        if(info.accountId != null) {
            values.put("uuid", info.accountId);
        }

        if(info.billType != BillType.NONE) {
            values.put("bill_type", Integer.valueOf(info.billType.ordinal()));
        }

        if(info.cardNumber != null) {
            values.put("account_id", info.cardNumber);
        }

        if(info.accountName != null) {
            values.put("account_name", info.accountName);
        }

        if(info.bankId != null) {
            values.put("company_id", info.bankId);
        }

        if(info.bankName != null) {
            values.put("company_name", info.bankName);
        }

        if(info.mobile != null) {
            values.put("mobile", info.mobile);
        }

        if(info.address != null) {
            values.put("address", info.address);
        }

        if(info.email != null) {
            values.put("email", info.email);
        }

        // Both branches reset op_type to 0; only sync_state depends on synced.
        if(synced) {
            values.put("sync_state", Integer.valueOf(SyncState.STATE_SYNCED.ordinal()));
            values.put("op_type", Integer.valueOf(0));
        } else {
            values.put("sync_state", Integer.valueOf(SyncState.STATE_DIRTY.ordinal()));
            values.put("op_type", Integer.valueOf(0));
        }

        return values;
    }

    private static BillAccountInfo fromCursor(Cursor cursor) {
        BillAccountInfo info = null;

        try {
            // getColumnIndexOrThrow throws if a column is absent; that exception, like an ordinal
            // outside BillType's range, is caught below and the method returns null.
            int uuidIndex = cursor.getColumnIndexOrThrow("uuid");
            int billTypeIndex = cursor.getColumnIndexOrThrow("bill_type");
            int accountIdIndex = cursor.getColumnIndexOrThrow("account_id");
            int accountNameIndex = cursor.getColumnIndexOrThrow("account_name");
            int companyIdIndex = cursor.getColumnIndexOrThrow("company_id");
            int companyNameIndex = cursor.getColumnIndexOrThrow("company_name");
            int mobileIndex = cursor.getColumnIndexOrThrow("mobile");
            int addressIndex = cursor.getColumnIndexOrThrow("address");
            int emailIndex = cursor.getColumnIndexOrThrow("email");

            String uuid = cursor.getString(uuidIndex);
            // bill_type holds the enum ordinal, so reordering BillType changes how stored rows are
            // read.
            BillType billType = BillType.values()[cursor.getInt(billTypeIndex)];
            String accountId = cursor.getString(accountIdIndex);
            String accountName = cursor.getString(accountNameIndex);
            String companyId = cursor.getString(companyIdIndex);
            String companyName = cursor.getString(companyNameIndex);
            String mobile = cursor.getString(mobileIndex);
            String address = cursor.getString(addressIndex);
            String email = cursor.getString(emailIndex);

            info = new BillAccountInfo();
            // The uuid column comes back as accountId, the same field saveAccount and
            // updateSyncState use as the row key.
            info.accountId = uuid;
            info.billType = billType;
            info.cardNumber = accountId;
            info.accountName = accountName;
            info.bankId = companyId;
            info.bankName = companyName;
            info.mobile = mobile;
            info.address = address;
            info.email = email;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    private static int readOpType(Cursor cursor) {
        int opType;
        try {
            opType = cursor.getColumnIndexOrThrow("op_type");
            // The variable first holds the column index and then the value; a missing op_type
            // column yields 0.
            opType = cursor.getInt(opType);
        } catch (Exception e) {
            opType = 0;
            e.printStackTrace();
        }

        return opType;
    }
}

/*
 * Declares the SQL schema for the "alice" table group at version 6. It creates every table on a
 * fresh database and moves older databases forward one version step at a time. createTables issues
 * CREATE TABLE IF NOT EXISTS for all nine tables, and the two bill-detail tables share one column
 * layout. upgradeSchema adds the tables and columns that later versions introduced. Whether
 * storage is encrypted is decided once, when the class loads, and getStorageType and
 * secureProviderName both follow that decision.
 */
package alice;

import meri.pluginsdk.DatabaseTable;

public class BillDbPlugin implements DatabaseTable {
    private static final boolean encryptEnabled;
    static final String secureProviderName;
    
    static {
        // Encryption is on only when the plugin is not ready and this is not a test environment.
        // The value is fixed when the class initializes, so later changes in either check have no
        // effect.
        encryptEnabled = !CommonUtils.isPluginReady() && !CommonUtils.isTestEnvironment();
        // This name is package-visible and follows the same flag as getStorageType, so the
        // provider and the table type always agree.
        secureProviderName = (BillDbPlugin.encryptEnabled ? "EncryptQQSecureProvider" : "QQSecureProvider");
    }
    
    public void createTables(final DatabaseTable.SqlDatabase db) {
        this.createSmsParseResultTable(db);
        this.createBillAccountTable(db);
        // The original and modified bill tables come from one builder and so always have identical
        // columns.
        this.createBillTable(db, "bill_detail_original_table");
        this.createBillTable(db, "bill_detail_modified_table");
        this.createReminderTable(db);
        this.createRepayTable(db);
        this.createBalanceRecordTable(db);
        this.createEmailTable(db);
        this.createPlanRepayTable(db);
    }
    
    public void onDowngrade(final DatabaseTable.SqlDatabase db, final int oldVersion, final int newVersion) {
    }
    
    /**
     * oldVersion is the stored version. The steps are cumulative and checked in ascending order. For
     * example, a database at version 2 runs the 3, 4, 5 and 6 steps, and one at version 5 runs
     * only the 6 step.
     */
    public void upgradeSchema(final DatabaseTable.SqlDatabase db, final int oldVersion, final int newVersion) {
        if (oldVersion < 2) {
            this.createBalanceRecordTable(db);
        }
        if (oldVersion < 3) {
            // These columns are already in createSmsParseResultTable. The ALTERs must therefore
            // run only on tables made before version 3, since SQLite rejects adding a column that
            // already exists.
            db.execSQL("alter table sms_parse_result_table add money_type INTEGER");
            db.execSQL("alter table sms_parse_result_table add csn_time INTEGER");
            db.execSQL("alter table sms_parse_result_table add txn_type INTEGER");
            db.execSQL("alter table sms_parse_result_table add csn_type INTEGER");
            db.execSQL("alter table sms_parse_result_table add pay_channel INTEGER");
        }
        if (oldVersion < 4) {
            this.createEmailTable(db);
        }
        if (oldVersion < 4) {
            // Tables created by createBillAccountTable already have email, so this runs only for
            // databases older than version 4.
            db.execSQL("alter table bill_account_table add email TEXT");
        }
        // Below version 2 the table was just created with these columns.
        if (oldVersion >= 2 && oldVersion < 5) {
            db.execSQL("alter table balance_record_table add sms_data_id TEXT");
            db.execSQL("alter table balance_record_table add email_data_id TEXT");
        }
        if (oldVersion < 6) {
            // plan_repay_table appears only at version 6, so this is the final step. A new step
            // needs a higher version from getDbVersion.
            this.createPlanRepayTable(db);
        }
    }
    
    public int getDbVersion() {
        // This must equal the highest step handled in upgradeSchema, or newly added steps will
        // never run on existing databases.
        return 6;
    }
    
    public String getGroupName() {
        return "alice";
    }
    
    public DatabaseTable.TableType getStorageType() {
        return BillDbPlugin.encryptEnabled ? DatabaseTable.TableType.ENCRYPTED : DatabaseTable.TableType.PLAIN;
    }
    
    private void createSmsParseResultTable(final DatabaseTable.SqlDatabase sqlDatabase) {
        // The column list already includes money_type, csn_time, txn_type, csn_type and
        // pay_channel, so a freshly created table matches version 6 without the upgrade ALTERs.
        sqlDatabase.execSQL("CREATE TABLE IF NOT EXISTS sms_parse_result_table (_id INTEGER PRIMARY KEY,data_id TEXT,data_source TEXT,bill_type INTEGER,company_id TEXT,company_name TEXT,account_id TEXT,account_name TEXT,mobile TEXT,address TEXT,money FLOAT,money_type INTEGER,min_payment FLOAT,consumption FLOAT,create_time INTEGER,csn_time INTEGER,payment_date INTEGER,bill_month TEXT,txn_type INTEGER,csn_type INTEGER,pay_channel INTEGER,note TEXT,is_local INTEGER)");
    }
    
    private void createBillAccountTable(final DatabaseTable.SqlDatabase sqlDatabase) {
        sqlDatabase.execSQL("CREATE TABLE IF NOT EXISTS bill_account_table (_id INTEGER PRIMARY KEY,uuid TEXT,bill_type INTEGER,account_id TEXT,account_name TEXT,company_id TEXT,company_name TEXT,mobile TEXT,address TEXT,email TEXT,op_type INTEGER,sync_state INTEGER)");
    }
    
    private void createBillTable(final DatabaseTable.SqlDatabase sqlDatabase, final String tableName) {
        // The table name is joined into the SQL unescaped. It receives the two fixed table names
        // that createTables passes.
        sqlDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (_id INTEGER PRIMARY KEY,uuid TEXT,account_uuid TEXT,bill_type INTEGER,bill_status INTEGER,money FLOAT,min_payment FLOAT,consumption FLOAT,create_time INTEGER,payment_date INTEGER,bill_month TEXT,note TEXT,op_type INTEGER,sync_state INTEGER)");
    }
    
    private void createReminderTable(final DatabaseTable.SqlDatabase sqlDatabase) {
        // With AUTOINCREMENT, SQLite never reuses deleted ids in reminder_table or repay_table.
        // The other tables use plain INTEGER PRIMARY KEY, so a deleted highest rowid can be handed
        // out again.
        sqlDatabase.execSQL("CREATE TABLE IF NOT EXISTS reminder_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,uuid TEXT,account_uuid TEXT,reminder_name TEXT,repeat_type INTEGER,repeat_time TEXT,last_payment_date INTEGER,advance_day INTEGER,reminder_state INTEGER,tip_type INTEGER,note TEXT,bill_type INTEGER,op_type INTEGER,sync_state INTEGER)");
    }
    
    private void createRepayTable(final DatabaseTable.SqlDatabase sqlDatabase) {
        sqlDatabase.execSQL("CREATE TABLE IF NOT EXISTS repay_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,partner_id TEXT,amount FLOAT,bank_type TEXT,card_tail TEXT,time INTEGER,state INTEGER,wx_repay_no TEXT,sign TEXT)");
    }
    
    private void createBalanceRecordTable(final DatabaseTable.SqlDatabase sqlDatabase) {
        // sms_data_id and email_data_id are part of creation here, which is why upgradeSchema adds
        // them only when the table existed before version 2.
        sqlDatabase.execSQL("CREATE TABLE IF NOT EXISTS balance_record_table (_id INTEGER PRIMARY KEY,uuid TEXT,account_uuid TEXT,bill_type INTEGER,txn_type INTEGER,csn_type INTEGER,pay_channel INTEGER,csn_time INTEGER,money FLOAT,money_type INTEGER,note TEXT,op_type INTEGER,sync_state INTEGER,sms_data_id TEXT,email_data_id TEXT)");
    }
    
    private void createEmailTable(final DatabaseTable.SqlDatabase sqlDatabase) {
        // Both createTables and the version 4 upgrade step create this table, and IF NOT EXISTS
        // makes a repeated call harmless.
        sqlDatabase.execSQL("CREATE TABLE IF NOT EXISTS email_table (_id INTEGER PRIMARY KEY,email TEXT,state INTEGER,timestamp INTEGER,op_type INTEGER,sync_state INTEGER)");
    }
    
    private void createPlanRepayTable(final DatabaseTable.SqlDatabase sqlDatabase) {
        sqlDatabase.execSQL("CREATE TABLE IF NOT EXISTS plan_repay_table (_id INTEGER PRIMARY KEY,partner_id TEXT,bill_uuid TEXT,account_uuid TEXT,create_time INTEGER,trackno TEXT,usr_name TEXT,bank TEXT,card TEXT,mobile TEXT,is_new_usr INTEGER,date TEXT,pay_time INTEGER,repay_time INTEGER,state INTEGER,amount FLOAT,code TEXT,type INTEGER,amount2 FLOAT,profit FLOAT,desc TEXT,is_empty FLOAT,op_type INTEGER,sync_state INTEGER)");
    }
}

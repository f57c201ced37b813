/*
 * Checks the plugin's database from the host's side: each test starts the host, reads the stored
 * version of the alice group and the column names of its nine tables, and compares them. The
 * upgrade test first records the fresh schema, strips it back by hand and restarts the host so
 * that it upgrades.
 */
package alice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

/** The "alice" table group as the host creates it (version 6) and upgrades it from version 1. */
@RunWith(RobolectricTestRunner.class)
public class BillDbPluginTest {
    private static final String[] TABLES = {"sms_parse_result_table", "bill_account_table", "bill_detail_original_table",
        "bill_detail_modified_table", "reminder_table", "repay_table", "balance_record_table", "email_table", "plan_repay_table"};

    @After
    public void tearDown() {
        Host.stop();
    }

    private static long version() {
        // longForQuery takes the first column of the first row and throws when the group has no
        // row.
        return DatabaseUtils.longForQuery(TestHost.db(), "SELECT version FROM host_table_version WHERE group_name=?", new String[] {"alice"});
    }

    /** Column names by table. */
    private static Map<String, Set<String>> schema() {
        Map<String, Set<String>> schema = new TreeMap<>();
        for (String table : TABLES) {
            Set<String> columns = new TreeSet<>();
            // A table that does not exist yields no rows here, so it maps to an empty set rather
            // than being missing from the map.
            try (Cursor c = TestHost.db().rawQuery("PRAGMA table_info(" + table + ")", null)) {
                while (c.moveToNext()) {
                    // Column 1 of table_info is the column name.
                    columns.add(c.getString(1));
                }
            }
            schema.put(table, columns);
        }
        return schema;
    }

    @Test
    public void freshInstallHasEveryTableAtVersion6() throws Exception {
        TestHost.start();
        assertEquals(6, version());
        Map<String, Set<String>> schema = schema();
        for (String table : TABLES) {
            // The table name is the failure message, naming which table lacks _id.
            assertTrue(table, schema.get(table).contains("_id"));
        }
        assertTrue(schema.get("balance_record_table").contains("sms_data_id"));
    }

    @Test
    public void version1DatabaseUpgradesToTheFreshSchema() throws Exception {
        TestHost.start();
        Map<String, Set<String>> fresh = schema();
        // back to version 1: without the tables and columns versions 2 to 6 add
        SQLiteDatabase db = TestHost.db();
        for (String table : new String[] {"balance_record_table", "email_table", "plan_repay_table"}) {
            db.execSQL("DROP TABLE " + table);
        }
        for (String column : new String[] {"money_type", "csn_time", "txn_type", "csn_type", "pay_channel"}) {
            db.execSQL("ALTER TABLE sms_parse_result_table DROP COLUMN " + column);
        }
        db.execSQL("ALTER TABLE bill_account_table DROP COLUMN email");
        db.execSQL("UPDATE host_table_version SET version=? WHERE group_name=?", new Object[] {1, "alice"});
        // Stopping with the version set to 1 makes the next start run every upgrade step from 1 to
        // 6.
        Host.stop();

        TestHost.start();
        assertEquals(6, version());
        // Equal maps mean the upgrade restored exactly the dropped tables and columns, no more and
        // no fewer.
        assertEquals(fresh, schema());
    }
}

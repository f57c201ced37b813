// Stand-in for the host app's SDK: a plugin's group of tables, which the host creates and upgrades.
package meri.pluginsdk;

public interface DatabaseTable {

    /** Where the host keeps a group: the encrypted or the plain provider. */
    enum TableType {
        ENCRYPTED, PLAIN
    }

    interface SqlDatabase {
        void execSQL(String sql);
    }

    /** Called on a database that has no tables of this group yet. */
    void createTables(SqlDatabase db);

    /** Called when the stored version of the group is below getDbVersion(). */
    void upgradeSchema(SqlDatabase db, int oldVersion, int newVersion);

    /** Called when the stored version of the group is above getDbVersion(). */
    void onDowngrade(SqlDatabase db, int oldVersion, int newVersion);

    int getDbVersion();

    String getGroupName();

    TableType getStorageType();
}

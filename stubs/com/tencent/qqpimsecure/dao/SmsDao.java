// Stand-in for the host app's SDK: the host's SMS store, a SQLite table.
package com.tencent.qqpimsecure.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import meri.service.aresengine.model.SmsEntity;

/** Table sms: _id, address, body, date, type, tag. */
public class SmsDao {

    private final SQLiteDatabase db;

    public SmsDao(Context context) {
        db = context.openOrCreateDatabase("host_sms.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, body TEXT, date INTEGER, type INTEGER, tag INTEGER)");
    }

    /** The SMS that where selects (null for all), oldest first. */
    public List<SmsEntity> query(String where) {
        List<SmsEntity> list = new ArrayList<>();
        try (Cursor cursor = db.query("sms", null, where, null, null, null, "date")) {
            while (cursor.moveToNext()) {
                SmsEntity sms = new SmsEntity();
                sms.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                sms.phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow("address"));
                sms.body = cursor.getString(cursor.getColumnIndexOrThrow("body"));
                sms.date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
                sms.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                sms.tag = cursor.getInt(cursor.getColumnIndexOrThrow("tag"));
                list.add(sms);
            }
        }
        return list;
    }

    /** Stores the SMS under a new id; that id, or -1. */
    public long insert(SmsEntity sms) {
        ContentValues values = new ContentValues();
        values.put("address", sms.phoneNumber);
        values.put("body", sms.body);
        values.put("date", sms.date);
        values.put("type", sms.type);
        values.put("tag", sms.tag);
        return db.insert("sms", null, values);
    }

    public void close() {
        db.close();
    }
}

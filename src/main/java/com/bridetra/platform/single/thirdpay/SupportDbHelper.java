/*
 * Creates and opens thirdpay_support.db at schema version 1, with the thirdpay_support table whose
 * yeepaylist and versioncode columns ChannelAmount's yeepay constructor reads.
 */
package com.bridetra.platform.single.thirdpay;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The third-party channels' support list: the thirdpay_support table.
 */
public class SupportDbHelper extends SQLiteOpenHelper {

    public SupportDbHelper(Context context) {
        super(context, "thirdpay_support.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is text; channelname, issupport, time_stamp and discount have no field in
        // ChannelAmount.
        db.execSQL("create table thirdpay_support (_id integer primary key autoincrement, versioncode text,"
                + " yeepaylist text, channelname text, issupport text, time_stamp text, discount text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

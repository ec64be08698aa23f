/*
 * Creates and opens the SQLite database channel_amount.db at schema version 1, with a single
 * channel_amount table keyed by an autoincrement _id.
 */
package com.bridetra.platform.single.thirdpay;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The billing points' database: the channel_amount table.
 */
public class AmountDbHelper extends SQLiteOpenHelper {

    public AmountDbHelper(Context context) {
        super(context, "channel_amount.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is text, amounts and times included, so each one matches a String field of
        // ChannelAmount; create_time has no field there.
        db.execSQL("create table channel_amount (_id integer primary key autoincrement, channel text, amount text,"
                + " operator text, isvalid text, valid_start text, valid_end text, create_time text, head_dest text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

/*
 * Stores and reads payment amounts per operator and channel in the channel_amount SQLite table,
 * through one process-wide AmountDao. Each method that opens the database builds a fresh
 * AmountDbHelper with initHelper, works on a writable or readable database, and closes the
 * database and then the helper in its finally block. Bulk saves first delete rows for the current
 * DKSingleSDKSettings.PHONE_MNC (or every row), then insert the new set through insertAmount and
 * record per-channel versions and a refresh time in SharedPrefsUtil. Queries filter on isvalid '1'
 * and an operator, build a ChannelAmount from each cursor row, and either collect matches or keep
 * the last row read.
 */
package com.bridetra.platform.single.thirdpay;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.bridetra.platform.single.model.ChannelAmount;
import com.bridetra.platform.single.model.PayChannelInfo;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.CommonUtil;
import com.bridetra.platform.single.util.PackageUtil;
import com.bridetra.platform.single.util.SdkConstants;
import com.bridetra.platform.single.util.SdkLogger;
import com.bridetra.platform.single.util.SharedPrefsUtil;
import com.bridetra.platform.single.util.StatementUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The database methods are synchronized on the singleton. This matters because they all share the
 * dbHelper field, and each call replaces it and closes it.
 */
public class AmountDao {

    /**
     * The seven placeholders match the bind indexes 1 to 7 in insertAmount. head_dest is not
     * listed, so rows written through this statement leave that column unset.
     */
    private static final String INSERT_AMOUNT_SQL = "insert into channel_amount ('channel','amount','operator','isvalid','valid_start','valid_end','create_time') values (?,?,?,?,?,?,?);";
    /**
     * Holds the context from the first getInstance call. Later calls with another context do not
     * replace it.
     */
    private Context context = null;
    private SdkLogger logger = SdkLogger.getLogger(AmountDao.class.getName());
    private String tableName = "channel_amount";
    /**
     * Reassigned on every initHelper call and released by closeHelper, so it only holds a usable
     * helper between those two calls.
     */
    AmountDbHelper dbHelper;
    private static AmountDao instance;

    private AmountDao(Context context) {
        this.context = context;

    }

    /**
     * Class-level synchronization ensures that only one instance is created. The context argument
     * is used only on the call that creates it.
     */
    public static synchronized AmountDao getInstance(Context context) {
        if (instance == null) {
            instance = new AmountDao(context);
        }
        return instance;
    }

    /**
     * Exceptions are printed and swallowed, so saveAmounts and saveAmountsWithVersion go on to
     * insert even if this delete failed.
     */
    private void clearOperatorAmounts() {
        initHelper();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null) {
                //有sim卡
                if ("cm".equals(DKSingleSDKSettings.PHONE_MNC) || "cu".equals(DKSingleSDKSettings.PHONE_MNC)
                        || "ct".equals(DKSingleSDKSettings.PHONE_MNC)) {
                    // For a PHONE_MNC of cm, cu or ct, this removes that operator's rows and then
                    // also every row whose operator is cmt.
                    db.delete(this.tableName, "operator=?", new String[] {DKSingleSDKSettings.PHONE_MNC});
                    db.delete(this.tableName, "operator=?", new String[] {"cmt"});
                }

                //没有sim卡
                else {
                    // An empty where clause matches every row, so the table is emptied.
                    db.delete(this.tableName, "", null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
            closeHelper();
        }
    }

    /**
     * Wraps a single insert in its own transaction. The result is always 0, whether or not the
     * insert succeeded.
     */
    public synchronized int saveAmount(ChannelAmount cmAmount) {
        initHelper();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null) {
                db.beginTransaction();
                insertAmount(db, cmAmount);
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                // If an exception skipped setTransactionSuccessful, endTransaction rolls the
                // insert back.
                db.endTransaction();
                if (db.isOpen()) {
                    db.close();
                }
            }
            closeHelper();
        }
        return 0;
    }

    /**
     * The caller supplies the open database and owns any transaction around it. Returns the new
     * row id from executeInsert, or 0 when db is null.
     */
    public synchronized long insertAmount(SQLiteDatabase db, ChannelAmount addCMAmount) {
        long res = 0;
        if (db != null) {
            SQLiteStatement stmt = db
                    .compileStatement(INSERT_AMOUNT_SQL);
            StatementUtil.bind(stmt, 1, addCMAmount.channel);
            StatementUtil.bind(stmt, 2, addCMAmount.amount);
            StatementUtil.bind(stmt, 3, addCMAmount.operator);
            StatementUtil.bind(stmt, 4, addCMAmount.isValid);
            StatementUtil.bind(stmt, 5, addCMAmount.validStart);
            StatementUtil.bind(stmt, 6, addCMAmount.validEnd);
            // create_time is stored as the current time in milliseconds, written as decimal text.
            StatementUtil.bind(stmt, 7, "" + System.currentTimeMillis());
            res = stmt.executeInsert();
            stmt.close();
        }
        return res;
    }

    /**
     * Reads the valid rows for the current PHONE_MNC. Keeps a row only when its payChannels entry
     * for channel exists and has both a non-empty code and a non-empty destination. Returns an
     * empty list, never null, when nothing matches or an exception occurs.
     */
    public synchronized List<ChannelAmount> queryAmountsByChannel(String channel) {
        initHelper();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        List<ChannelAmount> cmAmounts = new ArrayList<ChannelAmount>();
        try {
            db = dbHelper.getReadableDatabase();
            if (db != null) {
                cursor = db.query(this.tableName, new String[] { "operator", "channel", "amount", "isvalid",
                        "valid_start", "valid_end", "head_dest" }, "isvalid ='1' and operator='"
                        + DKSingleSDKSettings.PHONE_MNC + "'", null, "", "", "");
                if (cursor != null) {
                    // On an empty cursor, isAfterLast is already true, so the loop body never
                    // runs.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        ChannelAmount cmAmount = new ChannelAmount(cursor);
                        logger.debug("camapsize=" + cmAmount.payChannels.size());
                        if (cmAmount.payChannels.get(channel) != null) {
                            PayChannelInfo chan = cmAmount.payChannels.get(channel);
                            if (!TextUtils.isEmpty(chan.getCode()) && !TextUtils.isEmpty(chan.getDestination())) {
                                cmAmounts.add(cmAmount);
                            }
                        }
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            closeHelper();
        }
        return cmAmounts;

    }


    /**
     * Must be paired with closeHelper in the same call. Calling closeHelper before any initHelper
     * fails on the null field.
     */
    public void initHelper() {
        dbHelper = new AmountDbHelper(this.context);
    }

    /**
     * Clears the old rows, then inserts the whole list in one transaction. The preferences key is
     * the package name, "_" and the channel; for example, package a.b and channel hfb give
     * a.b_hfb. A null or empty version stores the text "50" under that key.
     */
    public synchronized void saveAmounts(ArrayList<ChannelAmount> amounts) {
        clearOperatorAmounts();
        initHelper();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if ((amounts != null) && (db != null)) {
                SharedPrefsUtil pm = SharedPrefsUtil.getInstance(context);
                String pkgName = PackageUtil.getPackageName(context);
                db.beginTransaction();
                for (ChannelAmount amount : amounts) {
                    StringBuffer amountversion = new StringBuffer();
                    amountversion.append(pkgName);
                    amountversion.append("_").append(amount.channel);
                    if (amount.version != null && !"".equals(amount.version))
                        pm.put(amountversion.toString(), amount.version);
                    else
                        pm.put(amountversion.toString(), String.valueOf(50));
                    insertAmount(db, amount);
                }

                db.setTransactionSuccessful();
                // This runs before endTransaction commits, so the refresh time is written even
                // though the commit happens later, in finally.
                pm.put("refresh_paychannel_amount", CommonUtil.getRefreshTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                // beginTransaction only ran when amounts was non-null, so endTransaction is called
                // only in that case.
                if (amounts != null)
                    db.endTransaction();
                db.close();
            }
            closeHelper();
        }
    }

    /**
     * Works like saveAmounts, with three differences. The key comes from
     * CommonUtil.buildAmountVersionKey. The version is stored as an Integer and skipped entirely
     * when it is null or empty. The versionCode argument is also saved under
     * paychannel_configuration_version.
     */
    public synchronized void saveAmountsWithVersion(ArrayList<ChannelAmount> amounts, int versionCode) {
        clearOperatorAmounts();
        initHelper();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if ((amounts != null) && (db != null)) {
                SharedPrefsUtil pm = SharedPrefsUtil.getInstance(context);
                String pkgName = PackageUtil.getPackageName(context);
                db.beginTransaction();
                for (ChannelAmount amount : amounts) {
                    String amountversion = CommonUtil.buildAmountVersionKey(pkgName, amount.channel);
                    if (amount.version != null && !"".equals(amount.version))
                        pm.put(amountversion, Integer.valueOf(amount.version));

                    insertAmount(db, amount);
                }
                db.setTransactionSuccessful();
                pm.put("refresh_paychannel_amount", CommonUtil.getRefreshTime());
                pm.putInt("paychannel_configuration_version", versionCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                if (amounts != null)
                    db.endTransaction();
                db.close();
            }
            closeHelper();
        }
    }

    //替代计费点
    public synchronized void replaceAmounts(List<ChannelAmount> amounts, int version) {
        // There is no transaction. Each insert commits on its own, so a failure partway leaves a
        // partial set in place. A null amounts list throws outside the catch, after the delete.
        initHelper();
        // Unlike clearOperatorAmounts, this deletes only the current operator's rows, and only for
        // cm, cu or ct. Any other PHONE_MNC keeps the existing rows, and the new ones are added
        // beside them.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SharedPrefsUtil pm = SharedPrefsUtil.getInstance(context);
        String pkgName = PackageUtil.getPackageName(context);
        try {
            //有sim卡，删除当前运营商的老计费点
            if ("cm".equals(DKSingleSDKSettings.PHONE_MNC) || "cu".equals(DKSingleSDKSettings.PHONE_MNC)
                    || "ct".equals(DKSingleSDKSettings.PHONE_MNC)) {
                logger.debug("delete the old JFDM");
                db.delete(tableName, "operator=?", new String[] {DKSingleSDKSettings.PHONE_MNC});
            }
            logger.debug("添加新的计费指令," + amounts.size());
            for (ChannelAmount amount : amounts) {
                String amountversion = CommonUtil.buildAmountVersionKey(pkgName, amount.channel);
                if (amount.version != null && !"".equals(amount.version))
                    pm.put(amountversion, Integer.valueOf(amount.version));

                // These values include head_dest, which INSERT_AMOUNT_SQL omits. They leave out
                // valid_start, valid_end and create_time.
                ContentValues values = new ContentValues();
                values.put("amount", amount.amount);
                values.put("channel", amount.channel);
                values.put("head_dest", amount.headDest);
                values.put("isvalid", amount.isValid);
                values.put("operator", amount.operator);
                db.insert(tableName, null, values);

                // Both preferences are written on every pass of the loop, so an empty list leaves
                // the refresh time and the version unchanged.
                pm.put("refresh_paychannel_amount", CommonUtil.getRefreshTime());
                pm.putInt("paychannel_configuration_version", version);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
            closeHelper();
        }
    }

    /**
     * 列出支持该支付渠道的运营商，末尾追加 "other"
     */
    public synchronized ArrayList<String> listOperators(String payChannelType) {
        // The operators come back deduplicated, in first-seen order over rows sorted by _id
        // descending. For example, newest-first rows cu, cm, cu that all support the type give
        // [cu, cm, other]. An exception before the loop ends leaves "other" off the list.
        ArrayList<String> operators = new ArrayList<String>();
        initHelper();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db != null) {
                cursor = db.query(this.tableName, new String[] { "operator", "channel", "amount", "isvalid",
                        "valid_start", "valid_end" },
                        "isvalid ='1' and operator in ('cm' ,'cu','ct')", null, "", "", "_id desc");
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        ChannelAmount cmAmount = new ChannelAmount(cursor);
                        if (cmAmount.payChannels.containsKey(payChannelType)) {
                            if (!operators.contains(cmAmount.operator)) {
                                operators.add(cmAmount.operator);
                            }
                        }
                        cursor.moveToNext();
                    }
                    operators.add("other");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            closeHelper();
        }

        return operators;
    }

    /**
     * Releases the helper from the most recent initHelper. It fails if no initHelper call has
     * happened yet.
     */
    public void closeHelper() {
        dbHelper.close();
    }

    /**
     * 读出有效的资费（遍历全部结果，返回最后一条）
     *
     * @return
     */
    public synchronized ChannelAmount queryFirstValidAmount() {
        // Returns null when no row matches. The query has no ORDER BY, so "last" follows the
        // cursor's order.
        ChannelAmount cmAmount = null;
        initHelper();
        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getReadableDatabase();
            if (db != null) {
                // Only valid rows of the default operator are read, and the last one read is
                // returned.
                cursor = db.query(this.tableName, new String[] { "channel", "amount", "isvalid", "valid_start",
                        "valid_end" }, "isvalid =? and operator=?", new String[] { "1",
                        SdkConstants.DEFAULT_OPERATOR }, "", "", "");
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        cmAmount = new ChannelAmount(cursor);
                        cursor.moveToNext();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            closeHelper();
        }
        return cmAmount;
    }

    /**
     * 查询 yeepay 渠道的资费（返回最后一条）
     *
     * @return
     */
    public synchronized ChannelAmount queryYeepayAmount() {
        // Unlike the other queries, this one applies no isvalid or operator filter. It returns
        // null when no yeepay row exists.
        ChannelAmount cmAmount = null;
        initHelper();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db != null) {
                cursor = db.query(this.tableName, new String[] { "operator", "channel", "amount", "isvalid",
                        "valid_start", "valid_end" }, "channel='yeepay'", null, "", "", "");
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        cmAmount = new ChannelAmount(cursor);
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            closeHelper();
        }
        return cmAmount;
    }

    /**
     * 查找运营商为 cm、渠道为 hfb 的资费，找不到时返回最后一条
     *
     * @return
     */
    public synchronized ChannelAmount queryCmHfbAmount() {
        // Rows are limited to the current PHONE_MNC, so the early match below can only happen when
        // PHONE_MNC is cm. For example, cm rows (sms), (hfb), (x) return the hfb row. With
        // PHONE_MNC set to cu, the last cu row is returned, or null if there are none.
        ChannelAmount cmAmount = null;
        initHelper();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db != null) {
                cursor = db.query(this.tableName, new String[] { "operator", "channel", "amount", "isvalid",
                        "valid_start", "valid_end" }, "isvalid ='1' and operator='"
                        + DKSingleSDKSettings.PHONE_MNC + "'", null, "", "", "");
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        cmAmount = new ChannelAmount(cursor);
                        // 查找运营商为'cm'中，channel为'hfb'的计费点
                        if (cmAmount.operator.equals("cm") && cmAmount.channel.equals("hfb")) {
                            break;
                        }
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            closeHelper();
        }

        return cmAmount;
    }
}

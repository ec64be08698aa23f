package com.bridetra.platform.single.model;

import android.database.Cursor;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 计费点：一行 channel_amount，或 thirdpay_support 中的 yeepay 行。
 */
public class ChannelAmount {

    public String channel;
    public String amount;
    public String operator;
    public String isValid;
    public String validStart;
    public String validEnd;
    public String version;
    public String headDest;
    /**
     * Keyed by channel. The cursor constructors always put one entry under the channel read, which
     * is null when that column is absent; the no-argument constructor leaves the map empty.
     */
    public Map<String, PayChannelInfo> payChannels = new HashMap<String, PayChannelInfo>();

    public ChannelAmount() {
    }

    /**
     * Reads each channel_amount column that the cursor holds; the queries leave different ones out.
     */
    public ChannelAmount(Cursor cursor) {
        this(cursor, false);
    }

    /**
     * With yeepay, reads the yeepay row of thirdpay_support: its list as the amount and its
     * version code.
     */
    public ChannelAmount(Cursor cursor, boolean yeepay) {
        // A yeepay row leaves operator, validity and headDest null, so its entry always gets an
        // empty code and destination.
        if (yeepay) {
            channel = "yeepay";
            amount = getString(cursor, "yeepaylist");
            version = getString(cursor, "versioncode");
        } else {
            operator = getString(cursor, "operator");
            channel = getString(cursor, "channel");
            amount = getString(cursor, "amount");
            isValid = getString(cursor, "isvalid");
            validStart = getString(cursor, "valid_start");
            validEnd = getString(cursor, "valid_end");
            headDest = getString(cursor, "head_dest");
        }
        // head_dest is {"head":"<code>","dest":"<destination>"}; without it both are empty.
        String code = "";
        String destination = "";
        if (!TextUtils.isEmpty(headDest)) {
            try {
                JSONObject json = new JSONObject(headDest);
                // optString gives "" for a missing key, so {"head":"H2"} yields code H2 and an
                // empty destination.
                code = json.optString("head");
                destination = json.optString("dest");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        payChannels.put(channel, new PayChannelInfo(code, destination));
    }

    private static String getString(Cursor cursor, String column) {
        // getColumnIndex gives -1 for a column the query left out, and such a field stays null.
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }
}

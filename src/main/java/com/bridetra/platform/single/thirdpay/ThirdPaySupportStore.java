/*
 * Keeps a SQLite table of third-party pay channel support rows (version code, yeepay list, support
 * flag, discount) behind a process-wide singleton. saveChannels wipes the table and rewrites one
 * row per channel inside a transaction. The read methods either filter ChannelNames.CHANNELS or
 * pull out the yeepay row. Each public database method opens a fresh SupportDbHelper through
 * openHelper, uses it, and closes it in finally. The static versionCode and the two discount
 * fields are filled only as side effects of the read methods.
 */
package com.bridetra.platform.single.thirdpay;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bridetra.platform.single.model.ChannelAmount;
import com.bridetra.platform.single.util.SdkLogger;
import com.bridetra.platform.single.util.StatementUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 此对象用于保存支持的第三方支付渠道列表信息，包括versioncode,yeepaylist,不支持列表信息。
 */
public class ThirdPaySupportStore {

	/**
	 * Created on the first getInstance call and kept with the Context of that call; later Context
	 * arguments are ignored.
	 */
	private static ThirdPaySupportStore instance;
	private Context context = null;
	SupportDbHelper dbHelper;
	/**
	 * Shared static: getYeepayInfo overwrites it with the stored yeepay version, and saveChannels
	 * increments it when no version is passed in.
	 */
	public static String versionCode;
	private SdkLogger logger = SdkLogger.getLogger(getClass().getName());
	private String alipayDiscount;
	private String tencentDiscount;
	
	private ThirdPaySupportStore(Context inContext){
		this.context = inContext;
	}
	
	public static synchronized ThirdPaySupportStore getInstance(Context inContext){
		if (instance == null)
			instance = new ThirdPaySupportStore(inContext);
		return instance;
	}
	
	/** 
	* @Description: 清除所有版本记录的数据 
	*/
	private void clearAll(){
		SQLiteDatabase db = null;
		openHelper();
		try {
			db = dbHelper.getWritableDatabase();
            // An empty where clause deletes every row, so each save replaces the whole table
            // rather than merging into it.
            db.delete("thirdpay_support", "", null);
		}catch(Exception ex){
			ex.printStackTrace();
		}finally {
			if (db != null) {
				db.close();
			}
			closeHelper();
		}
	}
	
	/**
	 * 插入网络获取到的渠道支持信息。
	 */
	private synchronized long insertRecord(SQLiteDatabase inDb, String inVersionCode, String inYeepaylist, String channelName, String inIsSupport, String inAlipayDiscount, String inTencentmm) {
    	// Stays 0 when inDb is null; otherwise it holds whatever executeInsert returns for the new
    	// row.
    	long affectedID = 0;
    	if(null != inDb){
    		SQLiteStatement s = inDb.compileStatement("insert into thirdpay_support ('versioncode','yeepaylist','channelname','issupport','time_stamp','discount') values (?,?,?,?,?,?);");
			StatementUtil.bind(s, 1, inVersionCode);
			StatementUtil.bind(s, 2, inYeepaylist);
			StatementUtil.bind(s, 3, channelName);
			StatementUtil.bind(s, 4, inIsSupport);
			StatementUtil.bind(s, 5, String.valueOf(System.currentTimeMillis()));
			
			// The discount placeholder is bound only for alipay and tencentmm, so every other
			// channel gets NULL in the discount column.
			if("alipay".equals(channelName)){
				StatementUtil.bind(s, 6, inAlipayDiscount);
			}
			if("tencentmm".equals(channelName)){
				StatementUtil.bind(s, 6, inTencentmm);
			}
			affectedID = s.executeInsert();
            s.close();
    	}
    	
    	return affectedID;
    }
	
	/**
	 * 插入保存网络获取到的渠道支持信息。
	 */
	public synchronized void saveChannels(Map<String, Boolean> inMap,String inYeepayListString, String inVersionCode, String inAlipayDiscount, String inTencentmm){
		clearAll();
		
		SQLiteDatabase db = null;
		openHelper();
		try {
			db = dbHelper.getWritableDatabase();
			if(null != inMap && !inMap.isEmpty() && null != db){
				db.beginTransaction();
				// A missing or empty version falls back to the cached value plus one, e.g. "5"
				// becomes "6". A non-numeric cached value throws here, the transaction is rolled
				// back, and the table stays empty because clearAll has already run.
				if(null == inVersionCode || inVersionCode.equals("")){
					if(versionCode != null){
						versionCode = String.valueOf(Integer.parseInt(versionCode) + 1);
						inVersionCode = versionCode;
					}
				}
				Iterator<String> iterator = inMap.keySet().iterator();
				while(iterator.hasNext()){
					String channel = iterator.next();
					// Only the yeepay row stores the yeepay list; other rows store null, which is
					// why getYeepayInfo can read that column by channel name.
					if("yeepay".equals(channel)){
						insertRecord(db, inVersionCode, inYeepayListString, channel, inMap.get(channel) ? "1" : "0", inAlipayDiscount, inTencentmm);	
					}else{
						insertRecord(db, inVersionCode, null, channel, inMap.get(channel) ? "1" : "0", inAlipayDiscount, inTencentmm);
					}
				}
                db.setTransactionSuccessful();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally {
			if (db != null) {
				// Mirrors the beginTransaction condition so that endTransaction is never called
				// without a matching begin.
				if(null != inMap && !inMap.isEmpty()){
					db.endTransaction();
				}
				db.close();
			}
			closeHelper();
		}
	}
		

	public String getAlipayDiscount() {
		return alipayDiscount;
	}
	
	public String getTencentDiscount(){
		return tencentDiscount;
	}
	
	/**
	 * Replaces dbHelper on every call, so the openHelper/closeHelper pair must stay inside a
	 * single method call.
	 */
	public void openHelper(){
		dbHelper = new SupportDbHelper(context);
	}
	
	public void closeHelper(){
		dbHelper.close();
	}
	
	
	/**
	 * 获取保存的versioncode.
	 */
	public String getVersionCode(){
		// Cleared first so that "0" is returned when no yeepay row exists, instead of a stale
		// cached value.
		versionCode = null;
		getYeepayInfo();
		if(null == versionCode){
			return "0";
		}
		return versionCode;
	}

	
	/**
	 * 获取去掉网络不支持渠道后的渠道列表，并读取支付宝和微信的折扣信息。
	 */
	public synchronized List<String> getUnsupportedChannels(){
		// Starts from the full known channel list; rows flagged '0' are then removed, and channels
		// absent from the table stay in the list.
		List<String> netSupportList = new ArrayList<String>();
		for(String channelString : ChannelNames.CHANNELS){
			netSupportList.add(channelString);
		}
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		openHelper();
		try {
			db = dbHelper.getReadableDatabase();
			if(null != db){
				cursor = db.query("thirdpay_support", 
						new String[] { "channelname"},
						"issupport='0'", null, "", "", "");
				if(null != cursor){
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						String netUnsupportedChannelname = cursor.getString(0);
						if(netSupportList.contains(netUnsupportedChannelname)){
							netSupportList.remove(netUnsupportedChannelname);
						}
						cursor.moveToNext();
					}
					cursor.close();
				}
				
				// The second query loads discounts from supported rows, and these are the only
				// place getAlipayDiscount and getTencentDiscount get their values.
				cursor = db.query("thirdpay_support",  
						new String[] { "channelname", "discount"},
						"issupport='1'", null, "", "", "");
				if(null != cursor){
					cursor.moveToFirst();
					while(!cursor.isAfterLast()){
						String chName = cursor.getString(0);
						
						if("alipay".equals(chName)){
							alipayDiscount = cursor.getString(1);
							logger.info("lumo,从数据库获取alipay_discount："+ alipayDiscount);
						}
						if("tencentmm".equals(chName)){
							tencentDiscount = cursor.getString(1);
							logger.info("lumo, 从数据库获取tencentmm_discount"+ tencentDiscount);
						}
						
						cursor.moveToNext();
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			closeHelper();
		}
		
		
		return netSupportList;
	}
	
	/**
	 * 获取versioncode和易宝列表信息
	 */
	public synchronized ChannelAmount getYeepayInfo(){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ChannelAmount yee = null;
		openHelper();
		try {
			db = dbHelper.getReadableDatabase();
			if(null != db){
				cursor = db.query("thirdpay_support", 
						new String[] { "yeepaylist", "versioncode"},
						"channelname='yeepay'", null, "", "", "");
				if(null != cursor){
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						// If several yeepay rows exist, the last one read sets both the version
						// and the returned object.
						versionCode = cursor.getString(1);
						yee = new ChannelAmount(cursor, true);
						cursor.moveToNext();
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			closeHelper();
		}
		
		// Null when the table has no yeepay row or the query failed.
		return yee;
	}
}

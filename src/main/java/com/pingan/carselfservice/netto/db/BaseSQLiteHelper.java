/*
 * Caches response text in SQLite in two tables with the same schema, one row per request URL plus
 * the time it was saved. addServiceNetWork and addPromise write a row, updating it if it exists.
 * getServiceNetWorkRetByUrl and getPromiseRetByUrl return the cached text unless its timestamp is
 * at or before a cutoff from DataUtil.getCurTimeAddM. One helper, built from the Context passed to
 * the first getInstance call, serves the whole process. Each synchronized cache method closes the
 * database before it returns.
 */
package com.pingan.carselfservice.netto.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class BaseSQLiteHelper extends SQLiteOpenHelper {

    private static final String TAG =  "BaseSQLiteHelper";
	
	private static BaseSQLiteHelper baseSQLiteHelper = null;
    /**
     * Kept from the first getInstance call and used only by deleteDatabase.
     */
    private Context context;

    private BaseSQLiteHelper(Context context) {
        super(context, Constants.DATABASE_NAME, null,
                Constants.DATABASE_VERSION);
        this.context = context;
    }
    
    public static synchronized BaseSQLiteHelper getInstance(Context context) {
    	if (baseSQLiteHelper == null) {
    		baseSQLiteHelper = new BaseSQLiteHelper(context);
    	}
		return baseSQLiteHelper;
	}

    @Override
    public void onCreate(SQLiteDatabase db) {
    	createTable_promise(db);
    	createTable_network(db);
    }
    
    private static final String TABLE_NAME_PROMISE = "pingan_promise";//承诺
    private static final String TABLE_NAME_SERVICENETWORK = "pingan_servicenetwork";//服务网络
    
    public void createTable_promise(SQLiteDatabase db){
		String createSql = "CREATE TABLE `"+TABLE_NAME_PROMISE+"` " +
				"( `Id` integer primary key autoincrement, " +
				"`httpUrl` varchar(300)," +
				"`xmldata` varchar(2500)," +
				"`date` varchar(20)" +
				")";
		db.execSQL(createSql);
    }
    public void createTable_network(SQLiteDatabase db){
		String createSql = "CREATE TABLE `"+TABLE_NAME_SERVICENETWORK+"` " +
				"( `Id` integer primary key autoincrement, " +
				"`httpUrl` varchar(300)," +
				"`xmldata` varchar(2500)," +
				"`date` varchar(20)" +
				")";
		db.execSQL(createSql);
    }
    
    
    /**
     * Any version change drops both cache tables and recreates them empty, so cached responses are
     * discarded, not migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        
        String sql = "drop table if exists "+TABLE_NAME_PROMISE;
        db.execSQL(sql);
        
        sql = "drop table if exists "+TABLE_NAME_SERVICENETWORK;
        db.execSQL(sql);
        
        onCreate(db);
    }

    /**
     * delete database
     */
    public boolean deleteDatabase() {
        // Removes the whole database file through the stored Context; true means the file was
        // deleted.
        return context.deleteDatabase(Constants.DATABASE_NAME);
    }
    
    /** 
     * 判断某张表是否存在 
     * @param tableName 表名 
     */  
    public boolean tabbleIsExist(String tableName){  
    	// Counts sqlite_master entries of type 'table' with the trimmed name. Any exception is
    	// swallowed and reported as false, and the database is left open.
    	boolean result = false;  
        if(tableName == null){  
            return false;  
        }  
        SQLiteDatabase db = null;  
        Cursor cursor = null;  
        try {  
            db = this.getReadableDatabase();  
            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name = ? ";  
            cursor = db.rawQuery(sql, new String[] { tableName.trim() });  
            if(cursor.moveToNext()){  
                int count = cursor.getInt(0);  
                if(count>0){  
                    result = true;  
                }  
            }  
        } catch (Exception e) {  
        }                 
        if(cursor != null){
            cursor.close();
        }
        return result;  
    }
    
    public synchronized void addServiceNetWork(String httpUrl , String xmldata){

    	if(httpUrl == null || xmldata == null) return;
    	
        SQLiteDatabase db = this.getWritableDatabase();
        if(db == null) return;

        ContentValues cv = new ContentValues();
        cv.put("httpUrl", httpUrl);
        cv.put("xmldata", xmldata);
        // The fixed-width 'yyyy-MM-dd HH:mm:ss' format lets the getters compare timestamps as
        // plain strings. Zero padding makes string order match time order, e.g. '09:05:00' sorts
        // before '10:00:00'.
        cv.put("date", DataUtil.getCurTime("yyyy-MM-dd HH:mm:ss"));
        
        // add 修改
        int updated = db.update(TABLE_NAME_SERVICENETWORK, cv, "httpUrl = ?", new String[] { httpUrl });
        // update returns the number of rows matched by httpUrl, and insert runs only when that is
        // zero. These methods therefore keep at most one row per URL, although the column has no
        // unique constraint.
        if (updated <= 0) {
            Log.d(TAG , "====insert====addServiceNetWork : " + httpUrl);
            db.insert(TABLE_NAME_SERVICENETWORK, null, cv);
        }else{
            Log.d(TAG , "====update====addServiceNetWork : " + httpUrl);
        }

        // Closing here means the next call reopens the database. Because the cache methods are
        // synchronized, one cannot close it while another is using it.
        db.close();
    	
    }
    
    public synchronized String getServiceNetWorkRetByUrl(String httpurl){
        SQLiteDatabase db = this.getReadableDatabase();
        if(db == null || !db.isOpen()) return null;
        
        Cursor cursor = db.query(TABLE_NAME_SERVICENETWORK, null, "httpUrl = ?", new String[] { httpurl}, null,null, null);
        if(cursor == null || cursor.getCount() == 0){
            if(cursor != null)
                cursor.close();
            db.close();
            return null;
        }
        
        // With a null projection the columns come back in table order: Id 0, httpUrl 1, xmldata 2,
        // date 3.
        cursor.moveToPosition(0);
        cursor.getString(1);
        String xmldata = cursor.getString(2);
        String date = cursor.getString(3);
   
        if(cursor != null)
            cursor.close();
        db.close();
        
        Log.d(TAG , "=====cache=======getServiceNetWorkRetByUrl : " + httpurl);
        
        // A null or empty cached value is returned at once, skipping the age check.
        if(xmldata == null || xmldata.equals("")) return xmldata ;
        
        String time = date;
        // The row counts as stale when its saved time is at or before the cutoff computed with
        // -60, the same value as TABLE_NAME_OUT_Time_ServiceNetWork. A stale row returns null but
        // is not deleted.
        String comtime = DataUtil.getCurTimeAddM(-60 , "yyyy-MM-dd HH:mm:ss");
        if (time.compareTo(comtime) <= 0) {
        	Log.d(TAG , "=====cache==========time out===");
            return null;
        }
        
        return xmldata;
    	
    }
    
   
    //承诺
    public synchronized void addPromise(String httpUrl , String xmldata){

    	if(httpUrl == null || xmldata == null) return;
    	
        SQLiteDatabase db = this.getWritableDatabase();
        if(db == null) return;

        ContentValues cv = new ContentValues();
        cv.put("httpUrl", httpUrl);
        cv.put("xmldata", xmldata);
        cv.put("date", DataUtil.getCurTime("yyyy-MM-dd HH:mm:ss"));
        
        // add 修改
        int updated = db.update(TABLE_NAME_PROMISE, cv, "httpUrl = ?", new String[] { httpUrl });
        if (updated <= 0) {
            Log.d(TAG , "====insert====addPromise : " + httpUrl);
            db.insert(TABLE_NAME_PROMISE, null, cv);
        }else{
            Log.d(TAG , "====update====addPromise : " + httpUrl);
        }

        db.close();
    	
    }
    
    //承诺 
    private static final int TABLE_NAME_OUT_Time_Promise = 360;
    private static final int TABLE_NAME_OUT_Time = 720;
    
    private static final int TABLE_NAME_OUT_Time_ServiceNetWork = 60;
    public synchronized String getPromiseRetByUrl(String httpurl){
        SQLiteDatabase db = this.getReadableDatabase();
        if(db == null || !db.isOpen()) return null;
        
        Cursor cursor = db.query(TABLE_NAME_PROMISE, null, "httpUrl = ?", new String[] { httpurl}, null,null, null);
        if(cursor == null || cursor.getCount() == 0){
            if(cursor != null)
                cursor.close();
            db.close();
            return null;
        }
        
        cursor.moveToPosition(0);
        cursor.getString(1);
        String xmldata = cursor.getString(2);
        String date = cursor.getString(3);
   
        if(cursor != null)
            cursor.close();
        db.close();
        
        Log.d(TAG , "=====cache=======getPromiseRetByUrl : " + httpurl);
        
        if(xmldata == null || xmldata.equals("")) return xmldata ;
        
        String time = date;
        // Promise rows use an offset of -360 and otherwise follow the same expiry and return rules
        // as getServiceNetWorkRetByUrl.
        String comtime = DataUtil.getCurTimeAddM(-TABLE_NAME_OUT_Time_Promise , "yyyy-MM-dd HH:mm:ss");
        if (time.compareTo(comtime) <= 0) {
        	Log.d(TAG , "=====cache==========time out===");
            return null;
        }
        
        return xmldata;
    	
    }
    
}

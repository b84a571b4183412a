/*
 * Keeps dispatch tasks for one device in a local SQLite table and raises a notification when a new
 * task arrives. Each data method opens the database from DATABASE_PATH and the bundled raw
 * resource, creates the TaskOfcar table if it is missing, runs its statement, and closes the
 * database again. DATABASE_PATH is only set by SetDataStorageLocation, which also seeds the file,
 * so that call comes before any data method. Outgoing requests go through the protocol helper
 * given to setIProtocolHelper. Incoming data is passed on to the registered listeners, and
 * notifyReceived stores a task and posts a notification.
 */
package cw.cex.ui.task_of_car;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cwits.cex.module.R;

import cw.cex.data.IProtocolHelper;
import cw.cex.data.IProtocolHelperSetter;
import cw.cex.data.util.DatabaseTools;
import cw.cex.integrate.CEXContext;
import cw.cex.integrate.IConnectionDirector;
import cw.cex.integrate.IConnectionDirectorListener;
import cw.cex.integrate.IDataStorageLocation;
import cw.cex.ui.InfoManagerActivity;
import cw.cex.ui.util.TimeTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TaskOfCar implements ITaskOfCar,IConnectionDirectorListener, IDataStorageLocation ,ITaskOfCarReceiver,IProtocolHelperSetter,IReceivedTaskOfCarListener {

	/**
	 * Shared by every data method; each one passes the current value to DatabaseTools.openDatabase
	 * and closes the database before returning.
	 */
	private SQLiteDatabase database=null;
	private String DATABASE_PATH = null;
	/**
	 * Raw resource copied into DATABASE_PATH when the file is new or lacks the TaskOfcar table.
	 */
	private int path = R.raw.taskofcar;
	/**
	 * Listeners for OnReceivedData, called in the order they were added; the same listener can be
	 * added twice.
	 */
	private LinkedList<IReceivedTaskOfCarListener> mlinstenerList;
	

	/**
	 * Registers with the connection director for this device number, so it gets connection
	 * callbacks for that device.
	 */
	public TaskOfCar(String cexNumber) {
		CEXContext.getConnectionDirector(cexNumber).addConnectionDirectorListener(
				this);
		mlinstenerList = new LinkedList<IReceivedTaskOfCarListener>();
	}

	@Override
	public void deleteTask(List<Long> ids) {
		// A null database or one that failed to open is closed without any delete.
		database = DatabaseTools.openDatabase(database, DATABASE_PATH, path);
		if (database != null && database.isOpen()) {
			// All deletes run in one transaction, so an exception from any one of them rolls back
			// the whole batch because setTransactionSuccessful is never reached.
			database.beginTransaction();
			try {
				if(!DatabaseTools.isExistsTaskOfCar(database)){
					final String sqlCreate = "Create  TABLE TaskOfcar([id] integer PRIMARY KEY AUTOINCREMENT,"
							+ "[issuedTime] varchar,"
							+ "[taskContent] varchar,"
							+ "[chucheTime] varchar,"
							+ "[finishTime] varchar,"
							+ "[isRead] integer,"+
							"[type] integer);";
					database.execSQL(sqlCreate);
				}
				// A null or empty list deletes nothing, but the transaction still commits any
				// table creation.
				if (ids != null && ids.size() != 0) {
					for(int i=0;i<ids.size();i++){
						String sql="delete from TaskOfcar where id=?";
						database.execSQL(sql,new Object[]{ids.get(i)});
					}
				}
				database.setTransactionSuccessful();
			} finally {
				if (database != null) {
					database.endTransaction();
				}
			}
			DatabaseTools.closeDatabase(database);
		} else {
			DatabaseTools.closeDatabase(database);
		}
	}

	@Override
	public List<TaskOfCarData> getAllTask() {
		// On an open failure or any caught exception the list comes back empty or partly filled,
		// never null.
		database = DatabaseTools.openDatabase(database, DATABASE_PATH, path);
		List<TaskOfCarData> datas = new ArrayList<TaskOfCarData>();
		if (database != null && database.isOpen()) {
			try {
				if(!DatabaseTools.isExistsTaskOfCar(database)){
					final String sqlCreate = "Create  TABLE TaskOfcar([id] integer PRIMARY KEY AUTOINCREMENT,"
							+ "[issuedTime] varchar,"
							+ "[taskContent] varchar,"
							+ "[chucheTime] varchar,"
							+ "[finishTime] varchar,"
							+ "[isRead] integer,"+
							"[type] integer);";
					database.execSQL(sqlCreate);
				}
				Cursor cursor=null;
				// Column order matches the getter indexes 0 to 6 below; ids descend, so newest
				// rows come first.
				cursor=database.rawQuery("select id, issuedTime,taskContent,chucheTime,finishTime,isRead,type from TaskOfcar order by id desc",null);
				while (cursor != null && cursor.moveToNext()){
				    TaskOfCarData data = new TaskOfCarData();
				    data.setId(cursor.getLong(0));
				    data.setIssuedTime(cursor.getString(1));
				    data.setTaskContent(cursor.getString(2));
				    data.setDispatchVehicleTime(cursor.getString(3));
				    data.setFinishTime(cursor.getString(4));
				    data.setIsRead(cursor.getInt(5));
				    data.setType(cursor.getInt(6));
				    datas.add(data);
				}
				if(cursor != null){
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		DatabaseTools.closeDatabase(database);
		return datas;
	}

	@Override
	public void addTask(String time, String taskContent, String chucheTime, String finishTime,int tag,int type) {
		// The tag argument is stored in the isRead column.
		database = DatabaseTools.openDatabase(database, DATABASE_PATH, path);
		if (database != null) {
			String sql = "insert into TaskOfcar" +
					"(id,issuedTime,taskContent,chucheTime,finishTime,isRead,type) values(?,?,?,?,?,?,?)";
			try {
				if(!DatabaseTools.isExistsTaskOfCar(database)){
					final String sqlCreate = "Create  TABLE TaskOfcar([id] integer PRIMARY KEY AUTOINCREMENT,"
							+ "[issuedTime] varchar,"
							+ "[taskContent] varchar,"
							+ "[chucheTime] varchar,"
							+ "[finishTime] varchar,"
							+ "[isRead] integer,"+
							"[type] integer);";
					database.execSQL(sqlCreate);
				}
				// the current system time serves as the row id
				database.execSQL(sql, new Object[] {TimeTool.getSystem(), time,taskContent
						,chucheTime,finishTime,tag,type});
			} catch (SQLException e) {
				e.printStackTrace();
			}
			DatabaseTools.closeDatabase(database);
		} else {
			DatabaseTools.closeDatabase(database);
		}
	}

	@Override
	public void SetDataStorageLocation(String storageLocation){
		// Handles three cases: the file exists with the table, the file exists without it, or
		// there is no file. Only the last two copy the raw resource.
		DATABASE_PATH = storageLocation;
		File dir = new File(DATABASE_PATH);
		if (dir.exists()) {// 如果文件已经存在  
			// Opened read-write only to check for the table, then closed on both branches.
			database = SQLiteDatabase.openDatabase(DATABASE_PATH, null,SQLiteDatabase.OPEN_READWRITE);// 获取连接对象
			//判断数据库表是否存在  
			if(!DatabaseTools.isExistsTaskOfCar(database)){
				DatabaseTools.closeDatabase(database);
				try {
					// The file is replaced by an empty one and then overwritten with the raw
					// resource. An IOException is only printed, which can leave the file empty.
					dir.delete();
					dir.createNewFile();
					DatabaseTools dt = new DatabaseTools();
					dt.copyDatabase(DATABASE_PATH, path);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				DatabaseTools.closeDatabase(database);
			}
		}else{
			try {
				dir.createNewFile();//如果文件不存在  则去创建文件   
				DatabaseTools dt = new DatabaseTools();
				dt.copyDatabase(DATABASE_PATH, path);
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
	}
	
	@Override
	public TaskOfCarData getTaskById(Long id) {
		database = DatabaseTools.openDatabase(database, DATABASE_PATH, path);
		// A new object is returned even when no row matches, so callers get default fields rather
		// than null.
		TaskOfCarData data =new TaskOfCarData();
		if (database != null && database.isOpen()) {
			try {
				if(!DatabaseTools.isExistsTaskOfCar(database)){
					final String sqlCreate = "Create  TABLE TaskOfcar([id] integer PRIMARY KEY AUTOINCREMENT,"
							+ "[issuedTime] varchar,"
							+ "[taskContent] varchar,"
							+ "[chucheTime] varchar,"
							+ "[finishTime] varchar,"
							+ "[isRead] integer,"+
							"[type] integer);";
					database.execSQL(sqlCreate);
				}
				Cursor cursor=null;
				// A null id becomes the string "null", which matches no row. Since id is the
				// primary key, the loop fills data at most once.
				cursor=database.rawQuery("select id, issuedTime,taskContent,chucheTime,finishTime,isRead,type from taskofcar where id =?",new String[]{String.valueOf(id)});
				while (cursor != null && cursor.moveToNext()){
				    data.setId(cursor.getLong(0));
				    data.setIssuedTime(cursor.getString(1));
				    data.setTaskContent(cursor.getString(2));
				    data.setDispatchVehicleTime(cursor.getString(3));
				    data.setFinishTime(cursor.getString(4));
				    data.setIsRead(cursor.getInt(5));
				    data.setType(cursor.getInt(6));
				}
				if(cursor != null){
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		DatabaseTools.closeDatabase(database);
		return data;
	}
	
	@Override
	public void CloseAllDatabase() {
		
	}

	@Override
	public void ClearCache() {
		
	}
	
	@Override
	public void OnConnectionStateChanged(IConnectionDirector director,
			int newState, int oldState) {
		
	}

	@Override
	public void OnReceivedServerMessage(IConnectionDirector director,
			String message, int type) {
		
	}

	/**
	 * Stays null until setIProtocolHelper is called. While it is null, requestTaskOfCar returns
	 * false without sending anything.
	 */
	IProtocolHelper mProtocolHelper;
	@Override
	public boolean requestTaskOfCar(){
		// Passes itself as the receiver, so the reply comes back through this object's receiver
		// methods.
		return mProtocolHelper!=null?mProtocolHelper.requsetTaskOfCar(this):false;
	}
	
	@Override
	public boolean addReceiveListener(IReceivedTaskOfCarListener listener) {
		return mlinstenerList.add(listener);
	}

	@Override
	public boolean removeReceiveListener(IReceivedTaskOfCarListener listener) {
		return mlinstenerList.remove(listener);
	}
	@Override
	public void setIProtocolHelper(IProtocolHelper helper){
		mProtocolHelper = helper;
	}
	@Override
	public void OnReceivedData(String time,String content) {
		// If content is null or empty, the loop breaks before the first call, so no listener is
		// told. Otherwise every listener gets the same time and content.
		for(int i=0;i<mlinstenerList.size();i++){
			if(content==null||content.equals(""))
				break;			
			mlinstenerList.get(i).receivedDataOver(time,content);
		}
	}

	@Override
	public void receivedDataOver(String time, String content) {
		
	}
	
	@Override
	public void notifyReceived(String time,String taskContent,String chucheTime,String finishTime,int tag) {
		//1.储存
		this.addTask(time, taskContent, chucheTime, finishTime, 0, 1);
		//2.提示
		Context context = CEXContext.getGlobalConfig().getSavedContext();
		NotificationManager notiManager = (NotificationManager) context
				.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification noti = new Notification(R.drawable.ic_launcher,
				context.getResources().getString(R.string.notice), System.currentTimeMillis());
		noti.defaults = Notification.DEFAULT_ALL;
		// FLAG_AUTO_CANCEL removes the notification when it is tapped. Tapping opens
		// InfoManagerActivity through the pending intent below.
		noti.flags = Notification.FLAG_AUTO_CANCEL;
		noti.contentIntent = PendingIntent.getActivity(context, 0, new Intent(
				context, InfoManagerActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		String brandName = context.getResources().getString(R.string.app_name);
		String custom_name_replay = context.getResources().getString(R.string.infomanager_notice);
		// The infomanager_notice string is a format template; the app name fills its placeholder.
		custom_name_replay = String.format(custom_name_replay, brandName);
		noti.setLatestEventInfo(context, brandName, custom_name_replay, noti.contentIntent);
		// Notification id 0 is fixed, so each new task notice replaces the one before it instead
		// of stacking.
		notiManager.notify(0, noti);
	}

	@Override
	public void changeTag(Long id) {
		// Marks one task as read by setting isRead to 1. A null id only makes sure the table
		// exists. This method has no catch, so an SQLException reaches the caller and the database
		// is not closed.
		database = DatabaseTools.openDatabase(database, DATABASE_PATH, path);
		if (database != null) {
			if(!DatabaseTools.isExistsTaskOfCar(database)){
				final String sqlCreate = "Create  TABLE TaskOfcar([id] integer PRIMARY KEY AUTOINCREMENT,"
						+ "[issuedTime] varchar,"
						+ "[taskContent] varchar,"
						+ "[chucheTime] varchar,"
						+ "[finishTime] varchar,"
						+ "[isRead] integer,"+
						"[type] integer);";
				database.execSQL(sqlCreate);
			}
			if(id!=null){
				String sql = "update TaskOfcar set isRead = 1 where id=?";
				database.execSQL(sql,new Object[]{id});
			}
			DatabaseTools.closeDatabase(database);
		} else {
			DatabaseTools.closeDatabase(database);
		}
	}

	@Override
	public void addTask(TaskOfCarData data) {
		// Same insert as the other addTask, but the values come from data. Any id already in data
		// is ignored and replaced by the TimeTool value.
		database = DatabaseTools.openDatabase(database, DATABASE_PATH, path);
		if (database != null) {
			String sql = "insert into taskofcar" +
					"(id,issuedTime,taskContent,chucheTime,finishTime,isRead,type) values(?,?,?,?,?,?,?)";
			try {
				if(!DatabaseTools.isExistsTaskOfCar(database)){
					final String sqlCreate = "Create  TABLE TaskOfcar([id] integer PRIMARY KEY AUTOINCREMENT,"
							+ "[issuedTime] varchar,"
							+ "[taskContent] varchar,"
							+ "[chucheTime] varchar,"
							+ "[finishTime] varchar,"
							+ "[isRead] integer,"+
							"[type] integer);";
					database.execSQL(sqlCreate);
				}
				database.execSQL(sql, new Object[] {TimeTool.getSystem(), data.getIssuedTime(),data.getTaskContent()
						,data.getDispatchVehicleTime(),data.getFinishTime(),data.getIsRead(),data.getType()});
			} catch (SQLException e) {
				e.printStackTrace();
			}
			DatabaseTools.closeDatabase(database);
		} else {
			DatabaseTools.closeDatabase(database);
		}
	}

	@Override
	public List<TaskOfCarData> getTaskByType(int type) {
		// Returns only rows whose type equals the argument, newest first. The type is bound as a
		// string and compared against the integer column.
		database = DatabaseTools.openDatabase(database, DATABASE_PATH, path);
		List<TaskOfCarData> datas = new ArrayList<TaskOfCarData>();
		if (database != null && database.isOpen()) {
			try {
				if(!DatabaseTools.isExistsTaskOfCar(database)){
					final String sqlCreate = "Create  TABLE TaskOfcar([id] integer PRIMARY KEY AUTOINCREMENT,"
							+ "[issuedTime] varchar,"
							+ "[taskContent] varchar,"
							+ "[chucheTime] varchar,"
							+ "[finishTime] varchar,"
							+ "[isRead] integer,"+
							"[type] integer);";
					database.execSQL(sqlCreate);
				}
				Cursor cursor=null;
				cursor=database.rawQuery("select id,issuedTime,taskContent,chucheTime,finishTime,isRead,type from TaskOfcar where type=? order by id desc",
						new String[]{String.valueOf(type)});
				while (cursor != null && cursor.moveToNext()){
				    TaskOfCarData data = new TaskOfCarData();
				    data.setId(cursor.getLong(0));
				    data.setIssuedTime(cursor.getString(1));
				    data.setTaskContent(cursor.getString(2));
				    data.setDispatchVehicleTime(cursor.getString(3));
				    data.setFinishTime(cursor.getString(4));
				    data.setIsRead(cursor.getInt(5));
				    data.setType(cursor.getInt(6));
				    datas.add(data);
				}
				// Prints the number of rows found to standard output.
				System.out.println("------------查询出车任务datas.sze():"+datas.size());
				if(cursor != null){
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		DatabaseTools.closeDatabase(database);
		return datas;
	}
	
	
}

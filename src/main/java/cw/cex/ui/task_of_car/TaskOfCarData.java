/*
 * Holds one vehicle task (id, issued time, content, dispatch time, deadline, read flag, type) and
 * lets it cross Android component boundaries as a Parcelable. The class also carries two static
 * lists that a static initializer fills once with twelve hard-coded tasks. Six unread tasks of
 * type 1 go to the list returned by getData, and six read tasks of type 2 go to the list returned
 * by getData2. Every one of the twelve is also added to the task store that CEXContext returns for
 * the current device number. Because that initializer runs on first use of the class, any first
 * touch, including getData or CREATOR, triggers those twelve addTask calls.
 */
package cw.cex.ui.task_of_car;

import android.os.Parcel;
import android.os.Parcelable;

import cw.cex.integrate.CEXContext;
import cw.cex.ui.util.TimeTool;

import java.util.ArrayList;
import java.util.List;

public class TaskOfCarData implements Parcelable {
	//任务id
	long id;
	//下达时间
	String issuedTime;
	//任务信息
	String  taskContent;
	//派车时间
	String dispatchVehicleTime;
	//完成期限
	String finishTime;
	//是否阅读(已阅读：1；未阅读：0)
	int isRead;
	/**
	 * Task category; the sample data uses 1 for the tasks in getData and 2 for those in getData2,
	 * and it is parcelled after isRead.
	 */
	int type;
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDispatchVehicleTime() {
		return dispatchVehicleTime;
	}

	public void setDispatchVehicleTime(String dispatchVehicleTime) {
		this.dispatchVehicleTime = dispatchVehicleTime;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getIssuedTime() {
		return issuedTime;
	}

	public void setIssuedTime(String issuedTime) {
		this.issuedTime = issuedTime;
	}

	public String getTaskContent() {
		return taskContent;
	}

	public void setTaskContent(String taskContent) {
		this.taskContent = taskContent;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	/**
	 * Returns 0 because no field is a file descriptor, so no special Parcel contents flag applies.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the seven fields in a fixed order: long id, four strings, then isRead and type as
	 * ints. createFromParcel reads them back in exactly this order, so adding, removing or
	 * reordering a field here without the same change there would shift every later value.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(issuedTime);
		dest.writeString(taskContent);
		dest.writeString(dispatchVehicleTime);
		dest.writeString(finishTime);
		dest.writeInt(isRead);
		dest.writeInt(type);
	}
	
    /**
     * Rebuilds a task with the no-argument constructor and direct field writes, mirroring
     * writeToParcel; a null string written there comes back as null.
     */
    public static final Parcelable.Creator<TaskOfCarData> CREATOR = new Parcelable.Creator<TaskOfCarData>() {
        public TaskOfCarData createFromParcel(Parcel in) {
        	TaskOfCarData user = new TaskOfCarData();
        	user.id=in.readLong();
        	user.issuedTime=in.readString();
        	user.taskContent=in.readString();
        	user.dispatchVehicleTime=in.readString();
        	user.finishTime=in.readString();
        	user.isRead=in.readInt();
        	user.type=in.readInt();
            return user;
        }

        // Allocates an array of the requested size for Parcel array reads; its slots stay null
        // until filled.
        public TaskOfCarData[] newArray(int size) {
            return new TaskOfCarData[size];
        }
    };
    /**
     * Both lists must be declared above the static block, because static initializers run in
     * source order; placed below it, they would still be null when the block calls add.
     */
    private static List<TaskOfCarData> dataList=new ArrayList<TaskOfCarData>();
    private static List<TaskOfCarData> dataList2=new ArrayList<TaskOfCarData>();
    /**
     * Returns the shared list itself, not a copy, so a caller that adds or removes items changes
     * what every later caller sees.
     */
    public static List<TaskOfCarData> getData() {
		return dataList;
	}
    
    /**
     * Same as getData but for the second group of sample tasks; this is also the live shared list.
     */
    public static List<TaskOfCarData> getData2() {
		return dataList2;
	}

	static {
    	// Each sample task stamps issue and dispatch time with the current time in
    	// TimeTool.format4 and leaves id at its default 0. The deadline is TimeTool.getSystem()
    	// plus a per-task offset; for example, this first task passes getSystem() + 80000 through
    	// parseTimeToChina.
    	TaskOfCarData taskOfCarData=new TaskOfCarData();
    	taskOfCarData.setIssuedTime(TimeTool.format(TimeTool.format4));
    	taskOfCarData.setIsRead(0);
    	taskOfCarData.setDispatchVehicleTime(TimeTool.format(TimeTool.format4));
    	taskOfCarData.setTaskContent("深圳市南山区北环大道辅路到深圳市南山区蛇口港");
    	taskOfCarData.setFinishTime(TimeTool.parseTimeToChina(TimeTool.getSystem() +80000));
    	taskOfCarData.setType(1);
    	// Registering with CEXContext happens before adding to dataList, so the task is stored in
    	// both places; the same pair of calls repeats for every task below.
    	CEXContext.getTaskOfCar(CEXContext.getCurrentCexNumber()).addTask(taskOfCarData);
    	dataList.add(taskOfCarData);
    	TaskOfCarData taskOfCarData1=new TaskOfCarData();
    	taskOfCarData1.setIssuedTime(TimeTool.format(TimeTool.format4));
    	taskOfCarData1.setIsRead(0);
    	taskOfCarData1.setDispatchVehicleTime(TimeTool.format(TimeTool.format4));
    	taskOfCarData1.setTaskContent("深圳市南山区科苑立交到香梅北");
    	taskOfCarData1.setFinishTime(TimeTool.parseTimeToChina(TimeTool.getSystem() +50000));
    	taskOfCarData1.setType(1);
    	CEXContext.getTaskOfCar(CEXContext.getCurrentCexNumber()).addTask(taskOfCarData1);
    	dataList.add(taskOfCarData1);
    	TaskOfCarData taskOfCarData2=new TaskOfCarData();
    	taskOfCarData2.setIssuedTime(TimeTool.format(TimeTool.format4));
    	taskOfCarData2.setIsRead(0);
    	taskOfCarData2.setDispatchVehicleTime(TimeTool.format(TimeTool.format4));
    	taskOfCarData2.setTaskContent("深圳市南山区科技园北区清华信息港到福田区车公庙招商银行大厦");
    	taskOfCarData2.setFinishTime(TimeTool.parseTimeToChina(TimeTool.getSystem() +40000));
    	taskOfCarData2.setType(1);
    	CEXContext.getTaskOfCar(CEXContext.getCurrentCexNumber()).addTask(taskOfCarData2);
    	dataList.add(taskOfCarData2);
    	TaskOfCarData taskOfCarData3=new TaskOfCarData();
    	taskOfCarData3.setIssuedTime(TimeTool.format(TimeTool.format4));
    	taskOfCarData3.setIsRead(0);
    	taskOfCarData3.setDispatchVehicleTime(TimeTool.format(TimeTool.format4));
    	taskOfCarData3.setTaskContent("深圳市南山区科苑立交到香梅北");
    	taskOfCarData3.setFinishTime(TimeTool.parseTimeToChina(TimeTool.getSystem() +20000));
    	taskOfCarData3.setType(1);
    	CEXContext.getTaskOfCar(CEXContext.getCurrentCexNumber()).addTask(taskOfCarData3);
    	dataList.add(taskOfCarData3);
    	TaskOfCarData taskOfCarData4=new TaskOfCarData();
    	taskOfCarData4.setIssuedTime(TimeTool.format(TimeTool.format4));
    	taskOfCarData4.setDispatchVehicleTime(TimeTool.format(TimeTool.format4));
    	taskOfCarData4.setTaskContent("深圳市罗湖区罗湖汽车站到宝安区建安路");
    	taskOfCarData4.setFinishTime(TimeTool.parseTimeToChina(TimeTool.getSystem() +100000));
    	taskOfCarData4.setIsRead(0);
    	taskOfCarData4.setType(1);
    	CEXContext.getTaskOfCar(CEXContext.getCurrentCexNumber()).addTask(taskOfCarData4);
    	dataList.add(taskOfCarData4);
    	TaskOfCarData taskOfCarData5=new TaskOfCarData();
    	taskOfCarData5.setIssuedTime(TimeTool.format(TimeTool.format4));
    	taskOfCarData5.setDispatchVehicleTime(TimeTool.format(TimeTool.format4));
    	taskOfCarData5.setTaskContent("深圳市盐田区汽车站到宝安区建安路");
    	taskOfCarData5.setFinishTime(TimeTool.parseTimeToChina(TimeTool.getSystem() +30000));
    	taskOfCarData5.setIsRead(0);
    	taskOfCarData5.setType(1);
    	CEXContext.getTaskOfCar(CEXContext.getCurrentCexNumber()).addTask(taskOfCarData5);
    	dataList.add(taskOfCarData5);
    	// From here on the tasks are marked read (isRead 1) with type 2 and go to dataList2
    	// instead of dataList; their deadline offsets range from 5500 to 632500.
    	TaskOfCarData taskOfCarData6=new TaskOfCarData();
    	taskOfCarData6.setIssuedTime(TimeTool.format(TimeTool.format4));
    	taskOfCarData6.setDispatchVehicleTime(TimeTool.format(TimeTool.format4));
    	taskOfCarData6.setTaskContent("深圳市南山区北环大道辅路到深圳市南山区蛇口港");
    	taskOfCarData6.setFinishTime(TimeTool.parseTimeToChina(TimeTool.getSystem() +5500));
    	taskOfCarData6.setIsRead(1);
    	taskOfCarData6.setType(2);
    	CEXContext.getTaskOfCar(CEXContext.getCurrentCexNumber()).addTask(taskOfCarData6);
    	dataList2.add(taskOfCarData6);
    	TaskOfCarData taskOfCarData7=new TaskOfCarData();
    	taskOfCarData7.setIssuedTime(TimeTool.format(TimeTool.format4));
    	taskOfCarData7.setIsRead(1);
    	taskOfCarData7.setDispatchVehicleTime(TimeTool.format(TimeTool.format4));
    	taskOfCarData7.setTaskContent("深圳市南山区科苑立交到香梅北");
    	taskOfCarData7.setFinishTime(TimeTool.parseTimeToChina(TimeTool.getSystem() +632500));
    	taskOfCarData7.setIsRead(1);
    	taskOfCarData7.setType(2);
    	CEXContext.getTaskOfCar(CEXContext.getCurrentCexNumber()).addTask(taskOfCarData7);
    	dataList2.add(taskOfCarData7);
    	TaskOfCarData taskOfCarData8=new TaskOfCarData();
    	taskOfCarData8.setIssuedTime(TimeTool.format(TimeTool.format4));
    	taskOfCarData8.setIsRead(1);
    	taskOfCarData8.setDispatchVehicleTime(TimeTool.format(TimeTool.format4));
    	taskOfCarData8.setTaskContent("深圳市南山区科技园北区清华信息港到福田区车公庙招商银行大厦");
    	taskOfCarData8.setFinishTime(TimeTool.parseTimeToChina(TimeTool.getSystem() +11500));
    	taskOfCarData8.setType(2);
    	CEXContext.getTaskOfCar(CEXContext.getCurrentCexNumber()).addTask(taskOfCarData8);
    	dataList2.add(taskOfCarData8);
    	TaskOfCarData taskOfCarData9=new TaskOfCarData();
    	taskOfCarData9.setIssuedTime(TimeTool.format(TimeTool.format4));
    	taskOfCarData9.setIsRead(1);
    	taskOfCarData9.setDispatchVehicleTime(TimeTool.format(TimeTool.format4));
    	taskOfCarData9.setTaskContent("深圳市南山区科苑立交到香梅北");
    	taskOfCarData9.setFinishTime(TimeTool.parseTimeToChina(TimeTool.getSystem() +111500));
    	taskOfCarData9.setType(2);
    	CEXContext.getTaskOfCar(CEXContext.getCurrentCexNumber()).addTask(taskOfCarData9);
    	dataList2.add(taskOfCarData9);
    	TaskOfCarData taskOfCarData10=new TaskOfCarData();
    	taskOfCarData10.setIssuedTime(TimeTool.format(TimeTool.format4));
    	taskOfCarData10.setIsRead(1);
    	taskOfCarData10.setDispatchVehicleTime(TimeTool.format(TimeTool.format4));
    	taskOfCarData10.setTaskContent("深圳市宝安区到香梅北");
    	taskOfCarData10.setFinishTime(TimeTool.parseTimeToChina(TimeTool.getSystem() +111500));
    	taskOfCarData10.setType(2);
    	CEXContext.getTaskOfCar(CEXContext.getCurrentCexNumber()).addTask(taskOfCarData10);
    	dataList2.add(taskOfCarData10);
    	TaskOfCarData taskOfCarData11=new TaskOfCarData();
    	taskOfCarData11.setIssuedTime(TimeTool.format(TimeTool.format4));
    	taskOfCarData11.setIsRead(1);
    	taskOfCarData11.setDispatchVehicleTime(TimeTool.format(TimeTool.format4));
    	taskOfCarData11.setTaskContent("深圳市罗湖区罗湖汽车站到宝安区建安路");
    	taskOfCarData11.setFinishTime(TimeTool.parseTimeToChina(TimeTool.getSystem() +457500));
    	taskOfCarData11.setType(2);
    	CEXContext.getTaskOfCar(CEXContext.getCurrentCexNumber()).addTask(taskOfCarData11);
    	// This is the last of the six type-2 tasks; after it, each list holds six entries until
    	// callers change them.
    	dataList2.add(taskOfCarData11);
    }
}

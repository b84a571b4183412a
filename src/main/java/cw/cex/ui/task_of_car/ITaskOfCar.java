package cw.cex.ui.task_of_car;

import java.util.List;

/**
 * Task store fetched per device number through CEXContext.getTaskOfCar. Screens add and remove
 * IReceivedTaskOfCarListener instances on it.
 */
public interface ITaskOfCar {
	/**
	 * 接收新数据
	 */
	public void notifyReceived(String issued_time, String content, String elevation, String speed, int mapType);

	public boolean addReceiveListener(IReceivedTaskOfCarListener listener);

	public boolean removeReceiveListener(IReceivedTaskOfCarListener listener);
	public List<TaskOfCarData> getAllTask();
	public List<TaskOfCarData> getTaskByType(int type);
	public TaskOfCarData getTaskById(Long id);
	public void addTask(TaskOfCarData data);
	public void addTask(String issued_time, String content, String elevation, String speed, int mapType,int isRead);
	public void deleteTask(List<Long> ids);
	public void changeTag(Long id);
    public boolean requestTaskOfCar();
}

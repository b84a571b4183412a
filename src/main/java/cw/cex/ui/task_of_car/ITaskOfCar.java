/*
 * Contract for a task store that keeps task records and lets them be queried, added, deleted and
 * re-tagged. It also accepts newly received task fields through notifyReceived and supports
 * listener registration and task requests.
 */
package cw.cex.ui.task_of_car;

import java.util.List;

public interface ITaskOfCar {
	/**
	 * 接收新数据
	 */
	public void notifyReceived(String issuedTime, String content, String chucheTime, String finishTime, int tag);

	public boolean addReceiveListener(IReceivedTaskOfCarListener listener);

	public boolean removeReceiveListener(IReceivedTaskOfCarListener listener);
	public List<TaskOfCarData> getAllTask();
	public List<TaskOfCarData> getTaskByType(int type);
	public TaskOfCarData getTaskById(Long id);
	public void addTask(TaskOfCarData data);
	public void addTask(String issuedTime, String content, String chucheTime, String finishTime, int isRead,int type);
	public void deleteTask(List<Long> ids);
	public void changeTag(Long id);
    public boolean requestTaskOfCar();
}

/*
 * Callback taking an issued time and a content string for received task data.
 */
package cw.cex.ui.task_of_car;

public interface ITaskOfCarReceiver {
	abstract void OnReceivedData(String issued_time, String content);
}

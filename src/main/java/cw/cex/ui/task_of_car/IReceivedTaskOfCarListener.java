/*
 * Callback for receiving a task's time and content strings.
 */
package cw.cex.ui.task_of_car;

public interface IReceivedTaskOfCarListener {
	abstract void receivedDataOver(String time, String content);
}

/*
 * Tests the photo upload task against an InsurerServer started fresh for each test. takePhotos
 * marks the first pictures of a task as taken and writes their files. runUpload runs
 * UploadAsyncTask to completion and returns the last status broadcast it sent. picStates then
 * reads the saved task back, so each test checks three things: what the server received, what the
 * task file now says, and what the broadcast reported.
 */
package com.pingan.carselfservice.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.global.G;
import com.pingan.carselfservice.main.TaskManage;
import com.pingan.carselfservice.standin.InsurerServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UploadAsyncTaskTest
{
	private Application mApp;
	private InsurerServer mServer;

	@Before
	public void setUp() throws Exception
	{
		mApp = RuntimeEnvironment.getApplication();
		// A new server per test, stopped in tearDown, keeps upload counts from one test out of the
		// next.
		mServer = InsurerServer.start(0);
		mServer.pointAppAt(mApp);
	}

	@After
	public void tearDown()
	{
		mServer.stop();
	}

	/** 任务的前 count 张照片已拍（picState 1，带位置），照片文件写入任务文件夹 */
	public static void takePhotos(Context ctx, String reportId, String damageId, int count) throws Exception
	{
		// The same TaskManage both builds the task and saves it, so the edited picList is what
		// UploadAsyncTask later reads from disk.
		TaskManage taskManage = new TaskManage(ctx);
		JSONObject task = taskManage.combineTask(reportId, damageId);
		JSONArray picList = task.getJSONArray("picList");
		for (int i = 0; i < count; i++)
		{
			// Only the first item of each picture's picItemList is edited. Its picName also names
			// the file written beside the task, so the upload finds a real file for each taken
			// picture.
			JSONObject item = picList.getJSONObject(i).getJSONArray("picItemList").getJSONObject(0);
			// Each picture gets state 1 and a location; the tests expect state 1 to stay for a
			// failed upload and become 3 after a successful one.
			item.put("picState", 1).put("Longitude", "114.05").put("Latitude", "22.55");
			FileOutputStream out = new FileOutputStream(new File(G.getTaskFolderPath(reportId), item.getString("picName")));
			out.write(("photo " + i).getBytes());
			out.close();
		}
		taskManage.sevaTaskJson(reportId, task.toString());
	}

	/** 任务文件中前 count 张照片的状态 */
	public static String picStates(Context ctx, String reportId, int count) throws Exception
	{
		// The state digits are concatenated in list order, so two uploaded pictures read as "33"
		// and one untouched picture as "1".
		JSONArray picList = new TaskManage(ctx).combineTask(reportId, "").getJSONArray("picList");
		String states = "";
		for (int i = 0; i < count; i++)
		{
			states += picList.getJSONObject(i).getJSONArray("picItemList").getJSONObject(0).getInt("picState");
		}
		return states;
	}

	private Intent runUpload(String reportId, String damageId) throws Exception
	{
		UploadAsyncTask task = new UploadAsyncTask(mApp, reportId, damageId, G.UPLOADPICTUREURL);
		task.execute("");
		// The bounded get makes the test fail instead of hanging when the background work never
		// finishes.
		task.get(20, TimeUnit.SECONDS);
		// Idling the main looper delivers work the task posted there, so its final broadcast is
		// recorded before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
		// Only the last broadcast is checked, because it carries the final counts and the
		// exception code.
		Intent last = sent.get(sent.size() - 1);
		assertEquals("com.pingan.carselfservice.main.UploadChangeReceiver", last.getAction());
		return last;
	}

	@Test
	public void uploadsTheTakenPhotosAndMarksThemUploaded() throws Exception
	{
		takePhotos(mApp, "R2013001", "D2013001", 2);
		Intent last = runUpload("R2013001", "D2013001");

		assertEquals(2, mServer.uploadCount("R2013001"));
		assertEquals("33", picStates(mApp, "R2013001", 2));
		assertEquals(2, last.getIntExtra("uploadcount", 0));
		assertEquals(2, last.getIntExtra("uploadsuccesscount", 0));
		// The default passed to getIntExtra differs from each expected value, so a missing extra
		// fails the assertion; -1 here means no error was reported.
		assertEquals(-1, last.getIntExtra("exception", 0));
	}

	@Test
	public void aRefusedUploadLeavesThePhotoToUploadAgain() throws Exception
	{
		// 服务器不认识的报案号：应答不是 <code>00</code>
		takePhotos(mApp, "R9999", "D9999", 1);
		Intent last = runUpload("R9999", "D9999");

		assertEquals("1", picStates(mApp, "R9999", 1));
		// A default of -1 makes sure the zero success count was really sent.
		assertEquals(0, last.getIntExtra("uploadsuccesscount", -1));
		assertEquals(R.string.network_upload_fail, last.getIntExtra("exception", 0));
	}

	@Test
	public void noServerIsABadRequest() throws Exception
	{
		takePhotos(mApp, "R2013001", "D2013001", 1);
		// With the server stopped before the upload, the request cannot connect, which the task
		// reports as a bad request and not as a refused upload.
		mServer.stop();
		Intent last = runUpload("R2013001", "D2013001");

		assertEquals("1", picStates(mApp, "R2013001", 1));
		assertEquals(R.string.network_bad_request, last.getIntExtra("exception", 0));
	}
}

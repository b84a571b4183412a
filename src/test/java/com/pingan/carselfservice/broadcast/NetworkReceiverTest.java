package com.pingan.carselfservice.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.content.Context;
import android.os.Looper;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.global.G;
import com.pingan.carselfservice.net.UploadAsyncTask;
import com.pingan.carselfservice.net.UploadAsyncTaskTest;
import com.pingan.carselfservice.standin.InsurerServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetworkReceiverTest
{
	@Test
	public void theNetworkComingUpRestartsAnUnfinishedUploadTenSecondsLater() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// Port 0 lets the system choose a free port; the server is stopped in finally.
		InsurerServer server = InsurerServer.start(0);
		try
		{
			server.pointAppAt(app);
			// Prepares one photo for this report and its pair through the shared helper.
			UploadAsyncTaskTest.takePhotos(app, "R2013002", "D2013002", 1);
			UploadAsyncTask unfinished = new UploadAsyncTask(app, "R2013002", "D2013002", G.UPLOADPICTUREURL);
			CSSApplication.addUploadAsyncTask("R2013002", unfinished);

			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			// Nine simulated seconds: the registered task is still the original one.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
			assertSame(unfinished, CSSApplication.getUploadAsyncTask("R2013002"));

			// One more second, ten in all: the task has been replaced, and the old one is
			// cancelled.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			UploadAsyncTask restarted = CSSApplication.getUploadAsyncTask("R2013002");
			assertNotSame(unfinished, restarted);
			assertTrue(unfinished.isCancelled());
			// Waits up to 20 real seconds for the new task and throws if it has not finished by
			// then.
			restarted.get(20, TimeUnit.SECONDS);
			assertEquals(1, server.uploadCount("R2013002"));
			assertEquals("3", UploadAsyncTaskTest.picStates(app, "R2013002", 1));
		} finally
		{
			server.stop();
		}
	}

	@Test
	public void theNetworkGoingDownCancelsARunningUpload() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// 只接受连接、从不应答的服务器：上传停在等待应答处
		ServerSocket silent = new ServerSocket(0);
		try
		{
			UploadAsyncTaskTest.takePhotos(app, "R2013003", "D2013003", 1);
			UploadAsyncTask running = new UploadAsyncTask(app, "R2013003", "D2013003",
					"http://127.0.0.1:" + silent.getLocalPort() + "/BaseDataAction/upload.gym");
			CSSApplication.addUploadAsyncTask("R2013003", running);
			running.execute("");
			// accept blocks until the task connects, so the upload is surely inside its request
			// when the broadcast is sent.
			Socket client = silent.accept();
			// Polls until the task reports it is running, so the cancel is tested on a running
			// task.
			while (!running.getIsRunning())
			{
				Thread.sleep(10);
			}

			ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			// No active network is what the receiver sees as the network going away.
			shadowOf(cm).setActiveNetworkInfo(null);
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(running.isCancelled());
			client.close();
		} finally
		{
			silent.close();
		}
	}
}

package com.pingan.carselfservice.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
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

import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetworkReceiverTest
{
	@Test
	public void theNetworkComingUpRestartsAnUnfinishedUploadTenSecondsLater() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		InsurerServer server = InsurerServer.start(0);
		try
		{
			server.pointAppAt(app);
			UploadAsyncTaskTest.takePhotos(app, "R2013002", "D2013002", 1);
			UploadAsyncTask unfinished = new UploadAsyncTask(app, "R2013002", "D2013002", G.UPLOADPICTUREURL);
			CSSApplication.addUploadAsyncTask("R2013002", unfinished);

			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
			assertSame(unfinished, CSSApplication.getUploadAsyncTask("R2013002"));

			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			UploadAsyncTask restarted = CSSApplication.getUploadAsyncTask("R2013002");
			assertNotSame(unfinished, restarted);
			assertTrue(unfinished.isCancelled());
			restarted.get(20, TimeUnit.SECONDS);
			assertEquals(1, server.uploadCount("R2013002"));
			assertEquals("3", UploadAsyncTaskTest.picStates(app, "R2013002", 1));
		} finally
		{
			server.stop();
		}
	}
}

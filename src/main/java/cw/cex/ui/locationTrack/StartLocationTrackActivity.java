/*
 * Entry activity for the parking track module. It shows a wait spinner, starts the Google Maps or
 * Baidu Maps track activity for the selected engine, then finishes itself. It also implements
 * IModuleManager to supply this module's icon, display name and launch class.
 */
package cw.cex.ui.locationTrack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.cwits.cex.module.R;

import cw.cex.integrate.CEXContext;
import cw.cex.ui.ModuleManager.IModuleManager;

public class StartLocationTrackActivity extends Activity implements
		IModuleManager {
	ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.historydata);
		waitingDialog();
		Intent intent = new Intent();
		if (CEXContext.getMapEngineChooser().isGoogleMapsSelected()) {
			intent.setClass(this, LocationTrackGMActivity.class);
			startActivity(intent);
		} else if (CEXContext.getMapEngineChooser().isBaiduMapsSelected()) {
			intent.setClass(this, LocationTrackBMActivity.class);
			startActivity(intent);
		}
		// This finishes even when neither engine is selected, in which case nothing else is
		// started.
		finish();
	}

	/**
	 * The spinner cancels itself after 3000 ms. The lifecycle methods may cancel and null it
	 * first, so the delayed task rechecks for null and for showing.
	 */
	private void waitingDialog() {
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.waiting_ing));
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.show();

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.cancel();
					mDialog = null;
				}
			}

		}, 3000);

	}

	@Override
	public int getImageId() {
		return R.drawable.ic_car_position;
	}

	@Override
	public String getModuleName(Context context) {
		return context.getResources().getString(R.string.parking_track);
	}

	@Override
	public Class<?> getClassName() {
		return StartLocationTrackActivity.class;
	}

	@Override
	protected void onStop() {
		// Each lifecycle hook applies the same guarded cancel, so whichever runs first closes the
		// dialog and the later ones skip it.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.cancel();
			mDialog = null;
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.cancel();
			mDialog = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.cancel();
			mDialog = null;
		}
		super.onPause();
	}
}

/*
 * Shows one task record passed in the intent under "TaskData": its issued time, content, dispatch
 * time and finish time, with a title chosen by task type. The window is sized to most of the
 * screen. The activity registers itself as a receive listener on the task object for the current
 * CEX number and removes itself in onDestroy.
 */
package cw.cex.ui.task_of_car;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cwits.cex.module.R;

import cw.cex.integrate.CEXContext;

public class DetialTaskofCarActivity extends Activity implements IReceivedTaskOfCarListener{
	int id_2;
	Button dtBtn;
	TextView tvIssued_time,tvtaskContent,tvchuche_time,tvfinish_time,detial_task_title;
	ImageButton btnBack;
	TaskOfCarData data = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detial_taskof_car);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// This resizes the window after setContentView to 80% of the display height and the full
		// width; a 1920-pixel-tall display gives a 1536-pixel-tall window.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.height = (int) (display.getHeight() * 0.8);
		lp.width = (int) (display.getWidth() * 1.00);
		getWindow().setAttributes(lp);
       init();

	}

	public void init() {
        
		data = (TaskOfCarData)getIntent().getParcelableExtra("TaskData");
		tvIssued_time=(TextView)findViewById(R.id.Issued_time_tv);
		tvtaskContent=(TextView)findViewById(R.id.taskContent_tv);
		tvchuche_time=(TextView)findViewById(R.id.chuche_time_tv);
		tvfinish_time=(TextView)findViewById(R.id.finish_time_tv);
		detial_task_title=(TextView) findViewById(R.id.detial_task_title);
		// Type 1 gets the current-task title; every other type value, including 0, gets the
		// history-task title.
		if(data.getType()==1){
			detial_task_title.setText(getResources().getString(R.string.now_task));
		}else{
			detial_task_title.setText(getResources().getString(R.string.history_task));
		}
		tvIssued_time.setText(data.getIssuedTime());
		tvtaskContent.setText(data.getTaskContent());
		// Both times go through toString, so these getters must return non-null values.
		tvchuche_time.setText(data.getDispatchVehicleTime().toString());
		tvfinish_time.setText(data.getFinishTime().toString());
		dtBtn = (Button) findViewById(R.id.dtBtn);
		dtBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DetialTaskofCarActivity.this.finish();
				
			}
		});
		
		// onDestroy removes this listener from the same task object, looked up again by the
		// current CEX number.
		CEXContext.getTaskOfCar(CEXContext.getCurrentCexNumber()).addReceiveListener(this);
	}
   
	
	@Override
	protected void onDestroy() {
		CEXContext.getTaskOfCar(CEXContext.getCurrentCexNumber()).removeReceiveListener(this);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		CEXContext.getTaskOfCar(CEXContext.getCurrentCexNumber()).addReceiveListener(this);
	}

	@Override
	public void receivedDataOver(String time, String content) {
		
	}

}

/*
 * Service information menu screen that sets its title bar; tapping the first row opens
 * ServicePromise and tapping the second opens QuestionsAnswers.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.ui.Titlebar2;

public class ServiceInfomation extends Activity{
	
	private LinearLayout linlayout1;
	private LinearLayout linlayout2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_serviceinfomation);
		linlayout1=(LinearLayout) findViewById(R.id.linlayout1);
		linlayout2=(LinearLayout) findViewById(R.id.linlayout2);
		initTitleBar();
		// Must run after both layouts are looked up above, since it attaches listeners to those
		// fields.
		initAction();
		
		
	}
	
	public void initTitleBar(){
		
		Titlebar2 titlebar=(Titlebar2)findViewById(R.id.titleBar);
        titlebar.showLeft();
        titlebar.setCenterText(R.string.main_serviceinfomation_titlebar_centerTxt);
        
	}
	
	public void initAction(){
		
		// Each tap starts the target activity on top of this one, so Back returns here.
		linlayout1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
                intent.setClass(ServiceInfomation.this, ServicePromise.class);
                startActivity(intent);  
				
			}
		});
		linlayout2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
                intent.setClass(ServiceInfomation.this, QuestionsAnswers.class);
                startActivity(intent);  
				
			}
		});
	}

}

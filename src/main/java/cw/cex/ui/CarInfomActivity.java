/*
 * Shows the current CEX number's licence plate in a one-row list. The value is read from that
 * number's preferences and paired with the label in infotype. The pair is then bound to the
 * car_list row layout through a SimpleAdapter. onPause and onResume report this screen to the
 * statistics object fetched at the end of onCreate.
 */
package cw.cex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cwits.cex.module.R;

import cw.cex.integrate.CEXContext;
import cw.cex.integrate.IPreference;
import cw.cex.integrate.IStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarInfomActivity extends Activity {
	private ImageButton btnHome;
	private IStatistics	iStatistics;
	private String[] infotype = { "车牌号码:" };
	/**
	 * Rows are built for infotype.length entries, so only informat[0] is shown even though the
	 * array has room for five values.
	 */
	private String[] informat = new String[5];
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car);
		((TextView) findViewById(R.id.TextTitle)).setText(getResources().getString(R.string.title_CI));
		IPreference iPreference = CEXContext.getPreference(CEXContext.getCurrentCexNumber());
		informat[0] = iPreference.getPreference(IPreference.KEY_LICENCE_PLATE_NUM).getValue();//车牌号码

		// Held in btnHome, the back button view only finishes this screen.
		btnHome = (ImageButton) findViewById(R.id.btnBack);
		btnHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CarInfomActivity.this.finish();
			}
		});
		
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < infotype.length; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("infotype", infotype[i]);
			listItem.put("informat", informat[i]);
			listItems.add(listItem);
		}

		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.car_list, new String[] { "infotype", "informat" },
				new int[] { R.id.text1, R.id.text2 });
		ListView listView = null;
		listView = (ListView) findViewById(R.id.listview01);

		listView.setAdapter(simpleAdapter);
		
		 // Fetched in onCreate, which Android runs before onResume and onPause, so both find it
		 // set when they report to it.
		 iStatistics=CEXContext.getIStatistics(CEXContext.getCurrentCexNumber());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		iStatistics.setOnPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		iStatistics.setOnResume(this);
	}

}

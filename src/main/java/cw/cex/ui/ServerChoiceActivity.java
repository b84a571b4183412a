/*
 * Lets the user edit the formal and test server IP/port pairs kept in IGlobalConfig and choose
 * which one to connect to. init loads the stored values into the fields and checks the radio
 * button that matches isTestServer. The radio listener keeps serverTag in step with the selection.
 * Save stores each non-empty pair and the choice, points the connection director at the chosen
 * address, restarts it and closes the screen.
 */
package cw.cex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.cwits.cex.module.R;

import cw.cex.integrate.CEXContext;
import cw.cex.integrate.IGlobalConfig;

public class ServerChoiceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView; here it also runs before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_choice);
		init();

	}

	private TextView tvTitle;
	private IGlobalConfig iGlobalConfig;
	private RadioGroup radioGroup;
	private RadioButton radioBtnFormal, radioBtnTest;
	private Button btnSave, btnReset;
	private ImageButton btnBack;
	private EditText etFormalServersIp;
	private EditText etFormalServersPort;
	private EditText etTestServersIp;
	private EditText etTestServersPort;
	/**
	 * The test server IP and port are copied once in init, and Reset restores the test fields from
	 * these copies.
	 */
	private String mServerIP, mTestServerIP;
	private int mServerPort, mTestServerPort;
	/**
	 * true selects the test server and false the formal one, following whichever radio button is
	 * checked.
	 */
	private boolean serverTag = false;

	private void init() {
		tvTitle = (TextView) findViewById(R.id.TextTitle);
		iGlobalConfig = CEXContext.getGlobalConfig();
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioBtnFormal = (RadioButton) findViewById(R.id.radioBtnFormal);
		radioBtnTest = (RadioButton) findViewById(R.id.radioBtnTest);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnReset = (Button) findViewById(R.id.btnReset);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		etFormalServersIp = (EditText) findViewById(R.id.etFormalServersIp);
		etFormalServersPort = (EditText) findViewById(R.id.etFormalServersPort);
		etTestServersIp = (EditText) findViewById(R.id.etTestServersIp);
		etTestServersPort = (EditText) findViewById(R.id.etTestServersPort);
		tvTitle.setText(getString(R.string.server_choice));
		mServerIP = iGlobalConfig.getServerIP();
		mServerPort = iGlobalConfig.getServerPort();
		mTestServerIP = iGlobalConfig.getTestServerIP();
		mTestServerPort = iGlobalConfig.getTestServerPort();
		serverTag = iGlobalConfig.isTestServer();
		if (serverTag) {
			radioBtnTest.setChecked(true);
		} else {
			radioBtnFormal.setChecked(true);
		}

		etFormalServersIp.setText(mServerIP);
		etFormalServersPort.setText("" + mServerPort);
		etTestServersIp.setText(mTestServerIP);
		etTestServersPort.setText("" + mTestServerPort);

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radioBtnFormal) {
					serverTag = false;
				} else if (checkedId == R.id.radioBtnTest) {
					serverTag = true;
				}
			}
		});
		
		/**
		 * 保存址更改
		 */
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A pair is saved only when both its IP and its port text are non-empty. Because
				// setServerIP runs before parseInt, a port such as "80a" leaves the new IP stored
				// and the old port in place.
				if (etFormalServersIp.getText() != null
						&& etFormalServersPort.getText() != null) {

					if (!""
							.equals(etFormalServersIp.getText().toString())
							&& !""
									.equals(etFormalServersPort
											.getText().toString())) {
						iGlobalConfig.setServerIP(etFormalServersIp
								.getText().toString());
						try {
							iGlobalConfig.setServerPort(Integer
									.parseInt(etFormalServersPort.getText().toString()));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}

				}

				if (etTestServersIp.getText() != null
						&& etTestServersPort.getText() != null) {

					if (!""
							.equals(etTestServersIp.getText().toString())
							&& !""
									.equals(etTestServersPort.getText()
											.toString())) {
						iGlobalConfig.setTestServerIP(etTestServersIp
								.getText().toString());
						try {

						iGlobalConfig.setTestServerPort(Integer
								.parseInt(etTestServersPort.getText().toString()));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}

				}
				// The choice is saved even when neither pair was written.
				iGlobalConfig.setTestServer(serverTag);
				//判断是哪一个按钮 真实外网和测试外网
				if (serverTag) {
					CEXContext.getConnectionDirector().setServerAddress(
							iGlobalConfig.getTestServerIP(),
							iGlobalConfig.getTestServerPort());
				} else {
					CEXContext.getConnectionDirector().setServerAddress(
							iGlobalConfig.getServerIP(),
							iGlobalConfig.getServerPort());
				}
			
				// The director is restarted with start type 1 before the screen closes, so the new
				// address takes effect.
				CEXContext.getConnectionDirector().setStartType(1);
				CEXContext.getConnectionDirector().start();
				finish();
			}
		});

		btnReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The formal fields are refilled from iGlobalConfig's current values, which a save
				// has already updated.
				etFormalServersIp.setText(iGlobalConfig.getServerIP());
				etFormalServersPort.setText(""
						+ iGlobalConfig.getServerPort());
				etTestServersIp.setText(mTestServerIP);
				etTestServersPort.setText("" + mTestServerPort);
				// serverTag already follows the radio listener, so this re-checks the current
				// selection, not the one loaded in init.
				if (serverTag) {
					radioBtnTest.setChecked(true);
				} else {
					radioBtnFormal.setChecked(true);
				}

			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}

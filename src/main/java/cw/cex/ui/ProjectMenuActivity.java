/*
 * Settings screen built entirely from the projectmenu preference XML resource, with no logic
 * beyond loading it.
 */
package cw.cex.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.cwits.cex.module.R;

/**
 * 工程菜单（登录界面输入密码 *(0607)# 进入），菜单项见 res/xml/projectmenu.xml
 */
public class ProjectMenuActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.projectmenu);
	}
}

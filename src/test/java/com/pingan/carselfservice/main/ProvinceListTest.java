/*
 * Checks the province and city pickers. It covers search by Chinese name, name initials or full
 * pinyin, and the hand-off from ProvinceList to CityList and back as a result intent. It also
 * covers CityList2, which puts the located city first. search types into the search box and
 * advances the main looper by 500 ms, so filtering posted after the text change has run before the
 * list is read.
 */
package com.pingan.carselfservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.location.BaiduLocation;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ProvinceListTest {

	@Before
	public void setUp() {
		CSSApplication.APPISKILL = "yes";
	}

	@After
	public void tearDown() {
		// LOCAITON_SUCCESS is static, so it is cleared to keep the located city out of later
		// tests.
		BaiduLocation.LOCAITON_SUCCESS = false;
	}

	private static ListView search(Activity activity, String key) {
		((EditText) activity.findViewById(R.id.main_citylist_searchEdit)).setText(key);
		ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
		return (ListView) activity.findViewById(R.id.citylist_cityListView);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void provinceThenCityPickedByPinyinSearch() {
		ProvinceList provinceList = Robolectric.buildActivity(ProvinceList.class).setup().get();
		ListView provinces = search(provinceList, "guangd");
		assertEquals(1, provinces.getAdapter().getCount());
		assertEquals("广东", ((HashMap<String, Object>) provinces.getAdapter().getItem(0)).get("province_name"));
		// After filtering, position 0 is the single matching province.
		shadowOf(provinces).performItemClick(0);

		ShadowActivity.IntentForResult toCity = shadowOf(provinceList).getNextStartedActivityForResult();
		assertEquals(CityList.class.getName(), toCity.intent.getComponent().getClassName());
		// CityList is built from the intent the province page started, so it carries the chosen
		// province.
		CityList cityList = Robolectric.buildActivity(CityList.class, toCity.intent).setup().get();
		ListView cities = search(cityList, "sz");
		assertEquals(1, cities.getAdapter().getCount());
		shadowOf(cities).performItemClick(0);

		assertTrue(cityList.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cityList).getResultCode());
		Intent result = shadowOf(cityList).getResultIntent();
		HashMap<String, Object> info = (HashMap<String, Object>) result.getSerializableExtra("info");
		assertEquals("深圳", info.get("city_name"));
		assertEquals("0755", info.get("phone_code"));
		assertEquals("广东", info.get("province_name"));

		// 省份页把城市页的结果原样交回
		shadowOf(provinceList).receiveResult(toCity.intent, Activity.RESULT_OK, result);
		assertTrue(provinceList.isFinishing());
		// The same intent object is handed back, not a copy.
		assertEquals(result, shadowOf(provinceList).getResultIntent());
	}

	@Test
	public void searchMatchesNameInitialsOrFullPinyinAndAnEmptyKeyRestoresTheList() {
		ProvinceList provinceList = Robolectric.buildActivity(ProvinceList.class).setup().get();
		int all = search(provinceList, "").getAdapter().getCount();
		// With an empty key every province is listed: 31 rows.
		assertEquals(31, all);
		assertEquals(1, search(provinceList, "江西").getAdapter().getCount());
		// 首字母 hb：河北、湖北
		assertEquals(2, search(provinceList, "hb").getAdapter().getCount());
		// 全拼 hainan 只有海南（河南是 henan）
		assertEquals(1, search(provinceList, "hainan").getAdapter().getCount());
		// Matching is case-sensitive: upper-case HB finds nothing.
		assertEquals(0, search(provinceList, "HB").getAdapter().getCount());
		// A single space restores the full list, the same as an empty key.
		assertEquals(all, search(provinceList, " ").getAdapter().getCount());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void cityList2PutsTheLocatedCityFirstAndReturnsOnlyCities() {
		BaiduLocation.LOCAITON_SUCCESS = true;
		BaiduLocation.instance().LOCAITON_CITY = "深圳";
		CityList2 cityList = Robolectric.buildActivity(CityList2.class).setup().get();
		ListView list = (ListView) cityList.findViewById(R.id.citylist_cityListView);
		// Row 0 is a header whose province_name is the located-city label, and row 1 is the
		// located city.
		assertEquals(cityList.getString(R.string.main_citylist_location_province_name2),
				((HashMap<String, Object>) list.getAdapter().getItem(0)).get("province_name"));
		assertEquals("深圳", ((HashMap<String, Object>) list.getAdapter().getItem(1)).get("city_name"));

		shadowOf(list).performItemClick(0);
		// Clicking the header row leaves the screen open, since it is not a city.
		assertFalse(cityList.isFinishing());
		list = search(cityList, "zhuhai");
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(cityList).getResultCode());
		HashMap<String, Object> info = (HashMap<String, Object>) shadowOf(cityList).getResultIntent().getSerializableExtra("info");
		// The picked city's phone code comes back in the info map, here 0756.
		assertEquals("0756", info.get("phone_code"));
	}
}

package com.pingan.carselfservice.netto;

import static org.junit.Assert.assertEquals;

import com.pingan.carselfservice.netobj.Carbase;
import com.pingan.carselfservice.netobj.ClaimCaseDetailInfo;
import com.pingan.carselfservice.netobj.PledgeObj;
import com.pingan.carselfservice.netto.db.BaseSQLiteHelper;
import com.pingan.carselfservice.standin.InsurerServer;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpServiceImplTest {
	private InsurerServer mServer;
	private HttpServiceImpl mService;

	@Before
	public void setUp() throws Exception {
		// 缓存单例保存第一次的 Context，每个测试用新的
		Field f = BaseSQLiteHelper.class.getDeclaredField("baseSQLiteHelper");
		f.setAccessible(true);
		f.set(null, null);
		mServer = InsurerServer.start(0);
		mServer.pointAppAt(RuntimeEnvironment.getApplication());
		mService = new HttpServiceImpl(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void pledgeListInOrderAndDetailKeepsItsParagraphs() {
		HttpRet list = mService.getPledgeObjs();
		assertEquals("0", list.getRet_flag());
		List<PledgeObj> pledges = (List<PledgeObj>) list.getRetObj();
		assertEquals(3, pledges.size());
		assertEquals("报案服务承诺", pledges.get(0).getPromise_title());
		assertEquals("理赔时效承诺", pledges.get(1).getPromise_title());

		HttpRet detail = mService.getPledgeObj(pledges.get(1).getDetail_id());
		assertEquals("0", detail.getRet_flag());
		String[] paragraphs = ((PledgeObj) detail.getRetObj()).getPromise_content().split("#&#");
		assertEquals(2, paragraphs.length);
		assertEquals("超时按约定给予补偿。", paragraphs[1]);
	}

	@Test
	public void claimDetailOfTheCase() {
		HttpRet ret = mService.getClaimCaseDetailInfoApp("P44030001", "R2013003");
		assertEquals("0", ret.getRet_flag());
		ClaimCaseDetailInfo info = (ClaimCaseDetailInfo) ret.getRetObj();
		Carbase car = info.getCarbases().get(0);
		assertEquals("粤B12345", car.getCaibillMaps().get(0).getCarMark());
		assertEquals("1", car.getCaibillMaps().get(0).getFirstThird());
		assertEquals(3, car.getBillDetailMaps().size());
		assertEquals("更换配件", car.getBillDetailMaps().get(0).getFeeType());
		assertEquals("王五", info.getPersonBaseMaps().get(0).getPersonName());
		assertEquals("4950.50", info.getPaymentMaps().get(0).getPayAmount());
		assertEquals("已结案", info.getCaseStatus());
	}

	@Test
	public void claimDetailOfAnotherPolicysCaseIsRefused() {
		HttpRet ret = mService.getClaimCaseDetailInfoApp("P44030002", "R2013003");
		assertEquals("01", ret.getRet_flag());
	}
}

/*
 * Implements the HttpService calls by building a request URL on one of two base addresses, getting
 * a response string, and turning it into an HttpRet whose ret_flag, ret_msg and retObj report the
 * outcome. The pledge and province/city lookups first ask baseSQLiteHelper for a response stored
 * under the exact request URL. Only on a miss do they go to the network, then store the fresh
 * non-blank text on a daemon thread. The outlet, partner and claim-detail queries always go to the
 * network. XML responses are read with a pull parser or a DOM tree, and the province/city
 * responses are parsed as JSON. In every method a blank response or a parse failure gives ret_flag
 * "-1".
 */
package com.pingan.carselfservice.netto;

import android.content.Context;
import android.preference.PreferenceManager;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.global.G;
import com.pingan.carselfservice.netobj.BillDetailMap;
import com.pingan.carselfservice.netobj.CaibillMap;
import com.pingan.carselfservice.netobj.Carbase;
import com.pingan.carselfservice.netobj.CargoBase;
import com.pingan.carselfservice.netobj.CargoLossDetailMap;
import com.pingan.carselfservice.netobj.ClaimCaseDetailInfo;
import com.pingan.carselfservice.netobj.EndReportResult;
import com.pingan.carselfservice.netobj.PartnerInfo;
import com.pingan.carselfservice.netobj.PaymentMap;
import com.pingan.carselfservice.netobj.PersonBaseMap;
import com.pingan.carselfservice.netobj.PledgeObj;
import com.pingan.carselfservice.netobj.ProvinceCity;
import com.pingan.carselfservice.netobj.ServiceInfo;
import com.pingan.carselfservice.netto.db.BaseSQLiteHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Each call builds its own parser and HttpRet, so the fields set in the constructor are the only
 * state shared between calls. The cache writes run on separate threads against the shared
 * baseSQLiteHelper.
 */
public class HttpServiceImpl implements HttpService{

	/**
	 * Used for the preference, string-resource and asset lookups, and kept so getFromAssets can
	 * reach the assets later.
	 */
	private Context context;
	
	/**
	 * Base address for the .gy query endpoints, fixed when the object is constructed.
	 */
	private String httpReqUrl = null;
	/**
	 * Base address for the two province/city .do endpoints only.
	 */
	private String httpReqUrl_Pa18 = null;
	
	/**
	 * Response store keyed by the full request URL, query string included. The pledge calls use
	 * its promise store and the province/city calls use its service-network store.
	 */
	private BaseSQLiteHelper baseSQLiteHelper;

	private static final String TAG = "HttpServiceImpl";
	private static final boolean TAGFLAG = true;

	
	/**
	 * The base URL comes from the request_url setting (default net_type), the one G.setRequestURL
	 * reads, and net_type_pa18 from its string resource. Both are read only here, so a change to
	 * them needs a new instance.
	 */
	public HttpServiceImpl(Context context) {

		this.context = context;
		
		httpReqUrl = PreferenceManager.getDefaultSharedPreferences(context).getString(G.REQUESTURL_KEY, context.getResources().getString(R.string.net_type));
		
		httpReqUrl_Pa18 = context.getResources().getString(R.string.net_type_pa18);
		
		baseSQLiteHelper = BaseSQLiteHelper.getInstance(context);
	}

	/**
	 * Reads a whole asset file as one string. readLine drops line terminators and nothing adds
	 * them back, so a file holding "a\nb" comes back as "ab". Any failure, such as a missing asset
	 * or a read error, is printed and yields null rather than an exception.
	 */
	public String getFromAssets(String fileName) {
		BufferedReader bufReader = null;
		  try { 
	            InputStreamReader inputReader = new InputStreamReader( context.getResources().getAssets().open(fileName));
	            bufReader = new BufferedReader(inputReader);
	            String line="";
	            StringBuffer Result=new StringBuffer();
	            while((line = bufReader.readLine()) != null){
	            	Result.append(line);
	            }
	            return Result.toString();
	        } catch (Exception e) {
	            e.printStackTrace(); 
	        }   
		  finally {
			// Runs on both the return path and the failure path. Closing the BufferedReader also
			// closes the wrapped InputStreamReader and the asset stream.
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		  }
		   // Reached only when the try block threw before returning.
		   return null;
	}
	
	/**
	 * Fetches the pledge class list from a fixed URL with no parameters, so every call reads and
	 * writes the same cache entry.
	 */
	@Override
	public HttpRet getPledgeObjs() {
		
		String requrl = httpReqUrl+"/QueryAction/getPledgeClassListFromCsmsToMobile.gy";
		
		String retstr = null;
		String xmldata_add = null;
		String httpurl = null;
		
		// cached response first, network only when nothing is cached
		retstr = baseSQLiteHelper.getPromiseRetByUrl(requrl);
		// retstr is null only on a cache miss. A stored entry is returned to the parser without
		// any network call.
		if(retstr==null){
			// A URL containing "https" anywhere, not only as the scheme, goes through the HTTPS
			// GET client. Any other URL goes through sendHttpRequest with no parameter array.
			if(requrl.indexOf("https")==-1){
				retstr = HttpTool.getInstance().sendHttpRequest(requrl,null);
			}else{
				retstr = HttpTool.getInstance().sendHttpsGetByHttpClient(requrl);
			}
			
			// These are set only on the network path, so a cache hit leaves both null and nothing
			// is written back.
			xmldata_add = retstr;
			httpurl = requrl;
		}
		
		// Copied into final locals so the anonymous Runnable can capture them.
		final String xmldata_add2 = xmldata_add;
		final String httpurl2 = httpurl;
		// A null or whitespace-only network response is not stored, so the next call tries the
		// network again.
		if(xmldata_add2!=null&&xmldata_add2.trim().length()>0){
			Thread threadadd = new Thread(new Runnable() {
                @Override
                public void run() {
                	baseSQLiteHelper.addPromise(httpurl2,xmldata_add2);
                }
            });
			// A daemon thread, so a pending write never keeps the process alive. The method
			// returns without waiting, so a second call made right away may still miss the cache.
			threadadd.setDaemon(true);
			threadadd.start();
		}
		
		HttpRet httpret = new HttpRet();
		// A null or whitespace-only response skips parsing and ends in the else branch with the
		// fetch-failure message.
		if (retstr != null && retstr.trim().length() != 0) {
			
			List<PledgeObj> pledgeObjs = new ArrayList<PledgeObj>();
		    PledgeObj pledgeObj = null;
			
			// These defaults hold when the document has no code or error tag: ret_flag stays "-1"
			// and ret_msg stays "SUCCESS".
			String ret_flag = "-1";
			String ret_msg = "SUCCESS";

			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(new StringReader(retstr));

				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					// Tag names match case-insensitively here. A pledge_class start tag opens a
					// new PledgeObj, and the three service_* tags fill whichever object is open.
					case XmlPullParser.START_TAG:
						String partxt;
						if (parser.getName().equalsIgnoreCase("code")) {
							// nextText returns the element's text and leaves the parser on that
							// element's end tag, so the next() at the bottom of the loop moves
							// past it.
							partxt = parser.nextText().trim();
							ret_flag = partxt;
						}else if (parser.getName().equalsIgnoreCase("error")){
							// The error text is kept untrimmed, unlike the code.
							partxt = parser.nextText();
							ret_msg = partxt;
						}else if (parser.getName().equalsIgnoreCase("pledge_class")){
							pledgeObj = new PledgeObj();
						}else if (parser.getName().equalsIgnoreCase("service_detail_id")){
							pledgeObj.setDetail_id(parser.nextText().trim());
						}else if (parser.getName().equalsIgnoreCase("service_promise_order")){
							pledgeObj.setPromise_order(parser.nextText().trim());
						}else if (parser.getName().equalsIgnoreCase("service_promise_title")){
							pledgeObj.setPromise_title(parser.nextText().trim());
						}
						break;
					case XmlPullParser.END_TAG:
						// A record is added only when its pledge_class closes. The null check
						// skips a close that has no matching open, and resetting to null ends the
						// record.
						if (parser.getName().equalsIgnoreCase("pledge_class")){
							if(pledgeObj!=null){
								pledgeObjs.add(pledgeObj);
								pledgeObj = null ;
							}
						}
						break;
					case XmlPullParser.TEXT:
						break;
					}
					eventType = parser.next();
				}

			} catch (Exception e) {
				e.printStackTrace();
				httpret.setRet_flag("-1");
				httpret.setRet_msg("xml解析失败");
				return httpret ;
			}
			// Example: code "00" gives flag "0" and message "SUCCESS" even when an error tag was
			// present. Code "05" gives flag "05" with the error text. The parsed list is attached
			// in both cases.
			if (ret_flag.equals("00")) {
				httpret.setRet_flag("0");
				httpret.setRet_msg("SUCCESS");
				httpret.setRetObj(pledgeObjs);
			}else{
				httpret.setRet_flag(ret_flag);
				httpret.setRet_msg(ret_msg);
				httpret.setRetObj(pledgeObjs);
			}
			
		} else {
			httpret.setRet_flag("-1");
			httpret.setRet_msg("获取数据失败");
		}
		
		return httpret;
	}

	/**
	 * Fetches one pledge's content. detail_id is appended as given, so "7" yields
	 * ...getPledgeDetailFromCsmsToMobileById.gy?v_serviceclassid=7, and each id gets its own cache
	 * entry.
	 */
	@Override
	public HttpRet getPledgeObj(String detail_id) {

		String requrl = httpReqUrl+"/QueryAction/getPledgeDetailFromCsmsToMobileById.gy";
		requrl += "?v_serviceclassid="+detail_id;
		
		String retstr = null;
		String xmldata_add = null;
		String httpurl = null;
		
		
		// Follows the same cache-then-network path as getPledgeObjs, using the same promise store.
		retstr = baseSQLiteHelper.getPromiseRetByUrl(requrl);
		if(retstr==null){
			if(requrl.indexOf("https")==-1){
				retstr = HttpTool.getInstance().sendHttpRequest(requrl,null);
			}else{
				retstr = HttpTool.getInstance().sendHttpsGetByHttpClient(requrl);
			}
			
			xmldata_add = retstr;
			httpurl = requrl;
		}
		
		final String xmldata_add2 = xmldata_add;
		final String httpurl2 = httpurl;
		if(xmldata_add2!=null&&xmldata_add2.trim().length()>0){
			Thread threadadd = new Thread(new Runnable() {
                @Override
                public void run() {
                	baseSQLiteHelper.addPromise(httpurl2,xmldata_add2);
                }
            });
			threadadd.setDaemon(true);
			threadadd.start();
		}
		
		HttpRet httpret = new HttpRet();
		if (retstr != null && retstr.trim().length() != 0) {
			
			// One object is created up front and is returned even if the response carries none of
			// its tags.
			PledgeObj pledgeObj = new PledgeObj();
			
			String ret_flag = "-1";
			String ret_msg = "SUCCESS";

			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(new StringReader(retstr));

				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					// Unlike the list call, tag names here must match case exactly, and only start
					// tags are examined.
					case XmlPullParser.START_TAG:
						String partxt;
						if (parser.getName().equals("code")) {
							partxt = parser.nextText().trim();
							ret_flag = partxt;
						}else if (parser.getName().equals("error")){
							partxt = parser.nextText().trim();
							ret_msg = partxt;
						}else if (parser.getName().equals("v_serviceclassid")){
							partxt = parser.nextText().trim();
							pledgeObj.setDetail_id(partxt);
						}else if (parser.getName().equals("v_servicecontent")){
							// The content text is kept untrimmed, while the id is trimmed.
							partxt = parser.nextText();
							pledgeObj.setPromise_content(partxt);
						}
						break;
					}
					eventType = parser.next();
				}

			} catch (Exception e) {
				e.printStackTrace();
				httpret.setRet_flag("-1");
				httpret.setRet_msg("xml解析失败");
				return httpret ;
			}
			// Uses the same code mapping as the list call: "00" forces the message to "SUCCESS",
			// and any other code keeps the error text.
			if (ret_flag.equals("00")) {
				httpret.setRet_flag("0");
				httpret.setRet_msg("SUCCESS");
				httpret.setRetObj(pledgeObj);
			}else{
				httpret.setRet_flag(ret_flag);
				httpret.setRet_msg(ret_msg);
				httpret.setRetObj(pledgeObj);
			}
			
		} else {
			httpret.setRet_flag("-1");
			httpret.setRet_msg("获取数据失败");
		}
		
		return httpret;
	}

	
	/**
	 * Always queries the network, never the cache, with query_type fixed to "1". The query string
	 * holds five "##" markers. paramsArr holds longitude, latitude, area_code (sent as city_code),
	 * keyword and "1" in the same order as the parameter names.
	 */
	@Override
	public HttpRet queryClaimsOutlets(String longitude, String latitude, String area_code, String keyword) {

		String requrl = httpReqUrl+"/QueryAction/queryClaimsOutletsOrQuickClaimsCenter.gy";
		requrl += "?longitude=##&latitude=##&city_code=##&keyword=##&query_type=##";
		
		String[] paramsArr = new String[5];
		paramsArr[0] = longitude;
		paramsArr[1] = latitude;
		paramsArr[2] = area_code;
		paramsArr[3] = keyword;
		paramsArr[4] = "1";
		
		// Parameters go to sendHttpRequest whatever the scheme of the base address; this method
		// has no https branch.
		String retstr = HttpTool.getInstance().sendHttpRequest(requrl,paramsArr);

		HttpRet httpret = new HttpRet();
		if (retstr != null && retstr.trim().length() != 0) {
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			List<ServiceInfo> serviceInfos = new ArrayList<ServiceInfo>();
			
			String ret_flag = "-1";
			String ret_msg = "SUCCESS";

			try {
				DocumentBuilder builder = factory.newDocumentBuilder();
				// The string is turned into bytes with the platform default charset before DOM
				// parsing.
				InputStream is = new ByteArrayInputStream(retstr.getBytes());
				Document dom = builder.parse(is);
				Element root = dom.getDocumentElement();
				NodeList nodelist = null;
				
				// getElementsByTagName searches all descendants, so item(0) is the first code
				// element anywhere in the document.
				nodelist  = root.getElementsByTagName("code");
				if(nodelist!=null&&nodelist.getLength()>0){
				       ret_flag = nodelist.item(0).getTextContent();
				}
				
				nodelist  = root.getElementsByTagName("result_msg");
				if(nodelist!=null&&nodelist.getLength()>0){
				       ret_msg = nodelist.item(0).getTextContent();
				}
				
				// Read after result_msg, so an error element replaces the result_msg text when
				// both exist. With neither present, ret_msg stays "SUCCESS".
				nodelist  = root.getElementsByTagName("error");
				if(nodelist!=null&&nodelist.getLength()>0){
				       ret_msg = nodelist.item(0).getTextContent();
				}
				
				// Only the first service_info_list is used. Its service_info elements are gathered
				// at any depth below it.
				nodelist = root.getElementsByTagName("service_info_list");
				if(nodelist!=null&&nodelist.getLength()>0){
					NodeList serviceinfolist = ((Element) nodelist.item(0)).getElementsByTagName("service_info");
				    for(int i=0;i<serviceinfolist.getLength();i++){
				    	ServiceInfo serviceInfo = new ServiceInfo();
				    	// getChildNodes returns direct children only, including whitespace text
				    	// nodes. Each property takes its element's full text content, and a
				    	// repeated property name keeps the last value.
				    	NodeList properties = serviceinfolist.item(i).getChildNodes();
				    	for (int j = 0; j < properties.getLength(); j++) {
				    		if(properties.item(j).getNodeName().equals("service_name")){
				    			serviceInfo.setService_name(properties.item(j).getTextContent());
					    	}
				    		if(properties.item(j).getNodeName().equals("telephone")){
				    			serviceInfo.setTelephone(properties.item(j).getTextContent());
					    	}
				            if(properties.item(j).getNodeName().equals("detail_address")){
				            	serviceInfo.setDetail_address(properties.item(j).getTextContent());
					    	}
				            if(properties.item(j).getNodeName().equals("working_hours")){
				            	serviceInfo.setWorking_hours(properties.item(j).getTextContent());
					    	}
				            if(properties.item(j).getNodeName().equals("longitude")){
				            	serviceInfo.setLongitude(properties.item(j).getTextContent());
					    	}
				            if(properties.item(j).getNodeName().equals("latitude")){
				            	serviceInfo.setLatitude(properties.item(j).getTextContent());
					    	}
				            if(properties.item(j).getNodeName().equals("service_info")){
				            	serviceInfo.setService_info(properties.item(j).getTextContent());
					    	}
				            if(properties.item(j).getNodeName().equals("service_time")){
				            	serviceInfo.setService_time(properties.item(j).getTextContent());
					    	}
				            if(properties.item(j).getNodeName().equals("is_wifi")){
				            	serviceInfo.setIs_wifi(properties.item(j).getTextContent());
					    	}
				            if(properties.item(j).getNodeName().equals("straight_line_distance")){
				            	serviceInfo.setStraight_line_distance(properties.item(j).getTextContent());
					    	}
				    	}
				    	// The child count must be above one. <service_info/> has 0 children and
				    	// <service_info> holding only a line break has 1 text node, so neither is
				    	// added. An entry whose only child is one element with no surrounding
				    	// whitespace is also dropped.
				    	if(properties.getLength()>1){
				    		serviceInfos.add(serviceInfo);
				    	}
				    }
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				httpret.setRet_flag("-1");
				httpret.setRet_msg("xml解析失败");
				return httpret ;
			}
			// On "00" the message from result_msg or error is kept, whereas the pledge calls force
			// "SUCCESS".
			if (ret_flag.equals("00")) {
				httpret.setRet_flag("0");
				httpret.setRet_msg(ret_msg);
				httpret.setRetObj(serviceInfos);
			
			}else{
				httpret.setRet_flag(ret_flag);
				httpret.setRet_msg(ret_msg);
				httpret.setRetObj(serviceInfos);
			}
		} else {
			httpret.setRet_flag("-1");
			httpret.setRet_msg("获取数据失败");
		}
		
		return httpret;
	}

	/**
	 * Works like queryClaimsOutlets but against the partner endpoint, with seven positional
	 * values. query_type comes from the caller here, and area_code is sent as city_code.
	 */
	@Override
	public HttpRet getPartnerLl(String report_id, String longitude, String latitude, String policy_id, String area_code, String keyword, String query_type){
		
		String requrl = httpReqUrl+"/BaseDataAction/getPartnerLl.gy";
		requrl += "?report_id=##&longitude=##&latitude=##&policy_id=##&city_code=##&keyword=##&query_type=##";
		
		String[] paramsArr = new String[7];
		paramsArr[0] = report_id;
		paramsArr[1] = longitude;
		paramsArr[2] = latitude;
		paramsArr[3] = policy_id;
		paramsArr[4] = area_code;
		paramsArr[5] = keyword;
		paramsArr[6] = query_type;
		
		String retstr = HttpTool.getInstance().sendHttpRequest(requrl,paramsArr);

		HttpRet httpret = new HttpRet();
		if (retstr != null && retstr.trim().length() != 0) {
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			List<PartnerInfo> partnerInfos = new ArrayList<PartnerInfo>();
			
			String ret_flag = "-1";
			String ret_msg = "SUCCESS";

			try {
				DocumentBuilder builder = factory.newDocumentBuilder();
				InputStream is = new ByteArrayInputStream(retstr.getBytes());
				Document dom = builder.parse(is);
				Element root = dom.getDocumentElement();
				NodeList nodelist = null;
				
				// Reads the header the same way as the outlet query: the first code, then
				// result_msg, with error read last so it wins.
				nodelist  = root.getElementsByTagName("code");
				if(nodelist!=null&&nodelist.getLength()>0){
				       ret_flag = nodelist.item(0).getTextContent();
				}
				
				nodelist  = root.getElementsByTagName("result_msg");
				if(nodelist!=null&&nodelist.getLength()>0){
				       ret_msg = nodelist.item(0).getTextContent();
				}
				
				nodelist  = root.getElementsByTagName("error");
				if(nodelist!=null&&nodelist.getLength()>0){
				       ret_msg = nodelist.item(0).getTextContent();
				}
				
				nodelist = root.getElementsByTagName("partner_info_list");
				if(nodelist!=null&&nodelist.getLength()>0){
					// Each partner_info found at any depth under the first partner_info_list
					// becomes one PartnerInfo. Unlike the outlet query, entries are added with no
					// child-count filter.
					NodeList partnerinfolist = ((Element) nodelist.item(0)).getElementsByTagName("partner_info");
				    for(int i=0;i<partnerinfolist.getLength();i++){
				    	PartnerInfo partnerInfo = new PartnerInfo();
				    	NodeList properties = partnerinfolist.item(i).getChildNodes();
				    	for (int j = 0; j < properties.getLength(); j++) {
				    		if(properties.item(j).getNodeName().equals("partner_id")){
				    			partnerInfo.setPartner_id(properties.item(j).getTextContent());
					    	}
				    		if(properties.item(j).getNodeName().equals("partner_name")){
				    			partnerInfo.setPartner_name(properties.item(j).getTextContent());
					    	}
				            if(properties.item(j).getNodeName().equals("contact_person")){
				            	partnerInfo.setContact_person(properties.item(j).getTextContent());
					    	}
				            if(properties.item(j).getNodeName().equals("contact_mobile")){
				            	partnerInfo.setContact_mobile(properties.item(j).getTextContent());
					    	}
				            if(properties.item(j).getNodeName().equals("detail_address")){
				            	partnerInfo.setDetail_address(properties.item(j).getTextContent());
					    	}
				            if(properties.item(j).getNodeName().equals("longitude")){
				            	partnerInfo.setLongitude(properties.item(j).getTextContent());
					    	}
				            if(properties.item(j).getNodeName().equals("latitude")){
				            	partnerInfo.setLatitude(properties.item(j).getTextContent());
					    	}
				            if(properties.item(j).getNodeName().equals("straight_line_distance")){
				            	partnerInfo.setStraight_line_distance(properties.item(j).getTextContent());
					    	}
				    	}
				    	
				    	// Brands are collected from brand elements at any depth inside this
				    	// partner_info, in document order, not only from its direct children.
				    	NodeList brandlist = ((Element) partnerinfolist.item(i)).getElementsByTagName("brand");
				    	for(int k=0;k<brandlist.getLength();k++){
				    		partnerInfo.getBrandList().add(brandlist.item(k).getTextContent());
				    	}
				    	
				    	partnerInfos.add(partnerInfo);
				    }
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				httpret.setRet_flag("-1");
				httpret.setRet_msg("xml解析失败");
				return httpret ;
			}
			if (ret_flag.equals("00")) {
				httpret.setRet_flag("0");
				httpret.setRet_msg(ret_msg);
				httpret.setRetObj(partnerInfos);
			
			}else{
				httpret.setRet_flag(ret_flag);
				httpret.setRet_msg(ret_msg);
				httpret.setRetObj(partnerInfos);
			}
		} else {
			httpret.setRet_flag("-1");
			httpret.setRet_msg("获取数据失败");
		}
		
		return httpret;
	}

	/**
	 * Fetches one claim case by policy id and report id from the network. It maps the first
	 * case_info_map into a ClaimCaseDetailInfo with cargo, person, car, end-report, payment and
	 * status parts. Without a case_info_map the object stays unfilled but is still returned under
	 * the code mapping at the end.
	 */
	@Override
	public HttpRet getClaimCaseDetailInfoApp(String policyId, String reportId){
		
		String requrl = httpReqUrl+"/QueryAction/queryClaimCaseDetailInfoApp.gy";
		// The two "##" markers line up with paramsArr in order: policyId, then reportId.
		requrl += "?policyId=##&reportId=##";
		
		String[] paramsArr = new String[2];
		paramsArr[0] = policyId;
		paramsArr[1] = reportId;
		
		String retstr = HttpTool.getInstance().sendHttpRequest(requrl,paramsArr);

		HttpRet httpret = new HttpRet();
		if (retstr != null && retstr.trim().length() != 0) {
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			ClaimCaseDetailInfo caseDetailInfo = new ClaimCaseDetailInfo();
			
			String ret_flag = "-1";
			String ret_msg = "SUCCESS";

			try {
				DocumentBuilder builder = factory.newDocumentBuilder();
				InputStream is = new ByteArrayInputStream(retstr.getBytes());
				Document dom = builder.parse(is);
				Element root = dom.getDocumentElement();
				NodeList nodelist = null;
				
				nodelist  = root.getElementsByTagName("code");
				if(nodelist!=null&&nodelist.getLength()>0){
				       ret_flag = nodelist.item(0).getTextContent();
				}
				
				nodelist  = root.getElementsByTagName("result_msg");
				if(nodelist!=null&&nodelist.getLength()>0){
				       ret_msg = nodelist.item(0).getTextContent();
				}
				
				nodelist  = root.getElementsByTagName("error");
				if(nodelist!=null&&nodelist.getLength()>0){
				       ret_msg = nodelist.item(0).getTextContent();
				}
				
				// Every later lookup starts from this first case_info_map and searches all depths
				// below it.
				nodelist = root.getElementsByTagName("case_info_map");
				if(nodelist!=null&&nodelist.getLength()>0){
					// Each cargoBase element yields one CargoBase. The cargo list is set on the
					// result even when it is empty.
					NodeList cargolist = ((Element) nodelist.item(0)).getElementsByTagName("cargoBase");
					List<CargoBase> cargoBases = new ArrayList<CargoBase>();
					if(cargolist!=null&&cargolist.getLength()>0){
						for(int i=0;i<cargolist.getLength();i++){
							CargoBase cargoBase = new CargoBase();
							NodeList cargolist_nodes = cargolist.item(i).getChildNodes();
							for(int ij=0;ij<cargolist_nodes.getLength();ij++){
								if(cargolist_nodes.item(ij).getNodeName().equals("cargoId")){
									cargoBase.setCargoId(cargolist_nodes.item(ij).getTextContent());
						    	}
								if(cargolist_nodes.item(ij).getNodeName().equals("damageId")){
									cargoBase.setDamageId(cargolist_nodes.item(ij).getTextContent());
						    	}
								if(cargolist_nodes.item(ij).getNodeName().equals("cateCode")){
									cargoBase.setCateCode(cargolist_nodes.item(ij).getTextContent());
						    	}
								if(cargolist_nodes.item(ij).getNodeName().equals("answeredNew")){
									cargoBase.setAnsweredNew(cargolist_nodes.item(ij).getTextContent());
						    	}
								if(cargolist_nodes.item(ij).getNodeName().equals("cargoFeeAgreed")){
									cargoBase.setCargoFeeAgreed(cargolist_nodes.item(ij).getTextContent());
						    	}
								
								List<CargoLossDetailMap> cargoLossDetailMaps = new ArrayList<CargoLossDetailMap>();
								// Gathers cargoLossDetailMap elements at any depth under the
								// current cargoBase, so a nested element counts as one of its
								// details.
								NodeList cargoLossDetailMaplist = ((Element) cargolist.item(i)).getElementsByTagName("cargoLossDetailMap");
								for(int ii=0;ii<cargoLossDetailMaplist.getLength();ii++){
									CargoLossDetailMap cargoLossDetailMap = new CargoLossDetailMap();
									NodeList cargoLossDetailMaplist_nodes = cargoLossDetailMaplist.item(ii).getChildNodes();
									for(int iij=0;iij<cargoLossDetailMaplist_nodes.getLength();iij++){
										if(cargoLossDetailMaplist_nodes.item(iij).getNodeName().equals("feeName")){
											cargoLossDetailMap.setFeeName(cargoLossDetailMaplist_nodes.item(iij).getTextContent());
								    	}
										if(cargoLossDetailMaplist_nodes.item(iij).getNodeName().equals("specification")){
											cargoLossDetailMap.setSpecification(cargoLossDetailMaplist_nodes.item(iij).getTextContent());
								    	}
										if(cargoLossDetailMaplist_nodes.item(iij).getNodeName().equals("quantityLast")){
											cargoLossDetailMap.setQuantityLast(cargoLossDetailMaplist_nodes.item(iij).getTextContent());
								    	}
										if(cargoLossDetailMaplist_nodes.item(iij).getNodeName().equals("unitDamageLast")){
											cargoLossDetailMap.setUnitDamageLast(cargoLossDetailMaplist_nodes.item(iij).getTextContent());
								    	}
									}
									cargoLossDetailMaps.add(cargoLossDetailMap);
								}
								cargoBase.setCargoLossDetailMaps(cargoLossDetailMaps);
							}
							cargoBases.add(cargoBase);
						}
					}
					caseDetailInfo.setCargoBases(cargoBases);
					
					// Each personBaseMap maps up to twenty-five named child fields. A name absent
					// from an entry leaves that field unset.
					NodeList personBaselist = ((Element) nodelist.item(0)).getElementsByTagName("personBaseMap");
					List<PersonBaseMap> personBaseMaps = new ArrayList<PersonBaseMap>();
					if(personBaselist!=null&&personBaselist.getLength()>0){
						for(int i=0;i<personBaselist.getLength();i++){
							PersonBaseMap personBaseMap = new PersonBaseMap();
							NodeList personBaselist_nodes = personBaselist.item(i).getChildNodes();
							for(int j=0;j<personBaselist_nodes.getLength();j++){
								if(personBaselist_nodes.item(j).getNodeName().equals("damageId")){
									personBaseMap.setDamageId(personBaselist_nodes.item(j).getTextContent());
						    	}
								if(personBaselist_nodes.item(j).getNodeName().equals("personId")){
									personBaseMap.setPersonId(personBaselist_nodes.item(j).getTextContent());
						    	}
								if(personBaselist_nodes.item(j).getNodeName().equals("cateCode")){
									personBaseMap.setCateCode(personBaselist_nodes.item(j).getTextContent());
						    	}
								if(personBaselist_nodes.item(j).getNodeName().equals("personName")){
									personBaseMap.setPersonName(personBaselist_nodes.item(j).getTextContent());
						    	}
								if(personBaselist_nodes.item(j).getNodeName().equals("answeredNew")){
									personBaseMap.setAnsweredNew(personBaselist_nodes.item(j).getTextContent());
						    	}
								if(personBaselist_nodes.item(j).getNodeName().equals("totalFee")){
									personBaseMap.setTotalFee(personBaselist_nodes.item(j).getTextContent());
						    	}
								if(personBaselist_nodes.item(j).getNodeName().equals("caseType")){
									personBaseMap.setCaseType(personBaselist_nodes.item(j).getTextContent());
						    	}
								if(personBaselist_nodes.item(j).getNodeName().equals("remark")){
									personBaseMap.setRemark(personBaselist_nodes.item(j).getTextContent());
						    	}
								if(personBaselist_nodes.item(j).getNodeName().equals("treatFee")){
									personBaseMap.setTreatFee(personBaselist_nodes.item(j).getTextContent());
						    	}
								if(personBaselist_nodes.item(j).getNodeName().equals("delayFee")){
									personBaseMap.setDelayFee(personBaselist_nodes.item(j).getTextContent());
						    	}
								if(personBaselist_nodes.item(j).getNodeName().equals("foodFee")){
									personBaseMap.setFoodFee(personBaselist_nodes.item(j).getTextContent());
						    	}
								if(personBaselist_nodes.item(j).getNodeName().equals("tendFee")){
									personBaseMap.setTendFee(personBaselist_nodes.item(j).getTextContent());
						    	}
								if(personBaselist_nodes.item(j).getNodeName().equals("handicapAllowanceFee")){
									personBaseMap.setHandicapAllowanceFee(personBaselist_nodes.item(j).getTextContent());
						    	}
								if(personBaselist_nodes.item(j).getNodeName().equals("buryFee")){
									personBaseMap.setBuryFee(personBaselist_nodes.item(j).getTextContent());
						    	}
								if(personBaselist_nodes.item(j).getNodeName().equals("deathAllowanceFee")){
									personBaseMap.setDeathAllowanceFee(personBaselist_nodes.item(j).getTextContent());
						    	}
								if(personBaselist_nodes.item(j).getNodeName().equals("fosterTotalFee")){
									personBaseMap.setFosterTotalFee(personBaselist_nodes.item(j).getTextContent());
						    	}
								if(personBaselist_nodes.item(j).getNodeName().equals("handicapToolFee")){
									personBaseMap.setHandicapToolFee(personBaselist_nodes.item(j).getTextContent());
						    	}
								if(personBaselist_nodes.item(j).getNodeName().equals("trafficFee")){
									personBaseMap.setTrafficFee(personBaselist_nodes.item(j).getTextContent());
						    	}
								if(personBaselist_nodes.item(j).getNodeName().equals("beadFee")){
									personBaseMap.setBeadFee(personBaselist_nodes.item(j).getTextContent());
						    	}
								if(personBaselist_nodes.item(j).getNodeName().equals("otherFee")){
									personBaseMap.setOtherFee(personBaselist_nodes.item(j).getTextContent());
						    	}
								if(personBaselist_nodes.item(j).getNodeName().equals("continuousMedicineFee")){
									personBaseMap.setContinuousMedicineFee(personBaselist_nodes.item(j).getTextContent());
						    	}
								if(personBaselist_nodes.item(j).getNodeName().equals("faceLiftingFee")){
									personBaseMap.setFaceLiftingFee(personBaselist_nodes.item(j).getTextContent());
						    	}
								if(personBaselist_nodes.item(j).getNodeName().equals("nutritionFee")){
									personBaseMap.setNutritionFee(personBaselist_nodes.item(j).getTextContent());
						    	}
								if(personBaselist_nodes.item(j).getNodeName().equals("healingFee")){
									personBaseMap.setHealingFee(personBaselist_nodes.item(j).getTextContent());
						    	}
								if(personBaselist_nodes.item(j).getNodeName().equals("spiritPacifyFee")){
									personBaseMap.setSpiritPacifyFee(personBaselist_nodes.item(j).getTextContent());
						    	}
							}
							personBaseMaps.add(personBaseMap);
						}
					}
					caseDetailInfo.setPersonBaseMaps(personBaseMaps);
					
					// Each carbase builds its own caibillMap and billDetailMap lists, both
					// gathered at any depth under that carbase.
					NodeList carbaselist = ((Element) nodelist.item(0)).getElementsByTagName("carbase");
					List<Carbase> carbases = new ArrayList<Carbase>();
					if(carbaselist!=null&&carbaselist.getLength()>0){
						for(int i=0;i<carbaselist.getLength();i++){
							Carbase carbase = new Carbase();
							List<CaibillMap> caibillMaps = new ArrayList<CaibillMap>();
							NodeList caibillMaplist = ((Element) carbaselist.item(i)).getElementsByTagName("caibillMap");
							for(int ii=0;ii<caibillMaplist.getLength();ii++){
								CaibillMap caibillMap = new CaibillMap();
								// firstThird is read from the first such element anywhere under
								// the enclosing carbase, not from the caibillMap. Every caibillMap
								// of one carbase therefore gets the same value.
								String fThird = ((Element) carbaselist.item(i)).getElementsByTagName("firstThird").item(0).getTextContent();
								caibillMap.setFirstThird(fThird);
								NodeList caibillMaplist_nodes = caibillMaplist.item(ii).getChildNodes();
								for(int iii=0;iii<caibillMaplist_nodes.getLength();iii++){
									if(caibillMaplist_nodes.item(iii).getNodeName().equals("carMark")){
										caibillMap.setCarMark(caibillMaplist_nodes.item(iii).getTextContent());
							    	}
									if(caibillMaplist_nodes.item(iii).getNodeName().equals("policyId")){
										caibillMap.setPolicyId(caibillMaplist_nodes.item(iii).getTextContent());
							    	}
									if(caibillMaplist_nodes.item(iii).getNodeName().equals("engineNo")){
										caibillMap.setEngineNo(caibillMaplist_nodes.item(iii).getTextContent());
							    	}
									if(caibillMaplist_nodes.item(iii).getNodeName().equals("code17")){
										caibillMap.setCode17(caibillMaplist_nodes.item(iii).getTextContent());
							    	}
									if(caibillMaplist_nodes.item(iii).getNodeName().equals("modelName")){
										caibillMap.setModelName(caibillMaplist_nodes.item(iii).getTextContent());
							    	}
									if(caibillMaplist_nodes.item(iii).getNodeName().equals("damageTime")){
										caibillMap.setDamageTime(caibillMaplist_nodes.item(iii).getTextContent());
							    	}
									if(caibillMaplist_nodes.item(iii).getNodeName().equals("feeAgreed")){
										caibillMap.setFeeAgreed(caibillMaplist_nodes.item(iii).getTextContent());
							    	}
									if(caibillMaplist_nodes.item(iii).getNodeName().equals("reduceRemnantAgreed")){
										caibillMap.setReduceRemnantAgreed(caibillMaplist_nodes.item(iii).getTextContent());
							    	}
									if(caibillMaplist_nodes.item(iii).getNodeName().equals("feeManageAgreed")){
										caibillMap.setFeeManageAgreed(caibillMaplist_nodes.item(iii).getTextContent());
							    	}
								}
								caibillMaps.add(caibillMap);
							}
							carbase.setCaibillMaps(caibillMaps);
							
							// Bill details are collected apart from the caibillMap loop, so a
							// carbase with no caibillMap still gets its bill list.
							List<BillDetailMap> billDetailMaps = new ArrayList<BillDetailMap>();
							NodeList billDetailMaplist = ((Element) carbaselist.item(i)).getElementsByTagName("billDetailMap");
							for(int ii=0;ii<billDetailMaplist.getLength();ii++){
								BillDetailMap billDetailMap = new BillDetailMap();
								NodeList billDetailMaplist_nodes = billDetailMaplist.item(ii).getChildNodes();
								for(int iii=0;iii<billDetailMaplist_nodes.getLength();iii++){
									if(billDetailMaplist_nodes.item(iii).getNodeName().equals("feeName")){
										billDetailMap.setFeeName(billDetailMaplist_nodes.item(iii).getTextContent());
							    	}
									if(billDetailMaplist_nodes.item(iii).getNodeName().equals("feeType")){
										billDetailMap.setFeeType(billDetailMaplist_nodes.item(iii).getTextContent());
							    	}
									if(billDetailMaplist_nodes.item(iii).getNodeName().equals("feeAmount")){
										billDetailMap.setFeeAmount(billDetailMaplist_nodes.item(iii).getTextContent());
							    	}
									if(billDetailMaplist_nodes.item(iii).getNodeName().equals("count")){
										billDetailMap.setCount(billDetailMaplist_nodes.item(iii).getTextContent());
							    	}
								}
								billDetailMaps.add(billDetailMap);
							}
							carbase.setBillDetailMaps(billDetailMaps);
							carbases.add(carbase);
						}
					}
					caseDetailInfo.setCarbases(carbases);
					
					// Only the first endReportResult is mapped. When there is none,
					// setEndReportResult is not called.
					NodeList endReportResultlist = ((Element) nodelist.item(0)).getElementsByTagName("endReportResult");
					if(endReportResultlist!=null&&endReportResultlist.getLength()>0){
						EndReportResult endReportResult = new EndReportResult();
						NodeList endReportResult_nodes = endReportResultlist.item(0).getChildNodes();
						for(int n=0;n<endReportResult_nodes.getLength();n++){
							if(endReportResult_nodes.item(n).getNodeName().equals("endReportType")){
								endReportResult.setEndReportType(endReportResult_nodes.item(n).getTextContent());
					    	}
							if(endReportResult_nodes.item(n).getNodeName().equals("totalFee")){
								endReportResult.setTotalFee(endReportResult_nodes.item(n).getTextContent());
					    	}
							if(endReportResult_nodes.item(n).getNodeName().equals("settleNote")){
								endReportResult.setSettleNote(endReportResult_nodes.item(n).getTextContent());
					    	}
							if(endReportResult_nodes.item(n).getNodeName().equals("refusePayReason")){
								endReportResult.setRefusePayReason(endReportResult_nodes.item(n).getTextContent());
					    	}
						}
						caseDetailInfo.setEndReportResult(endReportResult);
					}
					
					List<PaymentMap> paymentMaps = new ArrayList<PaymentMap>();
					NodeList paymentMaplist = ((Element) nodelist.item(0)).getElementsByTagName("paymentMap");
					// setPaymentMaps is called only when at least one paymentMap exists. Otherwise
					// the result keeps the payment list it was constructed with.
					if(paymentMaplist!=null&&paymentMaplist.getLength()>0){
						for(int m=0;m<paymentMaplist.getLength();m++){
							NodeList paymentMaplist_nodes = paymentMaplist.item(m).getChildNodes();
							PaymentMap paymentMap = new PaymentMap();
							for(int i=0;i<paymentMaplist_nodes.getLength();i++){
								if(paymentMaplist_nodes.item(i).getNodeName().equals("clientBankAccount")){
									paymentMap.setClientBankAccount(paymentMaplist_nodes.item(i).getTextContent());
						    	}
								if(paymentMaplist_nodes.item(i).getNodeName().equals("clientBankName")){
									paymentMap.setClientBankName(paymentMaplist_nodes.item(i).getTextContent());
						    	}
								if(paymentMaplist_nodes.item(i).getNodeName().equals("clientName")){
									paymentMap.setClientName(paymentMaplist_nodes.item(i).getTextContent());
						    	}
								if(paymentMaplist_nodes.item(i).getNodeName().equals("collectionName")){
									paymentMap.setCollectionName(paymentMaplist_nodes.item(i).getTextContent());
						    	}
								if(paymentMaplist_nodes.item(i).getNodeName().equals("payMentStatus")){
									paymentMap.setPayMentStatus(paymentMaplist_nodes.item(i).getTextContent());
						    	}
								if(paymentMaplist_nodes.item(i).getNodeName().equals("payMentType")){
									paymentMap.setPayMentType(paymentMaplist_nodes.item(i).getTextContent());
						    	}
								if(paymentMaplist_nodes.item(i).getNodeName().equals("payAmount")){
									paymentMap.setPayAmount(paymentMaplist_nodes.item(i).getTextContent());
						    	}
								if(paymentMaplist_nodes.item(i).getNodeName().equals("caseStatus")){
									paymentMap.setCaseStatus(paymentMaplist_nodes.item(i).getTextContent());
						    	}
							}
							paymentMaps.add(paymentMap);
						}
						caseDetailInfo.setPaymentMaps(paymentMaps);
					}
					
					// Takes the first caseStatus at any depth in document order. That can be one
					// nested in a paymentMap if it appears before a direct one.
					NodeList caseStatuslist = ((Element) nodelist.item(0)).getElementsByTagName("caseStatus");
					if(caseStatuslist!=null&&caseStatuslist.getLength()>0){
						caseDetailInfo.setCaseStatus(caseStatuslist.item(0).getTextContent());
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				httpret.setRet_flag("-1");
				httpret.setRet_msg("xml解析失败");
				return httpret ;
			}
			// The same caseDetailInfo is attached whether the code is "00" or anything else.
			if (ret_flag.equals("00")) {
				httpret.setRet_flag("0");
				httpret.setRet_msg(ret_msg);
				httpret.setRetObj(caseDetailInfo);
			
			}else{
				httpret.setRet_flag(ret_flag);
				httpret.setRet_msg(ret_msg);
				httpret.setRetObj(caseDetailInfo);
			}
		} else {
			httpret.setRet_flag("-1");
			httpret.setRet_msg("获取数据失败");
		}
		
		return httpret;
	}

	/**
	 * Loads the province list for a type from the second base address and parses the response as
	 * JSON. It caches in the service-network store rather than the promise store.
	 */
	@Override
	public HttpRet getProvince(String type){
		
		String requrl = httpReqUrl_Pa18+"/property_insurance/pa18AutoInquiry/mobile/queryProvinceList.do";
		// type is appended as given, so "1" gives ...queryProvinceList.do?type=1, and each type
		// gets its own cache entry.
		requrl += "?type="+type;
		
		String retstr = null;
		String xmldata_add = null;
		String httpurl = null;
		
		// Uses the same cache-then-network flow as the pledge calls, including the "https"
		// substring check.
		retstr = baseSQLiteHelper.getServiceNetWorkRetByUrl(requrl);
		if(retstr==null){
			if(requrl.indexOf("https")==-1){
				retstr = HttpTool.getInstance().sendHttpRequest(requrl,null);
			}else{
				retstr = HttpTool.getInstance().sendHttpsGetByHttpClient(requrl);
			}
			
			xmldata_add = retstr;
			httpurl = requrl;
		}
		
		final String xmldata_add2 = xmldata_add;
		final String httpurl2 = httpurl;
		if(xmldata_add2!=null&&xmldata_add2.trim().length()>0){
			Thread threadadd = new Thread(new Runnable() {
                @Override
                public void run() {
                	baseSQLiteHelper.addServiceNetWork(httpurl2,xmldata_add2);
                }
            });
			threadadd.setDaemon(true);
			threadadd.start();
		}
		
		
		HttpRet httpret = new HttpRet();
		if (retstr != null && retstr.trim().length() != 0) {
			
			List<ProvinceCity> provinceCities = new ArrayList<ProvinceCity>();
			
			String ret_flag = "-1";
			String ret_msg = "SUCCESS";

			try {
				JSONObject jsonObject = new JSONObject(retstr);
				// get throws JSONException when resultCode is absent, which goes to the catch
				// below. A present code other than the string "SUCCESS" takes the else branch.
				if(jsonObject.get("resultCode")!=null&&jsonObject.get("resultCode").equals("SUCCESS")){
					// getJSONArray throws JSONException if provinces is missing, so a SUCCESS
					// response without it reports the JSON error message.
					JSONArray jsonArray = jsonObject.getJSONArray("provinces");
					// A SUCCESS response with an empty provinces array leaves ret_flag "-1" and
					// ret_msg "SUCCESS" with an empty list. Only the flag tells this apart from a
					// real success.
					if(jsonArray!=null&&jsonArray.length()>0){
						ret_flag = "0";
						ret_msg = "SUCCESS";
						for(int i=0;i<jsonArray.length();i++){
							// Each entry needs all four string keys. A missing key raises
							// JSONException and fails the whole call.
							JSONObject jsobj = (JSONObject) jsonArray.opt(i);
							ProvinceCity provinceCity = new ProvinceCity();
							provinceCity.setCityCode(jsobj.getString("cityCode"));
							provinceCity.setCityName(jsobj.getString("cityName"));
							provinceCity.setProvinceCode(jsobj.getString("provinceCode"));
							provinceCity.setProvinceName(jsobj.getString("provinceName"));
							provinceCities.add(provinceCity);
						}
					}
				}else{
					ret_flag = "-1";
					// The resultCode value becomes the message. For example, a resultCode of
					// "ERROR" yields ret_flag "-1" and ret_msg "ERROR".
					ret_msg = ""+jsonObject.get("resultCode");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				httpret.setRet_flag("-1");
				httpret.setRet_msg("解析json出错");
				return httpret;
			}
			
			// Unlike the XML methods, the flag comes straight from the JSON branch with no "00"
			// mapping.
			httpret.setRet_flag(ret_flag);
			httpret.setRet_msg(ret_msg);
			httpret.setRetObj(provinceCities);
			
		} else {
			httpret.setRet_flag("-1");
			httpret.setRet_msg("获取数据失败");
		}
		
		return httpret;
	}

	/**
	 * Follows the same flow as getProvince but filtered by province. type "1" and provinceCode
	 * "440000" give ...queryCityListByProvinceCode.do?type=1&provinceCode=440000, cached per
	 * combination.
	 */
	@Override
	public HttpRet getCityByProvinceId(String type, String provinceCode){

		String requrl = httpReqUrl_Pa18+"/property_insurance/pa18AutoInquiry/mobile/queryCityListByProvinceCode.do";
		requrl += "?type="+type+"&provinceCode="+provinceCode;
		
		String retstr = null;
		String xmldata_add = null;
		String httpurl = null;
		
		retstr = baseSQLiteHelper.getServiceNetWorkRetByUrl(requrl);
		if(retstr==null){
			if(requrl.indexOf("https")==-1){
				retstr = HttpTool.getInstance().sendHttpRequest(requrl,null);
			}else{
				retstr = HttpTool.getInstance().sendHttpsGetByHttpClient(requrl);
			}
			
			xmldata_add = retstr;
			httpurl = requrl;
		}
		
		final String xmldata_add2 = xmldata_add;
		final String httpurl2 = httpurl;
		if(xmldata_add2!=null&&xmldata_add2.trim().length()>0){
			Thread threadadd = new Thread(new Runnable() {
                @Override
                public void run() {
                	baseSQLiteHelper.addServiceNetWork(httpurl2,xmldata_add2);
                }
            });
			threadadd.setDaemon(true);
			threadadd.start();
		}
		
		
		HttpRet httpret = new HttpRet();
		if (retstr != null && retstr.trim().length() != 0) {
			
			List<ProvinceCity> provinceCities = new ArrayList<ProvinceCity>();
			
			String ret_flag = "-1";
			String ret_msg = "SUCCESS";

			try {
				JSONObject jsonObject = new JSONObject(retstr);
				if(jsonObject.get("resultCode")!=null&&jsonObject.get("resultCode").equals("SUCCESS")){
					// Reads the cities key. A SUCCESS response lacking it throws JSONException and
					// reports the JSON error message.
					JSONArray jsonArray = jsonObject.getJSONArray("cities");
					// An empty cities array leaves flag "-1" with message "SUCCESS" and an empty
					// list, just as in the province call.
					if(jsonArray!=null&&jsonArray.length()>0){
						ret_flag = "0";
						ret_msg = "SUCCESS";
						for(int i=0;i<jsonArray.length();i++){
							JSONObject jsobj = (JSONObject) jsonArray.opt(i);
							ProvinceCity provinceCity = new ProvinceCity();
							provinceCity.setCityCode(jsobj.getString("cityCode"));
							provinceCity.setCityName(jsobj.getString("cityName"));
							provinceCity.setProvinceCode(jsobj.getString("provinceCode"));
							provinceCity.setProvinceName(jsobj.getString("provinceName"));
							provinceCities.add(provinceCity);
						}
					}
				}else{
					ret_flag = "-1";
					ret_msg = ""+jsonObject.get("resultCode");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				httpret.setRet_flag("-1");
				httpret.setRet_msg("解析json出错");
				return httpret;
			}
			
			// The flag and message come from the JSON branches above, and the city list is
			// attached even when the flag is "-1".
			httpret.setRet_flag(ret_flag);
			httpret.setRet_msg(ret_msg);
			httpret.setRetObj(provinceCities);
			
		} else {
			httpret.setRet_flag("-1");
			httpret.setRet_msg("获取数据失败");
		}
		
		return httpret;
	}
	

}

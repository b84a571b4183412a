/*
 * Holds one car's mark and its policy ids. It is built from a server reply map, from a
 * comma-joined id string, or from a stored JSON object, and toJSONObject writes it back to JSON.
 * policyIds and policyIdList hold the same ids, the first joined by commas. Every constructor
 * except the JSON one stamps verifyTime with the phone's current time.
 */
package com.pingan.carselfservice.main;

import com.pingan.carselfservice.global.G;
import com.pingan.paframe.util.PAHashMap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarMarkInfo {
	
	
	public String carMark = "";
	public String policyId = "";
	public String verifyTime = "";
	/**
	 * Comma-joined form of policyIdList, for example "A,B".
	 */
	public String policyIds = "";	
	public List<String> policyIdList = new ArrayList<String>();//保单ID数组
	
	/**
	 * Keys shared by toJSONObject and the JSON constructor; nested policy entries reuse the
	 * "policy_id" key.
	 */
	private final String CAR_MARK = "car_mark";
	private final String POLICY_ID = "policy_id";
	private final String VERIFY_TIME = "verify_time";
	private final String ASSOCIATED_POLICY_LIST = "associated_policy_list";
	private final String ASSOCIATED_POLICY_LIST_POLICY_ID = "policy_id";
	
	@SuppressWarnings("unchecked")
	public CarMarkInfo(PAHashMap<String, Object> data,String _policy_id){
		
		List<PAHashMap<String, Object>> associated_policy_list = (List<PAHashMap<String, Object>>) data.getListByKey("packet/associated_policy_list", "policy_info");
		// A missing list is treated as empty, which leaves policyIds "" and policyIdList empty.
		if(associated_policy_list==null){
			associated_policy_list = new ArrayList<PAHashMap<String, Object>>();
		}
		String _policyIds = "";
		for(int i=0;i<associated_policy_list.size();i++){
			String policyId = associated_policy_list.get(i).getStringBykey("policy_id");
			policyIdList.add(policyId);
			_policyIds += policyId;
			// A comma goes between ids but not after the last one, so ids A and B give "A,B".
			if(i!=associated_policy_list.size()-1)
				_policyIds +=",";
		}
		policyIds = _policyIds;
		carMark = data.getStringBykey("packet/car_mark");
		verifyTime = G.getPhoneCurrentTime("yyyy-MM-dd HH:mm:ss");
		
		policyId = _policy_id;
	}
	
	public CarMarkInfo(String _policyId, String _policyIds, String _car_mark) {
		// An empty _policyIds splits to one empty string, so policyIdList gets a single "" entry
		// instead of staying empty.
		String[] _policyIdList = _policyIds.split(",");
		for(String policyId : _policyIdList){
			policyIdList.add(policyId);
		}
		policyIds = _policyIds;
		carMark = _car_mark;
		verifyTime = G.getPhoneCurrentTime("yyyy-MM-dd HH:mm:ss");
		
		policyId = _policyId;
	}
	
	public CarMarkInfo(JSONObject json) {
		try {
			// Reading stops at the first missing key, and the fields not yet read keep their
			// defaults; the exception is only printed. A missing associated_policy_list leaves
			// every field at its default.
			JSONArray associated_policy_list = json.getJSONArray(ASSOCIATED_POLICY_LIST);
			String _policyIds = "";
			for(int i=0;i<associated_policy_list.length();i++){
				String policyId = associated_policy_list.getJSONObject(i).getString(ASSOCIATED_POLICY_LIST_POLICY_ID);
				policyIdList.add(policyId);
				_policyIds += policyId;
				if(i!=associated_policy_list.length()-1)
					_policyIds +=",";
			}
			policyIds = _policyIds;
			carMark = json.getString(CAR_MARK);
			policyId = json.getString(POLICY_ID);
			verifyTime = json.getString(VERIFY_TIME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * verify_time is not written, so when the JSON constructor reads this output its last
	 * getString throws after the other fields are filled, leaving verifyTime "".
	 */
	public JSONObject toJSONObject() throws JSONException{
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(CAR_MARK, carMark);
		jsonObject.put(POLICY_ID, policyId);
		JSONArray associated_policy_list = new JSONArray();
		for(String policy_id : policyIdList){
			JSONObject policy_info = new JSONObject();
			policy_info.put(ASSOCIATED_POLICY_LIST_POLICY_ID, policy_id);
			associated_policy_list.put(policy_info);
		}
		jsonObject.put(ASSOCIATED_POLICY_LIST, associated_policy_list);
		
		return jsonObject;
	}
	
	
	public String toJSONObjectString() throws JSONException{
		return toJSONObject().toString();
	}
	
	public void cleanRAM(){
		policyIds = "";
		carMark = "";
		verifyTime = "";
		policyId = "";
		// A new list is assigned rather than clearing the old one, so anyone still holding the old
		// list keeps its contents.
		policyIdList = new ArrayList<String>();
	}
	

}

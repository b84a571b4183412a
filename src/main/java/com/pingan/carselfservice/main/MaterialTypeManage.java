/*
 * Keeps one report's material task as a JSON tree in a process-wide singleton and mirrors it to a
 * file named after the report id in the report's material folder. init reads the template list
 * from the raw material_type resource, merges the server's list of document types with any saved
 * file through combineMaterial, and keeps the result. Screens then look up a doc_type node, create
 * pic items, change the tree, and call notifysevaData to rewrite the file. Each doc_type key maps
 * to an object holding its name, limit, preview picture and pic_list; a has_uplaod flag sits
 * beside these keys. init must run before the query and save methods, because they read the tree
 * and report id it sets.
 */
package com.pingan.carselfservice.main;

import android.content.Context;
import android.util.Log;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.global.G;
import com.pingan.paframe.datahandle.PADataHandler;
import com.pingan.paframe.util.PAHashMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class MaterialTypeManage {
	
	private final String TAG = getClass().getSimpleName();
	
	public static final String PREVIEW_PIC = "preview_pic";
	public static final String DOC_TYPE = "doc_type";
	public static final String DOC_NAME = "doc_name";
	/**
	 * These key strings are the field names in the saved JSON, with their spelling, so changing
	 * one stops existing files from reading back.
	 */
	public static final String LIMITE_COUNT = "limit_conut";
	public static final String PIC_ITEM_NAME = "pic_item_name";
	public static final String PIC_ITEM_DATA = "data";
	public static final String PIC_ITEM_STAHE = "pic_item_stage";
	public static final String PIC_ITEM_FILEPATH = "pic_item_filepath";
	public static final String PIC_ITEM_MEMO = "memo";
	public static final String PIC_ITEM = "pic_item";
	public static final String PIC_ITEM_LONGITUDE = "longitude";
	public static final String PIC_ITEM_LATITUDE = "latitude";
	/********** 图片状态 start *************************************/
	public static final int PIC_ITEM_STAHE_NOTAKEPIC = 0;// 未拍照
	public static final int PIC_ITEM_STAHE_TAKEPIC = 1;// 已拍照
	public static final int PIC_ITEM_STAHE_UPLOAD = 2;// 已上传
	public static final int PIC_ITEM_STAHE_UPLOADFINISH = 3;
	/********** 图片状态 end *************************************/
	public static final String PIC_LIST = "pic_list";
	public static final String HAS_UPLOAD = "has_uplaod";
	
	private static final String MATERIAL = "material";
	
	/**
	 * Template entries from the raw resource, used only to find a preview picture for a doc_type.
	 */
	private List<PAHashMap<String, Object>> materialTypeList;
	
	private Context mContext;
	private String mReportId;
	/**
	 * The whole task tree for mReportId, as returned by combineMaterial.
	 */
	private JSONObject mLocationJsonObject;
	
	private static MaterialTypeManage _instance;
	private MaterialTypeManage() {
		
	}
	/**
	 * Builds a separate instance that instance() does not return.
	 */
	public MaterialTypeManage(Context ctx) {
		mContext = ctx;
	}
	
	/**
	 * Created lazily without synchronization; the no-argument constructor leaves mContext unset
	 * until init provides it.
	 */
	public static MaterialTypeManage instance()
	{
		if(_instance == null)
		{
			_instance = new MaterialTypeManage();
		}
		
		return _instance;
	}
	
	public void init(Context ctx,String repoer_id,List<PAHashMap<String, Object>> list){
		mContext = ctx;
		try {
			// The template list is loaded first because combineMaterial calls findMaterialTempMap,
			// which iterates it; mReportId is set only if the merge completes without an
			// exception.
			materialTypeList = getMaterialTypeList(mContext);
			mLocationJsonObject = combineMaterial(repoer_id, list);
			mReportId =repoer_id;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	} 
	
	
	public JSONObject queryMaterialByDocType(String doc_type){
		
		// Returns null both for an unknown doc_type and when the value under it is not a JSON
		// object.
		if(mLocationJsonObject.has(doc_type)){
			try {
				return mLocationJsonObject.getJSONObject(doc_type);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	
	public boolean getHasUpload(){
		boolean has_upload = false;
		try {
			// getBoolean throws when the flag is missing, so this returns false in that case.
			has_upload = mLocationJsonObject.getBoolean(HAS_UPLOAD);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return has_upload;
	}
	
	public void setHasUpload(boolean has_uplpad){
		try {
			mLocationJsonObject.put(HAS_UPLOAD, has_uplpad);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	
	//从接口获取的数据与本地合并
	public JSONObject combineMaterial(String report_id,List<PAHashMap<String, Object>> list) throws IOException, JSONException{
		// Three cases: with no saved file, a new task is built from the list. With a saved file
		// whose flag is true, each listed type keeps only TAKEPIC items, missing types are added,
		// and the flag is reset. With the flag false, only missing types are added. Saved types
		// not in the list are kept, and the result is always written back. For example, a pic_list
		// with stages 1, 3, 0 becomes a list holding only the stage-1 item.
		String filepath= getMaterialFilePath(report_id);
		File file = new File(filepath);
		JSONObject localTask = null;
		if(file.exists()){
			String fileString = readFileSdcard(file.getAbsolutePath());
			localTask = new JSONObject(fileString);
			// A saved file without the flag makes getBoolean throw, and the exception reaches
			// init's catch.
			boolean has_uplpad = localTask.getBoolean(HAS_UPLOAD);
			if(has_uplpad){
				for (PAHashMap<String, Object> dataHashMap : list) {
					String doc_type = dataHashMap.getStringBykey(DOC_TYPE);
					boolean isexit = localTask.has(doc_type);
					if(isexit){
						JSONObject jsonObject = localTask.getJSONObject(doc_type);
						JSONArray array = jsonObject.getJSONArray(PIC_LIST);
						//只保留已拍照的图片
						JSONArray newArray = new JSONArray();
						for(int i=0;i<array.length();i++){
							JSONObject picItem = array.getJSONObject(i);
							int stage = picItem.getInt(PIC_ITEM_STAHE);
							
							if(stage == PIC_ITEM_STAHE_TAKEPIC){
								newArray.put(picItem);
							}
							
						}
						jsonObject.put(PIC_LIST, newArray);
						
					}else {
						PAHashMap<String, Object> map = findMaterialTempMap(doc_type);
						JSONObject jsonObject = createMaterialItem(dataHashMap, map);
						localTask.put(doc_type, jsonObject);
					}
				}
				localTask.put(HAS_UPLOAD, false);
			}else {
				for (PAHashMap<String, Object> dataHashMap : list) {
					String doc_type = dataHashMap.getStringBykey(DOC_TYPE);
					boolean isexit = localTask.has(doc_type);
					if (isexit == false) {
						PAHashMap<String, Object> map = findMaterialTempMap(doc_type);
						JSONObject jsonObject = createMaterialItem(dataHashMap, map);
						localTask.put(doc_type, jsonObject);
					}
				}
			}
		}else {
			localTask = createLocalTask(report_id,list);
			
		}
		// The file is rewritten even when nothing changed, so it is created on the first init for
		// a report.
		saveData(report_id, localTask.toString());
		return localTask;
	}
	
	
	//创建一个本地任务单
	public JSONObject createLocalTask(String report_id,List<PAHashMap<String, Object>> list){
		// A later entry with the same doc_type replaces the earlier one; on a JSONException the
		// method returns null.
		try {
			JSONObject o = new JSONObject();
			for(PAHashMap<String, Object> dataHashMap:list){
				String doc_type = dataHashMap.getStringBykey(DOC_TYPE);
			
				PAHashMap<String, Object> map = findMaterialTempMap(doc_type);
				
				JSONObject jsonObject = createMaterialItem(dataHashMap,map);
				
				o.put(doc_type, jsonObject);
				
			}
			
			o.put(HAS_UPLOAD, false);
			return o;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	
	/**
	 * Linear search that returns the first template with an equal doc_type, or null when none
	 * matches.
	 */
	private PAHashMap<String, Object> findMaterialTempMap(String doc_type){
		for(Iterator<PAHashMap<String, Object>> iterator = materialTypeList.iterator();iterator.hasNext();){
			PAHashMap<String, Object> map = iterator.next();
			
			String tmp_doc_type = map.getStringBykey(DOC_TYPE);
			if(doc_type.equals(tmp_doc_type)){
				return map;
			}
		}
		return null;
	}
	
	
	private JSONObject createMaterialItem(PAHashMap<String, Object> dataMap,PAHashMap<String, Object> tempMap) {
		JSONObject jsonObject = null;
		
		try {
			jsonObject = new JSONObject();
			jsonObject.put(DOC_TYPE, dataMap.getStringBykey(DOC_TYPE));
			jsonObject.put(DOC_NAME, dataMap.getStringBykey(DOC_NAME));
			jsonObject.put(LIMITE_COUNT, dataMap.getStringBykey(LIMITE_COUNT));
			// A doc_type with no template gets an empty preview string rather than failing.
			jsonObject.put(PREVIEW_PIC, tempMap != null ? tempMap.getStringBykey(PREVIEW_PIC) : "");
			JSONArray array = new JSONArray();
			jsonObject.put(PIC_LIST, array);

		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		
		return jsonObject;
	}
	
	/**
	 * Builds a pic item but does not add it to pic_list. The name is doc_type, the current pic
	 * count, an underscore, the current milliseconds and ".jpg"; for example, type "A1" with 2
	 * pictures at 123456 ms gives "A12_123456.jpg". The count in the name plus the timestamp keeps
	 * names apart even when several items exist.
	 */
	public JSONObject createPicItem(String report_id,String doc_type,String doc_name,String longitude,String latitude){
		
		JSONObject picItemJsonObject = null;
		
		try {
			JSONObject jsonObject = queryMaterialByDocType(doc_type);
			JSONArray array = jsonObject.getJSONArray(PIC_LIST);
			int count = array.length();
			
			String pic_item_name = doc_type+count+"_"+System.currentTimeMillis()+".jpg";
			
			String pic_item_filepath = getMaterialFolderPath(report_id)+"/"+pic_item_name;
			
			picItemJsonObject = new JSONObject();
			picItemJsonObject.put(PIC_ITEM_NAME, pic_item_name);
			picItemJsonObject.put(PIC_ITEM_STAHE, PIC_ITEM_STAHE_NOTAKEPIC);
			picItemJsonObject.put(PIC_ITEM_FILEPATH, pic_item_filepath);
			picItemJsonObject.put(PIC_ITEM_MEMO, "");
			JSONObject data = new JSONObject();
			picItemJsonObject.put(PIC_ITEM_DATA, data);
			
			picItemJsonObject.put(PIC_ITEM_LONGITUDE, longitude);
			picItemJsonObject.put(PIC_ITEM_LATITUDE, latitude);
			
		} catch (JSONException e) {
			e.printStackTrace();
			picItemJsonObject = null;
		}
		
		return picItemJsonObject;
	}
	
	/**
	 * 获取资料文件夹路径：任务目录下的 material 文件夹，不存在时创建
	 */
	public String getMaterialFolderPath(String report_id){
		// Returns null when the folder is missing and mkdirs fails; java.io.File drops the
		// trailing slash, so callers join with "/".
		String path = null;
		String rootFolder = G.getTaskFolderPath(report_id);
		String materialFolder = rootFolder+"/"+MATERIAL+"/";
		File f = new File(materialFolder);
		if (!f.exists()){
			if(f.mkdirs()){
				path = f.getAbsolutePath();
			}
			
		} else {
			path = f.getAbsolutePath();
		}
		return path;
	}
	
	public String getMaterialFilePath(String report_id) throws IOException{
		String materialFolder = getMaterialFolderPath(report_id);
		return materialFolder + "/" +report_id+".json";
	}
	
	private List<PAHashMap<String, Object>> getMaterialTypeList(Context ctx){
		
		InputStream is = ctx.getResources().openRawResource(
				R.raw.material_type);
		List<PAHashMap<String, Object>> list = null;
		 
		if (is!=null)
		{ 
			try
			{
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is));
				
				StringBuilder sb = new StringBuilder() ;
				
				String line;
				// Lines are joined without newlines before the whole text is parsed by
				// PADataHandler.
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				
				PADataHandler pad = new PADataHandler();
				pad.parseData(sb.toString().getBytes());
				
				// The template entries are read from the "material_type" items under
				// "material_type_list".
				list =  pad.getObjectMap().getListByKey("material_type_list", "material_type");
			}catch (IOException e)
			{
				// On any caught failure the list stays null, and later template lookups then have
				// nothing to iterate.
				Log.d(ctx.getClass().getSimpleName(), " read takepicguide error");
			}catch (OutOfMemoryError e)
			{
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return list;
	}
	
	//保存数据
	public boolean notifysevaData(){
		// Returns false only on an IOException from writing; the tree itself is not changed.
		boolean isSave = true;
		try {
			
			saveData(mReportId, mLocationJsonObject.toString());
			
		} catch (IOException e) {
			e.printStackTrace();
			isSave = false;
		}
		
		return isSave;
	}
	
	private void saveData(String report_id,String json) throws IOException{
		
		String fileName = getMaterialFilePath(report_id);
		writeFileData(fileName, json.toString());
		
	}
	
	public void writeFileData(String fileName,String message) throws IOException{
		File file = new File(fileName);
		 if (!file.exists())
		 {
			 file.createNewFile();
			 Log.d("writeFileData", "createNewFile "+fileName);
		 }
		 
		 Log.d("writeFileData", fileName+":"+message);
		 // FileOutputStream replaces the whole file; getBytes() uses the platform default charset,
		 // UTF-8 on Android, which matches the UTF-8 decode in readFileSdcard.
		 FileOutputStream fout =new FileOutputStream(file);
		 try {
		 byte [] bytes = message.getBytes(); 
		 fout.write(bytes); 
		 } finally {
		 fout.close(); 
		 }
	 }
	 
	//小文件
	public String readFileSdcard(String fileName) throws IOException{ 
		Log.d("readFileSdcard",fileName);
		FileInputStream fin = new FileInputStream(fileName); 
		String res;
		try {
	  
	 	// The buffer is sized from available() and filled with a single read, for the small JSON
	 	// files this class writes.
	 	int length = fin.available();
	 	byte [] buffer = new byte[length];
	 	fin.read(buffer); 
	 	
	 	res = EncodingUtils.getString(buffer, "UTF-8");
	 	
		} finally {
	 	fin.close(); 
		}

	return res; 
	
	}
	
	//删除任务对应资料文件文件夹
	public void deleteMaterial(){
		// Passes the report's whole material folder, holding the task JSON and the saved pictures,
		// to G.deleteFile.
		String filePath = getMaterialFolderPath(mReportId);
		G.deleteFile(new File(filePath));
	}
}

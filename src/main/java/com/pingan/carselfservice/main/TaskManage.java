/*
 * Keeps one claim task as a JSON object in memory and mirrors its photo-taking progress to a file
 * named per report id. init copies the case fields and the recommended partner list from a
 * PAHashMap into TASKJSONOBJECT. It then calls combineTask, which either builds a fresh
 * localTaskInfo from the take-guide template and writes it, or parses the saved file. The modify
 * methods change the nested localTaskInfo in place and rewrite the whole object to the file.
 * Callers share one instance through instance(), and init must run before the getters or modify
 * methods return data.
 */
package com.pingan.carselfservice.main;

import android.content.Context;
import android.util.Log;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.global.G;
import com.pingan.paframe.util.PAHashMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskManage
{
    /**
     * Log tag taken from the runtime class name.
     */
    private final String TAG = getClass().getSimpleName();
    
    /**
     * The map last passed to init, kept as given and returned by getSourceMap; it stays null until
     * init runs.
     */
    private PAHashMap<String, Object> SOURCEMPA;
    
    public static final String REPORT_ID = "report_id"; // 报案号
    
    public static final String DAMAGE_ID = "damage_id"; // 定损单号
    
    public static final String CAR_MARK = "car_mark";// 车牌号
    
    public static final String REPORT_TIME = "report_time"; // 报案时间
    
    public static final String ACCIDENT_PLACE = "accident_place";// 事故地点
    
    public static final String CASE_DEAL_STATUS = "case_deal_status";// 案件处理状态
    
    /**
     * Status 0 has its own code, but CASE_DEAL_STATUS_CONVERT_NAME points at the same string
     * resource as status 1, so both show the same label.
     */
    public static final int CASE_DEAL_STATUS_CONVERT = 0;
    
    public static final int CASE_DEAL_STATUS_CONVERT_NAME = R.string.CASE_DEAL_STATUS_BEGIN_NAME;
    
    public static final int CASE_DEAL_STATUS_BEGIN = 1;
    
    public static final int CASE_DEAL_STATUS_BEGIN_NAME = R.string.CASE_DEAL_STATUS_BEGIN_NAME;
    
    public static final int CASE_DEAL_STATUS_PROCESS = 2;
    
    public static final int CASE_DEAL_STATUS_PROCESS_NAME = R.string.CASE_DEAL_STATUS_PROCESS_NAME;
    
    public static final int CASE_DEAL_STATUS_FINISH = 3;// 已处理
    
    public static final int CASE_DEAL_STATUS_FINISH_NAME = R.string.CASE_DEAL_STATUS_FINISH_NAME;
    
    public static final int CASE_DEAL_STATUS_LACK = 4;// 资料缺失
    
    public static final int CASE_DEAL_STATUS_LACK_NAME = R.string.CASE_DEAL_STATUS_LACK_NAME;
    
    public static final String INSURED_NAME = "insured_name";// 被保险人
    
    public static final String CASE_STATUS = "case_status"; // 处理状态
    
    public static final String RECOMMEND_INFO_LIST = "recommend_info_list"; // 推荐修理厂列表
    
    public static final String RECOMMENDINFO = "recommend_info";
    
    public static final String RECOMMENDINFO_PARTNERID = "partner_id";// 合作商编号
    
    public static final String RECOMMENDINFO_PARTNERNAME = "partner_name";// 合作商名称
    
    public static final String RECOMMENDINFO_CONTACT_PERSON = "contact_person";// 联系人
    
    public static final String RECOMMENDINFO_CONTACTMOBILE = "contact_mobile"; // 联系电话
    
    public static final String RECOMMENDINFO_DETAILADDRESS = "detail_address"; // 详细地址
    
    public static final String RECOMMENDINFO_LONGITUDE = "longitude";// 经度
    
    public static final String RECOMMENDINFO_LATITUDE = "latitude"; // 纬度
    
    /**
     * Key for a confirmation result, whose values are 1, 2 and 3 below.
     */
    public static final String CONFIRM_RESULTS = "confirm_results";
    
    public static final int CONFIRM_RESULTS_CONFIRM = 1;// 确认
    
    public static final int CONFIRM_RESULTS_CANCEL = 2;// 注销
    
    public static final int CONFIRM_RESULTS_NOSATISFIED = 3;// 不满意
    
    /**
     * Shared instance, created on the first call to instance().
     */
    private static TaskManage _instance;
    
    private Context mContext;
    
    /**
     * Null until init runs, and set back to null by init when building the task fails.
     */
    public JSONObject TASKJSONOBJECT = null;
    
    /**
     * Key under which the per-report photo progress (stage plus picture list) is nested inside
     * TASKJSONOBJECT.
     */
    public final static String LOCALTASKINFO = "localTaskInfo";
    
    public final static String LOCALTASKINFO_TASKSTAGE = "taskStage";
    
    public final static String LOCALTASKINFO_PICLIST = "picList";
    
    /**
     * Task stage values stored under taskStage; combineTask always starts a new task at stage 0.
     */
    public final static int TASKSTAGE_ACCIDENT_TAKEPIC = 0;
    
    public final static int TASKSTAGE_CERTIFICATE_TAKEPIC = 1;
    
    public final static int TASKSTAGE_USER_INFO = 2;
    
    public final static int TASKSTAGE_FINISH = 3;
    
    public final static String LOCALTASKINFO_PICLIST_PICITEMLIST_PICNAME = "picName";
    
    public final static String LOCALTASKINFO_PICLIST_PICTEMP = "picTemp";
    
    public final static String LOCALTASKINFO_PICLIST_PICTEMP_PICSAMPLENAME = "PicSampleName";
    
    public final static String LOCALTASKINFO_PICLIST_PICTEMP_DESCRIPTION = "Description";
    
    public final static String LOCALTASKINFO_PICLIST_PICITEMLIST = "picItemList";
    
    public final static String LOCALTASKINFO_PICLIST_PICITEMLIST_PICSTATE = "picState";
    
    /**
     * Per-picture states; every slot created by combineTask starts at 0.
     */
    public final static int LOCALTASKINFO_PICLIST_PICITEMLIST_PICSTATE_NOTAKEPIC = 0;
    
    public final static int LOCALTASKINFO_PICLIST_PICITEMLIST_PICSTATE_TAKEPIC = 1;
    
    public final static int LOCALTASKINFO_PICLIST_PICITEMLIST_PICSTATE_UPLOAD = 2;
    
    public final static int LOCALTASKINFO_PICLIST_PICITEMLIST_PICSTATE_UPLOADFINISH = 3;
    
    public final static String LOCALTASKINFO_PICLIST_PICTEMP_PICLIMIT = "PicLimit";
    
    public final static String LOCALTASKINFO_PICLIST_PICTEMP_PICTYPE = "PicType";
    
    public final static String LOCALTASKINFO_PICLIST_PICTEMP_PICTEMPLATENAME = "PicTemplateName";
    
    public final static String LOCALTASKINFO_PICLIST_PICITEMLIST_PICTYPE = "picType";
    
    public final static String LOCALTASKINFO_PICLIST_PICITEMLIST_LONGITUDE = "Longitude";
    
    public final static String LOCALTASKINFO_PICLIST_PICITEMLIST_LATITUDE = "Latitude";
    
    /**
     * Builds an instance separate from the shared one returned by instance(), with only the
     * context set.
     */
    public TaskManage(Context context)
    {
        mContext = context;
    }
    
    /**
     * Leaves mContext null until init supplies one.
     */
    private TaskManage()
    {
        
    }
    
    public static TaskManage instance()
    {
        if (_instance == null)
        {
            _instance = new TaskManage();
            
        }
        return _instance;
        
    }
    
    public void init(Context context, PAHashMap<String, Object> taskMap)
    {
        // The context must be set before initTaskJSONObject, because combineTask passes mContext
        // to G.getTakeGuideJson.
        mContext = context;
        TASKJSONOBJECT = initTaskJSONObject(taskMap, context);
        Log.d(TAG, "init" + TASKJSONOBJECT);
        // Stored even when TASKJSONOBJECT came back null.
        SOURCEMPA = taskMap;
        
    }
    
    /**
     * Copies seven flat case fields as strings, then the partner list and the local task info,
     * into a new JSONObject. It returns null if any JSON or file step throws.
     */
    private JSONObject initTaskJSONObject(PAHashMap<String, Object> taskMap, Context context)
    {
        
        try
        {
            String report_id = taskMap.getStringBykey(REPORT_ID);
            String damage_id = taskMap.getStringBykey(DAMAGE_ID);
            
            JSONObject data = new JSONObject();
            data.put(REPORT_ID, report_id);
            data.put(DAMAGE_ID, damage_id);
            data.put(CAR_MARK, taskMap.getStringBykey(CAR_MARK));
            data.put(REPORT_TIME, taskMap.getStringBykey(REPORT_TIME));
            data.put(ACCIDENT_PLACE, taskMap.getStringBykey(ACCIDENT_PLACE));
            data.put(CASE_DEAL_STATUS, taskMap.getStringBykey(CASE_DEAL_STATUS));
            data.put(INSURED_NAME, taskMap.getStringBykey(INSURED_NAME));
            JSONArray jsonReList = new JSONArray();
            // The partners are looked up under the path /case_info/recommend_info_list, with
            // recommend_info as the item tag. A missing list becomes an empty one, so the result
            // always carries a (possibly empty) JSON array.
            List<PAHashMap<String, Object>> listRe = taskMap.getListByKey("/case_info/"
                    + TaskManage.RECOMMEND_INFO_LIST,
                    RECOMMENDINFO);
            if (null == listRe)
            {
                listRe = new ArrayList<PAHashMap<String, Object>>();
            }
            Iterator<PAHashMap<String, Object>> it = listRe.iterator();
            while (it.hasNext())
            {
                PAHashMap<String, Object> temp = it.next();
                JSONObject des = new JSONObject();
                // Each partner becomes an object with seven string fields; longitude and latitude
                // stay strings, not numbers.
                des.put(RECOMMENDINFO_PARTNERID, temp.getStringBykey(RECOMMENDINFO_PARTNERID));
                des.put(RECOMMENDINFO_PARTNERNAME, temp.getStringBykey(RECOMMENDINFO_PARTNERNAME));
                des.put(RECOMMENDINFO_CONTACT_PERSON,
                        temp.getStringBykey(RECOMMENDINFO_CONTACT_PERSON));
                des.put(RECOMMENDINFO_CONTACTMOBILE,
                        temp.getStringBykey(RECOMMENDINFO_CONTACTMOBILE));
                des.put(RECOMMENDINFO_DETAILADDRESS,
                        temp.getStringBykey(RECOMMENDINFO_DETAILADDRESS));
                des.put(RECOMMENDINFO_LONGITUDE, temp.getStringBykey(RECOMMENDINFO_LONGITUDE));
                des.put(RECOMMENDINFO_LATITUDE, temp.getStringBykey(RECOMMENDINFO_LATITUDE));
                jsonReList.put(des);
            }
            data.put(RECOMMEND_INFO_LIST, jsonReList);
            
            // May create and write the task file, or read an existing one, so IOException is
            // caught below as well.
            JSONObject task = combineTask(report_id, damage_id);
            data.put(LOCALTASKINFO, task);
            
            Log.d(TAG, "initTaskJSONObject" + data.toString());
            return data;
        }
        catch (JSONException e)
        {
            // On failure the partly built object is dropped and the method returns null.
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        return null;
    }
    
    public JSONObject getLocalTaskInfo()
        throws JSONException
    {
        // Returns the nested object by reference, so changes to it alter TASKJSONOBJECT directly;
        // getJSONObject throws JSONException if the key is absent.
        return TASKJSONOBJECT != null ? TASKJSONOBJECT.getJSONObject(LOCALTASKINFO) : null;
    }
    
    public PAHashMap<String, Object> getSourceMap()
    {
        return SOURCEMPA;
    }
    
    public String getReportId()
        throws JSONException
    {
        // getString throws JSONException if the key is missing.
        return TASKJSONOBJECT != null ? TASKJSONOBJECT.getString(REPORT_ID) : null;
    }
    
    public String getDamageId()
        throws JSONException
    {
        return TASKJSONOBJECT != null ? TASKJSONOBJECT.getString(DAMAGE_ID) : null;
    }
    
    /**
     * The file path is derived from the report id by G. The whole task JSON replaces the file
     * contents each time.
     */
    public void sevaTaskJson(String report_id, String json)
        throws IOException
    {
        String fileName = G.getTaskFilePath(report_id);
        writeFileData(fileName, json.toString());
    }
    
    /**
     * Builds a new picture checklist when no task file exists yet or G.ISSIMPLECOMPENSATE is set.
     * In that case any saved progress is overwritten. Otherwise it returns what the file holds.
     */
    public JSONObject combineTask(String report_id, String damage_id)
        throws JSONException, IOException
    {
        String filepath = G.getTaskFilePath(report_id);
        File file = new File(filepath);
        if (!file.exists() || G.ISSIMPLECOMPENSATE)
        {
            JSONArray picTemp = G.getTakeGuideJson(mContext);
            JSONObject tastReturn = new JSONObject();
            JSONArray picInfoList = new JSONArray();
            // One entry per template item. Example: with report id R and two template items whose
            // PicLimit are 3 and 1, the slots are R_0_0.jpg, R_0_1.jpg, R_0_2.jpg under entry 0
            // and R_1_0.jpg under entry 1.
            for (int i = 0; i < picTemp.length(); i++)
            {
                JSONObject picInfo = new JSONObject();
                JSONObject tempPic = picTemp.getJSONObject(i);
                int PicLimit = tempPic.getInt(LOCALTASKINFO_PICLIST_PICTEMP_PICLIMIT);
                String picType = tempPic.getString(LOCALTASKINFO_PICLIST_PICTEMP_PICTYPE);
                JSONArray picItemList = new JSONArray();
                // PicLimit sets how many picture slots the entry gets; 0 yields an empty
                // picItemList.
                for (int j = 0; j < PicLimit; j++)
                {
                    JSONObject picitem = new JSONObject();
                    String picName = report_id + "_" + i + "_" + j + ".jpg";
                    picitem.put(LOCALTASKINFO_PICLIST_PICITEMLIST_PICNAME, picName);
                    picitem.put(LOCALTASKINFO_PICLIST_PICITEMLIST_PICSTATE,
                            LOCALTASKINFO_PICLIST_PICITEMLIST_PICSTATE_NOTAKEPIC);
                    picitem.put(LOCALTASKINFO_PICLIST_PICITEMLIST_PICTYPE, picType);
                    
                    picItemList.put(picitem);
                }
                picInfo.put(LOCALTASKINFO_PICLIST_PICITEMLIST, picItemList);
                // The whole template entry is stored next to its slots under picTemp.
                picInfo.put(LOCALTASKINFO_PICLIST_PICTEMP, tempPic);
                picInfoList.put(picInfo);
                
            }
            
            tastReturn.put(LOCALTASKINFO_TASKSTAGE, TASKSTAGE_ACCIDENT_TAKEPIC);
            tastReturn.put(LOCALTASKINFO_PICLIST, picInfoList);
            
            // Written at once, so the next call for the same report finds the file and takes the
            // read branch.
            sevaTaskJson(report_id, tastReturn.toString());
            return tastReturn;
        }
        else
        {
            // 不是首次进入拍照界面，读取文件中taskInfo
            String jsonStr = readFileSdcard(file.getAbsolutePath());
            // A file that does not parse as JSON throws JSONException, which makes
            // initTaskJSONObject return null.
            return new JSONObject(jsonStr);
        }
    }
    
    /**
     * step indexes the template entry in picList and index the slot within it. An index out of
     * range throws JSONException. The object changed is the live one inside TASKJSONOBJECT, so it
     * is then saved under report_id. Always returns null, and throws NullPointerException if init
     * has not produced a task.
     */
    public JSONObject modifyPicState(String report_id, int step, int index, int picstate)
        throws JSONException, IOException
    {
        JSONObject task = getLocalTaskInfo();
        JSONArray picList = task.getJSONArray(LOCALTASKINFO_PICLIST);
        JSONObject trunk = picList.getJSONObject(step);
        JSONArray picItemList = trunk.getJSONArray(LOCALTASKINFO_PICLIST_PICITEMLIST);
        JSONObject picItem = picItemList.getJSONObject(index);
        picItem.put(LOCALTASKINFO_PICLIST_PICITEMLIST_PICSTATE, picstate);
        // The second getLocalTaskInfo call returns the same object that was just changed.
        sevaTaskJson(report_id, getLocalTaskInfo().toString());
        return null;
    }
    
    /**
     * Same step/index navigation as modifyPicState; the coordinates are stored as strings under
     * the capitalized keys Longitude and Latitude.
     */
    public JSONObject modifyPicLocation(String report_id, int step, int index, String longitude,
            String latitude)
        throws JSONException, IOException
    {
        JSONObject task = getLocalTaskInfo();
        JSONArray picList = task.getJSONArray(LOCALTASKINFO_PICLIST);
        JSONObject trunk = picList.getJSONObject(step);
        JSONArray picItemList = trunk.getJSONArray(LOCALTASKINFO_PICLIST_PICITEMLIST);
        JSONObject json = picItemList.getJSONObject(index);
        json.put(LOCALTASKINFO_PICLIST_PICITEMLIST_LONGITUDE, longitude);
        json.put(LOCALTASKINFO_PICLIST_PICITEMLIST_LATITUDE, latitude);
        sevaTaskJson(report_id, getLocalTaskInfo().toString());
        return null;
    }
    
    /**
     * Sets taskStage to any int given and saves. JSON and IO errors are only printed, and the
     * return value is always null.
     */
    public JSONObject modifyLocalTaskState(String report_id, int state)
    {
        JSONObject jsonResult = null;
        try
        {
            getLocalTaskInfo().put(LOCALTASKINFO_TASKSTAGE, state);
            sevaTaskJson(report_id, getLocalTaskInfo().toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return jsonResult;
    }
    
    /**
     * Truncates and rewrites the file. createNewFile does not create missing parent directories,
     * so a missing directory surfaces as IOException.
     */
    public void writeFileData(String fileName, String message)
        throws IOException
    {
        File file = new File(fileName);
        if (!file.exists())
        {
            file.createNewFile();
            Log.d("writeFileData", "createNewFile " + fileName);
        }
        
        Log.d("writeFileData", fileName + ":" + message);
        FileOutputStream fout = new FileOutputStream(file);
        try
        {
            // getBytes uses the platform default charset, which is UTF-8 on Android, matching the
            // UTF-8 decode in readFileSdcard.
            byte[] bytes = message.getBytes();
            fout.write(bytes);
        }
        finally
        {
            // Closed in finally so the stream is released even when the write throws.
            fout.close();
        }
    }
    
    /**
     * Sizes the buffer from available() and fills it with a single read before decoding.
     */
    public String readFileSdcard(String fileName)
        throws IOException
    {
        Log.d("readFileSdcard", fileName);
        FileInputStream fin = new FileInputStream(fileName);
        String res;
        try
        {
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            // Decodes the bytes as UTF-8 using the Apache HTTP EncodingUtils helper.
            res = EncodingUtils.getString(buffer, "UTF-8");
        }
        finally
        {
            fin.close();
        }
        return res;
    }
}

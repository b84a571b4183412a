/*
 * Shows the injury claim cases held in the static PRESONINJUREDATA as a list. An empty view offers
 * a button that opens CallReportCase and closes this screen. The data is read once when the view
 * is built, and network replies for INITINJUREDCLAIM are handed to mResponseHandler.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.adapter.PersonInjureAdapter;
import com.pingan.carselfservice.net.NetWork;
import com.pingan.carselfservice.ui.Titlebar2;
import com.pingan.paframe.util.PAHashMap;
import com.pingan.paframe.util.http.HttpDataHandler;

import java.util.ArrayList;
import java.util.List;

public class PersonInjure extends Activity implements HttpDataHandler{
    private final String TAG = getClass().getSimpleName();
    private Context mContext;
    private ListView mList;
    private String mPolicyID = "";
    /**
     * Shared holder read by setListAdapter. When set, it must be a PAHashMap; null gives an empty
     * list.
     */
    public static Object PRESONINJUREDATA = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup runs only when AppISKill returns false.
        if(!CSSApplication.AppISKill(PersonInjure.this)){
            setContentView(R.layout.main_personinjure);
            mContext = this;
            mPolicyID = getIntent().getStringExtra("policy_id");
            initView();
        }
    }
    
    public void initView(){
        initTitleBar();
        mList = (ListView) findViewById(R.id.main_personinjure_list);
        View listEmptyView = findViewById(R.id.main_personinjure_list_emptyView);
        // With no cases, the empty view shows instead of the list.
        mList.setEmptyView(listEmptyView);
        
        Button reportCaseBtn = (Button) findViewById(R.id.main_personinjure_list_emptyView_reportCaseBtn);
        reportCaseBtn.setOnClickListener(mReportCaseBtnOnClickListener);
        setListAdapter();
        
    }
    
    public void initTitleBar(){
        Titlebar2 titlebar = (Titlebar2) findViewById(R.id.titleBar);
        titlebar.showLeft();
        titlebar.setCenterText(R.string.main_personinjure_titlebar_centerTxt);
        
    }
    
    public void setListAdapter(){
        List<PAHashMap<String, Object>> data = null;
        if(PRESONINJUREDATA!=null)
        data = ((PAHashMap<String, Object>) PRESONINJUREDATA).getListByKey("map/packet/injure_claim_case_list", "injure_case_info");
        if(data == null){
            data = new ArrayList<PAHashMap<String,Object>>();
        }
        
        PersonInjureAdapter adapter = new PersonInjureAdapter(mContext, data, R.layout.main_personinjure_adapter_item);
        mList.setAdapter(adapter);
        
    }
    
    View.OnClickListener mReportCaseBtnOnClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, CallReportCase.class);
            startActivity(intent);
            // finish drops this screen from the back stack, so leaving CallReportCase does not
            // come back here.
            finish();
        }
    };

    @Override
    public void response(int state, Object data, int urlHashCode, int connectId) {
        if(connectId == NetWork.INITINJUREDCLAIM){
            Message msg = mResponseHandler.obtainMessage();
            msg.what = NetWork.INITINJUREDCLAIM;
            msg.obj = data;
            msg.sendToTarget();
        }
        
    }
    
    Handler mResponseHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            default:
                break;
            }
        }
        
    };
}

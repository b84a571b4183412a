/*
 * Lets the user pick a repair partner from one of two lists and hands the choice back to the
 * calling activity as the extras partner_id and partner_name. The first list comes from the
 * "partner_info_list" intent extra. The second list is filled only after a location result in
 * onActivityResult starts a network request, whose reply comes back through response,
 * responseHandler and receiveOtherGetCaseLl. Two tab buttons switch the visible list through
 * listToggle, which also rewrites the count line. Row clicks, footer clicks and footer typing all
 * go through setPartnerSelectPoistion, which keeps mSelectBundle and the per-list positions
 * current until back or the title bar returns the result.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.adapter.PartnerListAdapter;
import com.pingan.carselfservice.global.TipsDialog;
import com.pingan.carselfservice.net.NetWork;
import com.pingan.carselfservice.ui.Titlebar2;
import com.pingan.paframe.util.PAHashMap;
import com.pingan.paframe.util.http.HttpDataHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class PartnerList extends Activity implements HttpDataHandler{

    private String TAG = getClass().getSimpleName();
    private Context mContext;
    private TextView mPartnerNameTxt;
    private Button mCurrentLocationBtn;
    private Button mOtherLocationBtn;
    private ListView mCurrentPartnerList;
    
    private View mCurrentPartnerListFootView;
    private View mOtherPartnerListFootView;
    
    private ListView mOtherPartnerList;
    PartnerListAdapter mCurrentPartnerListAdapter;
    PartnerListAdapter mOtherPartnerListAdapter;
    private Button mLocationBtn;
    private TextView totalCountTxt;
    private String mSelectPartnerName="";
    private final int LISTTAG_CURRENT = 1;
    private final int LISTTAG_OTHER = 2;
    /**
     * Which list is showing. Selection state and footer typing act on this tab, not on the list
     * that fired the event.
     */
    private int LISTTAG =LISTTAG_CURRENT;
    
    /**
     * Request code that onActivityResult checks for a returned location.
     */
    private  final int REQUEST_CHOOSELOCATION = 1;
    
    /**
     * The pending answer. Null means nothing to return, so setPartnerResult finishes without
     * RESULT_OK.
     */
    private Bundle mSelectBundle;
    /**
     * Sent with the coordinates in the partner lookup request.
     */
    private String mReportID;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup runs only when AppISKill returns false; otherwise no views are inflated or bound.
        if(!CSSApplication.AppISKill(PartnerList.this)){
            mContext = this;
            setContentView(R.layout.main_partnerlist);
            // A JSONException leaves mReportID null, and setup carries on.
            try {
                mReportID = TaskManage.instance().getReportId();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            initView();
        }
    }
    
    public void initTitleBar() {
        Titlebar2 titlebar = (Titlebar2) findViewById(R.id.titleBar);
        titlebar.showLeft(titleBarLeftBtnOnClickListener);
        titlebar.setCenterText(R.string.main_partnerlist_titlebar_centerTxt_commend);  
    }
    
    OnClickListener titleBarLeftBtnOnClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            setPartnerResult();
        }
    };
    
    public void initView() {
        initTitleBar();
        
        mPartnerNameTxt = (TextView) findViewById(R.id.main_partnerlist_partnerNameTxt);
        
        mLocationBtn = (Button) findViewById(R.id.main_partnerlist_locationBtn);
        mLocationBtn.setOnClickListener(mLocationBtnOnClickListener);
        
        mCurrentLocationBtn = (Button) findViewById(R.id.main_partnerlist_currentLocationBtn);
        mCurrentLocationBtn.setOnClickListener(mCurrentLocationBtnOnClickListener);
        
        mOtherLocationBtn = (Button) findViewById(R.id.main_partnerlist_otherLocationBtn);
        mOtherLocationBtn.setOnClickListener(mOtherLocationBtnOnClickListener);
        
        totalCountTxt = (TextView) findViewById(R.id.main_partnerlist_topLayout_totalCountTxt);
        
        // The extra is cast without checks, so callers must put an ArrayList of PAHashMap. A
        // missing extra becomes an empty list, and the count shows 0.
        @SuppressWarnings("unchecked")
        ArrayList<PAHashMap<String, Object>> list =(ArrayList<PAHashMap<String, Object>>) this.getIntent().getSerializableExtra("partner_info_list");
        if(list == null){
            list = new ArrayList<PAHashMap<String,Object>>();
        }
        // The count is wrapped in a red font tag and rendered through Html.fromHtml. For example,
        // 5 partners puts a red 5 into the %s of the format string.
        String conut = "<font color='#FF0000'>"+list.size()+"</font>";
        String format = getString(R.string.main_partnerlist_topLayout_totalCountTxt);
        String totalCountText = String.format(format, conut);
        totalCountTxt.setText(Html.fromHtml(totalCountText));
        
        mCurrentPartnerList = (ListView) findViewById(R.id.main_partnerlist_currentPartnerList);
        setRecommendPartnerAdapter(list);
      
        // This list gets no adapter here, so the other tab cannot open until receiveOtherGetCaseLl
        // sets one.
        mOtherPartnerList = (ListView) findViewById(R.id.main_partnerlist_otherPartnerList);
        
    }
    
    OnClickListener mCurrentLocationBtnOnClickListener  = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            int count =0;
            if(mCurrentPartnerListAdapter!=null)
                count = mCurrentPartnerListAdapter.getCount();
            // Clicking the tab that is already showing does nothing, because listToggle returns
            // early.
            listToggle(LISTTAG_CURRENT,count);
        }
    };
    
    OnClickListener mOtherLocationBtnOnClickListener  = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if(mOtherPartnerListAdapter!=null){
                int count = mOtherPartnerListAdapter.getCount();
                listToggle(LISTTAG_OTHER, count);
            }else{
              
                listToggle(LISTTAG_OTHER, 0);
            }
        }
    };
    
    /**
     * Builds the adapter for the recommended list; null data becomes an empty list.
     */
    public void setRecommendPartnerAdapter(ArrayList<PAHashMap<String, Object>> data){
        if(data == null){
            data = new ArrayList<PAHashMap<String,Object>>();
        }
        mCurrentPartnerListAdapter = new PartnerListAdapter(mContext, data, R.layout.main_partnerlist_adapter_item);
        
        // The footer is added once and before setAdapter, so the ListView wraps the adapter in a
        // HeaderViewListAdapter, which setPartnerSelectPoistion casts to. Rebinding later keeps
        // the existing footer.
        if(mCurrentPartnerList.getFooterViewsCount()==0){
            mCurrentPartnerListFootView =LayoutInflater.from(mContext).inflate(R.layout.main_partnerlist_footview, null);
            EditText footEdit =  (EditText) mCurrentPartnerListFootView.findViewById(R.id.edittext);
            footEdit.addTextChangedListener(new FootViewEditTextWatcher());
            mCurrentPartnerListFootView.setOnClickListener(new footViewOnClickListener(mCurrentPartnerList));
            mCurrentPartnerList.addFooterView(mCurrentPartnerListFootView);
        }
        mCurrentPartnerList.setAdapter(mCurrentPartnerListAdapter);
        mCurrentPartnerList.setFooterDividersEnabled(true);
        mCurrentPartnerList.setOnItemClickListener(mCurrentPartnerListOnItemClickListener);
    }
    
    /**
     * Same as setRecommendPartnerAdapter, but for the second list, which shares the item click
     * listener. Its footer and edit text are separate, so typed names are kept per list.
     */
    public void setOtherPartnerListAdapter(ArrayList<PAHashMap<String, Object>> data){
        if(data == null){
            data = new ArrayList<PAHashMap<String,Object>>();
        }
        mOtherPartnerListAdapter = new PartnerListAdapter(mContext, data, R.layout.main_partnerlist_adapter_item);
        
        if(mOtherPartnerList.getFooterViewsCount()==0){
            mOtherPartnerListFootView =LayoutInflater.from(mContext).inflate(R.layout.main_partnerlist_footview, null);
            EditText footEdit =  (EditText) mOtherPartnerListFootView.findViewById(R.id.edittext);
            footEdit.addTextChangedListener(new FootViewEditTextWatcher());
            mOtherPartnerListFootView.setOnClickListener(new footViewOnClickListener(mOtherPartnerList));
            mOtherPartnerList.addFooterView(mOtherPartnerListFootView);
        }
        mOtherPartnerList.setAdapter(mOtherPartnerListAdapter);
        mOtherPartnerList.setFooterDividersEnabled(true);
        mOtherPartnerList.setOnItemClickListener(mCurrentPartnerListOnItemClickListener);
    }
    
    OnClickListener mLocationBtnOnClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
        }
    };
    /**
     * Shared by both lists. The row id, not the row position, is passed on as the position.
     */
    OnItemClickListener mCurrentPartnerListOnItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View arg1, int arg2,
                long arg3) {
           
            setPartnerSelectPoistion(parent, (int)arg3);
        }
    };
   
    /**
     * Selects the footer by passing the list's total count, which includes the footer, as a
     * sentinel that no item row reaches. With 3 partners, getCount is 4, item rows are 0 to 2, and
     * 4 marks the footer.
     */
    class footViewOnClickListener  implements OnClickListener{
        ListView _list;
        public footViewOnClickListener(ListView list) {
            _list = list;
            
        }
        @Override
        public void onClick(View v) {

            
            int count = _list.getCount();
            setPartnerSelectPoistion(_list, count);
        }

    }
    
    /**
     * -1 means nothing has been chosen yet in that list. Each list keeps its own choice across tab
     * switches.
     */
    private int mOtherSelectPosition = -1;
    private int mCurrentSelectPosition = -1;
    
    /**
     * Shows the list for listTag and redraws the tab buttons and the count line; partnerCount is
     * only the number displayed. Asking for the tab already showing, or for the other tab before
     * its list has an adapter, returns with nothing changed.
     */
    public void listToggle(int listTag,int partnerCount){
        if(LISTTAG!=listTag){
            
            if(listTag == LISTTAG_OTHER){
                ListAdapter vAdapter =mOtherPartnerList.getAdapter();
                if(vAdapter == null){
                    return;
                }
            } 
            
        }else{
            return;
        }
        // Everything is hidden and both tabs are drawn unselected; then only the chosen list and
        // tab are turned back on. The location button shows only with the other list.
        mCurrentPartnerList.setVisibility(View.GONE);
        mOtherPartnerList.setVisibility(View.GONE);
        mLocationBtn.setVisibility(View.GONE);
        
        mCurrentLocationBtn.setBackgroundResource(R.drawable.main_partnerlist_currentlocationbtn_noselect_selector);
        mOtherLocationBtn.setBackgroundResource(R.drawable.main_partnerlist_otherlocationbtn_noselect_selector);
        if(listTag == LISTTAG_CURRENT){
            mCurrentPartnerList.setVisibility(View.VISIBLE);
            mCurrentLocationBtn.setBackgroundResource(R.drawable.main_partnerlist_currentlocationbtn_select_selector);
            
        }else{
            mOtherPartnerList.setVisibility(View.VISIBLE);
            mOtherLocationBtn.setBackgroundResource(R.drawable.main_partnerlist_otherlocationbtn_select_selector);
            mLocationBtn.setVisibility(View.VISIBLE);
            
        }
        String conut = "<font color='#FF0000'>"+partnerCount+"</font>";
        String format = getString(R.string.main_partnerlist_topLayout_totalCountTxt);
        String totalCountText = String.format(format, conut);
        totalCountTxt.setText(Html.fromHtml(totalCountText));

        // Set last, after the early returns, so LISTTAG changes only when the view actually
        // switched.
        LISTTAG = listTag;
    }
    
    /**
     * Applies a selection on the list that LISTTAG names, whichever list was passed. It reads and
     * stores that list's own selected position and footer.
     */
    public void setPartnerSelectPoistion(AdapterView<?> list,int position){
        
        
        View footView;
        int selectPosition;
        if(LISTTAG == LISTTAG_CURRENT){
            selectPosition = mCurrentSelectPosition;
            footView = mCurrentPartnerListFootView;
        }
        else{
            footView = mOtherPartnerListFootView;
            selectPosition = mOtherSelectPosition;
        }
        
        // Picking the same item row again is ignored. Picking the footer again runs once more, so
        // the bundle follows its current text.
        if(selectPosition == position && position !=list.getCount()){
            return;
        }
        // This cast holds only because a footer was added before setAdapter.
        HeaderViewListAdapter wrapAdapter = ((HeaderViewListAdapter) list.getAdapter());
        PartnerListAdapter adapter = (PartnerListAdapter)wrapAdapter.getWrappedAdapter();
        // The footer sentinel is passed here too; it lies past every item row.
        adapter.setSelectedPosition(position);
       
        SpannableString sp=null;
        // Footer branch: an empty typed name clears the answer; otherwise the partner id is the
        // fixed "00". sp stays null here, so the name line is cleared.
        if(position == (list.getCount())){
            setfootViewBackground(true,footView);
            EditText footViewEdit =  (EditText) footView.findViewById(R.id.edittext);
            String partner_name = footViewEdit.getText().toString().trim();
            if(partner_name.equals("")){
                mSelectBundle = null;
                
            }else{
                mSelectBundle = new Bundle();
                mSelectBundle.putString("partner_id", "00");
                mSelectBundle.putString("partner_name", partner_name);
            }
            
        }else{
            // Moving from the footer to an item row drops the footer highlight.
            if(selectPosition == list.getCount()){
                setfootViewBackground(false,footView);
            }
            HashMap<String, Object> recommend_info = (HashMap<String, Object>)adapter.getItem(position);
            String partner_id = recommend_info.get("partner_id").toString();
            
            // An empty partner_id is sent back as "00", the same id used for typed names.
            if(partner_id.equals("")){
                partner_id = "00";
            }
            
            String partner_name = recommend_info.get("partner_name").toString();
            mSelectBundle = new Bundle();
            mSelectBundle.putString("partner_id", partner_id);
            mSelectBundle.putString("partner_name", partner_name);
            
            // The red span covers the last partner_name.length() characters, so it lands on the
            // name only when the format ends with the placeholder. For example, the format
            // "Partner: %s" with the name "ABC" gives 12 characters and colours characters 9 to
            // 12.
            String partnerText =  String.format(getString(R.string.main_partnerlist_partnerNameTxt_text), partner_name);
            sp = new SpannableString(partnerText);
            sp.setSpan(new ForegroundColorSpan(0xffFF0000), partnerText.length()-partner_name.length(), partnerText.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            
        }
        
        mPartnerNameTxt.setText(sp);
        
        // Stored even for the footer sentinel, which the checks above compare against getCount.
        if(LISTTAG == LISTTAG_CURRENT)
            mCurrentSelectPosition = position;
        else
            mOtherSelectPosition = position;
        
        
    }

    /**
     * v is null when that list's footer was never inflated; then nothing happens.
     */
    public void setfootViewBackground(boolean isSelected,View v){
        if(v!=null){
            View contentLayout  = v.findViewById(R.id.contentLayout);
            View markLayout = v.findViewById(R.id.markLayout);
            if(isSelected){
                contentLayout.setBackgroundResource(R.drawable.main_partnerlist_adapteritem_leftlayout_selected_selector);
                markLayout.setBackgroundResource(R.drawable.main_partnerlist_adapteritem_rightlayout_selected_selector);
            }else{
                contentLayout.setBackgroundResource(R.drawable.main_partnerlist_adapteritem_leftlayout_noselected_selector);
                markLayout.setBackgroundResource(R.drawable.main_partnerlist_adapteritem_rightlayout_noselected_selector);
            }
        }
        
    }
    
    /**
     * Called from the title bar button and the back key. Without a bundle, the activity finishes
     * with no result set, which the caller sees as RESULT_CANCELED.
     */
    public void setPartnerResult(){
        if(mSelectBundle!=null){
            Intent dataIntent = new Intent();
            dataIntent.putExtras(mSelectBundle);
            setResult(RESULT_OK, dataIntent);
            finish();
        }else{
            finish();
        }
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK with the location request code starts a lookup, and an empty longitude
        // sends nothing.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            
            switch (requestCode) {
            case REQUEST_CHOOSELOCATION:
                
                String longitude  = bundle.getString("longitude");
                if(!longitude.equals("")){
                    String latitude = bundle.getString("latitude");
                    
                    NetWork netWork = new NetWork(this);
                    // The reply comes back through response.
                    netWork.getPartnerLl(mReportID, longitude, latitude);
                }
                break;
            default:
                break;
            }
        } 
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and returns the selection instead of the default finish. Other keys
        // keep their default handling.
        boolean r = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                setPartnerResult();
                r = true;
                break;

            default:
                r = super.onKeyDown(keyCode, event);
                break;
        }
        return r;
    }

    @Override
    public void response(int state, Object data, int urlHashCode, int connectId) {
      
        Message msg = responseHandler.obtainMessage();
        if(connectId== NetWork.GETPARTNERLL){
            msg.what = NetWork.GETPARTNERLL;
            msg.obj = data;
            msg.sendToTarget();
        }
    }
    
    /**
     * Created with no Looper argument, so it binds to the thread that constructs the activity.
     */
    Handler responseHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            
            switch (msg.what) {
            case NetWork.GETPARTNERLL:
                receiveOtherGetCaseLl(msg.obj);
                break;

            default:
                break;
            }
        }

    };
    
    /**
     * Code "00" in /packet/code means success: the partner list fills the other list and switches
     * to it. Otherwise fail_cause is shown, or a generic network error when it is null or empty.
     */
    public void receiveOtherGetCaseLl(Object data){
        
        PAHashMap<String, Object> maps = (PAHashMap<String, Object>) data;
        
        if(maps.getStringBykey("/packet/code").equals("00")){
            ArrayList<PAHashMap<String, Object>>partnerList = (ArrayList<PAHashMap<String, Object>>) maps.getListByKey("/map/packet/partner_info_list", "partner_info");
        
            if(partnerList == null){
                partnerList = new ArrayList<PAHashMap<String, Object>>();  
            }
            // The adapter must be set before listToggle, which will not show the other tab while
            // it has no adapter. If that tab is already showing, listToggle returns at once and
            // the count line keeps its earlier value.
            setOtherPartnerListAdapter(partnerList);
            listToggle(LISTTAG_OTHER,partnerList.size());
        }else{
            String tips = maps.getStringBykey("/packet/fail_cause");
            if(tips == null || tips.equals("")){
                TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, R.string.network_service_error);
            }else{
                TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, tips);
            }
           
        }
    }
    
    /**
     * Attached to both footers' edit texts, but it acts on whichever list LISTTAG names. Clearing
     * the text leaves the previous answer unchanged.
     */
    private class FootViewEditTextWatcher implements TextWatcher{
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            String partner_name = s.toString().trim();
            if(!partner_name.equals("")){
                
                mSelectBundle = new Bundle();
                mSelectBundle.putString("partner_id", "00");
                mSelectBundle.putString("partner_name", partner_name);
                
                
                ListView list = LISTTAG == LISTTAG_CURRENT?mCurrentPartnerList:mOtherPartnerList;
                
                int count = list.getCount();
                // For a footer pick, this call sets the name line to null, so the coloured name
                // must be set after it.
                setPartnerSelectPoistion(list, count);
        
                String partnerText =  String.format(getString(R.string.main_partnerlist_partnerNameTxt_text), partner_name);
                SpannableString sp = new SpannableString(partnerText);
                sp.setSpan(new ForegroundColorSpan(0xffFF0000), partnerText.length()-partner_name.length(), partnerText.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mPartnerNameTxt.setText(sp);
            }
            
        }

    }
    
}

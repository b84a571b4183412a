/*
 * Shows a car's tasks in two collapsible sections: current tasks (type 1) and history tasks (type
 * 2). init gets the task store for the current CEX number, reads both typed lists, binds one
 * adapter per list and wires all click handlers. Title clicks go through onClick to two toggle
 * methods that track open state in isShowTask and isShowHistoryTask. Item clicks copy the chosen
 * task into a new parcel and open DetialTaskofCarActivity. Long clicks confirm deletion, then
 * reload both lists and rebuild both adapters. The activity registers as a receive listener on the
 * store and unregisters in onDestroy.
 */
package cw.cex.ui.task_of_car;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cwits.cex.module.R;

import cw.cex.integrate.CEXContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The View.OnClickListener side handles only the two section titles; list items use their own
 * anonymous listeners set in init.
 */
public class TaskCarListActivity extends Activity implements IReceivedTaskOfCarListener, View.OnClickListener{

    /**
     * 任务列表
     */
    List<TaskOfCarData> data1;

    /**
     * 任务列表
     */
    List<TaskOfCarData> data2;

    /**
     * 正在执行的任务列表
     */
    ListView nowTaskListView;

    /**
     * 历史执行的任务列表
     */
    ListView historyListView;

    /**
     * Task store for the current CEX number, set once in init; reads, deletes and read-marking all
     * go through it.
     */
    ITaskOfCar mTaskOfCar;

    /**
     * Bound to nowTaskListView and replaced by a new instance on each confirmed delete, so any
     * other reference to an older adapter stops matching the list.
     */
    private TaskCarExpandableListAdapter adapter = null;
    private TaskCarExpandableListAdapter adapter2 = null;
    ImageButton btnBack;


    /**
     * Section toggle state: the current section starts marked open and history closed. Only
     * nowTaskClick and historyTaskClick change these flags; the show and hide helpers never touch
     * them.
     */
    boolean isShowTask = true;
    boolean isShowHistoryTask = false;
    LinearLayout nowTaskTitle;
    LinearLayout historyTaskTitle;
    LinearLayout history_task_layout;
    LinearLayout now_task_listView_layout;

    ImageView nowTaskImg;
    ImageView historyTaskImg;

    TextView no_nowTaskTV;
    TextView no_historyTaskTV;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.task_of_car_layout);
        // init calls findViewById, so it has to run after setContentView.
        init();
    }

    @Override
    protected void onResume() {
        // Refreshes the current list after returning from the detail screen, so an item marked
        // read in the item-click handler is redrawn. Only the current-task adapter is notified
        // here.
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    /**
     * Assumes the content view is already set; every view lookup depends on it.
     */
    public void init(){
        TextView title = (TextView) findViewById(R.id.TextTitle);
        title.setText(getResources().getString(R.string.taskof_car_list));
        ImageButton button = (ImageButton)findViewById(R.id.btnHome);
        button.setVisibility(View.INVISIBLE);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                finish();
            }
        });

        mTaskOfCar = CEXContext.getTaskOfCar(CEXContext.getCurrentCexNumber());
        // getData and getData2 are called only when the store holds no tasks at all, and before
        // the typed lists are read.
        if(mTaskOfCar.getAllTask().size() == 0){
            TaskOfCarData.getData();
            TaskOfCarData.getData2();
        }

        /**
         * 按类型获取任务
         */
        data1 = mTaskOfCar.getTaskByType(1);
        System.out.println("-----data1："+data1.size());
        // Type 2 feeds the history list; type 1 above feeds the current list.
        data2 = mTaskOfCar.getTaskByType(2);

        nowTaskListView = (ListView) findViewById(R.id.now_task_listView);

        historyListView = (ListView) findViewById(R.id.history_task_listView);

        // Adapters built here use the application context; the ones rebuilt after a delete use the
        // activity.
        adapter = new TaskCarExpandableListAdapter(getApplicationContext(), data1);
        adapter2 = new TaskCarExpandableListAdapter(getApplicationContext(), data2);
        nowTaskListView.setAdapter(adapter);
        historyListView.setAdapter(adapter2);

        nowTaskTitle = (LinearLayout)findViewById(R.id.nowTaskTitle);
        historyTaskTitle = (LinearLayout)findViewById(R.id.historyTaskTitle);
        history_task_layout = (LinearLayout)findViewById(R.id.history_task_layout);
        now_task_listView_layout = (LinearLayout)findViewById(R.id.now_task_listView_layout);
        nowTaskImg = (ImageView)findViewById(R.id.nowTask_img);
        historyTaskImg = (ImageView)findViewById(R.id.historytask_img);
        no_nowTaskTV = (TextView)findViewById(R.id.no_taskList_tv);
        no_historyTaskTV = (TextView)findViewById(R.id.no_history_taskListTV);

        // Sets empty-versus-list visibility for the current section only; the history section's
        // visibility is decided later, when showHistory runs.
        if(data1 == null || data1.size()==0){
            no_nowTaskTV.setVisibility(View.VISIBLE);
            nowTaskListView.setVisibility(View.GONE);
        }else{
            no_nowTaskTV.setVisibility(View.GONE);
            nowTaskListView.setVisibility(View.VISIBLE);
        }
        nowTaskTitle.setOnClickListener(this);
        historyTaskTitle.setOnClickListener(this);

        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Builds a fresh TaskOfCarData instead of passing the list element, converting
                // both times with toString and forcing isRead to 1. Unlike the current list, this
                // does not update the source item or call changeTag.
                TaskOfCarData data = new TaskOfCarData();
                data.setId(data2.get(position).getId());
                data.setIssuedTime(data2.get(position).getIssuedTime());
                data.setTaskContent(data2.get(position).getTaskContent());
                data.setDispatchVehicleTime(data2.get(position).getDispatchVehicleTime().toString());
                data.setFinishTime(data2.get(position).getFinishTime().toString());
                data.setIsRead(1);
                data.setType(data2.get(position).getType());
                Intent it = new Intent();
                it.setClass(TaskCarListActivity.this, DetialTaskofCarActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putParcelable("TaskData", data);
                it.putExtras(mBundle);
                startActivity(it);
            }
        });

        historyListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Wraps the single id in a list because deleteTask takes a list of ids.
                ArrayList<Long> ids = new ArrayList<Long>();
                ids.add(data2.get(position).getId());
                alertDeleteDialog(ids);
                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            }
        });

        nowTaskListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                TaskOfCarData data = new TaskOfCarData();
                data.setId(data1.get(position).getId());
                data.setIssuedTime(data1.get(position).getIssuedTime());
                data.setTaskContent(data1.get(position).getTaskContent());
                data.setDispatchVehicleTime(data1.get(position).getDispatchVehicleTime().toString());
                data.setFinishTime(data1.get(position).getFinishTime().toString());
                data.setIsRead(1);
                data.setType(data1.get(position).getType());
                // Marks the in-memory item read so onResume's notifyDataSetChanged shows it, then
                // passes the id to changeTag on the store.
                data1.get(position).setIsRead(1);
                mTaskOfCar.changeTag(data1.get(position).getId());
                Intent it = new Intent();
                it.setClass(TaskCarListActivity.this, DetialTaskofCarActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putParcelable("TaskData", data);
                it.putExtras(mBundle);
                startActivity(it);
            }

        });

        nowTaskListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
                ArrayList<Long> ids = new ArrayList<Long>();
                ids.add(data1.get(position).getId());
                alertDeleteDialog(ids);
                return true;
            }
        });

        // Registers for task callbacks; onDestroy removes the listener again.
        CEXContext.getTaskOfCar(CEXContext.getCurrentCexNumber()).addReceiveListener(this);
    }

    /**
     * Unregisters so the store stops calling back into this activity after it is destroyed.
     */
    protected void onDestroy(){
        CEXContext.getTaskOfCar(CEXContext.getCurrentCexNumber()).removeReceiveListener(this);
        super.onDestroy();
    }

    @Override
    protected void onPostResume() {
        CEXContext.getTaskOfCar(CEXContext.getCurrentCexNumber()).addReceiveListener(this);
        super.onPostResume();
    }

    @Override
    public void receivedDataOver(String time, String content) {
    }

    /**
     * Toggles the current section, and both branches close history. Example: at start isShowTask
     * is true, so the first click hides both sections and clears both flags; the next click shows
     * current tasks and sets isShowTask back to true.
     */
    private void nowTaskClick(){
        if(isShowTask){
            hideNowTask();
            hideHistory();
            isShowTask = false;
            isShowHistoryTask = false;
        }else{
            showNowTask();
            hideHistory();
            isShowTask=true;
            isShowHistoryTask=false;
        }
    }

    private void  historyTaskClick(){
        // 两个分支都收起当前任务，下次点当前任务标题时应展开
        isShowTask = false;
        if(isShowHistoryTask){
            hideHistory();
            hideNowTask();
            isShowHistoryTask = false;
        }else {
            showHistory();
            hideNowTask();
            isShowHistoryTask=true;
        }
    }

    /**
     * Also hides the history_task_listView_view element, looked up on each call, and resets the
     * title background and arrow to their collapsed drawables.
     */
    private void hideHistory(){
        history_task_layout.setVisibility(View.GONE);
        historyListView.setVisibility(View.GONE);
        no_historyTaskTV.setVisibility(View.GONE);
        historyTaskTitle.setBackgroundResource(R.drawable.history_task_tbg_nomal);
        historyTaskImg.setImageResource(R.drawable.jiantou_right);
        findViewById(R.id.history_task_listView_view).setVisibility(View.GONE);
    }

    private void hideNowTask(){
        now_task_listView_layout.setVisibility(View.GONE);
        nowTaskListView.setVisibility(View.GONE);
        no_nowTaskTV.setVisibility(View.GONE);
        nowTaskTitle.setBackgroundResource(R.drawable.taskcar_item_normal);
        nowTaskImg.setImageResource(R.drawable.jiantou_right);
    }

    /**
     * Chooses between the list and the empty-text view from data2's contents at call time, so a
     * list emptied by a delete shows the empty text only on the next open.
     */
    private void showHistory(){
        history_task_layout.setVisibility(View.VISIBLE);
        if(data2 == null || data2.size()==0){
            no_historyTaskTV.setVisibility(View.VISIBLE);
            historyListView.setVisibility(View.GONE);
        }else {
            no_historyTaskTV.setVisibility(View.GONE);
            historyListView.setVisibility(View.VISIBLE);
        }
        historyTaskTitle.setBackgroundResource(R.drawable.taskcar_item_press);
        historyTaskImg.setImageResource(R.drawable.jiantou_xia);
        findViewById(R.id.history_task_listView_view).setVisibility(View.VISIBLE);
    }

    /**
     * Same empty check as showHistory, but against data1; the press background and down arrow mark
     * the section as open.
     */
    private void showNowTask(){
        now_task_listView_layout.setVisibility(View.VISIBLE);
        if(data1 == null || data1.size()==0){
            no_nowTaskTV.setVisibility(View.VISIBLE);
            nowTaskListView.setVisibility(View.GONE);
        }else {
            no_nowTaskTV.setVisibility(View.GONE);
            nowTaskListView.setVisibility(View.VISIBLE);
        }
        nowTaskTitle.setBackgroundResource(R.drawable.taskcar_item_press);
        nowTaskImg.setImageResource(R.drawable.jiantou_xia);
    }

    @Override
    public void onClick(View v) {
        // Only the two title ids are handled; clicks from any other view are ignored.
        if(v.getId() == R.id.nowTaskTitle){
            nowTaskClick();
        }else if(v.getId() == R.id.historyTaskTitle){
            historyTaskClick();
        }
    }

    /**
     * ids is final so the positive-button listener can capture it. Cancel has a null listener, so
     * it only dismisses the dialog.
     */
    private void alertDeleteDialog(final ArrayList<Long> ids){
        new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.notify))
                .setMessage(getResources().getString(R.string.notice_delete))
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // After deleting, both typed lists are read again from the store, because
                        // a deleted id could come from either list.
                        mTaskOfCar.deleteTask(ids);
                        data1 = mTaskOfCar.getTaskByType(1);
                        data2 = mTaskOfCar.getTaskByType(2);
                        // Fresh adapters are built over the reloaded lists and set on both
                        // ListViews; the click handlers keep working because they read data1 and
                        // data2 fields, which now point to the new lists.
                        adapter = new TaskCarExpandableListAdapter(TaskCarListActivity.this, data1);
                        adapter2 = new TaskCarExpandableListAdapter(TaskCarListActivity.this, data2);
                        nowTaskListView.setAdapter(adapter);
                        historyListView.setAdapter(adapter2);
                        adapter.notifyDataSetChanged();
                        adapter2.notifyDataSetChanged();
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }
}

/*
 * List adapter that renders task records as rows showing issued time and content. Unread records
 * get a visible new-image and deep yellow text; read ones get light brown text and no image. Rows
 * are recycled through an ExpandableListHolder stored as the view's tag.
 */
package cw.cex.ui.task_of_car;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cwits.cex.module.R;

import java.util.List;

public class TaskCarExpandableListAdapter extends BaseAdapter {
  private LayoutInflater inflater;
  private List<TaskOfCarData> datas;
  Context mContext;

  public TaskCarExpandableListAdapter(Context context, List<TaskOfCarData> datas) {
    this.datas = datas;
    mContext = context;
    this.inflater = LayoutInflater.from(context);
  }

  /**
   * Ids are positions, which shift when the list changes, so stable ids are reported as false.
   */
  public boolean hasStableIds() {
    return false;
  }

  public int getCount() {
    return datas.size();
  }

  public Object getItem(int position) {
    return datas.get(position);
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    ExpandableListHolder viewHolder = null;
	// Views are looked up only when a row is first inflated; recycled rows reuse the holder from
	// their tag.
	if (convertView == null) {
      convertView = inflater.inflate(R.layout.taskofcar_adapter, null);
      viewHolder = new ExpandableListHolder();
      viewHolder.issuedTime = (TextView) convertView.findViewById(R.id.task_Issued_time_tv);
      viewHolder.issuedTime1 = (TextView) convertView.findViewById(R.id.task_Issued_time_tv1);
      viewHolder.taskContent = (TextView) convertView.findViewById(R.id.task_content_tv);
      viewHolder.taskContent1 = (TextView) convertView.findViewById(R.id.task_content_tv1);
      viewHolder.imageNew = (ImageView) convertView.findViewById(R.id.image_new);
      convertView.setTag(viewHolder);
    }
	else {
		viewHolder = (ExpandableListHolder) convertView.getTag();
	}

    TaskOfCarData item = datas.get(position);

    viewHolder.issuedTime.setText(item.getIssuedTime());
    // Only the first issued-time and content views receive text; the companion views are only
    // recolored below.
    viewHolder.taskContent.setText((item.getTaskContent()));
    //get is_read label
    int isReadLabel = item.getIsRead();
    // Only 0 means unread; any other value, such as 1, counts as read. Both branches set the image
    // visibility and all four colors, because a recycled row would otherwise keep the previous
    // record's state.
    if(isReadLabel==0){
      viewHolder.imageNew.setVisibility(View.VISIBLE);
      viewHolder.issuedTime.setTextColor(mContext.getResources().getColor(R.color.deep_yellow));
      viewHolder.issuedTime1.setTextColor(mContext.getResources().getColor(R.color.deep_yellow));
      viewHolder.taskContent.setTextColor(mContext.getResources().getColor(R.color.deep_yellow));
      viewHolder.taskContent1.setTextColor(mContext.getResources().getColor(R.color.deep_yellow));
    }
    else{
      viewHolder.imageNew.setVisibility(View.GONE);
      viewHolder.issuedTime.setTextColor(mContext.getResources().getColor(R.color.light_brown));
      viewHolder.issuedTime1.setTextColor(mContext.getResources().getColor(R.color.light_brown));
      viewHolder.taskContent.setTextColor(mContext.getResources().getColor(R.color.light_brown));
      viewHolder.taskContent1.setTextColor(mContext.getResources().getColor(R.color.light_brown));
    }
    return convertView;
  }

  class ExpandableListHolder {
    TextView issuedTime, issuedTime1, taskContent, taskContent1;
    ImageView imageNew;
  }

}

/*
 * Backs a notification list view: addList appends items not already present, judged by
 * UserNotification.equals, and getView fills a recycled row for each one. Each row's views are
 * found once, kept in a ViewHolder stored as the row's tag, and restyled on every bind so a
 * recycled row does not keep a previous item's look. Read notifications are drawn grey, unread
 * ones with a dark title and blue link text.
 */
package com.belrevex.lepaoplus.module.user.notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.model.user.notification.UserNotification;
import com.belrevex.lepaoplus.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class UserNotificationListAdapter extends BaseAdapter{
	private final List<UserNotification> entityList;
	private ViewHolder viewholder = null;
	private Context mContext;
	/**
	 * isRead value that marks a notification as read; any other value is shown as unread.
	 */
	private int read=1;
	public UserNotificationListAdapter(Context context){
		super();
		entityList=new ArrayList<UserNotification>();
		mContext = context;
	}
	/**
	 * Skips entries equal to one already held, so reloading an overlapping page adds no
	 * duplicates; contains makes each add linear in the list size.
	 */
	public void addList(List<UserNotification> entities) {
		for (UserNotification entity : entities) {
			if (!entityList.contains(entity)) {
				entityList.add(entity);
			}
		}
		notifyDataSetChanged();
	}


	/**
	 * Returns the backing list itself, so changes made through it show only after the next
	 * notifyDataSetChanged.
	 */
	public List<UserNotification> getList() {
		return entityList;
	}

	public void clear() {
		entityList.clear();
		notifyDataSetChanged();
	}
    @Override
    public int getCount() {
        return entityList.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of an IndexOutOfBoundsException.
        if (position < 0 || position >= entityList.size())
            return null;
        return entityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when items are inserted or cleared.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	if (position < 0 || position >= entityList.size())
            return null;
		
        if(convertView == null){
        	viewholder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_user_notification_item, null);
            viewholder.notifiLayout = (LinearLayout) convertView.findViewById(R.id.notifi_layout);
            viewholder.notifiTitle = (TextView) convertView.findViewById(R.id.notifi_title);
            viewholder.notifiContent = (TextView) convertView.findViewById(R.id.notifi_content);
            viewholder.lookNotifi = (TextView)convertView.findViewById(R.id.look_notifi);
            viewholder.msgDate = (TextView)convertView.findViewById(R.id.msg_date);
        }else{
        	// Recycled rows already carry their holder, set as the tag at the end of the previous
        	// bind.
        	viewholder =  (ViewHolder) convertView.getTag();
        }
        UserNotification userNotification = entityList.get(position);
		if(userNotification != null){
			if(read==userNotification.getIsRead()){
				viewholder.notifiTitle.setTextColor(mContext.getResources().getColor(R.color.gray_acacac_color));
				viewholder.lookNotifi.setTextColor(mContext.getResources().getColor(R.color.gray_acacac_color));
			}else{
				viewholder.notifiTitle.setTextColor(mContext.getResources().getColor(R.color.gray_686976));
				viewholder.lookNotifi.setTextColor(mContext.getResources().getColor(R.color.blue_2d8dd5));
				}
			
				viewholder.notifiTitle.setText(userNotification.getNotification().getTitle());
				viewholder.notifiContent.setText(userNotification.getNotification().getDescription());
				String time = userNotification.getNotification().getSendTime();
				// An empty send time clears the date so a recycled row does not show the previous
				// item's date.
				if(!time.equals("")){
					viewholder.msgDate.setText(TimeUtil.formatDateByYMD(time));
				}else{
					viewholder.msgDate.setText("");
				}

			}
		// Stored on every bind, so the else branch above finds the holder the next time this row
		// is recycled.
		convertView.setTag(viewholder);
        return convertView;
    }
    
    /**
     * Parses timeStamp as epoch milliseconds and formats it as a date-only string; a non-numeric
     * value throws NumberFormatException.
     */
    private String changeTime(String timeStamp){
          SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
          String str;
          @SuppressLint("UseValueOf")
          Long times = new Long(timeStamp);
          str = sdf.format(times);
          return str;
    }
	
	   /*存放控件*/  
    final class ViewHolder{  
    	LinearLayout notifiLayout;
		TextView notifiTitle;
		TextView notifiContent;
		TextView lookNotifi;
		TextView msgDate;
    }
}

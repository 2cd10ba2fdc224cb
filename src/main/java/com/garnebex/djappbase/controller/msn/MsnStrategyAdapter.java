/*
 * Binds strategy push messages to list rows that can be swiped or closed. getView inflates a row
 * only when none is reused, caches its child views in a ViewHolder, puts a reused row back to its
 * resting state, then bindRecord fills the texts from the item's SensorPushMsg. The close button
 * sends its row's index to the shared mOnMsnEventListener as a swipe-out. The row counter counts
 * down from the list size, and text colour and labels depend on the message's buy/sell flag and
 * push type. getMessageText is static and needs only a context and a message.
 */
package com.garnebex.djappbase.controller.msn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djappbase.AppResources;
import com.garnebex.djcore.data.alert.AlertCondition;
import com.garnebex.djcore.data.alert.AlertDataSource;
import com.garnebex.djcore.data.alert.AlertRepository;
import com.garnebex.djcore.data.model.BsFlag;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.pushmsg.SensorPushMsg;
import com.garnebex.djcore.data.pushmsg.model.PushMsgRegistry;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;

import java.util.List;

public class MsnStrategyAdapter extends MsnItemAdapter {

	/**
	 * Fetched once from the constructor's context and reused to inflate every new row.
	 */
	private LayoutInflater mLayoutInflater;
	
	public MsnStrategyAdapter(Context context, List<MsnController.MsnItem> list) {
        super(context, list);
        
        this.mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
    @Override  
    public View getView(int index, View view, ViewGroup group) {
    	
    	ViewHolder viewHolder;
    	if (view == null) {
    		
    		// Inflated without a parent, so the root's layout params are not applied against
    		// group. The root must be a LinearLayout, because later code casts it to one.
    		view = mLayoutInflater.inflate(AppResources.AppLayout.layout_msn_strategy_cell, null);
    		viewHolder = createHolder(view);
    		// Only newly inflated rows get the swipe listener; a reused row keeps the one it
    		// already has.
    		setSwipeTouchListener(view, group);
    		view.setTag(viewHolder);
    		
    	}
    	else {
    		viewHolder = (ViewHolder) view.getTag();
    	}
    	//reset view
    	view.setAlpha(1f);
        view.setX(0);
    	// A reused row keeps whatever alpha and x were last set on it, so the row and, if it was
    	// moved, its first child are restored to opaque at x 0 before binding.
    	View cellView = ((LinearLayout)view).getChildAt(0);
    	if (cellView.getX() != 0f) {
    		cellView.setAlpha(1f);
    		cellView.setX(0);
    	}
    	// Refreshed on every bind so that getPosition reports the index this row now shows.
    	viewHolder.position = index;
    	
    	viewHolder.title.setText(mContext.getResources().getString(AppResources.AppString.msn_strategy_message_title));
    	
    	// The click listener is attached once per inflated row, so the index it reports comes from
    	// this tag, which must be reset on every bind.
    	viewHolder.close.setTag(index);

        bindRecord(viewHolder, (MsnController.MsnItem) mList.get(index), index);
    	
    	return view;
    }
    
    private ViewHolder createHolder(View view) {
    	ViewHolder viewHolder = new ViewHolder();
    	
    	RelativeLayout titleContainer = (RelativeLayout) view.findViewById(AppResources.AppId.id_msn_title_container);
    	titleContainer.setBackgroundColor(ViewUtils.getColor(mContext, AppResources.AppColor.msn_strategy_title_bg));
    	
    	// The root row takes clicks, while its first child is made not clickable.
    	view.setClickable(true);
    	LinearLayout cell = (LinearLayout) view;
    	cell.getChildAt(0).setClickable(false);

    	viewHolder.closeAll = (TextView) view.findViewById(AppResources.AppId.id_msn_closeall);
    	viewHolder.title = (TextView) view.findViewById(AppResources.AppId.id_msn_title);
    	viewHolder.close = (TextView) view.findViewById(AppResources.AppId.id_msn_close_one);
    	viewHolder.count = (TextView) view.findViewById(AppResources.AppId.id_msn_matchcount);
    	viewHolder.firstMsg = (AutoFitTextView) view.findViewById(AppResources.AppId.id_msn_strategy_first_line_msg);
    	viewHolder.from = (TextView) view.findViewById(AppResources.AppId.id_msn_from);
    	viewHolder.secondMsg = (AutoFitTextView) view.findViewById(AppResources.AppId.id_msn_strategy_sec_line_msg);
    	viewHolder.time = (TextView) view.findViewById(AppResources.AppId.id_msn_strategy_time);
    	
    	//刪除按鈕的點擊事件
    	viewHolder.close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reads the Integer index stored by getView for this row.
				int idx = (Integer) view.getTag();
				if (null != mOnMsnEventListener) {
					mOnMsnEventListener.onItemSwipedOut(idx);
				}
			}
		});
    	
    	viewHolder.mUnknownType = (AutoFitTextView) view.findViewById(AppResources.AppId.id_msn_strategy_unknown_type);
    	
    	// Hidden once when the holder is created; nothing in this adapter shows it again.
    	viewHolder.closeAll.setVisibility(View.GONE);
    	
    	return viewHolder;
    }
    
    /**
     * item.record must be a SensorPushMsg or the cast throws. For an unknown push type only the
     * raw description is shown, and count, messages, source and time keep whatever a reused row
     * last displayed.
     */
    private void bindRecord(ViewHolder viewHolder, MsnController.MsnItem item, int index) {
    	SensorPushMsg sensor = (SensorPushMsg)item.record;
    	if (sensor.mSensorType.getEnum() == PushMsgType.PushMsgEnum.None) {
    		viewHolder.mUnknownType.setVisibility(View.VISIBLE);
    		viewHolder.mUnknownType.setText(sensor.mDesc);
    	}
    	else {
    		viewHolder.mUnknownType.setVisibility(View.INVISIBLE);
    		
    		//index
    		String countDesc = mContext.getString(AppResources.AppString.string_msn_message_index, (mList.size() - index));
            viewHolder.count.setText(countDesc);
            viewHolder.count.setTextColor(ViewUtils.getColor(mContext, AppResources.AppColor.msn_strategy_unread_text));
            
            //sensor description
            viewHolder.firstMsg.setTextColor(getBsTypeColor(sensor.mDir));
            PushMsgRegistry reg = PushMsgRegistry.getInstance();
            String str = reg.getVisibleNameByCategory(sensor.mSensorType);
            // When the registry has no visible name for the SC_Sensor category, the core sensor
            // name string is used instead. Other types keep the empty or null result.
            if ((str == null || str.isEmpty()) && sensor.mSensorType == PushMsgType.SC_Sensor) {
                str = mContext.getString(com.garnebex.djcore.CoreResources.StringIds.string_sc_sensor_name);
            }
            
            //sensor type desc
            viewHolder.from.setText(str);
            String baseSymbolID = SymbolId.normalizeBaseId(sensor.mSymbolID);
            //判斷是否為警示, 並設定內容
            if (sensor.mType == PushMsgType.SC_Alert) {
            	viewHolder.secondMsg.setText(getMessageText(mContext, sensor));
            	
            	String description = mContext.getString(AppResources.AppString.string_msn_sensor_description_alert, 
            			sensor.mSymbolName, baseSymbolID);
            	viewHolder.firstMsg.setText(description);
            }
            //設定內容
            else {
            	viewHolder.firstMsg.setText(sensor.getDescription());
            	
            	String description = mContext.getString(AppResources.AppString.string_msn_sensor_description, 
            			sensor.mSymbolName, baseSymbolID, sensor.mPrice);
            	viewHolder.secondMsg.setText(description);
            }

            if (sensor.mTriggerTime != null) {
            	viewHolder.time.setText(MsnController.gDateFormat.format(sensor.mTriggerTime));
            }
            else {
            	// Cleared so that a reused row never shows an earlier message's time.
            	viewHolder.time.setText("");
            }
    	}
    }
    
    /**
     * B maps to the buy colour, S to the sell colour, and any other flag to the neutral colour. A
     * null flag throws at the switch.
     */
    private int getBsTypeColor(BsFlag type) {
    	int color = 0;
    	switch (type) {
    		case B:
    			color = ViewUtils.getColor(mContext, AppResources.AppColor.msn_bs_type_buy);
    			break;
    		case S:
    			color = ViewUtils.getColor(mContext, AppResources.AppColor.msn_bs_type_sell);
    			break;
    		default:
    			color = ViewUtils.getColor(mContext, AppResources.AppColor.msn_bs_type_none);
    			break;
    	}
    	return color;
    }

    //取得Alert的訊息內容, 目前固定為描述
    public static String getMessageText(Context context, SensorPushMsg pushMsg) {
        // The returned text is the description whether or not the alert services or the condition
        // can be found.
        String text = pushMsg.getDescription();
        AlertDataSource accountManager = SymbolDataManager.getInstance().getAlertConditionSvc();
        AlertRepository orderManager = SymbolDataManager.getInstance().getSubscribeManager();
        if (accountManager != null && orderManager != null) {
            AlertCondition cond = accountManager.getCondition(pushMsg.mCondID);
            if (cond != null) {
                cond.getType().ordinal();
            }
        }
        return text;
    }

    //用來在lisviewItem中定位
    static class ViewHolder implements PositionTag {
    	TextView closeAll;
    	int position;
    	TextView title;
    	TextView close;
    	TextView count;
    	AutoFitTextView firstMsg;
    	TextView from;
    	AutoFitTextView secondMsg;
    	TextView time;
    	//無法辨識的pushtype
    	AutoFitTextView mUnknownType;
    	
    	@Override
    	public int getPosition() {
    		return position;
    	}
    }
}

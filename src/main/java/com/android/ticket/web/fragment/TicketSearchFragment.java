/*
 * Lets the user pick a departure station from a fixed list and an arrival station from a separate
 * picker, then broadcasts a search to the home screen and records the pair in a FinalDb search
 * history shown in a list. The chosen codes live in startStation_code and endStation_code and are
 * mirrored, with their names, in the "startStationWhich" preferences so a choice survives
 * restarts. History reads and writes go through uiHandler: message 0 reloads the whole history,
 * message 1 saves a pair not yet recorded. A receiver for STATION_RECEIVED_ACTION brings back the
 * arrival station or asks for a reload; it is registered once per fragment and unregistered in
 * onDestroy.
 */
package com.android.ticket.web.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ticket.web.R;
import com.android.ticket.web.adapter.TicketSearchRecordAdapter;
import com.android.ticket.web.bean.TicketSearchRecordBean;
import com.android.ticket.web.sdk.StringUtils;
import com.android.ticket.web.ui.ApplicationController;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 查询界面
 */
@SuppressLint("NewApi")
public class TicketSearchFragment extends Fragment {

	public ListView recordCustomList;
	public TextView startStationTv, endStationTv;
	public Button btnSearch;
	public String startStation_code = "";
	public String endStation_code = "";
	public TicketSearchRecordAdapter ticketSearchRecordAdapter;
	
	/**
	 * Keys used: "startStationWhich" (int index) plus "startStationCode", "startStationName",
	 * "endStationCode" and "endStationName".
	 */
	public SharedPreferences startStationWhich;
	public FinalDb finalDb;

	public static TicketSearchFragment newInstance() {
		TicketSearchFragment fragment = new TicketSearchFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        // Opened here, before the view exists, so the handler can query it as soon as the first
        // message arrives.
        finalDb = FinalDb.create(getActivity(),true);
		ticketSearchRecordAdapter = new TicketSearchRecordAdapter(getActivity());
		
		startStationWhich = getActivity().getSharedPreferences("startStationWhich", Context.MODE_PRIVATE);
		// Defaults are the first value for departure and the second for arrival, so the station
		// arrays need at least two entries.
		startStation_code=startStationWhich.getString("startStationCode", getResources().getStringArray(R.array.startStation_value)[0]);
		endStation_code=startStationWhich.getString("endStationCode", getResources().getStringArray(R.array.startStation_value)[1]);
		
		View contentView = inflater.inflate(R.layout.ticket_home_search_fragment, null);

		return contentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		recordCustomList = (ListView)view.findViewById(R.id.recordCustomList);
		recordCustomList.setAdapter(ticketSearchRecordAdapter);
		startStationTv = (TextView)view.findViewById(R.id.startStationTv);
		endStationTv = (TextView)view.findViewById(R.id.endStationTv);
		btnSearch = (Button)view.findViewById(R.id.btnSearch);
		
		// Names fall back to the same indexes as the codes in onCreateView, so label and code
		// agree on first run.
		startStationTv.setText(startStationWhich.getString("startStationName", getResources().getStringArray(R.array.startStation_name)[0]));
		endStationTv.setText(startStationWhich.getString("endStationName", getResources().getStringArray(R.array.startStation_name)[1]));
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent mIntent = new Intent(getActivity().getPackageName()+ ".HOME_RECEIVED_ACTION");
				mIntent.putExtra("action", "search");
				mIntent.putExtra("startStation_code", startStation_code);
				mIntent.putExtra("endStation_code", endStation_code);
				getActivity().sendBroadcast(mIntent);
				
				// Packs name,code,name,code; the handler splits on commas by position, so
				// "S,s1,E,e1" gives stations[1]="s1" and stations[3]="e1".
				StringBuffer buffer=new StringBuffer();
				buffer.append(startStationTv.getText().toString()).append(",")
				      .append(startStation_code).append(",")
				      .append(endStationTv.getText().toString()).append(",")
				      .append(endStation_code);
				Message message = uiHandler.obtainMessage();
				message.what = 1;
				message.obj = buffer.toString();
				uiHandler.sendMessage(message);
			}
		});
		
		startStationTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dialog = onCreateDialogSingleChoice();
		        dialog.show();				
			}
		});
		
		// The arrival station is chosen on another screen and comes back through MessageReceiver.
		endStationTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getActivity().getPackageName()+ ".HOME_RECEIVED_ACTION");
				mIntent.putExtra("action", "open_station");
				getActivity().sendBroadcast(mIntent);				
			}
		});
		
		recordCustomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> view, View itemView, int position,
					long id) {
                 // Restores both codes and labels from the tapped record and broadcasts a search
                 // directly, skipping the handler, so no new history row is saved.
                 TicketSearchRecordBean ticketSearchRecordBean=(TicketSearchRecordBean)view.getItemAtPosition(position);
                 setStartStation_code(ticketSearchRecordBean.getRecordStartStationCode());
                 setEndStation_code(ticketSearchRecordBean.getRecordEndStationCode());
                 startStationTv.setText(ticketSearchRecordBean.getRecordStartStationName());
                 endStationTv.setText(ticketSearchRecordBean.getRecordEndStationName());
                
                 Intent mIntent = new Intent(getActivity().getPackageName()+ ".HOME_RECEIVED_ACTION");
 				 mIntent.putExtra("action", "search");
 				 mIntent.putExtra("startStation_code", ticketSearchRecordBean.getRecordStartStationCode());
 				 mIntent.putExtra("endStation_code", ticketSearchRecordBean.getRecordEndStationCode());
 				 getActivity().sendBroadcast(mIntent);
			}
		});
		 
		// Queued rather than run inline, so the history loads after the view setup finishes.
		Message message = uiHandler.obtainMessage();
		message.what = 0;
		uiHandler.sendMessage(message);
		
		if (mMessageReceiver == null) { // 视图重建时不重复注册
			registerMessageReceiver();
		}
		
		super.onViewCreated(view, savedInstanceState);
	}
	
	
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				
				// The adapter is cleared before loading, so reloads replace the list instead of
				// appending to it.
				List<TicketSearchRecordBean> ticketSearchList=finalDb.findAll(TicketSearchRecordBean.class);//查所有
				ticketSearchRecordAdapter.clearData();
				ticketSearchRecordAdapter.setDataForLoad(ticketSearchList,null);
			    
				break;
			case 1:
				
				String[] stations=msg.obj.toString().split(",");
                StringBuffer buffer=new StringBuffer();
				// quotes are doubled so station codes cannot break out of the SQL literal
				buffer.append("recordStartStationCode='"+stations[1].replace("'", "''")+"'");
				buffer.append(" and ");
				buffer.append("recordEndStationCode='"+stations[3].replace("'", "''")+"'");
				// Matches on both codes; a row is saved only when none exists, so repeating the
				// same search adds no duplicate.
				List<TicketSearchRecordBean> ticketSearchRecordList=finalDb.findAllByWhere(TicketSearchRecordBean.class, buffer.toString());
				if(StringUtils.isNullOrEmpty(ticketSearchRecordList)){
					TicketSearchRecordBean ticketSearchRecordBean=new TicketSearchRecordBean();
				    ticketSearchRecordBean.setRecordStartStationName(stations[0]);
				    ticketSearchRecordBean.setRecordStartStationCode(stations[1]);
				    ticketSearchRecordBean.setRecordEndStationName(stations[2]);
				    ticketSearchRecordBean.setRecordEndStationCode(stations[3]);
				    finalDb.save(ticketSearchRecordBean);
				    
				    // Hands the adapter the empty query result together with the newly saved
				    // record.
				    ticketSearchRecordAdapter.setDataForLoad(ticketSearchRecordList,ticketSearchRecordBean);
				}
				
				break;
			default:
				break;
			}
		}
	};
	
	private MessageReceiver mMessageReceiver;
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// getActivity() must be non-null when a broadcast arrives; the action string is
			// rebuilt from the package name on each call.
			if ((getActivity().getPackageName() + ".STATION_RECEIVED_ACTION").equals(intent.getAction())) {

				String actionStr = intent.getStringExtra("action");
				// "clear" only reloads the history; any other payload is treated as a chosen
				// arrival station.
				if("clear".equals(actionStr)){
					
					Message message = uiHandler.obtainMessage();
					message.what = 0;
					uiHandler.sendMessage(message);
				}else{
					String stationCode = intent.getStringExtra("stationCode");
					String stationName = intent.getStringExtra("stationName");
					setEndStation_code(stationCode);
					// Code and name are both stored so onCreateView and onViewCreated restore the
					// arrival station on the next start.
					startStationWhich.edit().putString("endStationCode", stationCode).commit();
					startStationWhich.edit().putString("endStationName", stationName).commit();
					endStationTv.setText(stationName);
				}
			}
		}
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority affects only ordered broadcasts, where it sets this receiver's place in the
		// delivery order.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(getActivity().getPackageName() + ".STATION_RECEIVED_ACTION");
		getActivity().registerReceiver(mMessageReceiver, filter);
	}
	
	public Dialog onCreateDialogSingleChoice() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_LIGHT);
	    final CharSequence[] startStation_value = getResources().getStringArray(R.array.startStation_value);
	    final CharSequence[] startStation_name = getResources().getStringArray(R.array.startStation_name);
	    
	    final SharedPreferences startStationWhich = getActivity().getSharedPreferences("startStationWhich", Context.MODE_PRIVATE);
	    
	    builder.setTitle("出发站")
	           .setSingleChoiceItems(startStation_name, startStationWhich.getInt("startStationWhich", 0), new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
	            	   startStationWhich.edit().putInt("startStationWhich", which).commit();
	            	   // Three separate commits store index, code and name; the code comes from
	            	   // the value array at the same position as the name.
	            	   startStationWhich.edit().putString("startStationCode", getResources().getStringArray(R.array.startStation_value)[which]).commit();
	            	   startStationWhich.edit().putString("startStationName", startStation_name[which].toString()).commit();
	            	   startStationTv.setText(startStation_name[which].toString());
	            	   setStartStation_code(startStation_value[which].toString());
	            	   dialog.dismiss();
	               }
	    });
	    return builder.create();
	}
	
	public String getStartStation_code() {
		return startStation_code;
	}

	public void setStartStation_code(String startStation_code) {
		this.startStation_code = startStation_code;
	}

	public String getEndStation_code() {
		return endStation_code;
	}

	public void setEndStation_code(String endStation_code) {
		this.endStation_code = endStation_code;
	}

	public ApplicationController getContext(){
       return (ApplicationController) getActivity().getApplicationContext();
    }

	@Override
	public void onDestroy() {
		// Unregistered in onDestroy, not on view teardown, which matches the single registration
		// guarded in onViewCreated.
		if (mMessageReceiver != null)
			getActivity().unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
	
	
}

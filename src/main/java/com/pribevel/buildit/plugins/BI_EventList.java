package com.pribevel.buildit.plugins;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.ConfigArray;
import com.pribevel.buildit.ConfigMgr;
import com.pribevel.buildit.PluginMgr;
import com.pribevel.buildit.utils.AUL_Metrics;

import java.util.ArrayList;

/**
 * Lists the events of the "sm" config array by their "t" title; tapping a row opens that event.
 */
public class BI_EventList extends Plugin implements AdapterView.OnItemClickListener {

	private static final String SCREEN_TYPE = "evtLst";

	private ListView table;
	private RelativeLayout layout;
	private FragmentActivity currentActivity;

	private ArrayList<Config> events;

	public static String getScreenType() {
		return SCREEN_TYPE;
	}

	/**
	 * Nothing to queue here; each event queues its own files.
	 */
	public static void getContentFiles(Config onion, ConfigMgr configMgr) {
	}

	@Override
	public View createView(FragmentActivity activity) {
		currentActivity = activity;
		events = new ArrayList<Config>();

		layout = new RelativeLayout(activity);
		// Consumes taps on blank space so they do not reach views beneath it.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		layout.setBackgroundColor(ConfigMgr.getInstance().getColourTableRow());
		layout.setId(PluginMgr.getInstance().getLayoutId());
		layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		table = new ListView(activity);
		table.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(table);

		ConfigArray onions = getConfig().arrayForKey(SUB_MENU);
		if (onions != null) {
			for (int i = 0; i < onions.length(); i++) {
				events.add(onions.getConfigAtIndex(i));
			}
		}

		table.setAdapter(new EventAdapter());
		table.setOnItemClickListener(this);
		return layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = createView(currentActivity);
		super.setupFrameUi();
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		launchIntent(currentActivity, events.get(position), layout.getId(), false, SCREEN_TYPE + position, true);
	}

	class EventAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return events.size();
		}

		@Override
		public Object getItem(int position) {
			return events.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup group) {
			TextView titleView = new TextView(currentActivity);
			titleView.setTextColor(ConfigMgr.getInstance().getColourTableRowText());
			titleView.setText(events.get(position).stringForKey(TITLE));
			int borderPixels = AUL_Metrics.dpiToPixels(10, currentActivity);
			titleView.setPadding(0, borderPixels, 0, borderPixels);
			return titleView;
		}
	}
}

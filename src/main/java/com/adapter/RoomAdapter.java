/*
 * Feeds a list of RoomInfo to a list view as one TextView per room showing its name. The adapter
 * keeps the caller's list itself, so changes to that list appear once notifyDataSetChanged is
 * called.
 */
package com.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.data.RoomInfo;

public class RoomAdapter extends BaseAdapter
{
	Context context;
	List<RoomInfo> rooms;

	public RoomAdapter(Context context, List<RoomInfo> rooms)
	{
		this.context = context;
		this.rooms = rooms;
	}

	@Override
	public int getCount()
	{
		return rooms.size();
	}

	@Override
	public Object getItem(int position)
	{
		return rooms.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row id is the room's server id, not its position.
		return rooms.get(position).roomId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Recycled rows are reused as they are; only TextViews are ever created here, so the cast
		// holds.
		TextView text = convertView == null ? new TextView(context) : (TextView)convertView;
		text.setText(rooms.get(position).name);
		text.setTextSize(22);
		return text;
	}
}

/*
 * Holds the rooms the hall shows, next to a separate count field.
 */
package com.model;

import java.util.ArrayList;

import com.data.RoomInfo;

public class RoomList
{
	public ArrayList<RoomInfo> rooms = new ArrayList<RoomInfo>();
	public int count;
}

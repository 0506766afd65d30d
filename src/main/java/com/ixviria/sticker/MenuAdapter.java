/*
 * Adapts a list of MenuData entries to rows inflated from a given layout, each showing the entry's
 * image and name; inflated rows are reused through a ViewHolder kept in the view's tag.
 */
package com.ixviria.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixviria.sticker.daodto.MenuData;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter
{
	
	private ArrayList<MenuData> list=new ArrayList<MenuData>();
	private Context ctx=null;
	private int layout=0;
	
	public MenuAdapter(Context ctx, int layout, ArrayList<MenuData> list)
	{
		this.ctx=ctx;
		this.layout=layout;
		// The caller's list is held, not copied, so later changes to it show once the adapter is
		// notified.
		this.list=list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item ID.
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// A new holder is made on every call but only kept when a row is inflated; reused rows
		// take theirs from the tag, so the layout must contain menuName and menuImage.
		ViewHolder viewHolder=new ViewHolder();
		
		if(v==null)
		{
			LayoutInflater li = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(layout, parent, false);
			viewHolder.tv = (TextView) v.findViewById(R.id.menuName);
			viewHolder.iv = (ImageView) v.findViewById(R.id.menuImage);
			v.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)v.getTag();
		}
		MenuData md = list.get(position);
		viewHolder.iv.setImageResource(md.getImgId());
		viewHolder.tv.setText(md.getName());
		return v;
	}
	
	public class ViewHolder
	{
		TextView tv;
		ImageView iv;
	}

}

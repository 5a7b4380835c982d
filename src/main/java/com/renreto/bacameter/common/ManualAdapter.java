package com.renreto.bacameter.common;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renreto.bacameter.R;

import java.util.ArrayList;

public class ManualAdapter extends ArrayAdapter<Manual>{

	Context context; 
	int resource;
	/**
	 * The constructor replaces this list with the caller's list, and getView reads rows from it by
	 * position.
	 */
	ArrayList<Manual> data = new ArrayList<Manual>();
	
	public ManualAdapter(Context context, int resource, ArrayList<Manual> objects) {
		super(context, resource, objects);
		this.resource=resource;
		this.context=context;
		this.data=objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // Implements the view-holder pattern: a row is inflated and its four TextViews are looked
        // up only when there is no recycled view.
        View v = convertView;
        ManualHolder holder = null;
        
        if(v == null)
        {
            // The context is cast to Activity, so the adapter must be created with an Activity or
            // this line throws ClassCastException.
            LayoutInflater li = ((Activity) context).getLayoutInflater();
            v = li.inflate(resource, parent, false);
            
            holder = new ManualHolder();
            
            holder.idlgn = (TextView)v.findViewById(R.id.mId);
            holder.alamat = (TextView)v.findViewById(R.id.mAdd);
            holder.stand = (TextView)v.findViewById(R.id.mStand);
            holder.stat =(TextView)v.findViewById(R.id.mStat);
            
            // The holder is kept in the view's tag, and later calls with this recycled view read
            // it back instead of calling findViewById again.
            v.setTag(holder);
        }
        else
            holder = (ManualHolder)v.getTag();
      
        // The position must be less than data.size(), or get throws IndexOutOfBoundsException.
        Manual manual = data.get(position);
        holder.idlgn.setText(manual.getmIdlgn());
        holder.alamat.setText(manual.getmAlamat());
        holder.stand.setText(manual.getmStand());
        holder.stat.setText(manual.getStat());

        return v;
    }
	
	static class ManualHolder
    {
        TextView idlgn;
        TextView alamat;
        TextView stand;
        TextView stat;
    }

}

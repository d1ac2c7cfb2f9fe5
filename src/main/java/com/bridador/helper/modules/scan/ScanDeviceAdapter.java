/*
 * Shows HelperApplication.devices directly as a list of device names. The adapter holds no copy,
 * so callers change that list and then call notifyAdapter on the UI thread to redraw.
 */
package com.bridador.helper.modules.scan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridador.helper.HelperApplication;
import com.bridador.helper.R;
import com.bridador.helper.modules.utils.ViewUtils;

public class ScanDeviceAdapter extends BaseAdapter
{
    private Context context;

    public ScanDeviceAdapter(Context contect)
    {
        this.context = contect;
    }

    @Override
    public int getCount()
    {
        return HelperApplication.devices.size();
    }

    @Override
    public KyxDeviceInfo getItem(int position)
    {
        return HelperApplication.devices.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Position doubles as the id, so ids shift whenever the shared list changes.
        return position;
    }

    public void notifyAdapter()
    {
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ControllerViewHolder holder = null;
        // New rows are inflated, bound to a holder and rescaled once; recycled rows reuse the
        // holder stored in their tag.
        if(null == convertView) 
        {
        	convertView = LayoutInflater.from(context).inflate(R.layout.kyx_item_scan_device, parent, false);
            holder = new ControllerViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.kyx_item_scan_icon);
            holder.name = (TextView) convertView.findViewById(R.id.kyx_item_scan_name);
            convertView.setTag(holder);
            ViewUtils.relayoutViewHierarchy(convertView, ViewUtils.SCALE);
        } 
        else
        {
       		holder = (ControllerViewHolder) convertView.getTag(); 
        }
        // StringBuilder turns a null name into the text null instead of throwing.
        holder.name.setText(new StringBuilder().append(getItem(position).getDevicename()).toString());
        return convertView;
    }

    class ControllerViewHolder
    {
        private ImageView icon;

        private TextView name;
    }

}

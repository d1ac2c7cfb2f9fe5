/*
 * Lists the devices in the shared HelperApplication.devices list, one row per entry, with each
 * device's name and a label saying whether it is on the same network as this phone. notifyAdapter
 * reads the phone's own IP, keeps its prefix and redraws the list. Until notifyAdapter has run,
 * ipPrefix stays empty and every row gets the second label.
 */
package com.bridador.helper.modules.index;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridador.helper.HelperApplication;
import com.bridador.helper.R;
import com.bridador.helper.modules.scan.KyxDeviceInfo;
import com.bridador.helper.modules.utils.MobileUtils;
import com.bridador.helper.modules.utils.ViewUtils;

public class ConnectDeviceAdapter extends BaseAdapter {
    private Context context;
    private String ipPrefix="";

    public ConnectDeviceAdapter(Context contect) {
        super();
        this.context = contect;
    }

    @Override
    public int getCount() {
        // Count and items are read live from the static list, so a change to it appears only after
        // notifyAdapter or notifyDataSetChanged.
        return HelperApplication.devices.size();
    }

    @Override
    public KyxDeviceInfo getItem(int position) {
        return HelperApplication.devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void notifyAdapter() {
        String ip = MobileUtils.getIPaddress(context);
        // The prefix must be set before the redraw, because getView reads it to choose each row's
        // label.
        ipPrefix = ip.substring(0, ip.lastIndexOf("."));
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ControllerViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.kyx_item_scan_device, parent, false);
            holder = new ControllerViewHolder();
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.kyx_item_scan_icon);
            holder.name = (TextView) convertView
                    .findViewById(R.id.kyx_item_scan_name);
            holder.tip = (TextView) convertView
                    .findViewById(R.id.kyx_item_scan_wifi_tip);
            convertView.setTag(holder);
            // Scaling runs only when a row is first inflated, so recycled rows are not scaled a
            // second time.
            ViewUtils.relayoutViewHierarchy(convertView, ViewUtils.SCALE);
        } else {
            holder = (ControllerViewHolder) convertView.getTag();
        }
        // Appending an empty string makes a null device name show as the text null instead of
        // failing.
        holder.name.setText(getItem(position).getDevicename() + "");
        if (!TextUtils.isEmpty(ipPrefix)) {
            // A device whose IP contains this device's prefix and its dot is shown as being on the
            // current network.
            if (getItem(position).getIp().contains(ipPrefix + ".")) {
                holder.tip.setText("当前网络");
            } else {
                holder.tip.setText("附近网络");
            }
        } else {
            holder.tip.setText("附近网络");
        }

        return convertView;

    }

    class ControllerViewHolder {
        private ImageView icon;
        private TextView name, tip;
    }

}

/*
 * Searches for UPnP devices on a background thread, then on the main thread reduces the raw
 * responses to distinct, non-empty IP addresses and starts a connection to each one the
 * application does not already know.
 */
package com.bridador.helper.modules.scan;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.bridador.helper.HelperApplication;
import com.bridador.helper.modules.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchUPnPdevicesTask extends AsyncTask<UPnPDeviceFinder, Void, ArrayList<String>> {

	@Override
	protected ArrayList<String> doInBackground(UPnPDeviceFinder... devfinder) {
		return devfinder[0].getUPnPDevicesList();
	}

	@Override
	protected void onPostExecute(ArrayList<String> result) {
		if (result != null) {
			LogUtil.d("size:" + result.size(), "ssdp_connect_ip");
			List<String> devList = new ArrayList<>();
			for (String string : result) {
				String ip = SSDPUtils.parseIP(string);
				if (!TextUtils.isEmpty(ip) && !devList.contains(ip)) {
					devList.add(ip);
				}
			}
			for (String ip : devList) {
				KyxDeviceInfo deviceInfo = new KyxDeviceInfo();
				deviceInfo.setIp(ip);
				LogUtil.d("ip:" + ip, "ssdp_connect_ip");
				// A new KyxDeviceInfo holding only the IP is the lookup key, so whether a device
				// counts as known depends on how that class's equals compares the IP.
				if (!HelperApplication.devices.contains(deviceInfo)) {
					KyxConnectionDeviceimpl.connectDevice(ip, null, false, false);
				}
			}
		}
	}
}

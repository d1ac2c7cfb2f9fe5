/*
 * Screen that sweeps the local subnet for devices, lists the ones it finds and lets the user pick
 * one. onCreate starts three searches at once: the pooled address sweep reported to
 * MyScanDeviceListener, a UPnP search task, and re-probes of already known devices reported to
 * ConnectDeviceListener. Both listeners post their work to the UI thread, so scanTotal and the
 * adapter are touched only there. The sweep counts as finished once 255 callbacks arrive, which
 * switches the header to a result or an empty state. Restart buttons reset the counter and sweep
 * again, and onDestroy cancels the pool.
 */
package com.bridador.helper.modules.scan;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridador.helper.HelperApplication;
import com.bridador.helper.R;
import com.bridador.helper.modules.base.BaseActivity;
import com.bridador.helper.modules.utils.MobileUtils;
import com.bridador.helper.modules.utils.SettingSharedPreferences;

public class ScanDeviceActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * Callbacks received from the current sweep; reaching 255, one per probed host number, ends
     * it.
     */
    private int scanTotal = 0;

    private View headLine;

    private ListView scanLv;

    private ImageView scanImg;

    private ScanDeviceAdapter deviceAdapter;

    private ConnectDeviceListener connectListener;

    private MyScanDeviceListener scanListener;

    private RelativeLayout noDeviceRL;

    private LinearLayout setingRl;

    private RelativeLayout scanDeviceRL;

    private Button settingWifi;

    private Button restartBtn;

    private Button restartOneBtn;

    private TextView wifiName;

    private TextView countTv;

    private TextView scan_tip;

    /**
     * Created lazily and kept for the activity's lifetime.
     */
    private UPnPDeviceFinder mDevfinder = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kyx_scandevice);
        connectListener = new ConnectDeviceListener();
        headLine = findViewById(R.id.scan_head_line);
        restartOneBtn = (Button) findViewById(R.id.scan_one_restart_btn);
        settingWifi = (Button) findViewById(R.id.scan_setting_wifi_btn);
        restartBtn = (Button) findViewById(R.id.scan_restart_btn);
        scanLv = (ListView) findViewById(R.id.kyx_scan_listview);
        setingRl = (LinearLayout) findViewById(R.id.scan_setting_rl);
        scanDeviceRL = (RelativeLayout) findViewById(R.id.kyx_scaning_head_rl);
        noDeviceRL = (RelativeLayout) findViewById(R.id.kyx_scan_no_head_rl);
        scanImg = (ImageView) findViewById(R.id.kyx_scan_bg);
        wifiName = (TextView) findViewById(R.id.scan_wifi_name);
        countTv = (TextView) findViewById(R.id.kyx_item_scan_count);
        scan_tip = (TextView) findViewById(R.id.scan_tip);
        deviceAdapter = new ScanDeviceAdapter(this);
        scanLv.setAdapter(deviceAdapter);
        restartBtn.setOnClickListener(this);
        settingWifi.setOnClickListener(this);
        restartOneBtn.setOnClickListener(this);
        this.setHeadReturnTextName(this.getResources().getString(R.string.scan_device_title));
        setReturnLayoutBackGround(this.getResources().getColor(R.color.kyx_00afff));
        setHeadReturnImgBg(R.drawable.kyx_back_white);
        // Appending through StringBuilder shows a null SSID as the text null instead of throwing.
        wifiName.setText(new StringBuilder().append(MobileUtils.getSSID(this)).toString());
        RefreshCount();

        scanLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Picking a device sends the kyx_helper_refresh_connect broadcast and stores its
                // ip as CONNECT_IP, then closes the screen.
                Intent intent = new Intent("kyx_helper_refresh_connect");
                ScanDeviceActivity.this.sendBroadcast(intent);
                SettingSharedPreferences.getInstance().setString(SettingSharedPreferences.CONNECT_IP,
                        deviceAdapter.getItem(position).getIp());
                finish();
            }

        });
        scanListener = new MyScanDeviceListener();
        // false makes each worker walk its block from high to low.
        KyxConnectionDeviceimpl.ScanDevice(this, scanListener, false);
        this.searchUPnPdevices();
        // Re-probes devices already in the list; ConnectDeviceListener drops those that fail.
        refreshConnectDevice();
        startAnim();
    }

    private void searchUPnPdevices()
    {
        if (mDevfinder == null)
        {
            mDevfinder = new UPnPDeviceFinder(true);
        }
        new SearchUPnPdevicesTask().execute(mDevfinder);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    private void RefreshCount()
    {
        if (deviceAdapter != null)
        {
            int count = deviceAdapter.getCount();
            SpannableString ss = new SpannableString(String.format(
                    getString(R.string.kyx_scan_device_count_tip), count));
            // Colors from index 2 to digit count + 3, e.g. count 7 gives [2, 4).
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.kyx_ff5a09)), 2,
                    String.valueOf(count).length() + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            countTv.setText(ss);
            // Only ever shows the head line; nothing in this class hides it again.
            if (count > 0)
            {
                headLine.setVisibility(View.VISIBLE);
            }
        }
    }

    private void startAnim()
    {
        // One full turn per second around the image centre, repeated 10000 times, until stopAnim
        // clears it.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // 设置动画结束后保持当前的位置（即不回到初始位置）
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(10000);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        scanImg.startAnimation(rotateAnimation);
    }

    private void stopAnim()
    {
        scanImg.clearAnimation();
    }

    @Override
    protected void onDestroy()
    {
        // Interrupts the pooled sweep so its workers stop between probes.
        KyxConnectionDeviceimpl.cancelScanDevice();
        super.onDestroy();
    }

    private class MyScanDeviceListener implements ScanDeviceListener<KyxDeviceInfo>
    {

        @Override
        public void onsuccess(final KyxDeviceInfo data)
        {
            // Posted to the UI thread because worker threads call this, which keeps scanTotal and
            // the adapter on a single thread.
            ScanDeviceActivity.this.runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    scanTotal++;
                    // The device is already in HelperApplication.devices, so redrawing the list
                    // and count is enough to show it.
                    if (data != null)
                    {
                        headLine.setVisibility(View.VISIBLE);
                        deviceAdapter.notifyAdapter();
                        RefreshCount();
                    }
                    // Checked on success as well as on error, because the 255th callback may be of
                    // either kind.
                    if (scanTotal >= 255)
                    {
                        scanFinish();
                    }
                }

            });
        }

        @Override
        public void onerror(int errorCode, final String ip)
        {
            ScanDeviceActivity.this.runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    scanTotal++;
                    if (scanTotal >= 255)
                    {
                        scanFinish();
                    }
                }

            });
        }
    }

    /**
     * Runs on the UI thread once the count reaches 255. With no devices it swaps to the empty
     * state with a settings shortcut; otherwise it keeps the list and shows the finished tip and a
     * restart button.
     */
    private void scanFinish()
    {
        int count = deviceAdapter.getCount();
        if (count == 0)
        {
            headLine.setVisibility(View.VISIBLE);
            scanDeviceRL.setVisibility(View.GONE);
            noDeviceRL.setVisibility(View.VISIBLE);
            setingRl.setVisibility(View.VISIBLE);
            scanLv.setVisibility(View.GONE);
            stopAnim();
        }
        else
        {
            stopAnim();
            scan_tip.setText(getString(R.string.scan_tip_finish));
            restartOneBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
        case R.id.scan_setting_wifi_btn:
            // Opens the system settings screen.
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
            break;
        case R.id.scan_restart_btn:
            scanRestart();
            break;
        case R.id.scan_one_restart_btn:
            // Stays hidden until the next scanFinish that has devices shows it again.
            restartOneBtn.setVisibility(View.GONE);
            scanRestart();
            break;
        default:
            break;
        }
    }

    private void scanRestart()
    {
        // Reset before starting so that the 255-callback threshold applies to the new sweep.
        scanTotal = 0;
        scanDeviceRL.setVisibility(View.VISIBLE);
        noDeviceRL.setVisibility(View.GONE);
        setingRl.setVisibility(View.GONE);
        scanLv.setVisibility(View.VISIBLE);
        startAnim();
        // Starts a new pool with the same listener, in the same descending order.
        KyxConnectionDeviceimpl.ScanDevice(this, scanListener, false);
        scan_tip.setText(getString(R.string.scan_device_tip));
    }

    private class ConnectDeviceListener implements ScanDeviceListener<KyxDeviceInfo>
    {
        @Override
        public void onsuccess(final KyxDeviceInfo data)
        {
            ScanDeviceActivity.this.runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    // Probes from refreshConnectDevice pass isSettingIp false, so their devices
                    // reach addDevice here as well as in the runnable.
                    if (!data.isSettingIp())
                    {
                        HelperApplication.addDevice(data);
                    }
                }

            });
        }

        @Override
        public void onerror(final int errorCode, final String ip)
        {
            ScanDeviceActivity.this.runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    // ERROR_2 comes only from probes with isSettingIp false, i.e. the known-device
                    // checks; the unreachable device is removed and the list and count are
                    // redrawn.
                    if (errorCode == KyxConnectionDeviceimpl.ERROR_2)
                    {
                        HelperApplication.removeDevice(ip);
                        deviceAdapter.notifyAdapter();
                        RefreshCount();
                    }
                }

            });
        }
    }

    private void refreshConnectDevice()
    {
        // Runs only when MobileUtils.isWifi reports true. Each stored device with a non-empty ip
        // gets its own thread, with isHasPort true, so the stored ip is used without appending
        // :6095.
        if (MobileUtils.isWifi(this))
        {
            for (KyxDeviceInfo device : HelperApplication.devices)
            {
                if (!TextUtils.isEmpty(device.getIp()))
                {
                    KyxConnectionDeviceimpl.connectDevice(device.getIp(), connectListener, false, true);
                }
            }
        }
    }

}

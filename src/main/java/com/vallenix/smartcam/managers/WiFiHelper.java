/*
 * conn() checks its preconditions, builds a WifiConfiguration from the SSID, the password and a
 * security type looked up in the last scan, then adds or reuses the saved network, enables it and
 * asks the system to reconnect. It then stores the attempt in pending with a deadline. checkTask
 * polls on the main looper every half second until the phone is on the wanted SSID, Wi-Fi is off,
 * or 30 seconds have passed. Each path ends in report(), so every conn() call sends one broadcast
 * unless a later conn() call replaces its running attempt first.
 */
package com.vallenix.smartcam.managers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.SSIDItem;
import com.vallenix.smartcam.utils.LogUtil;

import java.util.List;

/**
 * Joins the phone to a Wi-Fi network (a camera's hotspot or the home router) and reports the
 * outcome with the broadcast Contsts.trywifiConnectAction ("com.longse.acesmart.trywificonn"):
 * 200 connected, 209 the phone's Wi-Fi is off, 210 the network could not be joined, 211 the phone
 * ended up on another Wi-Fi than the one asked for.
 * The security type is taken from the scan results; an empty password joins as an open network.
 */
public class WiFiHelper {

    private static final String TAG = "WiFiHelper";
    /**
     * With the 30-second timeout, checkTask runs about 60 times per attempt.
     */
    private static final long CHECK_INTERVAL = 500L;
    private static final long CONNECT_TIMEOUT = 30 * 1000L;

    /** SSIDItem.passType values */
    private static final int PASS_OPEN = 0;
    private static final int PASS_WEP = 1;
    private static final int PASS_WPA = 2;

    private final Context ctx;
    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    /**
     * Bound to the main looper, so checkTask, and its reads of pending and deadline, run on the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The network being joined, null when no attempt is running. */
    private SSIDItem pending;
    /**
     * SystemClock.uptimeMillis value after which a still-running attempt ends; conn() sets it
     * together with pending.
     */
    private long deadline;

    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            // A null here means the attempt was finished or replaced by a newer conn() call, so a
            // leftover run ends without reporting.
            SSIDItem item = pending;
            if (item == null) {
                return;
            }
            // Checked in this order: Wi-Fi switched off ends at once with 209, being on the wanted
            // SSID ends with 200, and only after that is the deadline looked at.
            if (!wifiManager.isWifiEnabled()) {
                finish(Contsts.wifiEnableFalseERROR);
            } else if (isConnectedTo(item.getSsid())) {
                finish(Contsts.RESPONSE_RIGHT);
            } else if (SystemClock.uptimeMillis() >= deadline) {
                String current = currentSsid();
                LogUtil.e(TAG, "join " + item.getSsid() + " timed out, current = " + current);
                // At timeout, a live Wi-Fi link with a known SSID means the phone sits on another
                // network (211); otherwise nothing was joined (210).
                finish(isWifiConnected() && !TextUtils.isEmpty(current)
                        ? Contsts.wifiNoDeviceWiFi : Contsts.wifiConnectFaild);
            } else {
                // Re-posts itself until one of the end states is reached.
                handler.postDelayed(this, CHECK_INTERVAL);
            }
        }
    };

    public WiFiHelper(Context context) {
        this.ctx = context;
        Context app = context.getApplicationContext();
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Starts joining ssid with password ("" or null for an open network). Returns at once; the
     * result comes as the trywificonn broadcast. A new call replaces a running attempt.
     */
    public void conn(String ssid, String password) {
        // Cancels any running attempt first, with no broadcast for it, so only the newest call
        // reports.
        handler.removeCallbacks(checkTask);
        pending = null;
        if (TextUtils.isEmpty(ssid)) {
            report(Contsts.wifiConnectFaild);
            return;
        }
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            report(Contsts.wifiEnableFalseERROR);
            return;
        }
        // Already on this SSID: reports 200 without touching the saved networks.
        if (isConnectedTo(ssid)) {
            report(Contsts.RESPONSE_RIGHT);
            return;
        }
        SSIDItem item = new SSIDItem();
        item.setSsid(ssid);
        // Null is stored as "", which findPassType treats as an open network.
        item.setPassword(password == null ? "" : password);
        item.setPassType(findPassType(ssid, item.getPassword()));

        int netId = -1;
        WifiConfiguration saved = findSaved(ssid);
        // A saved entry for the SSID is removed, so a fresh config with the new password is added
        // below. If removal fails, netId comes from the update or the saved id, and the add step
        // is skipped.
        if (saved != null && !wifiManager.removeNetwork(saved.networkId)) {
            // saved by another app and not removable: try to update it, else use it as it is
            WifiConfiguration config = createConfig(item);
            config.networkId = saved.networkId;
            netId = wifiManager.updateNetwork(config);
            if (netId == -1) {
                netId = saved.networkId;
            }
        }
        if (netId == -1) {
            netId = wifiManager.addNetwork(createConfig(item));
        }
        LogUtil.debugLog("WiFiHelper##conn ssid = %s, type = %d, netId = %d", ssid, item.getPassType(), netId);
        // enableNetwork with true asks the system to disable the other networks, steering the
        // phone to this one; if adding or enabling fails, the call ends with 210.
        if (netId == -1 || !wifiManager.enableNetwork(netId, true)) {
            report(Contsts.wifiConnectFaild);
            return;
        }
        item.setNetWorkId(netId);
        wifiManager.reconnect();
        // pending and deadline are set only after the reconnect request has gone out, so the 30
        // seconds count from here.
        pending = item;
        deadline = SystemClock.uptimeMillis() + CONNECT_TIMEOUT;
        handler.postDelayed(checkTask, CHECK_INTERVAL);
    }

    /**
     * Clears the attempt before reporting, so a checkTask run that is already queued finds pending
     * null and does nothing.
     */
    private void finish(int code) {
        pending = null;
        handler.removeCallbacks(checkTask);
        report(code);
    }

    private void report(int code) {
        LogUtil.debugLog("WiFiHelper##report code = %d", code);
        // The code travels as the result of the trywificonn broadcast built by
        // Contsts.actionBroadcast.
        Contsts.actionBroadcast(ctx, code, Contsts.trywifiConnectAction);
    }

    private int findPassType(String ssid, String password) {
        if (TextUtils.isEmpty(password)) {
            return PASS_OPEN;
        }
        // Only the last scan is read; no new scan is started here.
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult r : results) {
                if (ssid.equals(r.SSID) && r.capabilities != null) {
                    // WEP is tested first. Example: capabilities "[WPA2-PSK-CCMP][ESS]" contain
                    // "WPA" and give PASS_WPA, while "[ESS]" alone gives PASS_OPEN even though a
                    // password was typed.
                    if (r.capabilities.contains("WEP")) {
                        return PASS_WEP;
                    }
                    if (r.capabilities.contains("WPA") || r.capabilities.contains("PSK")
                            || r.capabilities.contains("SAE")) {
                        return PASS_WPA;
                    }
                    return PASS_OPEN;
                }
            }
        }
        // not in the last scan: a password means a protected network
        return PASS_WPA;
    }

    private WifiConfiguration createConfig(SSIDItem item) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects a plain-text SSID wrapped in double quotes.
        config.SSID = "\"" + item.getSsid() + "\"";
        String pwd = item.getPassword();
        switch (item.getPassType()) {
            case PASS_WEP:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                // 10/26/58 hex digits are a raw key, anything else an ASCII key
                boolean hex = pwd.matches("[0-9A-Fa-f]+")
                        && (pwd.length() == 10 || pwd.length() == 26 || pwd.length() == 58);
                // Example: "A1B2C3D4E5", 10 hex digits, is stored as it is, while "abcde" is
                // stored quoted as an ASCII key.
                config.wepKeys[0] = hex ? pwd : "\"" + pwd + "\"";
                config.wepTxKeyIndex = 0;
                break;
            case PASS_WPA:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                // A quoted preSharedKey is taken as an ASCII passphrase rather than a raw hex key.
                config.preSharedKey = "\"" + pwd + "\"";
                break;
            default:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }
        return config;
    }

    private WifiConfiguration findSaved(String ssid) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            String quoted = "\"" + ssid + "\"";
            for (WifiConfiguration c : configs) {
                // Saved SSIDs are compared both quoted and bare, so either stored form is found.
                if (quoted.equals(c.SSID) || ssid.equals(c.SSID)) {
                    return c;
                }
            }
        }
        return null;
    }

    /** SSID the phone's Wi-Fi is on, without quotes; null when none. */
    private String currentSsid() {
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return null;
        }
        String s = info.getSSID();
        // Quotes are stripped so the result compares equal to the plain SSID passed to conn(); a
        // reported "Cam" with quotes becomes Cam.
        if (s.length() > 1 && s.startsWith("\"") && s.endsWith("\"")) {
            s = s.substring(1, s.length() - 1);
        }
        // The placeholder the system reports for an unknown SSID counts as no network.
        if ("<unknown ssid>".equals(s)) {
            return null;
        }
        return s;
    }

    private boolean isWifiConnected() {
        if (connectivityManager == null) {
            return false;
        }
        // The Wi-Fi network info is tried first; the active network is a second chance when that
        // lookup finds nothing connected.
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi != null && wifi.isConnected()) {
            return true;
        }
        NetworkInfo active = connectivityManager.getActiveNetworkInfo();
        return active != null && active.getType() == ConnectivityManager.TYPE_WIFI && active.isConnected();
    }

    private boolean isConnectedTo(String ssid) {
        // Both a matching SSID and a connected Wi-Fi link are needed, so the SSID alone, while the
        // link is not yet reported as connected, does not end the wait.
        return ssid.equals(currentSsid()) && isWifiConnected();
    }
}

/*
 * Reports device facts taken from the platform build fields, the default display, the network
 * state and a random device id that is kept in settings. The id is cached in a static field and
 * backed by the app's encrypted settings, so the first call reads or creates it and later calls
 * skip storage. The network helpers share one check of the active connection: the IP lookup first
 * asks which transport is active, then reads either the interface list or the Wi-Fi connection
 * info.
 */
package com.garnebex.djcore.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.preference.EncryptedPreference;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

public class DeviceInfo {
	static String gIMEI = "";
	static String gDJDeviceID = "";
	static String gModelNumber = "";
	static String gDeviceID = "";
	static final String gDeviceIDName = "gDeviceID";

	/**
	 * The context is not used; this delegates to the no-argument version.
	 */
	public static String getDeviceId(Context context) {
		return getDeviceId();
	}

	/**
	 * Returns the cached id. On the first call it loads the id from settings under gDeviceIDName.
	 * If nothing is stored, it makes a 32-character hex UUID with the dashes removed and saves it,
	 * so later loads find the same value.
	 */
	public static String getDeviceId() {
		if (!gDeviceID.isEmpty()) {
			return gDeviceID;
		}

		EncryptedPreference appSetting = AppContextHolder.getAppSetting();
		String value = appSetting.getStringOrDefault(gDeviceIDName, "", false);
		if (!value.isEmpty()) {
			gDeviceID = value;
		} else {
			gDeviceID = UUID.randomUUID().toString().replace("-", "");
			appSetting.putString(gDeviceIDName, gDeviceID, false);
		}
		return gDeviceID;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static boolean isNotMi2() {
		// The model is lowercased first, so "MI 2S" and "Mi 2" both match the prefix.
		return !Build.MODEL.toLowerCase().startsWith("mi 2");}

	public static boolean isHuawei() {
		String s = Build.MANUFACTURER.toLowerCase();
		if (s.toLowerCase().startsWith("huawei")) {
			return true;
		}
		return false;
	}

	public static boolean isHuaweiDevice() {
		if (!isHuawei()) {
			return false;
		}

		if (Build.VERSION.SDK_INT == 24) {
			return true;
		}
		return true;
	}

	/**
	 * This is true exactly when the manufacturer starts with huawei in any case, since
	 * isHuaweiDevice returns the result of isHuawei.
	 */
	public static boolean needsHuaweiWorkaround() {
		if (isHuaweiDevice()) {
			return true;
		}

		return false;
	}

	/**
	 * The value is built once from the manufacturer and then the model with no separator, so "Foo"
	 * and "Bar" give "FooBar". A null or empty cache causes it to be rebuilt.
	 */
	public static String getModelNumber() {
		if (gModelNumber == null || gModelNumber.isEmpty()) {
			gModelNumber = String.format("%s%s", Build.MANUFACTURER, Build.MODEL);
		}
		return gModelNumber;
	}

	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// This avoids repeating the maker, so "Foo" with "Foo X1" gives "Foo X1" and "Foo" with
		// "X1" also gives "Foo X1". The prefix test is case-sensitive, and an "unknown"
		// manufacturer is dropped.
		if (model.startsWith(manufacturer) || manufacturer.equalsIgnoreCase("unknown")) {
			return model;
		} else {
			return manufacturer + " " + model;
		}
	}

	public static String getOsVersion() {
		return "Android " + Build.VERSION.RELEASE;
	}

	public static Pair2<Integer, Integer> getDisplaySize(Context context) {
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();

		DisplayMetrics dm = new DisplayMetrics();
		// From API 17 the real metrics include system decoration areas such as navigation bars.
		// Older versions fall back to the size usable by the app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)  {
			display.getRealMetrics(dm);
		} else {
			display.getMetrics(dm);
		}

		return new Pair2<>(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * Mobile takes precedence over Wi-Fi. On mobile the code scans every interface and keeps the
	 * last non-loopback IPv4 address, because each match overwrites the one before. The result is
	 * empty when neither transport is active or when any exception is thrown.
	 */
	public static String getIpAddress2(Context context) {
		String ipAddress = "";
		try {
			if (isMobileConnected(context)) {
				try {
					Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
					while (en.hasMoreElements()) {
						NetworkInterface intf = en.nextElement();
						Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
						while (enumIpAddr.hasMoreElements()) {
							InetAddress inetAddress = enumIpAddr.nextElement();
							if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
								ipAddress = inetAddress.getHostAddress().toString();
							}
						}
					}
				} catch (SocketException ex) {

				}
			} else if (isWifiConnected(context)) {
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				int ipAddress_i = wifiInfo.getIpAddress();
				// The Wi-Fi int holds the address in little-endian byte order, which
				// formatIpAddress turns into dotted form.
				ipAddress = Formatter.formatIpAddress(ipAddress_i);
			}
		} catch (Exception e) {
		}
		return ipAddress;
	}

	/**
	 * Only the active network is checked; with no active network this returns false.
	 */
	public static boolean isMobileConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return true;
		}
		return false;

	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;

	}
}

/*
 * Gathers device details as plain strings for login and registration: network address, device id,
 * OS release, screen size, connection kind and operator. Where a system service or value is
 * missing, most getters return "" or "none" instead of null. Each call queries the system afresh,
 * and nothing is cached.
 */
package com.belrevex.lepaoplus.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Facts about the phone that go along with login and registration.
 */
public class TelePhoneInfoUtil {

	/**
	 * The channel this build is published through.
	 */
	public static final String DOWNLOAD_SOURCE = "official";

	public static String getDownloadSource() {
		return DOWNLOAD_SOURCE;
	}

	/**
	 * The first IPv4 address of the phone that is not a loopback address, or "" without one.
	 */
	public static String getUserIp() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			if (interfaces == null) {
				return "";
			}
			// Interfaces and their addresses are walked in the order the system lists them. With
			// several connected interfaces, whichever is listed first wins. IPv6 addresses are
			// skipped.
			for (NetworkInterface ni : Collections.list(interfaces)) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// Reached when no interface has a non-loopback IPv4 address, or when listing the
		// interfaces fails.
		return "";
	}

	/**
	 * The device's ANDROID_ID.
	 */
	public static String getUdid(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getPhoneVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Screen size in pixels as width*height, e.g. 1080*1920.
	 */
	public static String getRatio(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width comes first as the current configuration reports it, so the same phone gives
		// 1920*1080 in landscape.
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	/**
	 * "wifi", "mobile" or "none".
	 */
	public static String getNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		// Any connected type other than Wi-Fi, Ethernet included, is reported as "mobile".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	/**
	 * Name of the mobile network operator, "" when unknown.
	 */
	public static String getCarrier(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String name = tm == null ? null : tm.getNetworkOperatorName();
		// Only null becomes ""; an empty operator name passes through unchanged.
		return name == null ? "" : name;
	}
}

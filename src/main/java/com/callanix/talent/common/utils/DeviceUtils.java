/*
 * Static lookups of device identity and build details: the Android id, the model name, and whether
 * a particular system property is set.
 */
package com.callanix.talent.common.utils;

import java.lang.reflect.Method;

import android.os.Build;
import android.provider.Settings;

import com.callanix.talent.ZalveDorApp;

public class DeviceUtils {

	/**
	 * The Android id of this device (settings value), "" when it can't be read.
	 */
	public static String getDeviceId() {
		String id = null;
		try {
			id = Settings.Secure.getString(ZalveDorApp.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			id = null;
		}
		return id == null ? "" : id;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * MIUI sets the system property ro.miui.ui.version.name.
	 */
	public static boolean isMIUI() {
		try {
			// SystemProperties is not public API, so it is reached by reflection. Any failure,
			// such as the class or method being absent, gives false.
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			Method get = systemProperties.getMethod("get", String.class, String.class);
			String miuiVersion = (String) get.invoke(null, "ro.miui.ui.version.name", "");
			return !StrUtils.isEmpty(miuiVersion);
		} catch (Exception e) {
			return false;
		}
	}
}

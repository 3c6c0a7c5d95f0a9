package com.torroren.ProcessProfiler.sysinfo;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Reads the CPU temperature from the kernel's thermal zones
 * (/sys/class/thermal/thermal_zone*), preferring a zone whose type names the CPU.
 */
public final class CpuTempReader {

	private static final String thermalPath = "/sys/class/thermal";

	public CpuTempReader(Context ctx) {
		// sysfs needs no context
	}

	/**
	 * @return the CPU temperature in whole degrees C, or -1 when no thermal zone can be read
	 */
	public int read() {
		File[] zones = new File(thermalPath).listFiles();
		// listFiles returns null when the directory is missing or unreadable, which counts as no
		// thermal support.
		if (zones == null) {
			return -1;
		}
		int firstReading = -1;
		for (File zone : zones) {
			if (!zone.getName().startsWith("thermal_zone")) {
				continue;
			}
			String temp = readLine(new File(zone, "temp"));
			if (temp == null) {
				continue;
			}
			int value;
			try {
				value = Integer.parseInt(temp.trim());
			} catch (NumberFormatException e) {
				continue;
			}
			// most kernels give millidegrees, some older ones whole degrees
			int celsius = value > 1000 ? value / 1000 : value;
			String type = readLine(new File(zone, "type"));
			// The first zone with a CPU-like type wins at once. Otherwise the first readable zone
			// in listing order is used.
			if (type != null && (type.toLowerCase().contains("cpu") || type.startsWith("x86_pkg_temp"))) {
				return celsius;
			}
			if (firstReading == -1) {
				firstReading = celsius;
			}
		}
		return firstReading;
	}

	/**
	 * Same as read: degrees C, or -1 when unsupported.
	 */
	public int readTemperature() {
		return read();
	}

	private static String readLine(File file) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			// Only the first line is read. The result is null for an empty file or a read error.
			return reader.readLine();
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (reader != null) reader.close();
			} catch (Exception e) {
			}
		}
	}
}

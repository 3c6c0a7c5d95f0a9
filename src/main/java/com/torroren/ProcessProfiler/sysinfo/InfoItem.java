package com.torroren.ProcessProfiler.sysinfo;

/**
 * One label and value line of the device configuration list. An empty value marks a section
 * title.
 */
public final class InfoItem {
	private final String label;
	private final String value;

	/**
	 * Both fields are final, so an item never changes once the list is built.
	 */
	public InfoItem(String label, String value) {
		this.label = label;
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}
}

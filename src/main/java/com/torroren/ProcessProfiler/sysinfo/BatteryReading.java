package com.torroren.ProcessProfiler.sysinfo;

/**
 * One battery reading as BatteryLogger takes it and torroren_battery stores it. The set name
 * is "AUTO" for the logger's own readings. getStatus gives the battery health text ("Good
 * Condition", "Over Heat"...), while the charging text ("Charging(AC)") is getCharging.
 * The temperature is in tenths of a degree C, as the battery broadcast gives it.
 */
public final class BatteryReading {
	private int id;
	private String setName;
	private String dateTime;
	private int level;
	private int voltage;
	private int temperature;
	private String health;
	private String charging;
	private String pluggedType;
	// the battery broadcast's technology, "N/A" as the database upgrade fills it when unknown
	private String technology = "N/A";
	private int currentAvg;
	private String comment;

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Despite its name, this sets setName, which is "AUTO" for the logger's own readings.
	 */
	public void setType(String setName) {
		this.setName = setName;
	}

	public String getSetName() {
		return setName;
	}

	public void setTimestamp(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

	public void setVoltage(int voltage) {
		this.voltage = voltage;
	}

	public int getVoltage() {
		return voltage;
	}

	/**
	 * The value is in tenths of a degree, so 315 means 31.5 degrees C.
	 */
	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}

	public int getTemperature() {
		return temperature;
	}

	public void setHealth(String health) {
		this.health = health;
	}

	public String getHealth() {
		return health;
	}

	/**
	 * The health text, which the main screen compares with the health words.
	 */
	public String getStatus() {
		return health;
	}

	/**
	 * This writes the charging text, while getStatus returns the health, so setStatus and
	 * getStatus never round-trip.
	 */
	public void setStatus(String charging) {
		this.charging = charging;
	}

	public String getCharging() {
		return charging;
	}

	public void setPlugged(String pluggedType) {
		this.pluggedType = pluggedType;
	}

	public String getPluggedType() {
		return pluggedType;
	}

	public String getTechnology() {
		return technology;
	}

	/**
	 * No setter exists, so this is always 0, just as technology always stays "N/A".
	 */
	public int getCurrentAvg() {
		return currentAvg;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}

package com.ObbeDex;

/**
 * Plain holder for one recorded sample. Fields start at Java defaults.
 * As an entry of ObdController.pids it also holds one PID: its request (null for a value the
 * controller derives) and how the data bytes of the reply decode: value = raw * scale + offset.
 */
class TripSample {
	int freq;
	int rpm;
	int elevation;
	int speed;
	int power;
	boolean enableRegen;
	String dateTime;
	double gpsSpeed;
	int soc;
	int pid;
	String name;
	double value;
	boolean hasValue;
	boolean enabled;
	String request;
	String reply;
	int bytes;
	double scale;
	double offset;
	boolean signed;

	TripSample(int pid, String name, String request, int bytes, double scale, double offset, boolean signed) {
		this.pid = pid;
		this.name = name;
		this.request = request;
		this.bytes = bytes;
		this.scale = scale;
		this.offset = offset;
		this.signed = signed;
		enabled = request != null;
		// the positive reply starts with the mode plus 0x40 and the PID, e.g. "010C" -> "410C"
		if (request != null)
			reply = Integer.toHexString(Integer.parseInt(request.substring(0, 2), 16) + 0x40).toUpperCase() + request.substring(2);
	}
}

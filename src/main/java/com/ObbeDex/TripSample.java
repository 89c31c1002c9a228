package com.ObbeDex;

/**
 * Plain holder for one recorded sample. Fields start at Java defaults.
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
}

/*
 * Holds four int counters, each zero until assigned.
 */
package com.calreza.Sneezies;

public class TurnMetrics {

	int yellowCount;
	int blueCount;
	int purpleCount;
	int orangeCount;
	
}

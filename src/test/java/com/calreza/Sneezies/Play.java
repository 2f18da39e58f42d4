package com.calreza.Sneezies;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the game for -Dseconds of game time (default 10), feeding the taps of -Dtaps
 * ("x,y x,y ...", screen pixels of the 800x480 surface) one a second, and prints the current
 * screen and game state each second.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	@Test
	public void play() {
		int seconds = Integer.parseInt(System.getProperty("seconds", "10"));
		String[] taps = System.getProperty("taps", "").trim().split("\\s+");
		Device device = new Device();
		for (int second = 1; second <= seconds; second++) {
			device.seconds(1);
			System.out.println("t=" + second + "s " + device.status());
			if (second <= taps.length && !taps[second - 1].isEmpty()) {
				String[] xy = taps[second - 1].split(",");
				device.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
				System.out.println("tap " + taps[second - 1]);
			}
		}
	}
}

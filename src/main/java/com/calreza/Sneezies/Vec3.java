/*
 * Mutable three-float vector; the copy constructor and set copy every component.
 */
package com.calreza.Sneezies;

public class Vec3 {

	float x;
	float y;
	float z;
	
	
	Vec3() {
		x = 0;
		y = 0;
		z = 0;
	}
	
	Vec3(Vec3 v) {
		x = v.x;
		y = v.y;
		z = v.z;
	}
	
	void set(Vec3 v2) {
		x = v2.x;
		y = v2.y;
		z = v2.z;
	}
	
}

package com.galnodex.weatherwearfree;

/**
 * A cell of the character grid: x is the column (race - 1), y is the row (DAD..GRL order).
 */
public class CGPoint {
	public float x;
	public float y;

	public CGPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
}

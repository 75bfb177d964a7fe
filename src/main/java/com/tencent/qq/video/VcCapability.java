package com.tencent.qq.video;

/**
 * What the video engine is told about the device's connection. ap is the access type
 * (0 unknown, 1 Wi-Fi, 2 and up the mobile APN kinds).
 */
public class VcCapability {

	private int ap = 0;

	public void setAp(int ap) {
		this.ap = ap;
	}

	/**
	 * Back to the start values, before the next call measures the connection again.
	 */
	public void resetDefault() {
		ap = 0;
	}
}

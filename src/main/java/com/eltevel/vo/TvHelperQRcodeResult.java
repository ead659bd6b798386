/*
 * The answer status and the image string of the helper QR code.
 */
package com.eltevel.vo;

/**
 * The QR image that leads to the phone helper app.
 */
public class TvHelperQRcodeResult {

	public String status;

	public Data data;

	public static class Data {

		public String img;
	}
}

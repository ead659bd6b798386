/*
 * Holds the three strings of the QR login ticket inside a nested Data object.
 */
package com.eltevel.vo;

/**
 * QR login ticket: the QR image URL and the code/sign pair the login polls with.
 */
public class QRCode {

	public Data data;

	public static class Data {

		public String url;

		public String code;

		public String sign;
	}
}

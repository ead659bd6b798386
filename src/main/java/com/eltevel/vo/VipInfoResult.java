/*
 * Only the VIP end time is read, kept as the string received.
 */
package com.eltevel.vo;

/**
 * VIP state of the signed-in account.
 */
public class VipInfoResult {

	public Data data;

	public static class Data {

		public String endtime;
	}
}

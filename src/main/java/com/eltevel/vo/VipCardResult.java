/*
 * The status and message strings of the activation answer.
 */
package com.eltevel.vo;

/**
 * Answer to a VIP card activation.
 */
public class VipCardResult {

	public String status;

	public String msg;
}

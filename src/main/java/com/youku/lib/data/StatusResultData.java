/*
 * Holds a status and an untyped result, left for the caller to cast or convert.
 */
package com.youku.lib.data;

/**
 * Result of a request that reports an outcome besides its status.
 */
public class StatusResultData {

	public String status;

	public Object result;
}

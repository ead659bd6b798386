package com.youku.lib.data;

/**
 * Plain result of a request; also the body of a failed one.
 */
public class RequestResult {

	public String status;

	public int code;
}

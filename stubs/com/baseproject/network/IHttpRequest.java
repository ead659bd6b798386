// Stand-in for the base library's request interface (com.baseproject.network.IHttpRequest):
// only its result callback is used.
package com.baseproject.network;

public interface IHttpRequest {

	/** Result of HttpRequestManager.request, called on the main thread. */
	public interface IHttpRequestCallBack<T> {

		void onSuccess(HttpRequestManager<T> httpRequestManager);

		void onFailed(String failReason);
	}
}

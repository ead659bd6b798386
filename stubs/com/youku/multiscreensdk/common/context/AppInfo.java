// Stand-in for the multiscreen SDK's app description (com.youku.multiscreensdk.common.context.AppInfo):
// a bean the app fills and sends as JSON with initAppInfo.
package com.youku.multiscreensdk.common.context;

public class AppInfo {

	private String thirdAppGuid;
	private String thirdAppModel;
	private String thirdAppPid;
	private String thirdAppProduct;
	private String thirdAppVersion;

	public String getThirdAppGuid() {
		return thirdAppGuid;
	}

	public void setThirdAppGuid(String thirdAppGuid) {
		this.thirdAppGuid = thirdAppGuid;
	}

	public String getThirdAppModel() {
		return thirdAppModel;
	}

	public void setThirdAppModel(String thirdAppModel) {
		this.thirdAppModel = thirdAppModel;
	}

	public String getThirdAppPid() {
		return thirdAppPid;
	}

	public void setThirdAppPid(String thirdAppPid) {
		this.thirdAppPid = thirdAppPid;
	}

	public String getThirdAppProduct() {
		return thirdAppProduct;
	}

	public void setThirdAppProduct(String thirdAppProduct) {
		this.thirdAppProduct = thirdAppProduct;
	}

	public String getThirdAppVersion() {
		return thirdAppVersion;
	}

	public void setThirdAppVersion(String thirdAppVersion) {
		this.thirdAppVersion = thirdAppVersion;
	}
}

/*
 * A plain holder of the four values SyncClockTemplateRequest puts in its query. Fields start null,
 * and the request sends a null as an empty parameter.
 */
package com.callanix.talent.common.http.collector;

/**
 * Query parameters of a template group request: device id, device model, app version and the
 * index id of the group.
 */
public class SyncClockTemplateParamsCollector {
	private String mDid;
	private String mType;
	private String mVer;
	private String mGid;

	public String getDid() {
		return mDid;
	}

	public void setDid(String did) {
		mDid = did;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}

	public String getVer() {
		return mVer;
	}

	public void setVer(String ver) {
		mVer = ver;
	}

	public String getGid() {
		return mGid;
	}

	public void setGid(String gid) {
		mGid = gid;
	}
}

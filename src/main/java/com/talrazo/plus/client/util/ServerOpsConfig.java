/*
 * Mutable holder for three push-throttling settings, whose defaults hold until a setter changes
 * them. AgentRulesTest expects an upload reporting 11 zips in buffer to be told to suspend for 300
 * seconds, and one reporting 10 not to, which matches these defaults.
 */
package com.talrazo.plus.client.util;

/**
 * Settings that slow down the data that agents push.
 */
public class ServerOpsConfig {

	private boolean forceDcPushDelay = false;
	private int dcPushZipsCountLimit = 10;
	private int dcPushDelayIntervalInSecs = 300;

	public boolean isForceDcPushDelay() {
		return forceDcPushDelay;
	}

	public void setForceDcPushDelay(boolean forceDcPushDelay) {
		this.forceDcPushDelay = forceDcPushDelay;
	}

	public int getDcPushZipsCountLimit() {
		return dcPushZipsCountLimit;
	}

	public void setDcPushZipsCountLimit(int dcPushZipsCountLimit) {
		this.dcPushZipsCountLimit = dcPushZipsCountLimit;
	}

	public int getDcPushDelayIntervalInSecs() {
		return dcPushDelayIntervalInSecs;
	}

	public void setDcPushDelayIntervalInSecs(int dcPushDelayIntervalInSecs) {
		this.dcPushDelayIntervalInSecs = dcPushDelayIntervalInSecs;
	}
}

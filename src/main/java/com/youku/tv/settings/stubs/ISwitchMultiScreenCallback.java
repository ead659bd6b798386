package com.youku.tv.settings.stubs;

/**
 * Progress of a multiscreen switch.
 */
public interface ISwitchMultiScreenCallback {

	/** The switch has gone to the state given; it stays frozen until onFreezeTimEnded. */
	void onSwitchOccured(boolean isSwitchOn);

	/** The switch may be used again. */
	void onFreezeTimEnded();
}

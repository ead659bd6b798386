/*
 * Contract only: implementors receive one channel's video data through setChannel.
 */
package com.eltevel.tv.ui;

import com.eltevel.vo.YoukuChannelVidoes;

/**
 * A view that shows the videos of one channel (ModulesFragment's module_collection).
 */
public interface IYoukuChannelVideoCollection {

	void setChannel(YoukuChannelVidoes channel);
}

/*
 * Pairs a channel page's head recommendations with its body rows; both references are set once in
 * the constructor and only read afterwards, since there are no setters.
 */
package com.eltevel.vo;

import com.eltevel.vo.tudou.ChannelBody;
import com.eltevel.vo.tudou.ChannelRecommend;

/**
 * A channel page kept in memory: its head recommendations and its body rows.
 */
public class POJOChannelData {

	private ChannelRecommend mChannelRecommend;

	private ChannelBody mChannelBody;

	public POJOChannelData(ChannelRecommend channelRecommend, ChannelBody channelBody) {
		mChannelRecommend = channelRecommend;
		mChannelBody = channelBody;
	}

	public ChannelRecommend getChannelRecommend() {
		return mChannelRecommend;
	}

	public ChannelBody getChannelBody() {
		return mChannelBody;
	}
}

package com.eltevel.tv.ui.adapter;

/**
 * What a click on a row cell does (HorizonalDataChannel.Item.actionType).
 */
public class ActionType {

	/** Fetch another guess-you-like row. */
	public static final String GOCHANGE = "gochange";

	/** Open the film library of the cell's tags. */
	public static final String GOFILTER = "gofilter";

	/** Open the play history. */
	public static final String GOHISTORY = "gohistory";

	/** Play the cell's video. */
	public static final String GOPLAYER = "goplayer";
}

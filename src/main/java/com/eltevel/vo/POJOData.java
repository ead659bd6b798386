/*
 * Wraps one row's data and row type, fixed at construction, with index and offSet, which have
 * setters so the remembered selection can change after the row is built.
 */
package com.eltevel.vo;

/**
 * One row of a vertical page: its horizontal data, its row type and the remembered selection
 * (position and offset) of its horizontal list.
 */
public class POJOData {

	private HorizonalDataChannel mHorizonalDataChannel;

	private int type;

	private int index;

	private int offSet;

	public POJOData(HorizonalDataChannel horizonalDataChannel, int type, int index, int offSet) {
		this.mHorizonalDataChannel = horizonalDataChannel;
		this.type = type;
		this.index = index;
		this.offSet = offSet;
	}

	public HorizonalDataChannel getmHorizonalDataChannel() {
		return mHorizonalDataChannel;
	}

	public int getType() {
		return type;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getOffSet() {
		return offSet;
	}

	public void setOffSet(int offSet) {
		this.offSet = offSet;
	}
}

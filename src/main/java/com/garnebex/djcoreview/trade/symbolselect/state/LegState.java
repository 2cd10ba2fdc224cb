/*
 * Holds one leg's ContractDetail plus two boolean pairs: left and right status, set at
 * construction, and left and right selected flags, which always start false. Fields are public, so
 * the setters are only one of two ways to change them.
 */
package com.garnebex.djcoreview.trade.symbolselect.state;

import com.garnebex.djcoretrade.symbol2.ContractDetail;

public class LegState {
	public ContractDetail mData = null;
	public boolean mLeftStatus = false;
	public boolean mRightStatus = false;
	public boolean mLeftSelected = false;
	public boolean mRightSelected = false;

	/**
	 * Does not touch the selected flags; call setLeftSelected or setRightSelected afterwards.
	 */
	public LegState(ContractDetail data, boolean leftStatus, boolean rightStatus) {
		this.mData = data;
		this.mLeftStatus = leftStatus;
		this.mRightStatus = rightStatus;
	}

	public ContractDetail getData() {
		return mData;
	}

	public void setLeftStatus(boolean status) {
		this.mLeftStatus = status;
	}

	public boolean isLeftStatus() {
		return mLeftStatus;
	}

	public void setRightStatus(boolean rightStatus) {
		this.mRightStatus = rightStatus;
	}

	public boolean isRightStatus() {
		return mRightStatus;
	}

	public void setLeftSelected(boolean leftSelected) {
		this.mLeftSelected = leftSelected;
	}

	public boolean isLeftSelected() {
		return mLeftSelected;
	}

	public void setRightSelected(boolean rightSelected) {
		this.mRightSelected = rightSelected;
	}

	public boolean isRightSelected() {
		return mRightSelected;
	}
}

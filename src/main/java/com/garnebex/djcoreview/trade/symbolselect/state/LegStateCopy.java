/*
 * Same fields, constructor and accessors as LegState but declared as an unrelated class, so one
 * cannot be passed or cast where the other is expected, and a change made to either type is not
 * carried over to the other.
 */
package com.garnebex.djcoreview.trade.symbolselect.state;

import com.garnebex.djcoretrade.symbol2.ContractDetail;

public class LegStateCopy {
	public ContractDetail mData = null;
	public boolean mLeftStatus = false;
	public boolean mRightStatus = false;
	public boolean mLeftSelected = false;
	public boolean mRightSelected = false;

	/**
	 * Takes only the status pair; both selected flags keep their false defaults. mData holds
	 * whatever is passed, null included, and getData returns it as stored.
	 */
	public LegStateCopy(ContractDetail data, boolean leftStatus, boolean rightStatus) {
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

/*
 * Enumerates product types, each with a power-of-two bit value, returned by getVersionCode and
 * getValue, and a separate service code returned by getValueSvc. The bit values let containsFlag
 * test membership in a combined mask. The service codes group types: Future, FutureM and
 * OverseaFuture share 3, and Option and OptionM share 4.
 */
package com.garnebex.djcore.data.trade;

import com.garnebex.djcore.util.IdItemMap;
import com.garnebex.djcore.version.VersionedItem;

public enum ProductType implements VersionedItem {
	None(0, 0),
	Stock(1, 1),
	EmgStock(2, 2),
	Future(4, 3),
	Option(8, 4),
	Oversea(16, 5),
	FutureM(32, 3),
	OptionM(64, 4),
	OverseaFuture(128, 3);

	private int mValue = 0;
	private int mValueSvc = 0;

    ProductType(int value, int ordinal) {
        this.mValue = value;
        this.mValueSvc = ordinal;
    }

    @Override
	public int getVersionCode() {
		return this.mValue;
	}

	public int getValueSvc(){
		return this.mValueSvc;
	}
		
	/**
	 * True when every bit of input's value is set in check. For example, Option (8) with check 12
	 * gives 8 & 12 = 8, so the result is true. None has value 0, so it matches any check.
	 */
	public static boolean containsFlag(ProductType input, int check){
		int flag = input.getVersionCode();
		return ((check & flag) ==flag);
	}
	
	public static boolean isStock(ProductType self){
		return (self == Stock || self == EmgStock);
	}

	// combine three-state to one-state
	public static boolean isValid(ProductType eProductType) {
		boolean bIsValid = false;

		// Null and None both count as invalid, and every other constant counts as valid.
		if (eProductType != null && eProductType != ProductType.None) {
			bIsValid = true;
		}

		return bIsValid;
	}
	
	static IdItemMap<ProductType> BY_VALUE_MAP = new IdItemMap<ProductType>(ProductType.values());
	public static ProductType fromValue(int iValue) {
		return BY_VALUE_MAP.get(iValue);
	}

    public int getValue() {
        return getVersionCode();
    }
}

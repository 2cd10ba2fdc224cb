/*
 * Numbered option with public fields. The label and value come from name and value, while the
 * reported minimum is the width field and the maximum is the height field.
 */
package com.garnebex.djcoreapp.controller.setting.data;

import com.garnebex.djcoreapp.controller.setting.model.NumberedValueOption;

public class SettingRowData implements NumberedValueOption {
    public int id;
    public String name;
    public int height;
    public int width;
    public String value;

    @Override
    public String getLabel() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

	@Override
	public int getMinValue() {
		return width;
	}

	@Override
	public int getMaxValue() {
		return height;
	}
}

/*
 * Adds integer lower and upper bounds to a labelled value option.
 */
package com.garnebex.djcoreapp.controller.setting.model;

public interface NumberedValueOption extends ValueOption {

  int getMinValue();

  int getMaxValue();
}

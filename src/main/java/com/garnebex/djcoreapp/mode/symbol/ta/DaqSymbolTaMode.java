/*
 * Technical-analysis symbol view whose constructors all lead to the three-argument form. It keeps
 * a per-instance logger and overrides the lookup-window hook of its base.
 */
package com.garnebex.djcoreapp.mode.symbol.ta;

import android.content.Context;
import android.util.AttributeSet;

import com.dalnoro.DJSymbolTaMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DaqSymbolTaMode extends DJSymbolTaMode {
	/**
	 * Named after the runtime class, so a subclass logs under its own name.
	 */
	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	public DaqSymbolTaMode(Context context) {
		this(context, null);
	}

	public DaqSymbolTaMode(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DaqSymbolTaMode(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 不建立技術分析的彈出視窗
	 */
	@Override
	protected void createLookupWindow() {

	}
	
}

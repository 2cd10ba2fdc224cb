/*
 * Holds an ordered list of Feature handlers, built once in the constructor, and runs each of them
 * on a TickData with a shared FeatureContext.
 */
package com.garnebex.djcoretrade.h.model;

import android.content.Context;

import com.garnebex.djcoretrade.quote.handler.DisplayPriceHandler;
import com.garnebex.djcoretrade.quote.handler.InOutColorHandler;
import com.garnebex.djcoretrade.quote.handler.OddLotVolumeHandler;
import com.garnebex.djcoretrade.quote.handler.PriceScaleHandler;
import com.garnebex.djcoretrade.quote.handler.TimeFormatHandler;
import com.garnebex.djcoretrade.quote.handler.VolumeFactorHandler;

import java.util.ArrayList;
import java.util.List;

public class FeatureChain {
	public FeatureChain(Context context) {
		super();
		m_listFeatures = new ArrayList<Feature>();
		// The list must exist before initFeatures runs, because subclasses override initFeatures
		// and add handlers through addFeature.
		initFeatures(context);
	}
	protected void initFeatures(Context context) {
		addFeature(new OddLotVolumeHandler()); // 零股
		addFeature(new PriceScaleHandler()); // 计算Increment
		addFeature(new InOutColorHandler(context)); // 内外盘
		addFeature(new TimeFormatHandler()); // 格式化时间
		addFeature(new VolumeFactorHandler());
		addFeature(new DisplayPriceHandler(context)); // 显示的价格Handler
	}
	private List<Feature> m_listFeatures; // 要执行的Feature
	
	/**
	 * Features run in insertion order. The boolean each apply returns does not stop the loop, and
	 * an exception from one feature propagates and skips the rest.
	 */
	public void execute(TickData tickData, FeatureContext tfs) throws Exception{
		try {
			for (Feature feature : m_listFeatures) {
				feature.apply(tickData, tfs);
			}
		}catch (Exception e) {
			throw e;
		}
	}
	protected void addFeature(Feature feature){
		m_listFeatures.add(feature);
	}
}

/*
 * Replaces the base chain's first handler, OddLotVolumeHandler, with ResizeVolumeHandler and keeps
 * the other five handlers in the same order.
 */
package com.garnebex.djcoretrade.h.model;

import android.content.Context;

import com.garnebex.djcoretrade.quote.handler.DisplayPriceHandler;
import com.garnebex.djcoretrade.quote.handler.InOutColorHandler;
import com.garnebex.djcoretrade.quote.handler.PriceScaleHandler;
import com.garnebex.djcoretrade.quote.handler.ResizeVolumeHandler;
import com.garnebex.djcoretrade.quote.handler.TimeFormatHandler;
import com.garnebex.djcoretrade.quote.handler.VolumeFactorHandler;

import java.util.ArrayList;
import java.util.List;

public class DefaultFeatureChain extends FeatureChain {
	public DefaultFeatureChain(Context context) {
		super(context);
		m_listFeatures = new ArrayList<Feature>();
	}
	/**
	 * FeatureChain's constructor calls initFeatures, so this override runs during super(context).
	 * It fills the base class's list, which execute walks in the order the handlers were added.
	 */
	@Override
	protected void initFeatures(Context context) {
		addFeature(new ResizeVolumeHandler()); // 缩写 成交量
		addFeature(new PriceScaleHandler()); // 计算Increment
		addFeature(new InOutColorHandler(context)); // 内外盘
		addFeature(new TimeFormatHandler()); // 格式化时间
		addFeature(new VolumeFactorHandler());
		addFeature(new DisplayPriceHandler(context)); // 显示的价格Handler
	}
	private List<Feature> m_listFeatures;
	
}

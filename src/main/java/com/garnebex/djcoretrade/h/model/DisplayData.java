package com.garnebex.djcoretrade.h.model;

import com.garnebex.djcore.util.VolumeUnit;

/**
 * 最终显示数据的数据结构
 */
public class DisplayData {
    /**
     * Holds the per-row results written by features: display cells, volume units, and volume
     * strings.
     */
    public TextCell m_disaplayedPrice;
    public TextCell m_disaplayedAsk; // 外盘
    public TextCell m_disaplayedBid; // 内盘
    public VolumeCell m_disaplayedVolume, m_disaplayedTotalVolume;
    public VolumeUnit m_volumeFactor;
    public VolumeUnit m_totalVolumeFactor;

    public String m_sVolume; // 成交量
    public String m_sOddVolume; // 零股量
    public String m_sTotalVolume; // 总量
    public String m_sTotalOddVolume; // 总零股量

    /**
     * The abbreviated and unabbreviated forms are kept side by side, so either can be shown.
     */
    public String m_sResizeVolume; // 成交量 缩写
    public String m_sRealVolume; // 成交量 未缩写
    public String m_sResizeTotalVolume; // 总量 缩写
    public String m_sRealTotalVolume; // 总量 未缩写

}

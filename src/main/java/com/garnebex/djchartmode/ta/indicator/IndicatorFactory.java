/*
 * Maps a TechnicalIndicator code to a new indicator object built with the given chart settings. A
 * switch picks exactly one concrete class for the code. Blank lines group the cases: the first six
 * classes come from the view.chart.indicator.lines package and all others from the render package.
 * The result is typed as BaseIndicator, so callers work only through its overridable methods such
 * as refresh, updateRange and drawIndicator.
 */
package com.garnebex.djchartmode.ta.indicator;

import com.garnebex.djchartmode.ta.view.chart.indicator.lines.AlligatorIndicator;
import com.garnebex.djchartmode.ta.view.chart.indicator.lines.BBandIndicator;
import com.garnebex.djchartmode.ta.view.chart.indicator.lines.CdpIndicator;
import com.garnebex.djchartmode.ta.view.chart.indicator.lines.MAChannelIndicator;
import com.garnebex.djchartmode.ta.view.chart.indicator.lines.MAIndicator;
import com.garnebex.djchartmode.ta.view.chart.indicator.lines.SarIndicator;
import com.garnebex.djchartmode.ta.indicator.render.AccumulationDistributionIndicator;
import com.garnebex.djchartmode.ta.indicator.render.ARIndicator;
import com.garnebex.djchartmode.ta.indicator.render.BarIndicator;
import com.garnebex.djchartmode.ta.indicator.render.BBandWidthDrawer;
import com.garnebex.djchartmode.ta.indicator.render.BiasDrawer;
import com.garnebex.djchartmode.ta.indicator.render.BlankIndicator;
import com.garnebex.djchartmode.ta.indicator.render.BranchesOfTradingDrawer;
import com.garnebex.djchartmode.ta.indicator.render.BranchesOfTradingIndicator;
import com.garnebex.djchartmode.ta.indicator.render.BRDrawer;
import com.garnebex.djchartmode.ta.indicator.render.CCIDrawer;
import com.garnebex.djchartmode.ta.indicator.render.ChangeTA;
import com.garnebex.djchartmode.ta.indicator.render.DiffIndicator;
import com.garnebex.djchartmode.ta.indicator.render.DiffVolumeIndicator;
import com.garnebex.djchartmode.ta.indicator.render.DistriIndexDrawer;
import com.garnebex.djchartmode.ta.indicator.render.DMIDrawer;
import com.garnebex.djchartmode.ta.indicator.render.EMVIndicator;
import com.garnebex.djchartmode.ta.indicator.render.EmptyPriceDrawer;
import com.garnebex.djchartmode.ta.indicator.render.FastKDIndicator;
import com.garnebex.djchartmode.ta.indicator.render.ForeignOwnershipDetail;
import com.garnebex.djchartmode.ta.indicator.render.ForeignOwnershipIndicator;
import com.garnebex.djchartmode.ta.indicator.render.ForeignOwnershipSimple;
import com.garnebex.djchartmode.ta.indicator.render.KDIndicator;
import com.garnebex.djchartmode.ta.indicator.render.KDJIndicator;
import com.garnebex.djchartmode.ta.indicator.render.LargeTransactionIndicator;
import com.garnebex.djchartmode.ta.indicator.render.MacdIndicator;
import com.garnebex.djchartmode.ta.indicator.render.MomentumIndicator;
import com.garnebex.djchartmode.ta.indicator.render.MonthlyIncomeIndicator;
import com.garnebex.djchartmode.ta.indicator.render.NegativeVolumeIndexIndicator;
import com.garnebex.djchartmode.ta.indicator.render.ObvTA;
import com.garnebex.djchartmode.ta.indicator.render.OnBalanceBuySellAmountIndicator;
import com.garnebex.djchartmode.ta.indicator.render.PercentBTA;
import com.garnebex.djchartmode.ta.indicator.render.PlaceholderIndicator;
import com.garnebex.djchartmode.ta.indicator.render.PlainDrawer;
import com.garnebex.djchartmode.ta.indicator.render.PlainIndicator;
import com.garnebex.djchartmode.ta.indicator.render.PsyTA;
import com.garnebex.djchartmode.ta.indicator.render.PviTA;
import com.garnebex.djchartmode.ta.indicator.render.RawIndicator;
import com.garnebex.djchartmode.ta.indicator.render.RcTA;
import com.garnebex.djchartmode.ta.indicator.render.RsiTA;
import com.garnebex.djchartmode.ta.indicator.render.ShareHoldingMajorTA;
import com.garnebex.djchartmode.ta.indicator.render.ShareHoldingRetailTA;
import com.garnebex.djchartmode.ta.indicator.render.SimpleIndicator;
import com.garnebex.djchartmode.ta.indicator.render.StockDayTradeTA;
import com.garnebex.djchartmode.ta.indicator.render.Top3OiTA;
import com.garnebex.djchartmode.ta.indicator.render.Top3SizeTA;
import com.garnebex.djchartmode.ta.indicator.render.VAOscIndicator;
import com.garnebex.djchartmode.ta.indicator.render.VolumeIndicator;
import com.garnebex.djchartmode.ta.indicator.render.VRIndicator;
import com.garnebex.djchartmode.ta.indicator.render.WilliamIndicator;
import com.garnebex.djcore.data.model.TechnicalIndicator;

import app.chart.ChartSettings;

public class IndicatorFactory {

    /**
     * Returns a fresh instance on every call, with no caching, so two calls with the same code
     * give two independent objects, each with its own point state. For example,
     * create(TechnicalIndicator.KD, settings) returns a new KDIndicator constructed with settings.
     * A null code throws NullPointerException at the switch, before any class is chosen.
     */
    public static BaseIndicator create(TechnicalIndicator code, ChartSettings uiSetting) {

        // Every case returns directly, so no case falls through into the next one.
        switch (code) {
            // These six codes map to classes from the lines package.
            case MA:
                return new MAIndicator(uiSetting);
            case MAChannel:
                return new MAChannelIndicator(uiSetting);
            case BBand:
                return new BBandIndicator(uiSetting);
            case CDP:
                return new CdpIndicator(uiSetting);
            case Aligator:
                return new AlligatorIndicator(uiSetting);
            case SAR:
                return new SarIndicator(uiSetting);

            // From here on, every class comes from the render package.
            case Volume:
                return new VolumeIndicator(uiSetting);
            case CCI:
                return new CCIDrawer(uiSetting);
            case DMI:
                return new DMIDrawer(uiSetting);
            case KD:
                return new KDIndicator(uiSetting);
            case KDJ:
                return new KDJIndicator(uiSetting);
            case MACD:
                return new MacdIndicator(uiSetting);
            case RSI:
                return new RsiTA(uiSetting);
            case FastKD:
                return new FastKDIndicator(uiSetting);
            case Psy:
                return new PsyTA(uiSetting);
            case William:
                return new WilliamIndicator(uiSetting);
            case Bias:
                return new BiasDrawer(uiSetting);
            case OI:
                return new ChangeTA(uiSetting);
            case Value:
                return new BarIndicator(uiSetting);
            // The pairing of code and class is set only by these cases; changing a pairing here
            // changes which class every chart builds for that code.
            case MarginLong:
                return new DiffIndicator(uiSetting);
            case MarginShort:
                return new DiffVolumeIndicator(uiSetting);
            case MarginSLRatio:
                return new PlaceholderIndicator(uiSetting);
            case MarginDayTrade:
                return new BranchesOfTradingIndicator(uiSetting);
            case MarginLongRatio:
                return new BlankIndicator(uiSetting);
            case ForeignInstitute:
                return new ForeignOwnershipIndicator(uiSetting);
            case DomesticInstitute:
                return new ForeignOwnershipSimple(uiSetting);
            case Dealer:
                return new PlainDrawer(uiSetting);
            case Institution:
                return new ForeignOwnershipDetail(uiSetting);
            case ForeignInstituteRatio:
                return new SimpleIndicator(uiSetting);
            case DomesticInstituteRatio:
                return new PlainIndicator(uiSetting);
            case DealerRatio:
                return new EmptyPriceDrawer(uiSetting);
            case InstitutionRatio:
                return new RawIndicator(uiSetting);

            // Codes from OBV to PercentB each map to exactly one class, with no further choice on
            // settings.
            case OBV:
                return new ObvTA(uiSetting);
            case MTM:
                return new MomentumIndicator(uiSetting);
            case RC:
                return new RcTA(uiSetting);
            case ADI:
                return new AccumulationDistributionIndicator(uiSetting);
            case AR:
                return new ARIndicator(uiSetting);
            case BR:
                return new BRDrawer(uiSetting);
            case VR:
                return new VRIndicator(uiSetting);
            case EMV:
                return new EMVIndicator(uiSetting);
            case NVI:
                return new NegativeVolumeIndexIndicator(uiSetting);
            case PVI:
                return new PviTA(uiSetting);
            case VAOsc:
                return new VAOscIndicator(uiSetting);
            case BBandWidth:
                return new BBandWidthDrawer(uiSetting);
            case PercentB:
                return new PercentBTA(uiSetting);
            // The two top-three codes get separate classes, one for size and one for OI.
            case Top3CorporationSize:
                return new Top3SizeTA(uiSetting);
            case Top3CorporationOI:
                return new Top3OiTA(uiSetting);

            // Each of these four codes also maps to its own class, built the same way from the
            // settings alone.
            case BranchesOfTrading:
                return new BranchesOfTradingDrawer(uiSetting);
            case DistriIndex:
                return new DistriIndexDrawer(uiSetting);
            case ShareHoldingMajor:
                return new ShareHoldingMajorTA(uiSetting);
            case ShareHoldingRetail:
                return new ShareHoldingRetailTA(uiSetting);

            // The last explicit group; any code listed after this point reaches the default
            // branch.
            case LargeTrans:
                return new LargeTransactionIndicator(uiSetting);
            case OBBSAmount:
                return new OnBalanceBuySellAmountIndicator(uiSetting);
            case MonthlyIncome:
                return new MonthlyIncomeIndicator(uiSetting);
            case StockDayTrade:
                return new StockDayTradeTA(uiSetting);

            // None and every constant without a case fall through to EmptyIndicator, so the method
            // never returns null for a non-null code; a newly added TechnicalIndicator constant
            // draws nothing until a case is added here.
            case None:
            default:
                return new EmptyIndicator(uiSetting);
        }
    }
}

/*
 * Maps a TechnicalIndicator constant to a newly built painter configured with the given
 * ChartSettings. Every listed case assigns a concrete class, no two cases share a class, and the
 * default branch falls back to NullIndicatorPainter. The method therefore never returns null for a
 * non-null argument; a null argument throws NullPointerException from the enum switch. The first
 * six cases build painters from the ta.overlay package and the rest come from ta.indicator.
 */
package com.garnebex.djtamodule.ta.indicator.draw;

import app.chart.ChartSettings;
import com.garnebex.djcore.data.model.TechnicalIndicator;
import com.garnebex.djtamodule.ta.indicator.AccumulationDistributionIndicator;
import com.garnebex.djtamodule.ta.indicator.ARIndicator;
import com.garnebex.djtamodule.ta.indicator.BBandWidthIndicatorRenderer;
import com.garnebex.djtamodule.ta.indicator.BiasIndicator;
import com.garnebex.djtamodule.ta.indicator.BlankLabelIndicator;
import com.garnebex.djtamodule.ta.indicator.BlankLabelIndicator2;
import com.garnebex.djtamodule.ta.indicator.BlankLabelIndicator3;
import com.garnebex.djtamodule.ta.indicator.BlankLabelIndicator4;
import com.garnebex.djtamodule.ta.indicator.BlankLabelIndicator5;
import com.garnebex.djtamodule.ta.indicator.BranchesOfTradingIndicator;
import com.garnebex.djtamodule.ta.indicator.BrIndicator;
import com.garnebex.djtamodule.ta.indicator.ChangeIndicator;
import com.garnebex.djtamodule.ta.indicator.CciIndicator;
import com.garnebex.djtamodule.ta.indicator.DistriIndexIndicator;
import com.garnebex.djtamodule.ta.indicator.DmiIndicator;
import com.garnebex.djtamodule.ta.indicator.EmvIndicator;
import com.garnebex.djtamodule.ta.indicator.FastKdIndicator;
import com.garnebex.djtamodule.ta.indicator.ForeignIndicator;
import com.garnebex.djtamodule.ta.indicator.ForeignVariantIndicator;
import com.garnebex.djtamodule.ta.indicator.ForeignVariantIndicator2;
import com.garnebex.djtamodule.ta.indicator.ForeignVariantIndicator3;
import com.garnebex.djtamodule.ta.indicator.KdIndicator;
import com.garnebex.djtamodule.ta.indicator.KdjIndicator;
import com.garnebex.djtamodule.ta.indicator.LargeTransIndicator;
import com.garnebex.djtamodule.ta.indicator.MacdIndicator;
import com.garnebex.djtamodule.ta.indicator.MarginDayTradeIndicator;
import com.garnebex.djtamodule.ta.indicator.MarginLongIndicator;
import com.garnebex.djtamodule.ta.indicator.MarginShortIndicator;
import com.garnebex.djtamodule.ta.indicator.MonthlyIncomeIndicator;
import com.garnebex.djtamodule.ta.indicator.MtmIndicator;
import com.garnebex.djtamodule.ta.indicator.NegativeVolumeIndexIndicator;
import com.garnebex.djtamodule.ta.indicator.OBBSAmountIndicator;
import com.garnebex.djtamodule.ta.indicator.OnBalanceVolumeIndicator;
import com.garnebex.djtamodule.ta.indicator.PercentBIndicator;
import com.garnebex.djtamodule.ta.indicator.PlaceholderIndicator;
import com.garnebex.djtamodule.ta.indicator.PositiveVolumeIndexIndicator;
import com.garnebex.djtamodule.ta.indicator.PriceBarIndicator;
import com.garnebex.djtamodule.ta.indicator.PsychologicalLineIndicator;
import com.garnebex.djtamodule.ta.indicator.RateOfChangeIndicator;
import com.garnebex.djtamodule.ta.indicator.RelativeStrengthIndexIndicator;
import com.garnebex.djtamodule.ta.indicator.ShareHoldingMajorIndicator;
import com.garnebex.djtamodule.ta.indicator.ShareHoldingRetailIndicator;
import com.garnebex.djtamodule.ta.indicator.SpacerIndicator;
import com.garnebex.djtamodule.ta.indicator.StockDayTradeIndicator;
import com.garnebex.djtamodule.ta.indicator.Top3CorporationOIIndicator;
import com.garnebex.djtamodule.ta.indicator.Top3CorporationSizeIndicator;
import com.garnebex.djtamodule.ta.indicator.VAOscIndicator;
import com.garnebex.djtamodule.ta.indicator.VolumeIndicator;
import com.garnebex.djtamodule.ta.indicator.VRIndicator;
import com.garnebex.djtamodule.ta.indicator.WilliamsRIndicator;
import com.garnebex.djtamodule.ta.overlay.AlligatorIndicator;
import com.garnebex.djtamodule.ta.overlay.BollingerBandIndicator;
import com.garnebex.djtamodule.ta.overlay.CdpIndicator;
import com.garnebex.djtamodule.ta.overlay.MaChannelIndicator;
import com.garnebex.djtamodule.ta.overlay.MaDeductionIndicator;
import com.garnebex.djtamodule.ta.overlay.SarIndicator;

public class IndicatorFactory {
    /**
     * Adding an indicator means adding a case here; an enum constant without a case quietly gets
     * NullIndicatorPainter, which draws no chart and reports no data.
     */
    public static BaseIndicatorView create(TechnicalIndicator mid, ChartSettings s) {
        // The null start value is always overwritten, because every branch, default included,
        // assigns i.
        BaseIndicatorView i = null;

        switch (mid) {
            // MA is served by MaDeductionIndicator; this case and the next five build
            // overlay-package painters.
            case MA:
                i = new MaDeductionIndicator(s);
                break;
            case MAChannel:
                i = new MaChannelIndicator(s);
                break;
            case BBand: //"Bollinger Band":
                i = new BollingerBandIndicator(s);
                break;
            case CDP: //"CDP":
                i = new CdpIndicator(s);
                break;
            case Aligator: //"Aligator":
                i = new AlligatorIndicator(s);
                break;
            case SAR: //"拋物線指標":
                i = new SarIndicator(s);
                break;
            // From Volume onward each case builds a painter from the ta.indicator package.
            case Volume: //"成交量":
                i = new VolumeIndicator(s);
                break;
            case CCI: //"CCI":
                i = new CciIndicator(s);
                break;
            case DMI: //"DMI":
                i = new DmiIndicator(s);
                break;
            case KD: //"KD":
                i = new KdIndicator(s);
                break;
            case KDJ: //"KDJ":
                i = new KdjIndicator(s);
                break;
            case MACD:
                i = new MacdIndicator(s);
                break;
            case RSI: //"相對強弱指標":
                i = new RelativeStrengthIndexIndicator(s);
                break;
            case FastKD: //"快速KD":
                i = new FastKdIndicator(s);
                break;
            case Psy: //"心理線":
                i = new PsychologicalLineIndicator(s);
                break;
            case William: //"威廉指標":
                i = new WilliamsRIndicator(s);
                break;
            case Bias: //"乖離率":
                i = new BiasIndicator(s);
                break;
            // These two constants differ from their class names: OI builds ChangeIndicator and
            // Value builds PriceBarIndicator.
            case OI: //"成交張數":
                i = new ChangeIndicator(s);
                break;
            case Value: //"成交值":
                i = new PriceBarIndicator(s);
                break;
            case MarginLong: //"個股融資":
                i = new MarginLongIndicator(s);
                break;
            case MarginShort: //"個股融券":
                i = new MarginShortIndicator(s);
                break;
            // Two margin cases map to generically named classes: MarginSLRatio to SpacerIndicator
            // here and MarginLongRatio to PlaceholderIndicator below.
            case MarginSLRatio: //"個股資券比":
                i = new SpacerIndicator(s);
                break;
            case MarginDayTrade: //"個股當沖":
                i = new MarginDayTradeIndicator(s);
                break;
            case MarginLongRatio: //"個股資使用率":
                i = new PlaceholderIndicator(s);
                break;
			// BearishUse gets the unnumbered member of the five BlankLabelIndicator classes.
			case BearishUse:
				i = new BlankLabelIndicator(s);
				break;
            // The institution cases use the foreign family out of numeric order: ForeignInstitute
            // builds ForeignIndicator, Dealer builds ForeignVariantIndicator, DomesticInstitute
            // builds variant 2 and Institution builds variant 3.
            case ForeignInstitute: //"個股外資":
                i = new ForeignIndicator(s);
                break;
            case DomesticInstitute: //"個股投信":
                i = new ForeignVariantIndicator2(s);
                break;
            case Dealer: //"個股自營":
                i = new ForeignVariantIndicator(s);
                break;
            case Institution: //"個股法人":
                i = new ForeignVariantIndicator3(s);
                break;
			// The ratio cases also use BlankLabelIndicator2 to 5 out of numeric order:
			// ForeignInstituteRatio takes 4, DomesticInstituteRatio 3, DealerRatio 2 and
			// InstitutionRatio 5. Check this table before renaming or reusing any of those
			// classes.
			case ForeignInstituteRatio:
				i = new BlankLabelIndicator4(s);
				break;
			case DomesticInstituteRatio:
				i = new BlankLabelIndicator3(s);
				break;
			case DealerRatio:
				i = new BlankLabelIndicator2(s);
				break;
			case InstitutionRatio:
				i = new BlankLabelIndicator5(s);
				break;

            // Each constant from OBV to PVI builds its own class; RC builds RateOfChangeIndicator
            // and ADI builds AccumulationDistributionIndicator.
            case OBV: //"OBV":
                i = new OnBalanceVolumeIndicator(s);
                break;
            case MTM: //"MTM":
                i = new MtmIndicator(s);
                break;
            case RC: //"ROC":
                i = new RateOfChangeIndicator(s);
                break;
            case ADI: // "ADI":
                i = new AccumulationDistributionIndicator(s);
                break;
            case AR: //"AR":
                i = new ARIndicator(s);
                break;
            case BR: //"BR":
                i = new BrIndicator(s);
                break;
            case VR: //"VR":
                i = new VRIndicator(s);
                break;
            case EMV: //"EMV":
                i = new EmvIndicator(s);
                break;
            case NVI: //"NVI":
                i = new NegativeVolumeIndexIndicator(s);
                break;
            case PVI: //"PVI":
                i = new PositiveVolumeIndexIndicator(s);
                break;
            case VAOsc: //"乖離震盪":
                i = new VAOscIndicator(s);
                break;
            // BBandWidth builds BBandWidthIndicatorRenderer, the only class here with a Renderer
            // suffix; BBand itself is handled by the overlay case above.
            case BBandWidth: //"Band 寬度":
                i = new BBandWidthIndicatorRenderer(s);
                break;
            case PercentB: //"Percent B":
                i = new PercentBIndicator(s);
                break;
            // The two Top3Corporation constants build separate classes, one per constant.
            case Top3CorporationSize:
                i = new Top3CorporationSizeIndicator(s);
                break;
            case Top3CorporationOI:
                i = new Top3CorporationOIIndicator(s);
                break;
            case BranchesOfTrading: // 主力買賣力道指標
                i = new BranchesOfTradingIndicator(s);
                break;
            case DistriIndex: // 大戶分散指標
                i = new DistriIndexIndicator(s);
                break;

            case ShareHoldingMajor:
                i = new ShareHoldingMajorIndicator(s);
                break;
            case ShareHoldingRetail:
                i = new ShareHoldingRetailIndicator(s);
                break;

            case LargeTrans: // 大單比
                i = new LargeTransIndicator(s);
                break;
            case OBBSAmount: // 委買委賣差
                i = new OBBSAmountIndicator(s);
                break;
            case MonthlyIncome: // 月營收指標
                i = new MonthlyIncomeIndicator(s);
                break;
            // StockDayTrade is distinct from MarginDayTrade above and builds its own class.
            case StockDayTrade:
                i = new StockDayTradeIndicator(s);
                break;
            // Any constant not listed, TechnicalIndicator.None included, lands here; the painter
            // built here sets its own mTA to None in its constructor.
            default:
                i = new NullIndicatorPainter(s);
                break;
        }

        // A fresh object on each call; this class caches nothing.
        return i;
    }
}

/*
 * Static helpers for trading views. settleBackground builds a solid rounded-rectangle drawable,
 * switching to a theme field background for three settlement states. settleView inflates or reuses
 * a hint TextView for those same three states; it caches one view per SettleState in a shared
 * static map, and a detach listener clears the entry. strategyFor classifies a two-leg option
 * order into a Strategy value from the legs' call/put ids, sides, prices and positions.
 * dumpOrderLog writes any non-null order objects to the log.
 */
package com.garnebex.djcoreview.trade.display;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order2.NewOrder;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoreview.trade.symbolselect.state.Strategy;
import com.garnebex.djcoreview.util.TradeStatusText;
import com.garnebex.djcoreview.view.ResourceIds;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeViewHelper {
    private static final Logger logger = LoggerFactory.getLogger(TradeViewHelper.class);

    // 依SettleState快取對應的TextView
    private static Map<SettleState, TextView> mSymbolSelectSettleTextViewMap = new HashMap<>();

    /**
     * 背景色導引
     */
    public static Drawable settleBackground(Context context, SettleState state, int defaultColor) {
        int selectColor;
        // defaultColor serves two roles: it is resolved here as a color resource, and it is also
        // the value that getTradingStatusCode is compared against below.
        selectColor = ViewUtils.getColor(context, defaultColor);

        // Only stop-trading, the fourth simulated-trading state and extended trading can replace
        // the default color.
        if (state == SettleState.StopTrading || state == SettleState.SimulateTrading4 || state == SettleState.ExtendTrading) {
            int statusTextColor = QuoteFormatUtil.getTradingStatusCode(state, defaultColor);
            // A result equal to defaultColor means no status color applies. Any other result is
            // used as a theme field-color key, and that field's background becomes the fill.
            if (statusTextColor != defaultColor) {
                selectColor = ThemeManager.getInstance().getFieldColor(statusTextColor).background;
            }
        }

        // Giving the same color at both gradient ends produces a flat fill.
        GradientDrawable drawable = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{selectColor, selectColor});
        drawable.setShape(GradientDrawable.RECTANGLE);
        final float transparentSettleControlBgRadius =
                ThemeManager.getInstance().getDimensionPixels(ResourceIds.DimenIds.dimen_auto_suggestion_control_text_view_dock_radius);
        // setCornerRadii takes x/y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners. This array rounds the two left corners and leaves the right side square, while
        // the else branch rounds all four corners.
        if (AppConfig.mIsNewAutoSuggestionEditText) {
            drawable.setCornerRadii(new float[]{transparentSettleControlBgRadius, transparentSettleControlBgRadius, 0, 0, //上方的圓角
                    0, 0, transparentSettleControlBgRadius, transparentSettleControlBgRadius}); // 下方的圓角
        } else {
            drawable.setCornerRadii(new float[]{transparentSettleControlBgRadius, transparentSettleControlBgRadius,
                    transparentSettleControlBgRadius, transparentSettleControlBgRadius,
                    transparentSettleControlBgRadius, transparentSettleControlBgRadius,
                    transparentSettleControlBgRadius, transparentSettleControlBgRadius});
        }
        return drawable;
    }

    /**
     * Symbol Select view (換日、日夜盤)
     */
    public static TextView settleView(Context context, SettleState settleState) {
        // Any state outside the three handled ones returns null, so callers must check the result.
        TextView settlementTextView = null;
        if (settleState == SettleState.StopTrading || settleState == SettleState.SimulateTrading4 || settleState == SettleState.ExtendTrading) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh view is inflated on every call, even when a cached view for the state ends
            // up being returned instead.
            settlementTextView = (TextView) inflater.inflate(ResourceIds.LayoutIds.layout_symbol_select_settle_view, null);
            String settleHint = TradeStatusText.getSettlementText(context,
                    settleState, false);
            // When the hint text is empty, the freshly inflated view is returned without text or
            // color and is not cached.
            if (!DjHelper.isNullOrEmpty(settleHint) && settleState != null) {
                // On first use for a state, the new view is filled in, cached, and given a detach
                // listener that evicts it.
                if (mSymbolSelectSettleTextViewMap.get(settleState) == null) {
                    settlementTextView.setText(settleHint);
                    settlementTextView.setTextColor(ViewUtils.getColor(context, ResourceIds.ColorIds.settlement_hint_text));
                    mSymbolSelectSettleTextViewMap.put(settleState, settlementTextView);
                    final SettleState cachedState = settleState;
                    settlementTextView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View v) {
                        }

                        @Override
                        public void onViewDetachedFromWindow(View v) {
                            // The entry is removed only if the map still holds this exact view, so
                            // a newer view cached for the same state is not evicted.
                            if (mSymbolSelectSettleTextViewMap.get(cachedState) == v) {
                                mSymbolSelectSettleTextViewMap.remove(cachedState);
                            }
                        }
                    });
                } else {
                    // Reuses the cached view and discards the one just inflated.
                    settlementTextView = mSymbolSelectSettleTextViewMap.get(settleState);
                }
                // The view is detached from its old parent so the caller can add it elsewhere.
                // That removal can fire the detach listener and drop the map entry, which the put
                // on the next line restores.
                if (settlementTextView.getParent() != null) {
                    ((ViewGroup) settlementTextView.getParent()).removeView(settlementTextView);
                    mSymbolSelectSettleTextViewMap.put(settleState, settlementTextView);
                }
            }
        }
        return settlementTextView;
    }

    // 依兩腳的買賣別、Call/Put、價格與部位判斷組合策略
    public static Strategy strategyFor(OrderSide aOrderSide1, String aCallPutId1, double aOrderPrice1, long aOrderPos1,
                                       OrderSide aOrderSide2, String aCallPutId2, double aOrderPrice2, long aOrderPos2) {
        // The arguments are copied into locals because the mixed call/put branch swaps the legs'
        // sides and prices.
        OrderSide leg1_orderSide = aOrderSide1;
        String leg1_callPutId = aCallPutId1;
        double leg1_limitPrice = aOrderPrice1;
        long leg1_pos = aOrderPos1;
        OrderSide leg2_orderSide = aOrderSide2;
        String leg2_callPutId = aCallPutId2;
        double leg2_limitPrice = aOrderPrice2;
        long leg2_pos = aOrderPos2;
        if ("C".equalsIgnoreCase(leg1_callPutId) && "C".equalsIgnoreCase(leg2_callPutId)) {
            // With equal prices, positions must differ, and the side of the larger-position leg
            // decides the result: a buy gives Strategy32 and a sell gives Strategy40. Equal
            // positions fall through to StrategyNone.
            if (leg1_limitPrice == leg2_limitPrice) {
                if (leg1_pos > leg2_pos) {
                    if (leg1_orderSide == OrderSide.B) {
                        return Strategy.Strategy32;
                    } else if (leg1_orderSide == OrderSide.S) {
                        return Strategy.Strategy40;
                    }
                } else if (leg2_pos > leg1_pos) {
                    if (leg2_orderSide == OrderSide.B) {
                        return Strategy.Strategy32;
                    } else if (leg2_orderSide == OrderSide.S) {
                        return Strategy.Strategy40;
                    }
                }
            } else {
                // With different prices, positions must be equal, and the higher-priced leg's side
                // decides. For example, a call bought at 120 against a call sold at 100, both with
                // position 1, gives Strategy10.
                if (leg1_pos == leg2_pos) {
                    if (leg1_limitPrice > leg2_limitPrice) {
                        if (leg1_orderSide == OrderSide.B) {
                            return Strategy.Strategy10;
                        } else if (leg1_orderSide == OrderSide.S) {
                            return Strategy.Strategy00;
                        }
                    } else if (leg1_limitPrice < leg2_limitPrice) {
                        if (leg2_orderSide == OrderSide.B) {
                            return Strategy.Strategy10;
                        } else if (leg2_orderSide == OrderSide.S) {
                            return Strategy.Strategy00;
                        }
                    }
                }
            }
        } else if ("P".equalsIgnoreCase(leg1_callPutId) && "P".equalsIgnoreCase(leg2_callPutId)) {
            // Two puts follow the same rules as two calls, mapping to Strategy33/41 for equal
            // prices and Strategy11/01 for different prices.
            if (leg1_limitPrice == leg2_limitPrice) {
                if (leg1_pos > leg2_pos) {
                    if (leg1_orderSide == OrderSide.B) {
                        return Strategy.Strategy33;
                    } else if (leg1_orderSide == OrderSide.S) {
                        return Strategy.Strategy41;
                    }
                } else if (leg2_pos > leg1_pos) {
                    if (leg2_orderSide == OrderSide.B) {
                        return Strategy.Strategy33;
                    } else if (leg2_orderSide == OrderSide.S) {
                        return Strategy.Strategy41;
                    }
                }
            } else {
                if (leg1_pos == leg2_pos) {
                    if (leg1_limitPrice > leg2_limitPrice) {
                        if (leg1_orderSide == OrderSide.B) {
                            return Strategy.Strategy11;
                        } else if (leg1_orderSide == OrderSide.S) {
                            return Strategy.Strategy01;
                        }
                    } else if (leg1_limitPrice < leg2_limitPrice) {
                        if (leg2_orderSide == OrderSide.B) {
                            return Strategy.Strategy11;
                        } else if (leg2_orderSide == OrderSide.S) {
                            return Strategy.Strategy01;
                        }
                    }
                }
            }
        } else {
            // This branch covers every pair that is not both C or both P. A put-then-call pair is
            // swapped so leg1 is treated as the call; positions are neither swapped nor compared
            // here.
            if ("P".equalsIgnoreCase(leg1_callPutId) && "C".equalsIgnoreCase(leg2_callPutId)) {
                OrderSide temp_orderSide = leg2_orderSide;

                leg2_orderSide = leg1_orderSide;
                leg1_orderSide = temp_orderSide;

                double temp_limitPrice = leg2_limitPrice;

                leg2_limitPrice = leg1_limitPrice;
                leg1_limitPrice = temp_limitPrice;
            }

            // Buying leg1 and selling leg2 gives Strategy02, and the reverse gives Strategy12,
            // whatever the prices.
            if (leg1_orderSide == OrderSide.B && leg2_orderSide == OrderSide.S) {
                return Strategy.Strategy02;
            } else if (leg1_orderSide == OrderSide.S && leg2_orderSide == OrderSide.B) {
                return Strategy.Strategy12;
            } else if (leg1_orderSide == OrderSide.B && leg2_orderSide == OrderSide.B) {
                // When both legs are buys, equal prices give Strategy20 and a higher leg1 price
                // gives Strategy21. A lower leg1 price falls through to StrategyNone, and the same
                // pattern holds for two sells with Strategy30/31.
                if (leg1_limitPrice == leg2_limitPrice) {
                    return Strategy.Strategy20;
                } else if (leg1_limitPrice > leg2_limitPrice) {
                    return Strategy.Strategy21;
                }
            } else if (leg1_orderSide == OrderSide.S && leg2_orderSide == OrderSide.S) {
                if (leg1_limitPrice == leg2_limitPrice) {
                    return Strategy.Strategy30;
                } else if (leg1_limitPrice > leg2_limitPrice) {
                    return Strategy.Strategy31;
                }
            }
        }
        // Reached by any combination not matched above, including null or unrecognised sides or
        // ids.
        return Strategy.StrategyNone;
    }

    /**
     * Each non-null argument is logged at info level, tagged with the sender; when both are null,
     * nothing is written.
     */
    public static void dumpOrderLog(Object sender, OrderEntry orderEntry, NewOrder newOrder) {
        if (orderEntry != null) {
            logger.info("{}, dumpOrderLog, {}", sender, orderEntry);
        }
        if (newOrder != null) {
            logger.info("{}, dumpOrderLog, {}", sender, newOrder);
        }
    }
}

/*
 * Builds a quote settings menu whose rows let the user pick a list row style, add or remove a
 * favorite, open field settings or portfolio editing, choose a title display mode, and rename or
 * save as. The constructor reads XML attributes and then inflates the layout, caching child views
 * and wiring click handlers that forward to a single Listener. The setters only record state in
 * fields; nothing on screen changes until refresh runs updateRows, which turns that state into
 * icons, labels, visibility and row handlers. Row clicks never update the view themselves; apart
 * from the title mode labels, which store the picked mode, they only report to the Listener.
 */
package com.garnebex.djcoreview.view.quote.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.model.ListType;
import com.garnebex.djcore.data.model.SearchType;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.SelectGroupUtil;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.button.XIconButton;
import com.garnebex.djcoreview.widget.listview.TQuoteTitleView;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;

/**
 * QuoteSettingView is a view for Quote setting menu
 */
public class QuoteSettingView extends LinearLayout {

    /**
     * Shared by every instance and fetched once when the class initializes; the constructor uses
     * it to resolve the color key into a ColorPair.
     */
    private static ThemeManager mUITheme = ThemeManager.getInstance();

    protected static final int DEFAULT_FONT_INDEX = 0;
    /**
     * A color resource id used when the colorKey attribute is absent, not a color value.
     */
    protected static final int DEFAULT_COLOR_KEY = ResourceIds.ColorIds.color_GEN_Default;
    /**
     * Matches the mMode value that updateRows treats as the favorite layout.
     */
    protected static final int DEFAULT_QUOTE_MODE = 1;
    protected static final boolean DEFAULT_IS_FAV_GROUP = false;

    /**
     * May stay null; every click handler checks it and silently drops the event if so.
     */
    protected Listener mListener;

    protected ListType mSubMode;
    protected TQuoteTitleView.TitleMode mTQuoteTitleMode;
    protected SearchType mWarrantType;
    protected boolean mIsFavGroup = DEFAULT_IS_FAV_GROUP; //whether current group is a favorite group
    protected boolean mIsGroupAddable = false; //whether current group can be added
    /**
     * Starts as SINGLE, so a refresh before setViewMode marks the single style as selected.
     */
    protected RowMode mCurrentRowMode = RowMode.SINGLE;
    /**
     * Used only in mode 0, where together with mSubMode it decides whether row 3 shows portfolio
     * editing.
     */
    protected boolean isPortfolioGroup = false;

    protected ViewGroup mStyleSingleRow; //决定要显示一般报价item
    protected ViewGroup mStyleMultiRow; //决定要显示多行详细资讯
    protected ViewGroup mStyleGridRow; //决定要显示多行表格
    protected ViewGroup mStyleMultiSymbolRow; //决定是否要显示多商品行情报价

    protected XIconButton mStyleSingleButton;
    protected XIconButton mStyleMultiButton;
    protected XIconButton mStyleGridButton;
    protected XIconButton mStyleMultiSymbolButton;

    protected TextView mStyleSingleText;
    protected TextView mStyleMultiText;
    protected TextView mStyleGridText;
    protected TextView mStyleMultiSymbolText;

    protected ViewGroup mRow2;//显示加入/移除自选或栏位设定
    protected ViewGroup mRow3;//显示栏位设定或编辑投资组合
    protected ViewGroup mRow4;//决定显示TQuote 呈现方式

    protected ViewGroup mAddPortfolioRow; //決定是否要显示加入投资组合文字
    protected XIconButton mAddPortfolioButton;
    protected TextView mAddPortfolioText;

    protected XIconButton mRow2IconButton;
    protected TextView mRow2Text;

    protected XIconButton mRow3IconButton;
    protected TextView mRow3Text;


    protected XIconButton mRow4IconButton;
    protected AutoFitTextView mRow4Text;

    protected RelativeLayout mRenameRow;
    protected RelativeLayout mSaveAsRow;

    /**
     * Passed to SelectGroupUtil in updateRows to decide whether some style rows are hidden.
     */
    protected SymbolNode mGroupRowData;

    //TQuote Display Mode
    protected AutoFitTextView mTQuoteModeLoopText;
    protected AutoFitTextView mTQuoteModeSpotText;
    protected TextView mTQuoteModeFutureText;

    /**
     * updateRows acts on two values: 1 gives row 2 the add or remove favorite action, 0 gives row
     * 2 field settings and row 3 portfolio editing; any other value leaves rows 2 and 3 as they
     * were.
     */
    protected int mMode;
    /**
     * Resolved once in the constructor from the colorKey attribute through the theme manager.
     */
    protected ColorPair mColorPair;
    protected int mFontIndex;

    /**
     * Row display modes in QuoteSettingView
     */
    public enum RowMode {
        SINGLE,
        MULTI,
        GRID,
        MULTI_SYMBOL,
        /**
         * updateRows has no case for this value, so a refresh in this mode leaves the style icons
         * and labels as the previous refresh set them, and no style row reports it.
         */
        SINGLE_ODD
    }

    /**
     * @param context context to inflate view
     * @param attrs   attributeSet
     */
    public QuoteSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The array must be released by the recycle call further down, after all reads; each read
        // falls back to its DEFAULT_ constant when the attribute is not set.
        TypedArray a = context.obtainStyledAttributes(attrs,
                ResourceIds.Styleable.QuoteSetting);

        mFontIndex = a.getInteger(
                ResourceIds.Styleable.QuoteSetting_fontIndex,
                DEFAULT_FONT_INDEX);

        int colorKey = a.getResourceId(
                ResourceIds.Styleable.QuoteSetting_colorKey,
                DEFAULT_COLOR_KEY);
        mColorPair = mUITheme.getUiColor(colorKey);

        mMode = a.getInteger(
                ResourceIds.Styleable.QuoteSetting_quoteMode,
                DEFAULT_QUOTE_MODE);

        mIsFavGroup = a.getBoolean(
                ResourceIds.Styleable.QuoteSetting_isFavGroup,
                DEFAULT_IS_FAV_GROUP);
        a.recycle();

        // Runs last, so the attribute fields are already set when the child views are looked up,
        // though nothing in initViews reads them.
        initViews();
    }

    /**
     * Can be called before or after the view is shown; clicks made while it is null are ignored.
     */
    public void setOnItemClickListener(Listener listener) {
        mListener = listener;
    }

    public void setQuoteMode(int mode) {
        mMode = mode;
    }

    public void setSubMode(ListType subMode) {
        mSubMode = subMode;
    }

    public void setViewMode(RowMode mode) {
        mCurrentRowMode = mode;
    }

    /**
     * The first argument is stored as mIsFavGroup and picks between the remove and add favorite
     * action on row 2, but only when mMode is 1. The second is stored and not read by updateRows.
     */
    public void setFavGroupState(boolean isQuoteGroup, boolean isGroupAddable) {
        mIsFavGroup = isQuoteGroup;
        mIsGroupAddable = isGroupAddable;
    }

    public void setGroupRowData(SymbolNode groupRowData) {
        mGroupRowData = groupRowData;
    }

    public void setTQuoteMode(TQuoteTitleView.TitleMode titleMode) {
        mTQuoteTitleMode = titleMode;
    }

    public void setPortfolioGroup(boolean flag) {
        isPortfolioGroup = flag;
    }

    public void setWarrantType(SearchType type) {
        mWarrantType = type;
    }

    /**
     * Unlike the other setters this changes the view at once and refresh never touches this row.
     * For example, false disables the row and its text and swaps in the dark gray add icon.
     */
    public void setAddPortfolioEnable(boolean enable) {
        mAddPortfolioRow.setEnabled(enable);
        mAddPortfolioButton.setIcon(enable ? ResourceIds.DrawableRes.icon_add_gray : ResourceIds.DrawableRes.icon_add_dark_gray);
        mAddPortfolioText.setEnabled(enable);
    }

    /**
     * Takes effect immediately; a later refresh can hide this row again for option or warrant
     * groups but never shows it.
     */
    public void setEnableMultiSymbolStyle(boolean enable) {
        mStyleMultiSymbolRow.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * refresh content display
     */
    public void refresh() {
        // Call after changing any of the recorded state above, since the setters alone change
        // nothing on screen.
        updateRows();
    }

    /**
     * Applies the stored mode flags to the rows. Setters only record state, so this must run after
     * them. It only hides rows it decides against and never makes them visible again, except rows 2
     * and 3 as mMode calls for and the rename and save-as rows. A view reused with different
     * state can therefore keep other rows hidden from an earlier call.
     */
    private void updateRows() {
        // Exactly one style icon gets its selected image and the matching label is selected; the
        // other three show their normal images.
        switch (mCurrentRowMode) {
            case SINGLE:
                mStyleSingleButton.setIcon(ResourceIds.DrawableRes.icon_quote_style_single_selected);
                mStyleMultiButton.setIcon(ResourceIds.DrawableRes.icon_quote_style_multi_normal);
                mStyleGridButton.setIcon(ResourceIds.DrawableRes.icon_quote_style_grid_normal);
                mStyleMultiSymbolButton.setIcon(ResourceIds.DrawableRes.icon_quote_style_multi_symbol_normal);
                setSelectedStyleText(mStyleSingleText);
                break;
            case MULTI:
                mStyleSingleButton.setIcon(ResourceIds.DrawableRes.icon_quote_style_single_normal);
                mStyleMultiButton.setIcon(ResourceIds.DrawableRes.icon_quote_style_multi_selected);
                mStyleGridButton.setIcon(ResourceIds.DrawableRes.icon_quote_style_grid_normal);
                mStyleMultiSymbolButton.setIcon(ResourceIds.DrawableRes.icon_quote_style_multi_symbol_normal);
                setSelectedStyleText(mStyleMultiText);
                break;
            case GRID:
                mStyleSingleButton.setIcon(ResourceIds.DrawableRes.icon_quote_style_single_normal);
                mStyleMultiButton.setIcon(ResourceIds.DrawableRes.icon_quote_style_multi_normal);
                mStyleGridButton.setIcon(ResourceIds.DrawableRes.icon_quote_style_grid_selected);
                mStyleMultiSymbolButton.setIcon(ResourceIds.DrawableRes.icon_quote_style_multi_symbol_normal);
                setSelectedStyleText(mStyleGridText);
                break;
            case MULTI_SYMBOL:
                mStyleSingleButton.setIcon(ResourceIds.DrawableRes.icon_quote_style_single_normal);
                mStyleMultiButton.setIcon(ResourceIds.DrawableRes.icon_quote_style_multi_normal);
                mStyleGridButton.setIcon(ResourceIds.DrawableRes.icon_quote_style_grid_normal);
                mStyleMultiSymbolButton.setIcon(ResourceIds.DrawableRes.icon_quote_style_multi_symbol_selected);
                setSelectedStyleText(mStyleMultiSymbolText);
                break;
        }

        // Each refresh replaces the row 2 and row 3 click handlers, so a row always fires the
        // action matching its current label.
        if (mMode == 1) {
            mRow2IconButton.setVisibility(VISIBLE);
            mRow2.setVisibility(VISIBLE);
            if (mIsFavGroup) {
                mRow2IconButton.setIcon(ResourceIds.DrawableRes.icon_quote_remove_fav);

                mRow2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onRemoveFavClick();
                        }
                    }
                });
                mRow2Text.setText(ResourceIds.StringResources.string_QUO_QuoteRemoveFav);
            } else {
                mRow2IconButton.setIcon(ResourceIds.DrawableRes.icon_quote_add_fav);
                mRow2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onAddFavClick();
                        }
                    }
                });
                mRow2Text.setText(ResourceIds.StringResources.string_QUO_QuoteAddFav);
            }
            // Field settings sit on row 3 here because row 2 holds the favorite action; only the
            // single style offers them.
            if (mCurrentRowMode == RowMode.SINGLE) {
                mRow3.setVisibility(VISIBLE);
                mRow3IconButton.setIcon(ResourceIds.DrawableRes.icon_quote_title_setting);
                mRow3Text.setText(ResourceIds.StringResources.string_QUO_QuoteFieldSetting);
                mRow3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onTitleQuoteClick();
                        }
                    }
                });
            } else {
                mRow3.setVisibility(GONE);
            }

        } else if (mMode == 0) {
            // In mode 0 row 2 is hidden for non-single styles and shown again for single style.
            if (mCurrentRowMode == RowMode.SINGLE) {
                mRow2.setVisibility(VISIBLE);
                mRow2IconButton.setIcon(ResourceIds.DrawableRes.icon_quote_title_setting);
                mRow2Text.setText(ResourceIds.StringResources.string_QUO_QuoteFieldSetting);
                mRow2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onTitleQuoteClick();
                        }
                    }
                });
            } else {
                mRow2.setVisibility(GONE);
            }

            // Example: a portfolio group with mSubMode INVENTORY gets row 3 hidden, and a
            // non-portfolio group gets it hidden whatever the sub mode; only a portfolio group
            // outside INVENTORY shows it.
            if(mSubMode==ListType.INVENTORY || !isPortfolioGroup){
                mRow3.setVisibility(GONE);
            } else {
                mRow3.setVisibility(VISIBLE);
            }
            // The edit portfolio content is set even when INVENTORY has just hidden row 3; for
            // non-portfolio groups row 3 keeps its earlier content, but it is hidden.
            if(isPortfolioGroup){
                mRow3IconButton.setIcon(ResourceIds.DrawableRes.icon_menu_edit_portfolio);
                mRow3Text.setText(ResourceIds.StringResources.string_POR_EditPortfolio);
                mRow3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onEditPortfolioClick();
                        }
                    }
                });
            }
        }

        // Only the label of the current title mode is left selected here.
        if (mTQuoteTitleMode!=null) {
            // All three labels are cleared first so a label selected by an earlier refresh does
            // not stay selected beside the new one.
            mTQuoteModeLoopText.setSelected(false);
            mTQuoteModeSpotText.setSelected(false);
            mTQuoteModeFutureText.setSelected(false);
            switch (mTQuoteTitleMode){
                case LOOP:
                    mTQuoteModeLoopText.setSelected(true);
                    break;
                case SPOT:
                    mTQuoteModeSpotText.setSelected(true);
                    break;
                case FUTURE:
                    mTQuoteModeFutureText.setSelected(true);
                    break;
            }
        } else {
            // No branch of updateRows makes row 4 visible again, so once hidden it stays hidden
            // for this view.
            mRow4.setVisibility(View.GONE);
        }

        // The option check comes first, so the warrant branch applies only to groups that are not
        // option groups. The warrant hiding also depends on the build flag.
        if (SelectGroupUtil.isOptionGroup(mGroupRowData)) {
            mStyleGridRow.setVisibility(GONE);
            mStyleMultiSymbolRow.setVisibility(GONE);
        } else if (SelectGroupUtil.isWarrantGroup(mGroupRowData) && AppContextHolder.getAppBuildInfo().mEnableWarrantQuote) {
            mStyleMultiRow.setVisibility(GONE);
            mStyleGridRow.setVisibility(GONE);
            mStyleMultiSymbolRow.setVisibility(GONE);
            // Hides the whole style section, not just the single row, so only the single style row
            // can remain but is not shown.
            findViewById(ResourceIds.IdRes.id_quote_setting_style).setVisibility(GONE);
        }

        // Example: with the build flag on and mWarrantType Search, both rows show; with SameBroker
        // only save as shows; with Ranking or null, or with the flag off, both are hidden.
        if (AppContextHolder.getAppBuildInfo().mEnableWarrantQuote && mWarrantType != null && mWarrantType != SearchType.Ranking) {
            // Warrant types other than Search, SameBase and SameBroker (and Ranking, handled
            // above) match no case, so both rows keep whatever visibility they had.
            switch (mWarrantType) {
                case Search:
                    mRenameRow.setVisibility(VISIBLE);
                    mSaveAsRow.setVisibility(VISIBLE);
                    break;
                case SameBase:
                case SameBroker:
                    mRenameRow.setVisibility(GONE);
                    mSaveAsRow.setVisibility(VISIBLE);
                    break;
            }
        } else {
            mRenameRow.setVisibility(GONE);
            mSaveAsRow.setVisibility(GONE);
        }
    }

    /**
     * Compares references, so the one label passed in becomes selected and the other three are
     * cleared; passing a view that is not one of these four clears all of them.
     */
    private void setSelectedStyleText(TextView textView) {
        mStyleSingleText.setSelected(textView == mStyleSingleText);
        mStyleMultiText.setSelected(textView == mStyleMultiText);
        mStyleGridText.setSelected(textView == mStyleGridText);
        mStyleMultiSymbolText.setSelected(textView == mStyleMultiSymbolText);
    }

    /**
     * Inflating with this as the root attaches the layout's children to this LinearLayout, which
     * is why the lookups below go through findViewById on this view. Each cast must match the
     * layout's actual view type or a ClassCastException is thrown here.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResourceIds.LayoutIds.layout_quote_setting_view, this);

        mStyleSingleRow = (ViewGroup) findViewById(ResourceIds.IdRes.id_quote_setting_single_row);
        mStyleMultiRow = (ViewGroup) findViewById(ResourceIds.IdRes.id_quote_setting_multi_row);
        mStyleGridRow = (ViewGroup) findViewById(ResourceIds.IdRes.id_quote_setting_grid_row);
        mStyleMultiSymbolRow = (ViewGroup) findViewById(ResourceIds.IdRes.id_quote_setting_multi_symbol_row);

        mStyleSingleButton = (XIconButton) findViewById(ResourceIds.IdRes.id_quote_mode_style_single);
        mStyleMultiButton = (XIconButton) findViewById(ResourceIds.IdRes.id_quote_mode_style_multi);
        mStyleGridButton = (XIconButton) findViewById(ResourceIds.IdRes.id_quote_mode_style_grid);
        mStyleMultiSymbolButton = (XIconButton) findViewById(ResourceIds.IdRes.id_quote_mode_style_multi_symbol);

        mStyleSingleText = (TextView) findViewById(ResourceIds.IdRes.id_quote_mode_style_single_text);
        mStyleMultiText = (TextView) findViewById(ResourceIds.IdRes.id_quote_mode_style_multi_text);
        mStyleGridText = (TextView) findViewById(ResourceIds.IdRes.id_quote_mode_style_grid_text);
        mStyleMultiSymbolText = (TextView) findViewById(ResourceIds.IdRes.id_quote_mode_style_multi_symbol_text);

        mRow2 = (ViewGroup) findViewById(ResourceIds.IdRes.id_quote_setting_row2);
        mRow3 = (ViewGroup) findViewById(ResourceIds.IdRes.id_quote_setting_row3);
        mRow4 = (ViewGroup) findViewById(ResourceIds.IdRes.id_quote_setting_row4);

        mAddPortfolioRow = (ViewGroup) findViewById(ResourceIds.IdRes.id_quote_setting_row_add_portfolio);
        mAddPortfolioButton = (XIconButton) findViewById(ResourceIds.IdRes.id_quote_setting_add_portfolio_icon_button);
        mAddPortfolioText = (TextView) findViewById(ResourceIds.IdRes.id_quote_setting_add_portfolio_text);

        mRow2IconButton = (XIconButton) findViewById(ResourceIds.IdRes.id_quote_setting_row2_icon_button);
        mRow2Text = (TextView) findViewById(ResourceIds.IdRes.id_quote_setting_row2_text);

        mRow3IconButton = (XIconButton) findViewById(ResourceIds.IdRes.id_quote_setting_row3_icon_button);
        mRow3Text = (TextView) findViewById(ResourceIds.IdRes.id_quote_setting_row3_text);

        mRow4IconButton = (XIconButton) findViewById(ResourceIds.IdRes.id_quote_setting_row4_icon_button);
        mRow4Text = (AutoFitTextView) findViewById(ResourceIds.IdRes.id_quote_setting_row4_text);

        mTQuoteModeLoopText = (AutoFitTextView) findViewById(ResourceIds.IdRes.id_quote_setting_title_mode_loop);
        mTQuoteModeSpotText = (AutoFitTextView) findViewById(ResourceIds.IdRes.id_quote_setting_title_mode_spot);
        mTQuoteModeFutureText = (TextView) findViewById(ResourceIds.IdRes.id_quote_setting_title_mode_future);

        mRenameRow = (RelativeLayout) findViewById(ResourceIds.IdRes.id_quote_setting_row_rename);
        mSaveAsRow = (RelativeLayout) findViewById(ResourceIds.IdRes.id_quote_setting_row_saveas);

        // A style click only reports the mode; mCurrentRowMode and the icons change only after
        // setViewMode and refresh.
        mStyleSingleRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRowModeSelected(RowMode.SINGLE);
                }
            }
        });
        mStyleMultiRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRowModeSelected(RowMode.MULTI);
                }
            }
        });
        mStyleGridRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRowModeSelected(RowMode.GRID);
                }
            }
        });
        mStyleMultiSymbolRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRowModeSelected(RowMode.MULTI_SYMBOL);
                }
            }
        });

        // The title mode is stored before notifying, so the next refresh selects this label even
        // if setTQuoteMode is not called; the selection does not change until then.
        mTQuoteModeLoopText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mTQuoteTitleMode=TQuoteTitleView.TitleMode.LOOP;
                if (mListener != null) {
                    mListener.onTQuoteTitleDisplayClick(TQuoteTitleView.TitleMode.LOOP);
                }
            }
        });

        mTQuoteModeSpotText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mTQuoteTitleMode=TQuoteTitleView.TitleMode.SPOT;
                if (mListener != null) {
                    mListener.onTQuoteTitleDisplayClick(TQuoteTitleView.TitleMode.SPOT);
                }
            }
        });

        mTQuoteModeFutureText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mTQuoteTitleMode=TQuoteTitleView.TitleMode.FUTURE;
                if (mListener != null) {
                    mListener.onTQuoteTitleDisplayClick(TQuoteTitleView.TitleMode.FUTURE);
                }
            }
        });

        // Shown only through updateRows' warrant logic, so whether a click can reach here depends
        // on mWarrantType and the build flag.
        mRenameRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRename();
                }
            }
        });

        mSaveAsRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSaveAs();
                }
            }
        });

        // Clicks still reach this handler after setAddPortfolioEnable(false) only if the row's
        // disabled state does not block them; the handler itself does not check the enabled flag.
        mAddPortfolioRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAddPortfolio();
                }
            }
        });
    }


    /**
     * Every callback is invoked only from a click handler in initViews or updateRows, and only
     * while a listener is set; none is called during refresh itself.
     */
    public interface Listener {
        /**
         * Called when add favorite button clicked
         */
        void onAddFavClick();

        /**
         * Called when remove favorite button clicked
         */
        void onRemoveFavClick();

        /**
         * Called when Title Quote button clicked
         */
        void onTitleQuoteClick();

        /**
         * Called when style mode selected
         *
         * @param mode selected mode
         */
        void onRowModeSelected(RowMode mode);

        /**
         * Called when add portfolio clicked
         */
        void onAddPortfolio();

        /**
         * Called when edit portfolio clicked
         */
        void onEditPortfolioClick();

        /**
         * Called when rename clicked
         */
        void onRename();

        /**
         * Called when Save As clicked
         */
        void onSaveAs();

        /**
         * Called when TQuote title display mode clicked
         */
        void onTQuoteTitleDisplayClick(TQuoteTitleView.TitleMode titleMode);
    }
}

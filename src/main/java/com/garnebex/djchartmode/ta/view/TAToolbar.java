/*
 * Builds a chart-period toolbar. It has day, week and month radio buttons in a DJRadioGroup, a
 * minute button that opens a dialog list of six minute choices, an adjust toggle that switches
 * day/week/month between plain and adjusted PeriodType codes, and main/sub chart setting buttons.
 * The constructor reads size attributes, builds gradient backgrounds in code, inflates the layout
 * and registers for configuration changes. All handlers share mCurrentSelectedTAFreq and report it
 * through OnToolbarItemClickListener.onItemClick. setSelectedFreq is the only place that creates
 * mMinTableAdapter and attaches the radio group listener, so it must run before the minute button
 * is tapped, and release() undoes the registrations.
 */
package com.garnebex.djchartmode.ta.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable.ShaderFactory;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garnebex.res.R;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.base.callbacks.ConfigurationCallbacks;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DensityUtils;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.svc.symbol.taparam.TAParamPrefence;
import com.garnebex.djcoreview.ta.PeriodType;
import com.garnebex.djcoreview.ta.param.FrequencyLabels;
import com.garnebex.djcoreview.widget.chekablebutton.CheckedChangeListener;
import com.garnebex.djcoreview.widget.chekablebutton.CheckedUIFontTextView;
import com.garnebex.djcoreview.widget.chekablebutton.DJCheckImageView;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.chekablebutton.DJToolbarRadioButton;
import com.garnebex.djcoreview.widget.dialog.DialogTracker;
import com.garnebex.djcoreview.widget.imageview.XImageView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens for configuration changes to flip the minute arrow and close the dialog. Acts as the
 * radio group's checked listener, but is attached only in setSelectedFreq, not in the constructor.
 */
public class TAToolbar extends LinearLayout implements ConfigurationCallbacks.ConfigurationListener,
        DJRadioGroup.OnCheckedChangedListener {
    
    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Callback for the host. onItemClick receives a PeriodType code: a minute code, or a plain or
     * adjusted day/week/month code.
     */
    public static interface OnToolbarItemClickListener {
        void onItemClick(int freq);

        void onMainChartSettingClick();

        void onSubChartSettingClick();
    }

    /**
     * Static ThemeManager singleton shared by every instance; supplies font heights, colours and
     * UI strings.
     */
    private static ThemeManager mUITheme = ThemeManager.getInstance();

    // Constants
    protected static final String DEFAULT_MINUTE_UNIT = "分";
    /**
     * Not final: onConfigurationChanged rewrites it to the landscape or portrait arrow, and
     * because it is static the change applies to every toolbar instance.
     */
    protected static String DEFAULT_MINUTE_SUFFIX = "▲";
    protected static final String TA_FREQ_MIN_1 = "1";
    protected static final String TA_FREQ_MIN_5 = "5";
    protected static final String TA_FREQ_MIN_10 = "10";
    protected static final String TA_FREQ_MIN_15 = "15";
    protected static final String TA_FREQ_MIN_30 = "30";
    protected static final String TA_FREQ_MIN_60 = "60";
    /**
     * Array order is the contract between toFreqCode (codes 1 to 6), the dialog list positions (0
     * to 5) and toMinuteIndex; for example "15" sits at index 3 and maps to code 4.
     */
    protected static final String[] DATASET_MINUTES = { TA_FREQ_MIN_1,
            TA_FREQ_MIN_5, TA_FREQ_MIN_10, TA_FREQ_MIN_15, TA_FREQ_MIN_30,
            TA_FREQ_MIN_60
    };

    /**
     * Toolbar row height is the theme font height times this factor, and the adjust button width
     * is twice that row height.
     */
    protected static final float DEFAULT_LINE_NUM = 1.5f;
    protected static final int DEFAULT_FONT_INDEX = 0;
    /**
     * Row height factor for items in the minute dialog list.
     */
    protected static final float DEFAULT_FREQ_MIN_DIALOG_LINENUM = 2;

    // Variables
    protected AlertDialog       mAlertDialog;
    /**
     * Null until setOnToolbarItemClickListener is called; release() sets it back to null.
     */
    protected OnToolbarItemClickListener mListener;
    protected LinearLayout mHorizontaRightDock;
    protected View              mHorizontalBar;
    protected UIFontTextView    mMainChartButton;
    protected UIFontTextView    mSubChartButton;
    protected DJRadioGroup mFreqGroup; // toolbar freq radiogroup
    protected CheckedUIFontTextView mFreqMinButton;
    protected DJToolbarRadioButton mFreqDayButton;
    protected DJToolbarRadioButton mFreqWeekButton;
    protected DJToolbarRadioButton mFreqMonthButton;
    protected DJCheckImageView mAdjButton;
    protected MinuteTableAdapter mMinTableAdapter;
    /**
     * PeriodType code last chosen by any control; every path that notifies the listener sends this
     * value.
     */
    protected int               mCurrentSelectedTAFreq = PeriodType.Min_1;
    /**
     * Four separate drawables, indexed 0 day, 1 week, 2 month, 3 minute, because one Drawable
     * instance tracks one state and one callback and cannot serve several views.
     */
    protected Drawable[]        mTempDefaultRadioDrawable = new Drawable[4];
    protected Drawable[]        mTempAdjRadioDrawable = new Drawable[4];
    /**
     * Holds only a default state, so the adjust button shows the same background whether it is
     * checked or not.
     */
    protected Drawable          mTempAdjButtonDrawable;
    protected int               mFontIndex;
    protected float             mLineNum;

    public TAToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads the fontIndex and lineNum XML attributes, falling back to 0 and 1.5; the
        // TypedArray must be recycled once the values are read.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TAToolbar);
        mFontIndex = a.getInteger(
                R.styleable.TAToolbar_fontIndex,
                DEFAULT_FONT_INDEX);
        mLineNum = a.getFloat(
                R.styleable.TAToolbar_lineNum,
                DEFAULT_LINE_NUM);
        a.recycle();

        // Drawables are built before initViews because initAdjButton and updateRadioDrawables
        // assign them as backgrounds.
        initDefaultRadioDrawables();
        initAdjRadioDrawables();
        initViews();
    }

    private void initDefaultRadioDrawables() {
        // Each slot gets freshly created checked and unchecked layers, so no layer is shared
        // between buttons.
        for (int i = 0; i < mTempDefaultRadioDrawable.length; i++) {
            StateListDrawable rd = new StateListDrawable();
            rd.addState(new int[] { android.R.attr.state_checked },
                    createCheckedDefaultDrawable());

            rd.addState(new int[] {}, createUncheckedDefaultDrawable());

            mTempDefaultRadioDrawable[i] = rd;
        }
        
        // Adjust-button background built from the unchecked default look only.
        StateListDrawable rd = new StateListDrawable();
        rd.addState(new int[] {}, createUncheckedDefaultDrawable());
        
        mTempAdjButtonDrawable = rd;
    }

    private Drawable createCheckedDefaultDrawable() {
        // Edge strip width: one unit scaled by the display density through DensityUtils, truncated
        // to whole pixels.
        final int offset = (int) DensityUtils.scaleByDensity(1, ThemeManager.getInstance()
                .getDisplayMetrics().densityDpi);

        // The divider fills the whole bounds; the gradient face is inset by offset on both sides,
        // so the divider's two edge strips stay visible.
        Drawable divider = createDividerDrawable(offset);

        ShaderFactory sf = new ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // The vertical gradient spans exactly 0 to height, so the REPEAT tile mode never
                // repeats inside the drawable's bounds.
                LinearGradient linear = new LinearGradient(0, 0, 0, height,
                        new int[] { 
                        Color.parseColor("#ff133046"),
                        Color.parseColor("#FF137085"),
                        Color.parseColor("#ff134e69"),
                        Color.parseColor("#ff131517") }, new float[] { 0,
                                0.15f, 0.55f, 1 }, TileMode.REPEAT);
                return linear;
            }
        };

        // PaintDrawable calls the ShaderFactory with its current size, so the gradient stretches
        // with the button height.
        PaintDrawable p = new PaintDrawable();
        p.setShape(new RectShape());
        p.setShaderFactory(sf);

        Drawable[] drawLayer = { divider, p };
        LayerDrawable backLayer = new LayerDrawable(drawLayer);

        // Layer 0 (divider) covers the full bounds; layer 1 leaves offset pixels uncovered at left
        // and right.
        backLayer.setLayerInset(0, 0, 0, 0, 0);
        backLayer.setLayerInset(1, offset, 0, offset, 0);

        return backLayer;
    }

    /**
     * Same layering as the default set; only the checked gradient differs, and the unchecked look
     * matches the default unchecked look.
     */
    private void initAdjRadioDrawables() {
        for (int i = 0; i < mTempAdjRadioDrawable.length; i++) {
            StateListDrawable rd = new StateListDrawable();
            rd.addState(new int[] { android.R.attr.state_checked },
                    createCheckedAdjDrawable());

            rd.addState(new int[] {}, createUncheckedAdjDrawable());

            mTempAdjRadioDrawable[i] = rd;
        }
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // rootView
        View rootView = inflater.inflate(R.layout.layout_ta_toolbar, null);
        // For example, a font height of 20 px with lineNum 1.5 gives a 30 px row.
        int itemH = (int) (mUITheme.getFont(mFontIndex).fontHeight * mLineNum);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, itemH);
        rootView.setLayoutParams(params);
        // The layout was inflated with a null root, so its params are set by hand before it is
        // added as this view's child; the findViewById lookups below then search this child.
        this.addView(rootView, rootView.getLayoutParams());

        // adj button
        initAdjButton();
        
        // trends bar
        mHorizontalBar = this.findViewById(R.id.horizontal_bar);

        // rightDock
        mHorizontaRightDock = (LinearLayout) this
                .findViewById(R.id.temp_horizontal_dock);

        // items
        mMainChartButton = (UIFontTextView) findViewById(R.id.id_ta_setting_main);

        mSubChartButton = (UIFontTextView) findViewById(R.id.id_ta_setting_sub);

        mFreqGroup = (DJRadioGroup) findViewById(R.id.id_ta_freq_radio_group);
        mFreqDayButton = (DJToolbarRadioButton) findViewById(R.id.id_ta_freq_radio_day);
        mFreqWeekButton = (DJToolbarRadioButton) findViewById(R.id.id_ta_freq_radio_week);
        mFreqMonthButton = (DJToolbarRadioButton) findViewById(R.id.id_ta_freq_radio_month);
        mFreqMinButton = (CheckedUIFontTextView) findViewById(R.id.id_ta_freq_radio_minute);

        // init items
        mFreqMinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(v);
            }

            // If day, week or month is checked, a tap switches straight to the last-focused minute
            // without a dialog; if the minute button is already the selection, the tap opens the
            // minute picker instead.
            private void handleClick(View v) {
                boolean isCheckingOtherFreqs = mFreqDayButton.isChecked()
                        || mFreqWeekButton.isChecked()
                        || mFreqMonthButton.isChecked();

                // Checks the minute button and clears the day/week/month group, keeping the two
                // selection mechanisms mutually exclusive.
                mFreqMinButton.setChecked(true);
                mFreqGroup.clearCheck();

                if (isCheckingOtherFreqs) {
                    // Relies on mMinTableAdapter, which exists only after setSelectedFreq. For
                    // example, focus 2 gives "10" and code 3.
                    int focusPos = mMinTableAdapter.getFocusPosition();
                    String name = DATASET_MINUTES[focusPos];
                    mCurrentSelectedTAFreq = toFreqCode(name);
                    if (mListener != null) {
                        mListener.onItemClick(mCurrentSelectedTAFreq);
                    }
                } else {

                    // Prevents a second picker from opening over a visible one.
                    if (mAlertDialog != null && mAlertDialog.isShowing()) {
                        return;
                    }

                    View contentView = null;
                    LayoutInflater mInflater = (LayoutInflater) TAToolbar.this
                            .getContext().getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated against this view for layout params but not attached to it; the
                    // dialog owns the view.
                    contentView = mInflater.inflate(
                            R.layout.layout_ta_toolbar_min_dialog,
                            TAToolbar.this, false);

                    AlertDialog.Builder builder = new AlertDialog.Builder(TAToolbar.this
                            .getContext());
                    builder.setView(contentView);
                    // A new dialog replaces the reference each time the picker opens; the Cancel
                    // and item handlers dismiss whichever dialog is current.
                    mAlertDialog = builder.create();

                    Button btnCancel = (Button) contentView
                            .findViewById(R.id.id_ta_min_table_cancel_button);
                    // Cancel text colour comes from the foreground half of a theme colour pair.
                    ColorPair button = mUITheme
                            .getUiColor(R.color.color_GEN_BackgroundLogoutTimeRow);
                    String cancelString = ThemeManager.getInstance()
                            .getUIText(R.string.string_UIT_Cancel);
                    btnCancel.setText(cancelString);
                    btnCancel.setTextColor(button.foreground);
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAlertDialog.dismiss();
                        }
                    });

                    ListView listView = (ListView) contentView
                            .findViewById(R.id.id_ta_toolbar_minute_table);
                    // The same adapter instance is reused across dialogs, so its focus position
                    // persists; setSelection scrolls the list to that row.
                    listView.setAdapter(mMinTableAdapter);
                    listView.setSelection(mMinTableAdapter.getFocusPosition());

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                int pos, long id) {

                            // pos indexes DATASET_MINUTES directly because the adapter lists the
                            // array in the same order.
                            String name = DATASET_MINUTES[pos];
                            mCurrentSelectedTAFreq = toFreqCode(name);

                            if (mListener != null) {
                                mListener.onItemClick(mCurrentSelectedTAFreq);
                            }

                            // Stores the focus so the next dialog shows the checkmark on this row.
                            // The button label becomes, for example, "30" + unit + current arrow.
                            mMinTableAdapter.setFocusPosition(pos);
                            mFreqMinButton.setText(name + DEFAULT_MINUTE_UNIT + DEFAULT_MINUTE_SUFFIX);
                            mAlertDialog.dismiss();

                        }
                    });

                    // Tapping outside the dialog closes it without changing the selection.
                    mAlertDialog.setCanceledOnTouchOutside(true);
                    DialogTracker.show(mAlertDialog, null);

                }
            }
        });

        mMainChartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onMainChartSettingClick();
            }
        });

        mSubChartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSubChartSettingClick();
            }
        });
        
        // Runs after initAdjButton because updateRadioDrawables reads mAdjButton's checked state.
        initDockBackground();
        
        updateRadioDrawables();
        
        // Registers with a static callback registry; release() removes this view again.
        ConfigurationCallbacks.addListener(this);
    }

    /**
     * Gives the three radio buttons and the minute button the adjusted (blue) or default (teal)
     * checked look, depending on the adjust toggle.
     */
    private void updateRadioDrawables() {
        if (mAdjButton.isChecked()) {
            ViewUtils.setBackground(mFreqDayButton, mTempAdjRadioDrawable[0]);
            ViewUtils.setBackground(mFreqWeekButton, mTempAdjRadioDrawable[1]);
            ViewUtils.setBackground(mFreqMonthButton, mTempAdjRadioDrawable[2]);
            ViewUtils.setBackground(mFreqMinButton, mTempAdjRadioDrawable[3]);
        } else {
            ViewUtils.setBackground(mFreqDayButton, mTempDefaultRadioDrawable[0]);
            ViewUtils.setBackground(mFreqWeekButton, mTempDefaultRadioDrawable[1]);
            ViewUtils.setBackground(mFreqMonthButton, mTempDefaultRadioDrawable[2]);
            ViewUtils.setBackground(mFreqMinButton, mTempDefaultRadioDrawable[3]);
        }
    }
    
    /**
     * Dark vertical gradient for the right dock; the last two stops share one colour, so the
     * bottom 35% is flat.
     */
    private void initDockBackground() {
        ShaderFactory sf = new ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                LinearGradient linear = new LinearGradient(0, 0, 0, height,
                        new int[] { 
                        Color.parseColor("#ff131313"),
                        Color.parseColor("#ff262626"),
                        Color.parseColor("#ff262626"),
                         }, 
                        new float[] { 0, 0.65f, 1 }, TileMode.REPEAT);
                return linear;
            }
        };

        PaintDrawable p = new PaintDrawable();
        p.setShape(new RectShape());
        p.setShaderFactory(sf);
        
        ViewUtils.setBackground(mHorizontaRightDock, p);
    }

    private void initAdjButton() {
        mAdjButton = (DJCheckImageView) findViewById(R.id.id_ta_return);
        // Width is twice the toolbar row height; for example, a 30 px row gives 60 px.
        mAdjButton.getLayoutParams().width = (int)(mUITheme.getFont(mFontIndex).fontHeight * mLineNum * 2);
        
        // On toggle this listener refreshes backgrounds and labels, then flips the current
        // day/week/month code between its plain and adjusted form. A minute selection is left
        // unchanged and is not reported.
        mAdjButton
                .setOnCheckChangeListener(new CheckedChangeListener() {
                    @Override
                    public boolean onCheckedChanged(View v, boolean isChecked) {

                        updateRadioDrawables();
                        updateFreqLabels(mAdjButton.isChecked());
                        
                        // swap day/week/month codes (7/8/9) with their adjusted counterparts (10/11/12)
                        if (!PeriodType.isMinutePeriod(mCurrentSelectedTAFreq)) {
                            // The code is flipped rather than derived from isChecked, so it stays
                            // correct only while mCurrentSelectedTAFreq agrees with the toggle's
                            // previous state; for example, Day becomes AdjDay.
                            if (mCurrentSelectedTAFreq == PeriodType.Day) {
                                mCurrentSelectedTAFreq = PeriodType.AdjDay;
                            } else if (mCurrentSelectedTAFreq == PeriodType.AdjDay) {
                                mCurrentSelectedTAFreq = PeriodType.Day;
                            } else if (mCurrentSelectedTAFreq == PeriodType.Week) {
                                mCurrentSelectedTAFreq = PeriodType.AdjWeek;
                            } else if (mCurrentSelectedTAFreq == PeriodType.AdjWeek) {
                                mCurrentSelectedTAFreq = PeriodType.Week;
                            } else if (mCurrentSelectedTAFreq == PeriodType.Month) {
                                mCurrentSelectedTAFreq = PeriodType.AdjMonth;
                            } else if (mCurrentSelectedTAFreq == PeriodType.AdjMonth) {
                                mCurrentSelectedTAFreq = PeriodType.Month;
                            }
                            
                            // Only non-minute selections reach this call, because a toggle changes
                            // nothing for minute codes.
                            if (mListener != null) {
                                mListener.onItemClick(mCurrentSelectedTAFreq);
                            }
                        }

                        return true;
                    }
                });

        ViewUtils.setBackground(mAdjButton, mTempAdjButtonDrawable);
    }

    /**
     * Checked adjusted look: the same divider-plus-inset layering with a blue gradient. Layer 0
     * keeps its default zero insets.
     */
    private Drawable createCheckedAdjDrawable() {
        final int offset = (int) DensityUtils.scaleByDensity(1, ThemeManager.getInstance()
                .getDisplayMetrics().densityDpi);

        Drawable divider = createDividerDrawable(offset);

        Drawable[] drawLayer = new Drawable[2];

        ShaderFactory sf = new ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                LinearGradient linear = new LinearGradient(0, 0, 0, height,
                        new int[] {
                                Color.parseColor("#FF0e2565"),
                                Color.parseColor("#FF015dbe"),
                                Color.parseColor("#FF0f3b8a"),
                                Color.parseColor("#FF131517") }, new float[] { 0, 0.25f, 0.55f,
                        1 }, TileMode.REPEAT);
                return linear;
            }
        };

        PaintDrawable p = new PaintDrawable();
        p.setShape(new RectShape());
        p.setShaderFactory(sf);

        drawLayer[0] = divider;
        drawLayer[1] = p;
        LayerDrawable backLayer = new LayerDrawable(drawLayer);

        backLayer.setLayerInset(1, offset, 0, offset, 0);

        return backLayer;
    }

    /**
     * Its gradient stops and colours are identical to createUncheckedDefaultDrawable, so unchecked
     * buttons look the same in both modes.
     */
    private Drawable createUncheckedAdjDrawable() {
        final int offset = (int) DensityUtils.scaleByDensity(1, ThemeManager.getInstance()
                .getDisplayMetrics().densityDpi);

        Drawable[] drawLayer = new Drawable[2];

        Drawable divider = createDividerDrawable(offset);

        ShaderFactory sf = new ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // The first two stops share a colour, giving a flat top band of 7% of the height
                // before it darkens to black at 75% and lightens near the bottom.
                LinearGradient linear = new LinearGradient(0, 0, 0, height,
                        new int[] { 
                                Color.parseColor("#ff262627"),
                                Color.parseColor("#ff262627"),
                                Color.parseColor("#ff000000"),
                                Color.parseColor("#ff4f4f4f"),
                                Color.parseColor("#ff4f4f4f") }, 
                        new float[] {0, 0.07f, 0.75f, 0.97f, 1},
                        TileMode.REPEAT);
                return linear;
            }
        };

        PaintDrawable p = new PaintDrawable();
        p.setShape(new RectShape());
        p.setShaderFactory(sf);

        drawLayer[0] = divider;
        drawLayer[1] = p;
        LayerDrawable backLayer = new LayerDrawable(drawLayer);

        backLayer.setLayerInset(1, offset, 0, offset, 0);

        return backLayer;
    }

    private Drawable createUncheckedDefaultDrawable() {
        final int offset = (int) DensityUtils.scaleByDensity(1, ThemeManager.getInstance()
                .getDisplayMetrics().densityDpi);

        Drawable divider = createDividerDrawable(offset);

        ShaderFactory sf = new ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                LinearGradient linear = new LinearGradient(0, 0, 0, height,
                        new int[] { 
                        Color.parseColor("#ff262627"),
                        Color.parseColor("#ff262627"),
                        Color.parseColor("#ff000000"),
                        Color.parseColor("#ff4f4f4f"),
                        Color.parseColor("#ff4f4f4f") }, new float[] { 0, 0.07f, 0.75f, 0.97f,
                                1 }, TileMode.REPEAT);
                return linear;
            }
        };

        PaintDrawable p = new PaintDrawable();
        p.setShape(new RectShape());
        p.setShaderFactory(sf);

        Drawable[] drawLayer = { divider, p };
        LayerDrawable backLayer = new LayerDrawable(drawLayer);

        backLayer.setLayerInset(0, 0, 0, 0, 0);
        backLayer.setLayerInset(1, offset, 0, offset, 0);

        return backLayer;
    }

    /**
     * Builds two gradient strips. p1 covers [0, w-offset] and p2, drawn above it, covers [offset,
     * w], so p1 shows only at the far left. With w=100 and offset=2 under a face inset to 2..98,
     * the lighter p1 shows at 0..2 and the darker p2 at 98..100.
     */
    private Drawable createDividerDrawable(final int offset) {
        ShaderFactory sf = new ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                LinearGradient linear = new LinearGradient(0, 0, 0, height, new int[] {
                        Color.parseColor("#ff262627"),
                        Color.parseColor("#ff7a7a7a"),
                }, new float[] {
                        0, 1 }, TileMode.REPEAT);
                return linear;
            }
        };

        PaintDrawable p1 = new PaintDrawable();
        p1.setShape(new RectShape());
        p1.setShaderFactory(sf);

        ShaderFactory sf1 = new ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                LinearGradient linear = new LinearGradient(0, 0, 0, height, new int[] {
                        Color.parseColor("#ff262627"),
                        Color.parseColor("#ff000000"),
                }, new float[] {
                        0, 1 }, TileMode.REPEAT);
                return linear;
            }
        };

        PaintDrawable p2 = new PaintDrawable();
        p2.setShape(new RectShape());
        p2.setShaderFactory(sf1);

        Drawable[] drawLayer = { p1, p2 };
        LayerDrawable backLayer = new LayerDrawable(drawLayer);
        backLayer.setLayerInset(0, 0, 0, offset, 0);
        backLayer.setLayerInset(1, offset, 0, 0, 0);

        return backLayer;
    }

    /**
     * The ArrayAdapter is built with no items; getCount and getView are overridden to read
     * mDataSet, so the base list stays unused.
     */
    private class MinuteTableAdapter extends ArrayAdapter<String> {

        protected int               mLayoutResource;
        /**
         * The field initializer reads the stored minute preference; for example, a stored 3 gives
         * index 2, the "10" row.
         */
        protected int               mCurrentFocusPosition = toMinuteIndex(
        								TAParamPrefence.getInstance().getMinFreq());
        protected String[]          mDataSet;

        public MinuteTableAdapter(final Context context, final int layoutResource,
                final String[] dataSet) {
            super(context, layoutResource, 0);

            mLayoutResource = layoutResource;
            mDataSet = dataSet;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            String name = mDataSet[position];

            MinuteViewHolder holder;

            // A new row view gets a fixed height and a holder stored in its tag; recycled rows
            // reuse that holder instead of looking up child views again.
            if (convertView == null) {

                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(mLayoutResource, parent, false);

                // For example, a font height of 20 px gives 40 px rows.
                int itemH = (int) (mUITheme.getFont(mFontIndex).fontHeight * DEFAULT_FREQ_MIN_DIALOG_LINENUM);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        itemH);
                convertView.setLayoutParams(params);

                // Create holder if it is not initialized.
                holder = new MinuteViewHolder(convertView);
                // Set holder as tag of convertView for fast reuse
                convertView.setTag(holder);

            } else {
                // Retrieve holder from convertView to avoid fetching view
                // repeatedly.
                holder = (MinuteViewHolder) convertView.getTag();
            }

            // Mark the holder as focused if it is the current position.
            if (position == mCurrentFocusPosition) {
                // The flag must be set before setMinuteLabel, which reads it to decide whether the
                // checkmark shows.
                holder.setFocused(true);
            } else {
                holder.setFocused(false);
            }

            holder.setMinuteLabel(name);

            return convertView;
        }

        @Override
        public int getCount() {
            // Row count comes from the data array, not from the empty base list.
            return mDataSet.length;
        }

        public void setFocusPosition(int position) {
            mCurrentFocusPosition = position;
        }

        public int getFocusPosition() {
            return mCurrentFocusPosition;
        }
    }

    /**
     * Caches one row's label and checkmark views and whether that row is the focused one.
     */
    private class MinuteViewHolder {
        protected View mView;
        protected TextView mName;
        protected XImageView mCheckedImg;
        protected boolean mIsCurrentFocusPosition;

        public MinuteViewHolder(View view) {
            mView = view;

            mName = (TextView) mView.findViewById(R.id.id_minute_label);
            mCheckedImg = (XImageView) mView.findViewById(R.id.id_minute_select);
        }

        /**
         * Set the label to a minute choice
         */
        public void setMinuteLabel(String name) {
            // A null name leaves the row as it was, including its checkmark.
            if (name != null) {
                if (mIsCurrentFocusPosition) {
                    mCheckedImg.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the checkmark's space, so labels stay
                    // aligned across rows.
                    mCheckedImg.setVisibility(View.INVISIBLE);
                }

                mName.setText(name + DEFAULT_MINUTE_UNIT);

            }

        }

        public void setFocused(boolean b) {
            mIsCurrentFocusPosition = b;
        }
    }

    /**
     * Switches the three radio labels between the adjusted and plain string keys.
     */
    private void updateFreqLabels(boolean isAdj) {
        if (isAdj) {
            mFreqDayButton.setTimeTextKey(R.string.string_TAT_FreqAdjDay);
            mFreqWeekButton.setTimeTextKey(R.string.string_TAT_FreqAdjWeek);
            mFreqMonthButton.setTimeTextKey(R.string.string_TAT_FreqAdjMonth);
        } else {
            mFreqDayButton.setTimeTextKey(R.string.string_TAT_FreqDay);
            mFreqWeekButton.setTimeTextKey(R.string.string_TAT_FreqWeek);
            mFreqMonthButton.setTimeTextKey(R.string.string_TAT_FreqMonth);
        }
    }

    /**
     * Returns 1 to 6 following the order of DATASET_MINUTES; any other string yields 0.
     */
    private int toFreqCode(String freqName) {
        if (freqName.equals(TA_FREQ_MIN_1)) {
            return 1;
        } else if (freqName.equals(TA_FREQ_MIN_5)) {
            return 2;
        } else if (freqName.equals(TA_FREQ_MIN_10)) {
            return 3;
        } else if (freqName.equals(TA_FREQ_MIN_15)) {
            return 4;
        } else if (freqName.equals(TA_FREQ_MIN_30)) {
            return 5;
        } else if (freqName.equals(TA_FREQ_MIN_60)) {
            return 6;
        } else {
            return 0;
        }
    }
    
    // input 1-6 return 0-5
    private int toMinuteIndex(int min) {
        // setSelectedFreq passes a frequency code here as well, so minute codes are taken to be 1
        // to 6, matching toFreqCode.
        return min - 1;
    }

    /**
     * Clears the adjust toggle and checks the plain day button.
     */
    public void resetSelection() {
        mAdjButton.setChecked(false);
        mFreqDayButton.setChecked(true);
    }

    /**
     * Syncs the toolbar to an externally chosen code. It sets the adjust toggle, attaches the
     * radio listener, creates a fresh minute adapter and checks the matching control. The listener
     * is called here only for minute codes.
     */
    public void setSelectedFreq(int freq, boolean isDayWeekMonthFreqEnabled) {
        
        // When day/week/month is disabled, the adjust toggle also stops responding to taps.
        this.mAdjButton.setClickable(isDayWeekMonthFreqEnabled);

        // fall back from adjusted day/week/month to the plain codes
        if (!isDayWeekMonthFreqEnabled) {
            // For example, AdjWeek is reduced to Week when the adjusted periods are disabled.
            if (freq == PeriodType.AdjDay) {
                freq = PeriodType.Day;
            } else if (freq == PeriodType.AdjWeek) {
                freq = PeriodType.Week;
            } else if (freq == PeriodType.AdjMonth) {
                freq = PeriodType.Month;
            }
        }

        // For a minute code the toggle stays checked only if it was already checked and adjustment
        // is allowed; otherwise it follows whether the code is an adjusted period.
        if (PeriodType.isMinutePeriod(freq)) {
            mAdjButton.setChecked(isDayWeekMonthFreqEnabled
                    && mAdjButton.isChecked());
        } else {
            mAdjButton.setChecked(PeriodType.isAdjustedPeriod(freq));
        }
        // Attached here, so day/week/month changes made before the first call are not reported.
        mFreqGroup.setOnCheckedChangedListener(this);

        mCurrentSelectedTAFreq = freq;

        // Each call builds a new adapter whose focus starts from the stored preference and is
        // overridden below for minute codes.
        mMinTableAdapter = new MinuteTableAdapter(getContext(),
                R.layout.layout_ta_toolbar_min_dialog_item, DATASET_MINUTES);
        int radioId = freqToRadioId(freq);
        if (radioId == R.id.id_ta_freq_radio_minute) {
            // Index 0 is used when FrequencyLabels rejects the code; for example, a valid code 5
            // gives its label plus the arrow and index 4.
            int minIndex = 0;
            if (FrequencyLabels.isValidFrequency(freq)) {
                mFreqMinButton.setText(FrequencyLabels.frequencyLabel(freq)
                        + DEFAULT_MINUTE_SUFFIX);
                minIndex = toMinuteIndex(freq);
            }

            mMinTableAdapter.setFocusPosition(minIndex);
            mFreqMinButton.setChecked(true);
            mFreqGroup.clearCheck();

            // Only this branch calls the listener directly; for day/week/month, the check below
            // goes to the group, whose handler is onCheckedChanged2.
            if (mListener != null) {
                mListener.onItemClick(mCurrentSelectedTAFreq);
            }
        } else {
            // The minute button still shows the stored preferred minute, unchecked, so a later tap
            // knows what to offer.
            int min = TAParamPrefence.getInstance().getMinFreq();
            mFreqMinButton.setText(FrequencyLabels.frequencyLabel(min) + DEFAULT_MINUTE_SUFFIX);
            mFreqMinButton.setChecked(false);
            mFreqGroup.check(radioId);
        }
        
        // Runs last so the labels match the toggle state set above.
        updateFreqLabels(mAdjButton.isChecked());
    }

    public void setOnToolbarItemClickListener(OnToolbarItemClickListener listener) {
        mListener = listener;

    }

    /**
     * Plain and adjusted codes share a button; an unrecognised code returns 0, which matches no
     * branch in setSelectedFreq and is passed to mFreqGroup.check.
     */
    private int freqToRadioId(int freq) {
        if (freq == PeriodType.Day || freq == PeriodType.AdjDay) {
            return R.id.id_ta_freq_radio_day;
        } else if (freq == PeriodType.Week || freq == PeriodType.AdjWeek) {
            return R.id.id_ta_freq_radio_week;
        } else if (freq == PeriodType.Month || freq == PeriodType.AdjMonth) {
            return R.id.id_ta_freq_radio_month;
        } else if (PeriodType.isMinutePeriod(freq)) {
            return R.id.id_ta_freq_radio_minute;
        } else {
            return 0;
        }
    }

    /**
     * Swaps the minute label's arrow by orientation: landscape gets the down arrow, portrait the
     * up arrow, so "15分▲" becomes "15分▼" in landscape. Nothing changes if the label has no arrow.
     * Any other orientation sets the suffix to empty, which removes the arrow and clears the
     * shared static suffix.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        final String DEFAULT_MINUTE_TRIANGLEDOWN_SUFFIX = "▼";
        final String DEFAULT_MINUTE_TRIANGLEUP_SUFFIX = "▲";
        
        String curText = mFreqMinButton.getText().toString();
        String curSuffix = "";
        if (curText.contains(DEFAULT_MINUTE_TRIANGLEDOWN_SUFFIX)) {
            curSuffix = DEFAULT_MINUTE_TRIANGLEDOWN_SUFFIX;
        } else if (curText.contains(DEFAULT_MINUTE_TRIANGLEUP_SUFFIX)) {
            curSuffix = DEFAULT_MINUTE_TRIANGLEUP_SUFFIX;
        }
        
        String newSuffix = "";

        
        if (newConfig != null && !curSuffix.isEmpty()) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                newSuffix = DEFAULT_MINUTE_TRIANGLEDOWN_SUFFIX;
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                newSuffix = DEFAULT_MINUTE_TRIANGLEUP_SUFFIX;
            }

            DEFAULT_MINUTE_SUFFIX = newSuffix;
            mFreqMinButton.setText(curText.replace(curSuffix, newSuffix));
        }

        // dialog close when onConfigChange
        if(mAlertDialog != null) {
            // The reference is kept, but once dismissed isShowing is false, so the next tap opens
            // a new picker.
            mAlertDialog.dismiss();
        }
        
    }

    /**
     * Any checked day/week/month unchecks the minute button, then the checked id and the adjust
     * state choose the code. The listener is called on every invocation; if no id matched, the
     * previous code is sent again.
     */
    @Override
    public void onCheckedChanged2(View group, int checkedId) {
        if(mFreqDayButton.isChecked() ||
                mFreqWeekButton.isChecked() ||
                mFreqMonthButton.isChecked()) {
            mFreqMinButton.setChecked(false);
        }
        
        if (checkedId == R.id.id_ta_freq_radio_day) {
            if (mFreqDayButton.isChecked()) {
                if (mAdjButton.isChecked()) {
                    mCurrentSelectedTAFreq = PeriodType.AdjDay;
                } else {
                    mCurrentSelectedTAFreq = PeriodType.Day;
                }
            }
        } else if (checkedId == R.id.id_ta_freq_radio_week) {
            if (mFreqWeekButton.isChecked()) {
                if (mAdjButton.isChecked()) {
                    mCurrentSelectedTAFreq = PeriodType.AdjWeek;
                } else {
                    mCurrentSelectedTAFreq = PeriodType.Week;
                }
            }
        } else if (checkedId == R.id.id_ta_freq_radio_month) {
            if (mFreqMonthButton.isChecked()) {
                if (mAdjButton.isChecked()) {
                    mCurrentSelectedTAFreq = PeriodType.AdjMonth;
                } else {
                    mCurrentSelectedTAFreq = PeriodType.Month;
                }
            }
        }
        if (mListener != null) {
            mListener.onItemClick(mCurrentSelectedTAFreq);
        }

    }
    
    /**
     * Clears the host callback, leaves the static configuration registry and detaches click and
     * group listeners, so this view no longer calls back after teardown; it also closes any open
     * picker.
     */
    public void release() {
        mListener = null;
        ConfigurationCallbacks.removeListener(this);
        mFreqMinButton.setOnClickListener(null);
        mMainChartButton.setOnClickListener(null);
        mSubChartButton.setOnClickListener(null);
        mFreqGroup.setOnCheckedChangedListener(null);
        if(mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
        mAlertDialog=null;
    }

}

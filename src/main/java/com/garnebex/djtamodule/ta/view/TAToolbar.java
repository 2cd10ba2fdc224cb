/*
 * A custom LinearLayout that serves as the toolbar for a technical-analysis chart. It inflates its
 * own layout and wires the main-chart and sub-chart buttons straight to an
 * OnToolbarItemClickListener. It also drives a row of frequency buttons: day, week and month
 * switch between a plain and an adjusted variant each time the same button is clicked again, and
 * the minute button opens a small dialog, placed under the button, that lists the minute
 * intervals. The chosen frequency code lives in mCurrentSelectedTAFreq together with three
 * per-period "adjusted" flags, and every change is reported through onFreqChanged. The toolbar
 * registers for configuration callbacks at construction, and release() undoes that registration.
 */
package com.garnebex.djtamodule.ta.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garnebex.djcore.base.callbacks.ConfigurationCallbacks;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.ta.PeriodType;
import com.garnebex.djcoreview.widget.chekablebutton.CheckedUIFontTextView;
import com.garnebex.djcoreview.widget.chekablebutton.CheckedUIFontTextViewMultiState;
import com.garnebex.djcoreview.widget.chekablebutton.DJCheckImageView;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.dialog.DialogTracker;
import com.garnebex.djcoreview.widget.imageview.XImageView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djtamodule.tacoreview.svc.symbol.taparam.TAParamPrefence;
import com.tamodule.resources.R.ColorRes;
import com.tamodule.resources.R.DimenRes;
import com.tamodule.resources.R.DrawableRes;
import com.tamodule.resources.R.IdRes;
import com.tamodule.resources.R.IndicatorStringRes;
import com.tamodule.resources.R.LayoutRes;
import com.tamodule.resources.R.StyleableRes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 技術指標走勢圖的工具列
 */
public class TAToolbar extends LinearLayout implements ConfigurationCallbacks.ConfigurationListener,
        DJRadioGroup.OnCheckedChangedListener {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * One static ThemeManager serves every toolbar instance; it supplies the font heights used to
     * size the toolbar and the dialog rows, plus the themed colour and text of the dialog's cancel
     * button.
     */
    private static ThemeManager mUITheme = ThemeManager.getInstance();

    protected static final int DEFAULT_FONT_INDEX = 0;
    /**
     * Multiplied by the height of the selected theme font to get the toolbar height in pixels; the
     * fontIndex and lineNum XML attributes override these two defaults.
     */
    protected static final float DEFAULT_LINE_NUM = 1.5f;
    /**
     * Instance field initializers run only after the LinearLayout constructor has returned, so
     * getContext() is already valid when these strings are looked up.
     */
    protected final String DEFAULT_MINUTE_UNIT = getContext().getString(IndicatorStringRes.string_ta_minutes);
    /**
     * Html.fromHtml turns any markup or entities in the resource into plain characters before the
     * suffix is appended to the minute button label.
     */
    protected final String DEFAULT_MINUTE_SUFFIX = Html.fromHtml(getContext().getString(IndicatorStringRes
            .string_ta_minutes_suffix)).toString();
    /**
     * Each row in the minute dialog is twice the theme font height tall, whatever lineNum the
     * toolbar itself uses.
     */
    protected static final float DEFAULT_FREQ_MIN_DIALOG_LINENUM = 2;

    /**
     * Read once in the constructor, before initViews, because initViews and the adapter rows use
     * it to compute pixel heights.
     */
    protected float mLineNum;
    protected int mFontIndex;

    protected View mHorizontalBar;
    protected LinearLayout mHorizontaRightDock;

    protected UIFontTextView mMainChartButton;
    protected UIFontTextView mSubChartButton;

    protected DJRadioGroup mFreqGroup;

    protected CheckedUIFontTextViewMultiState mFreqDayButton;
    protected CheckedUIFontTextViewMultiState mFreqWeekButton;
    protected CheckedUIFontTextViewMultiState mFreqMonthButton;
    protected CheckedUIFontTextView mFreqMinButton;

    /**
     * 點選到工具列的每一項目時要回報的事件
     */
    public interface OnToolbarItemClickListener {

        /**
         * Called from the main-chart button with no null check, so a listener must be set before
         * that button can be clicked.
         */
        void onMainChartClick();

        /**
         * @param taFreq 所選的頻率代碼.
         */
        void onFreqChanged(int taFreq);

        /**
         * Called from the sub-chart button with no null check, so it has the same requirement as
         * onMainChartClick.
         */
        void onSubChartClick();
    }

    protected DJCheckImageView mAdjButton;
    protected Drawable mTempAdjButtonDrawable;

    /**
     * Each slot holds its own StateListDrawable: the shared on-drawable when checked, the shared
     * off-drawable otherwise. The adjusted array pairs them the same way through the adj getters.
     */
    protected Drawable[] mTempDefaultRadioDrawable = new Drawable[4];
    protected Drawable[] mTempAdjRadioDrawable = new Drawable[4];

    /**
     * These remember which variant, plain or adjusted, each period last used. Coming back to a
     * period from another frequency restores that variant instead of toggling it.
     */
    protected boolean mIsAdjDay = false;
    protected boolean mIsAdjWeek = false;
    protected boolean mIsAdjMonth = false;
    protected boolean mIsAdjEnable = true;

    /**
     * Lazily loaded caches. Every getter pair writes to the same field, so one Drawable instance
     * is shared by all the state lists and button backgrounds that use it.
     */
    protected Drawable mOffButtonDrawable = null;
    protected Drawable mOnButtonDrawable = null;

    /**
     * Holds the minute dialog while it exists. showMinTableDialog checks isShowing on it to avoid
     * opening a second copy, and release() clears it.
     */
    protected AlertDialog mAlertDialog;

    /**
     * Created on first use by initMinTableAdapter and kept afterwards, so the focused row survives
     * between dialog openings.
     */
    protected MinTableAdapter mMinTableAdapter;

    /**
     * The frequency code reported to the listener. getFreqCodeForLabel supplies codes 1 to 6 for
     * the minute intervals, and the day/week/month branches use the PeriodType constants or the
     * literals 7 to 12.
     */
    protected int mCurrentSelectedTAFreq = PeriodType.Day;


    protected OnToolbarItemClickListener mListener;

    protected final String TA_FREQ_MIN_1 = getContext().getString(IndicatorStringRes.string_ta_min_1);
    protected final String TA_FREQ_MIN_5 = getContext().getString(IndicatorStringRes.string_ta_min_5);
    protected final String TA_FREQ_MIN_10 = getContext().getString(IndicatorStringRes.string_ta_min_10);
    protected final String TA_FREQ_MIN_15 = getContext().getString(IndicatorStringRes.string_ta_min_15);
    protected final String TA_FREQ_MIN_30 = getContext().getString(IndicatorStringRes.string_ta_min_30);
    protected final String TA_FREQ_MIN_60 = getContext().getString(IndicatorStringRes.string_ta_min_60);

    /**
     * The array order sets both the dialog's row order and the position-to-code mapping: position
     * 0 is the first label (code 1) and position 5 is the last (code 6).
     */
    protected final String[] DATASET_MINUTES = {
            TA_FREQ_MIN_1,
            TA_FREQ_MIN_5,
            TA_FREQ_MIN_10,
            TA_FREQ_MIN_15,
            TA_FREQ_MIN_30,
            TA_FREQ_MIN_60
    };

    protected final String DISPLAY_FREQ_DAY = getContext().getString(IndicatorStringRes.string_TAT_FreqDay);
    protected final String DISPLAY_FREQ_ADJDAY = getContext().getString(IndicatorStringRes.string_TAT_FreqAdjDay);
    protected final String DISPLAY_FREQ_WEEK = getContext().getString(IndicatorStringRes.string_TAT_FreqWeek);
    protected final String DISPLAY_FREQ_ADJWEEK = getContext().getString(IndicatorStringRes.string_TAT_FreqAdjWeek);
    protected final String DISPLAY_FREQ_MONTH = getContext().getString(IndicatorStringRes.string_TAT_FreqMonth);
    protected final String DISPLAY_FREQ_ADJMONTH = getContext().getString(IndicatorStringRes.string_TAT_FreqAdjMonth);

    /**
     * Dialog width in pixels, used only when a negative frameWidth reaches showMinTableDialog.
     */
    protected final int DEFAUTL_DIALOG_WIDTH = 200;

    public TAToolbar(Context context) {
        this(context, null);
    }

    /**
     * The order of steps matters. The attributes must be read before initViews sizes the toolbar,
     * and the drawable init runs before initViews so that mOnButtonDrawable is already loaded when
     * refresh() applies it as a background.
     */
    public TAToolbar(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // The TypedArray is recycled right after the two values are read; it must not be touched
        // after recycle().
        final TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableRes.TAToolbar);
        mFontIndex = attributes.getInteger(StyleableRes.TAToolbar_fontIndex, DEFAULT_FONT_INDEX);
        mLineNum = attributes.getFloat(StyleableRes.TAToolbar_lineNum, DEFAULT_LINE_NUM);

        attributes.recycle();

        initDefaultRadioDrawables();

        initAdjRadioDrawables();

        initViews();
    }

    /**
     * Set default state list drawable to day, week, month radio button.
     */
    private void initDefaultRadioDrawables() {

        // The loop fills all four slots through getOnButtonDrawable, so the first pass also loads
        // and caches mOnButtonDrawable.
        for (int i = 0; i < mTempDefaultRadioDrawable.length; i++) {

            // Create a new StateListDrawable
            StateListDrawable stateListDrawable = new StateListDrawable();

            // Add the Checked State to the StateListDrawable
            stateListDrawable.addState(new int[] {
                    android.R.attr.state_checked
            }, getOnButtonDrawable());
            // Add the UnCehcked State to the StateListDrawable
            stateListDrawable.addState(new int[] {}, getDefaultOffButtonDrawable());

            mTempDefaultRadioDrawable[i] = stateListDrawable;
        }

        // for adj radio button
        // Create a new StateListDrawable
        StateListDrawable stateListDrawable = new StateListDrawable();

        // Add the UnCehcked State to the StateListDrawable
        stateListDrawable.addState(new int[] {}, getDefaultOffButtonDrawable());

        // Unlike the radio state lists, this one has only the default off state, so it looks the
        // same whether or not it is checked.
        mTempAdjButtonDrawable = stateListDrawable;
    }

    /**
     * Fills the adjusted-state array with the same pairing as the default array, reusing the
     * cached on and off drawables through the adj getters.
     */
    private void initAdjRadioDrawables() {

        for (int i = 0; i < mTempAdjRadioDrawable.length; i++) {

            // Create a new StateListDrawable
            StateListDrawable stateListDrawable = new StateListDrawable();

            // Add the Checked State to the StateListDrawable
            stateListDrawable.addState(new int[] {
                    android.R.attr.state_checked
            }, getAdjOnButtonDrawable());
            // Add the UnCehcked State to the StateListDrawable
            stateListDrawable.addState(new int[] {}, getOffButtonDrawable());

            mTempAdjRadioDrawable[i] = stateListDrawable;
        }
    }

    /**
     * Builds the child view tree, looks up every button by id, attaches the click handlers, then
     * applies the initial selection through refresh(). All the findViewById lookups depend on the
     * ids defined in the inflated toolbar layout.
     */
    private void initViews() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout is inflated without a parent, so its XML layout params are dropped; explicit
        // params with the computed height are set before addView.
        View toolbar = inflater.inflate(LayoutRes.layout_ta_toolbar, null);

        // For example, with lineNum 1.5 and a font height of 20 px, the toolbar is (int) 30.0 = 30
        // px tall; the cast truncates any fraction.
        int lineHeight = (int) (mLineNum * mUITheme.getFont(mFontIndex).fontHeight);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, lineHeight);

        toolbar.setLayoutParams(layoutParams);
        addView(toolbar, toolbar.getLayoutParams());

        mHorizontalBar = findViewById(IdRes.horizontal_bar);
        mHorizontaRightDock = (LinearLayout) findViewById(IdRes.temp_horizontal_dock);

        mMainChartButton = (UIFontTextView) findViewById(IdRes.id_ta_setting_main);
        mSubChartButton = (UIFontTextView) findViewById(IdRes.id_ta_setting_sub);

        mFreqGroup = (DJRadioGroup) findViewById(IdRes.id_ta_freq_radio_group);

        mFreqDayButton = (CheckedUIFontTextViewMultiState) findViewById(IdRes.id_ta_freq_radio_day);
        mFreqWeekButton = (CheckedUIFontTextViewMultiState) findViewById(IdRes.id_ta_freq_radio_week);
        mFreqMonthButton = (CheckedUIFontTextViewMultiState) findViewById(IdRes.id_ta_freq_radio_month);
        mFreqMinButton = (CheckedUIFontTextView) findViewById(IdRes.id_ta_freq_radio_minute);

        // Day, week and month go through onFreqRadioClicked with their own id, so one method holds
        // the shared toggle logic and visual updates.
        mFreqDayButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                onFreqRadioClicked(v, IdRes.id_ta_freq_radio_day);
            }
        });

        mFreqWeekButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                onFreqRadioClicked(v, IdRes.id_ta_freq_radio_week);
            }
        });

        mFreqMonthButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                onFreqRadioClicked(v, IdRes.id_ta_freq_radio_month);
            }
        });

        // The minute button does not select a frequency directly; it opens the interval dialog,
        // and the selection happens later in setMinButtonActive.
        mFreqMinButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                showMinFreqMenu(v);
            }

            private void showMinFreqMenu(View v) {

                if (mFreqDayButton.isChecked() || mFreqWeekButton.isChecked() || mFreqMonthButton.isChecked()) {
                }

                // Unchecks day, week and month so that none of them still looks selected while the
                // minute choice is being made.
                mFreqGroup.clearCheck();

                Rect buttonFrame = new Rect();
                mFreqMinButton.getGlobalVisibleRect(buttonFrame);

                int frameX = buttonFrame.left;
                // The dialog's top edge sits 4 px below the button's bottom edge. For a button
                // whose visible rect starts at top 100 and is 60 px tall, frameY is 100 + 64 =
                // 164.
                int frameY = buttonFrame.top + (mFreqMinButton.getHeight() + 4);
                int frameWidth = mFreqMinButton.getWidth();

                showMinTableDialog(frameX, frameY, frameWidth);
            }
        });

        mMainChartButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                mListener.onMainChartClick();
            }
        });

        mSubChartButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                mListener.onSubChartClick();
            }
        });

        // refresh() runs before the toolbar registers for configuration changes, so every view
        // field is assigned before any callback can reach onConfigurationChanged.
        refresh();
        ConfigurationCallbacks.register(this);
    }

    /**
     * The order matters. resetFreqSelection sets the code back to PeriodType.Day and the check
     * states, resetFreqButtons applies the off backgrounds, and updateFreqTexts then chooses
     * labels and highlights based on the code that was just reset.
     */
    public void refresh() {

        resetFreqSelection();
        resetFreqButtons();
        updateFreqTexts();
    }

    /**
     * First restores plain labels on all four buttons, then chooses the day button's label and
     * puts the on-background on one button according to the current code. Codes outside 7 to 12,
     * such as minute codes, leave every background off.
     */
    private void updateFreqTexts() {

        mFreqDayButton.setText(DISPLAY_FREQ_DAY);
        mFreqWeekButton.setText(DISPLAY_FREQ_WEEK);
        mFreqMonthButton.setText(DISPLAY_FREQ_MONTH);
        mFreqMinButton.setText(DEFAULT_MINUTE_UNIT + DEFAULT_MINUTE_SUFFIX);

        // The cases use literal codes. A code that falls to default keeps the plain day label and
        // changes no background.
        switch (mCurrentSelectedTAFreq) {

            case 7:
                mFreqDayButton.setText(DISPLAY_FREQ_DAY);
                ViewUtils.setBackground(mFreqDayButton, mOnButtonDrawable);
                break;

            case 8:
                mFreqDayButton.setText(DISPLAY_FREQ_WEEK);
                ViewUtils.setBackground(mFreqWeekButton, mOnButtonDrawable);
                break;

            case 9:
                mFreqDayButton.setText(DISPLAY_FREQ_MONTH);
                ViewUtils.setBackground(mFreqMonthButton, mOnButtonDrawable);
                break;

            case 10:
                mFreqDayButton.setText(DISPLAY_FREQ_ADJDAY);
                ViewUtils.setBackground(mFreqDayButton, mOnButtonDrawable);
                break;

            case 11:
                mFreqDayButton.setText(DISPLAY_FREQ_ADJWEEK);
                ViewUtils.setBackground(mFreqWeekButton, mOnButtonDrawable);
                break;

            case 12:

                mFreqDayButton.setText(DISPLAY_FREQ_ADJMONTH);
                ViewUtils.setBackground(mFreqMonthButton, mOnButtonDrawable);
                break;

            default:
                mFreqDayButton.setText(DISPLAY_FREQ_DAY);
                break;
        }

        // Whatever case ran, the day button's text ends up in the unfocused colour.
        mFreqDayButton.setTextColor(
                getContext().getResources().getColor(ColorRes.ta_freq_button_no_focus_unpressed_text));
    }

    /**
     * Handles a tap on day, week or month. All buttons are reset to off, the minute label is
     * reset, and then, if the tapped button is checked, the new code is worked out, its label and
     * highlight are applied, and the listener is notified. The listener is notified even when the
     * tapped button is not checked, and then the code is unchanged.
     */
    private void onFreqRadioClicked(View v, int checkedBtnId) {

        // Any checked period button clears the minute button's check, so a minute selection and a
        // period selection are never shown as checked together.
        if (mFreqDayButton.isChecked() || mFreqWeekButton.isChecked() || mFreqMonthButton.isChecked()) {

            mFreqMinButton.setChecked(false);
        }

        // Every button gets the off background and unfocused colour first; only the branch below
        // highlights the tapped button again.
        resetFreqButtons();
        mFreqMinButton.setText(DEFAULT_MINUTE_UNIT + DEFAULT_MINUTE_SUFFIX);
        if (checkedBtnId == IdRes.id_ta_freq_radio_day) {

            if (mFreqDayButton.isChecked()) {

                // Tapping the already active period flips its variant. Day becomes AdjDay and
                // AdjDay becomes Day, and mIsAdjDay follows so the label and any later return
                // match the new state.
                if (mCurrentSelectedTAFreq == PeriodType.Day) {

                    mCurrentSelectedTAFreq = PeriodType.AdjDay;
                    mIsAdjDay = true;
                } else if (mCurrentSelectedTAFreq == PeriodType.AdjDay) {

                    mCurrentSelectedTAFreq = PeriodType.Day;
                    mIsAdjDay = false;
                } else {
                    // Coming from another frequency, for example a minute code such as 3, the
                    // saved flag chooses the variant: 7 if the day was last plain, 10 if it was
                    // last adjusted. The week and month branches use 8/11 and 9/12 the same way.
                    mCurrentSelectedTAFreq = (!mIsAdjDay) ? 7 : 10;
                }

                if (mIsAdjDay) {

                    mFreqDayButton.setText(DISPLAY_FREQ_ADJDAY);
                } else {

                    mFreqDayButton.setText(DISPLAY_FREQ_DAY);
                }

                ViewUtils.setBackground(mFreqDayButton, mOnButtonDrawable);
                mFreqDayButton.setTextColor(
                        getContext().getResources().getColor(ColorRes.ta_freq_button_focus_pressed_text));
            }
        } else if (checkedBtnId == IdRes.id_ta_freq_radio_week) {

            if (mFreqWeekButton.isChecked()) {

                if (mCurrentSelectedTAFreq == PeriodType.Week) {

                    mCurrentSelectedTAFreq = PeriodType.AdjWeek;
                    mIsAdjWeek = true;
                } else if (mCurrentSelectedTAFreq == PeriodType.AdjWeek) {

                    mCurrentSelectedTAFreq = PeriodType.Week;
                    mIsAdjWeek = false;
                } else {

                    mCurrentSelectedTAFreq = (!mIsAdjWeek) ? 8 : 11;
                }

                if (mIsAdjWeek) {

                    mFreqWeekButton.setText(DISPLAY_FREQ_ADJWEEK);
                } else {

                    mFreqWeekButton.setText(DISPLAY_FREQ_WEEK);
                }
                ViewUtils.setBackground(mFreqWeekButton, mOnButtonDrawable);
                mFreqWeekButton.setTextColor(
                        getContext().getResources().getColor(ColorRes.ta_freq_button_focus_pressed_text));
            }
        } else if (checkedBtnId == IdRes.id_ta_freq_radio_month) {

            if (mFreqMonthButton.isChecked()) {

                if (mCurrentSelectedTAFreq == PeriodType.Month) {

                    mCurrentSelectedTAFreq = PeriodType.AdjMonth;
                    mIsAdjMonth = true;
                } else if (mCurrentSelectedTAFreq == PeriodType.AdjMonth) {

                    mCurrentSelectedTAFreq = PeriodType.Month;
                    mIsAdjMonth = false;
                } else {

                    mCurrentSelectedTAFreq = (!mIsAdjMonth)
                            ? 9 : 12;
                }

                if (mIsAdjMonth) {

                    mFreqMonthButton.setText(DISPLAY_FREQ_ADJMONTH);
                } else {

                    mFreqMonthButton.setText(DISPLAY_FREQ_MONTH);
                }
                ViewUtils.setBackground(mFreqMonthButton, mOnButtonDrawable);
                mFreqMonthButton.setTextColor(
                        getContext().getResources().getColor(ColorRes.ta_freq_button_focus_pressed_text));
            }
        }

        // Skipped when no listener is set, but the internal state and visuals have already changed
        // either way.
        if (mListener != null) {

            mListener.onFreqChanged(mCurrentSelectedTAFreq);
        }
    }

    /**
     * Creating the adapter sets the focus position to -1 right away, which overrides the index
     * taken from the stored preference, so a new adapter shows no row as focused.
     */
    protected void initMinTableAdapter() {

        if (mMinTableAdapter == null) {

            mMinTableAdapter = new MinTableAdapter(getContext(), LayoutRes.layout_ta_toolbar_min_dialog_item,
                    DATASET_MINUTES);
            mMinTableAdapter.setCurrentFocusPosition(-1);
        }
    }

    /**
     * Passing -1 for frameX or frameY keeps the default window placement. Passing -1 for
     * frameWidth keeps the list's own width, and any negative width makes the window 200 px wide.
     */
    public void showMinTableDialog(int frameX, int frameY, int frameWidth) {

        // Returns early while a dialog is showing. A dialog that was dismissed but is still
        // referenced gets replaced by a new one.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            return;
        }

        initMinTableAdapter();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The inflation takes this toolbar as the parent only to resolve layout params (attach is
        // false); the view is then placed into the dialog window.
        ViewGroup alertContentView = (ViewGroup) inflater.inflate(LayoutRes.layout_ta_toolbar_min_dialog, this, false);

        mAlertDialog = new AlertDialog.Builder(getContext()).create();
        DialogTracker.show(mAlertDialog, null);
        // The alpha comes from a dimension resource read as a float and applies to the whole
        // dialog content, list and cancel button included.
        alertContentView.setAlpha(ViewUtils.getFloat(getContext(), DimenRes.ta_freq_table_alpha));

        // The content view and every window setting below are applied after DialogTracker.show,
        // directly on the dialog's window.
        mAlertDialog.getWindow().setContentView(alertContentView);

        Button cancelButton = (Button) alertContentView.findViewById(IdRes.id_ta_min_table_cancel_button);

        // The cancel button text colour is the foreground half of a themed colour pair; the
        // background half is not used here.
        ColorPair colorTheme = mUITheme.getUiColor(
                ColorRes.color_GEN_BackgroundLogoutTimeRow);

        cancelButton.setText(ThemeManager.getInstance().getUIText(IndicatorStringRes.string_UIT_Cancel));
        cancelButton.setTextColor(colorTheme.foreground);

        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                mAlertDialog.dismiss();
            }
        });

        ListView lv = (ListView) alertContentView.findViewById(IdRes.id_ta_toolbar_minute_table);

        // setSelection uses the stored focus position; when it is -1, right after the adapter is
        // created or after clearMinSelection, no row is scrolled to.
        lv.setAdapter(mMinTableAdapter);
        lv.setSelection(mMinTableAdapter.getCurrentFocusPosition());
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Tapping a row applies that interval before dismissing the dialog, so the
                // listener hears about the new code while the dialog is still open.
                setMinButtonActive(position);
                mAlertDialog.dismiss();
            }
        });

        // The transparent window background lets the row drawables from the adapter define the
        // dialog's visible shape.
        mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mAlertDialog.setCanceledOnTouchOutside(true);

        /* Set dialog Location. */
        if (-1 != frameX && -1 != frameY) {

            // Gravity TOP|LEFT makes x and y absolute offsets from the window's top-left, matching
            // the global visible rect coordinates that the minute button supplies.
            WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.x = frameX;
            params.y = frameY;

            mAlertDialog.getWindow().setAttributes(params);
        }

        /* Remove background dimming. */
        mAlertDialog.getWindow().setDimAmount(0);

        /* Set listview width. */
        if (-1 != frameWidth) {

            // The list, not just the window, is set to the button width, so the rows line up under
            // the minute button.
            ViewGroup.LayoutParams listLayoutParams = lv.getLayoutParams();
            listLayoutParams.width = frameWidth;

            lv.setLayoutParams(listLayoutParams);
        }

        // For example, a width of -5 becomes 200, while 180 stays 180; the window height always
        // wraps its content.
        frameWidth = (frameWidth < 0) ? DEFAUTL_DIALOG_WIDTH : frameWidth;
        mAlertDialog.getWindow().setLayout(frameWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

    }


    /**
     * Maps a dialog row to a minute code, stores it, and, when a listener is set, highlights and
     * checks the minute button and reports the code. Positions at or beyond the array length are
     * logged and ignored. It relies on mMinTableAdapter existing, which initMinTableAdapter
     * guarantees on the dialog path.
     */
    public void setMinButtonActive(int position) {

        if (position >= DATASET_MINUTES.length) {

            logger.info("<TA> setMinButtonActive with invalid position");
            return;
        }

        String minute = DATASET_MINUTES[position];

        // Looks the code up by comparing labels rather than using the position. Position 2 gives
        // the TA_FREQ_MIN_10 label and so code 3.
        mCurrentSelectedTAFreq = getFreqCodeForLabel(minute);

        // The highlight and check are done only together with the listener callback, so with no
        // listener the code changes but the minute button keeps its off look.
        if (mListener != null) {

            resetFreqButtons();

            ViewUtils.setBackground(mFreqMinButton, mOnButtonDrawable);

            mFreqMinButton
                    .setTextColor(getContext().getResources().getColor(ColorRes.ta_freq_button_focus_pressed_text));

            mFreqMinButton.setChecked(true);

            mListener.onFreqChanged(mCurrentSelectedTAFreq);
        }

        // Stores the chosen row so the checkmark and selected background appear on it the next
        // time the dialog opens.
        mMinTableAdapter.setCurrentFocusPosition(position);

        if (mFreqMinButton != null) {

            // The label is built as interval + unit + suffix; for position 2 that is
            // TA_FREQ_MIN_10 followed by DEFAULT_MINUTE_UNIT and DEFAULT_MINUTE_SUFFIX.
            mFreqMinButton.setText(minute + DEFAULT_MINUTE_UNIT + DEFAULT_MINUTE_SUFFIX);
        }
    }

    /**
     * Loads a fresh off drawable from resources for each button, rather than the shared
     * mOffButtonDrawable, so none of these backgrounds share state with the cached instance.
     */
    @SuppressWarnings("deprecation")
    private void resetFreqButtons() {

        ViewUtils.setBackground(mFreqDayButton,
                getContext().getResources().getDrawable(DrawableRes.bg_ta_toolbar_button_off));
        ViewUtils.setBackground(mFreqWeekButton,
                getContext().getResources().getDrawable(DrawableRes.bg_ta_toolbar_button_off));
        ViewUtils.setBackground(mFreqMonthButton,
                getContext().getResources().getDrawable(DrawableRes.bg_ta_toolbar_button_off));

        ViewUtils.setBackground(mFreqMinButton,
                getContext().getResources().getDrawable(DrawableRes.bg_ta_toolbar_button_off));

        mFreqDayButton
                .setTextColor(getContext().getResources().getColor(ColorRes.ta_freq_button_no_focus_unpressed_text));
        mFreqWeekButton
                .setTextColor(getContext().getResources().getColor(ColorRes.ta_freq_button_no_focus_unpressed_text));
        mFreqMonthButton
                .setTextColor(getContext().getResources().getColor(ColorRes.ta_freq_button_no_focus_unpressed_text));

        mFreqMinButton
                .setTextColor(getContext().getResources().getColor(ColorRes.ta_freq_button_no_focus_unpressed_text));
    }

    /**
     * Returns the same cached instance as getOnButtonDrawable; whichever of the two runs first
     * loads it.
     */
    private Drawable getAdjOnButtonDrawable() {

        if (mOnButtonDrawable == null) {

            mOnButtonDrawable = getContext().getResources()
                    .getDrawable(DrawableRes.bg_ta_toolbar_button_on);
        }

        return mOnButtonDrawable;
    }

    private Drawable getOnButtonDrawable() {

        if (mOnButtonDrawable == null) {
            mOnButtonDrawable = getContext().getResources()
                    .getDrawable(DrawableRes.bg_ta_toolbar_button_on);
        }
        return mOnButtonDrawable;
    }

    /**
     * Shares the mOffButtonDrawable cache with getDefaultOffButtonDrawable, so both return one and
     * the same Drawable.
     */
    private Drawable getOffButtonDrawable() {

        if (mOffButtonDrawable == null) {
            mOffButtonDrawable = getContext().getResources()
                    .getDrawable(DrawableRes.bg_ta_toolbar_button_off);
        }
        return mOffButtonDrawable;
    }

    private Drawable getDefaultOffButtonDrawable() {

        if (mOffButtonDrawable == null) {
            mOffButtonDrawable = getContext().getResources()
                    .getDrawable(DrawableRes.bg_ta_toolbar_button_off);
        }
        return mOffButtonDrawable;
    }

    /**
     * Compares with equals against the six minute labels and returns 1 to 6 in array order. A
     * label matching none of them gives 0.
     */
    private int getFreqCodeForLabel(String label) {

        if (label.equals(TA_FREQ_MIN_1)) {
            return 1;

        } else if (label.equals(TA_FREQ_MIN_5)) {
            return 2;

        } else if (label.equals(TA_FREQ_MIN_10)) {
            return 3;

        } else if (label.equals(TA_FREQ_MIN_15)) {
            return 4;

        } else if (label.equals(TA_FREQ_MIN_30)) {
            return 5;

        } else if (label.equals(TA_FREQ_MIN_60)) {
            return 6;
        }

        return 0;
    }

    /**
     * Puts the code back to PeriodType.Day, checks only the day button and clears all three
     * adjusted flags, so the next day tap flips to the adjusted variant instead of restoring one.
     */
    public void resetFreqSelection() {

        mCurrentSelectedTAFreq = PeriodType.Day;

        mFreqDayButton.setChecked(true);
        mFreqWeekButton.setChecked(false);
        mFreqMonthButton.setChecked(false);
        mFreqMinButton.setChecked(false);

        mIsAdjDay = false;
        mIsAdjWeek = false;
        mIsAdjMonth = false;
    }

    /**
     * Passing null stops the frequency callbacks, but the main and sub chart buttons call the
     * listener with no null check.
     */
    public void setOnToolbarItemClickListener(OnToolbarItemClickListener listener) {

        mListener = listener;
    }

    /**
     * Backs the minute dialog list. getView and getCount are overridden to read mDataSet directly,
     * because the superclass is built with no items and text view id 0.
     */
    private class MinTableAdapter extends ArrayAdapter<String> {

        protected int mLayoutResource;
        protected String[] mDataSet;
        /**
         * Set from the stored minute-frequency preference turned into a zero-based index (for
         * example 3 becomes 2), although initMinTableAdapter sets it to -1 right after
         * construction.
         */
        protected int mCurrentFocusPosition = toZeroBasedIndex(TAParamPrefence.getInstance().getMinFreq());

        public MinTableAdapter(Context context, int layoutResource, String[] objects) {

            super(context, layoutResource, 0);

            mLayoutResource = layoutResource;
            mDataSet = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            String label = this.mDataSet[position];
            View view;
            MinItemHolder holder;

            // Recycled rows reuse the holder kept in the view tag; only new rows are inflated and
            // given a fixed height.
            if (convertView == null) {

                view = (ViewGroup) LayoutInflater.from(getContext()).inflate(this.mLayoutResource, parent, false);

                // With a font height of 20 px, each row is (int) (2 × 20) = 40 px tall.
                int lineHeight = (int) (DEFAULT_FREQ_MIN_DIALOG_LINENUM * mUITheme.getFont(mFontIndex).fontHeight);
                ListView.LayoutParams layoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                        lineHeight);
                view.setLayoutParams(layoutParams);

                holder = new MinItemHolder(view);

                view.setTag(holder);
            } else {

                view = convertView;
                holder = (MinItemHolder) view.getTag();
            }

            // The background depends on the row's place in the list. A single row gets the
            // first_last shape; otherwise row 0 gets first, the final row gets last and the rest
            // get middle. With six labels, position 5 is last.
            if (1 == mDataSet.length) {

                view.setBackground(getContext().getResources()
                        .getDrawable(DrawableRes.bg_ta_minfreq_item_first_last));
            } else if (position == 0) {

                view.setBackground(getContext().getResources()
                        .getDrawable(DrawableRes.bg_ta_minfreq_item_first));
            } else if (mDataSet.length - 1 == position) {

                view.setBackground(getContext().getResources()
                        .getDrawable(DrawableRes.bg_ta_minfreq_item_last));
            } else {

                view.setBackground(getContext().getResources()
                        .getDrawable(DrawableRes.bg_ta_minfreq_item_middle));
            }

            // The focus flag must be set before bindLabel, which reads it to choose the checkmark,
            // colour and selected background.
            if (position == mCurrentFocusPosition) {

                holder.setFocused(true);
            } else {

                holder.setFocused(false);
            }

            holder.bindLabel(label);

            return view;
        }

        @Override
        public int getCount() {

            return mDataSet.length;
        }

        /**
         * -1 marks no row as focused because no position equals it. Changing the value does not
         * redraw rows that are already shown.
         */
        public void setCurrentFocusPosition(int currentFocusPosition) {

            mCurrentFocusPosition = currentFocusPosition;
        }

        public int getCurrentFocusPosition() {

            return mCurrentFocusPosition;
        }
    }

    /**
     * Turns a 1-based index into a 0-based one: 1 becomes 0 and 6 becomes 5.
     */
    private int toZeroBasedIndex(int cardinalIndex) {
        return cardinalIndex - 1;
    }

    /**
     * Caches the label and checkmark views of one dialog row, and the focus flag that bindLabel
     * reads.
     */
    private class MinItemHolder {

        protected TextView mName;
        protected XImageView mCheckedImg;
        protected boolean mIsCurrentFocusPosition;

        protected View mView;

        public MinItemHolder(View view) {

            mView = view;
            mName = (TextView) mView.findViewById(IdRes.id_minute_label);
            mCheckedImg = (XImageView) mView.findViewById(IdRes.id_minute_select);
        }

        /**
         * A null label leaves the row unchanged, including any text left on a recycled view.
         * Otherwise the focused row shows the checkmark, the selected colour and a selected
         * background that replaces the one getView set, and other rows hide the checkmark.
         */
        public void bindLabel(String label) {

            if (label != null) {

                if (mIsCurrentFocusPosition) {
                    mCheckedImg.setVisibility(View.VISIBLE);
                    mName.setTextColor(getContext().getResources().getColor(ColorRes
                            .ta_freq_button_focus_selected_text));

                    // The selected background's shape comes from the toolbar's array length and
                    // the adapter's stored focus, which match this row's position because only the
                    // row at that position is marked focused.
                    int dataSetSize = DATASET_MINUTES.length;
                    int focusPosition = mMinTableAdapter.getCurrentFocusPosition();

                    if (1 == dataSetSize) {

                        mView.setBackground(getContext().getResources()
                                .getDrawable(DrawableRes.bg_ta_minfreq_item_first_last_selected));
                    } else if (focusPosition == 0) {

                        mView.setBackground(getContext().getResources()
                                .getDrawable(DrawableRes.bg_ta_minfreq_item_first_selected));
                    } else if (dataSetSize - 1 == focusPosition) {

                        mView.setBackground(getContext().getResources()
                                .getDrawable(DrawableRes.bg_ta_minfreq_item_last_selected));
                    } else {

                        mView.setBackground(getContext().getResources()
                                .getDrawable(DrawableRes.bg_ta_minfreq_item_middle_selected));
                    }
                } else {
                    mCheckedImg.setVisibility(View.INVISIBLE);
                    mName.setTextColor(getContext().getResources().getColor(ColorRes
                            .ta_freq_button_focus_unselected_text));
                }

                // Rows show interval + unit without the suffix that the minute button adds.
                mName.setText(label + DEFAULT_MINUTE_UNIT);
            }
        }

        /**
         * Must be called before bindLabel on every bind, because recycled holders keep the
         * previous value.
         */
        public void setFocused(boolean focused) {

            mIsCurrentFocusPosition = focused;
        }
    }

    /**
     * Drops the listener and the click handlers so the toolbar stops reporting. An open dialog is
     * dismissed and its reference cleared.
     */
    public void release() {

        // Clearing the listener first means no frequency callback fires while the rest is torn
        // down.
        mListener = null;

        // Stops configuration callbacks from reaching this view after release.
        ConfigurationCallbacks.unregister(this);

        mFreqMinButton.setOnClickListener(null);
        mMainChartButton.setOnClickListener(null);
        mSubChartButton.setOnClickListener(null);
        mFreqGroup.setOnCheckedChangedListener(null);


        if (mAlertDialog != null) {

            mAlertDialog.dismiss();
        }
        // The reference is cleared even when it was already null, so a later showMinTableDialog
        // builds a fresh dialog.
        mAlertDialog = null;
    }

    /**
     * Finds which of the two marker characters the minute button text contains, if either, and
     * works out a flag from that marker and the new orientation. In every case it ends by
     * dismissing any existing minute dialog.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // 先 tack 到目前的 checked string
        String checkedTextForConfigChanged = mFreqMinButton.getText().toString();
        // Stays empty when neither marker is in the text; the checks below then treat that as
        // having no marker.
        String downtext = "";
        if (checkedTextForConfigChanged.contains("▼")) {
            downtext = "▼";
        } else if (checkedTextForConfigChanged.contains("▲")) {
            downtext = "▲";
        }

        // True only when a marker was found, the new configuration is not null, and its
        // orientation is anything other than landscape.
        boolean dialogShownAndUping = !downtext.isEmpty() && (newConfig != null) &&
                newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE;
        if (dialogShownAndUping) {

        }

        // The dialog is dismissed but the reference kept; showMinTableDialog's isShowing check
        // lets a new one replace it.
        if (mAlertDialog != null) {

            mAlertDialog.dismiss();
        }
    }

    /**
     * Before the adapter exists this does nothing, and the adapter already starts at -1 once it is
     * created.
     */
    public void clearMinSelection() {

        if (mMinTableAdapter != null) {

            mMinTableAdapter.setCurrentFocusPosition(-1);
        }
    }


    /**
     * Radio-group callback that applies the same toggle logic as onFreqRadioClicked, but changes
     * no backgrounds, labels or text colours. For example, with the code at Week and the week
     * button checked, the code becomes AdjWeek and mIsAdjWeek is set.
     */
    @Override
    public void onCheckedChanged2(View view, int checkedBtnId) {
        // Clearing the minute check and the focused dialog row when a period is checked means the
        // dialog opens with no row marked; this relies on mMinTableAdapter having been created by
        // initMinTableAdapter.
        if (mFreqDayButton.isChecked() || mFreqWeekButton.isChecked() || mFreqMonthButton.isChecked()) {

            mFreqMinButton.setChecked(false);

            mMinTableAdapter.setCurrentFocusPosition(-1);
        }

        // An id matching none of the three buttons, or an unchecked button, leaves the code as it
        // was, and that unchanged code is still reported below.
        if (checkedBtnId == IdRes.id_ta_freq_radio_day) {

            if (mFreqDayButton.isChecked()) {

                if (mCurrentSelectedTAFreq == PeriodType.Day) {

                    mCurrentSelectedTAFreq = PeriodType.AdjDay;
                    mIsAdjDay = true;
                } else if (mCurrentSelectedTAFreq == PeriodType.AdjDay) {

                    mCurrentSelectedTAFreq = PeriodType.Day;
                    mIsAdjDay = false;
                } else {
                    mCurrentSelectedTAFreq = (!mIsAdjDay) ? 7 : 10;
                }
            }
        } else if (checkedBtnId == IdRes.id_ta_freq_radio_week) {

            if (mFreqWeekButton.isChecked()) {

                if (mCurrentSelectedTAFreq == PeriodType.Week) {

                    mCurrentSelectedTAFreq = PeriodType.AdjWeek;
                    mIsAdjWeek = true;
                } else if (mCurrentSelectedTAFreq == PeriodType.AdjWeek) {

                    mCurrentSelectedTAFreq = PeriodType.Week;
                    mIsAdjWeek = false;
                } else {

                    mCurrentSelectedTAFreq = (!mIsAdjWeek) ? 8 : 11;
                }
            }
        } else if (checkedBtnId == IdRes.id_ta_freq_radio_month) {

            if (mFreqMonthButton.isChecked()) {

                if (mCurrentSelectedTAFreq == PeriodType.Month) {

                    mCurrentSelectedTAFreq = PeriodType.AdjMonth;
                    mIsAdjMonth = true;
                } else if (mCurrentSelectedTAFreq == PeriodType.AdjMonth) {

                    mCurrentSelectedTAFreq = PeriodType.Month;
                    mIsAdjMonth = false;
                } else {

                    mCurrentSelectedTAFreq = (!mIsAdjMonth)
                            ? 9 : 12;
                }
            }
        }

        // Reports the resulting code after every callback, whether or not it changed.
        if (mListener != null) {

            mListener.onFreqChanged(mCurrentSelectedTAFreq);
        }
    }
}

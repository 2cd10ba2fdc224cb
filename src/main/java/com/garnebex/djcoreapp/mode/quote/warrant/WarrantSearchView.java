/*
 * Full-screen warrant search panel: a list of search conditions, a title, complete, cancel and
 * clear-all buttons, and a progress bar shown until the condition list arrives. Tapping a row
 * opens an editor for that condition through the base class's createRowView, and the editor
 * factories pass this view to each editor. As a WarrantSearchListener it takes edits through
 * copyCondition, which writes them into the held list, redraws the rows and enables the buttons.
 * onDismiss ends full-screen mode and frees the single-popup slot. Button clicks go to the
 * presenter, and button looks are drawn as gradient backgrounds picked by a small style number.
 */
package com.garnebex.djcoreapp.mode.quote.warrant;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garnebex.djappbase.page.ModePageListener;
import com.garnebex.djcore.data.model.SearchType;
import com.garnebex.djcore.data.warrant.model.Condition;
import com.garnebex.djcore.data.warrant.model.ConditionList;
import com.garnebex.djcore.data.warrantsearch.WarrantSearchHistory;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.quote.warrant.broker.BrokerSearchLayout;
import com.garnebex.djcoreapp.mode.quote.warrant.broker.BrokerView;
import com.garnebex.djcoreapp.mode.quote.warrant.outmoney.ConditionListener;
import com.garnebex.djcoreapp.mode.quote.warrant.outmoney.OutMoneyView;
import com.garnebex.djcoreapp.mode.quote.warrant.subject.SubjectLayout;
import com.garnebex.djcoreapp.mode.quote.warrant.subject.SubjectView;
import com.garnebex.djcoreapp.mode.quote.warrant.subview.ConditionBindable;
import com.garnebex.djcoreapp.mode.quote.warrant.subview.WarrantMatchDayView;
import com.garnebex.djcoreapp.mode.quote.warrant.volume.VolumeLayout;
import com.garnebex.djcoreapp.mode.quote.warrant.volume.VolumeView;
import com.garnebex.djcoreapp.warrant.WarrantSearchAdapter;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as its own click, row-click, UI and editor listener; the presenter is created with this
 * instance from inside the base constructor.
 */
public class WarrantSearchView extends WarrantSearchViewBase implements View.OnClickListener, AdapterView.OnItemClickListener, WarrantSearchUi, WarrantSearchListener {

    /**
     * Shared theme singleton used for the title color and title text.
     */
    private static ThemeManager mUITheme = ThemeManager.getInstance();
    private static final Logger logger = LoggerFactory.getLogger(WarrantSearchView.class);

    /**
     * Assigned in the constructor body after super returns, so it is still null while the base
     * constructor calls createPresenter.
     */
    protected Context mContext = null;
    /**
     * Marks that an editor view is open; onItemClick ignores taps while it is set and onDismiss
     * clears it.
     */
    protected View mCurPopupView = null;
    protected LayoutInflater mInflater = null;
    protected ViewGroup mContentView = null;
    protected ListView mWarrantSearchListView = null;
    protected AutoFitTextView mTitle = null;
    protected XButton mCompleteBtn = null;
    protected XButton mCancelBtn = null;
    protected XButton mCleanAllConditionBtn = null;
    protected XProgressBar mProcessBar = null;

    /**
     * 本次選擇的篩選條件
     */
    protected ConditionList mOriginalWarrantSearchConditionList = null;
    protected boolean mIsAutoValueCondition = false;

    /**
     * Recent-use history fetched in initRecent; the PDRatio and MatchD editors receive it, and
     * createRowView opens neither of them while it is null.
     */
    protected WarrantSearchHistory mWarrantRecent = null;

    /**
     * Style codes compared by value in createShaderFactory; any other number leaves a button's
     * background unchanged.
     */
    int BUTTON_STYLE_BLACK = 1;
    int BUTTON_STYLE_BLACK_REVERSE = 2;
    int BUTTON_STYLE_RED = 3;
    int BUTTON_STYLE_RED_REVERSE = 4;

    /**
     * 現在篩選條件群組類別
     */
    SearchType mCurrentGroupType = null;

    protected WarrantSearchAdapter mWarrantSearchAdapter = null;
    /**
     * Font index handed to the adapter when it is created.
     */
    protected int mFontIndex = 0;

    public WarrantSearchView(Context context) {
        this(context, null);
    }

    public WarrantSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This class's explicit field initializers run after super returns, so anything the base
     * constructor's createPresenter call stored here would be reset to null; the layout is
     * inflated before setupViews looks up its children.
     */
    public WarrantSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        inflateLayout();
        setupViews();
    }

    @Override
    protected WarrantSearchPresenter createPresenter() {
        // Runs inside the base constructor, when this view's own fields still hold default values,
        // so the presenter cannot yet see them while being built.
        return new WarrantSearchPresenter2(this);
    }

    @Override
    protected void attachPage(ModePageListener modePageListener, List<?> conditionData) {
        // Hands the page host and condition data to the presenter; the view keeps neither.
        this.mPresenter.bind(modePageListener, conditionData);
    }

    @Override
    public void initRecent() {
        super.initRecent();
        // Fetched once here; editors created later from onItemClick receive this reference.
        mWarrantRecent = mPresenter.getRecentUse();
    }

    @Override
    public void release() {
        super.release();
    }

    protected void inflateLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflates with this FrameLayout as parent, so the layout's views become children of this
        // view.
        inflater.inflate(AppResources.LayoutRes.layout_warrant_search_view, this);
    }

    private void setupViews() {
        // Consuming every touch keeps taps from reaching views underneath the panel.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        int id_warrant_search_listview = AppResources.IdRes.id_warrant_search_listview;
        mWarrantSearchListView = (ListView) findViewById(id_warrant_search_listview);
        mWarrantSearchListView.setOnItemClickListener(this);

        int row_view_layout_id = AppResources.LayoutRes.layout_warrant_search_row_view;
        // The condition list is still null at this point; setWarrantSearchConditionList supplies
        // it later through setList.
        mWarrantSearchAdapter = new WarrantSearchAdapter(getContext(), row_view_layout_id, mOriginalWarrantSearchConditionList, mFontIndex);
        mWarrantSearchListView.setAdapter(mWarrantSearchAdapter);

        int id_warrant_search_title = AppResources.IdRes.id_warrant_search_title;
        this.mTitle = (AutoFitTextView) findViewById(id_warrant_search_title);
        // The title's text color is taken from the background component of a theme color entry.
        this.mTitle.setTextColor(
                mUITheme.getUiColor(
                        AppResources.ColorRes.color_GEN_color_GEN_WarrantFilterClearableEditTextBG).background);
        int title_warrant_search = AppResources.StringRes.string_warrant_search;
        this.mTitle.setText(mUITheme.getUIText(title_warrant_search));

        int id_warrant_search_complete_button = AppResources.IdRes.id_warrant_search_complete_button;
        int id_warrant_search_cancel_button = AppResources.IdRes.id_warrant_search_cancel_button;
        this.mCompleteBtn = (XButton) findViewById(id_warrant_search_complete_button);
        this.mCancelBtn = (XButton) findViewById(id_warrant_search_cancel_button);
        this.mCompleteBtn.setOnClickListener(this);
        this.mCancelBtn.setOnClickListener(this);

        int id_warrant_search_clean_all_condition = AppResources.IdRes.id_warrant_search_clean_all_condition;
        this.mCleanAllConditionBtn = (XButton) findViewById(id_warrant_search_clean_all_condition);
        this.mCleanAllConditionBtn.setOnClickListener(this);

        int id_warrant_search_progress_bar = AppResources.IdRes.id_warrant_search_progress_bar;
        this.mProcessBar = (XProgressBar) findViewById(id_warrant_search_progress_bar);
    }

    @Override
    public void setWarrantSearchConditionList(ConditionList conditionList) {
        // A null list is ignored, leaving the progress bar visible and the previous list in place.
        if (conditionList != null) {
            // INVISIBLE keeps the progress bar's space in the layout, unlike GONE.
            this.mProcessBar.setVisibility(View.INVISIBLE);
            this.mOriginalWarrantSearchConditionList = conditionList;
            this.mWarrantSearchAdapter.setList(this.mOriginalWarrantSearchConditionList);
            refreshAdapter();
        }
    }


    @Override
    public void setIsAutoValueCondition(boolean isAuto) {
        this.mIsAutoValueCondition = isAuto;
    }

    public boolean getIsAutoValue() {
        return this.mIsAutoValueCondition;
    }

    //不能点击完成按钮
    public void disableCompleteButton() {
        // Style and enabled state change together; the null check covers calls made before
        // setupViews has found the button.
        if (this.mCompleteBtn != null) {
            applyButtonStyle(this.mCompleteBtn, this.BUTTON_STYLE_BLACK_REVERSE);
            this.mCompleteBtn.setEnabled(false);
        }
    }

    //能点击完成按钮
    @Override
    public void enableCompleteButton() {
        if (this.mCompleteBtn != null) {
            applyButtonStyle(this.mCompleteBtn, this.BUTTON_STYLE_BLACK);
            this.mCompleteBtn.setEnabled(true);
        }
    }

    //不能清除条件
    @Override
    public void disableCleanButton() {
        if (this.mCleanAllConditionBtn != null) {
            applyButtonStyle(this.mCleanAllConditionBtn, this.BUTTON_STYLE_RED_REVERSE);
            this.mCleanAllConditionBtn.setEnabled(false);
        }
    }

    //能清除条件
    @Override
    public void enableCleanButton() {
        if (this.mCleanAllConditionBtn != null) {
            applyButtonStyle(this.mCleanAllConditionBtn, this.BUTTON_STYLE_RED);
            this.mCleanAllConditionBtn.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a presenter no button does anything.
        if (this.mPresenter == null) return;
        int id_warrant_search_complete_btn =
                AppResources.IdRes.id_warrant_search_complete_button;
        int id_warrant_search_cancel_btn =
                AppResources.IdRes.id_warrant_search_cancel_button;
        int id_warrant_search_clean_all_condition =
                AppResources.IdRes.id_warrant_search_clean_all_condition;
        // Confirm sends the held list itself, carrying every edit applied by copyCondition, not a
        // copy of it.
        if (v.getId() == id_warrant_search_complete_btn) {
            this.mPresenter.onSearchConfirmed(this.mOriginalWarrantSearchConditionList);
        } else if (v.getId() == id_warrant_search_cancel_btn) {
            this.mPresenter.onCancel();
        } else if (v.getId() == id_warrant_search_clean_all_condition) {
            // Both buttons are disabled before the reload; applyCondition enables them again after
            // the next edit.
            disableCleanButton();
            disableCompleteButton();
            this.mPresenter.loadConditionList();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only one editor view at a time; the picker cases return null from createRowView, so they
        // leave this guard open.
        if (this.mCurPopupView != null) return;
        // The row position is used directly as an index into the held list.
        Condition condition = this.mOriginalWarrantSearchConditionList.conditions.get(position);
        // Group type and recent history decide whether an editor opens; a null result leaves no
        // popup recorded.
        this.mCurPopupView =
                createRowView(condition, this.mCurrentGroupType, this.mWarrantRecent);
    }

    @Override
    protected SubjectView createBaseView() {
        return new SubjectLayout(this.getContext(), this);
    }

    @Override
    protected BrokerView createBrokerView() {
        return new BrokerSearchLayout(this.getContext(), this);
    }

    @Override
    protected ConditionListener createPdRatioView() {
        // The PDRatio and MatchD editors also get the recent history, which is null until
        // initRecent has run.
        return new OutMoneyView(this.getContext(), this.mWarrantRecent, this);
    }

    @Override
    protected ConditionBindable createMatchDView() {
        return new WarrantMatchDayView(this.getContext(), this.mWarrantRecent, this);
    }

    @Override
    protected VolumeView createWVolView() {
        return new VolumeLayout(getContext(), this);
    }

    @Override
    protected ConditionPicker createSimpleView() {
        ConditionPicker newPicker = new ConditionPicker(this.getContext());
        // The picker reports back to this view as its listener.
        newPicker.setListener(this);
        return newPicker;
    }

    /**
     * The adapter is updated only once it exists; createRowView uses the stored type to skip
     * BaseID in a SameBase group and BrokerID in a SameBroker group.
     */
    @Override
    public void setCurrentGroupType(SearchType type) {
        this.mCurrentGroupType = type;
        if (this.mWarrantSearchAdapter != null) {
            this.mWarrantSearchAdapter.setType(this.mCurrentGroupType);
        }
    }

    @Override
    public void copyCondition(Condition condition) {
        // The edited copy is written into the matching condition of the held list, then the rows
        // are redrawn.
        applyCondition(condition);
        refreshAdapter();
    }

    @Override
    public void onDismiss() {
        if (this.mPresenter != null) {
            // Full-screen mode is ended before the popup slot is cleared, so the next row tap can
            // open an editor.
            this.mPresenter.endFullScreen();
        }
        dismissPopup();
    }

    private void dismissPopup() {
        if (this.mCurPopupView != null) {
            this.mCurPopupView = null;
        }
    }

    private void refreshAdapter() {
        if (this.mWarrantSearchAdapter != null) {
            this.mWarrantSearchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns a new list holding the same Condition objects: Collections.copy needs a destination
     * at least as long as the source, so the list is first padded with nulls to that size.
     * Changing a returned Condition changes the held list; adding or removing entries does not.
     */
    public List<Condition> getEditWarrantSearchCondition() {
        List<Condition> copiedCondition = new ArrayList<>();
        Collections.addAll(copiedCondition, new Condition[this.mOriginalWarrantSearchConditionList.conditions.size()]);
        Collections.copy(copiedCondition, this.mOriginalWarrantSearchConditionList.conditions);
        return copiedCondition;
    }

    /**
     * Any applied edit enables both clear-all and complete, even if the edit matched no condition
     * by ID.
     */
    private void applyCondition(Condition condition) {
        updateCondition(this.mOriginalWarrantSearchConditionList, condition);
        enableCleanButton();
        enableCompleteButton();
    }

    /**
     * 設定Button顏色
     *
     * @param button view
     * @param style  值
     */
    public void applyButtonStyle(View button, int style) {
        // An unknown style yields no factory and leaves the background as it was.
        ShapeDrawable.ShaderFactory sf = createShaderFactory(style);
        if (sf == null) return;

        float radius = 4f;
        DisplayMetrics density = mContext.getResources().getDisplayMetrics();
        // The 4dp corner radius is converted to pixels and truncated; at a display density of 2.0
        // it becomes 8 pixels, at 1.5 it becomes 6.
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius, density);

        drawGradientBackground(button, sf, dp);
    }

    /**
     * Each factory is called with the drawable's size and returns a vertical gradient from the top
     * edge to the bottom edge along the horizontal center; each stop array has the same length as
     * its color array.
     */
    private ShapeDrawable.ShaderFactory createShaderFactory(int style) {
        if (style == this.BUTTON_STYLE_BLACK) {
            return new ShapeDrawable.ShaderFactory() {
                @Override
                public Shader resize(int width, int height) {
                    int centerX = width / 2;
                    int[] colors = new int[]{
                            0xFF606060,
                            0xFF404040,
                            0xFF202020
                    };
                    // Three stops from lighter to darker gray at 0, half and full height; REPEAT
                    // has no visible effect because the gradient spans the whole height.
                    return new LinearGradient(centerX, 0,
                            centerX, height,
                            colors,
                            new float[]{0f, 0.5f, 1f},
                            Shader.TileMode.REPEAT);
                }
            };
        } else if (style == this.BUTTON_STYLE_BLACK_REVERSE) {
            return new ShapeDrawable.ShaderFactory() {
                @Override
                public Shader resize(int width, int height) {
                    // Reverse order: darkest at the top, lighter toward the bottom.
                    int[] colors = new int[]{
                            0xFF000000,
                            0xFF353535,
                            0xFF505050
                    };

                    int centerX = width / 2;
                    return new LinearGradient(centerX, 0,
                            centerX, height,
                            colors,
                            new float[]{0f, 0.5f, 1f},
                            Shader.TileMode.REPEAT);
                }
            };
        } else if (style == this.BUTTON_STYLE_RED) {
            return new ShapeDrawable.ShaderFactory() {
                @Override
                public Shader resize(int width, int height) {
                    // Two equal stops give a solid opaque red fill.
                    int[] colors = new int[]{0xFFFF0000, 0xFFFF0000};
                    int centerX = width / 2;
                    return new LinearGradient(centerX, 0,
                            centerX, height,
                            colors,
                            new float[]{0f, 1f},
                            Shader.TileMode.REPEAT);
                }
            };
        } else if (style == this.BUTTON_STYLE_RED_REVERSE) {
            return new ShapeDrawable.ShaderFactory() {
                @Override
                public Shader resize(int width, int height) {
                    // Two equal stops give a solid light gray fill, used when the clear button is
                    // disabled.
                    int[] colors = new int[]{0xFFCCCCCC, 0xFFCCCCCC};
                    int centerX = width / 2;
                    return new LinearGradient(centerX, 0,
                            centerX, height,
                            colors,
                            new float[]{0f, 1f},
                            Shader.TileMode.REPEAT);
                }
            };
        } else {
            return null;
        }
    }

    private void drawGradientBackground(View button,
                                        ShapeDrawable.ShaderFactory sf, int radius) {
        PaintDrawable paint = new PaintDrawable();
        paint.setShape(new RectShape());
        paint.setShaderFactory(sf);
        // setCornerRadius replaces the rectangle shape with a rounded one for a positive radius,
        // so the converted corners take effect.
        paint.setCornerRadius(radius);
        ViewUtils.setBackground(
                button,
                new LayerDrawable(new Drawable[]{paint})
        );
    }
}

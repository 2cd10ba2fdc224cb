/*
 * Builds a tabbed group-navigation sidebar: tabs over a ViewPager of SubGroupView3 pages, a title
 * with setting and close icons, and a full-screen editor for frequently used groups. Selecting a
 * page refreshes it, and a soft-keyboard watcher expands the current page while the keyboard is
 * up. Entering edit mode hands the presenter's root group to the editor controller, asks the mode
 * host to show the editor full-screen and subscribes to key events; leaving it undoes the last two
 * steps. setSidebarVisible and onAnimationEnd track whether the sidebar is shown, and hiding it
 * moves the pager back to the selected group's page.
 */
package com.garnebex.djcoreapp.mode.quote2.sidebar.view;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.quote.sidebar.GroupNavigationView3;
import com.garnebex.djcoreapp.mode.quote.sidebar.SidebarPresenterInterface;
import com.garnebex.djcoreapp.mode.quote.sidebar.SubGroupView2;
import com.garnebex.djcoreview.util.SoftKeyboardHelper;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.view.quote.EditFreqUseController;
import com.garnebex.djcoreview.widget.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class GroupNavigationView4 extends GroupNavigationView3 {

	/**
	 * 側邊欄
	 */
	protected boolean mIsVisible;

	/**
	 * Animation 結束前不會動
	 */
	protected boolean mIsRealVisible;

	protected TextView mTitleTv;
	protected ImageView mSettingIv;
	protected ImageView mCloseIv;
	protected EditFreqUseView2 mEditFreqUseView;
	/**
	 * Must be set through setIModeHost before setEditMode runs, since both of its branches call
	 * this without a null check.
	 */
	protected ModeHost mIModeHost;
	/**
	 * Optional; setting and close clicks are dropped while it is null.
	 */
	protected ViewListener mViewListener;

	public GroupNavigationView4(Context context) {
		super(context);
	}

	public GroupNavigationView4(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GroupNavigationView4(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void inflateLayout() {
		LayoutInflater.from(mContext).inflate(AppResources.LayoutRes.layout_quote_sidebar2, this);
	}

	@Override
	protected void initViews() {
		mSlidingTabLayout = findViewById(ResourceIds.IdRes.id_quote_sidebar_tabs);
		mViewPager = findViewById(ResourceIds.IdRes.id_quote_sidebar_view_pager);
		mSlidingTabLayout.setTabViewIds(AppResources.LayoutRes.layout_sidebar_group_title2, AppResources.IdRes.id_sidebar_title_text);
		mTitleTv = (TextView) findViewById(AppResources.IdRes.id_quote_sidebar_title);
		mSettingIv = (ImageView) findViewById(AppResources.IdRes.id_quote_sidebar_setting);
		mCloseIv = (ImageView) findViewById(AppResources.IdRes.id_quote_sidebar_close);
		mSettingIv.setVisibility(INVISIBLE);

		// The editor view and its controller are created once; the controller reports back to this
		// view, and setEditMode passes this same view to the mode host.
		mEditFreqUseView = new EditFreqUseView2(mContext);
		mEditFreqUseController = new EditFreqUseController();
		mEditFreqUseController.setView(mEditFreqUseView);
		mEditFreqUseController.setListener(this);

		mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
			@Override
			public int getIndicatorColor(int position) {
				return 0;
			}

			@Override
			public int getDividerColor(int position) {
				return 0;
			}
		});

		mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
			@Override
			public int getIndicatorColor(int position) {
				return ContextCompat.getColor(mContext, ResourceIds.ColorIds.color_default_FF79C8FF);
			}

			@Override
			public int getDividerColor(int position) {
				return 0;
			}
		});

		mGroupPagerAdapter = new GroupPagerAdapter();
		mViewPager.setAdapter(mGroupPagerAdapter);

		mSlidingTabLayout.setViewPager(mViewPager);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				refreshSubGroupView(position);
			}
		});

		// 鍵盤顯示時縮放目前的 SubGroupView，隱藏時還原
		mKeyboardStateWatcher = new SoftKeyboardHelper(this, new SoftKeyboardHelper.KeyboardStateListener() {
			@Override
			public void onKeyboardShown() {
				// Pages are found by the tag "SubGroupView" plus their index; findViewWithTag
				// returns null when that page is not attached, and then nothing is expanded.
				SubGroupView2 groupView = (SubGroupView2) mViewPager.findViewWithTag("SubGroupView" + mViewPager.getCurrentItem());
				if (groupView != null) {
					// The expanded page is remembered so onKeyboardHidden collapses that same page
					// even if another page has been selected meanwhile.
					mResizedSubGroupView = groupView;
					groupView.setExpanded(true, mKeyboardStateWatcher.getKeyboardHeight());
				}
			}

			@Override
			public void onKeyboardHidden() {
				if (mResizedSubGroupView != null) {
					mResizedSubGroupView.setExpanded(false, 0);
					mResizedSubGroupView = null;
				}
			}
		});

		mSettingIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mViewListener != null) {
					mViewListener.onSettingClicked();
				}
			}
		});

		mCloseIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mViewListener != null) {
					mViewListener.onCloseClicked();
				}
			}
		});
	}

	public void setTitle(@StringRes int resId) {
		mTitleTv.setText(resId);
	}

	public void setViewListener(ViewListener viewListener) {
		mViewListener = viewListener;
	}

	public void setIModeHost(ModeHost IModeHost) {
		mIModeHost = IModeHost;
	}

	@Override
	protected SubGroupView2 createSubGroupView() {
		return new SubGroupView3(mContext);
	}

	@Override
	public void setPresenter(SidebarPresenterInterface presenter) {
		super.setPresenter(presenter);
	}

	@Override
	protected void setEditMode(boolean visible) {
		if (visible) {
			if (mPresenter != null) {
				SymbolNode editNode = mPresenter.getGroups();
				if (editNode != null) {
					SymbolNode root = editNode.getRoot();
					// The editor receives the root of the presenter's groups, and setGroups
					// then lists that node's children.
					mEditFreqUseController.setRootGroup(root);
				}
			}

			List<Object> params = new ArrayList<>();
			params.add(2);
			mIModeHost.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, params, mEditFreqUseView);
			mSlidingTabLayout.setPadingEnabled(false);

			// The key-event subscription lasts only while edit mode is on; the else branch
			// unregisters the same event name.
			EventBus.register("CALLBACK_KEYEVENT", this);
		} else {
			mIModeHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, mEditFreqUseView);
			mSlidingTabLayout.setPadingEnabled(true);

			EventBus.unregister("CALLBACK_KEYEVENT", this);
		}
	}

	@Override
	public void setSidebarVisible(boolean visible) {
		mIsVisible = visible;
		mKeyboardStateWatcher.setListening(visible);
		if (visible) {
			onSidebarShown();
		} else {
			// Hiding the sidebar clears root mode and returns the pager to the page holding the
			// selected group.
			selectFrequentGroup();
		}
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		super.onAnimationEnd(animation);
		// Trace: after showing, mIsVisible is true and mIsRealVisible false, so the first
		// animation end sets mIsRealVisible true. The next animation end finds it true, clears it
		// and calls setSidebarVisible(false), which clears mIsVisible, so the second check is
		// skipped and both flags end false.
		if (mIsRealVisible) {
			mIsRealVisible = false;
			setSidebarVisible(false);
		}
		if (mIsVisible) {
			mIsRealVisible = true;
		}
	}

	protected void selectFrequentGroup() {
		mRootMode = false;

		if (mSelectedGroup == null) {
			return;
		}

		// 常用 Node
		SymbolNode frequentNode = mSelectedGroup.getNodeAtLevel(1);

		if (frequentNode == null) {
			return;
		}

		// 常用 Position
		final int position = frequentNode.getParent().getChildren().indexOf(frequentNode);

		mViewPager.setCurrentItem(position);
		mSlidingTabLayout.setCurrentViewSelected(position);
		// Posting defers the lookup until the pager has handled setCurrentItem, so the page at
		// position can be found by its tag.
		mViewPager.post(new Runnable() {
			@Override
			public void run() {
				SubGroupView3 subGroupView = (SubGroupView3) mViewPager.findViewWithTag("SubGroupView" + position);
				if (subGroupView == null) {
					return;
				}
				// Reference comparison: the page is refilled and given a selection only when the
				// selected group is not itself the level-1 node.
				if (mSelectedGroup != mSelectedGroup.getNodeAtLevel(1)) {
					subGroupView.setSelectedGroupID(mSelectedGroup.getSymbol());
					subGroupView.setGroups(mSelectedGroup);
				}
				mSlidingTabLayout.scrollToTab(position, 0);
				subGroupView.scrollToSelectedGroupLater(); // 延遲捲動到選取的位置
			}
		});
	}

	@Override
	protected void refreshSubGroupView(int position) {
		// Only an attached page is refreshed; a page the pager has not created is skipped.
		SubGroupView3 subGroupView = (SubGroupView3) mViewPager.findViewWithTag("SubGroupView" + position);
		if (subGroupView != null) {
			subGroupView.refreshGroups();
		}
	}

	public interface ViewListener {

		public void onSettingClicked();

		public void onCloseClicked();
	}
}

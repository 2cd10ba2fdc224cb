/*
 * Full-size overlay that shows a wait-for-save message and swallows clicks. Each constructor
 * clears the fields and calls initView, which inflates the dialog layout, adds it to fill this
 * layout, sets the text from the theme strings and installs an empty click listener. getView
 * returns the overlay itself so it can be added to a parent.
 */
package com.garnebex.djcoreapp.controller.portfolio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreapp.AppResources;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortfolioNetworkStatusDialog extends RelativeLayout
{
	private static ThemeManager mUITheme = ThemeManager.getInstance();
	private static final Logger logger = LoggerFactory.getLogger(PortfolioNetworkStatusDialog.class);
	private final String TAG = getClass().getSimpleName();
	protected final static int LAYOUT_PORTFOLIO_NETWORK_STATUS_DIALOG = AppResources.LayoutRes.layout_portfolio_network_status_dialog;
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected ViewGroup mContentView;
	protected TextView mText;

	public PortfolioNetworkStatusDialog(Context context)
	{
		super(context);
		mContext = null;
		mInflater = null;
		mContentView = null;
		mText = null;
		initView();
	}

	public PortfolioNetworkStatusDialog(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = null;
		mInflater = null;
		mContentView = null;
		mText = null;
		initView();
	}

	public PortfolioNetworkStatusDialog(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		mContext = null;
		mInflater = null;
		mContentView = null;
		mText = null;
		initView();
	}
	private void initView()
	{
		mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the match-parent params below set its size when it is
		// added to this layout.
		mContentView = (ViewGroup)mInflater.inflate(LAYOUT_PORTFOLIO_NETWORK_STATUS_DIALOG, null);
		android.view.ViewGroup.LayoutParams lp = new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		addView(mContentView, lp);
		mText = (TextView)mContentView.findViewById(AppResources.IdRes.id_portfolio_network_status_text);
		mText.setText(mUITheme.getString(AppResources.StringRes.string_POR_WaitForSavePortfolio));
		consumeClicks();
	}
	/**
	 * Setting even an empty click listener makes this view clickable, so taps land here and do not
	 * reach the views behind it.
	 */
	private void consumeClicks()
	{
		setOnClickListener(new android.view.View.OnClickListener() {
		
			@Override
			public void onClick(View v)
			{/* 查詢網路狀態中,這個視窗會盡量佔滿螢幕，並且擋著後面所有用戶輸入,直到等到網路結果回來 */}
		
		});
	}

	public RelativeLayout getView()
	{
		return  this;
	}
}

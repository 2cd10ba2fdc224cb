/*
 * Describes a custom home page read by Gson. It holds flag strings, a logo and login wording, plus
 * nested sections for the home menu, the sidebar menu and page ads. Both menus are lists of
 * HomePageMenuItem, each with an image path, ID, icon, text, a go value and two URLs. Flags stay
 * as strings, and isCustomHomePage turns one into a boolean.
 */
package com.garnebex.djcore.data.trade.broker;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.ArrayList;

public class HomePageConfig {

	@SerializedName("Type")
	@Since(1.0)
	public String type;

	@SerializedName("IsCustomHomePage")
	@Since(1.0)
	public String isCustomHomePage;

	@SerializedName("PageLogo")
	@Since(1.0)
	public String pageLogo;

	@SerializedName("LoginWording")
	@Since(1.0)
	public String loginWording;

	@SerializedName("IsSupportSidebar")
	@Since(1.0)
	public String isSupportSidebar;

	@SerializedName("IsSupportWebPageAds")
	@Since(1.0)
	public String isSupportWebPageAds;

	@SerializedName("HomeMenuSetting")
	@Since(1.0)
	public HomeMenu homeMenuSetting;

	@SerializedName("SidebarMenuSetting")
	@Since(1.0)
	public SidebarMenu sidebarMenuSetting;

	@SerializedName("WebPageAdsSetting")
	@Since(1.0)
	public WebPageAds webPageAdsSetting; // 頁面廣告


	public HomePageConfig() { }	

	/**
	 * Compares with "1" ignoring case, which matches AppConfig.TRUE. The field must be present,
	 * because a null value throws here.
	 */
	public boolean isCustomHomePage() {
		return this.isCustomHomePage.equalsIgnoreCase("1");
	}


	//首頁選單
	public class HomeMenu {
		/**
		 * Uses the same serialized name, TradeMenuItem, as SidebarMenu, so both menus read items
		 * of the same shape.
		 */
		@SerializedName("TradeMenuItem")
		@Since(1.0)
		public ArrayList<HomePageMenuItem> menuItemList; // 首頁按鈕
	}

	//側邊選單
	public class SidebarMenu {
		@SerializedName("Title")
		@Since(1.0)
		public String title;

		@SerializedName("Desc")
		@Since(1.0)
		public String desc;

		@SerializedName("LastUpdated")
		@Since(1.0)
		public String lastUpdated;

		@SerializedName("TradeMenuItem")
		@Since(1.0)
		public ArrayList<HomePageMenuItem> menuItemList; // 側邊選單	
	}

	//頁面廣告
	public class WebPageAds {

		@SerializedName("Note")
		@Since(1.0)
		public String note;

		@SerializedName("WebViewUrl")
		@Since(1.0)
		public String webviewUrl; // 廣告連結

		/**
		 * Being transient keeps this list out of Gson parsing and output, so only code that
		 * assigns it directly fills it.
		 */
		public transient ArrayList<HomePageMenuItem> pageAdsList; // 頁面廣告			
	}

	//選單項目
	public class HomePageMenuItem {

		@SerializedName("ImgPath")
		@Since(1.0)
		public String imgPath;

		@SerializedName("ID")
		@Since(1.0)
		public String id;

		@SerializedName("Icon")
		@Since(1.0)
		public String icon;

		@SerializedName("Text")
		@Since(1.0)
		public String text;

		@SerializedName("go")
		@Since(1.0)
		public String go;

		@SerializedName("Url")
		@Since(1.0)
		public String url;

		@SerializedName("Url2")
		@Since(1.0)
		public String url2;

	}
}

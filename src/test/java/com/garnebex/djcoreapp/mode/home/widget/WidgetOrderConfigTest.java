package com.garnebex.djcoreapp.mode.home.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.garnebex.djcore.data.widget.WidgetSettings;
import com.garnebex.djcoreapp.controller.main.page.home.type.HomeModeType;
import com.garnebex.djcoreapp.mode.home.widget.HomeWidgetSettingMode.WidgetOrderConfig;

/**
 * The rules the widget settings keep the home widgets by: the widgets shown follow the order of
 * the widget list, whatever order they were picked in; a shown id the list no longer holds is
 * dropped; the shown widgets are read by position.
 */
public class WidgetOrderConfigTest {

	static WidgetOrderConfig config(String list, String display) {
		WidgetSettings settings = new WidgetSettings();
		settings.widgetList.list = list;
		settings.widgetList.display = display;
		return WidgetOrderConfig.fromConfig(settings);
	}

	@Test
	public void pickedWidgetsAreShownInTheOrderOfTheList() {
		WidgetOrderConfig config = config("5,3,4,12,11", "5");
		config.setActiveWidgets(HomeModeType.ForeignExchangeMode, HomeModeType.MarketIndexTwMode, HomeModeType.RealTimeNewsMode);
		assertEquals("5,3,12", config.widgetList.display);
		assertArrayEquals(new String[] {"5", "3", "12"}, config.display);

		config.setActiveWidgets();
		assertEquals("", config.widgetList.display);
		assertEquals(0, config.display.length);
		assertNull(config.getActiveWidget());
	}

	@Test
	public void shownIdsMissingFromTheListAreDroppedAndReadByPosition() {
		WidgetOrderConfig config = config("5,3", "3,4,5");
		assertArrayEquals(new String[] {"3", "5"}, config.display);
		assertEquals(HomeModeType.RealTimeNewsMode, config.getActiveWidget());
		assertEquals(HomeModeType.MarketIndexTwMode, config.getActiveWidget(1));
		assertNull(config.getActiveWidget(2));
	}
}

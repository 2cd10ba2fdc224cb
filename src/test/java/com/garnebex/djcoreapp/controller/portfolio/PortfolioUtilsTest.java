package com.garnebex.djcoreapp.controller.portfolio;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.garnebex.djcore.data.model.DefaultSymbolGroup;
import com.garnebex.djcore.data.model.GroupInfo;
import com.garnebex.djcore.util.Pair2;

/**
 * Job 9, adding symbols to an own watch group (search results, imported holdings): one symbol
 * goes to the end unless the group holds it already; several at once go to the end in the order
 * given, those the group held are moved there rather than listed twice, and names kept for the
 * others stay.
 */
public class PortfolioUtilsTest {

	static List<String> ids(DefaultSymbolGroup g) {
		List<String> out = new ArrayList<>();
		for (Pair2<String, String> p : g.getPairs()) out.add(p.first + (p.second.isEmpty() ? "" : "=" + p.second));
		return out;
	}

	@Test
	public void addedSymbolsGoToTheEndOnce() {
		DefaultSymbolGroup group = new DefaultSymbolGroup(new GroupInfo("G1", "Mine"));
		group.setPairs(new ArrayList<>(Arrays.asList(new Pair2<>("2330.TW", ""), new Pair2<>("2317.TW", "鴻海"))));

		PortfolioUtils.setSymbolIds(group, Arrays.asList("0050.TW"));
		PortfolioUtils.setSymbolIds(group, Arrays.asList("2330.TW"));
		PortfolioUtils.setSymbolIds(group, null);
		assertEquals(Arrays.asList("2330.TW", "2317.TW=鴻海", "0050.TW"), ids(group));

		PortfolioUtils.setSymbolIds(group, Arrays.asList("2454.TW", "2330.TW"));
		assertEquals(Arrays.asList("2317.TW=鴻海", "0050.TW", "2454.TW", "2330.TW"), ids(group));
	}
}

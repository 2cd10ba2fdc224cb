package stub.trade;

import java.util.Map;

import pkt.field.values.struct.FullAttr;

/**
 * The attribute row of djs:trade.V1's order, fill and holding grids, as the app's list agents read
 * it (OrderListAgent, MatchQueryData, MatchHolder): a grid update is taken only when its
 * filterParam is the filter the agent sent (compared as a set of "&"-separated terms) and its
 * sortName/sortDirection the sort it asked; without an attribute row of enough columns the update
 * is dropped.
 */
final class TradeQueries {

	static final String ATTRS = "version:string;lastModifyTime:string;filterParam:string;filterKind:string;sortName:string;"
			+ "sortDirection:string;commList:string;query:string;amtLongDesc:string;amtShortDesc:string;currencyDesc:string";

	private TradeQueries() { }

	/** The attribute values for ATTRS: the trading day at the clock's time, the filter and the sort ("name=..&direction=..") last asked of the model. */
	static FullAttr attributes(String filterParam, String sortParam, String day) {
		Map<String, String> sort = TradeSession.query(sortParam);
		String direction = sort.getOrDefault("direction", "0");
		return new FullAttr(day + TradeBook.time("HHmmss"), day.substring(0, 4) + "/" + day.substring(4, 6) + "/"
				+ day.substring(6) + TradeBook.time("\nHH:mm:ss"), filterParam, "", sort.getOrDefault("name", ""),
				direction.isEmpty() ? "0" : direction, "", filterParam, "", "", "");
	}
}

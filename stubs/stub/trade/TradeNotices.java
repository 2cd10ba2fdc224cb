package stub.trade;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stands in for the trade server's order and match notices ("MSN") of djs:trade.V1: model 0 (the
 * order notices, one row an order of the connection's accounts, in the columns OrderReportRecord
 * reads) and model 1 (the match notices, one row a fill, in the columns OrderRecord reads, whose
 * count the app shows as its unread matches). A changed order or a new fill is pushed as the
 * update of its own row, which the app's MsnQueryAgent takes as a new notice.
 */
final class TradeNotices {

	static final int MID_ORDER_NOTICES = 0, MID_MATCH_NOTICES = 1;
	static final String ORDER_FIELDS = "rid:integer;aidRid:integer;aidRowKey:string;dispAidDesc:string;tsidShortNameDesc:string;"
			+ "tt:string;bs:string;bsDesc:string;index:string;op:string;xqId1:string;tradeId1:string;bs1:string;bs1Desc:string;"
			+ "commName1Desc:string;commName1NoWrapDesc:string;orderType1Desc:string;xqId2:string;tradeId2:string;bs2:string;"
			+ "bs2Desc:string;commName2Desc:string;commName2NoWrapDesc:string;orderType2Desc:string;stateDesc:string;"
			+ "confirmTimeDesc:string;displayNoDesc:string;qtyDesc:string;priceDesc:string;currencyDesc:string;"
			+ "qtyOriginalDesc:string;qtyCurrentDesc:string;sourceDesc:string;isFail:integer";
	static final String MATCH_FIELDS = "rid:integer;aidrid:integer;aidRowKey:string;dispAidDesc:string;tsidShortNameDesc:string;"
			+ "tt:string;bs:string;bsDesc:string;index:string;stateDesc:string;confirmTimeDesc:string;displayNoDesc:string;"
			+ "xqId1:string;tradeId1:string;bs1:string;bs1Desc:string;commName1Desc:string;commName1NoWrapDesc:string;"
			+ "orderType1Desc:string;qty1Desc:string;price1Desc:string;xqId2:string;tradeId2:string;bs2:string;bs2Desc:string;"
			+ "commName2Desc:string;commName2NoWrapDesc:string;orderType2Desc:string;qty2Desc:string;price2Desc:string";

	private TradeNotices() { }

	/** One notice: its account and its order, and the fill for a match notice. */
	static final class Notice {
		final TradeBook.Account account;
		final TradeBook.Order order;
		final TradeBook.Fill fill;

		Notice(TradeBook.Account account, TradeBook.Order order, TradeBook.Fill fill) {
			this.account = account;
			this.order = order;
			this.fill = fill;
		}
	}

	/** The notices of the model (orders or fills) over the accounts, in the order they came (by rid). */
	static List<Notice> notices(List<TradeBook.Account> accounts, int mid) {
		List<Notice> out = new ArrayList<>();
		for (TradeBook.Account a : accounts) {
			if (mid == MID_ORDER_NOTICES) {
				for (TradeBook.Order o : a.orders) out.add(new Notice(a, o, null));
			} else {
				for (TradeBook.Fill f : a.fills)
					for (TradeBook.Order o : a.orders) if (o.rid == f.orderRid) out.add(new Notice(a, o, f));
			}
		}
		out.sort(Comparator.comparingInt(n -> n.fill == null ? n.order.rid : n.fill.rid));
		return out;
	}

	/** The row of a notice, in the columns of its model; name: its symbol's name. */
	static Object[] row(Notice n, int index, String name) {
		TradeBook.Account a = n.account;
		TradeBook.Order o = n.order;
		String tradeId = o.symbol.replaceAll("\\..*", ""), kind = o.ot == 0 ? "Cash" : "Margin";
		if (n.fill == null)
			return new Object[] {o.rid, a.rid, a.branch + "-" + a.aid, a.branch + "-" + a.aid, "", String.valueOf(o.tt), o.bs, o.bs,
					String.valueOf(index), "0", o.symbol, tradeId, o.bs, o.bs, name, name, kind, "", "", "", "", "", "", "",
					o.stateText(), o.time, o.displayNo, String.valueOf(o.qty), o.price.toPlainString(), "TWD",
					String.valueOf(o.qty), String.valueOf(o.working()), "", 0};
		TradeBook.Fill f = n.fill;
		return new Object[] {o.rid, a.rid, a.branch + "-" + a.aid, a.branch + "-" + a.aid, "", String.valueOf(f.tt), f.bs, f.bs,
				String.valueOf(index), "Filled", f.time, o.displayNo, f.symbol, tradeId, f.bs, f.bs, name, name, kind,
				String.valueOf(f.qty), f.price.toPlainString(), "", "", "", "", "", "", "", "", ""};
	}
}

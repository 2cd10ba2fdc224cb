package stub.web;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The web stand-in's /getdata.aspx op=14A (QuoteServiceApi.getMarketQuotesById, asked by the
 * SymbolDataManager's requestTA for a chart's data indicator): a SymbolFileHeader (headerSize,
 * ver, expiry, symbol id in 16 bytes, taDataID, freq, reset, fieldCount, recordCount, recordSize,
 * ackDate, flag, four spare longs) and then one record per period, oldest first, as
 * TechIndicatorData.loadFromStream reads them: the period's last day (yyyyMMdd) and fieldCount
 * doubles.
 * <p>
 * Served: taDataID 59, the traded value (the chart's MID_Value line), for day and longer
 * frequencies (FreqType codes 8 and up): per period the sum over its days of volume x shares per
 * lot (1000 for stocks, emerging stocks and warrants, else 1) x the day's mean price (open, high,
 * low and close), from the bars of op 13 (history.txt and the quote stand-in's day); ackDate is the
 * newest day in the reply. The other data indicators (margin, institutional investors, open
 * interest, holdings, revenue, ...) have no data in the stand-in and are answered 404, which the
 * app takes as no data.
 */
class WebTaData {

	static final int TA_VALUE = 59;

	private final WebDataOps ops;

	WebTaData(WebDataOps ops) {
		this.ops = ops;
	}

	/** a symbol, c taDataID, d FreqType code. */
	WebStub.Reply answer(WebStub.Req q) throws IOException {
		String id = WebDataOps.webId(q.q("a"));
		int ta = q.q("c").matches("\\d+") ? Integer.parseInt(q.q("c")) : -1;
		int freq = q.q("d").matches("\\d+") ? Integer.parseInt(q.q("d")) : -1;
		if (ta != TA_VALUE) return WebDataOps.notFound("no data of TA type " + q.q("c"));
		if (freq < 8) return WebDataOps.notFound("TA type " + ta + " is given for day and longer periods only");
		WebData.Symbol s = ops.symbol(id);
		if (s == null) return WebDataOps.notFound("no symbol " + q.q("a"));
		double lot = Arrays.asList("stock", "emg", "warrant").contains(s.kind) ? 1000 : 1;
		List<double[]> rows = new ArrayList<>(); // period's last day, value; oldest first
		for (double[] d : ops.dailyBars(id, true)) {
			double value = d[6] * lot * (d[2] + d[3] + d[4] + d[5]) / 4;
			double[] last = rows.isEmpty() ? null : rows.get(rows.size() - 1);
			if (last != null && WebDataOps.period((long) last[0], freq) == WebDataOps.period((long) d[0], freq)) {
				last[0] = d[0];
				last[1] += value;
			} else {
				rows.add(new double[] {d[0], value});
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeLong(144);
		out.writeLong(1);
		out.writeLong(Long.parseLong(WebStub.now("yyyyMMdd") + "235959"));
		out.write(Arrays.copyOf(WebDataOps.base(id).getBytes(StandardCharsets.US_ASCII), 16));
		long ack = rows.isEmpty() ? 0 : (long) rows.get(rows.size() - 1)[0];
		for (long v : new long[] {ta, freq, 0, 1, rows.size(), 16, ack, 0, 0, 0, 0, 0}) out.writeLong(v);
		for (double[] r : rows) {
			out.writeLong((long) r[0]);
			out.writeDouble(r[1]);
		}
		WebStub.Reply reply = new WebStub.Reply();
		reply.type = "application/octet-stream";
		reply.body = bytes.toByteArray();
		return reply;
	}
}

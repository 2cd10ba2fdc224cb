package stub.trade;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkt.field.values.struct.FullAttr;

/**
 * The replies of djs:billing's detail, profit and costDetail commands in the form the app's
 * billing agent reads them (SpotOrderAgent.onData -> DetailsResult.parseData): one JSON object
 * whose "details" array holds the report's rows (field name -> value, DetailsList/DetailsItem)
 * and whose other keys are the report's totals (DetailsResult.getValueByName).
 */
final class TradeBilling {

	/** The money columns a report sums into its totals; prices and quantities are not summed. */
	static final Set<String> TOTALS = new HashSet<>(Arrays.asList("amount", "fee", "tax", "net", "cost", "value", "pl", "profit"));

	/**
	 * The attribute row of a billing grid, read by the app's SpotAgentImpl.matchesQuery: a grid
	 * update is taken only when its queryParam is the query the agent sent (and its sort the one
	 * asked); without an attribute row BaseRowAgent.loadRows drops the update.
	 */
	static final String ATTRS = "lastModifyTime:string;queryParam:string;sortName:string;sortDirection:string";

	private TradeBilling() { }

	/** The attribute values for ATTRS: the trading day at the clock's time, the query the rows answer, no sort. */
	static FullAttr attributes(String queryParam, String day) {
		return new FullAttr(day + TradeBook.time("-HHmmss"), queryParam, "", "");
	}

	/** fields: the model's schema text ("name:type;..."); rows: the model's rows in that order. */
	static JSONObject detailsReply(String fields, List<Object[]> rows) throws JSONException {
		String[] names = fields.replaceAll(":[a-z]+", "").split(";");
		JSONArray details = new JSONArray();
		double[] sums = new double[names.length];
		for (Object[] row : rows) {
			JSONObject j = new JSONObject();
			for (int i = 0; i < names.length; i++) {
				j.put(names[i], row[i]);
				if (TOTALS.contains(names[i]) && row[i] instanceof Number) sums[i] += ((Number) row[i]).doubleValue();
			}
			details.put(j);
		}
		JSONObject out = new JSONObject().put("details", details).put("count", rows.size());
		for (int i = 0; i < names.length; i++)
			if (TOTALS.contains(names[i])) out.put(names[i], sums[i]);
		return out;
	}
}

package stub.trade;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The campus groups (schools) and their branches of the trade stand-in, for the app's simulated
 * accounts of the trade system SYSCAMPUS (data/campus.txt: groupId|groupName|branchID|branchName|
 * type|mode|branchDisp). djs:auth's getgroupinfo (SubGroupAgent) lists the groups,
 * [{groupId, groupName}]; getbrokerinfo (SubCompanyAgent) the branches of the group its param
 * groupId names, or of every group without one, [{type, mode, branchID, branchName, branchDisp,
 * branchDispXQM}] (the XQM login's branch row and picker show branchDispXQM: the same display text). A broker
 * that data/branches.txt lists (campus.txt's columns, the broker's tsid and name for the group's) gets its
 * own branches instead when no group is named (its AID login's branch picker).
 */
final class TradeCampus {

	private final List<String[]> rows = new java.util.ArrayList<>(), brokerRows = new java.util.ArrayList<>();

	TradeCampus(File dataDir) throws IOException {
		File f = new File(dataDir, "campus.txt");
		if (f.isFile())
			for (String line : TradeBook.lines(f)) rows.add(line.split("\\|", -1));
		File b = new File(dataDir, "branches.txt");
		if (b.isFile())
			for (String line : TradeBook.lines(b)) brokerRows.add(line.split("\\|", -1));
	}

	/** getgroupinfo's reply: each group once, in the file's order. */
	String groups() throws Exception {
		JSONArray out = new JSONArray();
		Set<String> seen = new LinkedHashSet<>();
		for (String[] r : rows)
			if (seen.add(r[0])) out.put(new JSONObject().put("groupId", r[0]).put("groupName", r[1]));
		return out.toString();
	}

	/** getbrokerinfo's reply: the broker's own branches if it has any and no group is named, else the branches of the group (all of them for null or ""). */
	String branches(String groupId, String broker) throws Exception {
		boolean all = groupId == null || groupId.isEmpty();
		boolean own = all && brokerRows.stream().anyMatch(r -> r[0].equals(broker));
		JSONArray out = new JSONArray();
		for (String[] r : own ? brokerRows : rows)
			if (own ? r[0].equals(broker) : all || groupId.equals(r[0]))
				out.put(new JSONObject().put("branchID", r[2]).put("branchName", r[3]).put("type", r[4]).put("mode", r[5])
						.put("branchDisp", r[6]).put("branchDispXQM", r[6]));
		return out.toString();
	}
}

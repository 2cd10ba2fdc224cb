/*
 * Checks how BillingConfigManager turns a billing page, parsed as a ModeConfig, into three
 * per-TSID results: a model id list, a QueryConfig map and a SpotOrderProperty map. Each test
 * parses a page with page() and passes it to getSupportModelIds with a TSID. Only after that call
 * does it read getConfigMap or getPropertyMap for the same TSID, because the first call is what
 * fills them. setUp installs the bundled global trade schema and tearDown puts the earlier one
 * back, since both managers are process-wide singletons. Each test uses its own TSID so that
 * results cached by one test do not show up in another.
 */
package com.garnebex.djcoretrade.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garnebex.djcore.data.schema.TradeFieldSchemaManager;
import com.garnebex.djcore.data.schema.field.TradeFieldSchema;
import com.garnebex.djcore.mode.ModeConfig;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.dataagent.billing.spotagent.SpotOrderProperty;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 38 (account statements): the per-broker page Billing_<TSID>.xml that the bundle hands to
 * TradeSvc.loadBillingPage (parsed by PageLoader as a ModeConfig) becomes the report list, the
 * query configs the billing modes show and the model ids of the billing sub-services.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingConfigTest {

	/**
	 * Holds what getSchemaFor returned for an unused TSID before setUp replaced the global schema,
	 * so that tearDown can put it back.
	 */
	private TradeFieldSchema previousGlobal;

	@Before
	public void setUp() throws Exception {
		// The app loads the trade schema before any billing page (AppDataLoader.loadTradeFieldSchema).
		TradeFieldSchemaManager schemas = TradeFieldSchemaManager.getInstance();
		previousGlobal = schemas.getSchemaFor("jobsC-global-probe");
		// The try-with-resources block closes the asset stream as soon as the schema has been
		// loaded from it.
		try (InputStream is = asset("TRADE_SCHEMA_TABLE.json")) {
			schemas.setGlobalSchema(TradeFieldSchema.load(is));
		}
	}

	@After
	public void tearDown() {
		// Restores the schema captured in setUp. Without this, the shipped schema would stay
		// global for any test that runs after this one.
		TradeFieldSchemaManager.getInstance().setGlobalSchema(previousGlobal);
	}

	private static InputStream asset(String name) throws Exception {
		// Assets are opened from the appfiles folder of the Robolectric application, so name is a
		// file name inside that folder.
		return RuntimeEnvironment.getApplication().getAssets().open("appfiles/" + name);
	}

	private static ModeConfig page(InputStream is) throws Exception {
		return DjHelper.readXml(ModeConfig.class, is);   // as PageLoader.loadPage
	}

	@Test
	public void theShippedBrokerPageGivesTheStatementAndProfitReports() throws Exception {
		BillingConfigManager billing = BillingConfigManager.getInstance();
		ModeConfig config;
		try (InputStream is = asset("Billing_SYSTRADE.xml")) {
			config = page(is);
		}
		String tsid = "jobsC-SYSTRADE";
		// This is the first call for the TSID, so it is the one that reads the page; the
		// getConfigMap and getPropertyMap calls below depend on it having run first.
		Vector<String> models = billing.getSupportModelIds(config, tsid);
		assertEquals(new HashSet<>(Arrays.asList("0060", "0061", "0062")), new HashSet<>(models));

		HashMap<String, QueryConfig> configs = billing.getConfigMap(tsid);
		// There is one QueryConfig per model id, so three ids give three entries.
		assertEquals(3, configs.size());
		QueryConfig statement = configs.get("0060");
		assertEquals("對帳單", statement.mBillingTitleStr);
		// The view id is the model id prefixed with BILLING_, and mModelID is the same id read as
		// a number, so 0060 gives 60.
		assertEquals("BILLING_0060", statement.mViewID);
		assertEquals(60, statement.mModelID);
		assertEquals("BILLING_0060", statement.mTitleKeyList.get(0).get(0));
		// The shipped page leaves both flags off and sets no default period, which reads back as
		// -1.
		assertFalse(statement.mCheckAccountSettle);
		assertFalse(statement.mIsSupportRotate);
		assertEquals(-1, statement.mDatePeriodDefDay);

		// The billing sub-services' models carry the same numeric id.
		SpotOrderProperty property = billing.getPropertyMap(tsid).get("0062");
		// getSpotParamMid holds the numeric form (62) and getSpotParamMidName the text id it came
		// from.
		assertEquals(62, property.getSpotParamMid());
		assertEquals("0062", property.getSpotParamMidName());

		// Per TSID the first page read stays: a later page does not replace the list.
		assertSame(models, billing.getSupportModelIds(new ModeConfig(), tsid));
		// The default page (BILLING_PAGE) ships the same reports, and the flash order's holding reports.
		try (InputStream is = asset("Billing_Default.xml")) {
			// A different TSID gets its own list, and the default page lists six model ids.
			assertEquals(6, billing.getSupportModelIds(page(is), "jobsC-Default").size());
		}
	}

	@Test
	public void aModeListingSeveralModelsKeysEachByNameAndABadModeSkipsOnlyItsConfigs() throws Exception {
		// Mode M1 lists two models separated by ';' and gives each one a layout type and title
		// keys at the same ';' position. Within one model's title keys, '#' starts a new row and
		// ',' separates keys within a row. Mode M2's only model id has no digits after the M.
		String xml = "<Config><Page Caption=\"t\" Version=\"1\"/><Modes>"
				+ "<Mode ID=\"M1\" Class=\"DJBillingMode2\" Name=\"two\"><Params/><ParamXml>"
				+ "<ModelID>M101;M102</ModelID><LayoutType>0;1</LayoutType><TitleKey>A,B#C;D</TitleKey>"
				+ "<checkAccountSettle>YES</checkAccountSettle><FilterShowComboBox>NO</FilterShowComboBox>"
				+ "<SupportRotation>YES</SupportRotation><DatePeriodDefaultDay>7</DatePeriodDefaultDay>"
				+ "</ParamXml></Mode>"
				+ "<Mode ID=\"M2\" Class=\"DJBillingMode2\" Name=\"bad\"><Params/><ParamXml>"
				+ "<ModelID>MXYZ</ModelID><LayoutType>0</LayoutType><TitleKey>E</TitleKey>"
				+ "<checkAccountSettle>NO</checkAccountSettle><FilterShowComboBox>NO</FilterShowComboBox>"
				+ "<SupportRotation>NO</SupportRotation></ParamXml></Mode>"
				+ "</Modes><Panes/></Config>";
		BillingConfigManager billing = BillingConfigManager.getInstance();
		String tsid = "jobsC-multi";
		// The inline page is parsed from its UTF-8 bytes through the same reader as the asset
		// pages.
		Vector<String> models = billing.getSupportModelIds(page(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))), tsid);
		// Every listed model id appears in the support list, including the one whose config is
		// dropped.
		assertEquals(new HashSet<>(Arrays.asList("M101", "M102", "MXYZ")), new HashSet<>(models));

		HashMap<String, QueryConfig> configs = billing.getConfigMap(tsid);
		// MXYZ gives no number, so its mode produces no QueryConfig, while both of M1's models
		// still get one.
		assertEquals(new HashSet<>(Arrays.asList("M101", "M102")), configs.keySet());
		QueryConfig second = configs.get("M102");
		assertEquals("BILLING_M102", second.mViewID);
		assertEquals(102, second.mModelID);
		assertEquals(1, second.mLayoutType);
		// The title keys A,B#C;D split on ';' into A,B#C for M101 and D for M102. For M101, '#'
		// then gives the rows A,B and C, and ',' splits the first row into A and B.
		assertEquals(Arrays.asList("D"), second.mTitleKeyList.get(0));
		QueryConfig first = configs.get("M101");
		assertEquals(Arrays.asList("A", "B"), first.mTitleKeyList.get(0));
		assertEquals(Arrays.asList("C"), first.mTitleKeyList.get(1));
		// YES is read as true, and the default day 7 is read as an int.
		assertTrue(first.mCheckAccountSettle);
		assertTrue(first.mIsSupportRotate);
		assertEquals(7, first.mDatePeriodDefDay);

		// No page read for a TSID: no list is cached and no property map is built.
		assertEquals(0, billing.getSupportModelIds(null, "jobsC-none").size());
		// With a null page, the list comes back empty and getPropertyMap gives null for that TSID.
		assertNull(billing.getPropertyMap("jobsC-none"));
	}
}

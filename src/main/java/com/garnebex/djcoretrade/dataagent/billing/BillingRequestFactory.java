/*
 * Builds ModelRequest objects for billing models: each builder sets one command string from the
 * constants below, the target model ID, and either a text param or a data array. Query-style
 * builders can route their param through applyMode, which appends a mode suffix unless the mode is
 * empty or the spot mode. Sort builders turn a field ID into a field name through
 * TradeSchemaHelper.
 */
package com.garnebex.djcoretrade.dataagent.billing;

import com.garnebex.djcore.f.d.model.ModelRequest;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;
import com.garnebex.djcoretrade.holding.list.core.SortOption;

public class BillingRequestFactory
{
    /**
     * Command strings placed in request.cmd; each builder below uses exactly one.
     */
    static public final String CMD_GETMENU   = "getmenu";
    static public final String CMD_QUERY     = "query";
    static public final String CMD_PORTAL    = "portal";
	static public final String CMD_DETAIL    = "detail";
    static public final String CMD_PROFIT    = "profit";
    static public final String CMD_COST      = "cost";
	static public final String CMD_COSTDETAIL    = "costDetail";
    static public final String CMD_CALE      = "cale";
    static public final String CMD_QUERYASSET     = "queryasset";
    static public final String CMD_CALASSET      = "caleasset";

    static public final String CMD_ORDER     = "order";
    static public final String CMD_MODIFY     = "modify";
    static public final String CMD_FILTER     = "filter";
    static public final String CMD_SORT       = "sort";
    

    static public ModelRequest createFilterRequest(int mid, int kind)
    {
	    ModelRequest request = new ModelRequest();
	    request.cmd = CMD_FILTER;
	    // Gives a param such as kind=3 for kind 3.
	    request.param = String.format("kind=%d", kind);
	    request.modelID = mid;
	    return request;
    }

    static public ModelRequest createSortRequest(int mid, SortOption option, String modelName, TradeSchemaHelper schemaHelper)
    {
	    ModelRequest request = new ModelRequest();
	    request.cmd = CMD_SORT;
	    // An FID of 0 sends an empty name with direction 0 and skips the schema lookup; any other
	    // FID is sent as its schema field name plus the direction's version code.
	    if (option.mFID == 0) {
		    request.param = "name=&direction=0";
	    } else {
		    request.param = String.format("name=%s&direction=%d", schemaHelper.getFieldName(modelName, option.mFID), option.mDirection.getVersionCode());
	    }
	    request.modelID = mid;
	    return request;
    }

	/**
	 * Same as createSortRequest except that the field name comes from getCodeFieldName instead of
	 * getFieldName.
	 */
	static public ModelRequest createSortRequestAlt(int mid, SortOption option, String modelName, TradeSchemaHelper schemaHelper)
	{
		ModelRequest request = new ModelRequest();
		request.cmd = CMD_SORT;
		if (option.mFID == 0) {
			request.param = "name=&direction=0";
		} else {
			request.param = String.format("name=%s&direction=%d", schemaHelper.getCodeFieldName(modelName, option.mFID), option.mDirection.getVersionCode());
		}
		request.modelID = mid;
		return request;
	}


    /**
     * Sends no param; the WithMode and Kind variants start from this request.
     */
    static public ModelRequest createQueryRequest(int modelID)
    {
	    ModelRequest request = new ModelRequest();
	    request.cmd = CMD_QUERY;
	    request.modelID = modelID;
	    return request;
    }

    static public ModelRequest createQueryRequestWithMode(int modelID, String param, String mode)
    {
	    return applyMode(createQueryRequest(modelID), param, mode);
    }

	static public ModelRequest createKindRequest(int modelID, Integer kindId, String mode)
	{
		ModelRequest r = createQueryRequest(modelID);
		// kindId is turned to text with toString, so a null kindId throws; kind 5 gives kind=5
		// before applyMode runs.
		return applyMode(r, String.format("kind=%s", kindId.toString()), mode);
	}

	/**
	 * A null mode throws at isEmpty. With an empty mode the param is formatted unchanged. With the
	 * spot mode the param is passed through unchanged, so a null one stays null. With any other
	 * mode X, the param kind=3 becomes kind=3&mode=X, and a null or empty param becomes mode=X.
	 */
	private static ModelRequest applyMode(ModelRequest request, String param, String mode)
	{
		if(mode.isEmpty()) {
			request.param = String.format("%s", param);
		} else {
			if (mode.equals(BillingQueryParam.DataMode.Spot.getValue())) {
				request.param = param;
			} else {
				if (DjHelper.isNullOrEmpty(param)) {
					request.param = String.format("mode=%s", mode);
				} else {
					request.param = String.format("%s&mode=%s", param, mode);
				}
			}
		}
		return request;
	}

    
	    /**
	     * The list is stored unformatted, so a null list leaves param null, unlike the builders
	     * below.
	     */
	    static public ModelRequest createPortalRequest(int modelID, String list)
	    {
		    ModelRequest request = new ModelRequest();
		    request.cmd = CMD_PORTAL;
		    request.modelID = modelID;
		    request.param = list;
		    return request;
	    }
	    
	    /**
	     * Carries only the command and model ID, with no param.
	     */
	    static public ModelRequest createMenuRequest(int modelID)
	    {
		    ModelRequest request = new ModelRequest();
		    request.cmd = CMD_GETMENU;
		    request.modelID = modelID;
		    return request;
	    }
	    
        static public ModelRequest createDetailRequest(int modelID, String param)
        {
	        ModelRequest request = new ModelRequest();
	        request.cmd = CMD_DETAIL;
	        request.modelID = modelID;
	        // Formatting with %s turns a null param into the text "null" rather than leaving
	        // request.param null; the same holds for the request builders below.
	        request.param = String.format("%s", param);
	        return request;
        }

        static public ModelRequest createProfitRequest(int modelID, String  param)
        {
	        ModelRequest request = new ModelRequest();
	        request.cmd = CMD_PROFIT;
	        request.modelID = modelID;
	        request.param = String.format("%s", param);
	        return request;
        }

        static public ModelRequest createCostRequest(int modelID, String  param)
        {
	        ModelRequest request = new ModelRequest();
	        request.cmd = CMD_COST;
	        request.modelID = modelID;
	        request.param = String.format("%s", param);
	        return request;
	    }

        static public ModelRequest createCostDetailRequest(int modelID, String  param)
        {
	        ModelRequest request = new ModelRequest();
	        request.cmd = CMD_COSTDETAIL;
	        request.modelID = modelID;
	        request.param = String.format("%s", param);
	        return request;
        }

        static public ModelRequest createCaleRequest(int modelID, String  param)
        {
	        ModelRequest request = new ModelRequest();
	        request.cmd = CMD_CALE;
	        request.modelID = modelID;
	        request.param = String.format("%s", param);
	        return request;
        }

		static public ModelRequest createQueryAssetRequest(int modelID, String  param)
		{
			ModelRequest request = new ModelRequest();
			request.cmd = CMD_QUERYASSET;
			request.modelID = modelID;
			request.param = String.format("%s", param);
			return request;
		}

		static public ModelRequest createCalcAssetRequest(int modelID, String  param)
		{
			ModelRequest request = new ModelRequest();
			request.cmd = CMD_CALASSET;
			request.modelID = modelID;
			request.param = String.format("%s", param);
			return request;
		}


        /**
         * The payload goes into data as a two-element array, the bytes followed by the Integer 2;
         * createModifyRequest builds the same array through autoboxing.
         */
        static public ModelRequest createOrderRequest(int modelID, byte[] data)
        {
	        ModelRequest request = new ModelRequest();
	        request.cmd = CMD_ORDER;
	        request.data = new Object[]{data, Integer.valueOf(2)};
	        request.modelID = modelID;
	        return request;
        }
        
        static public ModelRequest createModifyRequest(int modelID, byte[] data)
        {
	        ModelRequest request = new ModelRequest();
	        request.cmd = CMD_MODIFY;
            request.data = new Object[] {data, 2};
	        request.modelID = modelID;
	        return request;
        }
}

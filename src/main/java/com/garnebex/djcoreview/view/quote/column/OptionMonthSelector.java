/*
 * Wraps a DataManager so option data loads in two stages. First, loadOptionInfo fetches a
 * ContractRepository for a product and returns its option group. Then loadMonthOption asks that
 * repository for one month's data and stores both the month ID and the result for the later
 * accessors. loadOptionInfo must succeed first, or loadMonthOption returns null. Calling
 * loadOptionInfo again calls reload on the previous repository before replacing it.
 */
package com.garnebex.djcoreview.view.quote.column;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.model.OptionKey;
import com.garnebex.djcore.data.trade.option.ContractRepository;
import com.garnebex.djcore.data.trade.option.IOptionGroup;
import com.garnebex.djcore.data.trade.option.IOptionMonthData;
import com.garnebex.djcore.data.trade.option.OptionPairRow;

import java.util.List;

public class OptionMonthSelector
{
    private DataManager mISymbolSvc;
    private ContractRepository mOptionInfo;
    private String mCurrentMonthID;
    private IOptionMonthData mMonthOptionData;
    public OptionMonthSelector( DataManager isvc )
    {
        mISymbolSvc = isvc;
    }
    public IOptionGroup loadOptionInfo(OptionKey ok, String productID )
    {
        if( mOptionInfo != null )
            mOptionInfo.reload();
        // The flag is passed as false. A null result leaves mOptionInfo null, so later month loads
        // return null and setOptionRefresh does nothing.
        mOptionInfo = mISymbolSvc.getTradeRecordWithFlag(ok, productID,false);
        if( mOptionInfo != null )
            return mOptionInfo.getOptionGroup(productID);
        else
            return null;
    }
    public String getCurrentMonthID() {
        return mCurrentMonthID;
    }

    public IOptionMonthData loadMonthOption(String productID, String monthID )
    {
        if( mOptionInfo != null )
        {
            // The month ID is stored only when a repository exists, so a call made before
            // loadOptionInfo keeps the previous month.
            mCurrentMonthID = monthID;
            mMonthOptionData = mOptionInfo.getOptionMonthData(productID,monthID);
            return mMonthOptionData;
        }
        else
        {
            return null;
        }
    }

    public IOptionMonthData getMonthOptionData() {
        return mMonthOptionData;
    }

    public void setOptionRefresh(boolean enable )
    {
        if( mOptionInfo != null )
            mOptionInfo.setCacheEnabled(enable);
    }
    public boolean isSameMonth( IOptionMonthData data )
    {
        if( data == null )
            return false;
        // Compares against the stored month's contract ID and the stored month ID, so month data
        // must already have been set by loadMonthOption or setMonthOptionData.
        return data.matchesContractPair(mMonthOptionData.getContractID(), mCurrentMonthID);
    }

    public void setMonthOptionData( IOptionMonthData data ) {
        mMonthOptionData = data;
    }

    public List<OptionPairRow> getOptionList()
    {
        if( mMonthOptionData != null )
            return mMonthOptionData.getOptionMonthRowList();
        return null;
    }

	public boolean isMonthOptionLoaded()
	{
		if( mMonthOptionData != null )
			return mMonthOptionData.isReady();
		return false;
	}

    /**
     * Calls reload but keeps the reference, so loadMonthOption and setOptionRefresh still reach
     * the same repository afterwards.
     */
    public void releaseOptionInfo()
    {
        if( mOptionInfo != null )
            mOptionInfo.reload();
    }



}

/*
 * Outer reply with required MID and Time attributes, whose text content is an XML block kept as
 * raw CDATA. getResult parses that text into EXQLiteFBDataBlock when it is called.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.EXQLiteFBDataBlock;

import java.io.ByteArrayInputStream;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

/**
 * 回傳值外層，內含 CDATA 包住的 XML 資料區塊
 */
public class DJXQLiteFBReturn {

    @Attribute
    public String MID;      // QS Quote Server ID

    @Attribute
    public String Time;     // QS Quote Server Time

    @Text(data = true)
    public String fbDataBlock;

    public EXQLiteFBDataBlock getResult(){
        EXQLiteFBDataBlock data = null;
        try{
            // Trims whitespace around the CDATA text before parsing, and getBytes uses the
            // platform default charset. Any exception, including one from a null block, makes
            // getResult return null.
            data = DjHelper.readXml(EXQLiteFBDataBlock.class, new ByteArrayInputStream(fbDataBlock.trim().getBytes()));
        }catch (Exception e){
            e.printStackTrace();
        }
        return data;
    }

}

/*
 * Holds one bar's time string with its open, high, low, close and volume values. The time string
 * is turned into a Date only on the first getDate call, and the result is cached.
 */
package app.chart2;

import com.garnebex.djcore.util.DateUtils;

import java.text.ParseException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.field.values.Omits;

public class PriceBar extends GenericBase<PriceBar>
{
    static Logger logger = LoggerFactory.getLogger(PriceBar.class);

    public static final String DWM_DATEFMT = "yyyyMMdd";
    public static final String MIN_DATEFMT = "yyyyMMddHHmm";
    /**
     * Shared static instance built from the Omits values for all six fields.
     */
    public static PriceBar Empty = new PriceBar(Omits.OmitString, Omits.OmitDouble, Omits.OmitDouble, Omits.OmitDouble, Omits.OmitDouble, Omits.OmitDouble);

    /**
     * Positions of the six constructor arguments, counting from 1 in argument order.
     */
    public static int INX_Time = 1;
    public static int INX_Open = 2;
    public static int INX_High = 3;
    public static int INX_Low = 4;
    public static int INX_Close = 5;
    public static int INX_Volume = 6;

    protected String m_time;
    protected double m_open;
    protected double m_high;
    protected double m_low;
    protected double m_close;
    protected double m_volume;

    /**
     * Cache for getDate; it stays null until a parse succeeds.
     */
    protected Date m_date = null;

    public Date getDate() {
        // m_time must be non-null. A length of 12 selects yyyyMMddHHmm and any other length
        // selects yyyyMMdd, so only a 12-character stamp keeps hour and minute.
        if (m_date == null) {
            String fmt = (m_time.length() == 12) ? MIN_DATEFMT : DWM_DATEFMT;
            try {
                m_date = DateUtils.parse2(m_time, fmt);
            } catch (ParseException e) {
                // On failure m_date stays null, so this call returns null and the next call parses
                // and logs again.
                logger.error("{}", e);
            }
        }
        return m_date;
    }

    public double getOpen() {
        return m_open;
    }

    public double getHigh() {
        return m_high;
    }

    public double getLow() {
        return m_low;
    }

    public double getClose() {
        return m_close;
    }

    public double getVolume() {
        return m_volume;
    }

    public PriceBar(String time, double open, double high, double low, double close, double volume) {
        m_time = time;
        m_open = open;
        m_high = high;
        m_low = low;
        m_close = close;
        m_volume = volume;
    }

    @Override
    public String toString() {
        return "time=" + m_time + " open=" + m_open + " high=" + m_high + " low=" + m_low + " close=" + m_close + " volume=" + m_volume;
    }
}

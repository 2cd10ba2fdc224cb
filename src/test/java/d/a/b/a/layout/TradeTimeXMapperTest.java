package d.a.b.a.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnebex.djcore.util.tradetime.TimeOfDay;
import com.garnebex.djcore.util.tradetime.TradeSchedule;

import org.junit.Test;

/**
 * Where the intraday chart puts a time on its x axis: sessions share the width by their length,
 * a break between sessions costs a fixed gap, and times outside the sessions go to the pre-close
 * or after-close column.
 */
public class TradeTimeXMapperTest {

    private static int x(TradeTimeXMapper mapper, String hhmmss) {
        return mapper.getPosition(new TimeOfDay(hhmmss), false, false).getX();
    }

    @Test
    public void sessionsShareTheWidthByLengthWithAGapForTheBreak() {
        // 09:00-12:00 and 13:00-15:00: 300 minutes on 310 px less a 10 px break, so 1 px a minute.
        TradeTimeXMapper mapper = new TradeTimeXMapper(new TradeSchedule("090000120000;130000150000"));
        mapper.layoutPositions(0, 310, 10, -1, 999);

        assertEquals(60, x(mapper, "100000"));
        assertEquals(180, x(mapper, "120000"));
        // The afternoon session starts after the 10 px gap, at 190.
        assertEquals(220, x(mapper, "133000"));
        // A time in the break belongs to the session about to open and is held at its start.
        assertEquals(190, x(mapper, "123000"));

        // Three sessions of an hour: 180 minutes on 200 px less two breaks, the last ends at 200.
        mapper = new TradeTimeXMapper(new TradeSchedule("090000100000;110000120000;130000140000"));
        mapper.layoutPositions(0, 200, 10, -1, 999);
        assertEquals(70, x(mapper, "110000"));
        assertEquals(200, x(mapper, "140000"));
    }

    @Test
    public void aNightSessionPastMidnightTakesItsShareOfTheWidth() {
        // 08:45-13:45 and 15:00-05:00: 300 + 840 minutes on 1150 px less a 10 px break.
        TradeTimeXMapper mapper = new TradeTimeXMapper(new TradeSchedule("084500134500;150000050000"));
        mapper.layoutPositions(0, 1150, 10, -1, 9999);

        assertEquals(75, x(mapper, "100000"));
        assertEquals(300, x(mapper, "134500"));
    }

    @Test
    public void timesOutsideTheSessionsGoToThePreCloseOrAfterCloseColumn() {
        TradeTimeXMapper mapper = new TradeTimeXMapper(new TradeSchedule("090000133000"));
        mapper.layoutPositions(10, 280, 6, 5, 290);

        XPosition beforeOpen = mapper.getPosition(new TimeOfDay("083000"), false, false);
        assertEquals(5, beforeOpen.getX());
        assertFalse(beforeOpen.isAfterCloseTime());

        XPosition afterClose = mapper.getPosition(new TimeOfDay("140000"), false, false);
        assertEquals(290, afterClose.getX());
        assertTrue(afterClose.isAfterCloseTime());

        // A pre-open candle that is the last quote of the previous day goes after the close.
        assertEquals(290, mapper.getPosition(new TimeOfDay("083000"), true, true).getX());
    }
}

/*
 * Feeds timings to a three-rank CoreRankedProbe and reads its n1 to n3 value and context
 * attributes, which report times in milliseconds.
 */
package com.belberen.moca.mad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The ranking of the slow-SQL probe: the slowest first, the newest above an equal older one, a
 * time below the last rank ignored.
 */
public class CoreRankedProbeTest {

    @Test
    public void keepsTheSlowestInOrder() {
        CoreRankedProbe probe = new CoreRankedProbe(3, 60, TimeUnit.MILLISECONDS, 0);
        probe.update(9L, TimeUnit.MILLISECONDS, "a");
        probe.update(2L, TimeUnit.MILLISECONDS, "b");
        probe.update(5L, TimeUnit.MILLISECONDS, "c");
        probe.update(6L, TimeUnit.MILLISECONDS, "d");
        // Ties c at 5 ms; the newer entry ranks above it, and with three ranks c drops out.
        probe.update(5L, TimeUnit.MILLISECONDS, "e");
        // 4 ms is below the last rank (5 ms), so the probe refuses it and f changes nothing.
        assertFalse(probe.willUpdate(4L, TimeUnit.MILLISECONDS));
        probe.update(4L, TimeUnit.MILLISECONDS, "f");
        assertEquals("9 a, 6 d, 5 e", ranks(probe));
        // One second is converted to 1000 ms and takes the top rank, pushing 5 e out.
        probe.update(1L, TimeUnit.SECONDS, "g");
        assertEquals("1000 g, 9 a, 6 d", ranks(probe));
    }

    private static String ranks(CoreRankedProbe probe) {
        return probe.getAttribute("n1").getValue() + " " + probe.getAttribute("n1-context").getValue() + ", "
            + probe.getAttribute("n2").getValue() + " " + probe.getAttribute("n2-context").getValue() + ", "
            + probe.getAttribute("n3").getValue() + " " + probe.getAttribute("n3-context").getValue();
    }
}

/*
 * Pins how media ids with a "_n" suffix map to user ids and back, and that transferMediaId and
 * transferBackMediaId undo each other.
 */
package com.baijiayun.livecore.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LPMediaIdUtilsTest {

    @Test
    public void mediaIdsOfExtraStreamsMapToFakeUserIdsAndBack() {
        // "1230_1" maps to "1231" and back again, while a two-digit suffix ("_12") or no suffix
        // gives the base id unchanged.
        assertEquals("1231", LPMediaIdUtils.getRealUserIdFromMediaId("1230_1"));
        assertEquals("1230", LPMediaIdUtils.getRealUserIdFromMediaId("1230_12"));
        assertEquals("1230", LPMediaIdUtils.getRealUserIdFromMediaId("1230"));
        assertEquals("1230_1", LPMediaIdUtils.getMediaIdFromFakeUserId("1231"));
        assertEquals("1230", LPMediaIdUtils.getMediaIdFromFakeUserId("1230"));
        // The round trip is checked for "0" to "4" only; for example, "2" maps to "4".
        for (String id : new String[]{"0", "1", "2", "3", "4"}) {
            assertEquals(id, LPMediaIdUtils.transferBackMediaId(LPMediaIdUtils.transferMediaId(id)));
        }
        assertEquals("4", LPMediaIdUtils.transferMediaId("2"));
    }
}

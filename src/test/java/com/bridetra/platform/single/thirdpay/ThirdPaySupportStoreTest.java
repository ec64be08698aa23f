/*
 * Robolectric tests of ThirdPaySupportStore: what saveChannels stores and what
 * getUnsupportedChannels, the two discount getters, getYeepayInfo and getVersionCode read back.
 * Each test clears both the singleton and the static versionCode, so no value carries over from an
 * earlier test. A later save replaces the earlier one.
 */
package com.bridetra.platform.single.thirdpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bridetra.platform.single.model.ChannelAmount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ThirdPaySupportStoreTest {

    private ThirdPaySupportStore store;

    @Before
    public void cleanStore() throws Exception {
        Field instance = ThirdPaySupportStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // versionCode is a static field of its own, so it is cleared apart from the instance.
        ThirdPaySupportStore.versionCode = null;
        store = ThirdPaySupportStore.getInstance(RuntimeEnvironment.getApplication());
    }

    private static Map<String, Boolean> support(boolean alipay, boolean tencentmm, boolean yeepay) {
        // A LinkedHashMap keeps the insertion order alipay, tencentmm, yeepay, the same order as
        // ChannelNames.CHANNELS.
        Map<String, Boolean> map = new LinkedHashMap<String, Boolean>();
        map.put("alipay", alipay);
        map.put("tencentmm", tencentmm);
        map.put("yeepay", yeepay);
        return map;
    }

    @Test
    public void savedChannelsGiveUnsupportedListAndDiscounts() {
        // Before any save, all three built-in channels are listed.
        assertEquals(Arrays.asList("alipay", "tencentmm", "yeepay"), store.getUnsupportedChannels());
        store.saveChannels(support(true, false, true), "a,b", "7", "0.9", "0.8");
        // The list holds the channels saved as true, here alipay and yeepay.
        assertEquals(Arrays.asList("alipay", "yeepay"), store.getUnsupportedChannels());
        assertEquals("0.9", store.getAlipayDiscount());
        // tencentmm is saved as false, so its "0.8" is not returned, while alipay's "0.9" is.
        assertNull(store.getTencentDiscount());

        store.saveChannels(support(false, true, false), "", "8", "0.7", "0.6");
        // The second save replaces the first, so now only tencentmm, saved as true, is listed.
        assertEquals(Arrays.asList("tencentmm"), store.getUnsupportedChannels());
        assertEquals("0.6", store.getTencentDiscount());
    }

    @Test
    public void yeepayInfoCarriesItsListAndVersion() {
        assertNull(store.getYeepayInfo());
        // Null discounts are accepted; the yeepay list and version still come back through a
        // ChannelAmount.
        store.saveChannels(support(true, true, true), "a,b", "7", null, null);
        ChannelAmount yee = store.getYeepayInfo();
        assertEquals("yeepay", yee.channel);
        assertEquals("a,b", yee.amount);
        assertEquals("7", yee.version);
    }

    @Test
    public void versionCodeIsBumpedWhenNoneIsGiven() {
        // With nothing saved, the version is "0".
        assertEquals("0", store.getVersionCode());
        store.saveChannels(support(true, true, true), "", "7", null, null);
        assertEquals("7", store.getVersionCode());
        // An empty version bumps the stored one by one, so "7" becomes "8".
        store.saveChannels(support(true, true, true), "", "", null, null);
        assertEquals("8", store.getVersionCode());
    }
}

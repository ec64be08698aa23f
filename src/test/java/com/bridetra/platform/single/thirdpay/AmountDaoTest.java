/*
 * Robolectric tests of AmountDao, checked through its queries and through the preferences file
 * that SharedPrefsUtil writes. Before each test the DAO singleton is cleared and fetched again,
 * and the SIM operator is set to "cm". The expectations fix several rules. Only rows of the SIM
 * operator are cleared before a batch is saved, or all rows when there is no SIM. listOperators
 * gives valid rows of known operators, newest first, then "other". A non-numeric version rolls the
 * whole batch back.
 */
package com.bridetra.platform.single.thirdpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridetra.platform.single.model.ChannelAmount;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.SharedPrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AmountDaoTest {

    private Context context;
    private AmountDao dao;

    @Before
    public void cleanStore() throws Exception {
        // Clears AmountDao's private static instance field, so nothing is cached when getInstance
        // is called below.
        Field instance = AmountDao.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        context = RuntimeEnvironment.getApplication();
        dao = AmountDao.getInstance(context);
        // Each test starts with "cm" as the SIM operator; the no-SIM test overwrites it with an
        // empty string.
        DKSingleSDKSettings.PHONE_MNC = "cm";
    }

    /**
     * Builds an unsaved row with amount "100" and no head_dest or validity dates; a null version
     * stays null.
     */
    static ChannelAmount amount(String operator, String channel, String isValid, String version) {
        ChannelAmount amount = new ChannelAmount();
        amount.operator = operator;
        amount.channel = channel;
        amount.amount = "100";
        amount.isValid = isValid;
        amount.version = version;
        return amount;
    }

    /**
     * Opens the same file SharedPrefsUtil writes, so the tests can read the versions and refresh
     * time that the DAO stored.
     */
    private SharedPreferences prefs() {
        return context.getSharedPreferences(SharedPrefsUtil.PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void savedAmountIsReadBackAndCmHfbIsPreferred() {
        // An empty store gives null, not a default row.
        assertNull(dao.queryCmHfbAmount());
        dao.saveAmount(amount("cm", "alipay", "1", null));
        // With no hfb row saved, the only cm row, alipay, is returned instead.
        assertEquals("alipay", dao.queryCmHfbAmount().channel);
        dao.saveAmount(amount("cm", "hfb", "1", null));
        dao.saveAmount(amount("cm", "yeepay", "1", null));
        ChannelAmount found = dao.queryCmHfbAmount();
        // Once a cm hfb row exists, it is returned ahead of both alipay and the later yeepay row.
        assertEquals("hfb", found.channel);
        assertEquals("100", found.amount);
    }

    @Test
    public void saveAmountsClearsOnlyTheSimOperatorAndStoresVersions() {
        dao.saveAmount(amount("cm", "hfb", "1", null));
        dao.saveAmount(amount("cu", "hfb", "1", null));
        dao.saveAmounts(new ArrayList<ChannelAmount>(Arrays.asList(
                amount("cm", "hfb", "1", "7"), amount("ct", "sms", "1", null))));
        // The cu row survives because only cm rows were cleared. The re-inserted cm row is newer,
        // so it comes ahead of cu, with "other" last.
        assertEquals(Arrays.asList("cm", "cu", "other"), dao.listOperators("hfb"));
        assertEquals(Arrays.asList("ct", "other"), dao.listOperators("sms"));
        String pkg = context.getPackageName();
        // The version is stored as the string "7" under "<package>_hfb", the same form that
        // CommonUtil.buildAmountVersionKey gives.
        assertEquals("7", prefs().getString(pkg + "_hfb", null));
        // A row with a null version gets "50" stored for its channel.
        assertEquals("50", prefs().getString(pkg + "_sms", null));
        // saveAmounts also writes a refresh time under refresh_paychannel_amount.
        assertFalse(prefs().getString("refresh_paychannel_amount", "").isEmpty());
    }

    @Test
    public void saveAmountsWithoutSimClearsEveryOperator() {
        // An empty PHONE_MNC means no SIM, so saveAmounts is expected to clear the rows of every
        // operator, cu included.
        DKSingleSDKSettings.PHONE_MNC = "";
        dao.saveAmount(amount("cu", "hfb", "1", null));
        dao.saveAmounts(new ArrayList<ChannelAmount>(Arrays.asList(amount("cm", "hfb", "1", null))));
        assertEquals(Arrays.asList("cm", "other"), dao.listOperators("hfb"));
    }

    @Test
    public void listOperatorsKeepsValidRowsOfKnownOperatorsNewestFirst() {
        dao.saveAmount(amount("ct", "hfb", "1", null));
        dao.saveAmount(amount("cu", "hfb", "0", null));
        dao.saveAmount(amount("cmt", "hfb", "1", null));
        dao.saveAmount(amount("cu", "alipay", "1", null));
        dao.saveAmount(amount("cm", "hfb", "1", null));
        dao.saveAmount(amount("ct", "hfb", "1", null));
        // Traced newest first: ct (sixth row), then cm (fifth). The cu row is skipped because its
        // isvalid is "0", cmt is not a known operator, alipay is another channel, and the first ct
        // row is a repeat.
        assertEquals(Arrays.asList("ct", "cm", "other"), dao.listOperators("hfb"));
        // A channel with no rows still gives just "other".
        assertEquals(Arrays.asList("other"), dao.listOperators("tencentmm"));
    }

    @Test
    public void saveAmountsWithVersionStoresNumericVersions() {
        dao.saveAmountsWithVersion(new ArrayList<ChannelAmount>(Arrays.asList(amount("cm", "hfb", "1", "12"))), 3);
        // saveAmountsWithVersion stores versions as ints: "12" becomes 12, and the batch version 3
        // goes under paychannel_configuration_version.
        assertEquals(12, prefs().getInt(context.getPackageName() + "_hfb", 0));
        assertEquals(3, prefs().getInt("paychannel_configuration_version", 0));
        assertEquals("hfb", dao.queryCmHfbAmount().channel);
    }

    @Test
    public void nonNumericVersionRollsTheBatchBack() {
        dao.saveAmountsWithVersion(new ArrayList<ChannelAmount>(Arrays.asList(
                amount("cm", "hfb", "1", "9"), amount("cm", "sms", "1", "v2"))), 4);
        // "v2" is not a number, so the valid hfb row saved before it is rolled back as well, and
        // no configuration version is written.
        assertNull(dao.queryCmHfbAmount());
        assertEquals(-1, prefs().getInt("paychannel_configuration_version", -1));
    }

    @Test
    public void replaceAmountsReplacesTheSimOperatorsRows() {
        dao.saveAmount(amount("cm", "alipay", "1", null));
        dao.saveAmount(amount("cu", "hfb", "1", null));
        // Expected to delete every cm row, alipay included, keep cu's hfb row, and store the ints
        // 5 and 6.
        dao.replaceAmounts(Arrays.asList(amount("cm", "hfb", "1", "5")), 6);
        assertEquals(Arrays.asList("cm", "cu", "other"), dao.listOperators("hfb"));
        assertEquals(Arrays.asList("other"), dao.listOperators("alipay"));
        assertEquals(5, prefs().getInt(context.getPackageName() + "_hfb", 0));
        assertEquals(6, prefs().getInt("paychannel_configuration_version", 0));
    }

    @Test
    public void queryAmountsByChannelNeedsCodeAndDestination() {
        ChannelAmount full = amount("cm", "hfb", "1", null);
        full.headDest = "{\"head\":\"H1\",\"dest\":\"1065\"}";
        ChannelAmount noDest = amount("cm", "hfb", "1", null);
        noDest.headDest = "{\"head\":\"H2\"}";
        ChannelAmount otherOperator = amount("cu", "hfb", "1", null);
        otherOperator.headDest = full.headDest;
        // Of the four rows, only full has the SIM operator together with both a head and a dest.
        // noDest lacks dest, otherOperator is cu, and the last row has no head_dest at all.
        dao.replaceAmounts(Arrays.asList(full, noDest, otherOperator, amount("cm", "hfb", "1", null)), 1);
        List<ChannelAmount> found = dao.queryAmountsByChannel("hfb");
        assertEquals(1, found.size());
        assertEquals("H1", found.get(0).payChannels.get("hfb").getCode());
        assertEquals("1065", found.get(0).payChannels.get("hfb").getDestination());
        // A channel with no matching rows gives an empty list, not null.
        assertEquals(0, dao.queryAmountsByChannel("sms").size());
    }

    @Test
    public void queryYeepayAmountReturnsTheLastYeepayRowOfAnyOperator() {
        assertNull(dao.queryYeepayAmount());
        // This row is invalid and belongs to cu, yet it is the one returned: neither validity nor
        // operator filters the yeepay query.
        dao.saveAmount(amount("cu", "yeepay", "0", null));
        dao.saveAmount(amount("cm", "hfb", "1", null));
        ChannelAmount found = dao.queryYeepayAmount();
        assertEquals("yeepay", found.channel);
        assertEquals("cu", found.operator);
    }

    @Test
    public void queryFirstValidAmountReadsValidRowsOfTheDefaultOperator() {
        dao.saveAmount(amount("cm", "invalid", "0", null));
        dao.saveAmount(amount("cu", "other", "1", null));
        // The invalid cm row and the valid cu row are both passed over, which gives null.
        assertNull(dao.queryFirstValidAmount());
        dao.saveAmount(amount("cm", "hfb", "1", null));
        assertEquals("hfb", dao.queryFirstValidAmount().channel);
    }
}

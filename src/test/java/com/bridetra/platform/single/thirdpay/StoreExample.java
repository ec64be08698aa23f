/*
 * Walks AmountDao through saveAmounts, its queries and replaceAmounts, then ThirdPaySupportStore
 * through saveChannels and its getters, printing each result instead of asserting it. The SIM
 * operator is set to "cm" before the DAO is fetched. Order matters: the hfb lines after
 * replaceAmounts list only rows whose head_dest gives both a code and a destination.
 */
package com.bridetra.platform.single.thirdpay;

import android.content.Context;

import com.bridetra.platform.single.model.ChannelAmount;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The payment SDK's part, run by Robolectric: saves billing points and a support list, then prints
 * what the stores read back. Started by the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreExample {

    /**
     * Unlike AmountDaoTest's helper, every row is valid, has amount "200" and may carry a
     * head_dest JSON string.
     */
    private static ChannelAmount amount(String operator, String channel, String headDest, String version) {
        ChannelAmount amount = new ChannelAmount();
        amount.operator = operator;
        amount.channel = channel;
        amount.amount = "200";
        amount.isValid = "1";
        amount.headDest = headDest;
        amount.version = version;
        return amount;
    }

    private static String show(ChannelAmount a) {
        // Prints "null" for a missing row, so an empty query cannot throw here.
        return a == null ? "null" : "channel=" + a.channel + " amount=" + a.amount;
    }

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        DKSingleSDKSettings.PHONE_MNC = "cm";
        AmountDao dao = AmountDao.getInstance(context);
        dao.saveAmounts(new ArrayList<ChannelAmount>(Arrays.asList(
                amount("cm", "hfb", null, "3"), amount("cu", "alipay", null, null), amount("cm", "yeepay", null, null))));
        System.out.println("saveAmounts, then queryCmHfbAmount: " + show(dao.queryCmHfbAmount()));
        System.out.println("queryFirstValidAmount: " + show(dao.queryFirstValidAmount()));
        System.out.println("queryYeepayAmount: " + show(dao.queryYeepayAmount()));
        // Only cm rows are cleared before the save, so the cu alipay row is kept and is expected
        // to be listed ahead of "other".
        System.out.println("listOperators(alipay): " + dao.listOperators("alipay"));

        // Replaces the cm rows with one hfb row whose head_dest holds the code HFB01 and the
        // destination 10658.
        dao.replaceAmounts(Arrays.asList(amount("cm", "hfb", "{\"head\":\"HFB01\",\"dest\":\"10658\"}", "4")), 2);
        // Each row's payChannels is keyed by its channel, so get("hfb") finds the pair parsed from
        // head_dest.
        for (ChannelAmount a : dao.queryAmountsByChannel("hfb")) {
            System.out.println("replaceAmounts, then queryAmountsByChannel(hfb): " + show(a) + " code="
                    + a.payChannels.get("hfb").getCode() + " dest=" + a.payChannels.get("hfb").getDestination());
        }

        ThirdPaySupportStore store = ThirdPaySupportStore.getInstance(context);
        Map<String, Boolean> support = new HashMap<String, Boolean>();
        support.put("alipay", true);
        support.put("tencentmm", false);
        support.put("yeepay", true);
        // Saves the flags with yeepay's list "bank1,bank2", version "12", then discounts 0.95 for
        // alipay and 0.9 for tencentmm.
        store.saveChannels(support, "bank1,bank2", "12", "0.95", "0.9");
        // By ThirdPaySupportStoreTest's expectations, this lists the channels saved as true:
        // alipay and yeepay.
        System.out.println("saveChannels, then getUnsupportedChannels: " + store.getUnsupportedChannels());
        // tencentmm was saved as false, so its discount is expected to print null.
        System.out.println("alipay discount: " + store.getAlipayDiscount() + ", tencentmm discount: "
                + store.getTencentDiscount());
        ChannelAmount yee = store.getYeepayInfo();
        // The yeepay list comes back as the amount, and "12" as the version.
        System.out.println("getYeepayInfo: " + show(yee) + " version=" + yee.version);
        System.out.println("getVersionCode: " + store.getVersionCode());
    }
}

/*
 * Tests MidasPayObserver by calling its methods directly on a launched app and reading only what
 * gets logged. Messages under the tag APMidasPayAPI show what reached the payment API, and
 * messages under native show what was handed to native code. Each test launches first and then
 * clears the log, so startup messages are never counted. The login helper clears the log again, so
 * a purchase assertion sees only that purchase. In this environment every purchase that gets as
 * far as native code ends with the UNPAID callback.
 */
package com.tencent.jaltalio.xq;

import static com.tencent.jaltalio.xq.AppLaunchTest.launch;
import static com.tencent.jaltalio.xq.AppLaunchTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MidasPayObserverTest {
    /**
     * The single native callback expected after each diamond, goods or subscription purchase here:
     * resultCode -1, payState 1, and the message that the payment service is not available.
     */
    private static final String UNPAID = "jniMidasPayCallback resultCode -1, payState 1, resultMsg: not paid: payment service not available";

    /**
     * JUnit builds a new test instance for each test method, so each test starts with an observer
     * that has never logged in.
     */
    private final MidasPayObserver midas = new MidasPayObserver();

    @Before
    public void start() {
        launch();
        // Clearing after launch() drops whatever startup logged, so logged(...) and request(...)
        // see only what the test itself causes.
        ShadowLog.clear();
    }

    /**
     * Logs in with fixed session values, so the purchase tests can expect OPENID, hy_gameid,
     * wc_actoken and desktop_m_qq. Only openKey varies, and an empty one drives the need-login
     * path. The clear afterwards removes the login's own init request.
     */
    private void login(String openKey) {
        midas.midasLogin("hy_gameid", "wc_actoken", "OPENID", openKey, "desktop_m_qq", "PFKEY");
        ShadowLog.clear();
    }

    /** What the observer handed to native code. */
    private static List<String> nativeCalls() {
        // Keeps only the jniMidasPay... messages, so jniPrintLog lines logged under the same tag
        // are left out. The need-login test, for example, expects just "jniMidasPayNeedLogin
        // openKey: ".
        return logged("native").stream().filter(m -> m.startsWith("jniMidasPay")).collect(Collectors.toList());
    }

    /** The lines of the one stand-in call that starts with call. */
    private static List<String> request(String call) {
        // Matching call plus a space finds only messages whose first word is exactly that call.
        // The test fails unless there is exactly one such message. Its first line names the
        // request type, and each later line is one key=value field. containsAll ignores field
        // order and any extra fields.
        List<String> found = logged("APMidasPayAPI").stream().filter(m -> m.startsWith(call + " ")).collect(Collectors.toList());
        assertEquals(1, found.size());
        return Arrays.asList(found.get(0).split("\n"));
    }

    @Test
    public void initSetsEnvironmentAndLogSwitch() {
        midas.midasInit("test", true);

        // An exact list: init logs setEnv and then setLogEnable, in that order, and nothing else.
        assertEquals(List.of("setEnv test", "setLogEnable true"), logged("APMidasPayAPI"));
    }

    @Test
    public void loginInitsMidasWithTheLogin() {
        midas.midasLogin("hy_gameid", "wc_actoken", "OPENID", "OPENKEY", "desktop_m_qq", "PFKEY");

        // Login alone issues init. sessionId comes from the first argument, sessionType from the
        // second, and pf from the fifth.
        assertTrue(request("init").containsAll(List.of("init APMidasGameRequest", "offerId=YOUR_MIDAS_OFFER_ID", "openId=OPENID",
                "sessionId=hy_gameid", "sessionType=wc_actoken", "pf=desktop_m_qq")));
    }

    @Test
    public void diamondPurchaseCarriesTheLoginAndReachesNativeUnpaid() {
        login("OPENKEY");

        // "60" becomes saveValue and "1" becomes zoneId. The last argument is kept as reserv and
        // is also appended to pf: "desktop_m_qq" + "-reserv" gives "desktop_m_qq-reserv".
        midas.midasPayDiamond("60", "1", "item", "-reserv");

        assertTrue(request("launchPay").containsAll(List.of("launchPay APMidasGameRequest", "offerId=YOUR_MIDAS_OFFER_ID",
                "openId=OPENID", "sessionId=hy_gameid", "sessionType=wc_actoken", "pf=desktop_m_qq-reserv", "reserv=-reserv",
                "zoneId=1", "saveValue=60", "acctType=common", "isCanChange=false",
                "resId=" + R.drawable.midaspay_diamond, "gameLogo=" + R.drawable.icon)));
        assertEquals(List.of(UNPAID), nativeCalls());
    }

    @Test
    public void purchaseWithoutLoginKeyAsksNativeToLogIn() {
        login("");

        midas.midasPayDiamond("60", "1", "item", "");

        // With an empty openKey the API reports MidasPayNeedLogin, and native receives a
        // need-login call carrying the empty key instead of the UNPAID result.
        assertTrue(logged("APMidasPayAPI").contains("MidasPayNeedLogin"));
        assertEquals(List.of("jniMidasPayNeedLogin openKey: "), nativeCalls());
    }

    @Test
    public void goodsPurchaseUsesTheTokenUrl() {
        login("OPENKEY");

        // The token URL is passed on unchanged as goodsTokenUrl with tokenType=1, and "-ext" is
        // appended to pf, just as reserv is for diamonds.
        midas.midasPayGoods("1", "/v1/goods?token=T", "-ext");

        assertTrue(request("launchPay").containsAll(List.of("launchPay APMidasGoodsRequest", "offerId=YOUR_MIDAS_OFFER_ID",
                "openId=OPENID", "pf=desktop_m_qq-ext", "zoneId=1", "tokenType=1", "goodsTokenUrl=/v1/goods?token=T",
                "resId=" + R.drawable.midaspay_diamond, "gameLogo=" + R.drawable.icon)));
        assertEquals(List.of(UNPAID), nativeCalls());
    }

    @Test
    public void subscriptionUsesTheCallersOfferInZoneTwo() {
        login("OPENKEY");

        // The caller's offer replaces the default offerId. Subscriptions go to zone 2 and show the
        // huiyuanlogo image rather than the diamond.
        midas.midasPaySubscribe("VIPOFFER", "VIPCODE", "vip", "month", "1", true);

        assertTrue(request("launchPay").containsAll(List.of("launchPay APMidasSubscribeRequest", "offerId=VIPOFFER",
                "openId=OPENID", "pf=desktop_m_qq", "zoneId=2", "acctType=common", "serviceCode=VIPCODE", "serviceName=vip",
                "productId=month", "saveValue=1", "autoPay=true", "isCanChange=false",
                "resId=" + R.drawable.huiyuanlogo, "gameLogo=" + R.drawable.icon)));
        assertEquals(List.of(UNPAID), nativeCalls());
    }

    @Test
    public void wechatH5OpensTheDiscountPage() {
        login("OPENKEY");

        // H5 payment goes through launchWeb, not launchPay. The failure is reported through a
        // jniPrintLog MidasNetError line that carries the URL, -1 and the message, not through the
        // UNPAID callback.
        midas.midasPayWechatH5("H5OFFER", "/h5/discount");

        assertTrue(request("launchWeb").containsAll(List.of("launchWeb APMidasGameRequest", "offerId=H5OFFER",
                "openId=OPENID", "sessionId=hy_gameid", "pf=desktop_m_qq", "discountUrl=/h5/discount")));
        assertEquals(List.of("jniPrintLog: [Midas],MidasNetError,var1=/h5/discount,var2=-1,var3=payment service not available"),
                logged("native").stream().filter(m -> m.contains("MidasNetError")).collect(Collectors.toList()));
    }

    @Test
    public void payingBeforeLoginLaunchesNothing() {
        // Without a prior midasLogin, none of the four payment methods reaches either the payment
        // API or native code.
        midas.midasPayDiamond("60", "1", "item", "");
        midas.midasPayGoods("1", "/v1/goods?token=T", "");
        midas.midasPaySubscribe("VIPOFFER", "VIPCODE", "vip", "month", "1", true);
        midas.midasPayWechatH5("H5OFFER", "/h5/discount");

        assertTrue(logged("APMidasPayAPI").isEmpty());
        assertTrue(nativeCalls().isEmpty());
    }
}

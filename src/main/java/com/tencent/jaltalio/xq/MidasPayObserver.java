/*
 * Wraps the Midas payment SDK: it sets the environment and logging, logs the player in, and
 * launches diamond, goods, subscription and web payments, then passes results to native code.
 * midasLogin hands its request to APMidasPayAPI.init and keeps it in mCurrInitRequest. Every pay
 * method copies openId, openKey, session and pf fields from that stored request, so midasLogin
 * must run first; otherwise a pay call only logs an error, and midasPayWechatH5 does nothing.
 * Payment results and need-login events come back through the callbacks and go to the two native
 * methods, while network callbacks only log.
 */
package com.tencent.jaltalio.xq;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasNetCallBack;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.midas.api.request.APMidasSubscribeRequest;
import com.tencent.jaltalio.Utils.Log;

public class MidasPayObserver implements IAPMidasPayCallBack, IAPMidasNetCallBack
{
	/**
	 * Used as offerId by login, diamond and goods requests; subscription and WeChat H5 payments
	 * take offerId from the caller instead.
	 */
	private static final String MIDASPAY_OFFER_ID = "YOUR_MIDAS_OFFER_ID";
	
	/**
	 * Last login request, null until midasLogin runs and replaced by each later login; every pay
	 * method and MidasPayNeedLogin read identity fields from it.
	 */
	private APMidasGameRequest mCurrInitRequest = null;
	
	/**
	 * 初始化米大师环境参数
	 * @param midasEnv 环境参数
	 * @param logEnable 是否启用米大师日志
	 */
	public void midasInit(String midasEnv, boolean logEnable) {
		
		APMidasPayAPI.setEnv(midasEnv);
		APMidasPayAPI.setLogEnable(logEnable);
		Log.i("MidasPayCallBack",String.format("MidasInit(midasEnv=%s,logEnable=%b)",midasEnv,logEnable));
	}
	
	
	
	/**
	 * 调用米大师登录接口
	 * @param sessionId 登录渠道 ID
	 * @param sessionType 登录渠道的 Type 值
	 * @param openId qq和微信openId
	 * @param openKey  qq和微信accessToken
	 * @param pf platform
	 * @param pfKey qq和微信pfkey
	 */
	public void midasLogin(String sessionId, String sessionType,
			String openId, String openKey, String pf, String pfKey) {
		
		APMidasGameRequest request = new APMidasGameRequest();
		
		request.offerId = MIDASPAY_OFFER_ID;
		request.openId = openId;
		request.openKey = openKey;
		request.sessionId = sessionId;
		request.sessionType = sessionType;
		request.pf = pf;
		request.pfKey = pfKey;
		
		Log.i("[Midas]", "MidasLogin.offerId:"+ MIDASPAY_OFFER_ID);
		Log.i("[Midas]", "MidasLogin.openId:"+ openId);
		// openKey and pfKey are logged as *** so the tokens never reach the log; the other fields
		// are logged as given.
		Log.i("[Midas]", "MidasLogin.openKey:***");
		Log.i("[Midas]", "MidasLogin.sessionId:"+ sessionId);
		Log.i("[Midas]", "MidasLogin.sessionType:"+ sessionType);
		Log.i("[Midas]", "MidasLogin.pf:"+ pf);
		Log.i("[Midas]", "MidasLogin.pfKey:***");
			
		// 调用init接口进行登录
		APMidasPayAPI.init(AppActivity.GetAppActivity(), request);
		// Stored only after init returns, so if init throws, the previous login stays in place.
		mCurrInitRequest = request;
	}
	
	/**
	 * 触发米大师支付
	 * @param saveValue 购买数量
	 * @param zoneId 区ID
	 * @param itemId 道具 ID
	 * @param reserv 透传参数
	 */
	public void midasPayDiamond(String saveValue, String zoneId,
			String itemId, String reserv) {
		
		// Logged before the null check, so a call made without a login still records what was
		// requested.
		Log.i("[Midas]", String.format("MidasBuy(buyNum:%s,zoneID:=%s,itemID=%s,extendStr=%s)"
				,saveValue,zoneId,itemId,reserv));
		
		if(mCurrInitRequest != null)
		{
			Log.i("[Midas]", "midasPayDiamond.openId:"+ mCurrInitRequest.openId);
			Log.i("[Midas]", "midasPayDiamond.openKey:***");
			Log.i("[Midas]", "midasPayDiamond.sessionId:"+ mCurrInitRequest.sessionId);
			Log.i("[Midas]", "midasPayDiamond.sessionType:"+ mCurrInitRequest.sessionType);
			Log.i("[Midas]", "midasPayDiamond.pf:"+ mCurrInitRequest.pf);
			Log.i("[Midas]", "midasPayDiamond.pfKey:***");
			Log.i("[Midas]", "midasPayDiamond.zoneID:"+ zoneId);
			Log.i("[Midas]", "midasPayDiamond.buyNum:"+ saveValue);
			
			// A fresh request per payment; the stored login request is only read and never
			// changed.
			APMidasGameRequest request = new APMidasGameRequest();
			
			request.offerId = MIDASPAY_OFFER_ID;
			request.openId = mCurrInitRequest.openId;
			request.openKey = mCurrInitRequest.openKey;
			request.sessionId = mCurrInitRequest.sessionId;
			request.sessionType = mCurrInitRequest.sessionType;
			
			// pf 后附加透传参数
			request.pf = mCurrInitRequest.pf + reserv;
			request.pfKey = mCurrInitRequest.pfKey;
			
			request.acctType = "common";
			request.zoneId = zoneId;
			
			// 不允许修改购买数量
			request.isCanChange = false;
			request.reserv = reserv;
			request.resId = R.drawable.midaspay_diamond;
			
			request.gameLogo = R.drawable.icon;
			// saveValue is passed on as the caller's string, with no parsing or range check here.
			request.saveValue = saveValue;
			
			// Passing this makes MidasPayCallBack and MidasPayNeedLogin receive the outcome of
			// this payment.
			APMidasPayAPI.launchPay(AppActivity.GetAppActivity(), request, this);
		}else
		{
			Log.e("[Midas]", "midasPayDiamond,mCurrInitRequest is null !!");
		}
	}
	
	/**
	 * 触发米大师道具购买
	 * @param zoneId 区ID
	 * @param goodsTokenUrl 米币购买地址
	 * @param extendStr 透传参数
	 */
	public void midasPayGoods(String zoneId,
			String goodsTokenUrl, String extendStr) {
		
		Log.i("[Midas]", String.format("MidasBuy(zoneID:=%s,goodsTokenUrl=%s,extendStr=%s)"
				,zoneId,goodsTokenUrl,extendStr));
		
		if(mCurrInitRequest != null)
		{
			Log.i("[Midas]", "midasPayGoods.openId:"+ mCurrInitRequest.openId);
			Log.i("[Midas]", "midasPayGoods.openKey:***");
			Log.i("[Midas]", "midasPayGoods.sessionId:"+ mCurrInitRequest.sessionId);
			Log.i("[Midas]", "midasPayGoods.sessionType:"+ mCurrInitRequest.sessionType);
			Log.i("[Midas]", "midasPayGoods.pf:"+ mCurrInitRequest.pf);
			Log.i("[Midas]", "midasPayGoods.pfKey:***");
			Log.i("[Midas]", "midasPayGoods.zoneID:"+ zoneId);
			
			// Unlike the diamond request, this one sets no acctType, saveValue or isCanChange; it
			// relies on tokenType 1 and goodsTokenUrl instead.
			APMidasGoodsRequest request = new APMidasGoodsRequest();
			
			/**setOfferId*/
			request.offerId = MIDASPAY_OFFER_ID;
			
			/**设置openId*/
			request.openId = mCurrInitRequest.openId;
			
			/**设置openKey*/
			request.openKey = mCurrInitRequest.openKey;
			
			/**设置sessionId*/
			request.sessionId = mCurrInitRequest.sessionId;
			
			/**设置sessionType*/
			request.sessionType = mCurrInitRequest.sessionType;
			
			/**设置zoneId*/
			request.zoneId = zoneId;
			
			/** pf 后附加透传参数 */
			request.pf = mCurrInitRequest.pf + extendStr;
			
			/**设置pfkey*/
			request.pfKey = mCurrInitRequest.pfKey;
			
			/**设置tokenType*/
			request.tokenType = 1;
			
			/**设置resId*/
			request.resId = R.drawable.midaspay_diamond;
			
			/**设置goodsTokenUrl米币购买地址*/
			request.goodsTokenUrl = goodsTokenUrl;
			
			/**设置gameLogo*/
			request.gameLogo = R.drawable.icon;
			
			/**
			 * 支付接口调用
			 * param1：支付调用Activity
			 * param2：支付请求参数对象
			 * param3：支付回调接口对象
			 */
			APMidasPayAPI.launchPay(AppActivity.GetAppActivity(), request, this);
		}else
		{
			Log.e("[Midas]", "midasPayGoods,mCurrInitRequest is null !!");
		}
	}
	
	
	/**
	 * 触发米大师包月
	 * @param offerId 产品ID
	 * @param serviceCode 包月增值编号
	 * @param serviceName 包月名称，描述
	 * @param productId 产品ID
	 * @param saveValue 购买数量
	 * @param autoPay 自动续费
	 */
	public void midasPaySubscribe(String offerId, String serviceCode,
			String serviceName, 
			String productId, String saveValue, boolean autoPay) {
		
		Log.i("[Midas]", String.format("MidasPaySubscribe(serviceCode:=%s,serviceName=%s,productId=%s)"
				,serviceCode,serviceName,productId));
		
		if(mCurrInitRequest != null)
		{
			Log.i("[Midas]", "openId:"+ mCurrInitRequest.openId);
			Log.i("[Midas]", "openKey:***");
			Log.i("[Midas]", "sessionId:"+ mCurrInitRequest.sessionId);
			Log.i("[Midas]", "sessionType:"+ mCurrInitRequest.sessionType);
			Log.i("[Midas]", "pf:"+ mCurrInitRequest.pf);
			Log.i("[Midas]", "pfKey:***");
			
			// Differs from the other pay requests: offerId comes from the caller, zoneId is fixed
			// at "2" whatever zone the player is in, and pf is copied without any appended string.
			APMidasSubscribeRequest request = new APMidasSubscribeRequest();
			
			request.offerId = offerId;
			request.openId = mCurrInitRequest.openId;
			request.openKey = mCurrInitRequest.openKey;
			request.sessionId = mCurrInitRequest.sessionId;
			request.sessionType = mCurrInitRequest.sessionType;
			request.zoneId = "2";
			
			request.pf = mCurrInitRequest.pf;
			request.pfKey = mCurrInitRequest.pfKey;
			
			request.acctType = "common";
			
			request.resId = R.drawable.huiyuanlogo;
					
			request.gameLogo = R.drawable.icon;
			request.serviceCode = serviceCode;
			request.serviceName = serviceName;
			
			/**自动续费*/
			request.autoPay = autoPay;
			
			request.isCanChange = false;
			
			request.productId = productId;
			request.saveValue = saveValue;
			
			/**
			 * 支付接口调用
			 * param1：支付调用Activity
			 * param2：支付请求参数对象
			 * param3：支付回调接口对象
			 */
			APMidasPayAPI.launchPay(AppActivity.GetAppActivity(), request, this);
		}else
		{
			Log.e("[Midas]", "MidasPaySubscribe, mCurrVipInitRequest is null !!");
		}
	}
	
	/**
	 * Builds a game request from the stored login, with the caller's offerId and discount URL, and
	 * opens it with launchWeb rather than launchPay; with no login it neither logs nor launches.
	 */
	public void midasPayWechatH5(String offerId, String discountUrl) {
		
		if(mCurrInitRequest != null)
		{
			APMidasGameRequest request = new APMidasGameRequest();
			
			request.offerId = offerId;
			request.openId = mCurrInitRequest.openId;
			request.openKey = mCurrInitRequest.openKey;
			request.sessionId = mCurrInitRequest.sessionId;
			request.sessionType = mCurrInitRequest.sessionType;
			request.pf = mCurrInitRequest.pf;
			request.pfKey = mCurrInitRequest.pfKey;
			request.setDiscountUrl(discountUrl);
			
			APMidasPayAPI.launchWeb(AppActivity.GetAppActivity(), request, this);
		}
	}	
	
	@Override
	public void MidasPayNeedLogin() {
		// Sends the openKey of the stored login to native code; the pay methods only pass this
		// observer as a callback after mCurrInitRequest has been set.
		jniMidasPayNeedLogin(mCurrInitRequest.openKey);
	}
	
	
	@Override
	/**
	 * 支付结果回调，将 resultCode、payState、resultMsg 传给 native 层
	 */
	public void MidasPayCallBack(APMidasResponse response) {
		
		Log.i("[Midas]", "MidasPayCallBack.resultCode:" + response.resultCode);
		Log.i("[Midas]", "MidasPayCallBack.resultMsg:" +  response.resultMsg);
		Log.i("[Midas]", "MidasPayCallBack.realSaveNum:" + response.realSaveNum);
		Log.i("[Midas]", "MidasPayCallBack.payChannel:" + response.payChannel);
		Log.i("[Midas]", "MidasPayCallBack.payState:" + response.payState);
		Log.i("[Midas]", "MidasPayCallBack.provideState:" + response.provideState);
		
		// Only resultCode, payState and resultMsg go to native code; realSaveNum, payChannel and
		// provideState are logged only.
		jniMidasPayCallback(response.resultCode, response.payState, response.resultMsg);
	}
	
	@Override
	/**
	 *网络错误信息回调
	 */
	public void MidasNetError(String url, int errorCode, String errorMsg) {
		
		// The network callbacks only log, at warn level, and forward nothing to native code.
		Log.w("[Midas]", String.format("MidasNetError,var1=%s,var2=%d,var3=%s",url,errorCode,errorMsg));
	}
			
	@Override
	/**
	 *网络请求停止后回调
	 */
	public void MidasNetStop(String url) {
		
		Log.w("[Midas]", String.format("MidasNetStop,var1=%s",url));
	}

	@Override
	/**
	 *网络请求完成后回调
	 */
	public void MidasNetFinish(String url, String result) {
		
		Log.w("[Midas]", String.format("MidasNetFinish,var1=%s,var2=%s",url,result));
	}
	
	/**
	 * Native bodies: calling either method before its native library is loaded throws
	 * UnsatisfiedLinkError.
	 */
	public native void jniMidasPayCallback(int resultCode, int payState, String resultMsg);
	
	public native void jniMidasPayNeedLogin(String openKey);
}

/*
 * Manages one rewarded video ad and reports to JavaScript through WDNativePlatform. init builds
 * the ATRewardVideoAd for Config.RewardId, registers the listener and starts the first load.
 * showAd shows a ready ad, or sends "2" to JS and reloads. isCanLoad allows only one load at a
 * time: loadRewardAd clears it, and the loaded, failed, play-end and close callbacks set it again.
 * onReward sets rewardResult, which the close callback sends to JS. init must run before
 * loadRewardAd or showAd, because both use mRewardVideoAd.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.peldadex.sdk.adreport.topon.listener.video.FATRewardVideoListener;

public class RewardVideoAd {
    private String placementId = Config.RewardId;
    private String rewardResult = "";
    /**
     * Starts true so the first loadRewardAd call from init goes through.
     */
    private boolean isCanLoad=true;


    private static RewardVideoAd instance;
    private ATRewardVideoAd mRewardVideoAd;
    private AppActivity activity;
    /**
     * Lazily creates the shared instance on first call.
     */
    public static RewardVideoAd getInstance(){
        if(instance==null){
            instance=new RewardVideoAd();
        }
        return instance;
    }
    /**
     * The activity is kept here because showAd passes it to show.
     */
    public void init(AppActivity activity){
        this.activity=activity;
        mRewardVideoAd=new  ATRewardVideoAd( this.activity, placementId);
        mRewardVideoAd.setAdListener(new FATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                isCanLoad=true;
                Log.d("WDNP", "RewardVideoAd====onInterstitialAdLoadFail:" );
            }
            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                isCanLoad=true;
                Log.d("WDNP", "RewardVideoAd====onRewardedVideoAdFailed:" + adError.printStackTrace());
            }
            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                super.onRewardedVideoAdPlayStart(entity);
                // Each band below is open at the bottom and closed at the top, and band widths
                // range from 10 to 100. For example, 50.0 sends "2001", 50.01 sends "2002" and
                // 125.0 sends "2008". Values at or below 0, or above 1000, send nothing.
                double ecpm = entity.getEcpm();

                Log.d("WDNP", "预估ecpm:"+ecpm);

                if(0.00< ecpm && ecpm<=50.00){
                    WDNativePlatform.getInstance().callJS("2001");
                }
                if(50.00< ecpm && ecpm<=60.00){
                    WDNativePlatform.getInstance().callJS("2002");
                }
                if(60.00< ecpm && ecpm<=70.00){
                    WDNativePlatform.getInstance().callJS("2003");
                }
                if(70.00< ecpm && ecpm<=80.00){
                    WDNativePlatform.getInstance().callJS("2004");
                }
                if(80.00< ecpm && ecpm<=90.00){
                    WDNativePlatform.getInstance().callJS("2005");
                }
                if(90.00< ecpm && ecpm<=100.00){
                    WDNativePlatform.getInstance().callJS("2006");
                }
                if(100.00< ecpm && ecpm<=120.00){
                    WDNativePlatform.getInstance().callJS("2007");
                }
                if(120.00< ecpm && ecpm<=150.00){
                    WDNativePlatform.getInstance().callJS("2008");
                }
                if(150.00< ecpm && ecpm<=200.00){
                    WDNativePlatform.getInstance().callJS("2009");
                }
                if(200.00< ecpm && ecpm<=250.00){
                    WDNativePlatform.getInstance().callJS("2010");
                }
                if(250.00< ecpm && ecpm<=300.00){
                    WDNativePlatform.getInstance().callJS("2011");
                }
                if(300.00< ecpm && ecpm<=350.00){
                    WDNativePlatform.getInstance().callJS("2012");
                }
                if(350.00< ecpm && ecpm<=400.00){
                    WDNativePlatform.getInstance().callJS("2013");
                }
                if(400.00< ecpm && ecpm<=450.00){
                    WDNativePlatform.getInstance().callJS("2014");
                }
                if(450.00< ecpm && ecpm<=500.00){
                    WDNativePlatform.getInstance().callJS("2015");
                }
                if(500.00< ecpm && ecpm<=550.00){
                    WDNativePlatform.getInstance().callJS("2016");
                }
                if(550.00< ecpm && ecpm<=600.00){
                    WDNativePlatform.getInstance().callJS("2017");
                }
                if(600.00< ecpm && ecpm<=700.00){
                    WDNativePlatform.getInstance().callJS("2018");
                }
                if(700.00< ecpm && ecpm<=750.00){
                    WDNativePlatform.getInstance().callJS("2019");
                }
                if(750.00< ecpm && ecpm<=800.00){
                    WDNativePlatform.getInstance().callJS("2020");
                }
                if(800.00< ecpm && ecpm<=850.00){
                    WDNativePlatform.getInstance().callJS("2021");
                }
                if(850.00< ecpm && ecpm<=900.00){
                    WDNativePlatform.getInstance().callJS("2022");
                }
                if(900.00< ecpm && ecpm<=950.00){
                    WDNativePlatform.getInstance().callJS("2023");
                }
                if(950.00< ecpm && ecpm<=1000.00){
                    WDNativePlatform.getInstance().callJS("2024");
                }
            }
            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
                super.onRewardedVideoAdPlayEnd(entity);
                // Play end only re-enables loading; the next load is started by the close
                // callback.
                isCanLoad=true;
            }
            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo entity) {
                super.onRewardedVideoAdPlayFailed(adError, entity);

                Log.d("WDNP", "onRewardedVideoAdPlayFailed:"+adError.getFullErrorInfo());
                // As when no ad is ready: JS gets "2" and the next ad is loaded.
                WDNativePlatform.getInstance().tipCallJS("2");
                loadRewardAd();
            }
            @Override
            public void onRewardedVideoAdClosed(ATAdInfo entity) {
                super.onRewardedVideoAdClosed(entity);
                // Sends the reward flag to JS, resets it and preloads the next ad. Before any
                // close, rewardResult is empty, so a first close without reward sends an empty string;
                // later ones send "0".
                isCanLoad=true;
                Log.d("WDNP", "RewardVideoAd====onRewardedVideoAdClosed:");
                if(rewardResult=="1"){
                    Log.d("WDNP", "能够领取奖励");
                }else{
                    Log.d("WDNP", "不能领取奖励");
                }
                WDNativePlatform.getInstance().callJS(rewardResult);
                rewardResult="0";
                loadRewardAd();
            }
            @Override
            public void onReward(ATAdInfo entity) {
                super.onReward(entity);
                Log.d("WNDP", "RewardVideoAd====onReward:");
                // This flag is read and sent to JS when the ad is closed.
                rewardResult="1";
            }
            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                super.onRewardedVideoAdPlayClicked(entity);

            }
        });
        loadRewardAd();
    }

    public void loadRewardAd(){
        // A call made while a load is pending returns without loading; the loaded or failed
        // callback re-enables it.
        if(!isCanLoad){
            return;
        }
        isCanLoad=false;
        Log.d("WDNP","loadRewardAD=======");
        mRewardVideoAd.load();
    }


    /**
     * This timestamp is static and starts at 0, so the first showAd call is never throttled.
     */
    private static long mLastClickTime;
    private static final long CLICK_INTERVAL = 500;
    public void showAd(){
       if(isFastClick()){
            return;
       }
        // An unready ad gets the same "2" reply as a play failure, plus a reload attempt.
        if (mRewardVideoAd.isAdReady()){
            mRewardVideoAd.show(activity);
        }else {
            WDNativePlatform.getInstance().tipCallJS("2");
            loadRewardAd();
        }
    }

    protected static boolean isFastClick() {
        // For example, with calls at 1000 ms and 1300 ms, the second returns true. Rejected calls
        // leave mLastClickTime at 1000, so a call at 1500 ms passes.
        if ((System.currentTimeMillis() - mLastClickTime) < CLICK_INTERVAL) {
            Log.e("WDNP","现在没到时间可以调取广告"+(System.currentTimeMillis() - mLastClickTime));
            return true;
        }
        mLastClickTime = System.currentTimeMillis();
        return false;
    }



}

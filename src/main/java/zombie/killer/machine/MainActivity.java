/*
 * Runs the Cordova web app and places ads around it. onCreate registers a Unity Ads listener,
 * initializes the SDK, and requests an interstitial and a rewarded placement, showing the rewarded
 * one as soon as it loads. It then loads the start page, puts the web view into a vertical
 * container, and adds a StartApp banner and a Unity banner to that container. A background thread
 * started at the end of onCreate shows an ad on the UI thread every two minutes, and onDestroy
 * interrupts that thread. The parentView and adThread fields carry state between these steps.
 */
package zombie.killer.machine;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.adsbase.StartAppAd;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {

    /**
     * Placement IDs passed to UnityAds.load, UnityAds.show and BannerView, with testMode passed to
     * UnityAds.initialize.
     */
    private String unityGameID = "YOUR_UNITY_GAME_ID";
    private String unityRewardedID = "roadkillzombieRewardedvideo";
    private String unityBannerID = "RoadkillZombieBanner";
    private String unityInterstitialID = "roadkillzombieInterstitialvideo";
    private Boolean testMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent has no extras, so it is checked before reading
        // the flag.
        if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }
        // The listener is added before initialize and load are called.
        UnityAds.addListener(new UnityAdsListener());
        UnityAds.initialize(this, unityGameID, testMode);
        // The interstitial is only loaded here and is shown later by the ad thread, once isReady
        // reports it.
        UnityAds.load(unityInterstitialID, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                Log.e(TAG, "onUnityAdsAdLoaded: ");

            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                Log.e(TAG, "onUnityAdsAdLoaded: "+error.name());

            }
        });
        UnityAds.load(unityRewardedID, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                Log.e(TAG, "onUnityAdsAdLoaded: ");
                // Readiness is checked again before show, even inside the loaded callback.
                if (UnityAds.isReady(unityRewardedID)) {
                    UnityAds.show(MainActivity.this, unityRewardedID);
                }

            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                Log.e(TAG, "onUnityAdsFailedToLoad: "+error.name());

            }
        });


        // set by <content src="index.html" /> in config.xml
        loadUrl(launchUrl);

        /*Banner*/
        Banner banner = new Banner(this);

        // With CORDOVA_4 true, the else branch runs and appView is reached through getView().
        if (!CORDOVA_4) {
            parentView = (ViewGroup) ((ViewGroup) appView).getParent();
        } else {
            ViewGroup parent = (ViewGroup) appView.getView().getParent();
            // parentView starts as null, so a new LinearLayout is created on the first pass.
            if (this.parentView == null) {
                this.parentView = new LinearLayout(appView.getContext());
            }
            // The web view is moved only if it sits in some other parent. It gets weight 1 and the
            // container gets weight 0, so the web view takes the height the banners leave free.
            if ( (parent != null) && (parent != this.parentView)) {
                parent.removeView(appView.getView());
                ((LinearLayout)this.parentView).setOrientation(LinearLayout.VERTICAL);
                this.parentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0F));
                appView.getView().setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));
                this.parentView.addView(appView.getView());
                setContentView(this.parentView);

            }
        }
        this.parentView.bringToFront();
        this.parentView.requestLayout();


        // Children stack in order in the vertical container, so the StartApp banner sits below the
        // web view.
        this.parentView.addView(banner);
        banner.setVisibility(View.VISIBLE);

        BannerView unityBanner = SetUpBanner();
        unityBanner.setListener(new UnityBannerListener());
        unityBanner.load();
        // Margins are set before addView, so the container receives the RelativeLayout params with
        // 50 px above and below the banner.
        setMargins(unityBanner, 0, 50, 0, 50);
        this.parentView.addView(unityBanner);


        //New Thread for ads, stopped in onDestroy
        adThread = new Thread(() -> {
            // The loop ends only through the InterruptedException path.
            while(true) {
                try {
                    // 120000 ms is two minutes between ad attempts.
                    Thread.sleep(120000);
                  // Ads are shown from the UI thread, because this loop runs on a worker thread.
                  runOnUiThread(()->{
                      if (UnityAds.isReady(unityInterstitialID)) {
                          UnityAds.show(MainActivity.this, unityInterstitialID);
                      } else {
                        // StartApp is the fallback when the Unity interstitial is not ready.
                        StartAppAd.showAd(MainActivity.this);
                      }

                  });
                } catch (InterruptedException e) {
                    // Interrupted by onDestroy: the loop ends.
                    e.printStackTrace();
                    return;
                }
            }
        });
        adThread.start();
    }

    @Override
    public void onDestroy() {
        // If the interrupt arrives while the thread is not sleeping, the flag stays set and the
        // next sleep throws at once, so the loop still ends.
        adThread.interrupt();
        super.onDestroy();
    }

    BannerView SetUpBanner() {
        // 320 by 50 is the banner size requested from Unity.
        return new BannerView(MainActivity.this, unityBannerID, new UnityBannerSize(320, 50));

    }

    /**
     * Only load failures are handled, by logging, and the other callbacks are empty.
     */
    private class UnityBannerListener implements BannerView.IListener {
        @Override
        public void onBannerFailedToLoad(BannerView unityBannerView, BannerErrorInfo errorInfo) {
            Log.d("SupportTest", "Banner Error" + errorInfo.errorMessage);
        }

        @Override
        public void onBannerClick(BannerView unityBannerView) {

        }

        @Override
        public void onBannerLeftApplication(BannerView unityBannerView) {

        }

        @Override
        public void onBannerLoaded(BannerView unityBannerView) {


        }
    }

    /**
     * Every callback is empty, so this listener has no effect on ad flow.
     */
    private class UnityAdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String s) {

        }

        @Override
        public void onUnityAdsStart(String s) {

        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {

        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

        }
    }

    private ViewGroup parentView;
    private Thread adThread;
    /**
     * "9.0.0" splits into "9", "0", "0", and 9 >= 4 gives true.
     */
    private static final boolean CORDOVA_4 = Integer.valueOf("9.0.0".split("\\.")[0]) >= 4;


    private void setMargins (View v, int l, int t, int r, int b) {
        // Takes effect when the view has no params yet or margin params. It then swaps in
        // RelativeLayout params (full width, wrapped height) and sets pixel margins.
        if (v.getLayoutParams() == null || v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            v.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            // The cast holds because RelativeLayout.LayoutParams extends MarginLayoutParams.
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }
}

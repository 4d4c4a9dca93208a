/*
 * Robolectric tests that launch MainActivity as the launcher would and check what it builds. They
 * cover a web view that loads the local launch page from the app's assets, the start-in-background
 * extra, and a vertical stack of the web view over two banners. They also check the Unity and
 * StartApp ad calls. The helpers find views by child position in the content frame, so every test
 * depends on that order. Unity shows are seen through the stub's static listener list, which fills
 * this test's list, and StartApp shows through the stub's log lines.
 */
package zombie.killer.machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.startapp.sdk.ads.banner.Banner;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerView;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

// The ad timer test runs first (by name), so no activity of another test ticks during its wait.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Expected as the web view's last loaded URL, and used as the URL of the request sent to the
     * web view client.
     */
    private static final String LAUNCH_URL = "https://localhost/index.html";
    private static final String INTERSTITIAL = "roadkillzombieInterstitialvideo";

    /**
     * Placement ids whose start callback reached this test's listener, in order; it stays empty
     * unless listenForShows ran.
     */
    private final List<String> started = new ArrayList<>();

    /**
     * Uses the same intent the launcher sends, and putExtra returns that intent, so callers can
     * chain extras onto it.
     */
    private static Intent launcherIntent() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /**
     * setup runs the activity through create, start and resume, so its views exist before a test
     * inspects them.
     */
    private static MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * The activity's single root is expected as the first child of the content frame; any other
     * root type makes the cast throw ClassCastException.
     */
    private static LinearLayout screen(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (LinearLayout) content.getChildAt(0);
    }

    private static WebView webView(MainActivity activity) {
        return (WebView) screen(activity).getChildAt(0);
    }

    /**
     * Reads the whole stream into memory and decodes it as UTF-8, so two streams can be compared
     * as strings.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString("UTF-8");
    }

    /**
     * The stub keeps listeners in a static list and calls onUnityAdsStart for each successful
     * show; only starts are recorded.
     */
    private void listenForShows() {
        UnityAds.addListener(new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String placementId) {
            }

            @Override
            public void onUnityAdsStart(String placementId) {
                started.add(placementId);
            }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            }
        });
    }

    @Test
    public void launchPageIsLoadedAndServedFromAssets() throws Exception {
        MainActivity activity = launch(launcherIntent());
        WebView webView = webView(activity);
        assertEquals(LAUNCH_URL, shadowOf(webView).getLastLoadedUrl());

        // The web view asks its client for the page; only the request's URL is read.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(LAUNCH_URL));
        // The proxy returns the Uri for every method, so if the client called a method of another
        // return type it would throw ClassCastException.
        WebResourceResponse page = webView.getWebViewClient().shouldInterceptRequest(webView, request);
        assertEquals(read(activity.getAssets().open("www/index.html")), read(page.getData()));
    }

    @Test
    public void startInBackgroundMovesTaskBackOnlyWhenAsked() {
        // With the extra set to true the task goes to the back, but the launch page is still
        // loaded.
        MainActivity background = launch(launcherIntent().putExtra("cdvStartInBackground", true));
        assertTrue(shadowOf(background).isTaskMovedToBack());
        assertEquals(LAUNCH_URL, shadowOf(webView(background)).getLastLoadedUrl());

        // Both a missing extra and an explicit false keep the task in front.
        assertFalse(shadowOf(launch(launcherIntent())).isTaskMovedToBack());
        assertFalse(shadowOf(launch(launcherIntent().putExtra("cdvStartInBackground", false))).isTaskMovedToBack());
    }

    @Test
    public void webViewAndBannersAreStackedVertically() {
        LinearLayout screen = screen(launch(launcherIntent()));
        assertEquals(LinearLayout.VERTICAL, screen.getOrientation());
        // Children in order: the web view, then the StartApp banner, then the Unity banner.
        assertEquals(3, screen.getChildCount());
        assertTrue(screen.getChildAt(0) instanceof WebView);
        // Weight 1 gives the web view all the height the banners leave; a delta of zero demands
        // exactly 1.
        assertEquals(1.0f, ((LinearLayout.LayoutParams) screen.getChildAt(0).getLayoutParams()).weight, 0f);

        assertTrue(screen.getChildAt(1) instanceof Banner);
        assertEquals(View.VISIBLE, screen.getChildAt(1).getVisibility());
        BannerView unityBanner = (BannerView) screen.getChildAt(2);
        // The 320 by 50 size is passed through UnityBannerSize, which the stub turns into the
        // view's minimum size.
        assertEquals(320, unityBanner.getMinimumWidth());
        assertEquals(50, unityBanner.getMinimumHeight());
    }

    @Test
    public void rewardedVideoShowsAtLaunchAndInterstitialIsLoaded() {
        // Registered before launch so that a show made during setup is caught.
        listenForShows();
        launch(launcherIntent());
        assertTrue(started.contains("roadkillzombieRewardedvideo"));
        // The stub drops a placement from its ready set when it is shown, so true means the
        // interstitial is loaded and not yet shown.
        assertTrue(UnityAds.isReady(INTERSTITIAL));
    }

    @Test
    public void everyTwoMinutesUnityInterstitialElseStartApp() throws Exception {
        listenForShows();
        long start = System.currentTimeMillis();
        launch(launcherIntent());
        launch(launcherIntent());
        // A destroyed activity (as on rotation) shows no more ads.
        Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().destroy();
        long launched = System.currentTimeMillis();
        // Timed from before the first launch and after the last, as launching takes seconds.
        Thread.sleep(start + 118000 - System.currentTimeMillis());
        // Runs the work queued on the main looper, so any ad due by now happens before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(started.contains(INTERSTITIAL));
        assertTrue(ShadowLog.getLogsForTag("StartAppAd").isEmpty());

        // 121 s after the last launch, the two-minute mark of every live activity has passed.
        Thread.sleep(launched + 121000 - System.currentTimeMillis());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(started.contains(INTERSTITIAL));
        // The two live activities load the same interstitial id into the stub's set, which holds
        // one entry. The first show takes it, so the second activity finds it not ready and falls
        // back to StartApp, giving one log line.
        assertEquals(1, ShadowLog.getLogsForTag("StartAppAd").size());
    }
}

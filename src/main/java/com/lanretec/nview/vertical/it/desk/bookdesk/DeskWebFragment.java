/*
 * Shows a floor map web page for desk booking and reacts when the page reports a booking.
 * onCreateView configures the WebView with zoom, DOM storage, JavaScript and file access, then
 * starts PingSynchronize with this fragment as delegate. processFinish builds the page address
 * from the received base URL, Constants.CONTEXT_URL, AvailableDeskActivity.mapUrl and the stored
 * token. It then exposes WebAppInterface to the page as "Android" and loads the address. When the
 * page calls showToast with "success", the app shows a toast and moves to the dashboard.
 */
package com.lanretec.nview.vertical.it.desk.bookdesk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meltatix.cmxsdk.utils.ToastMessage;
import com.lanretec.nview.R;
import com.lanretec.nview.utils.KillTopActivity;
import com.lanretec.nview.utils.SharedPreferencesData;
import com.lanretec.nview.vertical.common.AsyncResponse;
import com.lanretec.nview.vertical.common.Constants;
import com.lanretec.nview.vertical.common.PingSynchronize;
import com.lanretec.nview.vertical.common.dashboard.DashboardActivity;

public class DeskWebFragment extends Fragment implements AsyncResponse {

    private String completeURL;
    private String TAG = DeskWebFragment.class.getSimpleName();
    private WebView webView;
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_floor_web, container, false);
        mContext = getActivity();
        webView = (WebView) rootView.findViewById(R.id.webView);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(true);
        // All settings are applied before any page loads, so the first load already runs with
        // JavaScript and DOM storage on.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());

        // The page address depends on the base URL, so loading waits for processFinish.
        PingSynchronize pingSynchronize = new PingSynchronize(mContext);
        pingSynchronize.delegate = this;
        pingSynchronize.execute();

        return rootView;
    }

    /**
     * Holds a context but overrides no WebChromeClient method, so it acts as the default client.
     */
    private class MyWebChromeClient extends WebChromeClient {
        Context context;
        public MyWebChromeClient(Context context){
            this.context=context;
        }
    }

    /**
     * Installs a client that loads every link in this WebView and rebuilds the options menu when a
     * page starts, finishes or fails, then clears the cache and history.
     */
    private void initWebView() {
        webView.setWebChromeClient(new MyWebChromeClient(mContext));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                getActivity().invalidateOptionsMenu();
            }
        });
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
    }

    @Override
    public void processFinish(String baseUrl) {
        // The token is read when the ping completes, not when the view is created.
        final String token = SharedPreferencesData.getSharedPrefStringValue(mContext, Constants.PREFERENCE_TOKEN);
        // The token follows an ampersand, so it becomes one more query parameter after mapUrl;
        // base "B", path "/c", mapUrl "map?f=1" and token "t" give "B/cmap?f=1&token=t".
        completeURL = baseUrl+Constants.CONTEXT_URL+AvailableDeskActivity.mapUrl
                + "&token="+token;
        // Add Javascript Interface before the page loads, so the page has it
        webView.addJavascriptInterface(new WebAppInterface(mContext, webView), "Android");
        webView.loadUrl(completeURL);
    }
    public class WebAppInterface {
        Context mContext;
        WebView mView;
        /** Instantiate the interface and set the context */
        WebAppInterface(Context c, WebView webView) {
            mContext = c;
            mView = webView;
        }

        /** Called from the web page; on success shows a toast and returns to the dashboard */
        @JavascriptInterface
        public void showToast(final String filterRoom) {
            // Called on the page's bridge thread, so the answer is shown on the main thread.
            mView.post(new Runnable() {
                @Override
                public void run() {
                    // Compared ignoring case, so "SUCCESS" also counts; any other value, or null,
                    // does nothing.
                    if("success".equalsIgnoreCase(filterRoom)){
                        ToastMessage.show(mContext, Constants.SUCCESSFULLY_BOOKED);
                        KillTopActivity.move(mContext, DashboardActivity.class);
                    }
                }
            });
        }
    }
}

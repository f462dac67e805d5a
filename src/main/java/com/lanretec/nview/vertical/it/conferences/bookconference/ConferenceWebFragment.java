/*
 * Reads the meeting details from the host activity's intent and derives a display time range, a
 * weekday and a day of month from the start time. It then starts a PingSynchronize task; when
 * processFinish receives that result, it loads the booking page into a JavaScript-enabled WebView,
 * passing the stored token. The page reports back through the "Android" bridge. On success the
 * fragment stores the booked location and asks whether to invite people, which either opens
 * InviteAttendeesActivity with the meeting fields or returns to DashboardActivity. MailAddressTask
 * fetches invitation mail addresses and opens the same activity with the fetched data.
 */
package com.lanretec.nview.vertical.it.conferences.bookconference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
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

import com.meltatix.cmxsdk.utils.CommonParse;
import com.meltatix.cmxsdk.utils.CommonProgress;
import com.meltatix.cmxsdk.utils.Logger;
import com.meltatix.cmxsdk.utils.ToastMessage;
import com.lanretec.nview.R;
import com.lanretec.nview.utils.DateUtils;
import com.lanretec.nview.utils.KillTopActivity;
import com.lanretec.nview.utils.MobileConnectivity;
import com.lanretec.nview.utils.ServiceCall;
import com.lanretec.nview.utils.SharedPreferencesData;
import com.lanretec.nview.vertical.common.AsyncResponse;
import com.lanretec.nview.vertical.common.Constants;
import com.lanretec.nview.vertical.common.PingSynchronize;
import com.lanretec.nview.vertical.common.dashboard.DashboardActivity;
import com.lanretec.nview.vertical.it.invitecalendar.InviteAttendeesActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class ConferenceWebFragment extends Fragment implements AsyncResponse{

    private WebView webView;
    private Context mContext;
    /**
     * Filled from the intent in onCreateView and later read by the dialog and MailAddressTask.
     * location starts as an empty string until the page reports a booked location.
     */
    private String token, getFacility, getAdditionalFacility,subject,capacity,
    getDateFromTime,getDateToTime,fromToTime,meetingDate,dayOfWeek,dateOfMonth,dtStart,dtEnd,location="";
    String completeURL;
    private Date stParse,endParse;
    private String TAG = "ConferenceWebFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_floor_web, container, false);
        mContext = getActivity();
        token = SharedPreferencesData.getSharedPrefStringValue(mContext, Constants.PREFERENCE_TOKEN);
        getFacility = getActivity().getIntent().getStringExtra("facilities");
        getAdditionalFacility = getActivity().getIntent().getStringExtra("additionalFacilities");
        subject = getActivity().getIntent().getStringExtra("subject");
        capacity = getActivity().getIntent().getStringExtra("capacity");
        getDateFromTime = getActivity().getIntent().getStringExtra("fromTime");
        getDateToTime = getActivity().getIntent().getStringExtra("toTime");
        // The times come as yyyy/MM/dd hh:mm:ss, so substring(10) drops the ten-character date and
        // keeps " hh:mm:ss" with its leading space. The fromTime and toTime extras must be present
        // and at least ten characters long, or this line throws.
        fromToTime = getDateFromTime.substring(10)+" To "+getDateToTime.substring(10);
        meetingDate = getActivity().getIntent().getStringExtra("meetingDate");

       try {
           // If parsing fails, the exception is only printed, and stParse, dayOfWeek and
           // dateOfMonth stay null.
           DateFormat format = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
           stParse = format.parse(getDateFromTime);
           endParse = format.parse(getDateToTime);

           Calendar calendar = Calendar.getInstance();
           calendar.setTimeInMillis(stParse.getTime());
           int day = calendar.get(Calendar.DAY_OF_WEEK);
           dateOfMonth = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
           // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so day-1 passes 0 to 6 to
           // DateUtils.convertToDayOfWeek.
           dayOfWeek = DateUtils.convertToDayOfWeek(day-1);

       } catch (Exception e) {
           e.printStackTrace();
       }

        PingSynchronize pingSynchronize = new PingSynchronize(mContext);
        // processFinish is wired as the callback for the ping result, and it uses webView, which
        // is assigned further down in this method.
        pingSynchronize.delegate=this;
        pingSynchronize.execute();


        webView = (WebView) rootView.findViewById(R.id.webView);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // A plain WebViewClient keeps links opening inside this WebView rather than in an external
        // browser.
        webView.setWebViewClient(new WebViewClient());
        // The page reaches WebAppInterface through the JavaScript object named Android.
        webView.addJavascriptInterface(new WebAppInterface(mContext, webView), "Android");
        return rootView;
    }

    @Override
    public void processFinish(String pingResult) {
        // The URL is the ping result, then Constants.CONTEXT_URL, then
        // AvailableRoomsActivity.mapUrl, with the token added as a further query parameter.
        completeURL=pingResult+Constants.CONTEXT_URL+
                AvailableRoomsActivity.mapUrl+"&token="+token;
        webView.loadUrl(completeURL);

    }


    /**
     * Keeps a context but overrides no WebChromeClient behaviour.
     */
    private class MyWebChromeClient extends WebChromeClient {
        Context context;
        public MyWebChromeClient(Context context) {
            this.context = context;
        }
    }

    public class WebAppInterface {
        Context mContext;
        WebView mView;

        WebAppInterface(Context context, WebView view) {
            mContext = context;
            mView = view;
        }

        @JavascriptInterface
        public void showToast(final String toast, final String bookedUrl) {
            // Called on the page's bridge thread, so the answer is shown on the main thread.
            mView.post(new Runnable() {
                @Override
                public void run() {
                    // A null status, or any status other than "success", is ignored.
                    if ("success".equalsIgnoreCase(toast)) {
                        ToastMessage.show(mContext, Constants.SUCCESSFULLY_BOOKED);
                        // A null bookedUrl keeps the previous location, which starts as an empty
                        // string.
                        if(bookedUrl != null)
                            ConferenceWebFragment.this.location=bookedUrl;

                        inviteDialog();
                    }
                }
            });
        }
    }

    /**
     * The dialog cannot be cancelled, so the user has to pick Yes or No.
     */
    private void inviteDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext,R.style.AppCompatAlertDialogStyle);
        dialogBuilder.setMessage("Do you want to invite people for meeting?");
        dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String timeToShow = fromToTime;
                // fromToTime gets the weekday and day-of-month prefix, as in "<weekday>, <day>"
                // then a newline then the range. The activity receives the unprefixed timeToShow.
                fromToTime = dayOfWeek+", "+dateOfMonth+"\n"+fromToTime;
                mContext.startActivity(new Intent(mContext,InviteAttendeesActivity.class)
                        .putExtra("location", location)
                .putExtra("dtStart",getDateFromTime)
                .putExtra("dtEnd",getDateToTime)
                        .putExtra("meetingTime",timeToShow)
                        .putExtra("meetingDate",meetingDate));
            }
        });
        dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
               // Choosing No goes back to DashboardActivity through KillTopActivity.move.
               KillTopActivity.move(mContext, DashboardActivity.class);
            }
        });
        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
    }

    /**
     * Sets up a client that loads every link in this WebView and refreshes the options menu on
     * page start, page finish and load error, then clears the cache and history.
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
                // Returning true after loading the URL by hand stops the WebView from also
                // handling the same navigation.
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                getActivity().invalidateOptionsMenu();
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                super.onReceivedError(view, req, rerr);
                getActivity().invalidateOptionsMenu();
            }
        });
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
    }

    /**
     * params[0] is the server base, and Constants.INVITATION_MAIL_ADDRESS is appended to it. The
     * call runs in the background while a progress indicator is shown.
     */
    private class MailAddressTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonProgress.showProgress(mContext, Constants.LOADING);
        }

        @Override
        protected String[] doInBackground(String... params) {
            String[] parseResult;
            try {
                // Call webservice and get response
                String response = ServiceCall.initializeClient(
                        params[0] + Constants.INVITATION_MAIL_ADDRESS,
                        new String[]{"token"}, new String[]{token});

                // Parse response
                parseResult = CommonParse.parseResponse(response);
            } catch (Exception e) {
                Logger.error(TAG, e);
                // Any failure in the call or in parsing returns null, which onPostExecute reports
                // as a failed connection.
                return null;
            }
            return parseResult;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            CommonProgress.cancelProgress();
            try {
                if (result != null) {
                        // A first element of "1" means success, and result[1] is forwarded as the
                        // data extra. Any other value means result[1] holds JSON whose errMsg goes
                        // to MobileConnectivity.SessionExpired.
                        if (result[0].equals("1")) {
                            String timeToShow = fromToTime;
                            fromToTime = dayOfWeek+", "+dateOfMonth+"\n"+fromToTime;
                            mContext.startActivity(new Intent(mContext, InviteAttendeesActivity.class)
                                    .putExtra("location", location)
                                    .putExtra("dtStart",getDateFromTime)
                                    .putExtra("dtEnd",getDateToTime)
                                    .putExtra("meetingTime",timeToShow)
                                    .putExtra("meetingDate",meetingDate)
                                    .putExtra("data", result[1]));
                        } else {
                            JSONObject object = new JSONObject(result[1]);
                            // An empty JSON object shows no message.
                            if (object.length() > 0) {
                                String errMsg = object.getString("errMsg");
                                MobileConnectivity.SessionExpired(mContext, errMsg);
                            }
                        }
                    } else {
                    ToastMessage.show(mContext, Constants.CONNECTION_FAILED);
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
                ToastMessage.show(mContext, Constants.CONNECTION_FAILED);
            }
        }
    }
}

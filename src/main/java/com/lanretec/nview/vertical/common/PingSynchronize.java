/*
 * Picks the server base address and hands it, prefixed with Constants.HTTP, to
 * delegate.processFinish. A stored "IP" value is used as is. When none is stored, doInBackground
 * pings the private domain. onPostExecute then saves and uses DOMAIN_PRIVATE if the reply parses
 * as true, otherwise DOMAIN. delegate must be assigned before execute, since onPostExecute calls
 * it directly.
 */
package com.lanretec.nview.vertical.common;

import android.content.Context;
import android.os.AsyncTask;

import com.meltatix.cmxsdk.utils.CommonProgress;
import com.lanretec.nview.utils.ServiceCall;
import com.lanretec.nview.utils.SharedPreferencesData;

public class PingSynchronize extends AsyncTask<String,Void, String[]> {

    private String TAG = PingSynchronize.class.getSimpleName();
    public AsyncResponse delegate = null;
    private Context mContext;
    private String[] paramKeys, paramValues;
    private String pingresponse;

    public PingSynchronize(){ }

    public PingSynchronize(Context context){

        this.mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        CommonProgress.showProgress(mContext,Constants.LOADING);
    }

    @Override
    protected String[] doInBackground(String... params) {

        // An empty value means no address has been chosen yet; only then is the ping sent.
        String ip = SharedPreferencesData.getSharedPrefStringValue(mContext, "IP");

        try{

            if(ip == null || ip.equals("")){

                // The ping carries a single empty key-value pair.
                paramKeys = new String[]{""};
                paramValues = new String[]{""};

                pingresponse = ServiceCall.initializeClient(Constants.DOMAIN_PRIVATE + Constants.PING, paramKeys,paramValues);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        // pingresponse stays null when an address was already stored.
        return new String[]{pingresponse, ip};
    }

    @Override
    protected void onPostExecute(String[] result) {
        super.onPostExecute(result);

        CommonProgress.cancelProgress();

        String ip = Constants.HTTP;

        try{

            if(!(result[1] == null) && !(result[1].equals(""))){

                ip += result[1];

            }else{

                // Boolean.parseBoolean is true only for "true" in any letter case. Null or any
                // other reply, including one from a failed ping, falls back to the public DOMAIN.
                if (Boolean.parseBoolean(result[0])) {

                    SharedPreferencesData.saveSharedPreference(mContext,"IP",Constants.DOMAIN_PRIVATE);
                    ip += Constants.DOMAIN_PRIVATE;

                } else {

                    SharedPreferencesData.saveSharedPreference(mContext,"IP",Constants.DOMAIN);
                    ip += Constants.DOMAIN;

                }
            }

            delegate.processFinish(ip);

        }catch (Exception e){
            // Any exception in the branch above also falls back to DOMAIN, saving it as well.
            e.printStackTrace();
            SharedPreferencesData.saveSharedPreference(mContext,"IP",Constants.DOMAIN);
            ip += Constants.DOMAIN;
            delegate.processFinish(ip);
        }
    }
}

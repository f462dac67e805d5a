/*
 * Loads a floor map in the background for a listener. onPreExecute shows a progress dialog.
 * doInBackground either reads a file already in the map directory under a key built from the
 * header values, or calls the server and takes the floorMap field from its JSON reply.
 * onPostExecute closes the dialog and hands the resulting string to asyncFloorMap. The cached path
 * returns the image converted by ImageConversion.BitMapToString, while the server path returns the
 * floorMap value as given. The static floorWidth and floorHeight are shared by every instance and
 * are set only by a successful server reply.
 */
package com.meltatix.cmxsdk.floormap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.meltatix.cmxsdk.activity.CMXInstance;
import com.meltatix.cmxsdk.utils.CommonProgress;
import com.meltatix.cmxsdk.utils.Constants;
import com.meltatix.cmxsdk.utils.ImageConversion;
import com.meltatix.cmxsdk.utils.LoadImage;
import com.meltatix.cmxsdk.utils.Logger;
import com.meltatix.cmxsdk.utils.ServiceCall;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.channels.FileChannel;

import org.json.JSONException;
import org.json.JSONObject;

public class FloorMapService extends AsyncTask<String, Void, String> {
    private final String TAG = "FloorMapService", LAODING_MAP = "Loading map...", url;
    private final String floorName;
    private final Context mContext;
    private final String[] headerKeys;
    private final String[] headerValues;
    /**
     * Must be assigned before the task finishes, because onPostExecute calls it with no null
     * check.
     */
    public AsyncFloorMap asyncFloorMap = null;
    /**
     * Static, so each successful server load overwrites what an earlier load left; the cached path
     * never sets them, so they stay null until some reply succeeds.
     */
    public static String  floorWidth,floorHeight;

    /**
     * headerValues needs at least four entries, since doInBackground joins the first four into the
     * cache key.
     */
    public FloorMapService(Context mContext, String url, String[] headerKeys, String[] headerValues, String floorName) {
        this.mContext = mContext;
        this.url = url;
        this.floorName = floorName;
        this.headerKeys = headerKeys;
        this.headerValues = headerValues;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        CommonProgress.showProgress(mContext, LAODING_MAP);
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            // Example: header values a, b, c and d give the key a_b_c_d. Fewer than four values
            // throw ArrayIndexOutOfBoundsException, which the catch below turns into a null
            // result.
            String localkey = headerValues[0] + "_" + headerValues[1] + "_" + headerValues[2] + "_" + headerValues[3];
            // checkMap also creates the map directory when it is missing.
            boolean check = checkMap(localkey);
            if (check) {
                result = getMap(localkey);
            } else {
                // Raw response text; populateCurrentYearJSON returns null when it is null or when
                // the status is not "1".
                result = ServiceCall.initializeClient(url, headerKeys, headerValues);
                result =  populateCurrentYearJSON(result);
            }
        } catch (Exception e) {
            Logger.debug(TAG, e);
        }
        return result;
    }

    @Override
    protected void onPostExecute(String bitmapPath) {
        super.onPostExecute(bitmapPath);
        CommonProgress.cancelProgress();
        Log.e(TAG, "processMap service: ");
        // Receives null on any failure, so the listener has to handle that case.
        asyncFloorMap.processMap(bitmapPath);
    }

    /**
     * Returns whether a file named localkey exists in the external storage path joined with
     * Constants.APPLICATION_PATH, creating that directory first when it is absent.
     */
    private boolean checkMap(String localkey) {

        String storage_path = Environment.getExternalStorageDirectory().getPath();
        File floorPlanDirectory = new File(storage_path + Constants.APPLICATION_PATH);

        if (!floorPlanDirectory.exists()) {
            floorPlanDirectory.mkdirs();
        }
        File file = new File(floorPlanDirectory, localkey);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Expects an object with status and msg. Status "1" returns msg.floorMap and records
     * msg.floorWidth and msg.floorHeight. Any other status shows msg as a toast and returns null.
     * A null response returns null without parsing, and a missing status, msg or field throws
     * JSONException to the caller.
     */
    private String populateCurrentYearJSON(String responseJson) throws JSONException {
        String url = null;
        Log.e("populateCurrentYearJSON", "" + responseJson);
        if (responseJson != null) {
            JSONObject mainObject = new JSONObject(responseJson);
            String result = mainObject.getString("status");
            JSONObject jsonObject = mainObject.getJSONObject("msg");
            Log.e("RAV", "msg : " + jsonObject);
            Log.e("prasad", "prasad : ");
            CMXInstance instance = CMXInstance.getInstance(mContext);
            String contextUrl = instance.getCampusUrl("contextUrl");
            if (result.equals("1")) {
                url = jsonObject.getString("floorMap");
                floorWidth = jsonObject.getString("floorWidth");
                floorHeight = jsonObject.getString("floorHeight");
                return url;
            } else {
                Toast.makeText(mContext, "" + jsonObject, Toast.LENGTH_SHORT).show();
                url = null;
            }
        }
        return url;
    }

    /**
     * Replaces any file named localkey in the map directory with bm written as JPEG at quality
     * 100, which is the same path checkMap tests and getMap reads. Write errors are only logged,
     * and bm is returned either way.
     */
    private Bitmap compressAndSave(Bitmap bm, String localkey) {
        String storage_path = Environment.getExternalStorageDirectory().getPath();
        File floorPlanDirectory = new File(storage_path + Constants.APPLICATION_PATH);

        if (!floorPlanDirectory.exists()) {
            floorPlanDirectory.mkdirs();
        }


        File file = new File(floorPlanDirectory, localkey);
        if (file.exists()) {
            file.delete();
        }
        LoadImage.getRealPathFromURI(file.getAbsolutePath(), mContext);
        try {
            FileOutputStream out = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            Logger.debug(TAG, e);
        }
        return bm;
    }

    /**
     * Copies the cached file to a ".png" sibling, decodes that copy as base 64, then deletes it.
     */
    private String getMap(String localkey) {

        // Returns null when the cached file is missing or any step fails. The copy is named
        // localkey plus ".png", for example a_b_c_d.png, and is deleted once converted, leaving
        // the original file in place.
        String storage_path = Environment.getExternalStorageDirectory().getPath();
        File floorPlanDirectory = new File(storage_path + Constants.APPLICATION_PATH);

        if (!floorPlanDirectory.exists()) {
            floorPlanDirectory.mkdirs();
        }
        String path = null;
        File file = new File(floorPlanDirectory, localkey);
        String filename = localkey;
        if (file.exists()) {
            filename = localkey + ".png";
            File destination = new File(floorPlanDirectory, filename);
            try {
                FileInputStream fileInputStream = new FileInputStream(file);
                FileOutputStream fileOutputStream = new FileOutputStream(destination);

                FileChannel src = fileInputStream.getChannel();
                FileChannel dst = fileOutputStream.getChannel();
                src.transferTo(0, src.size(), dst);

                fileInputStream.close();
                fileOutputStream.close();
                // decodeFile returns null when the bytes are not a decodable image.
                Bitmap myBitmap = BitmapFactory.decodeFile(destination.getAbsolutePath());
                // Returned as base 64, the form the server path gives too.
                path = ImageConversion.BitMapToString(myBitmap);
                destination.delete();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return path;
    }

    /**
     * Downloads url and decodes it to a Bitmap. A malformed url or a read error prints the
     * exception and returns null, and decodeStream itself returns null for data it cannot decode.
     */
    private Bitmap validateBitmap(String url) {
        Bitmap pic;
        try {
            URL myFileUrl = new URL(url);
            pic = BitmapFactory.decodeStream(myFileUrl.openConnection().getInputStream());
            return pic;
        } catch (IOException e) {
            System.out.println(e);
            return null;
        }
    }

}

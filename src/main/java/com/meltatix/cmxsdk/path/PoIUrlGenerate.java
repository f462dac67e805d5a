/*
 * Builds URLs for the point-of-interest list, path and category requests, turning spaces into %20
 * and leaving other characters as given. The path and category builders keep their request in
 * three static parts plus the coordinate key names. updatePath uses these to rebuild the latest
 * request with only a new start point, so one of those two builders must run before it. This state
 * is shared by every caller.
 */
package com.meltatix.cmxsdk.path;

import com.meltatix.cmxsdk.utils.Logger;

public class PoIUrlGenerate {

    private static String firstPath; //Common
    private static String secondPath; //updatable x1 and y1
    private static String thirdPath; //Common
    private static String xKey, yKey;

    public static String poi(String baseurl, String cname, String bname, String fname) {
        String url = "";
        // Kept out of firstPath, which holds the last path request for updatePath.
        String poiPath = baseurl + "getPoi.aspx?Cname=" + cname + "&bname=" + bname + "&fname=" + fname;
        url = poiPath.replaceAll(" ", "%20");
        Logger.debug("**PoIURL**", url);
        return url;
    }

    public static String pathByPoiOrTap(String baseurl, String cname, String bname, String fname, String x1, String y1, String poi, String x2, String y2) {
        String xWithUrl = "";
        firstPath = baseurl + "getpath.aspx?Cname=" + cname + "&bname=" + bname + "&fname=" + fname;
        // Also records the key names "&X1=" and "&Y1=" for later refreshes.
        secondPath = secondPath("&X1=", x1, "&Y1=", y1);
        thirdPath = "&Poi=" + poi + "&X2=" + x2 + "&Y2=" + y2;
        xWithUrl = (PoIUrlGenerate.firstPath + PoIUrlGenerate.secondPath + PoIUrlGenerate.thirdPath).replaceAll(" ", "%20");
        Logger.debug("**PathURL**", xWithUrl);
        return xWithUrl;
    }

    public static String pathByCategory(String baseurl, String cname, String bname, String fname, String x1, String y1, String cat) {
        String xWithUrl = "";
        firstPath = baseurl + "GetPoICategory.aspx?Cname=" + cname + "&Bname=" + bname + "&Fname=" + fname;
        // These keys are lower-case, and updatePath reuses whichever casing the last request
        // stored.
        secondPath = secondPath("&x1=", x1, "&y1=", y1);
        thirdPath = "&PoICategory=" + cat;
        xWithUrl = (PoIUrlGenerate.firstPath + PoIUrlGenerate.secondPath + PoIUrlGenerate.thirdPath).replaceAll(" ", "%20");
        Logger.debug("**PathByCategoryURL**", xWithUrl);
        return xWithUrl;
    }

    public static String updatePath(String x1, String y1) {
        String xWithUrl = "";
        // Only the start point changes. For example, after pathByCategory, updatePath("5", "7")
        // keeps the category part and yields ...&x1=5&y1=7&PoICategory=...
        PoIUrlGenerate.secondPath = secondPath(getxKey(), x1, getyKey(), y1);
        xWithUrl = (PoIUrlGenerate.firstPath + PoIUrlGenerate.secondPath + PoIUrlGenerate.thirdPath).replaceAll(" ", "%20");
        Logger.debug("**PathRefresh**", xWithUrl);
        return xWithUrl;
    }

    /**
     * Stores the key names as a side effect, then joins key, value, key, value.
     */
    private static String secondPath(String xKey, String x1, String yKey, String y1) {
        PoIUrlGenerate.xKey = xKey;
        PoIUrlGenerate.yKey = yKey;
        return PoIUrlGenerate.xKey + x1 + PoIUrlGenerate.yKey + y1;
    }

    public static String getxKey() {
        return xKey;
    }

    public static String getyKey() {
        return yKey;
    }
}

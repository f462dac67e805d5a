/*
 * Turns a JSON string into the list of facilities shown with an icon. It reads the "facilities"
 * value, parses it as an array, and keeps only entries whose "aditionalFacility" flag is "N" and
 * whose name, in lower case, is one of the five that have a drawable. Any parsing error ends the
 * loop and returns the entries collected so far.
 */
package com.lanretec.nview.vertical.it.conferences.tabs;

import com.meltatix.cmxsdk.utils.CamelCase;
import com.lanretec.nview.R;
import com.lanretec.nview.vertical.common.FacilitiesPOJO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopulateFacilityJSON {



    /**
     * Populate facilities list from JSON string.
     * Only non-additional facilities with a known icon are added.
     */
    public static ArrayList<FacilitiesPOJO> populateJSON(String facilities) {
        ArrayList<FacilitiesPOJO> facilitiesPOJOs = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(facilities);
            // getString returns the value as text even when it holds an array, and that text is
            // parsed again as a JSONArray just below.
            String facility = jsonObject.getString("facilities");
            JSONArray jsonArray = new JSONArray(facility);
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject object = jsonArray.getJSONObject(j);
                FacilitiesPOJO pojo = null;
                String isAdditionalFacility = object.getString("aditionalFacility");
                String facilityName = object.getString("facilityName");
                // Any flag other than exactly "N", such as "Y" or "n", skips the entry.
                if (isAdditionalFacility.equals("N")) {
                    boolean checkTheFacility = false;
                    pojo = new FacilitiesPOJO();
                    pojo.setIsAdditionalFacility(false);

                    pojo.setFacilityId(object.getString("id"));

                    // The display name is passed through CamelCase, while the icon is chosen by
                    // comparing the unchanged name in lower case, so "AUDIO" and "Audio" both get
                    // the audio icon.
                    pojo.setFacilityName(CamelCase.toCamelCase(facilityName));
                    pojo.setEmailId(object.getString("emailId"));
                    if (facilityName.toLowerCase().equals("audio")) {
                        pojo.setFacilityImage(R.drawable.ic_facility_audio_check_bok);
                        checkTheFacility = true;
                    } else if (facilityName.toLowerCase().equals("video")) {
                        pojo.setFacilityImage(R.drawable.ic_facility_video_check_bok);
                        checkTheFacility = true;
                    } else if (facilityName.toLowerCase().equals("wifi")) {
                        pojo.setFacilityImage(R.drawable.ic_facility_wifi_check_bok);
                        checkTheFacility = true;
                    } else if (facilityName.toLowerCase().equals("projector")) {
                        pojo.setFacilityImage(R.drawable.ic_facility_projector_check_bok);
                        checkTheFacility = true;
                    } else if (facilityName.toLowerCase().equals("whiteboard")) {
                        pojo.setFacilityImage(R.drawable.ic_facility_white_board_check_bok);
                        checkTheFacility = true;
                    }

                    // A name without an icon is dropped: from entries audio/N, Audio/Y and
                    // coffee/N only the first is kept.
                    if (checkTheFacility) {
                        facilitiesPOJOs.add(pojo);
                    }
                }
            }
        } catch (Exception e) {

        }
        // A malformed string, a missing key or an entry without "id" or "emailId" ends parsing;
        // the list may then be partial or empty, never null.
        return facilitiesPOJOs;
    }



}

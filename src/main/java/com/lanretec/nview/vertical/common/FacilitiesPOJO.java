/*
 * Serializable holder for one facility: name, id, email, an int image value, an image path, and
 * flags marking an additional facility and a selected one. It has only getters and setters, with
 * no checks on what they store.
 */
package com.lanretec.nview.vertical.common;

import java.io.Serializable;

public class FacilitiesPOJO implements Serializable {
    private String facilityName,facilityId,emailId,facImagePath,facImgpath;
    private int facilityImage;
    /**
     * Both flags start false until their setters are called.
     */
    private boolean isAdditionalFacility,isSelected;


    /**
     * facImgpath is a separate field from facImagePath and has no setter in this class.
     */
    public String getFacImgpath() {
        return facImgpath;
    }

    public String getFacImagePath() {
        return facImagePath;
    }

    public void setFacImagePath(String facImagePath) {
        this.facImagePath = facImagePath;
    }

    public String getFacilityName() {
        return facilityName;
    }

    public void setFacilityName(String facilityName) {
        this.facilityName = facilityName;
    }

    public String getFacilityId() {
        return facilityId;
    }

    public void setFacilityId(String facilityId) {
        this.facilityId = facilityId;
    }

    public boolean isAdditionalFacility() {
        return isAdditionalFacility;
    }

    public void setIsAdditionalFacility(boolean additionalFacility) {
        isAdditionalFacility = additionalFacility;
    }


    public int getFacilityImage() {
        return facilityImage;
    }

    public void setFacilityImage(int facilityImage) {
        this.facilityImage = facilityImage;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean selected) {
        isSelected = selected;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }
}

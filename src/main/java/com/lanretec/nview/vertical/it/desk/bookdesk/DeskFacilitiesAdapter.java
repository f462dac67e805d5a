package com.lanretec.nview.vertical.it.desk.bookdesk;

/**
 * The type of DeskAvailabilityFragment's facilitiesAdapter field, which nothing assigns: the desk
 * search offers its facilities as the fragment's WiFi and LAN check boxes.
 */
public class DeskFacilitiesAdapter {
}

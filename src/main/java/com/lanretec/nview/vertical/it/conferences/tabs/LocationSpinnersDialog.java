/*
 * Lets the user narrow a conference room choice through four cascading spinners (campus, building,
 * floor, room), all built from the list of BookConferencePOJO rows passed in. onCreate binds the
 * views, seeds each adapter with a placeholder at position 0 and calls getConferences, which
 * flattens the rows into per-level lists plus two index-parallel tables of ids and names. Each
 * spinner listener maps its position to the matching list entry, then a check method searches the
 * id table, writes the chosen ids into static fields of ConferenceAvailabilityFragment and shows
 * the matching names there and in this dialog's summary card. The submit button only dismisses the
 * dialog, so the fragment's static fields carry the result.
 */
package com.lanretec.nview.vertical.it.conferences.tabs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanretec.nview.R;
import com.lanretec.nview.vertical.common.BookConferencePOJO;

import java.util.ArrayList;
import java.util.List;

public class LocationSpinnersDialog extends Dialog {

    /**
     * Spinner to select the desired campus
     */
    private Spinner campusSpinner;
    /**
     * Spinner to select the desired building
     */
    private Spinner buildingSpinner;
    /**
     * Spinner to select the desired floor
     */
    private Spinner floorSpinner;
    /**
     * Spinner to select the conference room
     */
    private Spinner roomSpinner;
    /**
     * User result, displaying user selection of building, campus, floor, room
     */
    private CardView selectLocationCV;
    /**
     * Shows the colour-formatted location summary built by the check methods; selectLocationCV is
     * hidden until the first match.
     */
    private TextView selectLocationTV;
    private Button submitButton;
    /**
     * Ids of the rooms and buildings listed in the spinners
     */
    private ArrayList<String> confRmId;
    private ArrayList<String> buildingID;
    /**
     * Context to pass as parameter to the methods
     */
    private Context mContext;
    /**
     * Store the Conference Room details according to the various campus
     */
    private List<String[]> fList;
    /**
     * Distinct buildings in first-seen order, each row {buildingID, buildingName}; index i matches
     * building spinner position i + 1.
     */
    private List<String[]> bList;
    /**
     * Distinct campuses in first-seen order, each row {campusID, campusName}; index i matches
     * campus spinner position i + 1.
     */
    private List<String[]> cList;
    /**
     * Rooms recorded by getConferences, each row {conferenceRoomID, conferenceRoomName}.
     */
    private List<String[]> cnfList;
    /**
     * List of preferred floors displayed to the user
     */
    private ArrayList<BookConferencePOJO> preferredFloors;
    /**
     * Store the campus, building, floor and conference room names associated with each other:
     * {campusName, buildingName, floorName, conferenceRoomName}
     */
    private List<String[]> campusNamesList;
    /**
     * Store the campus, building, floor and conference room ids associated with each other:
     * {campusID, buildingID, floorID, conferenceRoomID}
     */
    private List<String[]> campusList;
    /**
     * Adapter for floor, campus, building, and conferences
     */
    private ArrayAdapter<String> floorsAdapter;
    private ArrayAdapter<String> campusAdapter;
    private ArrayAdapter<String> buildingAdapter;
    private ArrayAdapter<String> conferenceAdapter;
    /**
     * Place holder for floor name
     */
    private String selectedFloorName;

    /**
     * Only stores the arguments; views do not exist until onCreate, so all spinner setup happens
     * there.
     */
    public LocationSpinnersDialog(Context context, ArrayList<BookConferencePOJO> preferredFloors) {
        super(context);
        this.mContext = context;
        this.preferredFloors = preferredFloors;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so these two
        // calls must stay in this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_location_spinners);

        campusSpinner = (Spinner) findViewById(R.id.dialogSelectCampusSpinner);
        buildingSpinner = (Spinner) findViewById(R.id.dialogSelectBuildingSpinner);
        floorSpinner = (Spinner) findViewById(R.id.dialogSelectFloorSpinner);
        roomSpinner = (Spinner) findViewById(R.id.dialogSelectRoomSpinner);
        selectLocationCV = (CardView) findViewById(R.id.selectLocationCardView);
        selectLocationTV = (TextView) findViewById(R.id.dialogSelectLocationTextView);
        submitButton = (Button) findViewById(R.id.dialogSubmitButton);

        // Each adapter starts with a placeholder at position 0, so in every listener position 0
        // means no choice and position p maps to list index p - 1.
        floorsAdapter = new ArrayAdapter<>(mContext, R.layout.custom_availability_text, R.id.checkAvailabilitySpinnerTextView);
        floorsAdapter.add("Select Floor");
        campusAdapter = new ArrayAdapter<>(mContext, R.layout.custom_availability_text, R.id.checkAvailabilitySpinnerTextView);
        campusAdapter.add("Select Campus");
        buildingAdapter = new ArrayAdapter<>(mContext, R.layout.custom_availability_text, R.id.checkAvailabilitySpinnerTextView);
        buildingAdapter.add("Select Building");
        conferenceAdapter = new ArrayAdapter<>(mContext, R.layout.custom_availability_text, R.id.checkAvailabilitySpinnerTextView);
        conferenceAdapter.add("Select Room");

        // These lists must exist before getConferences runs, since it appends to them and to the
        // adapters created above.
        cList = new ArrayList<>();
        bList = new ArrayList<>();
        fList = new ArrayList<>();
        cnfList = new ArrayList<>();

        confRmId = new ArrayList<>();
        buildingID = new ArrayList<>();

        // Get all the conferences associated with their respective campus, building and floor
        getConferences(preferredFloors);

        // Choosing a campus clears the building, floor and room choices so the fragment never
        // keeps ids from a different campus.
        campusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder clears the campus id and hides the fragment's campus row.
                if (position == 0) {
                    ConferenceAvailabilityFragment.getCampusId = "";
                    ConferenceAvailabilityFragment.campusLayout.setVisibility(View.GONE);
                    ConferenceAvailabilityFragment.campusTV.setText("");
                } else {
                    buildingSpinner.setSelection(0);
                    ConferenceAvailabilityFragment.getBuildingId = "";
                    floorSpinner.setSelection(0);
                    ConferenceAvailabilityFragment.getFloorId = "";
                    roomSpinner.setSelection(0);
                    ConferenceAvailabilityFragment.getConferenceId = "";

                    // This first fills the campus text from the row at position - 1; checkCampus
                    // then finds the first row with this campus id and sets the text again from
                    // that row.
                    campusVisibility(View.VISIBLE, position - 1);
                    String campusID = cList.get(position - 1)[0];
                    ConferenceAvailabilityFragment.getCampusId = campusID;

                    checkCampus(campusID);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Choosing a building clears the floor and room below it, then checkBuilding looks up the
        // first row carrying this building id.
        buildingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    ConferenceAvailabilityFragment.getBuildingId = "";
                    ConferenceAvailabilityFragment.buildingLayout.setVisibility(View.GONE);
                    ConferenceAvailabilityFragment.buildingTV.setText("");
                } else {
                    floorSpinner.setSelection(0);
                    ConferenceAvailabilityFragment.getFloorId = "";
                    roomSpinner.setSelection(0);
                    ConferenceAvailabilityFragment.getConferenceId = "";

                    campusVisibility(View.VISIBLE, position - 1);
                    buildingVisibility(View.VISIBLE, position - 1);
                    // bList has no placeholder entry, so position 1 is bList index 0.
                    String buildingID = bList.get(position - 1)[0];
                    ConferenceAvailabilityFragment.getBuildingId = buildingID;

                    checkBuilding(buildingID);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        floorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    ConferenceAvailabilityFragment.getFloorId = "";
                    ConferenceAvailabilityFragment.floorLayout.setVisibility(View.GONE);
                    ConferenceAvailabilityFragment.floorTV.setText("");
                } else {
                    roomSpinner.setSelection(0);
                    ConferenceAvailabilityFragment.getConferenceId = "";

                    campusVisibility(View.VISIBLE, position - 1);
                    buildingVisibility(View.VISIBLE, position - 1);
                    floorVisibility(View.VISIBLE, position - 1);

                    // The floor id is taken from fList and used to rebuild the room spinner with
                    // only that floor's rooms.
                    String floorID = fList.get(position - 1)[0];

                    setTheValuesToTheRoomAdapter(preferredFloors, floorID);

                    // Each fList entry is {floorID, floorName, first room name}.
                    selectedFloorName = fList.get(position - 1)[1];
                    String roomName = fList.get(position - 1)[2];

                    ConferenceAvailabilityFragment.getFloorId = floorID;

                    // checkFloor matches the stored room name against the row's names, together
                    // with the floor id.
                    checkFloor(floorID, roomName);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Room positions index confRmId, which only setTheValuesToTheRoomAdapter fills; before any
        // floor is chosen it is empty.
        roomSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    ConferenceAvailabilityFragment.getConferenceId = "";
                    ConferenceAvailabilityFragment.conferenceLayout.setVisibility(View.GONE);
                    ConferenceAvailabilityFragment.conferenceTV.setText("");
                } else {
                    try {
                        // With an empty or shorter confRmId this get throws
                        // IndexOutOfBoundsException, which the catch turns into a toast asking for
                        // a floor.
                        String confId = confRmId.get(position - 1);
                        ConferenceAvailabilityFragment.getConferenceId = confId;
                        checkConferenceRoom(confId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, "Please select floor.", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Nothing is read here; the listeners have already written the ids into
        // ConferenceAvailabilityFragment by the time the dialog closes.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();

            }
        });
    }

    /**
     * This method filters the buildings by the selected campus Id
     * and fills the building spinner with them
     */
    private void setTheValuesToTheBuildingAdapter(ArrayList<BookConferencePOJO> preferredFloors, String campusID) {
        // Resets the building spinner to the placeholder plus the names of every row whose campus
        // id equals campusID, in row order.
        buildingAdapter.clear();
        buildingAdapter.add("Select Building");
        for (int i = 0; i < preferredFloors.size(); i++) {
            if (preferredFloors.get(i).getCampusId().equals(campusID)) {
                Log.e("TAG", "preferredFloors.get(i).getCampusId().equals(campusID) :" + preferredFloors.get(i).getCampusId()
                        .equals(campusID));
                buildingAdapter.add(preferredFloors.get(i).getBuildingName());
                buildingID.add(preferredFloors.get(i).getBookingId());
            }
        }
        buildingSpinner.setAdapter(buildingAdapter);
    }

    /**
     * This method filters the rooms by the selected floor Id
     * and fills the room spinner with them
     */
    private void setTheValuesToTheRoomAdapter(ArrayList<BookConferencePOJO> preferredFloors, String floorID) {
        // Clearing both the adapter and confRmId keeps them aligned: for a floor with rooms R1 and
        // R2 the adapter is [Select Room, R1, R2] and confRmId holds their two ids, so room
        // position 2 reads confRmId index 1.
        conferenceAdapter.clear();
        confRmId.clear();
        conferenceAdapter.add("Select Room");
        for (int i = 0; i < preferredFloors.size(); i++) {
            if (preferredFloors.get(i).getFloorId().equals(floorID)) {
                conferenceAdapter.add(preferredFloors.get(i).getConferenceRoom());
                confRmId.add(preferredFloors.get(i).getConferenceId());
            }
        }
        roomSpinner.setAdapter(conferenceAdapter);
    }

    /**
     * The four visibility helpers show one of the fragment's rows and copy column 0 to 3 of
     * campusNamesList at the given row index; an index past the list's end throws
     * IndexOutOfBoundsException.
     */
    private void campusVisibility(int visibility, int position) {
        ConferenceAvailabilityFragment.campusLayout.setVisibility(visibility);
        ConferenceAvailabilityFragment.campusTV.setText(campusNamesList.get(position)[0]);
    }

    private void buildingVisibility(int visibility, int position) {
        ConferenceAvailabilityFragment.buildingLayout.setVisibility(visibility);
        ConferenceAvailabilityFragment.buildingTV.setText(campusNamesList.get(position)[1]);
    }

    private void floorVisibility(int visibility, int position) {
        ConferenceAvailabilityFragment.floorLayout.setVisibility(visibility);
        ConferenceAvailabilityFragment.floorTV.setText(campusNamesList.get(position)[2]);
    }

    private void conferenceVisibility(int visibility, int position) {
        ConferenceAvailabilityFragment.conferenceLayout.setVisibility(visibility);
        ConferenceAvailabilityFragment.conferenceTV.setText(campusNamesList.get(position)[3]);
    }

    /**
     * This method aims to populate the different campus, building, floor and rooms to the respective spinners.
     */

    private void getConferences(ArrayList<BookConferencePOJO> preferredFloors) {
        // Rows are taken in order, and each is checked against every earlier row to decide which
        // levels it adds to the spinners. For example, rows (C1,B1,F1,R1), (C1,B1,F1,R2) and
        // (C1,B1,F2,R3) give one campus, one building, floors F1 and F2, and rooms R1 to R3.
        try {
            campusList = new ArrayList<>();
            campusNamesList = new ArrayList<>();
            try {
                for (BookConferencePOJO conferencePOJO : preferredFloors) {
                    String campusName = conferencePOJO.getCampusName();
                    String buildingName = conferencePOJO.getBuildingName();
                    String floorName = conferencePOJO.getFloorName();
                    String conferenceRoomName = conferencePOJO.getConferenceRoom();
                    String campusID = conferencePOJO.getCampusId();
                    String buildingID = conferencePOJO.getBuildingId();
                    String floorID = conferencePOJO.getFloorId();
                    String conferenceRoomID = conferencePOJO.getConferenceId();

                    // The first row has nothing to compare against, so the else branch adds it to
                    // every list and adapter.
                    if (campusList.size() > 0) {

                        boolean isCampusInList = false;
                        boolean isBuildingInList = false;
                        boolean isFloorInList = false;
                        boolean isConferenceRoomInList = false;

                        // Each id is searched for in its own column across all earlier rows, not
                        // only rows with the same parent, so a building id seen under another
                        // campus still counts as present.
                        for (String[] ints : campusList) {
                            if (ints[0].equals(campusID)) {
                                isCampusInList = true;
                            }
                        }
                        for (String[] ints : campusList) {
                            if (ints[1].equals(buildingID)) {
                                isBuildingInList = true;
                            }
                        }
                        for (String[] ints : campusList) {
                            if (ints[2].equals(floorID)) {
                                isFloorInList = true;
                            }
                        }
                        for (String[] ints : campusList) {
                            if (ints[3].equals(conferenceRoomID)) {
                                isConferenceRoomInList = true;
                            }
                        }

                        // A new room on an already known campus, building and floor: only the room is added
                        if (isCampusInList && isBuildingInList && isFloorInList && !isConferenceRoomInList) {
                            conferenceAdapter.add(conferenceRoomName);
                            cnfList.add(new String[]{conferenceRoomID, conferenceRoomName});
                        }
                        // A new floor on an already known campus and building: the floor and its room are added
                        else if (isCampusInList && isBuildingInList && !isFloorInList) {
                            floorsAdapter.add(floorName);
                            conferenceAdapter.add(conferenceRoomName);
                            fList.add(new String[]{floorID, floorName, conferenceRoomName});
                            cnfList.add(new String[]{conferenceRoomID, conferenceRoomName});
                        }
                        // A new building on an already known campus: the building, floor and room are added
                        else if (isCampusInList && !isBuildingInList) {
                            buildingAdapter.add(buildingName);
                            floorsAdapter.add(floorName);
                            conferenceAdapter.add(conferenceRoomName);
                            bList.add(new String[]{buildingID, buildingName});
                            fList.add(new String[]{floorID, floorName, conferenceRoomName});
                            cnfList.add(new String[]{conferenceRoomID, conferenceRoomName});
                        } else if (!isCampusInList) {
                            // An unseen campus id adds an entry at every level. A row whose four
                            // ids were all seen before matches none of these branches and adds
                            // nothing to the spinners.
                            campusAdapter.add(campusName);
                            buildingAdapter.add(buildingName);
                            floorsAdapter.add(floorName);
                            cnfList.add(new String[]{conferenceRoomID, conferenceRoomName});
                            conferenceAdapter.add(conferenceRoomName);
                            cList.add(new String[]{campusID, campusName});
                            bList.add(new String[]{buildingID, buildingName});
                            fList.add(new String[]{floorID, floorName, conferenceRoomName});
                            cnfList.add(new String[]{conferenceRoomID, conferenceRoomName});
                        }
                        // Every row, duplicate or not, is appended to both tables, so campusList
                        // and campusNamesList always share indexes; the check methods rely on this
                        // to read names at the row where an id matched.
                        campusNamesList.add(new String[]{campusName, buildingName, floorName, conferenceRoomName});
                        campusList.add(new String[]{campusID, buildingID, floorID, conferenceRoomID});
                    } else {
                        campusNamesList.add(new String[]{campusName, buildingName, floorName, conferenceRoomName});
                        campusList.add(new String[]{campusID, buildingID, floorID, conferenceRoomID});
                        campusAdapter.add(campusName);
                        buildingAdapter.add(buildingName);
                        floorsAdapter.add(floorName);
                        conferenceAdapter.add(conferenceRoomName);
                        cList.add(new String[]{campusID, campusName});
                        bList.add(new String[]{buildingID, buildingName});
                        fList.add(new String[]{floorID, floorName, conferenceRoomName});
                        cnfList.add(new String[]{conferenceRoomID, conferenceRoomName});
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();

            }

            // Runs even when the loop above failed partway, so the spinners show whatever entries
            // were added before the failure.
            floorSpinner.setAdapter(floorsAdapter);
            campusSpinner.setAdapter(campusAdapter);
            buildingSpinner.setAdapter(buildingAdapter);
            roomSpinner.setAdapter(conferenceAdapter);

        } catch (Exception e) {
            // If setup fails outside the loop, the floor spinner shows this fallback entry after
            // its placeholder.
            floorsAdapter.add("Unknown floor");
            floorSpinner.setAdapter(floorsAdapter);
        }
    }


    /**
     * Scans the rows in order and stops at the first one whose room id matches, showing all four
     * names and writing all four ids to the fragment.
     */
    private void checkConferenceRoom(String confId) {
        for (int i = 0; i < campusList.size(); i++) {
            String[] floorId = campusList.get(i);
            if (confId.equals(floorId[3])) {
                String[] campusName = campusNamesList.get(i);
                // Html.fromHtml turns each font tag into a coloured span, so campus, building,
                // floor and room each get their own fixed colour in the summary.
                String text = "<font color=#600707>" + campusName[0] + "</font>, <font color=#52C19C>" +
                        campusName[1] + "</font>, <font color=#26608A>" + campusName[2] + "</font>, <font color=#A97A21>"
                        + campusName[3] + "</font>";
                selectLocation(text);
                campusVisibility(View.VISIBLE, i);
                buildingVisibility(View.VISIBLE, i);
                floorVisibility(View.VISIBLE, i);
                conferenceVisibility(View.VISIBLE, i);
                ConferenceAvailabilityFragment.getCampusId = floorId[0];
                ConferenceAvailabilityFragment.getBuildingId = floorId[1];
                ConferenceAvailabilityFragment.getFloorId = floorId[2];
                ConferenceAvailabilityFragment.getConferenceId = floorId[3];
                return;
            }
        }
    }

    /**
     * A row matches when any of its four names equals floorName ignoring case and its floor id
     * equals floorId; the first such row sets the campus, building and floor ids and shows three
     * names.
     */
    private void checkFloor(String floorId, String floorName) {
        for (int i = 0; i < campusList.size(); i++) {
            String[] campusDetail = campusList.get(i);
            for (String name : campusNamesList.get(i)) {
                System.out.println(name);

                if (name.equalsIgnoreCase(floorName)) {
                    if (floorId.equals(campusDetail[2])) {
                        String[] campusName = campusNamesList.get(i);
                        String text = "<font color=#600707>" + campusName[0] + "</font>, <font color=#52C19C>" +
                                campusName[1] + "</font>, <font color=#26608A>" + campusName[2];
                        selectLocation(text);
                        campusVisibility(View.VISIBLE, i);
                        buildingVisibility(View.VISIBLE, i);
                        floorVisibility(View.VISIBLE, i);
                        ConferenceAvailabilityFragment.getCampusId = campusDetail[0];
                        ConferenceAvailabilityFragment.getBuildingId = campusDetail[1];
                        ConferenceAvailabilityFragment.getFloorId = campusDetail[2];
                        return;
                    }
                }
            }
        }
    }

    /**
     * Finds the first row whose building id equals buildingId and shows its campus and building
     * names; the floor and room ids in the fragment are left as they are.
     */
    private void checkBuilding(String buildingId) {
        for (int i = 0; i < campusList.size(); i++) {
            String[] buildingID = campusList.get(i);
            if (buildingId.equals(buildingID[1])) {
                String[] campusName = campusNamesList.get(i);
                String text = "<font color=#600707>" + campusName[0] + "</font>, <font color=#52C19C>" + campusName[1];
                selectLocation(text);
                campusVisibility(View.VISIBLE, i);
                buildingVisibility(View.VISIBLE, i);
                ConferenceAvailabilityFragment.getCampusId = buildingID[0];
                ConferenceAvailabilityFragment.getBuildingId = buildingID[1];
                return;
            }
        }
    }

    /**
     * Finds the first row with this campus id and shows only its campus name; nothing changes if
     * no row matches.
     */
    private void checkCampus(String campusID) {
        for (int i = 0; i < campusList.size(); i++) {
            String[] campusId = campusList.get(i);
            if (campusID.equals(campusId[0])) {
                String[] campusName = campusNamesList.get(i);
                String text = "<font color=#600707>" + campusName[0];
                selectLocation(text);
                campusVisibility(View.VISIBLE, i);
                ConferenceAvailabilityFragment.getCampusId = campusId[0];
                return;
            }
        }
    }

    /**
     * Reveals the summary card, which stays visible after the first match.
     */
    private void selectLocation(String fromHtml) {
        selectLocationCV.setVisibility(View.VISIBLE);
        selectLocationTV.setText(Html.fromHtml(fromHtml));
    }


}

/*
 * Fills a dialog's floor spinner, plus hidden campus and building spinners, from a list of
 * BookConferencePOJO records, and writes each choice straight into static fields and views of
 * DeskAvailabilityFragment. The constructor only stores the records. onCreate builds three
 * adapters that each start with a placeholder, then getConferences fills them with distinct
 * entries and also keeps one row per record in two parallel lists. Each selection listener maps
 * the spinner position to its options list, clears the lower levels and passes the id to a check
 * method. That method scans the per-record rows for the first match, fills the fragment's labels
 * and ids from it and shows a coloured summary in the card. The submit button only dismisses, so
 * the fragment already holds the result when the dialog closes.
 */
package com.lanretec.nview.vertical.it.desk.tabs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanretec.nview.R;
import com.lanretec.nview.vertical.common.BookConferencePOJO;

import java.util.ArrayList;
import java.util.List;

public class LocationSpinnersDialog extends Dialog {

    private Context mContext;
    /**
     * Records from the caller, read once by getConferences during onCreate.
     */
    private ArrayList<BookConferencePOJO> preferredFloors;
    private Spinner floorSpinner, campusSpinner, buildingSpinner, roomSpinner;
    private ArrayAdapter<String> floorAdapter, campusAdapter, buildingAdapter;
    /**
     * locationIds and locationNames are parallel: index k in both describes the k-th record, as
     * {campus, building, floor, conference} ids and names. The three options lists hold {id, name}
     * pairs, and entry k matches adapter position k + 1 because position 0 is the placeholder.
     */
    private List<String[]> locationIds, locationNames, campusOptions, buildingOptions, floorOptions;
    private CardView selectLocationCV;
    private TextView selectLocationTV;
    private Button submitButton;

    public LocationSpinnersDialog(Context context, ArrayList<BookConferencePOJO> floors) {
        super(context);

        mContext = context;
        preferredFloors = floors;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects a window feature requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_location_spinners);

        campusSpinner = (Spinner) findViewById(R.id.dialogSelectCampusSpinner);
        buildingSpinner = (Spinner) findViewById(R.id.dialogSelectBuildingSpinner);
        floorSpinner = (Spinner) findViewById(R.id.dialogSelectFloorSpinner);
        roomSpinner = (Spinner) findViewById(R.id.dialogSelectRoomSpinner);
        roomSpinner.setVisibility(View.GONE);
        selectLocationCV = (CardView) findViewById(R.id.selectLocationCardView);
        selectLocationTV = (TextView) findViewById(R.id.dialogSelectLocationTextView);
        submitButton = (Button) findViewById(R.id.dialogSubmitButton);

        // Only the floor spinner is shown. The campus and building spinners are still filled and
        // wired below but stay hidden, like the room spinner.
        campusSpinner.setVisibility(View.GONE);
        buildingSpinner.setVisibility(View.GONE);

        // Each adapter starts with a placeholder at position 0, which the listeners treat as "no
        // choice"; that is why they subtract one to index the options lists.
        floorAdapter = new ArrayAdapter<String>(mContext, R.layout.custom_availability_text, R.id.checkAvailabilitySpinnerTextView);
        floorAdapter.add("Select Floor");
        campusAdapter = new ArrayAdapter<String>(mContext, R.layout.custom_availability_text, R.id.checkAvailabilitySpinnerTextView);
        campusAdapter.add("Select Campus");
        buildingAdapter = new ArrayAdapter<String>(mContext, R.layout.custom_availability_text, R.id.checkAvailabilitySpinnerTextView);
        buildingAdapter.add("Select Building");
        campusOptions = new ArrayList<>();
        buildingOptions = new ArrayList<>();
        floorOptions = new ArrayList<>();

        // Must run after the adapters and options lists exist, since it appends to them, and
        // before the listeners read those lists.
        getConferences(preferredFloors);

        campusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the placeholder, so this clears the campus id and hides and
                // empties its label in the fragment.
                if (i == 0) {
                    DeskAvailabilityFragment.getCampusId = "";
                    DeskAvailabilityFragment.campusLayout.setVisibility(View.GONE);
                    DeskAvailabilityFragment.campusTV.setText("");
                } else {
                    // A new campus invalidates the lower choices, so the building, floor and room
                    // spinners go back to their placeholders and their fragment ids are cleared
                    // before the new campus id is set.
                    buildingSpinner.setSelection(0);
                    DeskAvailabilityFragment.getBuildingId = "";
                    floorSpinner.setSelection(0);
                    DeskAvailabilityFragment.getFloorId = "";
                    roomSpinner.setSelection(0);
                    DeskAvailabilityFragment.getConferenceId = "";

                    // i - 1 indexes both campusOptions and the per-record locationNames;
                    // checkCampus below then sets the label again from the first record with the
                    // chosen campus id.
                    campusVisibility(View.VISIBLE, i - 1);

                    DeskAvailabilityFragment.getCampusId = campusOptions.get(i - 1)[0];
                    checkCampus(DeskAvailabilityFragment.getCampusId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        buildingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    DeskAvailabilityFragment.getBuildingId = "";
                    DeskAvailabilityFragment.buildingLayout.setVisibility(View.GONE);
                    DeskAvailabilityFragment.buildingTV.setText("");
                } else {
                    // Picking a building clears only the floor and room levels; checkBuilding then
                    // sets the campus id to the campus of the first record in that building.
                    floorSpinner.setSelection(0);
                    DeskAvailabilityFragment.getFloorId = "";
                    roomSpinner.setSelection(0);
                    DeskAvailabilityFragment.getConferenceId = "";

                    campusVisibility(View.VISIBLE, i - 1);
                    buildingVisibility(View.VISIBLE, i - 1);

                    DeskAvailabilityFragment.getBuildingId = buildingOptions.get(i - 1)[0];
                    checkBuilding(DeskAvailabilityFragment.getBuildingId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        floorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    DeskAvailabilityFragment.getFloorId = "";
                    DeskAvailabilityFragment.floorLayout.setVisibility(View.GONE);
                    DeskAvailabilityFragment.floorTV.setText("");
                } else {
                    // Only the room level below a floor is cleared. checkFloor takes the campus
                    // and building from the matching record, so choosing a floor alone fills all
                    // three ids.
                    roomSpinner.setSelection(0);
                    DeskAvailabilityFragment.getConferenceId = "";

                    campusVisibility(View.VISIBLE, i - 1);
                    buildingVisibility(View.VISIBLE, i - 1);
                    floorVisibility(View.VISIBLE, i - 1);

                    DeskAvailabilityFragment.getFloorId = floorOptions.get(i - 1)[0];
                    checkFloor(DeskAvailabilityFragment.getFloorId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is checked or passed back here, because the listeners have already
                // updated the fragment's fields.
                dismiss();
            }
        });
    }

    /**
     * Shows the fragment's campus label and sets its text from column 0 of the locationNames row
     * at index; buildingVisibility and floorVisibility do the same for columns 1 and 2.
     */
    private void campusVisibility(int visibility, int index) {
        DeskAvailabilityFragment.campusLayout.setVisibility(visibility);
        DeskAvailabilityFragment.campusTV.setText(locationNames.get(index)[0]);
    }

    private void buildingVisibility(int visibility, int index) {
        DeskAvailabilityFragment.buildingLayout.setVisibility(visibility);
        DeskAvailabilityFragment.buildingTV.setText(locationNames.get(index)[1]);
    }

    private void floorVisibility(int visibility, int index) {
        DeskAvailabilityFragment.floorLayout.setVisibility(visibility);
        DeskAvailabilityFragment.floorTV.setText(locationNames.get(index)[2]);
    }

    /**
     * Walks the records once, in order. Each record always gets a row in locationNames and
     * locationIds, but a spinner entry is added only when the record brings a new id. For example,
     * records (C1,B1,F1), (C1,B1,F2), (C1,B2,F3), (C2,B3,F4), (C1,B1,F1) give floors F1 to F4,
     * buildings B1 to B3 and campuses C1 and C2. The repeated last record adds no entries but
     * still adds a row.
     */
    private void getConferences(ArrayList<BookConferencePOJO> allPref) {
        try {
            locationIds = new ArrayList<>();
            locationNames = new ArrayList<>();

            try {
                for (BookConferencePOJO data : allPref) {
                    String campusName = data.getCampusName();
                    String buildingName = data.getBuildingName();
                    String floorName = data.getFloorName();
                    String conferenceRoom = data.getConferenceRoom();
                    String campusId = data.getCampusId();
                    String buildingId = data.getBuildingId();
                    String floorId = data.getFloorId();
                    String conferenceId = data.getConferenceId();

                    // The first record has nothing to compare against, so the else branch adds it
                    // to every level.
                    if (locationIds.size() > 0) {
                        boolean campusMatch = false;
                        boolean buildingMatch = false;
                        boolean floorMatch = false;

                        // The three matches are checked independently across all earlier rows, not
                        // as one campus, building and floor path.
                        for (String[] id : locationIds) {
                            if (id[0].equals(campusId)) {
                                campusMatch = true;
                            }
                        }

                        for (String[] id : locationIds) {
                            if (id[1].equals(buildingId)) {
                                buildingMatch = true;
                            }
                        }

                        for (String[] id : locationIds) {
                            if (id[2].equals(floorId)) {
                                floorMatch = true;
                            }
                        }

                        // A known campus and building with a new floor adds the floor only. A
                        // known campus with a new building adds the building and its floor, even
                        // if that floor id was seen before. A new campus adds all three. When all
                        // three ids are already known, nothing is added.
                        if (campusMatch && buildingMatch && !floorMatch) {
                            floorAdapter.add(floorName);
                            floorOptions.add(new String[]{floorId, floorName});
                        } else if (campusMatch && !buildingMatch) {
                            buildingAdapter.add(buildingName);
                            floorAdapter.add(floorName);
                            buildingOptions.add(new String[]{buildingId, buildingName});
                            floorOptions.add(new String[]{floorId, floorName});
                        } else if (!campusMatch) {
                            campusAdapter.add(campusName);
                            buildingAdapter.add(buildingName);
                            floorAdapter.add(floorName);
                            campusOptions.add(new String[]{campusId, campusName});
                            buildingOptions.add(new String[]{buildingId, buildingName});
                            floorOptions.add(new String[]{floorId, floorName});
                        }

                        locationNames.add(new String[]{campusName, buildingName, floorName, conferenceRoom});
                        locationIds.add(new String[]{campusId, buildingId, floorId, conferenceId});
                    } else {
                        locationNames.add(new String[]{campusName, buildingName, floorName, conferenceRoom});
                        locationIds.add(new String[]{campusId, buildingId, floorId, conferenceId});

                        campusAdapter.add(campusName);
                        buildingAdapter.add(buildingName);
                        floorAdapter.add(floorName);
                        campusOptions.add(new String[]{campusId, campusName});
                        buildingOptions.add(new String[]{buildingId, buildingName});
                        floorOptions.add(new String[]{floorId, floorName});
                    }
                }
            } catch (Exception e) {
                // An exception inside the loop, such as a null record list, ends it; the adapters
                // are still attached below with whatever was added so far.
                e.printStackTrace();
            }

            floorSpinner.setAdapter(floorAdapter);
            campusSpinner.setAdapter(campusAdapter);
            buildingSpinner.setAdapter(buildingAdapter);
        } catch (Exception e) {
            // If attaching the adapters fails, the floor spinner falls back to an "Unknown floor"
            // entry after its placeholder.
            floorAdapter.add("Unknown floor");
            floorSpinner.setAdapter(floorAdapter);
        }
    }

    /**
     * Finds the first row whose floor id equals floorId; if none matches, nothing changes. With
     * the records from the getConferences example, choosing F3 matches row 2, so campus id C1 and
     * building id B2 are written along with F3, and the summary reads C1, B2, F3 in three colours.
     */
    private void checkFloor(String floorId) {
        for (int i = 0; i < locationIds.size(); i++) {
            String[] ids = locationIds.get(i);
            if (floorId.equals(ids[2])) {
                String[] values = locationNames.get(i);
                // Each name is wrapped in a font tag so that Html.fromHtml in selectLocation draws
                // campus, building and floor in different colours. Each level keeps the same
                // colour in all three check methods.
                String fc = "<font color=" + "#600707" + ">" + values[0] + "</font>";
                String fb = "<font color=" + "#52C19C" + ">" + values[1] + "</font>";
                String ff = "<font color=" + "#26608A" + ">" + values[2];
                String str = fc + ", " + fb + ", " + ff;
                selectLocation(str);

                campusVisibility(View.VISIBLE, i);
                buildingVisibility(View.VISIBLE, i);
                floorVisibility(View.VISIBLE, i);

                DeskAvailabilityFragment.getCampusId = ids[0];
                DeskAvailabilityFragment.getBuildingId = ids[1];
                DeskAvailabilityFragment.getFloorId = ids[2];

                break;
            }
        }
    }

    /**
     * Same scan as checkFloor, one level up: the first row with this building id supplies the
     * campus id, the labels and a two-part summary. The floor id stays as the listener cleared it.
     */
    private void checkBuilding(String buildingId) {
        for (int i = 0; i < locationIds.size(); i++) {
            String[] ids = locationIds.get(i);
            if (buildingId.equals(ids[1])) {
                String[] values = locationNames.get(i);
                String fc = "<font color=" + "#600707" + ">" + values[0] + "</font>";
                String fb = "<font color=" + "#52C19C" + ">" + values[1];
                String str = fc + ", " + fb;
                selectLocation(str);

                campusVisibility(View.VISIBLE, i);
                buildingVisibility(View.VISIBLE, i);

                DeskAvailabilityFragment.getCampusId = ids[0];
                DeskAvailabilityFragment.getBuildingId = ids[1];

                break;
            }
        }
    }

    /**
     * Matches the first row with this campus id and shows only the campus part, since the listener
     * has already cleared building and floor.
     */
    private void checkCampus(String campusId) {
        for (int i = 0; i < locationIds.size(); i++) {
            String[] ids = locationIds.get(i);
            if (campusId.equals(ids[0])) {
                String[] values = locationNames.get(i);
                String str = "<font color=" + "#600707" + ">" + values[0];
                selectLocation(str);

                campusVisibility(View.VISIBLE, i);

                DeskAvailabilityFragment.getCampusId = ids[0];

                break;
            }
        }
    }

    /**
     * Makes the summary card visible and renders the markup string as styled text.
     */
    private void selectLocation(String location) {
        selectLocationCV.setVisibility(View.VISIBLE);
        selectLocationTV.setText(Html.fromHtml(location));
    }
}

/*
 * Lists the available desks as check-box rows and books the one the user confirms. Checking a row
 * stores its index in selectedPosition and opens a confirm dialog. Confirm copies that desk's own
 * from and to times into fields, then runs PingSynchronize with this adapter as delegate. Its
 * processFinish callback starts BookConferenceTask, which posts the desk id, times, token and
 * facilities to the received URL plus the book-desk path. A "1" status then shows a dialog leading
 * to the dashboard. selectedPosition and the two time fields are read again by the background
 * task, so they hold the pending booking's state.
 */
package com.lanretec.nview.vertical.it.desk.bookdesk;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltatix.cmxsdk.utils.CommonParse;
import com.meltatix.cmxsdk.utils.CommonProgress;
import com.meltatix.cmxsdk.utils.Logger;
import com.meltatix.cmxsdk.utils.ToastMessage;
import com.lanretec.nview.R;
import com.lanretec.nview.utils.KillTopActivity;
import com.lanretec.nview.utils.MobileConnectivity;
import com.lanretec.nview.utils.ServiceCall;
import com.lanretec.nview.utils.SharedPreferencesData;
import com.lanretec.nview.vertical.common.AsyncResponse;
import com.lanretec.nview.vertical.common.Constants;
import com.lanretec.nview.vertical.common.DeskBookingPOJO;
import com.lanretec.nview.vertical.common.PingSynchronize;
import com.lanretec.nview.vertical.common.dashboard.DashboardActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class DeskListAdapter extends BaseAdapter implements AsyncResponse {

    private String TAG = DeskListAdapter.class.getSimpleName();
    private ArrayList<DeskBookingPOJO> arraylist;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * fromTime and toTime are kept from the caller, but the request sends the chosen row's own
     * times; getFacility is sent unchanged as facilitiesIds.
     */
    private String fromTime, toTime, getFacility, token;
    /**
     * Index of the single checked row, or -1 when none is checked.
     */
    private int selectedPosition = -1;
    /**
     * Reassigned on every getView call to the holder of the row being bound, so it carries nothing
     * from one call to the next.
     */
    private ViewHolder holder = null;
    /**
     * Filled from the chosen desk when Confirm is tapped and read later by BookConferenceTask on
     * its worker thread.
     */
    private String getDateFromTime, getDateToTime;

    public DeskListAdapter(Context context, ArrayList<DeskBookingPOJO> dataList, String fromTime, String toTime, String facility) {
        this.arraylist = dataList;
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.getFacility = facility;
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        // The token is read once here, so a token stored after the adapter is built is not sent.
        token = SharedPreferencesData.getSharedPrefStringValue(mContext, Constants.PREFERENCE_TOKEN);
    }

    private class ViewHolder {
        CardView cardView;
        CheckBox checkBoxRoom;
        TextView hierarchy;
        ImageView wifi, lan;
    }

    @Override
    public int getCount() {
        return arraylist.size();
    }

    @Override
    public Object getItem(int i) {
        return arraylist.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A recycled row carries its ViewHolder in its tag, so the findViewById lookups run only
        // for newly inflated rows.
        if (view == null) {
            view = inflater.inflate(R.layout.custom_book_desk, null);
            holder = new ViewHolder();
            holder.checkBoxRoom = (CheckBox) view.findViewById(R.id.deskBookingCheckBox);
            holder.cardView = (CardView) view.findViewById(R.id.bookingCardView);
            holder.hierarchy = (TextView) view.findViewById(R.id.deskBookingHierarchyTextView);
            holder.wifi = (ImageView) view.findViewById(R.id.deskBookingWifiImageView);
            holder.lan = (ImageView) view.findViewById(R.id.deskBookingLanImageView);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Every field is set on each bind because a recycled row still shows the desk it displayed
        // before.
        holder.checkBoxRoom.setText(arraylist.get(i).getDeskName());
        // For building B1, floor F2 and desk D3 the path reads "B1 -> F2 -> D3".
        holder.hierarchy.setText(arraylist.get(i).getBuildingName() + " -> " + arraylist.get(i).getFloorName() + " -> " + arraylist.get(i).getDeskName());
        if (arraylist.get(i).isWifi()) {
            holder.wifi.setImageResource(R.drawable.ic_facility_wifi);
        } else {
            holder.wifi.setImageResource(R.drawable.ic_facility_disable_wifi);
        }
        if (arraylist.get(i).isLan()) {
            holder.lan.setImageResource(R.drawable.ic_facility_lan);
        } else {
            holder.lan.setImageResource(R.drawable.ic_facility_disable_lan);
        }

        // Check state comes from selectedPosition, not from the view: with selectedPosition 2 only
        // row 2 is checked, and a recycled row that was checked is cleared.
        if (i == selectedPosition) {
            holder.checkBoxRoom.setChecked(true);
        } else {
            holder.checkBoxRoom.setChecked(false);
        }
        // The listener is replaced on each bind because the old one captured the position the row
        // had before it was recycled.
        holder.checkBoxRoom.setOnClickListener(onStateChangedListener(holder.checkBoxRoom, i));
        return view;
    }

    @Override
    public void processFinish(String updateUrl) {
        new BookConferenceTask().execute(updateUrl);
    }

    private View.OnClickListener onStateChangedListener(final CheckBox checkBox, final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A check box has already toggled when onClick runs, so isChecked gives the new
                // state.
                if (checkBox.isChecked()) {
                    selectedPosition = position;
                    // The dialog is not cancelable, so back and outside taps do not close it; only
                    // Confirm or Cancel do.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle);
                    builder.setMessage("Do you want to reserve this desk?");
                    builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // selectedPosition still names the tapped row here, since it is set
                            // just before the dialog opens and only Cancel or an uncheck resets
                            // it.
                            DeskBookingPOJO setter = arraylist.get(selectedPosition);
                            getDateFromTime = setter.getFromTime();
                            getDateToTime = setter.getToTime();
                            bookingConferenceServiceCall();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel clears the selection and rebinds so the tapped box shows
                            // unchecked again.
                            selectedPosition = -1;
                            notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                } else {
                    selectedPosition = -1;
                }
                // Runs as soon as show returns, without waiting for the user, so a previously
                // checked row unchecks the moment another one is tapped.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Sends the booking off the main thread, taking the base URL as its only argument and
     * returning the parsed response, or null when anything throws.
     */
    private class BookConferenceTask extends AsyncTask<String, Void, String[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress stays up until onPostExecute cancels it, whatever the outcome.
            CommonProgress.showProgress(mContext, Constants.LOADING);
        }

        @Override
        protected String[] doInBackground(String... strings) {
            String[] resultString = null;
            try {
                final String baseUrl = strings[0];
                String completeUrl = baseUrl + Constants.BOOK_DESK;
                // Names and values are paired by index, so a new parameter must take the same
                // position in both arrays.
                String[] urlParams = {
                        "fromTime",
                        "toTime",
                        "deskId",
                        "token",
                        "facilitiesIds"
                };

                String[] urlValues = {
                        getDateFromTime,
                        getDateToTime,
                        arraylist.get(selectedPosition).getDeskId(),
                        token,
                        getFacility
                };

                String responseFinal = ServiceCall.initializeClient(completeUrl, urlParams, urlValues);
                resultString = CommonParse.parseResponse(responseFinal);
            } catch (Exception er) {
                Logger.error(TAG, er);
            }
            return resultString;
        }

        @Override
        protected void onPostExecute(final String[] result) {
            super.onPostExecute(result);
            // Rebinds the rows so the check boxes match selectedPosition once the request ends.
            notifyDataSetChanged();
            CommonProgress.cancelProgress();
            try {
                if (result != null) {
                    // "1" in the first slot means success; any other status takes the error path,
                    // which expects a JSON object in the second slot.
                    if (result[0].equals("1")) {
                        SuccussfullyBookedDialog();
                    } else {
                        JSONObject jsonObject = new JSONObject(result[1]);
                        // An empty JSON object shows nothing; a non-empty one must carry errMsg,
                        // which is passed to MobileConnectivity.SessionExpired.
                        if (jsonObject.length() > 0) {
                            String message = jsonObject.getString("errMsg");
                            MobileConnectivity.SessionExpired(mContext, message);
                        }
                    }
                } else {
                    ToastMessage.show(mContext, Constants.CONNECTION_FAILED);
                }
            } catch (Exception er) {
                Logger.error(TAG, er);
                ToastMessage.show(mContext, Constants.CONNECTION_FAILED);
            }
        }
    }

    private void bookingConferenceServiceCall() {
        // The delegate is set before execute so completion reaches this adapter's processFinish;
        // each Confirm starts a new ping.
        PingSynchronize synchronizeTask = new PingSynchronize(mContext);
        synchronizeTask.delegate = this;
        synchronizeTask.execute();
    }

    private void SuccussfullyBookedDialog() {
        // Not cancelable, so the only way out is ok, which moves to DashboardActivity through
        // KillTopActivity.
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle);
        builder.setMessage("Booking Successful.");
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                KillTopActivity.move(mContext, DashboardActivity.class);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }
}

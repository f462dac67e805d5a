/*
 * Builds and sends a meeting invitation for a slot whose dates, time and location come from the
 * launching intent. Typing at least three characters after the "To: " or "Cc: " prefix starts a
 * background search, and its "toList" result rebuilds both suggestion adapters. Picking or
 * removing a chip flips that address's flag in the To or Cc map. The invite button checks that at
 * least one flagged, valid address exists, then that a subject and an agenda exist, and posts a
 * JSON body with the session token. Both request URLs start with IP, which processFinish sets from
 * the ping task started in onCreate, and a successful send returns to the dashboard.
 */
package com.lanretec.nview.vertical.it.invitecalendar;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meltatix.cmxsdk.utils.CommonParse;
import com.meltatix.cmxsdk.utils.CommonProgress;
import com.meltatix.cmxsdk.utils.Logger;
import com.meltatix.cmxsdk.utils.ToastMessage;
import com.lanretec.nview.R;
import com.lanretec.nview.utils.CommonParseDuplicate;
import com.lanretec.nview.utils.KillTopActivity;
import com.lanretec.nview.utils.MobileConnectivity;
import com.lanretec.nview.utils.ServiceCall;
import com.lanretec.nview.utils.SharedPreferencesData;
import com.lanretec.nview.utils.Validation;
import com.lanretec.nview.utils.materialchip.ContactsCompletionView;
import com.lanretec.nview.utils.materialchip.Person;
import com.lanretec.nview.vertical.common.AsyncResponse;
import com.lanretec.nview.vertical.common.Constants;
import com.lanretec.nview.vertical.common.PingSynchronize;
import com.lanretec.nview.vertical.common.dashboard.DashboardActivity;
import com.tokenautocomplete.FilteredArrayAdapter;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteAttendeesActivity extends AppCompatActivity implements View.OnClickListener,AsyncResponse  {
    private Context mContext;
   private String TAG = "InviteAttendeesActivity";
   private Button inviteBTN;
   private  TextView dateTV,timeTV,locationTV,organizerIdTV;
    private EditText subjectET, agendaET;
    /**
     * token is read from shared preferences once in onCreate and sent with every request; IP is
     * the base of both request URLs; response keeps the raw JSON of the last non-empty search
     * result.
     */
    private String token, IP, response;
    /**
     * All read from the launching intent's extras: dateStart and dateEnd go into the invite body,
     * while meetingDate and meetingTime are only displayed.
     */
    private String dateStart, dateEnd,meetingTime, meetingDate,location;
    private static int SPLASH_TIME_OUT = 2000;

    //// To id
    private Person[] toPeople;

    private ContactsCompletionView toCompletionView;
    private ArrayAdapter<Person> toAdapter;
    /**
     * Keyed by email: true while its chip is present and false after removal, so entries are only
     * flipped, never deleted.
     */
    private HashMap<String,Boolean> toAttendeesMap;

    //// Cc id
    private Person[] fromPeople,ccPeople;
    private ContactsCompletionView ccCompletionView;
    private ArrayAdapter<Person> ccAdapter;
    private  HashMap<String,Boolean> ccAttendeesMap;
    /**
     * Same flags as ccAttendeesMap but keyed by display name; only getAttendeesName reads it.
     */
    private  HashMap<String,Boolean> ccAttendeeNameMap;
    private String [] paramKeys = null;
    private String[] paramValues = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_attendees);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mContext = this;
        inviteBTN = (Button)findViewById(R.id.inviteButton);
        dateTV = (TextView)findViewById(R.id.inviteAttendeeDateTextView);
        timeTV = (TextView)findViewById(R.id.inviteAttendeeTimeTextView);
        locationTV = (TextView)findViewById(R.id.inviteAttendeeLocationTextView);
        organizerIdTV = (TextView) findViewById(R.id.inviteAttendeeOrganizerTextView);
        subjectET = (EditText)findViewById(R.id.inviteAttendeeSubjectEditText);
        agendaET = (EditText)findViewById(R.id.inviteAttendeeDescriptionEditText);
        toCompletionView = (ContactsCompletionView) findViewById(R.id.inviteAttendeeToCompletionView);

        ccCompletionView = (ContactsCompletionView) findViewById(R.id.inviteAttendeeCcCompletionView);

        toCompletionView.setPrefix("To: ");
        ccCompletionView.setPrefix("Cc: ");


        // The ping task reports back through processFinish, because this activity is set as its
        // delegate.
        PingSynchronize pingSynchronize = new PingSynchronize(mContext);
        pingSynchronize.delegate = InviteAttendeesActivity.this;
        pingSynchronize.execute();

        inviteBTN.setOnClickListener(this);

        // Organizer picker: the popup lists each email in fromPeople, or nothing when it is null,
        // and choosing one replaces the organizer text.
        organizerIdTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // creating a popup menu
                PopupMenu popup = new PopupMenu(mContext, view);


                // populate the popup menu with data
                if (fromPeople != null) {
                    for (Person people : fromPeople) {
                        popup.getMenu().add(people.getEmail());
                    }
                }

                // setting an item click listener for the menu
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        String thread =
                                item.getTitle().toString();
                        organizerIdTV.setText(thread);
                        return false;
                    }
                });

                // showing the popup menu
                popup.show();
            }
        });

        // Get Token
        token = SharedPreferencesData.getSharedPrefStringValue(mContext,Constants.PREFERENCE_TOKEN);

        // Get Date ,time and location
        dateStart = getIntent().getStringExtra("dtStart");
        dateEnd = getIntent().getStringExtra("dtEnd");
        meetingTime =  getIntent().getStringExtra("meetingTime");
        meetingDate = getIntent().getStringExtra("meetingDate");
        location  = getIntent().getStringExtra("location");
        String data = getIntent().getStringExtra("data");
        // An empty location hides its row; the text is still set below.
        if(location.equals("")){
            locationTV.setVisibility(View.GONE);
        }


        if(location.equals("")){
            locationTV.setVisibility(View.GONE);
        }
        dateTV.setText(meetingDate);
        timeTV.setText(meetingTime);
        locationTV.setText(location);

        // Created here, but nothing fills them until a search result installs the token listeners
        // in populateMailJSON.
        toAttendeesMap = new HashMap<>();
        ccAttendeesMap = new HashMap<>();
        ccAttendeeNameMap = new HashMap<>();

        toCompletionView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String tocharc = s.toString();
                // skip the "To: " prefix before checking the typed length
                if(tocharc.substring(4).length() >=3){
                    // Each qualifying change starts its own task with the whole field text, prefix
                    // included; for example, "To: abc" leaves three characters after the prefix
                    // and triggers a search.
                    new GetEmailsSynchronise().execute(tocharc);
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same trigger as the To field, and results from either field refresh both adapters.
        ccCompletionView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String tocharc = s.toString();
                Log.e(TAG,"info :   " + tocharc.substring(4).length());
                if(tocharc.substring(4).length() >= 3){
                    new GetEmailsSynchronise().execute(tocharc);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Parses a search response and replaces both adapters and both token listeners, building
     * separate Person objects for each field from the same entries. A missing "toList" or a bad
     * entry throws a JSONException, which is only printed, so the adapters set by an earlier call
     * stay in place.
     */
    private void populateMailJSON(String data){
        try{
            Log.e("RAV","DATA :: +"+data);
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = jsonObject.getJSONArray("toList");
            // The arrays are sized to the full list, then cut to the entries that have both
            // "name" and "email"; the others are skipped.
            toPeople = new Person[jsonArray.length()];

            ccPeople = new Person[jsonArray.length()];

            int found = 0;

            for(int i = 0; i < jsonArray.length() ; i++){

                JSONObject jsonObjectToData = jsonArray.getJSONObject(i);
                if (!jsonObjectToData.isNull("name") && !jsonObjectToData.isNull("email")) {

                    String name = jsonObjectToData.getString("name");
                    String email = jsonObjectToData.getString("email");

                    // Both arrays share the index found, which advances only on the cc write, so
                    // entry i is the same person in both.
                    toPeople[found] = new Person(name, email + "");

                    ccPeople[found++] = new Person(name, email + "");

                }

            }
            toPeople = Arrays.copyOf(toPeople, found);
            ccPeople = Arrays.copyOf(ccPeople, found);

            // Each row shows name and email, reusing convertView when the list hands one back.
            toAdapter = new FilteredArrayAdapter<Person>(this, R.layout.custom_person_layout, toPeople) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        LayoutInflater l = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = l.inflate(R.layout.custom_person_layout, parent, false);
                    }

                    Person p = getItem(position);
                    ((TextView)convertView.findViewById(R.id.name)).setText(p.getName());
                    ((TextView)convertView.findViewById(R.id.email)).setText(p.getEmail());

                    return convertView;
                }

                @Override
                protected boolean keepObject(Person person, String mask) {
                    mask = mask.toLowerCase();
                    return person.getName().toLowerCase().startsWith(mask) || person.getEmail().toLowerCase().startsWith(mask);
                }
            };
            toCompletionView.setAdapter(toAdapter);
            // Adding a chip marks its email true and removing it marks it false, so the map keeps
            // one entry for each address ever chosen.
            toCompletionView.setTokenListener(new TokenCompleteTextView.TokenListener<Person>() {
                @Override
                public void onTokenAdded(Person token) {
                    toAttendeesMap.put(token.getEmail(),true);

                }

                @Override
                public void onTokenRemoved(Person token) {

                    toAttendeesMap.put(token.getEmail(),false);

                }


            });
            toCompletionView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);

            ccAdapter = new FilteredArrayAdapter<Person>(this, R.layout.custom_person_layout, ccPeople) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        LayoutInflater l = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = l.inflate(R.layout.custom_person_layout, parent, false);
                    }

                    Person p = getItem(position);
                    ((TextView)convertView.findViewById(R.id.name)).setText(p.getName());
                    ((TextView)convertView.findViewById(R.id.email)).setText(p.getEmail());

                    return convertView;
                }

                @Override
                protected boolean keepObject(Person person, String mask) {
                    mask = mask.toLowerCase();
                    return person.getName().toLowerCase().startsWith(mask) || person.getEmail().toLowerCase().startsWith(mask);
                }

            };
            ccCompletionView.setAdapter(ccAdapter);
            // Cc chips also record the display name, so getAttendeesName can list the selected
            // names.
            ccCompletionView.setTokenListener(new TokenCompleteTextView.TokenListener<Person>() {
                @Override
                public void onTokenAdded(Person token) {
                    ccAttendeesMap.put(token.getEmail(),true);
                    ccAttendeeNameMap.put(token.getName(),true);
                }

                @Override
                public void onTokenRemoved(Person token) {
                    ccAttendeesMap.put(token.getEmail(),false);
                    ccAttendeeNameMap.put(token.getName(),false);
                }
            });
            ccCompletionView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);

        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        switch (id){
            case android.R.id.home:
                // Goes to the dashboard; the event is still passed to the superclass afterward.
                KillTopActivity.move(mContext, DashboardActivity.class);
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the checks in this order: at least one recipient, then a subject, then an agenda, and
     * stops at the first failure with a toast. Only when all of them pass and the device is
     * connected is the body handed to InvitationTask.
     */
    private void checkValidation() {
        String organizerEmailID = organizerIdTV.getText().toString();
        String tocomplete = toCompletionView.getText().toString().trim();
        String cccomplete = ccCompletionView.getText().toString().trim();
        Log.e("RAV","tocomplete : " + tocomplete);
        // Removal stores false, so the check counts the addresses still flagged true in To or Cc.
        JSONArray attendeesIDsArray =  getAttendeesIds(toAttendeesMap);
        JSONArray ccAttendeesIDsArray = getAttendeesIds(ccAttendeesMap);
        if(attendeesIDsArray.length() <= 0 && ccAttendeesIDsArray.length() <=0)
        {
            ToastMessage.show(mContext,"Please add atleast one  email address");
        }
        else{
           String attendeesName = getAttendeesName(ccAttendeeNameMap);

            if(!tocomplete.equals("To: Enter atleast 3 characters.")){

            }
            if(!cccomplete.equals("To: Enter atleast 3 characters.")){

            }

            // The sender address comes from the stored login user name.
            String fromMailAddress = SharedPreferencesData.getSharedPrefStringValue(mContext,Constants.LOGIN_USER_NAME);
            String subject = subjectET.getText().toString();
            if(subject.equals("")){
                ToastMessage.show(mContext,"Please enter subject");
            }
            else{
                String agenda = agendaET.getText().toString();
                if(agenda.equals("")){
                    ToastMessage.show(mContext,"Please enter agenda");
                }
                else{
                    try{
                        // dateStart and dateEnd are trimmed, bookingId is taken straight from the
                        // intent, and both address fields are JSON arrays of email strings.
                        JSONObject obj = new JSONObject();
                        obj.put("fromDateTime",dateStart.toString().trim());
                        obj.put("toDateTime",dateEnd.toString().trim());
                        obj.put("subject",subject);
                        obj.put("agenda",agenda);
                        obj.put("locationText",location);
                        obj.put("fromMailAdress",fromMailAddress);
                        obj.put("bookingId",getIntent().getStringExtra("bookingId"));
                        obj.put("toMailAddress",attendeesIDsArray);
                        obj.put("ccMailAddress",ccAttendeesIDsArray);

                        // Without a connection, a failure popup is shown and nothing is sent.
                        if(MobileConnectivity.checkConnection(mContext)) {

                            new InvitationTask().execute(obj.toString());

                        }
                        else {
                            MobileConnectivity.InternetFailrePOpUp(mContext);
                        }



                    }

                    catch (Exception e){
                        e.printStackTrace();
                    }


                }
            }

        }
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();

        //noinspection SimplifiableIfStatement
        switch (id){
            case R.id.inviteButton:
                checkValidation();
                break;

        }

    }


    @Override
    public void processFinish(String output) {
        // Stores the ping result as the base that both request URLs start with.
        IP = output;

    }

    private JSONArray getAttendeesIds(HashMap<String,Boolean> attendees){
        JSONArray arr  = new JSONArray();
        Iterator it = attendees.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            String key = (String) pair.getKey();
            Boolean flag = attendees.get(key);
            if(flag && Validation.email(key).equals("valid"))
                arr.put(key);

        }
        return arr;

    }
    /**
     * Joins every name flagged true, each followed by a comma: {Ann=true, Bob=false, Cy=true}
     * gives "Ann,Cy," or "Cy,Ann," depending on HashMap order, and an empty map gives "".
     */
    private String getAttendeesName(HashMap<String,Boolean> attendees){
        String name = "";
        Iterator it = attendees.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            String key = (String) pair.getKey();
            Boolean flag = attendees.get(key);
            if(flag)
                name +=key+",";

        }
        return name;

    }

    @Override
    public void onBackPressed() {
        // Back navigates to the dashboard through KillTopActivity.move instead of calling the
        // superclass.
        KillTopActivity.move(mContext, DashboardActivity.class);
    }

    /**
     * Looks up addresses matching the last typed fragment: the request runs on a background
     * thread, and its result is applied on the main thread in onPostExecute.
     */
    private class GetEmailsSynchronise extends AsyncTask<String, Void, String[]> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(String... params) {
            try{
                String maskstr = params[0];

                String key = null;

               // search with the last comma-separated entry, or the text after the prefix
               if(maskstr.contains(",")){
                   String[] reciepent = maskstr.split(",");
                   key = reciepent[reciepent.length -1];
               }
                else{
                   key = maskstr.substring(3);
               }



                String url =  IP+Constants.GET_USER_EMAILS;
               // The token and the trimmed key are sent as the two named parameters; any exception
               // is logged and null is returned, which onPostExecute reports with the
               // invalid-email message.
               return CommonParseDuplicate.parseResponse(ServiceCall.initializeClient(url, new String[]{"token","searchKey"}, new String[]{token,key.trim()}));




            }
            catch (Exception e) {
                Logger.error(TAG, e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] response) {
            super.onPostExecute(response);



            try{
                if(response!= null){
                    // Only a "1" status with a non-empty "toList" replaces the adapters; other
                    // statuses and empty lists keep the current suggestions without any message.
                    if(response[0].equals("1")) {
                        JSONObject jsonObject = new JSONObject(response[1]);

                        JSONArray jsonArray = jsonObject.getJSONArray("toList");
                        if(jsonArray.length() >0){
                            InviteAttendeesActivity.this.response = response[1];
                            populateMailJSON(response[1]);
                        }
                    }

                } else
                {
                    ToastMessage.show(mContext, Constants.INVALID_EMAIL);
                }
            }catch (Exception e){
                Logger.error(TAG,e);
                ToastMessage.show(mContext, Constants.CONNECTION_FAILED);
            }
        }
    }

    /**
     * Sends the invite body, with a progress dialog shown before the request and cancelled first
     * in onPostExecute, whatever the outcome.
     */
    private class InvitationTask extends AsyncTask<String, Void, String[]> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonProgress.showProgress(mContext,Constants.LOADING);
        }

        @Override
        protected String[] doInBackground(String... params) {
            try{
                String body = params[0];
                String url =  IP+Constants.INVITE_OUTLOOK;
                Log.e(TAG,"URL :: " + url);
                return CommonParse.parseResponse(ServiceCall.initializeClient( url, new String[]{"token","body"}, new String[]{token,body}));

            }
            catch (Exception e) {
                Logger.error(TAG, e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] response) {
            super.onPostExecute(response);

            CommonProgress.cancelProgress();
            try{
                if(response!= null){
                    // On "1", the user is told and taken to the dashboard; otherwise response[1]
                    // is read as a JSON object, and its "errMsg" is shown when the object has any
                    // keys.
                    if(response[0].equals("1")) {
                        ToastMessage.show(mContext, "Meeting request send.");
                        KillTopActivity.move(InviteAttendeesActivity.this.mContext, DashboardActivity.class);

                    } else
                    {

                        JSONObject jsonObject = new JSONObject(response[1]);
                        int size  = jsonObject.length();
                        if(size>0){
                            String errMSg = jsonObject.getString("errMsg");
                            Toast.makeText(InviteAttendeesActivity.this.mContext,errMSg,Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else {
                    // A null result, as returned when doInBackground catches an exception, gets a
                    // generic retry message.
                    ToastMessage.show(mContext, "Meeting request cannot send, please try later.");
                }
            }
            catch (Exception e){
                // An error body that is not a JSON object, or one that lacks "errMsg", ends up
                // here and is reported as a connection failure.
                Logger.error(TAG,e);
                ToastMessage.show(mContext, Constants.CONNECTION_FAILED);
            }
        }
    }
}

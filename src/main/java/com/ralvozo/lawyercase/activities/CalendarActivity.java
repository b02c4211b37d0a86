/*
 * Shows a month calendar of the user's cases, colouring case dates and listing other entries below
 * it. On creation it reads the user id from the "my_login" preferences. It then starts two
 * background tasks that post that id to the same case endpoint. menuafter colours each date whose
 * entry has valu "0", green or red depending on whether it falls before today, and fetchCases
 * fills the list with entries whose valu is "1". Tapping a day opens FetchCaseActivity with that
 * day formatted as "E MMM dd yyyy", the same pattern getDateTime and CompareDates use, and
 * returning to the activity reloads only the list.
 */
package com.ralvozo.lawyercase.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvozo.lawyercase.R;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarActivity extends AppCompatActivity {

    /**
     * Hosts the month grid; menuafter sets per-date backgrounds on it and the listener registered
     * at the end of onCreate receives day taps.
     */
    CaldroidFragment caldroidFragment;
    CalendarView calendar;
    SimpleDateFormat dateFormatter;
    String chosenDate;
    ListView listView;
    Calendar current = Calendar.getInstance();
    int i = 0;


    LinearLayout linearLayout;
    TextView tvpending, tvupcming;
    String id;
    /**
     * Collects the "Date/Case No" labels of the entries that menuafter colours on the calendar.
     */
    ArrayList aldate;
    /**
     * Today's date as "E MMM dd yyyy", set once in onCreate and used by menuafter as the reference
     * for CompareDates, so it stays at the day the activity was created.
     */
    String dat;

    /**
     * Parses the month, day and year cut out of each server date; its pattern must match the 11
     * characters taken by substring(4, 15).
     */
    SimpleDateFormat markFormatter = new SimpleDateFormat("MMM dd yyyy", Locale.US);
    /**
     * Shared across loop iterations in menuafter; when a parse fails it keeps the previous entry's
     * date, or null before the first one.
     */
    Date markDate = null;

    /**
     * One drawable instance per colour, reused for every marked date.
     */
    ColorDrawable green = new ColorDrawable(Color.GREEN);
    ColorDrawable red = new ColorDrawable(Color.RED);

    /**
     * Captured when the activity is created and used only to choose the first month shown.
     */
    Calendar cal = Calendar.getInstance();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        // Setup caldroid fragment
        caldroidFragment = new CaldroidFragment();

        // Setup arguments
        Bundle args = new Bundle();
        // Calendar.MONTH counts from 0, so January is 0 here and is passed as 1.
        args.putInt("month", cal.get(Calendar.MONTH) + 1);
        args.putInt("year", cal.get(Calendar.YEAR));
        args.putBoolean("enableSwipe", true);
        args.putBoolean("sixWeeksInCalendar", false);

        caldroidFragment.setArguments(args);

        // Setup Caldroid
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        // Places the calendar fragment into the calendar1 container.
        t.replace(R.id.calendar1, caldroidFragment);
        t.commit();

        SharedPreferences prefs = getSharedPreferences("my_login", MODE_PRIVATE);
        // An absent id gives an empty string, which both tasks then post as user_id.
        id = prefs.getString("id", "");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("Case Calendar");

        listView = (ListView) findViewById(R.id.list_date);


        aldate = new ArrayList();
        // Set before the tasks start, because menuafter compares every case date against it.
        dat = getDateTime();

        // Both tasks send the same request and use the response independently: menuafter colours
        // dates and fetchCases fills listView.
        new menuafter().execute();
        new fetchCases().execute();

        // Setup listener
        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                // Same pattern and Locale.US as getDateTime, so FetchCaseActivity receives the
                // tapped day as a three-letter day name, month name, two-digit day and four-digit
                // year.
                SimpleDateFormat dateFormat = new SimpleDateFormat("E MMM dd yyyy", Locale.US);
                String d1 = dateFormat.format(date);
                startActivity(new Intent(getApplicationContext(), FetchCaseActivity.class).putExtra("date", d1));
            }

        };

        caldroidFragment.setCaldroidListener(listener);

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only the list is reloaded on return; the date colours set by menuafter stay as first
        // drawn.
        new fetchCases().execute();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                // Returning false lets other handlers process items other than the Up button.
                return false;
        }

        return true;
    }


    /**
     * Formats the current moment with Locale.US so day and month names stay English on any device
     * locale, matching what CompareDates parses.
     */
    private String getDateTime() {

        DateFormat dateFormat = new SimpleDateFormat("E MMM dd yyyy", Locale.US);
        Date date = new Date();
        return dateFormat.format(date);

    }

    /**
     * Fills listView with entries whose valu is "1". json() runs on a background thread, then
     * onPostExecute parses the response and builds the adapter on the UI thread.
     */
    class fetchCases extends AsyncTask<Void, Void, Void> {
        String incoming;
        ProgressDialog pd;

        @Override
        protected Void doInBackground(Void... params) {
            incoming = json();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(CalendarActivity.this);
            pd.setMessage("Loading..");
            // Not cancelable, so the dialog blocks the screen until the response has been handled.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pd.dismiss();
            try {
                // An empty body from json(), after a non-200 status or a network error, makes this
                // throw JSONException and leads to the error toast.
                JSONObject jsonObject = new JSONObject(incoming);
                // Starts empty, so when success is not "1" the loop does nothing and the list is
                // replaced by an empty one.
                JSONArray jsonArray = new JSONArray();
                if (jsonObject.getString("success").equals("1")) {
                    jsonArray = jsonObject.getJSONArray("message");
                }
                ArrayList arrayList = new ArrayList();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    String datee = jsonObject1.getString("datte");
                    String case_no = jsonObject1.getString("caseno");
                    String value = jsonObject1.getString("valu");
                    // Only entries with valu "1" are listed here; menuafter handles the "0" ones,
                    // and entries with any other value appear in neither place.
                    if (value.equals("1")) {
                        arrayList.add("Date/Case No: " + datee + "/ " + case_no);
                    }
                }

                // A new adapter replaces the old one on each run, so reloads from onRestart do not
                // duplicate rows.
                ArrayAdapter arrayAdapter = new ArrayAdapter(getApplicationContext(), android.R.layout.simple_selectable_list_item, arrayList);
                arrayAdapter.notifyDataSetChanged();
                listView.setAdapter(arrayAdapter);


            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(CalendarActivity.this, "Some problem occurred", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Posts user_id as a UTF-8 form field and returns the body with its line breaks dropped,
         * since each line is appended without a separator. Any non-200 status or caught exception
         * leaves the result empty.
         */
        public String json() {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("user_id", id));

            StringBuilder sb = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            HttpPost httpost = new HttpPost("https://casediary.example/api/fetchcases.php");

            try {
                httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));

                HttpResponse response = client.execute(httpost);

                StatusLine sline = response.getStatusLine();
                int statuscode = sline.getStatusCode();
                if (statuscode == 200) {

                    HttpEntity entity = response.getEntity();
                    InputStream inp = entity.getContent();
                    Scanner scnr = new Scanner(inp);
                    while (scnr.hasNext()) {
                        sb.append(scnr.nextLine());
                    }
                    scnr.close();
                } else {
                    System.out.println(statuscode);
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Releases the client's connections on every path, including after a caught exception.
            client.getConnectionManager().shutdown();
            return sb.toString();
        }
    }

    /**
     * Colours case dates on the calendar. For each entry with valu "0", CompareDates against dat
     * picks the colour, the entry's label goes into aldate, and the date cut from the middle of
     * the string gets that background.
     */
    class menuafter extends AsyncTask<Void, Void, Void> {
        String incoming;
        ProgressDialog pd;

        @Override
        protected Void doInBackground(Void... params) {
            incoming = json();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(CalendarActivity.this);
            pd.setMessage("Loading...");
            // Unlike the dialog in fetchCases, this one is left cancelable.
            pd.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pd.dismiss();
            try {
                // JSON errors here, including an empty body, are only logged, and the calendar is
                // left unmarked.
                JSONObject jsonObject = new JSONObject(incoming);
                if (jsonObject.getString("success").equals("1")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("message");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        String datee = jsonObject1.getString("datte");
                        String case_no = jsonObject1.getString("caseno");
                        String val = jsonObject1.getString("valu");
                        // An entry dated today gives "after", because CompareDates reports
                        // "before" only for strictly earlier days. An unparsable date gives "",
                        // and both branches then skip the entry.
                        String res = CompareDates(datee, dat);

                        // Dates from today on are marked green, earlier ones red
                        if (res.equals("after") && val.equals("0")) {
                            aldate.add("Date/Case No: " + datee + "/ " + case_no);

                            // Drops the three-letter day name and its space (indices 0 to 3) and
                            // keeps the next 11 characters, the month, day and year in
                            // markFormatter's form, so the value needs at least 15 characters.
                            String monthDayYear = datee.substring(4, 15);
                            try {
                                markDate = markFormatter.parse(monthDayYear);

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            caldroidFragment.refreshView();

                            caldroidFragment.setBackgroundDrawableForDate(green, markDate);
                        } else if (res.equals("before") && val.equals("0")) {
                            aldate.add("Date/Case No: " + datee + "/ " + case_no);

                            String monthDayYear = datee.substring(4, 15);
                            try {
                                markDate = markFormatter.parse(monthDayYear);

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            caldroidFragment.refreshView();

                            caldroidFragment.setBackgroundDrawableForDate(red, markDate);


                        }

                    }
                    // Redraws once after all backgrounds are set, so the marks from the last
                    // entries appear.
                    caldroidFragment.refreshView();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Same request as fetchCases.json: a user_id form post, body lines joined without breaks,
         * and an empty string on a non-200 status or a caught exception.
         */
        public String json() {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("user_id", id));

            StringBuilder sb = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            HttpPost httpost = new HttpPost("https://casediary.example/api/fetchcases.php");

            try {
                httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));

                HttpResponse response = client.execute(httpost);

                StatusLine sline = response.getStatusLine();
                int statuscode = sline.getStatusCode();
                if (statuscode == 200) {

                    HttpEntity entity = response.getEntity();
                    InputStream inp = entity.getContent();
                    Scanner scnr = new Scanner(inp);
                    while (scnr.hasNext()) {
                        sb.append(scnr.nextLine());
                    }
                    scnr.close();
                } else {
                    System.out.println(statuscode);
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            client.getConnectionManager().shutdown();
            return sb.toString();
        }


    }


    @SuppressLint("ResourceType")
   public void initializeCalendar() {

       dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        calendar.setShowWeekNumber(false);
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                Calendar cal = Calendar.getInstance();
                cal.set(year, month, dayOfMonth);
                chosenDate = dateFormatter.format(cal.getTime());
                startActivity( new Intent(getApplicationContext(),FetchCaseActivity.class).putExtra("date",chosenDate));

            }
        });

   }

    /**
     * Parses both strings with "E MMM dd yyyy" in Locale.US and returns "before" when date1 is
     * strictly earlier than date2, otherwise "after", so equal days count as "after". If either
     * string fails to parse it returns an empty string, which matches neither label.
     */
    public static String CompareDates(String date1, String date2) {
        String result = "";

        String pattern = "E MMM dd yyyy";
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.US);
            java.util.Date Date1 = formatter.parse(date1);
            java.util.Date Date2 = formatter.parse(date2);
            if (Date1.before(Date2))
                result = "before";
            else
                result = "after";
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }
}

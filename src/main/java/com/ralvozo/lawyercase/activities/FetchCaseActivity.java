/*
 * Shows the cases for a single day. The day string arrives as the "date" extra, which
 * CalendarActivity formats as "E MMM dd yyyy", and the user id comes from the "my_login"
 * preferences. onCreate stores both, prepares the RecyclerView in init and runs the menu task.
 * That task posts date and user_id in the background, maps each returned entry to a CaseModel and
 * shows them through CaseAdapter, or shows a toast when nothing usable comes back.
 */
package com.ralvozo.lawyercase.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.Toast;

import com.ralvozo.lawyercase.R;
import com.ralvozo.lawyercase.classes.CaseAdapter;
import com.ralvozo.lawyercase.classes.CaseModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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

public class FetchCaseActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    private CaseAdapter mAdapter;
    private ArrayList<CaseModel> mCases;
    String id;
    Intent intent;
    /**
     * Sent to the server exactly as received; its format is decided by the caller.
     */
    String datee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fetch_case);
        SharedPreferences prefs = getSharedPreferences("my_login", MODE_PRIVATE);
        // A missing id yields an empty string, which is still posted as user_id.
        id = prefs.getString("id", "");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        intent = getIntent();
        // This is null when the intent carries no "date" extra.
        datee = intent.getStringExtra("date");

        // init has to come before the task, because onPostExecute uses mCases and recyclerView.
        init();
        new menu().execute();

    }

    private void init() {
        recyclerView = (RecyclerView) findViewById(R.id.fetch_user);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // Filled by the task; nothing here clears it, so a second run would append to it.
        mCases = new ArrayList<>();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                // Returning false leaves items other than Up to other handlers.
                return false;
        }

        return true;
    }


    /**
     * Runs json() on a background thread, then parses the response and fills the list in
     * onPostExecute on the UI thread.
     */
    class menu extends AsyncTask<Void, Void, Void> {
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
            pd = new ProgressDialog(FetchCaseActivity.this);
            pd.setMessage("Loading...");
            pd.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pd.dismiss();
            try {
                // An empty body from json(), after a non-200 status or a network error, throws
                // here and leads to the error toast.
                JSONObject jsonObject = new JSONObject(incoming);
                if (jsonObject.getString("success").equals("1"))
                {

                    JSONArray jsonArray = jsonObject.getJSONArray("message");
                    // A missing key in any entry throws JSONException and ends the loop before an
                    // adapter is set, so no cases are shown even if earlier entries parsed.
                    for (int i =  0;i<jsonArray.length();i++)
                    {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        CaseModel caseModel = new CaseModel();
                        caseModel.setCase_id(jsonObject1.getString("unique_id"));
                        caseModel.setCase_name(jsonObject1.getString("name"));
                        caseModel.setCase_no(jsonObject1.getString("caseno"));
                        caseModel.setCase_type(jsonObject1.getString("case_type"));
                        caseModel.setCourt_name(jsonObject1.getString("court_name"));

                        // Joins the two party names into one string, so names "A" and "B" become
                        // "A vs B".
                        caseModel.setParties(jsonObject1.getString("name_one")+" vs "+jsonObject1.getString("name_two"));
                        caseModel.setDescription(jsonObject1.getString("description"));
                        // Keeps the "valu" string that CalendarActivity uses to decide whether an
                        // entry is listed or coloured.
                        caseModel.setValue(jsonObject1.getString("valu"));

                        mCases.add(caseModel);
                    }
                    // The adapter receives the complete list together with this activity.
                    mAdapter =  new CaseAdapter(mCases, FetchCaseActivity.this);
                    recyclerView.setAdapter(mAdapter);
                }else{
                    Toast.makeText(FetchCaseActivity.this, "No Case Found", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(FetchCaseActivity.this, "Some problem occurred", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Posts date and user_id as UTF-8 form fields and returns the body lines joined without
         * breaks. Any non-200 status or caught exception leaves the result empty, and connections
         * are shut down afterwards.
         */
        public String json(){
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("date", datee));
            nameValuePairs.add(new BasicNameValuePair("user_id", id));

            StringBuilder sb = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            HttpPost httpost = new HttpPost("https://casediary.example/api/fetchcase.php");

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
}

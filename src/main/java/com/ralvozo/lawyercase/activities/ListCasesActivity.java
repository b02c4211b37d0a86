/*
 * Shows the signed-in user's cases in a list. onCreate reads the stored login id, sets up the
 * RecyclerView and starts fetchCases. That task posts the id to the server on a background thread.
 * Back on the UI thread, it parses the JSON reply into CaseModel objects, appends them to mCases
 * and hands the list to an EditCaseAdapter. A failed request yields an empty body, which fails to
 * parse and shows an error toast.
 */
package com.ralvozo.lawyercase.activities;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.Toast;

import com.ralvozo.lawyercase.R;
import com.ralvozo.lawyercase.classes.CaseModel;
import com.ralvozo.lawyercase.classes.EditCaseAdapter;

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

public class ListCasesActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    private EditCaseAdapter mAdapter;
    /**
     * Created once in init and filled only by fetchCases.onPostExecute. It is never cleared here,
     * so every parsed case is appended to the same list.
     */
    private ArrayList<CaseModel> mCases;
    /**
     * Login id from the my_login preferences. It defaults to an empty string when nothing was
     * stored and is sent as user_id.
     */
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_cases);
        SharedPreferences sm=getSharedPreferences("my_login",MODE_PRIVATE);
        id=sm.getString("id","");
        setTitle("List Of Cases");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // init must run before the task starts, because onPostExecute adds to mCases and sets the
        // adapter on recyclerView.
        init();
        new fetchCases().execute();
    }

    private void init() {
        recyclerView=(RecyclerView)findViewById(R.id.fetch_user);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        mCases = new ArrayList<>();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action-bar Up arrow is handled, as a back press. Returning false for other
        // items leaves them to the default handling.
        boolean return_val = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return_val = false;
                break;
        }
        return return_val;
    }
    class fetchCases extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String incoming;

        @Override
        protected Void doInBackground(Void... params) {
            incoming = json();

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ListCasesActivity.this);
            pd.setMessage("Loading..");
            // The dialog cannot be cancelled, so the screen stays blocked until the reply arrives
            // and onPostExecute dismisses it.
            pd.setCancelable(false);
            pd.show();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pd.dismiss();
            try {
                // An empty reply from json() makes this constructor throw JSONException, which
                // lands in the catch below.
                JSONObject jsonObject = new JSONObject(incoming);
                // Any success value other than "1" adds nothing and sets no adapter, and no
                // message is shown.
                if(jsonObject.getString("success").equals("1")){
                    JSONArray jsonArray=jsonObject.getJSONArray("message");
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject object=jsonArray.getJSONObject(i);
                        CaseModel caseModel = new CaseModel();
                        caseModel.setCase_id(object.getString("unique_id"));
                        caseModel.setCase_name(object.getString("name"));
                        caseModel.setCase_no(object.getString("caseno"));
                        caseModel.setCase_type(object.getString("case_type"));
                        caseModel.setCourt_name(object.getString("court_name"));
                        // Parties joins both names, so name_one "A" and name_two "B" give "A vs
                        // B". The two names are also stored separately below.
                        caseModel.setParties(object.getString("name_one")+" vs "+object.getString("name_two"));
                        caseModel.setDescription(object.getString("description"));
                        caseModel.setValue(object.getString("valu"));
                        caseModel.setName1(object.getString("name_one"));
                        caseModel.setName2(object.getString("name_two"));
                        caseModel.setDate(object.getString("datte"));
                        caseModel.setNotes(object.getString("notes"));
                        // Every key read above must exist. A missing one throws JSONException,
                        // which stops the loop and skips setting the adapter, although items added
                        // earlier stay in mCases.
                        mCases.add(caseModel);
                    }
                    mAdapter = new EditCaseAdapter(mCases,ListCasesActivity.this);
                    recyclerView.setAdapter(mAdapter);

                }

            }catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(ListCasesActivity.this, "Some problem occurred", Toast.LENGTH_SHORT).show();
            }
        }
        public String json() {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("user_id", id));
            StringBuilder sb = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            HttpPost httpost = new HttpPost("https://backend.example/munshi/fetchcases.php");
            try {

                httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
                HttpResponse response = client.execute(httpost);

                StatusLine sline = response.getStatusLine();
                int statuscode = sline.getStatusCode();
                // Only a 200 response body is read. Any other status is printed and an empty
                // string is returned.
                if (statuscode == 200) {
                    HttpEntity entity = response.getEntity();

                    InputStream inp = entity.getContent();
                    Scanner scnr = new Scanner(inp);
                    while (scnr.hasNext()) {
                        // nextLine drops line breaks, so the body's lines are joined with no
                        // separator.
                        sb.append(scnr.nextLine());
                    }
                    scnr.close();

                } else
                {
                    System.out.println(statuscode);
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (ClientProtocolException e2) {
                e2.printStackTrace();
            } catch (IOException e3) {
                e3.printStackTrace();
            }

            // Runs after success or after any caught exception, releasing the client's connections
            // before the text is returned.
            client.getConnectionManager().shutdown();
            return sb.toString();
        }
    }
}

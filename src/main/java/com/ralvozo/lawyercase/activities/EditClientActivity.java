/*
 * Lists the clients belonging to the user id stored in the "my_login" preferences. onCreate reads
 * that id and the "type" extra, prepares the RecyclerView in init, then runs the menu task. The
 * task posts the id in the background, turns each returned entry into an EditClientModel, and
 * hands the list, this activity and type to EditClientAdapter. A success value other than "1"
 * shows "No Client Found", and an unreadable response shows a general error toast.
 */
package com.ralvozo.lawyercase.activities;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.ralvozo.lawyercase.classes.EditClientAdapter;
import com.ralvozo.lawyercase.classes.EditClientModel;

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

public class EditClientActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private EditClientAdapter mAdapter;
    private ArrayList<EditClientModel> mClients;
    /**
     * Holds this activity for the dialog and toasts that are created inside the task.
     */
    Context cntx;
    /**
     * Created in onPreExecute and dismissed in onPostExecute of each task run.
     */
    ProgressDialog pd;
    Intent intent;
    String type;
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_client);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        cntx = this;

        intent = getIntent();
        // Passed unchanged to EditClientAdapter; it is null if the starting intent has no "type"
        // extra.
        type = intent.getStringExtra("type");
        setTitle("View Clients");

        SharedPreferences prefs = getSharedPreferences("my_login", MODE_PRIVATE);
        // A missing id yields an empty string, which is still sent as user_id.
        id = prefs.getString("id", "");

        // init has to run first, because onPostExecute adds to mClients and sets the adapter on
        // recyclerView, and both are created there.
        init();
        new menu().execute();
    }


    private void init() {
        recyclerView = (RecyclerView) findViewById(R.id.fetch_user);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // Created once and only ever appended to, so each task run adds its entries to those
        // already present.
        mClients = new ArrayList<>();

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
     * Runs json() off the UI thread, then builds the client list in onPostExecute on the UI
     * thread.
     */
    class menu extends AsyncTask<Void, Void, Void> {
        String incoming;
        @Override
        protected Void doInBackground(Void... params) {
            incoming = json();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(cntx);
            pd.setMessage("Loading...");
            pd.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pd.dismiss();
            try {
                // An empty body from json() after a failed request throws here and leads to the
                // error toast.
                JSONObject jsonObject = new JSONObject(incoming);
                if (jsonObject.getString("success").equals("1"))
                {

                    JSONArray jsonArray = jsonObject.getJSONArray("message");
                    // A missing key in any entry throws JSONException and leaves the loop before
                    // an adapter is set, so no clients are shown even if earlier entries parsed.
                    for (int i =  0;i<jsonArray.length();i++)
                    {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        EditClientModel editClientModel = new EditClientModel();
                        editClientModel.setClientName(jsonObject1.getString("name"));
                        editClientModel.setCaseName(jsonObject1.getString("case_name"));
                        editClientModel.setAddress(jsonObject1.getString("address"));
                        editClientModel.setCity(jsonObject1.getString("city"));
                        editClientModel.setCountry(jsonObject1.getString("country"));
                        editClientModel.setId(jsonObject1.getString("id"));
                        // The phone number is read from the "phn" key.
                        editClientModel.setPhone(jsonObject1.getString("phn"));

                        mClients.add(editClientModel);
                    }
                    // Built after the loop, so the adapter receives the whole list at once.
                    mAdapter =  new EditClientAdapter(mClients, EditClientActivity.this,type);
                    recyclerView.setAdapter(mAdapter);
                }else{
                    Toast.makeText(cntx, "No Client Found", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(cntx, "Some problem occurred", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Posts user_id as a UTF-8 form field and returns the body lines joined without line
         * breaks. Any non-200 status or caught exception leaves the result empty, and the
         * connection manager is shut down on every path.
         */
        public String json(){
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("user_id", id));

            StringBuilder sb = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            HttpPost httpost = new HttpPost("https://casediary.example/api/fetchclient.php");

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

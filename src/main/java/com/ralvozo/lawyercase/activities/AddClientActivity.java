/*
 * Collects a new client's details and posts them to the backend's addclient endpoint, then returns
 * to homeActivity once the server reports success. The button's click listener is set up in
 * onCreate. It reads all six fields into the activity's fields and stops at the first empty one
 * with a toast, otherwise it starts the uploadd task. That task posts the fields with the user id
 * from my_login on a background thread and parses the JSON reply on the UI thread.
 */
package com.ralvozo.lawyercase.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvozo.lawyercase.R;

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
import org.json.JSONException;
import org.json.JSONObject;

public class AddClientActivity extends AppCompatActivity {
    Button button;
    EditText edname,edaddress,edcity,edcountry,edphn,edcase;
    /**
     * Written by the click listener and read by uploadd.json on the background thread; casee holds
     * the case name typed for this client.
     */
    String name,id,add,city,country,phn,casee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_client);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("Add Client");
        SharedPreferences sm = getSharedPreferences("my_login", MODE_PRIVATE);
        // Empty when no id is stored; the value found is sent as user_id.
        id = sm.getString("id", "");
        edname = (EditText) findViewById(R.id.client_name);
        edaddress =(EditText)findViewById(R.id.client_address);
        edcity =(EditText)findViewById(R.id.client_city);
        edcountry =(EditText)findViewById(R.id.client_country);
        edphn = (EditText)findViewById(R.id.client_phone);
        edcase = (EditText)findViewById(R.id.client_case);
        button = (Button)findViewById(R.id.add_client);



        // The listener is attached in code, so the button needs no onClick attribute in the
        // layout.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name = edname.getText().toString();
                add = edaddress.getText().toString();
                city=edcity.getText().toString();
                country=edcountry.getText().toString();
                phn=edphn.getText().toString();
                casee=edcase.getText().toString();
                // Every field is required here, checked top to bottom, and only the first empty
                // one is reported.
                if(name.isEmpty()){
                    Toast.makeText(AddClientActivity.this, "Please enter name", Toast.LENGTH_SHORT).show();
                }
                else if (add.isEmpty()){
                    Toast.makeText(AddClientActivity.this, "Please enter address", Toast.LENGTH_SHORT).show();
                }
                else if (city.isEmpty()){
                    Toast.makeText(AddClientActivity.this, "Please enter city", Toast.LENGTH_SHORT).show();
                }
                else if (country.isEmpty()){
                    Toast.makeText(AddClientActivity.this, "Please enter country", Toast.LENGTH_SHORT).show();
                }
                else if (phn.isEmpty()){
                    Toast.makeText(AddClientActivity.this, "Please enter phone", Toast.LENGTH_SHORT).show();
                }
                else if (casee.isEmpty()){
                    Toast.makeText(AddClientActivity.this, "Please enter case name", Toast.LENGTH_SHORT).show();
                }
                else {
                    // A new task for each valid tap, since an AsyncTask instance runs only once.
                    new uploadd().execute();
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean return_val = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                // Any item other than the up arrow is left to the framework.
                return_val = false;
                break;
        }
        return return_val;
    }

    class uploadd extends AsyncTask<Void, Void, Void> {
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
            pd = new ProgressDialog(AddClientActivity.this);
            pd.setMessage("Loading...");
            pd.show();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dismissed first so the dialog closes on every outcome.
            pd.dismiss();
            try {
                // An empty reply from json cannot be parsed and leads to the "Some problem
                // occurred" toast.
                JSONObject jsonObject = new JSONObject(incoming);
                // success is compared as a string, so "1" and the number 1 both count as added.
                if (jsonObject.getString("success").equals("1")) {

                    Toast.makeText(AddClientActivity.this, "Successfully Added", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getApplicationContext(), homeActivity.class));
                    finish();
                } else {
                    Toast.makeText(AddClientActivity.this, "Not Added", Toast.LENGTH_SHORT).show();
                }

            }catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(AddClientActivity.this, "Some problem occurred", Toast.LENGTH_SHORT).show();
            }
        }

        public String json() {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            // The keys are what the addclient endpoint reads, such as phn for the phone and
            // case_name for the case.
            nameValuePairs.add(new BasicNameValuePair("name", name));
            nameValuePairs.add(new BasicNameValuePair("address", add));
            nameValuePairs.add(new BasicNameValuePair("city",city));
            nameValuePairs.add(new BasicNameValuePair("country", country));
            nameValuePairs.add(new BasicNameValuePair("phn", phn));
            nameValuePairs.add(new BasicNameValuePair("case_name", casee));
            nameValuePairs.add(new BasicNameValuePair("user_id", id));
            StringBuilder sb = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            HttpPost httpost = new HttpPost("https://backend.example/munshi/addclient.php");
            try {

                httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
                HttpResponse response = client.execute(httpost);

                StatusLine sline = response.getStatusLine();
                int statuscode = sline.getStatusCode();
                // Any other status leaves the buffer empty and only prints the code.
                if (statuscode == 200) {
                    HttpEntity entity = response.getEntity();

                    InputStream inp = entity.getContent();
                    Scanner scnr = new Scanner(inp);
                    while (scnr.hasNext()) {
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

            // Runs after every caught failure as well as success, so the client is shut down
            // before returning.
            client.getConnectionManager().shutdown();
            return sb.toString();
        }
    }
}

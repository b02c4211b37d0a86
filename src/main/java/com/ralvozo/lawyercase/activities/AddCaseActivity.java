/*
 * Edits a case and posts it to the backend's addcase endpoint, then returns to homeActivity once
 * the server reports success. The same screen serves new and existing cases. Intent extras prefill
 * every field and supply case_id, and without extras the fields start empty and case_id is null.
 * save reads and checks the fields into the activity's fields, and the uploadd task posts them
 * together with the user id from my_login. date fills the date field from a picker in a fixed
 * US-English format.
 */
package com.ralvozo.lawyercase.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvozo.lawyercase.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
import org.json.JSONException;
import org.json.JSONObject;

public class AddCaseActivity extends AppCompatActivity {
    EditText edname, edcaseno, edtype, edcourt, edname1, edname2, eddesc, eddate, ednotes;
    Intent intent;
    /**
     * Shared with uploadd: save fills them on the main thread and json reads them on the
     * background thread.
     */
    String id, case_id, name, caseno, type, court, name1, name2, desc, date, notes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_case);

        intent = getIntent();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("Add Case");
        SharedPreferences sm = getSharedPreferences("my_login", MODE_PRIVATE);
        // Defaults to an empty string when no id is stored; whatever is found is sent as user_id.
        id = sm.getString("id", "");
        edname = (EditText) findViewById(R.id.case_name);
        edcaseno = (EditText) findViewById(R.id.case_no);
        edtype = (EditText) findViewById(R.id.case_type);
        edcourt = (EditText) findViewById(R.id.case_court);
        edname1 = (EditText) findViewById(R.id.name1);
        edname2 = (EditText) findViewById(R.id.name2);
        eddesc = (EditText) findViewById(R.id.case_desc);
        eddate = (EditText) findViewById(R.id.case_date);
        ednotes = (EditText) findViewById(R.id.case_notes);
        // Null when the screen is opened without a case_id extra, and it is sent with the form in
        // either case.
        case_id = intent.getStringExtra("case_id");
        // Missing extras give null, which leaves a TextView empty, so an intent with no extras
        // yields a blank form.
        edname.setText(intent.getStringExtra("name"));
        edcaseno.setText(intent.getStringExtra("case_no"));
        edtype.setText(intent.getStringExtra("case_type"));
        edcourt.setText(intent.getStringExtra("court"));
        edname1.setText(intent.getStringExtra("name1"));
        edname2.setText(intent.getStringExtra("name2"));
        eddesc.setText(intent.getStringExtra("description"));
        eddate.setText(intent.getStringExtra("date"));
        ednotes.setText(intent.getStringExtra("notes"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean return_val = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                // Returning false hands any other menu item on to the framework's default
                // handling.
                return_val = false;
                break;
        }
        return return_val;
    }

    public void date(View view) {
        // The picker opens at today's date.
        Calendar c = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // A new Calendar keeps the current time of day and only its date is replaced; the
                // picker's zero-based month matches Calendar's, so it is passed through unchanged.
                Calendar picked = Calendar.getInstance();
                picked.set(year, month, dayOfMonth);
                // The pattern gives the abbreviated weekday, the abbreviated month, a two-digit
                // day and a four-digit year, and Locale.US keeps the names in English whatever the
                // device language.
                eddate.setText(new SimpleDateFormat("E MMM dd yyyy", Locale.US).format(picked.getTime()));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    public void save(View view) {
        name = edname.getText().toString();
        caseno = edcaseno.getText().toString();
        type = edtype.getText().toString();
        court = edcourt.getText().toString();
        name1 = edname1.getText().toString();
        name2 = edname2.getText().toString();
        desc = eddesc.getText().toString();
        date = eddate.getText().toString();
        notes = ednotes.getText().toString();
        if (name.isEmpty()) {
            Toast.makeText(this, "Please enter case name", Toast.LENGTH_SHORT).show();
        } else if (caseno.isEmpty()) {
            Toast.makeText(this, "Please enter case number", Toast.LENGTH_SHORT).show();
        } else if (type.isEmpty()) {
            Toast.makeText(this, "Please enter case type", Toast.LENGTH_SHORT).show();
        } else if (court.isEmpty()) {
            Toast.makeText(this, "Please enter court name", Toast.LENGTH_SHORT).show();
        } else if (name1.isEmpty() || name2.isEmpty()) {
            Toast.makeText(this, "Please enter name of parties", Toast.LENGTH_SHORT).show();
        } else if (desc.isEmpty()) {
            Toast.makeText(this, "Please enter description", Toast.LENGTH_SHORT).show();
        } else if (date.isEmpty()) {
            Toast.makeText(this, "Please select date", Toast.LENGTH_SHORT).show();
        } else {
            new uploadd().execute();
        }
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
            pd = new ProgressDialog(AddCaseActivity.this);
            pd.setMessage("Loading...");
            pd.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is dismissed before parsing, so it closes whether the reply is good,
            // refused or unreadable.
            pd.dismiss();
            try {
                // An empty reply, from a failed request or a non-200 status, throws here and shows
                // "Some problem occurred".
                JSONObject jsonObject = new JSONObject(incoming);
                if (jsonObject.getString("success").equals("1")) {
                    Toast.makeText(AddCaseActivity.this, "Successfully Added", Toast.LENGTH_SHORT).show();
                    // Goes back by starting a new homeActivity and finishing this screen.
                    startActivity(new Intent(getApplicationContext(), homeActivity.class));
                    finish();
                } else {
                    Toast.makeText(AddCaseActivity.this, "Not Added", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(AddCaseActivity.this, "Some problem occurred", Toast.LENGTH_SHORT).show();
            }
        }

        public String json() {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            // Field keys follow what the addcase endpoint reads, such as name_one, name_two and
            // datte for the date.
            nameValuePairs.add(new BasicNameValuePair("user_id", id));
            nameValuePairs.add(new BasicNameValuePair("case_id", case_id));
            nameValuePairs.add(new BasicNameValuePair("name", name));
            nameValuePairs.add(new BasicNameValuePair("caseno", caseno));
            nameValuePairs.add(new BasicNameValuePair("case_type", type));
            nameValuePairs.add(new BasicNameValuePair("court_name", court));
            nameValuePairs.add(new BasicNameValuePair("name_one", name1));
            nameValuePairs.add(new BasicNameValuePair("name_two", name2));
            nameValuePairs.add(new BasicNameValuePair("description", desc));
            nameValuePairs.add(new BasicNameValuePair("datte", date));
            nameValuePairs.add(new BasicNameValuePair("notes", notes));
            StringBuilder sb = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            HttpPost httpost = new HttpPost("https://backend.example/munshi/addcase.php");
            try {
                httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
                HttpResponse response = client.execute(httpost);

                StatusLine sline = response.getStatusLine();
                int statuscode = sline.getStatusCode();
                // Only a 200 reply is read; otherwise the status is printed and an empty string is
                // returned.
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
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (ClientProtocolException e2) {
                e2.printStackTrace();
            } catch (IOException e3) {
                e3.printStackTrace();
            }
            // Reached after success or after any caught exception, so the client is shut down
            // whenever json returns.
            client.getConnectionManager().shutdown();
            return sb.toString();
        }
    }
}

/*
 * Signs the user in against the backend's login endpoint, or lets them in as a guest, and then
 * hands over to homeActivity. onCreate first reads the id stored in the my_login preferences. Any
 * non-empty value, whether a real account id or the guest id, sends the user straight on without
 * showing the form. login checks both fields and starts loginTask. Its background step posts the
 * credentials, and its UI-thread step parses the JSON reply, saves the account id to my_login and
 * the profile fields to details, then opens home.
 */
package com.ralvozo.lawyercase;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvozo.lawyercase.activities.homeActivity;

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

public class MainActivity extends AppCompatActivity {
    EditText edUsername, edPassword;
    /**
     * Filled by login just before the task starts and read by loginTask.json on the background
     * thread, so they hold the values typed at the moment of the tap.
     */
    String username, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sm = getSharedPreferences("my_login", MODE_PRIVATE);
        // An empty id means no one is signed in, so only then is the form shown; a stored account
        // id or the guest id skips it.
        if (!sm.getString("id", "").isEmpty()) {
            startActivity(new Intent(getApplicationContext(), homeActivity.class));
            finish();
            // Without this return, setContentView and the findViewById calls would still run on an
            // activity that is already finishing.
            return;
        }
        setContentView(R.layout.activity_main);
        edUsername = (EditText) findViewById(R.id.username);
        edPassword = (EditText) findViewById(R.id.password);
    }

    public void login(View view) {
        username = edUsername.getText().toString();
        password = edPassword.getText().toString();
        // The checks run in order and stop at the first failure, so an empty username is reported
        // even when the password is empty too.
        if (username.isEmpty()) {
            Toast.makeText(this, "Please enter username", Toast.LENGTH_SHORT).show();
        } else if (password.isEmpty()) {
            Toast.makeText(this, "Please enter password", Toast.LENGTH_SHORT).show();
        } else {
            // A fresh task is made on each tap because an AsyncTask instance can only be executed
            // once.
            new loginTask().execute();
        }
    }

    // The way in without an account: homeActivity refuses the guest id "00" where a login is needed
    public void skip(View view) {
        getSharedPreferences("my_login", MODE_PRIVATE).edit().putString("id", "00").commit();
        startActivity(new Intent(getApplicationContext(), homeActivity.class));
        finish();
    }

    class loginTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String incoming;

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread; json returns an empty string whenever the request fails or
            // the status is not 200.
            incoming = json();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(MainActivity.this);
            pd.setMessage("Loading..");
            // The dialog cannot be dismissed by the user, so the form stays blocked until
            // onPostExecute dismisses it.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pd.dismiss();
            try {
                // An empty reply from json makes this constructor throw JSONException, which ends
                // in the generic "Some problem occurred" toast.
                JSONObject jsonObject = new JSONObject(incoming);
                // success is read as a string, so a reply carrying either "1" or the number 1
                // passes this check.
                if (jsonObject.getString("success").equals("1")) {
                    JSONObject user = jsonObject.getJSONObject("message");
                    // Storing unique_id here is what makes onCreate skip the form on later
                    // launches.
                    getSharedPreferences("my_login", MODE_PRIVATE).edit()
                            .putString("id", user.getString("unique_id")).commit();
                    getSharedPreferences("details", MODE_PRIVATE).edit()
                            .putString("name", user.getString("name"))
                            .putString("username", user.getString("username"))
                            .putString("email", user.getString("email"))
                            .putString("phone", user.getString("phone")).commit();
                    startActivity(new Intent(getApplicationContext(), homeActivity.class));
                    // Finishing removes the login form from the back stack, so Back from home does
                    // not return to it.
                    finish();
                } else {
                    Toast.makeText(MainActivity.this, "Invalid username or password", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(MainActivity.this, "Some problem occurred", Toast.LENGTH_SHORT).show();
            }
        }

        public String json() {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("username", username));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            StringBuilder sb = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            HttpPost httpost = new HttpPost("https://backend.example/munshi/login.php");
            try {
                httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
                HttpResponse response = client.execute(httpost);

                StatusLine sline = response.getStatusLine();
                int statuscode = sline.getStatusCode();
                // For any other status sb stays empty, and the caller reports this as a parse
                // failure.
                if (statuscode == 200) {
                    HttpEntity entity = response.getEntity();
                    InputStream inp = entity.getContent();
                    Scanner scnr = new Scanner(inp);
                    while (scnr.hasNext()) {
                        // nextLine drops line breaks, so the body is joined into one string with
                        // no separators.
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
            // Reached after success and after every caught exception, so the connection manager is
            // shut down in every case that returns.
            client.getConnectionManager().shutdown();
            return sb.toString();
        }
    }
}

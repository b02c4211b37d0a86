/*
 * Shows the profile saved in the details preferences and offers two actions. password opens a
 * dialog and checks that its three fields are filled and that the new entries match. It then
 * stores them in the activity's fields and starts chngPswd, which posts the login id with the old
 * and new passwords and toasts the server's result. logout asks for confirmation, wipes the
 * my_login and details preferences and restarts at MainActivity. The dialog listener and the task
 * share state only through the id, oldP, newP and cnfmP fields, which must be set before the task
 * runs.
 */
package com.ralvozo.lawyercase.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvozo.lawyercase.MainActivity;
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

public class ProfileActivity extends AppCompatActivity {
    TextView edUsername,edName,edEmail,edPhone;
    /**
     * oldP, newP and cnfmP are written by the dialog's Update listener and read later by
     * chngPswd.json on its background thread.
     */
    String id,oldP,newP,cnfmP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        setTitle("My Profile");
        SharedPreferences sm=getSharedPreferences("my_login",MODE_PRIVATE);
        // Login id sent as unique_id in the password request. It is empty if nothing was stored.
        id=sm.getString("id","");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        edName=(TextView)findViewById(R.id.name);
        edUsername=(TextView)findViewById(R.id.username);
        edEmail=(TextView)findViewById(R.id.email);
        edPhone=(TextView)findViewById(R.id.phone);
        SharedPreferences sharedPreferences=getSharedPreferences("details",MODE_PRIVATE);
        // Each line shows a label followed by the stored value, so a missing entry displays as the
        // bare label, e.g. "Name: ".
        edName.setText("Name: "+sharedPreferences.getString("name",""));
        edUsername.setText("Username: "+sharedPreferences.getString("username",""));
        edEmail.setText("Email: "+sharedPreferences.getString("email",""));
        edPhone.setText("Phone: "+sharedPreferences.getString("phone",""));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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

    /**
     * Builds the change-password dialog from layout_chn_pswd. The three EditTexts are final so the
     * Update listener can read them when it is clicked.
     */
    public void password(View view) {
        View mView = LayoutInflater.from(this).inflate(R.layout.layout_chn_pswd, null);
        final AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);

        alertDialogBuilderUserInput.setView(mView);

        alertDialogBuilderUserInput.setCancelable(true);
        final EditText edold = (EditText) mView.findViewById(R.id.old_pswd);
        final EditText ednew = (EditText) mView.findViewById(R.id.new_pswd);
        final EditText edcnfm = (EditText) mView.findViewById(R.id.cnfm_pswd);
        alertDialogBuilderUserInput.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogBox, int id) {
                        oldP=edold.getText().toString();
                        newP=ednew.getText().toString();
                        cnfmP=edcnfm.getText().toString();
                        // Checks run in the order old, new, confirm, and only the first empty
                        // field is reported. AlertDialog closes after any button click, so after a
                        // failed check the dialog has to be opened again.
                        if(oldP.isEmpty()){
                            Toast.makeText(getApplicationContext(),"enter old password",Toast.LENGTH_SHORT).show();
                        }
                        else if(newP.isEmpty()){
                            Toast.makeText(getApplicationContext(),"enter new password",Toast.LENGTH_SHORT).show();
                        }
                        else if(cnfmP.isEmpty()){
                            Toast.makeText(getApplicationContext(),"enter confirm password",Toast.LENGTH_SHORT).show();
                        }
                        else {
                        // The match is exact and case-sensitive. For example, new "abc" with
                        // confirm "ABC" shows the mismatch toast and sends no request.
                        if(newP.equals(cnfmP)){
                            new chngPswd().execute();
                        }
                            else
                        {
                            Toast.makeText(getApplicationContext(),"your new password doesn't match",Toast.LENGTH_SHORT).show();
                        }
                        }

                    }
                })

                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.cancel();
                            }
                        });
        AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
        alertDialogAndroid.show();
    }
    public void logout(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to log out?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Both stores are cleared with commit, which writes synchronously, so the login id
                // and profile details are gone before MainActivity starts.
                SharedPreferences login=getSharedPreferences("my_login",MODE_PRIVATE);
                SharedPreferences.Editor loginEditor = login.edit();
                loginEditor.clear();
                loginEditor.commit();
                SharedPreferences details=getSharedPreferences("details",MODE_PRIVATE);
                SharedPreferences.Editor detailsEditor = details.edit();
                detailsEditor.clear();
                detailsEditor.commit();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                // finishAffinity closes this activity and those below it in the task, so Back
                // cannot return to the signed-in screens.
                finishAffinity();
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }
    class chngPswd extends AsyncTask<Void, Void, Void> {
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
            pd = new ProgressDialog(ProfileActivity.this);
            pd.setMessage("Loading..");
            // Not cancellable, so the user waits until onPostExecute dismisses it.
            pd.setCancelable(false);
            pd.show();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pd.dismiss();
            try {
                // An empty body from json(), after a failed or non-200 request, throws here and
                // shows the error toast.
                JSONObject jsonObject = new JSONObject(incoming);
                // Any value other than "1" shows the same generic message as a parse failure.
                if(jsonObject.getString("success").equals("1")){
                Toast.makeText(getApplicationContext(),"Your password has been changed",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(ProfileActivity.this, "Some problem occurred", Toast.LENGTH_SHORT).show();
                }

            }catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(ProfileActivity.this, "Some problem occurred", Toast.LENGTH_SHORT).show();
            }
        }
        public String json() {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            // old_pass and new_pass come from oldP and newP, which the dialog set before execute.
            // cnfmP is only checked locally and is not sent.
            nameValuePairs.add(new BasicNameValuePair("unique_id", id));
            nameValuePairs.add(new BasicNameValuePair("new_pass", newP));
            nameValuePairs.add(new BasicNameValuePair("old_pass", oldP));
            StringBuilder sb = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            HttpPost httpost = new HttpPost("https://backend.example/munshi/passwordupdate.php");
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

            // Runs after success or after any caught exception, releasing connections before
            // returning.
            client.getConnectionManager().shutdown();
            return sb.toString();
        }
    }
}

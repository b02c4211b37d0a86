/*
 * Home screen that reads the stored login id once in onCreate and uses it to gate the case, client
 * and calendar actions. When the id is "00" these actions show a "You need to login" toast;
 * otherwise they start the matching activity. The toolbar items, the bare act list and the privacy
 * button open WebViewActivity, passing it a header title and a URL through the extras
 * "header_title" and "load_url". The about action and the web pages open with no login check.
 */
package com.ralvozo.lawyercase.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.ralvozo.lawyercase.R;

public class homeActivity extends AppCompatActivity {
    /**
     * Login id read from the "my_login" preferences; "00" is the value every gated action below
     * treats as not logged in.
     */
    String id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Read only here, so a login change made in another activity shows up only when this
        // activity is created again.
        SharedPreferences settings = getSharedPreferences("my_login", MODE_PRIVATE);
        id = settings.getString("id","");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items end by returning false; only ids other than these two go to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.action_item:
               startActivity(new Intent(getApplicationContext(),ProfileActivity.class));
                break;
            case R.id.action_bell:
                Intent i = new Intent(this,WebViewActivity.class);
                i.putExtra("header_title","Alerts");
                i.putExtra("load_url","https://backend.example/shikara/notification.php");
                startActivity(i);
                return false;

            default:
                return super.onOptionsItemSelected(item);
        }
        // Reached only by the action_item case, which breaks out of the switch after starting
        // ProfileActivity.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflating item_profile and returning true puts action_item and action_bell on the
        // toolbar.
        getMenuInflater().inflate(R.menu.item_profile,menu);
        return true;
    }

    public void addCase(View view) {
        // The same "00" check guards addCase, client, case2 and cal before any activity starts.
        if(id.equals("00")){
            Toast.makeText(this, "You need to login", Toast.LENGTH_SHORT).show();
        }else{
            // Every case field is sent as an empty string, so AddCaseActivity receives the full
            // set of keys with no values.
            Intent i = new Intent(getApplicationContext(),AddCaseActivity.class);
            i.putExtra("case_id","");
            i.putExtra("name","");
            i.putExtra("case_no","");
            i.putExtra("case_type","");
            i.putExtra("court","");
            i.putExtra("name1","");
            i.putExtra("name2","");
            i.putExtra("description","");
            i.putExtra("date","");
            startActivity(i);
        }

    }

    public void client(View view) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // The which index passed to onClick follows this array's order. 0 opens AddClientActivity,
        // while 1 and 2 both open EditClientActivity with "type" set to "edit" or "delete".
        alertDialog.setItems(new CharSequence[]
                        {"Add Client", "View Clients", "Delete Client"},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                if(id.equals("00")){
                                    Toast.makeText(homeActivity.this, "You need to login", Toast.LENGTH_SHORT).show();
                                }else{
                                    startActivity(new Intent(getApplicationContext(),AddClientActivity.class));
                                }

                                break;

                            case 1:
                            if(id.equals("00")){
                                Toast.makeText(homeActivity.this, "You need to login", Toast.LENGTH_SHORT).show();
                            }else{
                                startActivity(new Intent(getApplicationContext(),EditClientActivity.class).putExtra("type","edit"));
                            }

                            break;

                            case 2:
                                if(id.equals("00")){
                                    Toast.makeText(homeActivity.this, "You need to login", Toast.LENGTH_SHORT).show();
                                }else{
                                    startActivity(new Intent(getApplicationContext(),EditClientActivity.class).putExtra("type","delete"));
                                }

                                break;


                            default:
                                break;
                        }
                        // Runs after any choice, including an index outside 0..2, so the list
                        // closes once an item is picked.
                        dialog.cancel();
                    }
                });

        AlertDialog ad = alertDialog.create();

        ad.show();
    }

    public void case2(View view) {
        if(id.equals("00")){
            Toast.makeText(this, "You need to login", Toast.LENGTH_SHORT).show();
        }else{
            startActivity(new Intent(getApplicationContext(),ListCasesActivity.class));
        }

    }

    public void bare(View view) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setItems(new CharSequence[]
                        {"Constitution Of India", "CRPC", "Evidence Act", "IPC", "CPC"},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // i is declared in case 0, but the whole switch is one scope.
                                // Later cases reuse the variable and assign it before use, so
                                // picking IPC (which 3) still gets a fresh intent for ipc.html.
                                Intent i = new Intent(homeActivity.this,WebViewActivity.class);
                                i.putExtra("header_title","Bare Act");
                                i.putExtra("load_url","file:///android_asset/coi.html");
                                startActivity(i);
                                break;

                            case 1:
                                i = new Intent(homeActivity.this,WebViewActivity.class);
                                i.putExtra("header_title","Bare Act");
                                i.putExtra("load_url","file:///android_asset/crpc.html");
                                startActivity(i);
                                break;

                            case 2:
                                i = new Intent(homeActivity.this,WebViewActivity.class);
                                i.putExtra("header_title","Bare Act");
                                i.putExtra("load_url","file:///android_asset/evidence.html");
                                startActivity(i);
                                break;

                            case 3:
                                i = new Intent(homeActivity.this,WebViewActivity.class);
                                i.putExtra("header_title","Bare Act");
                                i.putExtra("load_url","file:///android_asset/ipc.html");
                                startActivity(i);
                                break;

                            case 4:
                                i = new Intent(homeActivity.this,WebViewActivity.class);
                                i.putExtra("header_title","Bare Act");
                                i.putExtra("load_url","file:///android_asset/cpc1.html");
                                startActivity(i);
                                break;

                            default:
                                break;
                        }
                        // Closes the list after any pick, whether or not an activity was started.
                        dialog.cancel();
                    }
                });

        AlertDialog ad = alertDialog.create();

        ad.show();
    }

    public void privacy(View view) {
        Intent i = new Intent(this,WebViewActivity.class);
        i.putExtra("header_title","Privacy Policy");
        // Loads a page bundled in the app's assets and needs no login.
        i.putExtra("load_url","file:///android_asset/AsliCan.html");
        startActivity(i);
    }

    public void cal(View view) {
        if(id.equals("00")){
            Toast.makeText(this, "You need to login", Toast.LENGTH_SHORT).show();
        }else{
            startActivity(new Intent(getApplicationContext(),CalendarActivity.class));
        }
    }

    public void about(View view) {
        // Open to every user; no login check here.
        startActivity(new Intent(getApplicationContext(),AboutActivity.class));
    }
}

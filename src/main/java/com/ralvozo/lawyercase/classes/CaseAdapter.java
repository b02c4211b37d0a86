/*
 * Shows a list of CaseModel rows in a RecyclerView and lets the user switch a case's value on or
 * off, or delete the case on the server. Binding fills each row's text and sets its switch from
 * the model value. A switch change stores the case id and new value in adapter fields and starts a
 * menu task, while tapping the row asks for confirmation and then starts a casedel task. Both
 * tasks show a progress dialog, post a form to a fixed URL on a background thread, and on the main
 * thread parse a JSON reply whose "success" field must be "1". The adapter fields value,
 * unique_id, id and pos carry data from the listeners to the tasks, so they must be set before
 * each task is created.
 */
package com.ralvozo.lawyercase.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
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

public class CaseAdapter extends RecyclerView.Adapter<CaseAdapter.NotiFicationSetHolder> {
    /**
     * Hand-off fields: value and unique_id feed the menu request, and id feeds the delete request.
     */
    String value,unique_id,id,lat,lng,typee;
    /**
     * Position of the last bound or confirmed row; casedel reads it when constructed to capture
     * the model it will remove.
     */
    int pos;
    /**
     * Held by reference, so deletes below also change the list the caller passed in.
     */
    private final ArrayList<CaseModel> mData;

    /**
     * Context for the progress dialogs, toasts and the delete confirmation.
     */
    private Activity mActivity;
    public CaseAdapter(final ArrayList<CaseModel> data, Activity activity) {
        mData = data;
        mActivity = activity;

    }

    @Override
    public NotiFicationSetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_case, parent, false);
        return new NotiFicationSetHolder(view);
    }

    @Override
    public void onBindViewHolder(final NotiFicationSetHolder holder, final int position) {
        pos = position;

        // Detach the listener of a recycled holder so setting the state does not trigger an update
        holder.aSwitch.setOnCheckedChangeListener(null);
        // Only "0" leaves the switch off; any other value, such as "1", turns it on.
        if(mData.get(position).getValue().equals("0")){
            holder.aSwitch.setChecked(false);
        }else{
            holder.aSwitch.setChecked(true);
        }
        holder.tvCaseNo.setText("Case Number/Year : " + mData.get(position).getCase_no() );
        holder.tvCaseName.setText("Case Name : " + mData.get(position).getCase_name() );
        holder.tvCourt.setText("Court Name : "+ mData.get(position).getCourt_name());
        holder.tvCaseType.setText("Case Type : "+ mData.get(position).getCase_type()) ;
        holder.tvParty.setText("Name of Parties: "+mData.get(position).getParties() );
        holder.tvDesc.setText("Case Description : "+mData.get(position).getDescription()) ;

        // Hidden on every row, so a row offers only the switch and tap-to-delete.
        holder.edit.setVisibility(View.GONE);
        // The listener keeps the position from this bind; if the row moves, the new position is
        // picked up only when the row is bound again.
        holder.aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){

                    // unique_id and value must be set before new menu(), because the task reads
                    // them from the adapter when it builds its request.
                    unique_id = mData.get(position).getCase_id();
                    value = "1";
                    new menu().execute();
                }else{

                    unique_id = mData.get(position).getCase_id();
                    value = "0";
                    new menu().execute();

                }

            }
        });
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is sent unless the user answers YES.
                final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage("Are you sure you want to delete this case?");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {

                        // pos and id are set just before new casedel(), whose field initializers
                        // copy them at construction.
                        pos = position;
                        id = mData.get(position).getCase_id();
                        dialog.dismiss();
                        new casedel().execute();
                    }
                });

                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });


    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty list rather than failing.
        return mData == null ? 0 : mData.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding only sets text, state and
     * listeners.
     */
    public class NotiFicationSetHolder extends RecyclerView.ViewHolder{


        LinearLayout linearLayout;
        ImageView imgCoin;
        TextView tvCaseNo, tvCaseName, tvCourt, tvCaseType, tvDesc, tvParty;
        Switch aSwitch;
        Button edit;
        public NotiFicationSetHolder(View itemView) {
            super(itemView);

            aSwitch=(Switch) itemView.findViewById(R.id.case_switch);
            tvCaseNo=(TextView) itemView.findViewById(R.id.case_no);
            tvCaseName=(TextView) itemView.findViewById(R.id.case_name);
            tvCourt=(TextView) itemView.findViewById(R.id.case_court);
            tvCaseType=(TextView) itemView.findViewById(R.id.case_type);
            tvParty=(TextView) itemView.findViewById(R.id.case_parties);
            tvDesc=(TextView) itemView.findViewById(R.id.case_desc);

            linearLayout = (LinearLayout) itemView.findViewById(R.id.lin);
            edit = (Button)itemView.findViewById(R.id.case_edit);
        }
    }


    /**
     * Sends one switch change. On failure it rebinds the rows so each switch shows the stored
     * value again.
     */
    class menu extends AsyncTask<Void,Void,Void> {
        ProgressDialog pd;
        String incoming;

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread; the reply is kept in incoming for onPostExecute to parse.
            incoming = json();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(mActivity);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            // setCancelable(false) keeps the back key from closing the dialog before the reply
            // arrives.
            pd.show();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pd.dismiss();



            JSONObject object = null;

            try {
                object = new JSONObject(incoming);
                // getString throws JSONException when "success" is missing, so that case and any
                // body that fails to parse both end in the catch below.
                if(object.getString("success").equals("1")){
                    Toast.makeText(mActivity, "Updated Successfully", Toast.LENGTH_SHORT).show();
                    // Every model with the matching case id takes the new value. The switch
                    // already shows that value, so nothing is rebound.
                    for (CaseModel model : mData) {
                        if (model.getCase_id().equals(unique_id)) model.setValue(value);
                    }
                }else{
                    Toast.makeText(mActivity, "Not Updated", Toast.LENGTH_SHORT).show();
                    // The model still holds the old value, so rebinding flips the switch back. The
                    // listener is detached during the bind, so no new request starts.
                    notifyDataSetChanged();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(mActivity, "Not Updated", Toast.LENGTH_SHORT).show();
                notifyDataSetChanged();
            }
        }

        /**
         * Posts value and unique_id as a UTF-8 form and joins the body lines without line breaks.
         * A non-200 status only logs the code, and an exception keeps whatever was read before it.
         */
        public String json(){
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("value",value));
            nameValuePairs.add(new BasicNameValuePair("unique_id",unique_id));

            StringBuilder sb = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            HttpPost httpost = new HttpPost("https://backend.example/munshi/caseupdate.php");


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
            // Each call builds its own client, so its connections are shut down here on every
            // path, including after a caught exception.
            client.getConnectionManager().shutdown();
            return sb.toString();
        }
    }



    /**
     * Deletes one case on the server and, on success, removes that model from the list and from
     * the screen.
     */
    class casedel extends AsyncTask<Void,Void,Void> {
        ProgressDialog pd;
        String incoming;
        // this task's own row: another confirmation or bind sets the adapter's id and pos anew before it ends
        String id = CaseAdapter.this.id;
        CaseModel item = mData.get(pos);

        @Override
        protected Void doInBackground(Void... params) {
            incoming = json();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(mActivity);
            pd.setMessage("Loading...");
            pd.show();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pd.dismiss();



            JSONObject object = null;
            try {
                object = new JSONObject(incoming);
                if(object.getString("success").equals("1")){
                    Toast.makeText(mActivity, "Deleted Successfully", Toast.LENGTH_SHORT).show();
                    // Looks the model up again because another delete may have shifted it since
                    // confirmation. For example, with rows A, B and C, deleting A first moves C
                    // from index 2 to index 1.
                    int pos = mData.indexOf(item);
                    mData.remove(pos);
                    notifyItemRemoved(pos);
                    // Rebinds the rows from pos onward so their listeners capture their new
                    // positions. After deleting row 1 of 5, the row that was at 2 is rebound with
                    // position 1.
                    notifyItemRangeChanged(pos, mData.size());
                }else{
                    Toast.makeText(mActivity, "Not Deleted", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(mActivity, "Not Deleted", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Same request and read flow as menu.json, but it sends only case_id to the delete
         * endpoint.
         */
        public String json(){
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("case_id",id));

            StringBuilder sb = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            HttpPost httpost = new HttpPost("https://backend.example/munshi/case_del.php");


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

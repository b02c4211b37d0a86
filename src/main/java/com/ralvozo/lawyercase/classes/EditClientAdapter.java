/*
 * Shows clients with their case names in a RecyclerView. Depending on the mode string given to the
 * constructor, a row tap either opens UpdateClientActivity with that client's details or asks
 * before deleting the client on the server. Deletion runs through ClientDeleteTask, which copies
 * the id and model set by the YES handler, posts the id in the background and, when the reply's
 * success is "1", removes that model from mData and notifies the list. A failed request or an
 * unparsable reply only shows a toast and leaves the list unchanged.
 */
package com.ralvozo.lawyercase.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvozo.lawyercase.R;
import com.ralvozo.lawyercase.activities.UpdateClientActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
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

public class EditClientAdapter extends RecyclerView.Adapter<EditClientAdapter.NotiFicationSetHolder> {

    /**
     * The constructor stores the list reference as given; the delete task removes models from it
     * directly.
     */
    private final ArrayList<EditClientModel> mData;
    private Activity mActivity;
    String lat,lng,typee;
    /**
     * id and pos are set by the YES handler just before ClientDeleteTask is created, and the task
     * copies both into its own fields.
     */
    String id,selT;
    int pos;

    public EditClientAdapter(ArrayList<EditClientModel> mData, Activity mActivity,String typee) {
        this.mData = mData;
        this.mActivity = mActivity;
        // The mode is fixed for the adapter's lifetime: only "edit" makes rows open the editor,
        // and any other value makes them deletable.
        this.typee=typee;
    }

    public class NotiFicationSetHolder extends RecyclerView.ViewHolder {
        ImageView imgCoin;
        TextView tvCaseName,tvClientName;
        LinearLayout linearLayout;

        public NotiFicationSetHolder(View itemView) {
            super(itemView);

            tvCaseName = (TextView) itemView.findViewById(R.id.tv_case);
            tvClientName = (TextView) itemView.findViewById(R.id.tv_client);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.rel);
        }
    }

    @Override
    public EditClientAdapter.NotiFicationSetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_client, parent, false);
        return new NotiFicationSetHolder(view);
    }

    @Override
    public void onBindViewHolder(EditClientAdapter.NotiFicationSetHolder holder, final int position) {

        holder.tvClientName.setText("Client Name : " + mData.get(position).getClientName());
        holder.tvCaseName.setText("Case Name : "+mData.get(position).getCaseName());

        // In "edit" mode the row opens the client editor, otherwise it offers deletion
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                if(typee.equals("edit")){
                    Intent intent=new Intent(mActivity, UpdateClientActivity.class);
                    intent.putExtra("name",mData.get(position).getClientName());
                    intent.putExtra("case",mData.get(position).getCaseName());
                    intent.putExtra("address",mData.get(position).getAddress());
                    intent.putExtra("city",mData.get(position).getCity());
                    intent.putExtra("country",mData.get(position).getCountry());
                    // The row's id travels with the other fields under the key "id".
                    intent.putExtra("id",mData.get(position).getId());
                    intent.putExtra("phn",mData.get(position).getPhone());

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mActivity.startActivity(intent);
                }
                else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setMessage("Are you sure you want to delete this client?");

                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // position is the value captured when this row was bound. After each
                            // deletion, notifyItemRangeChanged rebinds the later rows so their
                            // captured positions stay current.
                            pos = position;
                            id = mData.get(position).getId();
                            dialog.dismiss();
                            new ClientDeleteTask().execute();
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




            }
        });



    }


    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }



    /**
     * Deletes the client whose id was copied at creation, then removes the copied model from mData
     * once the server replies with success "1".
     */
    class ClientDeleteTask extends AsyncTask<Void,Void,Void> {

        ProgressDialog pd;
        String incoming;
        // this task's own row: another confirmation or bind sets the adapter's id and pos anew before it ends
        String id = EditClientAdapter.this.id;
        /**
         * This initializer runs on the UI thread when the task is constructed, right after the YES
         * handler set pos, so it takes the confirmed row.
         */
        EditClientModel item = mData.get(pos);

        @Override
        protected Void doInBackground(Void... params) {
            incoming=json();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd=new ProgressDialog(mActivity);
            pd.setMessage("Loading...");
            // The dialog shows until onPostExecute dismisses it, whatever the outcome.
            pd.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pd.dismiss();
            try {

                // An empty body, returned after an exception or a non-200 status, throws
                // JSONException here and ends in the "Not Deleted" toast.
                JSONObject jsonObject = new JSONObject(incoming);

                if(jsonObject.getString("success").equals("1")){

                    Toast.makeText(mActivity, "Deleted Successfully",Toast.LENGTH_SHORT).show();
                    // The index is looked up again because rows above may have been removed while
                    // the request ran; for example, index 4 becomes 3 after one earlier deletion.
                    int pos = mData.indexOf(item);
                    mData.remove(pos);
                    notifyItemRemoved(pos);
                    // Rebinding the following rows refreshes the positions their click listeners
                    // captured.
                    notifyItemRangeChanged(pos, mData.size());
                }
                else{
                    Toast.makeText(mActivity, "Not Deleted",Toast.LENGTH_SHORT).show();

                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(mActivity, "Not Deleted", Toast.LENGTH_SHORT).show();
            }
        }




        // Posts the client id for deletion and returns the raw response body
        public String json() {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The form body sends only the copied id, under the key client_id.
            nameValuePairs.add(new BasicNameValuePair("client_id", id));

            StringBuilder sb = new StringBuilder();

            HttpClient client = new DefaultHttpClient();
            HttpPost httpost = new HttpPost("https://lawapp.example/munshi/clientdel.php");

            try {
                httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
                HttpResponse response = client.execute(httpost);
                StatusLine sline = response.getStatusLine();
                int statuscode = sline.getStatusCode();

                // A reply is read only with status 200; for any other status sb stays empty and
                // the deletion is reported as failed.
                if (statuscode == 200) {
                    HttpEntity entity = response.getEntity();
                    InputStream inp = entity.getContent();

                    Scanner scnr = new Scanner(inp);

                    while (scnr.hasNext()) {
                        // Reply lines are joined without separators before parsing.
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

            // Runs after the catch blocks, so the one-off client's connections are released on
            // every path that reaches here.
            client.getConnectionManager().shutdown();
            return sb.toString();

        }

    }

}

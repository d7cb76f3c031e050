/*
 * Feeds the admin match list. Each row shows a match title from modelList and keeps that match's
 * id in its holder. Tapping a row opens the admin detail screen for that id. The row's button
 * deletes the match after a confirmation dialog, sending a Volley DELETE on the shared queue;
 * success refreshes the dashboard and shows a toast, and an error shows a failure toast. Both row
 * actions cast the context to AdminDashboadActivity, so the adapter must be hosted by that
 * activity.
 */
package com.calrofen.winners11.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calrofen.winners11.AdminDashboadActivity;
import com.calrofen.winners11.AdminMatchDetailActivity;
import com.calrofen.winners11.Constants;
import com.calrofen.winners11.R;
import com.calrofen.winners11.model.Model;
import com.calrofen.winners11.model.Movie;

import java.util.List;

import org.json.JSONException;

public class AdminRecyclerAdapterImpl extends RecyclerView.Adapter<AdminRecyclerAdapterImpl.MyViewHolder> {

    private List<Movie> list;
    private List<Model> modelList;

    public AdminRecyclerAdapterImpl(List<Movie> list, List<Model> modelList) {
        this.list = list;
        this.modelList = modelList;
    }

    @Override
    public int getItemCount() {
        // The row count comes from modelList alone.
        return modelList.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, int i) {
        String title = modelList.get(i).getTitle();
        // Holders are recycled, so the id is rebound on every bind. The listeners read this field
        // at click time and so act on the row currently shown.
        viewHolder.id  = modelList.get(i).getId();
        viewHolder.textView.setText(title);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.match_admin_list, viewGroup, false);

        return new MyViewHolder(itemView);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView textView;
        Button button;
        String id;

        public MyViewHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.match_admin_text);
            button = v.findViewById(R.id.match_del_but);

            // Started for a result under the dashboard's REQUEST_CODE, so the dashboard is told
            // when the edit screen finishes.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("View Event LOG", id);
                    Intent intent = new Intent(v.getContext(), AdminMatchDetailActivity.class);
                    intent.putExtra("match_id", id);
                    ((AdminDashboadActivity)v.getContext()).startActivityForResult(intent, AdminDashboadActivity.REQUEST_CODE);
                }
            });
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("View Event LOG", id);
                    // A row that was never bound has no id, so no dialog appears.
                    if (id!=null){
                        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                        builder.setMessage(R.string.dialog_delete_match)
                                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                    // The dialog callback's int parameter hides the holder's id
                                    // field, so the field is named explicitly through
                                    // MyViewHolder.this.
                                    public void onClick(DialogInterface dialog, int id) {
                                        deleteMatchData(MyViewHolder.this.id, v.getContext());
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // User cancelled the dialog
                                    }
                                });
                        builder.create();
                        builder.show();
                    }
                }
            });
        }
    }

    public static void notification(CharSequence message, Context context){
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds the server base plus match/ and the id, then adds the token as a query parameter; for
     * id 42 the path ends in match/42?access_token= followed by the token. If the token key is
     * missing, the JSONException is swallowed and the request is sent without it.
     */
    public static void deleteMatchData(final String id, final Context context){
        String url = Constants.server() + "match/" + id;
        try {
            url = url + "?access_token=" + Constants.tokenInfoJson.get("access_token");
        } catch (JSONException ex){

        }
        StringRequest stringRequest = new StringRequest(
                Request.Method.DELETE,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The context must be the dashboard activity; any other context makes this
                        // cast throw.
                        AdminDashboadActivity adminDashboadActivity = (AdminDashboadActivity)context;
                        adminDashboadActivity.onRefresh();
                        notification("Match ID " + id + " is deleted", context);
                    }
                },
                new Response.ErrorListener () {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        notification("Unable to delete Match ID " + id + " .", context);
                    }
                }
        );
        // Uses SpringRestClient's single queue, which is reachable because both classes are in the
        // same package.
        SpringRestClient.queue(context).add(stringRequest);
    }

}

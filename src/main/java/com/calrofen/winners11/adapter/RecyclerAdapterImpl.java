/*
 * Feeds the public match list: each row shows a match title and, when tapped, opens
 * MatchDetailActivity for that match. Rows and ids come only from modelList. The click listener is
 * attached once when the holder is built, but it reads the id that onBindViewHolder last stored,
 * so a recycled row opens the match it currently shows.
 */
package com.calrofen.winners11.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrofen.winners11.HomeActivity;
import com.calrofen.winners11.MatchDetailActivity;
import com.calrofen.winners11.R;
import com.calrofen.winners11.model.Model;
import com.calrofen.winners11.model.Movie;

import java.util.List;

public class RecyclerAdapterImpl extends RecyclerView.Adapter<RecyclerAdapterImpl.MyViewHolder> {

    private List<Movie> list;
    private List<Model> modelList;

    public RecyclerAdapterImpl(List<Movie> list, List<Model> modelList) {
        this.list = list;
        this.modelList = modelList;
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, int i) {
        String title = modelList.get(i).getTitle();
        // Rebound on every bind because holders are reused for other positions.
        viewHolder.id  = modelList.get(i).getId();
        viewHolder.textView.setText(title);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.match_list, viewGroup, false);

        return new MyViewHolder(itemView);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView textView;
        String id;

        public MyViewHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.match_text);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("View Event LOG", id);
                    // Sets HomeActivity's static back_click flag before the detail screen opens.
                    HomeActivity.back_click=true;
                    Intent intent = new Intent(v.getContext(), MatchDetailActivity.class);
                    // MatchDetailActivity reads this key in onCreate to decide which match to
                    // fetch.
                    intent.putExtra("match_id", id);
                    v.getContext().startActivity(intent);

                    
                }
            });
        }
    }
}

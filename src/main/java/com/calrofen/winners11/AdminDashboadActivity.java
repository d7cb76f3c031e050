/*
 * Admin version of the match list. It reuses HomeActivity's startup but asks for an admin token,
 * fills the list through AdminRecyclerAdapterImpl and adds an Add action that opens an empty
 * editor. When that editor returns RESULT_OK under REQUEST_CODE, the screen calls onRefresh, which
 * reloads the list through the inherited getHttpData.
 */
package com.calrofen.winners11;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.calrofen.winners11.adapter.AdminRecyclerAdapterImpl;
import com.calrofen.winners11.adapter.SpringRestClient;
import com.calrofen.winners11.model.Model;
import com.calrofen.winners11.model.Movie;
import com.calrofen.winners11.model.TokenInfo;

import java.util.ArrayList;
import java.util.List;

public class AdminDashboadActivity extends HomeActivity implements SwipeRefreshLayout.OnRefreshListener {

    public static int REQUEST_CODE = 100;

    @Override
    protected int getLayout() {
        return R.layout.activity_admin_dashboad;
    }

    /**
     * HomeActivity.onCreate calls this before getHttpData, so overriding it skips the interstitial
     * ad setup. It registers the swipe listener and puts a new empty TokenInfo into Constants
     * before SpringRestClient requests the admin token.
     */
    @Override
    protected void sendTokenRequest() {
        ((SwipeRefreshLayout) findViewById(R.id.swipe_refresh)).setOnRefreshListener(this);
        Constants.tokenInfo = new TokenInfo();
        SpringRestClient.sendTokenAdminRequest(this);
    }

    @Override
    protected RecyclerView.Adapter getAdapter(List<Model> modelList) {
        return new AdminRecyclerAdapterImpl(new ArrayList<Movie>(), modelList);
    }

    @Override
    public void onRefresh() {
        ((SwipeRefreshLayout) findViewById(R.id.swipe_refresh)).setRefreshing(false);
        getHttpData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("Add").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item opens the editor without a match_id, so the editor creates a new match
        // with POST.
        startActivityForResult(new Intent(this, AdminMatchDetailActivity.class), REQUEST_CODE);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an editor that saved and finished with RESULT_OK causes a reload; backing out of it
        // leaves the list as it is.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            onRefresh();
        }
    }
}

/*
 * Shows one match's title, description and main image, fetched by the id passed in the starting
 * intent. onCreate clears the views, then getHttpData starts an asynchronous Retrofit call whose
 * callback fills the views through loadDetails and loadImage. A static counter limits how many
 * fetch attempts are made. If a reply's error body mentions an invalid token, the token is
 * refreshed and the fetch is retried five seconds later. The last image URL is kept so a tap can
 * open it in the zoom screen, and a ready interstitial ad is shown two seconds after creation.
 */
package com.calrofen.winners11;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calrofen.winners11.adapter.SpringRestClient;
import com.calrofen.winners11.model.Model;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.google.android.gms.ads.AdRequest;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MatchDetailActivity extends AppCompatActivity {

    private TextView title;
    private TextView desc;
    private ImageButton mainImage;
    private String url;
    private String id;

    /**
     * Counts fetch attempts since onCreate or since the last non-empty reply. getHttpDataRetrofit2
     * returns early once the count exceeds 3, so counts 0 through 3 pass the check and at most
     * four requests go out. Because the field is static, every instance of this screen shares it.
     */
    private static int COUNT_HttpDataRetrofit2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset here so each new screen starts with a full set of attempts, even if an earlier
        // instance left the shared count high.
        COUNT_HttpDataRetrofit2 = 0;
        setContentView(R.layout.activity_match_detail);
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        title = findViewById(R.id.match_title);
        desc = findViewById(R.id.match_description);
        // If this view or the message cannot be set, the exception is swallowed and onCreate
        // carries on without the text.
        try {
            TextView textView = findViewById(R.id.textView);
            textView.setText(Constants.tcMessage);
        } catch (Exception ex) {}
        mainImage = findViewById(R.id.match_main_image);

        // Blanks the text and puts the placeholder drawable in place before the fetch result
        // arrives.
        resetDetails();
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Winners 11");
        getSupportActionBar().setLogo(R.drawable.logo);

        Intent intent = getIntent();
        id = intent.getStringExtra("match_id");
        Log.i("Intent match id", id);
        getHttpData(id);

        //Social Button
        ImageButton facebook_image = findViewById(R.id.image_fb);
        facebook_image.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.facebook.com/examplepage/"));
                startActivity(intent);
            }
        });
        ImageButton twitter_image= findViewById(R.id.image_tw);
        twitter_image.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/examplepage"));
                startActivity(intent);
            }
        });
        ImageButton instagram_image = findViewById(R.id.image_ig);
        instagram_image.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/examplepage/"));
                startActivity(intent);
            }
        });


        //ads logic
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs two seconds after creation through a handler bound to the thread that ran
                // onCreate. The shared interstitial is shown only if it has already finished
                // loading; otherwise this chance is logged and dropped.
                if (Constants.mInterstitialAd != null && Constants.mInterstitialAd.isLoaded())
                    Constants.mInterstitialAd.show();
                else
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
            }
        }, 2000);

    }

    /**
     * Single entry point for fetching; the Retrofit path owns the attempt counting.
     */
    public void getHttpData(String id){
        getHttpDataRetrofit2(id);
    }

    public void resetDetails(){
        desc.setText("");
        title.setText("");
        Picasso.with(this).load(R.drawable.trans_bg).into(mainImage);
    }

    /**
     * Called from the Retrofit callback with the first model of the reply. The image goes through
     * loadImage so the URL for the zoom screen is updated as well.
     */
    public void loadDetails(Model model){
        desc.setText(model.getDescription());
        title.setText(model.getTitle());
        loadImage(model.getMainImage());
    }

    public void loadImage(String imageUrl){
        // Stored before the null check, so a model without an image sets the URL passed to the
        // zoom screen to null.
        url = imageUrl;
        if (imageUrl == null){
            return;
        }
        try {
            Picasso.with(this).load(imageUrl).into(mainImage);
            // PhotoViewAttacher adds pinch and pan handling to the button, and update() makes it
            // re-read the view. Any exception during loading is swallowed and the view keeps
            // whatever it showed.
            new PhotoViewAttacher(mainImage).update();
        } catch (Exception ex){
            return;
        }
    }

    /**
     * Opens the zoom screen with the URL kept by loadImage, which is still null if no image has
     * been loaded.
     */
    public void onClick(View view){
        Intent intent = new Intent(view.getContext(), ImageZoomActivity.class);
        intent.putExtra("match_url", url);
        view.getContext().startActivity(intent);
    }

    /**
     * Example: the first call raises the count to 1. Each invalid-token reply schedules a retry
     * that raises it again, and the fifth call sees 4 and returns without a request. A non-empty
     * reply resets the count to 0.
     */
    public void getHttpDataRetrofit2(final String id){
        if (COUNT_HttpDataRetrofit2 > 3){
            return;
        }
        COUNT_HttpDataRetrofit2++;
        Call<List<Model>> call = null;
        try {
            // The token is read from the shared JSON. If it is missing, the exception is printed,
            // call stays null, and nothing is sent.
            call = Constants.getApi().matchGet(id, "" + Constants.tokenInfoJson.get("access_token"));
        } catch (Exception ex){
            ex.printStackTrace();
        }
        if (call == null){
            return;
        }
        call.enqueue(new Callback<List<Model>>() {
            @Override
            public void onResponse(Call<List<Model>> call, Response<List<Model>> response) {
                if (response.body() != null){
                    List<Model> modelList = response.body();
                    // An empty list changes nothing: the views stay blank and the counter is not
                    // reset.
                    if (modelList != null && modelList.size() > 0){
                        Model model = modelList.get(0);
                        loadDetails(model);
                        COUNT_HttpDataRetrofit2 = 0;

                    }
                } else {
                    // Error body lines are joined with no separators, and only whether
                    // INVALID_TOKEN appears, in any letter case, affects the outcome.
                    String errorMessage = "";
                    ResponseBody errorBody = response.errorBody();
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(errorBody.byteStream()));
                        String line = reader.readLine();
                        while (line != null) {
                            errorMessage += line;
                            line = reader.readLine();
                        }
                    } catch (Exception ex){
                        // an unreadable error body is treated as empty
                    }
                    if(errorMessage.toUpperCase().contains("INVALID_TOKEN")){
                        // The refresh runs asynchronously and does not report back here, so the
                        // retry waits a fixed five seconds. The attempt counter limits how often
                        // this repeats.
                        SpringRestClient.sendTokenRefreshRequest(MatchDetailActivity.this);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getHttpDataRetrofit2(id);
                            }
                        }, 5000);
                    } else {
                        // Any other error response restores touch input and hides the loading
                        // panel before the toast.
                        MatchDetailActivity.this.enableUi();
                        Toast.makeText(getApplicationContext(), "Some error occurred...", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Model>> call, Throwable t) {
                // A failure with no response at all ends the same way, using the throwable's
                // message as the toast text.
                MatchDetailActivity.this.enableUi();
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Blocks all touch input to the window and shows the loading panel; enableUi reverses both.
     */
    private void disableUi() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
    }

    public static int REQUEST_CODE = 200;
    private void enableUi(){
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle the back button
        if(keyCode == KeyEvent.KEYCODE_BACK ) {
            // Back starts loading a fresh interstitial into the shared slot, so an ad can be ready
            // for the next detail screen. The key event is still passed on, so back behaves
            // normally.
            if(Constants.mInterstitialAd != null) {
                Constants.mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}

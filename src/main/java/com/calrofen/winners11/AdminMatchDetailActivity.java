/*
 * Editor for one match, used both to create and to change it. With a match_id extra it loads that
 * match and offers Save and Upload; without one it offers only Save, which posts a new match. Save
 * copies the two text fields into the held Model and sends it with POST or PUT, then closes with
 * RESULT_OK. Upload opens an image picker, sends the chosen bytes as one multipart part and
 * reloads the match so the new image shows. Each request takes its access token from
 * Constants.tokenInfoJson, so the token must have been stored there before this screen acts.
 */
package com.calrofen.winners11;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.calrofen.winners11.model.Model;
import com.squareup.picasso.Picasso;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSource;
import okio.Okio;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdminMatchDetailActivity extends AppCompatActivity {

    /**
     * This value is both the Upload item's id and the picker's request code. Save is added with
     * Menu.NONE (0), so any item that is not PICK_IMAGE falls through to saving.
     */
    private static final int PICK_IMAGE = 1;
    private EditText title;
    private EditText desc;
    private ImageView mainImage;
    private String id;
    /**
     * A new match starts from an empty Model. getHttpData replaces it with the fetched one, so a
     * PUT also carries the fetched id and mainImage along with the edited title and description.
     */
    private Model model = new Model();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_match_detail);
        setSupportActionBar(findViewById(R.id.toolbar_main));
        getSupportActionBar().setTitle("Winners 11");
        getSupportActionBar().setLogo(R.drawable.logo);
        title = findViewById(R.id.admin_match_title);
        desc = findViewById(R.id.admin_match_description);
        mainImage = findViewById(R.id.admin_match_image);
        id = getIntent().getStringExtra("match_id");
        // A null id marks a new match: nothing is fetched, and both the menu and Save branch on
        // it.
        if (id != null) {
            getHttpData();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Save").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Upload needs an existing match, because the upload call is addressed by its id.
        if (id != null) {
            menu.add(Menu.NONE, PICK_IMAGE, Menu.NONE, "Upload").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == PICK_IMAGE) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
            return true;
        }
        model.setTitle(title.getText().toString());
        model.setDescription(desc.getText().toString());
        // The id chooses the call: matchPost when there is no id, matchPut when there is one; both
        // callbacks come from reply(true).
        String token = Constants.tokenInfoJson.optString("access_token");
        (id == null ? Constants.getApi().matchPost(token, model) : Constants.getApi().matchPut(token, model)).enqueue(reply(true));
        return true;
    }

    public void getHttpData() {
        // The server answers with a list; only its first element is used. A null or empty body
        // counts as an error.
        Constants.getApi().matchGet(id, Constants.tokenInfoJson.optString("access_token")).enqueue(new Callback<List<Model>>() {
            @Override
            public void onResponse(Call<List<Model>> call, Response<List<Model>> response) {
                if (response.body() != null && response.body().size() > 0) {
                    model = response.body().get(0);
                    title.setText(model.getTitle());
                    desc.setText(model.getDescription());
                    // Picasso loads the image asynchronously, so the image view can still be blank
                    // for a while after the text fields are filled.
                    Picasso.with(AdminMatchDetailActivity.this).load(model.getMainImage()).into(mainImage);
                } else {
                    Toast.makeText(getApplicationContext(), "Some error occurred...", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<List<Model>> call, Throwable t) {
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    // Save's and Upload's reply: a saved match closes the screen, an uploaded image is shown
    private Callback<Object> reply(final boolean saved) {
        return new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (!response.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), "Some error occurred...", Toast.LENGTH_LONG).show();
                } else if (saved) {
                    // AdminDashboadActivity reloads its list only when it sees RESULT_OK for its
                    // request code.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // After an upload, fetching the match again brings its new mainImage URL,
                    // which is then loaded into the view.
                    getHttpData();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or a result for any other request code, changes nothing.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK) {
            return;
        }
        try {
            // The picked content is read whole into memory. Any failure opening or reading it is
            // caught below and shown as a toast.
            BufferedSource source = Okio.buffer(Okio.source(getContentResolver().openInputStream(data.getData())));
            RequestBody image = RequestBody.create(MediaType.parse("image/*"), source.readByteArray());
            source.close();
            // The image goes as the form field "file" with the file name "image", addressed by
            // this match's id.
            Constants.getApi().uploadImage(id, Constants.tokenInfoJson.optString("access_token"),
                    MultipartBody.Part.createFormData("file", "image", image)).enqueue(reply(false));
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}

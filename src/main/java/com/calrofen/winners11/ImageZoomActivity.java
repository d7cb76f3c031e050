/*
 * Full-screen view of one image. Picasso loads the URL from the match_url extra into the view
 * asynchronously, and a PhotoViewAttacher on the same view adds pinch zoom.
 */
package com.calrofen.winners11;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.squareup.picasso.Picasso;

public class ImageZoomActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_zoom);
        ImageView imageView = findViewById(R.id.zoom_image);
        Picasso.with(this).load(getIntent().getStringExtra("match_url")).into(imageView);
        new PhotoViewAttacher(imageView).update();
    }
}

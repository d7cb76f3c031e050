// Stand-in for PhotoView's PhotoViewAttacher (not served here): a small pinch-zoom of an ImageView.
package com.github.chrisbanes.photoview;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher extends ScaleGestureDetector.SimpleOnScaleGestureListener implements View.OnTouchListener {

    private final ImageView imageView;
    private final ScaleGestureDetector detector;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        detector = new ScaleGestureDetector(imageView.getContext(), this);
        imageView.setOnTouchListener(this);
    }

    public void update() {
        imageView.setScaleX(1f);
        imageView.setScaleY(1f);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // This zoom scales the whole view between 1x and 5x, while the library's attacher changes
        // the image matrix, by default up to 3x.
        float scale = Math.max(1f, Math.min(5f, imageView.getScaleX() * detector.getScaleFactor()));
        imageView.setScaleX(scale);
        imageView.setScaleY(scale);
        return true;
    }

    // a tap still reaches the view's own click
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        detector.onTouchEvent(event);
        return event.getPointerCount() > 1;
    }
}

package com.pelsaria.clicktochat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows the meme named by the "image" extra, with the "thumbnail" extra while it loads; the image
 * view's transition name is "anim", as the adapters pass it.
 */
public class FullScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, or findViewById finds no view.
        setContentView(R.layout.activity_full_screen);
        ImageView imageView = findViewById(R.id.full_screen_image);

        // The thumbnail loads alongside and shows only until the full image arrives.
        Glide.with(this)
                .load(getIntent().getStringExtra("image"))
                .thumbnail(Glide.with(this).load(getIntent().getStringExtra("thumbnail")))
                .into(imageView);
    }
}

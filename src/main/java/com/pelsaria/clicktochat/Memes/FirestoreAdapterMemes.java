/*
 * Shows Firestore documents as a paged grid of meme thumbnails, each row with a share button and a
 * tap that opens the meme full screen. The paging library hands each Memes_Model to
 * onBindViewHolder, which loads its thumbnail with Glide and points the share button at
 * shareImage. shareImage downloads the same thumbnail with Picasso, saves the bitmap through
 * getLocalBitmapUri and passes the resulting uri to a share chooser. onLoadingStateChanged shows
 * the caller's progress bar while a page is loading and hides it in every other state. The context
 * given to the constructor must be an Activity, because the row tap casts it and starts activities
 * from it.
 */
package com.pelsaria.clicktochat.Memes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelsaria.clicktochat.FullScreen;
import com.pelsaria.clicktochat.R;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.firebase.ui.firestore.paging.LoadingState;
import com.google.firebase.firestore.DocumentSnapshot;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Map;
import java.util.UUID;

public class FirestoreAdapterMemes extends FirestorePagingAdapter<Memes_Model,FirestoreAdapterMemes.PostViewHolder> {

    /**
     * Used to inflate rows, for Glide loads and to start activities; the tap handler casts it to
     * Activity for the shared-element transition.
     */
    Context context;
    /**
     * Belongs to the hosting fragment's layout; this adapter only changes its visibility.
     */
    ProgressBar progressBar;


    public FirestoreAdapterMemes(@NonNull FirestorePagingOptions<Memes_Model> options, Context context, ProgressBar progressBar) {
        super(options);
        this.context=context;
        this.progressBar=progressBar;
    }

    @Override
    protected void onBindViewHolder(@NonNull FirestoreAdapterMemes.PostViewHolder holder, int position, @NonNull Memes_Model model) {



        // The grid shows the thumbnail url, not the full meme.
        Glide.with(context)
                .load(model.getThumbnail())
                .centerCrop()
                .fitCenter()
                .into(holder.imageView);

        // Set again on every bind, so a recycled row always shares the thumbnail of the item it
        // currently shows.
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage(model.getThumbnail(),context);
            }
        });

    }

    @NonNull
    @Override
    public FirestoreAdapterMemes.PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.memes_layout, parent, false);
        return new PostViewHolder(view);
    }


    @Override
    protected void onLoadingStateChanged(@NonNull LoadingState state) {
        super.onLoadingStateChanged(state);
        // Runs after super has handled the state; the bar is visible only for LOADING_INITIAL and
        // LOADING_MORE, while LOADED, ERROR, FINISHED and any other state hide it.
        switch (state) {
            case LOADED:
                progressBar.setVisibility(View.GONE);
                break;

            case ERROR:
                progressBar.setVisibility(View.GONE);
                break;

            case FINISHED:
                progressBar.setVisibility(View.GONE);
                break;

            case LOADING_MORE:
                progressBar.setVisibility(View.VISIBLE);
                break;

            case LOADING_INITIAL:
                progressBar.setVisibility(View.VISIBLE);
                break;

            default:
                progressBar.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * A tap reads the raw document instead of the mapped model, so it depends on the stored field
     * names.
     */
    public class PostViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        DocumentSnapshot documentSnapshot;
        Map<String,Object> map;
        ImageButton share;


        public PostViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.memes_imagesView);
            share=itemView.findViewById(R.id.share_button);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // getAdapterPosition gives the row's place in the paged list at tap time, and
                    // getItem returns the DocumentSnapshot there; both "meme" and "thumbnail" must
                    // be present, since toString on a missing value throws.
                    documentSnapshot = getItem(getAdapterPosition());
                    map = documentSnapshot.getData();
                    String image_url = map.get("meme").toString();
                    String thumbnail_url = map.get("thumbnail").toString();

                    // FullScreen receives the full meme url under "image" and the thumbnail url
                    // under "thumbnail".
                    Intent intent = new Intent(context, FullScreen.class);
                    intent.putExtra("image", image_url);
                    intent.putExtra("thumbnail", thumbnail_url);
                    // Animates the tapped image into the new activity as a shared element named
                    // "anim".
                    ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context,imageView,"anim");
                    context.startActivity(intent,optionsCompat.toBundle());


                }
            });

        }
    }

    static Target shareTarget;

    public static void shareImage(String url, final Context context){

        // Picasso holds the Target only weakly, so it is kept here until the next share, or the
        // load could be dropped before finishing.
        Picasso.get().load(url).into(shareTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Runs once the download completes; if the save returns null, the method returns
                // and no chooser opens.
                Uri uri = getLocalBitmapUri(bitmap,context);
                if (uri == null) return;
                Intent i = new Intent(Intent.ACTION_SEND);
                // The media store saves the bitmap as a JPEG.
                i.setType("image/jpeg");
                i.putExtra(Intent.EXTRA_STREAM, uri);
                // The same fixed text is sent along with every shared image.
                i.putExtra(Intent.EXTRA_TEXT,"Hello There how are you");
                // The chooser asks the user to pick the receiving app each time.
                context.startActivity(Intent.createChooser(i,"Share Image"));
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }

        });




    }

    // Saves the bitmap to the media store under a random title and returns its uri, or null when
    // it can't be saved
    public static Uri getLocalBitmapUri(Bitmap bmp, Context context) {
        // Every share inserts a new image into the gallery.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, UUID.randomUUID().toString(), null);
        return path == null ? null : Uri.parse(path);
    }

}

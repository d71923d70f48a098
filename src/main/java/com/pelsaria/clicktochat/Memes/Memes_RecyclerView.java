/*
 * Shows a caller-supplied list of Memes_Model as the same meme rows, without paging or Firestore.
 * Binding loads each thumbnail with Glide over a placeholder from Constants.getRandomDrawbleColor.
 * A row tap opens FullScreen with the full meme and the thumbnail. The share button goes through
 * shareImage, which downloads the thumbnail with Picasso, stores it with getLocalBitmapUri and
 * opens a share chooser. The list is kept as given, not copied, so changes to it appear only after
 * the caller notifies the adapter.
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

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelsaria.clicktochat.Constants;
import com.pelsaria.clicktochat.FullScreen;
import com.pelsaria.clicktochat.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;
import java.util.UUID;

public class Memes_RecyclerView extends RecyclerView.Adapter<Memes_RecyclerView.MainViewHolder> {

    ImageView meme;
    private Context context;
    /**
     * Positions in binding, taps and getItemCount all index into this list.
     */
    private List<Memes_Model> memesList;

    public Memes_RecyclerView(Context context, List<Memes_Model> memesList) {
        this.context = context;
        this.memesList = memesList;
    }

    @NonNull
    @Override
    public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.memes_layout, parent, false);
        return new MainViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MainViewHolder holder, int position) {

        String img = memesList.get(position).getThumbnail();

            RequestOptions requestOptions = new RequestOptions();
            // The placeholder is shown until the image has loaded.
            requestOptions.placeholder(Constants.getRandomDrawbleColor());
            Glide.with(context)
                    .load(img)
                    .apply(requestOptions)
                    .thumbnail(0.2f)
                    .into((ImageView) holder.itemView.findViewById(R.id.memes_imagesView));


        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage(memesList.get(position).getThumbnail(),context);
            }
        });

    }

    @Override
    public int getItemCount() {
        return memesList.size();
    }



    class MainViewHolder extends RecyclerView.ViewHolder {

        ImageButton share;


        public MainViewHolder(@NonNull View itemView) {
            super(itemView);
            meme = itemView.findViewById(R.id.memes_imagesView);
            share=itemView.findViewById(R.id.share_button);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, FullScreen.class);
                    // The cast needs context to be an Activity; the tapped row's image becomes the
                    // shared element named "anim".
                    ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, v.findViewById(R.id.memes_imagesView),"anim");
                    // getAdapterPosition is read at tap time, so the intent uses the item the row
                    // shows now.
                    intent.putExtra("thumbnail", memesList.get(getAdapterPosition()).getThumbnail());
                    // The full meme url goes under "image", while the grid itself shows only the
                    // thumbnail.
                    intent.putExtra("image", memesList.get(getAdapterPosition()).getMeme());
                    context.startActivity(intent,optionsCompat.toBundle());

                }
            });



        }


    }


    static Target shareTarget;

    public static void shareImage(String url, final Context context){

        // Picasso holds the Target only weakly: kept here so that the load is not dropped.
        Picasso.get().load(url).into(shareTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // A null uri means the save failed, so the method returns without opening a
                // chooser.
                Uri uri = getLocalBitmapUri(bitmap,context);
                if (uri == null) return;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("image/jpeg");
                i.putExtra(Intent.EXTRA_STREAM, uri);
                i.putExtra(Intent.EXTRA_TEXT,"Hello There how are you");
                // The chooser asks the user to pick the receiving app each time, with the image
                // uri as the stream and a fixed greeting as the text.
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
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, UUID.randomUUID().toString(), null);
        return path == null ? null : Uri.parse(path);
    }

}

package com.pelsaria.clicktochat;

import static com.pelsaria.clicktochat.ImageServer.shownColor;
import static com.pelsaria.clicktochat.ImageServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.pelsaria.clicktochat.Memes.FirestoreAdapterMemes;
import com.pelsaria.clicktochat.Memes.Memes_Model;
import com.pelsaria.clicktochat.Memes.Memes_RecyclerView;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The Memes screen as the app shows it: MainActivity over the Firestore stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class MemesTest {

    ImageServer images;

    @Before
    public void setUp() throws Exception {
        images = new ImageServer();
        Robolectric.setupContentProvider(PicassoProvider.class);
        FirebaseFirestore.getInstance().clearPersistence();
    }

    @After
    public void tearDown() {
        images.server.stop(0);
    }

    /** Adds a meme whose thumbnail has the colour 0x10000 * number, and whose full image is blue. */
    void addMeme(int number, Long timestamp) {
        Map<String, Object> meme = new HashMap<>();
        meme.put("thumbnail", images.url(0x10000 * number));
        meme.put("meme", images.url(0x0000FF + 0x100 * number));
        if (timestamp != null) meme.put("timestamp", timestamp);
        FirebaseFirestore.getInstance().collection("Memes").add(meme);
    }

    ImageView cellImage(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.memes_imagesView);
    }

    @Test
    public void showsNewestMemesFirstPageByPage() throws Exception {
        for (int number = 1; number <= 14; number++) addMeme(number, 1000L + number);
        addMeme(99, null);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.memes_recyclerView);
        ProgressBar progressBar = activity.findViewById(R.id.progress_bar_memes);

        waitFor(() -> grid.getAdapter().getItemCount() >= 12 && progressBar.getVisibility() == View.GONE);
        for (int position = 0; position < 4; position++) {
            ImageView image = cellImage(grid, position);
            int expected = 0x10000 * (14 - position);
            waitFor(() -> shownColor(image) == expected);
        }

        grid.scrollToPosition(11);
        waitFor(() -> grid.getAdapter().getItemCount() == 14);
        grid.scrollToPosition(13);
        waitFor(() -> grid.findViewHolderForAdapterPosition(13) != null && shownColor(cellImage(grid, 13)) == 0x10000);
        assertEquals(View.GONE, progressBar.getVisibility());
    }

    @Test
    public void tappingACellOpensItsMemeFullScreen() throws Exception {
        addMeme(1, 1L);
        addMeme(2, 2L);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.memes_recyclerView);
        waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreen.class.getName(), intent.getComponent().getClassName());
        assertEquals(images.url(0x10000), intent.getStringExtra("thumbnail"));
        assertEquals(images.url(0x0001FF), intent.getStringExtra("image"));

        ImageView image = Robolectric.buildActivity(FullScreen.class, intent).setup().get().findViewById(R.id.full_screen_image);
        assertEquals("anim", image.getTransitionName());
        waitFor(() -> shownColor(image) == 0x0001FF);
    }

    @Test
    public void shareSavesTheThumbnailAndOffersIt() throws Exception {
        addMeme(1, 1L);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.memes_recyclerView);
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);

        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.share_button).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Share Image", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/gif", send.getType());
        Uri saved = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(saved.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));

        FirestoreAdapterMemes.shareImage(images.url(0).replace(".png", ".gif"), activity);
        for (int i = 0; i < 100; i++) ImageServer.idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void listGridShowsEachThumbnailAndOpensTheTappedMeme() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        grid.setAdapter(new Memes_RecyclerView(activity, Arrays.asList(
                new Memes_Model(images.url(0x0001FF), images.url(0x10000)),
                new Memes_Model(images.url(0x0002FF), images.url(0x20000)))));
        activity.setContentView(grid);
        waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);
        assertTrue(cellImage(grid, 1).getDrawable() instanceof ColorDrawable);
        waitFor(() -> shownColor(cellImage(grid, 0)) == 0x10000 && shownColor(cellImage(grid, 1)) == 0x20000);

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreen.class.getName(), intent.getComponent().getClassName());
        assertEquals(images.url(0x20000), intent.getStringExtra("thumbnail"));
        assertEquals(images.url(0x0002FF), intent.getStringExtra("image"));
    }
}

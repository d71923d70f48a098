/*
 * Drives the app under Robolectric with native graphics. Each test fills the Memes collection
 * through the FirebaseFirestore singleton, starts an activity, and polls the main looper until
 * cells show the expected pictures. A local HTTP server renders each picture as one solid colour
 * named by its path, so a centre-pixel check shows which meme a cell loaded and whether it is the
 * thumbnail or the full image. setUp must run before url or addMeme, because URLs carry the
 * server's port, and it empties the store so no documents carry over from an earlier test.
 */
package com.pelsaria.clicktochat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.firebase.firestore.FirebaseFirestore;
import com.pelsaria.clicktochat.Memes.FirestoreAdapterMemes;
import com.pelsaria.clicktochat.Memes.Memes_Model;
import com.pelsaria.clicktochat.Memes.Memes_RecyclerView;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The app as it runs: MainActivity over the Firestore stand-in, its images served on 127.0.0.1,
 * where /RRGGBB.png is a picture of that colour and anything else is not found.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class MemesTest {

    HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which url reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            if (name.endsWith(".png")) {
                BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
                Graphics graphics = image.getGraphics();
                // Characters 1 to 6 are the hex digits after the leading slash; for example
                // "/0001FF.png" gives 0x0001FF.
                graphics.setColor(new Color(Integer.parseInt(name.substring(1, 7), 16)));
                graphics.fillRect(0, 0, 40, 40);
                ImageIO.write(image, "png", png);
            }
            // A length of -1 means no body, so any path not ending in .png, such as the .gif one
            // below, gets an empty 404.
            exchange.sendResponseHeaders(png.size() > 0 ? 200 : 404, png.size() > 0 ? png.size() : -1);
            png.writeTo(exchange.getResponseBody());
            exchange.close();
        });
        server.start();
        // Picasso takes its context from this provider, and Robolectric creates it only when
        // asked.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The singleton keeps documents across tests, so they are cleared here.
        FirebaseFirestore.getInstance().clearPersistence();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    String url(int rgb) {
        // %06X pads to the six upper-case hex digits the server parses; url(0x10000) ends in
        // "/010000.png".
        return String.format("http://127.0.0.1:%d/%06X.png", server.getAddress().getPort(), rgb);
    }

    /** Adds a meme whose thumbnail has the colour 0x10000 * number and its full image 0x100 * number + 0xFF. */
    void addMeme(int number, Long timestamp) {
        Map<String, Object> meme = new HashMap<>();
        meme.put("thumbnail", url(0x10000 * number));
        // Adding 0xFF keeps every full image's colour apart from every thumbnail's; number 2 gives
        // thumbnail 020000 and image 0002FF.
        meme.put("meme", url(0x100 * number + 0xFF));
        // With no timestamp field, the document is left out of any query ordered by timestamp.
        if (timestamp != null) meme.put("timestamp", timestamp);
        FirebaseFirestore.getInstance().collection("Memes").add(meme);
    }

    static void idle() throws InterruptedException {
        // idleFor runs the tasks due on the paused main looper, and the sleep gives the server and
        // loading threads real time to progress.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        Thread.sleep(10);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) idle();
        // Checking again after the loop fails the test when the condition never held.
        assertTrue(condition.getAsBoolean());
    }

    /** The colour at the centre of the picture that a cell shows, or -1 when it shows none. */
    static int shownColor(RecyclerView grid, int position) {
        // The holder is null while the position is not laid out, and the resulting -1 keeps
        // waitFor polling.
        RecyclerView.ViewHolder cell = grid.findViewHolderForAdapterPosition(position);
        return cell == null ? -1 : shownColor(cell.itemView.findViewById(R.id.memes_imagesView));
    }

    static int shownColor(ImageView view) {
        // A placeholder ColorDrawable, or no drawable at all, counts as nothing shown.
        if (!(view.getDrawable() instanceof BitmapDrawable)) return -1;
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The mask drops alpha so the result compares directly with the RGB named in the URL.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFFFFF;
    }

    void tap(RecyclerView grid, int position, int id) {
        // An id of 0 taps the whole cell rather than one of its child views.
        View cell = grid.findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? cell : cell.findViewById(id)).performClick();
    }

    static void assertOpensFullScreen(Intent intent, String thumbnail, String image) {
        assertEquals(FullScreen.class.getName(), intent.getComponent().getClassName());
        assertEquals(thumbnail, intent.getStringExtra("thumbnail"));
        assertEquals(image, intent.getStringExtra("image"));
    }

    @Test
    public void feedShowsNewestFirstPageByPage() throws Exception {
        // Timestamps run from 1001 to 1014, so newest first puts meme 14 (thumbnail 0x0E0000) at
        // position 0.
        for (int number = 1; number <= 14; number++) addMeme(number, 1000L + number);
        // Meme 99 has no timestamp and is expected never to appear, so the count stops at 14.
        addMeme(99, null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.memes_recyclerView);
        View progressBar = activity.findViewById(R.id.progress_bar_memes);

        // The test expects a first page of at least twelve cells, with the progress bar hidden
        // once loading ends.
        waitFor(() -> grid.getAdapter().getItemCount() >= 12 && progressBar.getVisibility() == View.GONE);
        for (int position = 0; position < 4; position++) {
            // Position p shows meme 14 - p; position 3 expects 0x0B0000. The copy into at is
            // needed because the lambda captures only effectively final values.
            int expected = 0x10000 * (14 - position), at = position;
            waitFor(() -> shownColor(grid, at) == expected);
        }
        // Scrolling to the twelfth cell is expected to fetch the next page, bringing the count to
        // exactly 14.
        grid.scrollToPosition(11);
        waitFor(() -> grid.getAdapter().getItemCount() == 14);
        grid.scrollToPosition(13);
        // The last position holds the oldest meme, number 1, whose thumbnail is 0x010000.
        waitFor(() -> shownColor(grid, 13) == 0x10000 && progressBar.getVisibility() == View.GONE);
    }

    @Test
    public void tappingACellOpensItsMemeFullScreen() throws Exception {
        addMeme(1, 1L);
        addMeme(2, 2L);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.memes_recyclerView);
        // Newest first, so position 1 holds meme 1.
        waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);

        tap(grid, 1, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Meme 1's thumbnail is 0x010000 and its full image is 0x0001FF.
        assertOpensFullScreen(intent, url(0x10000), url(0x1FF));
        // Starting FullScreen with the captured intent checks the receiving screen as well.
        ImageView image = Robolectric.buildActivity(FullScreen.class, intent).setup().get().findViewById(R.id.full_screen_image);
        assertEquals("anim", image.getTransitionName());
        // The full image's colour must replace the thumbnail's.
        waitFor(() -> shownColor(image) == 0x1FF);
    }

    @Test
    public void shareSavesTheThumbnailAndOffersItUnlessItFailsToLoadOrSave() throws Exception {
        addMeme(1, 1L);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.memes_recyclerView);
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);

        tap(grid, 0, R.id.share_button);
        System.gc();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Share Image", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri saved = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(saved.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));

        // This path gets a 404, so there is nothing to save or offer.
        FirestoreAdapterMemes.shareImage(url(1).replace(".png", ".gif"), activity);
        // Opening image rows 2 and 3 for writing throws, so the next two shares fail while saving.
        for (int id = 2; id <= 3; id++) shadowOf(activity.getContentResolver()).registerOutputStreamSupplier(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + id), () -> { throw new SecurityException(); });
        FirestoreAdapterMemes.shareImage(url(1), activity);
        Memes_RecyclerView.shareImage(url(1), activity);
        // After giving every share time to finish, none of the three may have started a chooser.
        for (int i = 0; i < 100; i++) idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void listGridShowsEachThumbnailOpensAndSharesTheTappedMeme() throws Exception {
        // A plain Activity hosts the list adapter directly, with a fixed list and no Firestore.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        grid.setAdapter(new Memes_RecyclerView(activity, Arrays.asList(
                new Memes_Model(url(0x1FF), url(0x10000)), new Memes_Model(url(0x2FF), url(0x20000)))));
        activity.setContentView(grid);
        waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);
        ImageView second = grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.memes_imagesView);
        // While its thumbnail loads, a cell is expected to show a plain-colour placeholder.
        assertTrue(second.getDrawable() instanceof ColorDrawable);
        waitFor(() -> shownColor(grid, 0) == 0x10000 && shownColor(grid, 1) == 0x20000);

        tap(grid, 1, 0);
        // Tapping cell 1 must open the second model's images.
        assertOpensFullScreen(shadowOf(activity).getNextStartedActivity(), url(0x20000), url(0x2FF));

        tap(grid, 0, R.id.share_button);
        System.gc();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("Share Image", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TITLE));
    }
}

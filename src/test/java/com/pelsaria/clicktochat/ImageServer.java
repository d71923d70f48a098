package com.pelsaria.clicktochat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Serves solid images on 127.0.0.1: /RRGGBB.png is an image of that colour, anything else is 404. */
class ImageServer {

    final HttpServer server;

    ImageServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            if (!name.matches("[0-9A-F]{6}\\.png")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 40; x++) for (int y = 0; y < 40; y++) image.setRGB(x, y, Integer.parseInt(name.substring(0, 6), 16));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream body = exchange.getResponseBody()) {
                png.writeTo(body);
            }
        });
        server.start();
    }

    String url(int rgb) {
        return String.format("http://127.0.0.1:%d/%06X.png", server.getAddress().getPort(), rgb & 0xFFFFFF);
    }

    /** The colour at the centre of the picture an image view shows, or -1 when it shows none. */
    static int shownColor(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) return -1;
        android.graphics.Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFFFFF;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) idle();
        assertTrue(condition.getAsBoolean());
    }

    static void idle() throws InterruptedException {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        Thread.sleep(10);
    }
}

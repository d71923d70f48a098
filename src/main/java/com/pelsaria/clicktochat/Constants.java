package com.pelsaria.clicktochat;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.util.Random;

public class Constants {

    private static final int[] PLACEHOLDER_COLORS = {
            0xFFE57373, 0xFF64B5F6, 0xFF81C784, 0xFFFFD54F, 0xFFBA68C8, 0xFF4DB6AC
    };
    private static final Random random = new Random();

    /** A placeholder of a colour picked at random from a few fixed ones. */
    public static Drawable getRandomDrawbleColor() {
        // nextInt(length) yields 0 to 5 here, so any index is in range, and adding a colour needs
        // no other change.
        return new ColorDrawable(PLACEHOLDER_COLORS[random.nextInt(PLACEHOLDER_COLORS.length)]);
    }
}

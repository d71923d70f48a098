package com.pelsaria.clicktochat;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.pelsaria.clicktochat.Memes.Memes;

/**
 * The launcher: shows the Memes fragment. A FragmentActivity, since the adapters cast the
 * fragment's context to Activity for the shared-element transition.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the fragment manager restores the Memes fragment itself; adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new Memes())
                    .commit();
        }
    }
}

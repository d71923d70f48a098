/*
 * Hosts the meme feed: a fragment that builds a Firestore query, wraps it in paging options and
 * attaches a FirestoreAdapterMemes to a two-column staggered grid. onCreateView inflates the
 * layout, finds the progress bar and builds the query, then calls loadPost to create the adapter.
 * onStart and onStop start and stop the adapter's listening, so the adapter must exist before
 * onStart, which holds because the fragment lifecycle runs onCreateView first.
 */
package com.pelsaria.clicktochat.Memes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.pelsaria.clicktochat.Quotes.Quotes_Model;
import com.pelsaria.clicktochat.R;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import java.util.ArrayList;
import java.util.List;

public class Memes extends Fragment {

     private RecyclerView recyclerView;
     private List<Quotes_Model> memesList;
     FirestoreAdapterMemes adapter;

     Query query;
     ProgressBar progressBar;

    public Memes() {
        // Required empty public constructor
    }

     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

         View view = inflater.inflate(R.layout.fragment_memes, container, false);
         recyclerView=view.findViewById(R.id.memes_recyclerView);
         memesList=new ArrayList<>();
         progressBar=new ProgressBar(getContext());
         progressBar=view.findViewById(R.id.progress_bar_memes);


         // Newest memes come first by the timestamp field; Firestore's orderBy leaves out
         // documents that lack that field.
         query = FirebaseFirestore.getInstance()
                 .collection("Memes")
                 .orderBy("timestamp", Query.Direction.DESCENDING);

         loadPost();

        return view;
     }

    public void loadPost(){
        // The first load asks for 12 documents and each later page for 12 more, which is about 6
        // rows per page in the two-column grid.
        final PagedList.Config config = new PagedList.Config.Builder()
                .setInitialLoadSizeHint(12)
                .setPageSize(12)
                .build();

        FirestorePagingOptions<Memes_Model> options = new FirestorePagingOptions.Builder<Memes_Model>()
                .setQuery(query, config, Memes_Model.class)
                .build();

        // The layout's progress bar is passed on so the adapter can show it while pages load.
        adapter = new FirestoreAdapterMemes(options,getContext(),progressBar);
        // Tells the RecyclerView that its own size does not change with the adapter's contents.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onStart() {
        super.onStart();
        adapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        adapter.stopListening();
    }
}

/*
 * Lists every row of the local word table: on creation it binds the list view, reads all words
 * through the application-wide database handler, copies them into an ArrayList and attaches an
 * adapter built from that copy.
 */
package com.evbera.main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.evbera.R;
import com.evbera.adapter.WordSummaryAdapter;
import com.evbera.helper.DatabaseHandler;
import com.evbera.model.GameModel;
import com.evbera.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class WordSummary_Activity extends AppCompatActivity {

    private ListView summaryListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.word_summary_layout);
        initViews();
        setUpListView();
    }

    private void initViews() {
        summaryListView = findViewById(R.id.word_summary_listview);
    }

    private void setUpListView() {
        Game_Application myApp = Game_Application.getInstance();
        // This reuses the handler held by the application object instead of opening a new
        // DatabaseHandler, as the start screen does.
        DatabaseHandler db = myApp.getDatabaseHandler();
        List<GameModel> wordList = db.getAllSimpleGameTable();
        ArrayList<GameModel> wordArrayList = new ArrayList<GameModel>();
        // The adapter takes an ArrayList, so the List returned by the query is copied into one; an
        // empty table yields an empty list view.
        wordArrayList.addAll(wordList);
        Logger.ErrorLog("Summary", "No of Words : " + wordArrayList.size());
        WordSummaryAdapter wordSummaryAdapter = new WordSummaryAdapter(this, wordArrayList);
        summaryListView.setAdapter(wordSummaryAdapter);
        wordSummaryAdapter.notifyDataSetChanged();
    }
}

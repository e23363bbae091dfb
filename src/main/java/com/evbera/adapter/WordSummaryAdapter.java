/*
 * Shows one row per GameModel with its stored statistics as plain text. The columns are the word,
 * pool id, completion time, correct attempts, isTimeUp value, total key strokes, sync flag and
 * last displayed time. Rows reuse their views through a holder stored in the view's tag, and the
 * adapter only reads the list it was given.
 */
package com.evbera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evbera.R;
import com.evbera.model.GameModel;

import java.util.ArrayList;

public class WordSummaryAdapter extends BaseAdapter {
    private ArrayList<GameModel> arrayList;
    private Context context;

    public WordSummaryAdapter(Context context, ArrayList<GameModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public GameModel getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        WordSummaryHolder viewHolder;
        // A new row inflates its layout once and stores its eight text views in the tag, so
        // recycled rows skip the findViewById lookups.
        if (view == null) {
            viewHolder = new WordSummaryHolder();
            view = inflater.inflate(R.layout.word_summary_row_item, viewGroup, false);
            viewHolder.wordId = view.findViewById(R.id.wordId);
            viewHolder.correctAttempt = view.findViewById(R.id.correctAttempt);
            viewHolder.isSync = view.findViewById(R.id.isSync);
            viewHolder.isGuessed = view.findViewById(R.id.isGuessed);
            viewHolder.lastDisplayedTime = view.findViewById(R.id.lastDisplayedTime);
            viewHolder.completionTime = view.findViewById(R.id.completionTime);
            viewHolder.keyStrokes = view.findViewById(R.id.keyStrokes);
            viewHolder.poolId = view.findViewById(R.id.poolId);
            view.setTag(viewHolder);
        } else {
            viewHolder = (WordSummaryHolder) view.getTag();
        }

        GameModel row_data = arrayList.get(i);
        // The field named wordId is filled with the word itself, not its id.
        viewHolder.wordId.setText(row_data.getWord());
        viewHolder.poolId.setText(row_data.getWordPoolId());
        viewHolder.completionTime.setText(row_data.getWordCompletionTime());
        // String.valueOf turns these values into text. Passing an int straight to setText would
        // pick the overload that treats it as a string resource id.
        viewHolder.correctAttempt.setText(String.valueOf(row_data.getCorrectAttempts()));
        // The view named isGuessed shows the model's isTimeUp value.
        viewHolder.isGuessed.setText(String.valueOf(row_data.getIsTimeUp()));
        viewHolder.keyStrokes.setText(row_data.getTotalKeyStrokes());
        viewHolder.isSync.setText(String.valueOf(row_data.getIsSynchronised()));
        viewHolder.lastDisplayedTime.setText(row_data.getLastDisplayedTime());

        return view;
    }

    private class WordSummaryHolder {
        TextView wordId;
        TextView correctAttempt;
        TextView isSync;
        TextView isGuessed;
        TextView lastDisplayedTime;
        TextView completionTime;
        TextView keyStrokes;
        TextView poolId;
    }
}

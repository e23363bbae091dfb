/*
 * Shows the words played in a game result, one row each, with the word's text and the first image
 * stored for its word id in the database. The adapter keeps a reference to the caller's list
 * rather than a copy, so removals made here also change that list. Tapping a row's remove icon
 * starts RemovedWordTask, but only for entries whose isTimeUp value is 0. The task shows a
 * progress dialog, then deletes the word's record in the background and raises its removal counter
 * up to a cap of 4. If a row was deleted, it drops the entry from the list and refreshes the view.
 */
package com.evbera.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbera.R;
import com.evbera.helper.DatabaseHandler;
import com.evbera.model.GameModel;
import com.evbera.utils.ImageUtils;

import java.util.ArrayList;

public class GameResult_Adapter extends BaseAdapter {
    private Context context;
    private DatabaseHandler db;
    private ArrayList<GameModel> arrayList;
    private final static String TAG = GameResult_Adapter.class.getSimpleName();

    public GameResult_Adapter(Context context, ArrayList<GameModel> arrayList, DatabaseHandler db) {
        this.context = context;
        this.arrayList = arrayList;
        this.db = db;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public GameModel getItem(int position) {
        return arrayList.get(position);
    }

    /**
     * Ids are list positions, so they shift whenever an entry is removed and are not stable ids.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        GameResultViewHolder viewHolder;
        if (view == null) {
            viewHolder = new GameResultViewHolder();
            view = inflater.inflate(R.layout.gameresult_customlayout, viewGroup, false);
            viewHolder.wordPlayed = view.findViewById(R.id.playedWord);
            viewHolder.wordImage = view.findViewById(R.id.word_image);
            viewHolder.removeWord = view.findViewById(R.id.remove_word);
            view.setTag(viewHolder);
        } else {
            viewHolder = (GameResultViewHolder) view.getTag();
        }

        viewHolder.wordPlayed.setText(arrayList.get(i).getWordsPlayed());
        // The blob lookup runs on every bind, keyed by the word id turned into a string.
        ArrayList<byte[]> imageArray = db.getAllBlobImages(String.valueOf(arrayList.get(i).getWordID()));

        // Only the first blob is shown. A word no longer in the game table, a null blob or bytes
        // that fail to decode fall back to ic_default, so a recycled row keeps no earlier image.
        if (imageArray != null && imageArray.size() > 0) {
            if (imageArray.get(0) != null) {
                byte[] imgByte = imageArray.get(0);
                Bitmap game_img = ImageUtils.convertByteToBitmap(imgByte);
                if (game_img != null) {
                    viewHolder.wordImage.setImageBitmap(game_img);
                } else {
                    viewHolder.wordImage.setImageResource(R.drawable.ic_default);
                }
            } else {
                viewHolder.wordImage.setImageResource(R.drawable.ic_default);
            }
        } else {
            viewHolder.wordImage.setImageResource(R.drawable.ic_default);
        }

        // The listener is set again on every bind, so a recycled row's icon acts on its current
        // index, not on the one it had before.
        viewHolder.removeWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entries with any other isTimeUp value ignore the tap.
                if (arrayList.get(i).getIsTimeUp() == 0) {
                    new RemovedWordTask(i).execute();
                }
            }
        });

        return view;
    }

    private class GameResultViewHolder {
        TextView wordPlayed;
        ImageView wordImage;
        ImageView removeWord;
    }

    /**
     * The result passed to onPostExecute is the number of rows the database delete reported.
     */
    private class RemovedWordTask extends AsyncTask<Void, Void, Integer> {
        private ProgressDialog pd;
        private int position;
        private GameModel word;

        RemovedWordTask(int position) {
            this.position = position;
            // The entry is read here, on the UI thread, while the index still matches the list the
            // row was bound from.
            this.word = arrayList.get(position);
            Log.e("Position", position + "");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setMessage(context.getResources().getString(R.string.please_wait));
            // The back key can dismiss the dialog, but a touch outside it cannot.
            pd.setCancelable(true);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // If nothing was deleted, the counter is left alone and onPostExecute keeps the entry
            // in the list.
            int deletedRows = db.deleteTimeUpWord(word.getWordID());
            if (deletedRows > 0) {
                int count = db.getRemovedWordCount(word.getWordID());
                Log.e("Removed Counter Before", count + "");
                // The counter stops at 4. A stored 3 becomes 4 and is written back; a stored 4 is
                // left unchanged and not written.
                if (count < 4) {
                    ++count;
                    Log.e("Removed Counter After", count + "");
                    db.updateRemovedWordCounter(word.getWordID(), count);
                }
            }
            return deletedRows;
        }

        @Override
        protected void onPostExecute(Integer deletedRows) {
            super.onPostExecute(deletedRows);
            // Removal is by the word captured when the task was created, so an earlier removal
            // that shifted the list meanwhile does not change which entry goes.
            if (deletedRows > 0) {
                arrayList.remove(word);
                notifyDataSetChanged();
            }
            // The dialog is dismissed only if it is still showing, because the user may already
            // have closed it with the back key.
            if (pd.isShowing()) {
                pd.dismiss();
            }
        }
    }
}

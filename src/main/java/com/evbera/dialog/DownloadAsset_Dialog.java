/*
 * Shows a dialog with no title that offers to download assets now or later. The constructor keeps
 * the context. onCreate inflates the layout, looks up the views and routes both buttons to this
 * class's onClick. Choosing download builds a DownloadTask with the kept context and then
 * dismisses the dialog. Choosing later only dismisses it.
 */
package com.evbera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.evbera.R;
import com.evbera.json_parser.DownloadTask;

public class DownloadAsset_Dialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "Download Asset Dialog";

    private AppCompatTextView assets_count, assets_size, asset_percent;
    private Context context;
    private AppCompatButton download_all_assets_button, later_button;
    private ProgressBar asset_progress_bar;

    public DownloadAsset_Dialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView. Android throws if content has
        // already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.download_assets_dialog);

        findViews();
        implementClickListeners();
    }

    private void findViews() {
        assets_count = findViewById(R.id.download_image_asset_count);
        assets_size = findViewById(R.id.download_image_asset_size);
        asset_percent = findViewById(R.id.download_assets_percent);
        asset_progress_bar = findViewById(R.id.download_asset_progress_bar);
        // The download button has the id cancel_download_asset_button. Its layout label is
        // replaced with the download-all string two lines below.
        download_all_assets_button = findViewById(R.id.cancel_download_asset_button);
        later_button = findViewById(R.id.later_download_asset_button);
        download_all_assets_button.setText(context.getResources().getString(R.string.download_all_assets));
    }

    private void implementClickListeners() {
        later_button.setOnClickListener(this);
        download_all_assets_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.cancel_download_asset_button:
                // The new DownloadTask is not stored, and nothing here calls it after
                // construction. The dialog closes right away.
                new DownloadTask(context);
                dismiss();
                break;

            case R.id.later_download_asset_button:
                dismiss();
                break;
        }
    }


}

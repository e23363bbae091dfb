/*
 * Shows a list of setting titles, each with a switch whose state comes from the saved settings
 * list, read by row index. Rows 0 to 3 are tied to background music, game sound, vibration and
 * notification, both for reading and for writing back. A "GAME" header and divider appear above
 * row 0 and a "NOTIFICATION" header above row 3. Toggling a switch saves the new value through the
 * preferences manager at once.
 */
package com.evbera.adapter;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evbera.R;
import com.evbera.preference_manager.SharedPreferences_Manager;

import java.util.ArrayList;

public class Settings_Adapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> arrayList;

    public Settings_Adapter(Context context, ArrayList<String> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return arrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new manager for the "GameSharedPreferences" store is made on every bind. It is final
        // because the switch listener below uses it.
        final SharedPreferences_Manager sharedPreferences_manager = new SharedPreferences_Manager(context, "GameSharedPreferences");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SettingsViewHolder viewHolder;

        if (view == null) {
            viewHolder = new SettingsViewHolder();
            view = inflater.inflate(R.layout.settings_custom_layout, viewGroup, false);
            viewHolder.settingsTitle = view.findViewById(R.id.settings_title);
            viewHolder.settingsChecked = view.findViewById(R.id.settings_switch);
            viewHolder.headerTitle = view.findViewById(R.id.setting_header_title);
            viewHolder.divider = view.findViewById(R.id.setting_divider);
            view.setTag(viewHolder);
        } else {
            viewHolder = (SettingsViewHolder) view.getTag();
        }
        viewHolder.settingsTitle.setText(arrayList.get(i));

        // The saved list is read by row index, so it must hold an entry for each of rows 0 to 3
        // that is shown.
        ArrayList<Boolean> arrayBoolean = sharedPreferences_manager.getSavedSettings();
        // A recycled row still holds its former index's listener, which setChecked below would fire.
        viewHolder.settingsChecked.setOnCheckedChangeListener(null);

        // With no saved settings, the switch and header views stay as the inflated layout or the
        // recycled row left them.
        if (arrayBoolean != null && arrayBoolean.size() > 0) {

            if (i == 0) {
                viewHolder.settingsChecked.setChecked(arrayBoolean.get(0));
            }
            if (i == 1) {
                viewHolder.settingsChecked.setChecked(arrayBoolean.get(1));
            }
            if (i == 2) {
                viewHolder.settingsChecked.setChecked(arrayBoolean.get(2));
            }
            if (i == 3) {
                viewHolder.settingsChecked.setChecked(arrayBoolean.get(3));
            }
            // Header visibility is reset on every bind. Without the GONE branch, a recycled row 0
            // or 3 reused for row 1 or 2 would still show its header.
            if (i == 0) {
                viewHolder.headerTitle.setVisibility(View.VISIBLE);
                viewHolder.headerTitle.setText("GAME");
                viewHolder.divider.setVisibility(View.VISIBLE);
            } else if (i == 3) {
                viewHolder.headerTitle.setText("NOTIFICATION");
                viewHolder.headerTitle.setVisibility(View.VISIBLE);
                viewHolder.divider.setVisibility(View.VISIBLE);
            } else {
                viewHolder.headerTitle.setVisibility(View.GONE);
                viewHolder.divider.setVisibility(View.GONE);
            }
        }

        // The listener is attached only after setChecked, so putting the saved state on the switch
        // does not save it again.
        viewHolder.settingsChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Positions beyond 3 match no branch, so their switches change no stored setting.
                if (i == 0) {
                    sharedPreferences_manager.updateBackgroundMusic(isChecked);
                } else if (i == 1) {
                    sharedPreferences_manager.updateGameSound(isChecked);
                } else if (i == 2) {
                    sharedPreferences_manager.updateVibration(isChecked);
                } else if (i == 3) {
                    sharedPreferences_manager.updateNotification(isChecked);
                }
                Log.e("Selected setting", " - " + i);
            }
        });

        return view;
    }

    private class SettingsViewHolder {
        TextView settingsTitle, headerTitle;
        SwitchCompat settingsChecked;
        View divider;
    }
}

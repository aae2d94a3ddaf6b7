/*
 * Lists the writable storage paths from MaktabaUtils in single-choice mode. Tapping a path passes
 * it to SettingsActivity.setStorageLocation, shows a confirmation toast and closes the dialog.
 * setData has to run before the dialog is shown, because it supplies both the paths and the
 * activity that onCreateView uses.
 */
package org.alratro.maktabaahmadiamuslima.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import org.alratro.maktabaahmadiamuslima.MaktabaUtils;
import org.alratro.maktabaahmadiamuslima.R;
import org.alratro.maktabaahmadiamuslima.SettingsActivity;

public class StorageLocationDialog extends DialogFragment {
	/**
	 * Paths read once in setData; they are not refreshed while the dialog is open.
	 */
	private List<String> data;
	public SettingsActivity activity;
    public ListView lvStorageLoc;


    public StorageLocationDialog() {
        // Empty constructor required for DialogFragment
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_view_storage, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The application context is captured as final so the click listener can build the toast.
        final Context context = this.activity.getApplicationContext();
        this.lvStorageLoc = (ListView) view.findViewById(R.id.lv_storage_locations);

        // Each row shows a path string with the list_black_text row layout.
        this.lvStorageLoc.setAdapter(new ArrayAdapter(context,
            R.layout.list_black_text, this.data));

        this.lvStorageLoc.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        this.lvStorageLoc.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The item at the tapped position is the path string taken from data.
                StorageLocationDialog.this.activity.setStorageLocation((String) StorageLocationDialog.this.lvStorageLoc.getItemAtPosition(position));
                Toast.makeText(context, R.string.action_storage_changed,
                    Toast.LENGTH_LONG).show();
                StorageLocationDialog.this.getDialog().dismiss();
            }
        });

        return view;
    }

    public void setData(SettingsActivity activity) {
        // Requires a non-null activity; the paths are read at this call, not when the dialog
        // opens.
        this.data = MaktabaUtils.getWritablePaths(activity.getApplicationContext());

        this.activity = activity;
    }

}

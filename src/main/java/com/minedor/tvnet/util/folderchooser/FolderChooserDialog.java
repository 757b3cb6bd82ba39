/*
 * Shows a folder browser inside an AlertDialog. onCreateDialog reads the arguments set by
 * newInstance, picks the start folder and fills the list through showFolder, which each row click
 * also calls. This keeps currentFolder and the entries list in step with what is shown. The
 * positive button reports the absolute path of currentFolder; the negative button, and cancelling
 * by back press or an outside touch, report onCancel. The listener lives only in a field, not in
 * the arguments.
 */
package com.minedor.tvnet.util.folderchooser;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.minedor.tvnet.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the user browse the folders of the device and pick one; reports its absolute path. It opens
 * at initialPath, or when that is not a folder at defaultFolderName under external storage
 * (created if missing). Hidden folders are listed only when showHidden is true.
 */
public class FolderChooserDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    public interface OnFolderSelectedListener {
        void onCancel();

        void onFolderSelected(@NonNull String path);
    }

    private static final String ARG_DEFAULT_FOLDER_NAME = "default_folder_name";
    private static final String ARG_INITIAL_PATH = "initial_path";
    private static final String ARG_SHOW_HIDDEN = "show_hidden";

    private OnFolderSelectedListener listener;
    private File currentFolder;
    /**
     * entries holds the File for each adapter row, in the same order, so onItemClick can index it
     * by the clicked position.
     */
    private List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;
    private boolean showHidden;

    public static FolderChooserDialog newInstance(String defaultFolderName, String initialPath, boolean showHidden) {
        FolderChooserDialog dialog = new FolderChooserDialog();
        Bundle args = new Bundle();
        args.putString(ARG_DEFAULT_FOLDER_NAME, defaultFolderName);
        args.putString(ARG_INITIAL_PATH, initialPath);
        args.putBoolean(ARG_SHOW_HIDDEN, showHidden);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnFolderSelectedListener(OnFolderSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        showHidden = args.getBoolean(ARG_SHOW_HIDDEN);
        String initialPath = args.getString(ARG_INITIAL_PATH);
        // A null or empty initialPath, or one that is not an existing directory, falls through to
        // the default folder.
        File folder = TextUtils.isEmpty(initialPath) ? null : new File(initialPath);
        if (folder == null || !folder.isDirectory()) {
            folder = new File(Environment.getExternalStorageDirectory(), args.getString(ARG_DEFAULT_FOLDER_NAME));
            // If the default folder neither exists nor can be created, the external storage root
            // is used instead.
            if (!folder.isDirectory() && !folder.mkdirs()) {
                folder = Environment.getExternalStorageDirectory();
            }
        }

        // Null root because the view is handed to the AlertDialog builder rather than attached
        // here.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.folder_chooser_dialog, null);
        pathView = (TextView) view.findViewById(R.id.folder_chooser_path_tv);
        ListView listView = (ListView) view.findViewById(R.id.folder_chooser_lv);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Must run after adapter and pathView are set, since showFolder writes to both.
        showFolder(folder);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.folder_chooser_title)
                .setView(view)
                .setPositiveButton(R.string.folder_chooser_select, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reports the folder whose contents are shown; clicking a row only
                        // navigates into it, it does not choose it.
                        if (listener != null) {
                            listener.onFolderSelected(currentFolder.getAbsolutePath());
                        }
                    }
                })
                .setNegativeButton(R.string.folder_chooser_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .create();
    }

    /**
     * Covers dismissal by back press or a touch outside, which the button handlers do not see.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The first row may be the parent "..", so clicking it moves one level up.
        showFolder(entries.get(position));
    }

    /**
     * Lists the parent (as "..") and the subfolders of folder, sorted by name.
     */
    private void showFolder(File folder) {
        currentFolder = folder;
        pathView.setText(folder.getAbsolutePath());
        entries.clear();
        adapter.clear();
        // A ".." row appears only when a parent exists and can be read; at the filesystem root
        // getParentFile is null.
        File parentFolder = folder.getParentFile();
        if (parentFolder != null && parentFolder.canRead()) {
            entries.add(parentFolder);
            adapter.add("..");
        }
        // listFiles returns null when the folder cannot be read, leaving only the ".." row, if
        // there is one.
        File[] children = folder.listFiles();
        if (children != null) {
            // All children share one parent, so sorting the Files by path orders them by name.
            Arrays.sort(children);
            for (File child : children) {
                // Plain files are skipped, and names starting with a dot are skipped unless
                // showHidden is true.
                if (child.isDirectory() && (showHidden || !child.getName().startsWith("."))) {
                    entries.add(child);
                    adapter.add(child.getName());
                }
            }
        }
    }
}

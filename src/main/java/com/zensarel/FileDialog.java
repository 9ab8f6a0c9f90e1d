/*
 * A list activity for browsing the file system below a root path. It returns a chosen file or
 * directory, or a new file name, in the "RESULT_PATH" extra of the launching intent. onCreate
 * reads options from intent extras, wires the buttons and calls listDirectory, which rebuilds
 * index-aligned lists of full paths (pathFileList) and row data (fileEntries). Row clicks index
 * into pathFileList to descend or select, and back presses climb through parentPath.
 * scrollPositions remembers the clicked row per directory, so climbing back up restores the
 * scroll.
 */
package com.zensarel;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.FileAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class FileDialog extends ListActivity {

    /**
     * Selection mode used when the intent has no "SELECTION_MODE". Only mode 1 changes behaviour,
     * by hiding the New button.
     */
    public static final int DEFAULT_MODE = 0;

    public TextView pathView;
    public Button selectButton;
    public LinearLayout selectLayout;
    public LinearLayout createLayout;
    public InputMethodManager inputManager;
    /**
     * Parent of the directory last listed below the root. listDirectory leaves it unchanged when
     * it lists the root itself.
     */
    public String parentPath;
    public String rootPath;
    public String currentPath;
    public String selectLabel;
    public int selectionMode;
    /**
     * Suffixes matched case-insensitively against file names; null lets every file through.
     */
    public String[] formatFilter;
    public boolean canSelectDir;
    public boolean showFiles;
    /**
     * Path returned by Select. While it is null, Select does not finish the activity.
     */
    public File selectedFile;
    /**
     * Maps a directory path to the row position clicked in it, written just before descending.
     */
    public HashMap<String, Integer> scrollPositions;
    public ArrayList<HashMap<String, Object>> fileEntries;
    public EditText fileNameEdit;
    /**
     * Full path for each list row, in the same order as fileEntries, so a row position from
     * onListItemClick resolves to its path.
     */
    public List<String> pathFileList;
    public Typeface typeface;

    /**
     * These defaults hold only until onCreate overwrites them from the intent. showFiles starts
     * false here, but onCreate defaults it to true.
     */
    public FileDialog() {
        pathFileList = null;
        selectLayout = null;
        createLayout = null;
        inputManager = null;
        parentPath = "";
        rootPath = "/";
        currentPath = "/";
        selectLabel = "Select";
        selectionMode = 0;
        formatFilter = null;
        canSelectDir = false;
        showFiles = false;
        scrollPositions = new HashMap<>();
    }

    public final void listDirectory(String str) {
        int newPathLength = str.length();
        int currentPathLength = currentPath.length();
        // A shorter new path is taken as a move up, e.g. from /sdcard/Music to /sdcard. Only then
        // is a saved scroll position restored.
        boolean isGoingUp = newPathLength < currentPathLength;
        // Read before parentPath is reassigned below, so it fetches the position saved while the
        // old parent was listed. That parent is the directory being returned to when moving up.
        Integer savedPosition = scrollPositions.get(parentPath);
        currentPath = str;
        ArrayList<String> fileList = new ArrayList<>();
        pathFileList = new ArrayList<>();
        fileEntries = new ArrayList<>();
        File dir = new File(currentPath);
        File[] files = dir.listFiles();
        // listFiles returns null for a path that is not a listable directory, and the listing then
        // falls back to the root.
        if (files == null) {
            currentPath = rootPath;
            dir = new File(currentPath);
            files = dir.listFiles();
        }
        pathView.setText(currentPath);
        // Below the root, the first two rows lead to rootPath and to the parent directory, so real
        // entries start at row 2.
        if (!currentPath.equals(rootPath)) {
            fileList.add(rootPath);
            addEntry(rootPath, R.drawable.folder, "");
            pathFileList.add(rootPath);
            fileList.add("../");
            addEntry("../", R.drawable.folder, "");
            pathFileList.add(dir.getParent());
            parentPath = dir.getParent();
        }
        // TreeMaps sort names in String order, which is case-sensitive, so "Zeta" sorts before
        // "alpha". Directories are collected apart from files so that they are listed first.
        TreeMap<String, String> dirMap = new TreeMap<>();
        TreeMap<String, String> dirPathMap = new TreeMap<>();
        TreeMap<String, String> fileMap = new TreeMap<>();
        TreeMap<String, String> fileByPathMap = new TreeMap<>();
        for (File f : files) {
            if (f.isDirectory()) {
                String dirname = f.getName();
                dirMap.put(dirname, dirname);
                dirPathMap.put(dirname, f.getPath());
            } else if (showFiles) {
                String filename = f.getName();
                String lowercaseFilename = filename.toLowerCase();
                if (formatFilter == null) {
                    fileMap.put(filename, filename);
                    fileByPathMap.put(filename, f.getPath());
                } else {
                    boolean allowed = false;
                    for (int i = 0; i < formatFilter.length; ++i) {
                        String format = formatFilter[i];
                        // For example, the filter ".mp3" admits "Song.MP3" but not "song.mp3.txt".
                        if (lowercaseFilename.endsWith(format.toLowerCase())) {
                            allowed = true;
                            break;
                        }
                    }
                    if (allowed) {
                        fileMap.put(filename, filename);
                        fileByPathMap.put(filename, f.getPath());
                    }
                }
            }
        }
        fileList.addAll(dirMap.tailMap("").values());
        fileList.addAll(fileMap.tailMap("").values());
        // Paths are appended in the same sorted order as the names, keeping pathFileList aligned
        // with the rows added below.
        pathFileList.addAll(dirPathMap.tailMap("").values());
        pathFileList.addAll(fileByPathMap.tailMap("").values());
        FileAdapter fileArrayAdapter = new FileAdapter(this, this, fileEntries, R.layout.file_dialog_row,
                new String[]{"key", "image", "fsize"},
                new int[]{R.id.fdrowtext, R.id.fdrowimage, R.id.fdrow_fsize});
        // Rows are added after the adapter is built, directories before files, in the same order
        // used for pathFileList.
        for (String dirname : dirMap.tailMap("").values()) {
            addEntry(dirname, R.drawable.folder, "");
        }
        for (String fname : fileMap.tailMap("").values()) {
            // Size is read through currentPath plus the name. After a fallback, currentPath is the
            // root, which is the directory actually listed.
            long size = new File(currentPath + File.separator + fname).length();
            String fsize;
            int s = 1024;
            // Sizes under 1024 are shown in bytes. Larger sizes use the power of 1024 taken from
            // the logarithm: for example, 1536 bytes gives exp 1, prefix "Ki" and "1.5 KiB".
            if (size < s) {
                fsize = size + " B";
            } else {
                double sized = size;
                int exp = (int) (Math.log(sized) / Math.log(s));
                String pre = "KMGTPE".charAt(exp - 1) + "i";
                // String.format uses the default locale, so the decimal separator may be a comma.
                fsize = String.format("%.1f %sB", sized / Math.pow(s, exp), pre);
            }
            addEntry(fname, R.drawable.file, fsize);
        }
        fileArrayAdapter.notifyDataSetChanged();
        setListAdapter(fileArrayAdapter);
        // Restored only when moving up and a position was saved for that directory; descending
        // starts at the top.
        if (savedPosition != null && isGoingUp) {
            getListView().setSelection(savedPosition);
        }
    }

    /**
     * The map keys must match the "key", "image" and "fsize" names given to the FileAdapter in
     * listDirectory.
     */
    public final void addEntry(String key, int imageId, String size) {
        HashMap<String, Object> item = new HashMap<>();
        item.put("key", key);
        item.put("image", imageId);
        item.put("fsize", size);
        fileEntries.add(item);
    }

    /**
     * Any new selection must re-enable the Select button.
     */
    public final void showSelectPanel(View view) {
        createLayout.setVisibility(View.GONE);
        selectLayout.setVisibility(View.VISIBLE);
        // Hides the keyboard using the window token of the passed view, so any view attached to
        // this window will do.
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        selectButton.setEnabled(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to RESULT_CANCELED so leaving without choosing reports a cancel.
        setResult(RESULT_CANCELED, getIntent());
        setContentView(R.layout.file_dialog_main);
        pathView = (TextView) findViewById(R.id.path);
        fileNameEdit = (EditText) findViewById(R.id.fdEditTextFile);
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        pathView.setTypeface(typeface);
        selectButton = (Button) findViewById(R.id.fdButtonSelect);
        selectButton.setEnabled(false);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedFile != null) {
                    getIntent().putExtra("RESULT_PATH", selectedFile.getPath());
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
            }
        });
        final Button newButton = (Button) findViewById(R.id.fdButtonNew);
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the create panel with an empty, focused name field and a disabled
                // Select, leaving Create as the way to finish from here.
                createLayout.setVisibility(View.VISIBLE);
                selectLayout.setVisibility(View.GONE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                selectButton.setEnabled(false);
                fileNameEdit.setText("");
                fileNameEdit.requestFocus();
            }
        });

        // The root is read from the extra named "/" and falls back to "/" when that extra is
        // absent.
        rootPath = getIntent().getStringExtra("/");
        if (rootPath == null) {
            rootPath = "/";
        }

        selectionMode = getIntent().getIntExtra("SELECTION_MODE", DEFAULT_MODE);
        formatFilter = getIntent().getStringArrayExtra("FORMAT_FILTER");
        canSelectDir = getIntent().getBooleanExtra("CAN_SELECT_DIR", false);
        // Unlike the constructor's default, files are shown unless the intent sets "SHOW_FILES" to
        // false.
        showFiles = getIntent().getBooleanExtra("SHOW_FILES", true);

        // The button label comes from the extra named "Select", with "Select" as the fallback.
        selectLabel = getIntent().getStringExtra("Select");
        if (selectLabel == null) {
            selectLabel = "Select";
        }

        // Mode 1 removes the New button, so only existing entries can be returned.
        if (selectionMode == 1) {
            newButton.setEnabled(false);
            newButton.setVisibility(View.GONE);
        }

        selectLayout = (LinearLayout) findViewById(R.id.fdLinearLayoutSelect);
        createLayout = (LinearLayout) findViewById(R.id.fdLinearLayoutCreate);
        createLayout.setVisibility(View.GONE);
        final Button cancelButton = (Button) findViewById(R.id.fdButtonCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectPanel(v);
            }
        });
        selectButton = (Button) findViewById(R.id.fdButtonSelect);
        selectButton.setText(selectLabel);
        selectButton.setTypeface(typeface, Typeface.BOLD);

        final Button createButton = (Button) findViewById(R.id.fdButtonCreate);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name is ignored. Otherwise the result is currentPath, a slash and the
                // typed name.
                if (fileNameEdit.getText().length() > 0) {
                    getIntent().putExtra("RESULT_PATH", currentPath + "/" + fileNameEdit.getText());
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
            }
        });

        String startPath = getIntent().getStringExtra("START_PATH");
        startPath = startPath != null ? startPath : rootPath;
        // When directories can be chosen, the start path is selected up front so that Select works
        // before any click.
        if (canSelectDir) {
            selectedFile = new File(startPath);
            selectButton.setEnabled(true);
        }
        listDirectory(startPath);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Every back press disables Select, because it either leaves the create panel or
            // changes the listed directory.
            selectButton.setEnabled(false);
            // Back first closes the create panel, then climbs one level. Only at the root does it
            // fall through to the default back handling, which closes the activity.
            if (createLayout.getVisibility() == View.VISIBLE) {
                createLayout.setVisibility(View.GONE);
                selectLayout.setVisibility(View.VISIBLE);
            } else if (currentPath.equals(rootPath)) {
                return super.onKeyDown(keyCode, event);
            } else {
                listDirectory(parentPath);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // position indexes pathFileList directly, which works because that list holds one path per
        // row in display order.
        File selection = new File(pathFileList.get(position));
        // Resets to the select panel with Select disabled; the branches below re-enable it where a
        // selection is made.
        showSelectPanel(view);
        if (selection.isDirectory()) {
            selectButton.setEnabled(false);
            // An unreadable directory only shows an alert; the current listing and selection stay
            // as they were.
            if (!selection.canRead()) {
                new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher)
                        .setTitle("[" + selection.getName() + "] " +
                                getText(R.string.cant_read_folder))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                return;
            }
            // Saved under the directory being left, so climbing back to it restores this row.
            scrollPositions.put(currentPath, position);
            listDirectory(pathFileList.get(position));
            // The directory becomes the selection only when directories may be chosen; otherwise
            // Select stays disabled.
            if (!canSelectDir) {
                return;
            }
            selectedFile = selection;
            view.setSelected(true);
        } else {
            // Only the rows currently on screen are reset to white before the clicked file row is
            // marked grey.
            int childCount = listView.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                listView.getChildAt(i).setBackgroundColor(Color.WHITE);
            }
            selectedFile = selection;
            view.setSelected(true);
            view.setBackgroundColor(Color.GRAY);
        }
        // Reached only for a file or a selectable directory, so Select can now return
        // selectedFile.
        selectButton.setEnabled(true);
    }
}

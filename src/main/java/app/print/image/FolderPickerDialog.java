/*
 * Lets the user browse storage folders in a dialog and pick one, and separately offers a
 * single-choice dialog for picking a category. show() loads the stored set of visited paths, lists
 * the start folder's subfolders with listFolders and binds them through FolderAdapter; row 0 of
 * every listing is a fixed label that acts as the up row. Tapping a row moves currentPath up
 * through getParentDir or down into the tapped folder and records it in history. The positive
 * button hands currentPath to the PathListener and saves history back to preferences. entries,
 * currentPath and history are shared by the adapter, the row listener and the buttons, so show()
 * must set them before any of those runs.
 */
package app.print.image;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.leanplum.fcm.R;

import app.storage.AppPaths;
import app.menu.CategoryMenu;
import app.printer.dialog.AlertDialogBuilder;
import app.util.EventLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FolderPickerDialog {

    public interface PathListener {
        void onPathSelected(String path);
    }


    public interface CategoryListener {
        void onCategorySelected(int category);
    }

    public Context context = null;
    /**
     * Folder currently shown. show() trims its trailing slash except at the root, so getParentDir
     * and the path label see "/a/b" rather than "/a/b/".
     */
    public String currentPath = null;
    /**
     * Rows of the list: index 0 holds the up-row label and the rest are folder paths in sorted
     * order, as built by listFolders.
     */
    public List<String> entries = new ArrayList<>();
    public TextView pathView = null;
    public PathListener pathListener = null;
    public AlertDialog categoryDialog = null;
    public AlertDialog folderDialog = null;
    /**
     * Folders the user has opened. They are used to rebuild subfolder lists for folders that
     * cannot be read, and are written back to preferences on confirm.
     */
    public Set<String> history = null;
    public CategoryMenu categoryModel = null;


    /**
     * The category value only feeds CategoryMenu, which backs showCategoryDialog; the folder
     * browser does not use it.
     */
    public FolderPickerDialog(@NonNull Context context, int category) {
        this.context = context;
        this.categoryModel = new CategoryMenu(category);
    }

    /**
     * Reads the outer entries field on every call, so assigning a new list and calling
     * notifyDataSetChanged is enough to refresh the rows.
     */
    public class FolderAdapter extends BaseAdapter {
        public LayoutInflater inflater = null;

        public FolderAdapter() {
            inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            if (entries != null) {
                return entries.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is just its position, since rows are looked up by index in entries.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (entries == null) {
                return null;
            }
            if (entries.size() <= position) {
                return null;
            }
            View view = convertView;
            FolderViewHolder holder;
            // Only a freshly inflated row gets a new holder; recycled rows reuse the holder stored
            // in their tag.
            if (view == null) {
                view = inflater.inflate(2131493067, null);
                holder = new FolderViewHolder();
                holder.icon = view.findViewById(R.id.image);
                holder.label = view.findViewById(R.id.label);
                view.setTag(holder);
            }
            holder = (FolderViewHolder) view.getTag();

            try {
                // The label is the last path segment: for example "/storage/emulated/0/DCIM" shows
                // "DCIM".
                String[] elements = entries.get(position).split("/");
                holder.label.setText(elements[elements.length - 1]);
                // Row 0 is the up row and gets its own icon; every folder row shares the other
                // icon.
                if (position == 0) {
                    holder.icon.setImageResource(2131231008);
                } else {
                    holder.icon.setImageResource(2131231009);
                }
            } catch (Exception e) {
                e.toString();
            }
            return view;
        }
    }

    public static class FolderViewHolder {
        public ImageView icon;
        public TextView label;
    }

    /**
     * Shows the category labels as a single-choice list with the saved category preselected.
     * Choosing one reports its type to the listener and dismisses the dialog. A RuntimeException
     * is thrown when there are no categories or when the saved type matches none of them.
     */
    public void showCategoryDialog(CategoryListener categoryListener) {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(context);
        dialogBuilder.setTitle(context.getString(2131821023));
        ArrayList<String> values = new ArrayList<>();
        for (CategoryMenu.Category item : this.categoryModel.categories) {
            values.add(item.label);
        }
        if (0 != values.size()) {
            final ArrayList<String> finalArray = values;
            // Generate categorylist into listMenu
            final String[] listMenu = new String[finalArray.size()];
            values.toArray(listMenu);
            int category = this.categoryModel.getSavedCategory();
            int count = this.categoryModel.categories.size();
            int index;
            // Linear search for the position of the saved type; index ends at count when none
            // matches. For example, types [1, 4, 7] with saved type 4 stop at index 1.
            for(index = 0; index < count && this.categoryModel.categories.get(index).type != category; ++index) {
            }
            if (count != index) {
                this.categoryDialog = dialogBuilder.setSingleChoiceItems(listMenu, index, new DialogInterface.OnClickListener() {
                        // listMenu was built in list order, so the clicked index maps back to the
                        // category at the same position.
                        public void onClick(DialogInterface dialogInterface, int index) {
                            CategoryMenu model = FolderPickerDialog.this.categoryModel;
                            if (model.categories.size() > index) {
                                categoryListener.onCategorySelected(model.categories.get(index).type);
                                dialogInterface.dismiss();
                            } else {
                                throw new RuntimeException("Invalid index for category");
                            }
                        }
                    }).setNegativeButton(2131821155, null).show();
            } else {
                throw new RuntimeException("Invalid category for index");
            }
        } else {
           throw  new RuntimeException("");
        }
    }

    /**
     * Treats a path as hidden when it is null, listed in AppPaths.excludedPaths, or contains a
     * segment starting with a dot after the first character, as in "/sdcard/.thumbnails".
     */
    public final boolean isHiddenPath(String path) {
        if (path == null) {
            return true;
        }
        if (AppPaths.excludedPaths.contains(path)) {
            return true;
        }
        if (path.indexOf("/.") > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when no File in openList already has exactly addPath as its path and
     * addPath is not hidden. This way several history entries under the same folder collapse into
     * one row.
     */
    public final boolean shouldAddFolder(@NonNull ArrayList<File> openList, @NonNull String addPath) {
        int index;
        for (index = 0; index < openList.size(); index++) {
            if (addPath.equals(openList.get(index).getPath())) {
                break;
            }
        }
        if (index == openList.size() && !isHiddenPath(addPath)) {
            return true;
        }
        return false;
    }

    @Nullable
    public final List<String> listFolders(String path) {
        // Local alias of this; context.context further down is the dialog's Context.
        FolderPickerDialog context = this;
        File folder = new File(path);
        ArrayList<File> dirs = new ArrayList<>();
        boolean accessDenied;
        try {
            dirs.clear();
            if (!folder.canRead()) {
                // Unreadable folder: offer the sub folders known from the history instead
                String[] parts;
                StringBuilder builder;
                // At the root each history path contributes its first segment, so
                // "/storage/emulated/0/DCIM" adds "/storage".
                if ("/".equals(path)) {
                    for (String hpath : history) {
                        parts = hpath.split("/");
                        if (parts.length >= 2) {
                            builder = new StringBuilder();
                            builder.append("/");
                            builder.append(parts[1]);
                            String addPath = builder.toString();
                            if (shouldAddFolder(dirs, addPath)) {
                                dirs.add(new File(addPath));
                            }
                        }
                    }
                } else {
                    // Below the root, history paths under this folder contribute their next
                    // segment. With path "/storage" and history entry "/storage/emulated/0", the
                    // remainder "emulated/0" yields "/storage/emulated".
                    String prefix = path.endsWith("/") ? path : path + "/";
                    for (String hpath : history) {
                        if (hpath.startsWith(prefix)) {
                            hpath = hpath.substring(prefix.length());
                            // A history entry equal to the prefix itself leaves an empty remainder
                            // and adds nothing.
                            if (!"".equals(hpath)) {
                                parts = hpath.split("/");
                                builder = new StringBuilder();
                                builder.append(path);
                                builder.append("/");
                                builder.append(parts[0]);
                                hpath = builder.toString();
                                if (shouldAddFolder(dirs, hpath)) {
                                    dirs.add(new File(hpath));
                                }
                            }
                        }
                    }
                }
                // Marks the listing as coming from history, so an access-denied event is logged
                // once the rows are built.
                accessDenied = true;
            } else {
                File[] files = folder.listFiles();

                // listFiles returns null on an I/O error; throwing sends control to the catch, so
                // the method returns null.
                if (files == null) {
                    throw new Exception();
                }

                for (File file : files) {
                    if (!context.isHiddenPath(file.getPath()) && file.isDirectory()) {
                        dirs.add(file);
                    }
                }
                accessDenied = false;
            }

            // NOTE: - Sort in alphabetical order
            Collections.sort(dirs, new Comparator() {
                public int compare(Object obj,Object other)
                {
                    File f1 = (File) obj;
                    File f2 = (File) other;
                    Configuration config;
                    Locale loc;
                    try {
                        config = FolderPickerDialog.this.context.getResources().getConfiguration();
                    }catch(NullPointerException e) {
                        loc = Locale.getDefault();
                        return f1.getName().toLowerCase(loc).compareTo(f2.getName().toLowerCase(loc));
                    }

                    // Android N introduced a locale list whose first entry is the primary locale;
                    // older versions expose a single locale field.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        loc = config.getLocales().get(0);
                    } else {
                        loc = config.locale;
                    }
                    return f1.getName().toLowerCase(loc)
                            .compareTo(f2.getName().toLowerCase(loc));
                }
            });
        } catch (Exception exception) {
            return null;
        }

        List<String> fileList = new ArrayList<>();

        for (File dir : dirs) {
            fileList.add(dir.getPath());
        }
        // An unreadable folder with nothing from history gives null, which callers treat as not
        // openable. A readable but empty folder still returns a list holding just the up row.
        if (fileList.size() == 0 && !folder.canRead()) {
            return null;
        }
        // The label is inserted after sorting so it stays at index 0, which the adapter icon and
        // the row listener both treat as the up row.
        fileList.add(0, context.context.getString(2131821016));
        if (accessDenied) {
            EventLogger.logCurrentPrinterEvent("SDAccessDeniedFolder", 1);
        }
        return fileList;
    }

    // Parent folder of the given path: "/" for top level folders, "" when there is none
    private String getParentDir(String path) {
        if (path != null) {
            try {
                if (!path.equals("") && !path.equals("/")) {
                    String trimmed = path;
                    // The trailing slash is dropped first, so "/a/b/" and "/a/b" both give "/a".
                    if (path.substring(path.length() - 1).equals("/")) {
                        trimmed = path.substring(0, path.length() - 1);
                    }
                    String[] parts = trimmed.split("/");
                    StringBuilder builder = new StringBuilder();
                    // All segments but the last are rejoined. The empty segment from the leading
                    // slash is skipped, so "/a/b/c" gives "/a/b", while "/a" leaves the builder
                    // empty and becomes "/".
                    for (int i = 0; i < parts.length - 1; i++) {
                        if (!parts[i].equals("")) {
                            builder.append("/");
                            builder.append(parts[i]);
                        }
                    }
                    String parent = builder.toString();
                    if (parent.equals("")) {
                        parent = "/";
                    }
                    return parent;
                }
            } catch (Exception e) {
                return "";
            }
        }
        // The root, an empty path and null all give "", which the row listener treats as nowhere
        // to go.
        return "";
    }

    /**
     * Opens the folder browser at sPath, where an empty string means AppPaths.defaultPath. If the
     * start folder can't be listed, it falls back to the default path; if that also fails, no
     * dialog appears. Any exception while building the dialog ends the call without a dialog or
     * any signal to the caller.
     */
    public void show(final String sPath, PathListener listener) {

        this.currentPath = sPath;
        this.pathListener = listener;

        View layout = null;
        AlertDialogBuilder builder = null;
        try {
            builder = new AlertDialogBuilder(this.context);
            if (sPath.equals("")) {
                this.currentPath = AppPaths.defaultPath;
            }

            SharedPreferences sharedPreferences
                    = this.context.getSharedPreferences("pref_file", Context.MODE_PRIVATE);
            Set<String> storedHistory = sharedPreferences.getStringSet("pref_file_history", null);
            // Work on a copy: the set returned by SharedPreferences must not be modified
            history = storedHistory != null ? new HashSet<>(storedHistory) : null;
            // Seeding history with the start path lets unreadable parent folders, reached through
            // the up row, still list the way back down to it.
            if (history == null) {
                history = new HashSet<>();
                history.add(currentPath);
            }

            entries = listFolders(this.currentPath);

            if (entries == null) {
                this.currentPath = AppPaths.defaultPath;
                if (history == null) {
                    history = new HashSet<>();
                    history.add(currentPath);
                }
                entries = listFolders(this.currentPath);
                if (entries == null) {
                    return;
                }
            }
            // Trims a trailing slash for display and for getParentDir; the root stays "/" because
            // trimming it would leave an empty path.
            if (!currentPath.equals("/")) {
                if (currentPath.substring(currentPath.length() - 1).equals("/"))
                    currentPath = currentPath.substring(0, currentPath.length() - 1);
            }

            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = inflater.inflate(2131493026, null);

            ListView listView = (ListView) layout.findViewById(R.id.list_dir);

            listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

            pathView = layout.findViewById(R.id.path_text);
            pathView.setText(currentPath);

            final FolderAdapter adapter = new FolderAdapter();
            listView.setAdapter(adapter);
            listView.setScrollingCacheEnabled(false);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

                    String newPath = "";
                    // NOTE: - Return button
                    if (pos == 0) {
                        // move folder path --
                        newPath = getParentDir(currentPath);
                    } else {
                        // move folder path ++
                        newPath = entries.get(pos);
                        // Every opened folder is recorded, so it can later be offered again when
                        // its parent cannot be read.
                        if (!history.contains(newPath)) {
                            history.add(newPath);
                        }
                    }
                    // At the root getParentDir returns "", so the up row does nothing there.
                    if ("".equals(newPath)) {
                        return;
                    }
                    // The new folder is listed first and the shared state changes only on success.
                    // A failed listing shows a toast and keeps the current folder and rows.
                    List<String> newEntries = listFolders(newPath);
                    if (newEntries == null) {
                        ImageUtil.showToastOnMainThread(context.getApplicationContext(), context.getString(2131821177));
                    } else {
                        // Use the new entries and update the current path
                        currentPath = newPath;
                        entries = newEntries;
                        adapter.notifyDataSetChanged();
                        FolderPickerDialog.this.pathView.setText(currentPath);
                    }

                }
            });


            // Confirming checks readability again, because a folder reached through history may
            // not be readable. In that case a toast is shown and the listener is not called.
            // Otherwise the path is reported and the whole history set replaces the stored one.
            builder.setPositiveButton(2131821172, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    File file = new File(currentPath);
                    if (!file.canRead()) {
                        ImageUtil.showToast(context, 2131821177);
                    }  else {
                        if (currentPath != null && pathListener != null) {
                                pathListener.onPathSelected(currentPath);
                        }
                        // store file history
                        SharedPreferences sharedPreferences
                                = context.getSharedPreferences("pref_file", Context.MODE_PRIVATE);
                        sharedPreferences.edit()
                                .putStringSet("pref_file_history", history).apply();
                    }
                }
            });


            builder.setNegativeButton(2131821155, null);

            this.folderDialog = builder.create();
            AlertDialog dialog = this.folderDialog;
            dialog.setView(layout, 0, 0, 0, 0); // set whole dialog view

            this.folderDialog.show();
        }
        catch (Exception e) {
            e.toString();
            return;
        }
    }

}

/*
 * Lets the user browse external storage and pick a file, returning the chosen FileInfo through
 * finishOk. onCreate reads an optional directories-only flag, wires the views in setView, then
 * calls openDir on the storage root. openDir rebuilds dataSource and attaches a fresh
 * SelectFileAdapter, and both the row click listener and the parent button feed back into openDir.
 * The parent button never climbs above the storage root.
 */
package com.ixrefen.client;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrefen.common.ui.Form;
import com.ixrefen.domain.FileInfo;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * 文件选择界面
 */
public class SelectFile extends Form {

    /**
     * Resolved once when the class loads; it is both the starting directory and the upper limit
     * for the parent button.
     */
    static final String MSDCARD_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Set from the DATA_KEY_0 extra; when true, openDir keeps only directories.
     */
    private Boolean isDirectory = false;
    private String currentPath;
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Indexes dataSource directly, which matches the rows because each openDir replaces
            // the list and the adapter together.
            FileInfo temp = dataSource.get(position);
            if (temp.IsDirectory) openDir(temp.FilePath);
            else finishOk(temp);
        }
    };
    private List<FileInfo> dataSource;
    private ListView list;
    private TextView title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getExtras() != null)
            isDirectory = this.getIntent().getExtras().getBoolean("DATA_KEY_0");

        setContentView(R.layout.select_file);
        // Must run before openDir, which writes to title and list.
        setView();
        openDir(SelectFile.MSDCARD_ROOT_PATH);
    }

    private void setView() {
        Button btnParent = (Button) findViewById(R.id.select_file_btnParent);
        btnParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comparing against the root stops navigation from leaving external storage.
                if (!currentPath.equals(SelectFile.MSDCARD_ROOT_PATH)) {
                    File temp = new File(currentPath);
                    openDir(temp.getParent());
                }
            }
        });
        list = (ListView) findViewById(R.id.select_file_list);
        list.setOnItemClickListener(listener);

        title = (TextView) findViewById(R.id.select_file_title);
    }

    private void openDir(String path) {
        this.currentPath = path;
        title.setText(this.currentPath);

        // A new list on every call, so entries from the previous directory never linger.
        dataSource = new LinkedList<>();
        File file = new File(currentPath);

        File[] files = file.listFiles();
        // listFiles returns null when the path is not a readable directory; the view then shows an
        // empty list.
        if (files != null) {
            for (File obj : files) {
                // Hidden entries are skipped in both modes.
                if (!obj.isHidden()) {
                    // 只选目录时仅列出文件夹
                    if ((isDirectory && obj.isDirectory()) || (!isDirectory)) {
                        FileInfo temp = new FileInfo();
                        temp.FilePath = obj.getAbsolutePath();
                        temp.FileName = obj.getName();
                        temp.IsDirectory = obj.isDirectory();
                        temp.ShortPath = obj.getPath();
                        dataSource.add(temp);
                    }
                }
            }
        }
        // The adapter is recreated rather than notified, so the ListView rereads dataSource from
        // the first row.
        list.setAdapter(new SelectFileAdapter());
    }

    /**
     * Caches the row's TextView in the view tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView fileName;
    }

    private class SelectFileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dataSource.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the FileInfo; the click listener reads dataSource itself
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflate(R.layout.simple_item);
                holder = new ViewHolder();
                holder.fileName = (TextView) convertView.findViewById(R.id.simple_item_field1);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            FileInfo obj = dataSource.get(position);
            // Directories show the path from getPath, files only their name.
            holder.fileName.setText(obj.IsDirectory ? obj.ShortPath : obj.FileName);
            return convertView;
        }
    }
}

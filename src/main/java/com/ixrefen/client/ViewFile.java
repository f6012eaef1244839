/*
 * Renders a record's attachments as a two-column grid inside a given LinearLayout, with image
 * files as thumbnails two to a row and other files as full-width name rows. createView inflates
 * view_file, attaches it to the layout, and wires a RecyclerView whose span lookup and adapter
 * read the same list and split images from text by the same rule. That list is the AnnexBase's own
 * Annexs list, so the add methods and the delete button also change the caller's data. Openable
 * non-image files are downloaded on a background thread and handed off to be opened, and remote
 * images open full size in ViewImage.
 */
package com.ixrefen.client;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrefen.client.tool.Globals;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ViewImage;
import com.ixrefen.common.ui.Form;
import com.ixrefen.common.ui.FullyGridLayoutManager;
import com.ixrefen.domain.AnnexBase;
import com.ixrefen.domain.AnnexInfo;
import com.ixrefen.domain.FileItemShowType;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class ViewFile {

    /**
     * add needs the adapter that create sets up, so the constructor and create must both run
     * first; createView does both.
     */
    public static ViewFile createView(Form form, LinearLayout fileLayout, AnnexBase AnnexData) {
        ViewFile result = new ViewFile(form, fileLayout, AnnexData);
        result.create();
        return result;
    }


    private Form form;

    private LinearLayout root;

    private RecyclerView list;

    private FileAdapter adapter;

    /**
     * Grid width in columns; a full-width row spans all of them.
     */
    private static int cols = 2;

    private List<AnnexInfo> mdataList;

    private ViewFile(Form form, LinearLayout fileLayout, AnnexBase AnnexData) {
        this.form = form;
        this.root = fileLayout;
        // Holds a reference to the caller's list, not a copy, so every change here shows in
        // AnnexData.Annexs.
        this.mdataList = AnnexData.Annexs;
    }

    private void create() {
        View view = form.inflate(R.layout.view_file);
        root.addView(view);
        list = (RecyclerView) form.find(view, R.id.recyclerView);
        list.setHasFixedSize(false);

        FullyGridLayoutManager layoutManager = new FullyGridLayoutManager(form, cols);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                AnnexInfo data = mdataList.get(position);
                // Non-images and images marked NotShowImage span both columns, while images and
                // null entries take one cell; for example [a.jpg, b.png, c.pdf] gives a first row
                // with both images and a second row with c.pdf alone.
                return data != null && (!isImage(data.FileName) || data.NotShowImage) ? cols : 1;
            }
        });

        list.setLayoutManager(layoutManager);

        adapter = new FileAdapter();
        list.setAdapter(adapter);
    }

    public void add(AnnexInfo file) {
        if (Ext.isNotNull(file)) {
            mdataList.add(file);
            // The whole grid is rebound, because the adapter is told the full data set changed.
            adapter.notifyDataSetChanged();
        }
    }

    public void add(List<AnnexInfo> file) {
        if (Ext.isNotNull(file)) {
            Log.d("拍照", "新增前附件数量："+mdataList.size());
            mdataList.addAll(file);
            Log.d("拍照", "新增后附件数量："+mdataList.size());
            adapter.notifyDataSetChanged();
        }
    }

    private boolean isImage(String fileName) {
        // The suffix test ignores case, so ".JPG" counts as an image, but ".jpeg" or ".gif" does
        // not and shows as a text row.
        return fileName.toLowerCase().endsWith(".jpg") || fileName.toLowerCase().endsWith(".png");
    }

    private class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            AnnexInfo data = mdataList.get(position);
            // This must agree with the span lookup: the image layout is used exactly when the item
            // is an image without NotShowImage, and null entries get the text type.
            return data != null ? (isImage(data.FileName) && !data.NotShowImage ? FileItemShowType.ITEM_TYPE_IMAGE.ordinal() : FileItemShowType.ITEM_TYPE_TEXT.ordinal()) : FileItemShowType.ITEM_TYPE_TEXT.ordinal();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == FileItemShowType.ITEM_TYPE_IMAGE.ordinal()) {
                return new ImgFileViewHolder(LayoutInflater.from(form).
                        inflate(R.layout.view_imgfile_item, parent, false));
            } else {
                return new TxtFileViewHolder(LayoutInflater.from(form).
                        inflate(R.layout.view_txtfile_item, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            final AnnexInfo data = mdataList.get(position);
            if (data != null) {
                if (holder instanceof ImgFileViewHolder) {
                    final ImgFileViewHolder temp = (ImgFileViewHolder) holder;

                    // A non-empty TempPath selects the local branch, where the bitmap is decoded
                    // from FilePath on disk and the row can be deleted, but tapping the image does
                    // nothing.
                    if (Ext.isNotNullOrEmpty(data.TempPath)){
                        temp.btnDelete.setVisibility(View.VISIBLE);
                        try {
                            temp.btnDelete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The contains check makes a second tap on an already removed
                                    // item do nothing.
                                    if (mdataList.contains(data)) {
                                        mdataList.remove(data);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                            temp.btnDelete.setTag(data);
                            // Clears any click listener that a recycled holder kept from a remote
                            // image.
                            temp.icon.setOnClickListener(null);
                            temp.icon.setImageBitmap(Ext.createBitmap(new FileInputStream(data.FilePath)));
                        } catch (Exception e) {
                            Log.d("发生错误:", e.getMessage());
                        }
                    } else {
                        temp.btnDelete.setVisibility(View.GONE);
                        // Remote images load a small thumbnail, and the full image URL goes into
                        // the tag for imageClick to open.
                        Globals.loadImageMini(temp.icon, data.FilePath);
                        temp.icon.setOnClickListener(imageClick);
                        temp.icon.setTag(Globals.getImageUrl(data.FilePath));
                    }



                } else if (holder instanceof TxtFileViewHolder) {
                    final TxtFileViewHolder txttemp = (TxtFileViewHolder) holder;
                    // CanOpen is recomputed from the file name on every bind, overwriting any
                    // value the item arrived with.
                    data.CanOpen = Ext.isFileCanOpen(data.FileName);
                    String fileName = data.FileName;
                    if (data.CanOpen) {
                        txttemp.name.setText(Ext.toUnderline(fileName));
                        txttemp.name.setTextColor(form.getResources().getColor(R.color.button));
                        txttemp.name.setOnClickListener(openClick);
                        txttemp.name.setTag(data);
                    } else {
                        txttemp.name.setText(fileName);
                        // Non-openable names drop their listener and tag, so a recycled holder
                        // cannot open a previous row's file.
                        txttemp.name.setOnClickListener(null);
                        txttemp.name.setTag(null);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return mdataList.size();
        }

        class TxtFileViewHolder extends RecyclerView.ViewHolder {
            TextView name;

            public TxtFileViewHolder(View view) {
                super(view);
                name = (TextView) form.find(view, R.id.name);
            }
        }

        class ImgFileViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            Button btnDelete;

            public ImgFileViewHolder(View view) {
                super(view);
                icon = (ImageView) form.find(view, R.id.icon);
                btnDelete = (Button) form.find(view, R.id.btnDelete);
                // The button is hidden by default; only the local-file branch of onBindViewHolder
                // shows it.
                btnDelete.setVisibility(View.GONE);
            }
        }
    }

    View.OnClickListener imageClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String url = (String) v.getTag();
            ViewImage.startActivity(ViewFile.this.form, -1, url);
        }
    };

    private boolean validate(AnnexInfo data) {
        boolean result=true;
        if (!Ext.isExternalStorage()){
            // Opening a file needs external storage, so without it the user gets a toast and
            // nothing is downloaded.
            form.showToast("请先插入SD卡！");
            result= false;
        }
        return result;
    }

    private View.OnClickListener openClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            final AnnexInfo data = (AnnexInfo) v.getTag();
            if (validate(data)) {
                // The download runs off the UI thread, because Android does not allow network
                // access on the main thread.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // The URL is WEB_SITE_URL followed by FilePath, and the file opens
                            // only when the download returns a file; any exception ends the
                            // attempt without a message.
                            String url = Ext.WEB_SITE_URL + data.FilePath;
                            File file = Ext.downloadFile(url, data.FileName);
                            if (file != null) {
                                Ext.openFile(form, file.getPath());
                            }
                        } catch (Exception e) {

                        }
                    }
                }.start();
            }

        }
    };
}

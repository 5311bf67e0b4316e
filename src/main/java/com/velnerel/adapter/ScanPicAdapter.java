/*
 * Shows a list of ImageBean entries as square thumbnails, with a check mark visible only for
 * entries marked checked. getView reuses rows through a ViewHolder kept in the row's tag and sizes
 * each thumbnail from the screen width. It then loads the image from the bean's URI and, on tap,
 * passes the opposite of the entry's current checked flag to the ScanPicCallBack. The adapter
 * never changes the flag itself, so a row shows a new state only after the data list changes and
 * the row is bound again.
 */
package com.velnerel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velnerel.R;
import com.velnerel.bean.ImageBean;
import com.velnerel.util.ImageLoader;
import com.velnerel.util.SystemUtils;

import java.util.ArrayList;

public class ScanPicAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ImageBean> dataList;
    private ScanPicCallBack scanPicCallBack;

    public ScanPicAdapter(Context context, ArrayList<ImageBean> dataList, ScanPicCallBack scanPicCallBack) {
        this.context = context;
        this.scanPicCallBack = scanPicCallBack;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated and its views looked up only once; after that the holder comes back
        // from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_scan_localpic, parent, false);
            viewHolder.checkbox = (ImageView) convertView.findViewById(R.id.checkbox);
            viewHolder.thumb_pic = (ImageView) convertView.findViewById(R.id.thumb_pic);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        int width = SystemUtils.getScreenWidth(context);
        ViewGroup.LayoutParams para = viewHolder.thumb_pic.getLayoutParams();
        // Integer division gives one side of the square, e.g. a 1080 px wide screen gives (1080 -
        // 3) / 3 = 359 px.
        para.height = (width - 3) / 3;
        para.width = (width - 3) / 3;
        viewHolder.thumb_pic.setLayoutParams(para);
        ImageLoader imgLoader = new ImageLoader(context);
        try {
            imgLoader.loadImageByUriStream(dataList.get(position).getUri(), viewHolder.thumb_pic, false, true);
            // The listener captures the bound position and reads the checked flag when the tap
            // happens, not when the row was bound.
            viewHolder.thumb_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dataList.get(position).isChecked()) {
                        scanPicCallBack.check(position, false);
                    } else {
                        scanPicCallBack.check(position, true);
                    }
                }
            });
            // Visibility is set on every bind because a recycled row still shows its previous
            // item's check mark.
            if (dataList.get(position).isChecked()) {
                viewHolder.checkbox.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkbox.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }


    /**
     * Caches the two image views of one row so getView skips findViewById on reuse.
     */
    private class ViewHolder {
        public ImageView checkbox, thumb_pic;
    }


    /**
     * Gets the row position and the checked state that the tap asks for.
     */
    public interface ScanPicCallBack {
        void check(int pos, boolean check);
    }


}

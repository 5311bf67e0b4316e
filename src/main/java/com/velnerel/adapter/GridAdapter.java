/*
 * Shows a grid of picture thumbnails from a list of PicturesEntity, each cell sized as a square
 * from the screen width. A picture may carry a remote URL, a local Uri or both: a URL starting
 * with "http" is loaded first and a non-null Uri afterwards, into the same ImageView. The shape
 * flag is only stored and read through its accessors.
 */
package com.velnerel.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velnerel.R;
import com.velnerel.bean.PicturesEntity;
import com.velnerel.util.ImageLoader;
import com.velnerel.util.SystemUtils;

import java.util.List;

public class GridAdapter extends BaseAdapter {

    private LayoutInflater inflater ;
    private Context context;
    private List<PicturesEntity> pictures ;
    private boolean  shape;


    public boolean isShape() {
        return shape;
    }

    public void setShape(boolean shape) {
        this.shape = shape;
    }

    public GridAdapter(Context context, List<PicturesEntity> pictures){
        this.context = context ;
        this.inflater = LayoutInflater.from(context);
        this.pictures = pictures ;
    }

    @Override
    public int getCount() {
        // The list must not be null; the grid shows exactly as many cells as it holds.
        return pictures.size();
    }

    @Override
    public Object getItem(int position) {
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null ;
        if(convertView == null ){
            convertView = inflater.inflate(R.layout.grid_item_addpic,parent,false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.iv_addpic);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        /* square image, three per screen width */
        int width = SystemUtils.getScreenWidth(context);
        ViewGroup.LayoutParams para = holder.image.getLayoutParams();
        para.height = (width - 100) / 3;
        para.width = (width - 100) / 3;
        holder.image.setLayoutParams(para);

        try{
            Uri uriPath = pictures.get(position).getPictureUri();
            String path = pictures.get(position).getPictureUrl();
            // A new ImageLoader is created for every cell that is bound.
            ImageLoader imgLoader = new ImageLoader(context);
            if(path != null && path.startsWith("http")){
                imgLoader.loadImage(path, holder.image, true, false, true);
            }
            // When both are set, the Uri load is started after the URL load on the same view.
            if (uriPath != null) {
                imgLoader.loadImageByUriStream(uriPath, holder.image, false, true);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return convertView;
    }

    public class ViewHolder{
        public ImageView image ;
    }
}

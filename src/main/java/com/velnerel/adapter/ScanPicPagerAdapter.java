/*
 * Builds one full-size ImageView per page on demand and hands it to ImageLoader. destroyItem
 * removes that same view, which is also the page key checked in isViewFromObject.
 */
package com.velnerel.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velnerel.bean.PicturesEntity;
import com.velnerel.util.ImageLoader;

import java.util.ArrayList;

/**
 * 图片预览：每页一张图片。服务器上的图片按 pictureUrl（http）加载，本地选的图片按 pictureUri 加载。
 */
public class ScanPicPagerAdapter extends PagerAdapter {

    private ArrayList<PicturesEntity> paths;
    private Context context;

    public ScanPicPagerAdapter(ArrayList<PicturesEntity> paths, Context context) {
        this.paths = paths;
        this.context = context;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        PicturesEntity picture = paths.get(position);
        // A new loader is created for every page.
        ImageLoader imgLoader = new ImageLoader(context);
        String path = picture.getPictureUrl();
        // A URL starting with "http" wins even if a URI is also set. If neither is set, the page
        // is an empty image view.
        if (path != null && path.startsWith("http")) {
            imgLoader.loadImage(path, imageView, false, false, true);
        } else if (picture.getPictureUri() != null) {
            imgLoader.loadImageByUriStream(picture.getPictureUri(), imageView, false, true);
        }
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

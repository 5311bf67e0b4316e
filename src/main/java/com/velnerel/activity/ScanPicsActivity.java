/*
 * Full-screen pager over the pictures passed in as "paths", opening at "index" and showing a
 * "current/total" counter. Delete moves the visible picture from paths into delpaths and rebuilds
 * the pager at the first page. The back button, the system back key, or deleting the last picture
 * returns delpaths as RESULT_OK and finishes.
 */
package com.velnerel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.adapter.ScanPicPagerAdapter;
import com.velnerel.bean.PicturesEntity;
import com.velnerel.framework.base.activity.BaseActivity;

import java.util.ArrayList;

public class ScanPicsActivity extends BaseActivity implements OnClickListener {
    private ViewPager viewPager;
    private ArrayList<PicturesEntity> paths;
    private ScanPicPagerAdapter scanPicPagerAdapter;
    private TextView picIndex;
    private int index;
    private ArrayList<PicturesEntity> delpaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.
                LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_scan_pics);
        viewPager= (ViewPager) findViewById(R.id.scanpic_pager);
        picIndex = (TextView)findViewById(R.id.pic_index);
        // Both extras are read from the launch intent's extras bundle, which must be present.
        paths = getIntent().getExtras().getParcelableArrayList("paths");
        index = getIntent().getExtras().getInt("index",0);
        // The counter is 1-based: index 0 of 5 pictures shows "1/5".
        picIndex.setText(index+1+"/"+paths.size());
        scanPicPagerAdapter = new ScanPicPagerAdapter(paths,this);
        delpaths = new ArrayList<>();
        viewPager.setAdapter(scanPicPagerAdapter);
        viewPager.setCurrentItem(index);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Kept equal to the visible page so that delete removes the picture being shown.
                index = position;
                picIndex.setText(position+1+"/"+paths.size());

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent =new Intent();
        switch (v.getId()){
            case R.id.back:
                intent.putParcelableArrayListExtra("delpaths",delpaths);
                setResult(Activity.RESULT_OK,intent);
                finish();
                break;
            case R.id.del_pic:
                // Recorded before removal so the caller learns which pictures were dropped.
                delpaths.add(paths.get(index));
                paths.remove(index);
                if (paths.size()>0) {
                    // A fresh adapter is set after removal; the pager shows its first page, so
                    // index and the counter are reset to match.
                    scanPicPagerAdapter = new ScanPicPagerAdapter(paths, this);
                    viewPager.setAdapter(scanPicPagerAdapter);
                    picIndex.setText("1/" + paths.size());
                    index = 0;
                }else{
                    intent.putParcelableArrayListExtra("delpaths",delpaths);
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent =new Intent();
        // The result is set before finishing, so the caller gets delpaths on the system back key
        // as well.
        intent.putParcelableArrayListExtra("delpaths",delpaths);
        setResult(Activity.RESULT_OK,intent);
        finish();
        super.onBackPressed();
    }
}

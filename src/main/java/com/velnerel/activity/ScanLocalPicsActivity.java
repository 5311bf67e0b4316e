/*
 * Shows every image from the device's MediaStore in a grid and lets the user tick up to
 * maxNeedCounts of them. The adapter reports each toggle through check, which keeps checkedCounts
 * and the "n/max" title in step and undoes a tick that goes over the limit. Confirm copies the
 * ticked images into selPaths. ResizePicturesTask then writes a resized PNG for each one off the
 * UI thread and returns selPaths as the activity result.
 */
package com.velnerel.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnerel.R;
import com.velnerel.adapter.ScanPicAdapter;
import com.velnerel.bean.ImageBean;
import com.velnerel.bean.PicturesEntity;
import com.velnerel.framework.base.activity.BaseActivity;
import com.velnerel.util.MediaStorageUtils;
import com.velnerel.util.SystemUtils;

import java.io.File;
import java.util.ArrayList;

/**本地图片浏览*/
public class ScanLocalPicsActivity extends BaseActivity implements OnClickListener,ScanPicAdapter.ScanPicCallBack{

	private GridView picList;
	private ArrayList<ImageBean> paths;
	private ScanPicAdapter picAdapter;
	private TextView title;
	private int maxNeedCounts;  //最多选择图片个数
	private int checkedCounts;
	private ArrayList<PicturesEntity> selPaths;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_localpics_list);
		title = (TextView)findViewById(R.id.pic_counts);
		// Defaults to 0 when the extra is missing; then the first tick makes checkedCounts 1 > 0
		// and is undone at once.
		maxNeedCounts = getIntent().getIntExtra("maxNeedCounts", 0);
		title.setText("0/"+maxNeedCounts);
		picList = (GridView) findViewById(R.id.pic_list);
		paths = new ArrayList<>();
		picAdapter = new ScanPicAdapter(ScanLocalPicsActivity.this,paths,this);
		picList.setAdapter(picAdapter);
		selPaths = new ArrayList<>();
		// A null projection returns all columns; rows are sorted by album (bucket) display name.
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null
				, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		if (cursor!=null) {
			// On an empty cursor isAfterLast is true, so the loop adds nothing.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ImageBean imageItem = new ImageBean();
				String data = cursor.getString(cursor.
						getColumnIndex(MediaStore.Images.ImageColumns.DATA));
				// Each row's DATA file path is wrapped as a file Uri for the adapter.
				File file = new File(data);
				Uri fileUri = Uri.fromFile(file);
				imageItem.setUri(fileUri);
				imageItem.setChecked(false);
				paths.add(imageItem);
				cursor.moveToNext();
			}
			cursor.close();
			picAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.confrim_pic:
			for(int i=0;i<paths.size();++i){
				if(paths.get(i).isChecked()){
					PicturesEntity picturesEntity =new PicturesEntity();
					picturesEntity.setPictureUri(paths.get(i).getUri());
					selPaths.add(picturesEntity);
				}
			}
			new ResizePicturesTask().execute();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void check(int position,boolean isChecked){
		// Example with maxNeedCounts 3 and 3 ticked: a fourth tick raises the count to 4, which is
		// over 3, so that image is unticked, the count drops back to 3 and the toast shows.
		paths.get(position).setChecked(isChecked);
		if(isChecked){
			checkedCounts++;
		}else{
			checkedCounts--;
		}
		if(checkedCounts > maxNeedCounts){
			paths.get(position).setChecked(false);
			checkedCounts--;
			Toast.makeText(ScanLocalPicsActivity.this, "最多只能选"+maxNeedCounts+"张哦", Toast.LENGTH_SHORT).show();
		}
		title.setText(checkedCounts+"/"+maxNeedCounts);
		picAdapter.notifyDataSetChanged();
	}
	
	public class ResizePicturesTask extends AsyncTask<Void,Void,ArrayList<String>> {
		private ProgressDialog progressDialog;
		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			ArrayList<String> filePaths = new ArrayList<>();
			try {
				// Resizes only when 1 to 9 images are selected. Otherwise selPaths is returned
				// without thumbnails.
				if (selPaths.size() > 0 && selPaths.size()<10) {
					for (int i = 0; i < selPaths.size(); i++) {
						String newFilePath = MediaStorageUtils.generateBasePNGFilePath(selPaths.get(i).getPictureUri());
						MediaStorageUtils.resizeImage(selPaths.get(i).getPictureUri(),newFilePath);
						selPaths.get(i).setThumUrl(newFilePath);
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			return filePaths;
		}

		@Override
		protected void onPostExecute(ArrayList<String> filePaths) {
			// Runs on the UI thread after the background work ends and closes the loading dialog
			// created in onPreExecute.
			progressDialog.cancel();
			Intent intent= new Intent();
			intent.putParcelableArrayListExtra("selPaths",selPaths);
			setResult(RESULT_OK, intent);
			finish();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = SystemUtils.createLoadingDialog(ScanLocalPicsActivity.this,"");
			}
	}
}

/*
 * Lets a user edit a hotel's photo set and cover image, then upload the changes. The pictures are
 * fetched from the server into the pictures list behind the grid adapter, and an add tile is
 * appended while fewer than 9 entries exist. Picker and preview screens started for a result add,
 * remove or choose pictures, and server-side deletions are collected in delPicIds. Saving runs a
 * chain on one Volley queue: postCover uploads the chosen cover first, and its success listener
 * then calls postPhoto to send the new pictures and the deletions together. A progress dialog
 * stays up until the chain ends, and it closes the screen.
 */
package com.velnerel.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.velnerel.R;
import com.velnerel.adapter.GridAdapter;
import com.velnerel.bean.HotelPictureBean;
import com.velnerel.bean.PicturesEntity;
import com.velnerel.content.Constants;
import com.velnerel.framework.base.activity.BaseActivity;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.MultiPartStack;
import com.velnerel.network.MultiPartStringRequest;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;
import com.velnerel.util.ImageLoader;
import com.velnerel.util.SystemUtils;
import com.velnerel.view.NormalTopBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostPhotoActivity extends BaseActivity implements View.OnClickListener {
	public NormalTopBar mNormalTopBar;
	private GridView gridview;
	private GridAdapter adapter;
	/**
	 * Resource URI of the add tile, compared with each entry's URI to tell the tile from real
	 * pictures.
	 */
	private Uri addIconuri;
	private ImageView coverImageView;
	public static final int REQUEST_SCAN = 3; // 预览图片
	public static final int REQUEST_COVER = 5; // 封面
	public static final int REQUEST_SCAN_LOCALPICS = 4; // 添加图片
	/**
	 * List shared with the grid adapter; after the first load the add tile, when present, is kept
	 * as the last entry.
	 */
	private ArrayList<PicturesEntity> pictures;
	private ArrayList<String> filePaths;
	/**
	 * Holds at most one path, because a new cover choice clears it first; an empty list means no
	 * cover is uploaded.
	 */
	private ArrayList<String> fileCoverPaths;
	/**
	 * Set before the cover upload so the shared success listener knows it must go on to postPhoto
	 * instead of closing the screen.
	 */
	private boolean isCoverSuccess = false;
	private String activityName = "PostPhotoActivity";
	private ProgressDialog progressDialog;
	/**
	 * Ids of server pictures removed in the preview screen, sent joined by commas in the submit
	 * request.
	 */
	private List<Integer> delPicIds = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pullphoto);
		pictures = new ArrayList<PicturesEntity>();
		addIconuri = Uri.parse("android.resource://"
				+ getResources().getResourcePackageName(R.mipmap.addpic_icon)
				+ "/"
				+ getResources().getResourceTypeName(R.mipmap.addpic_icon)
				+ "/"
				+ getResources().getResourceEntryName(R.mipmap.addpic_icon));
		initView();
		filePaths = new ArrayList<String>();
		fileCoverPaths = new ArrayList<String>();
		getHotelPicture();
	}

	private void initView() {
		mNormalTopBar = (NormalTopBar) findViewById(R.id.pull_photo_title);
		mNormalTopBar.setBtSettingVisibility(false);
		mNormalTopBar.setBackRightVisibility(true);
		mNormalTopBar.setBackTextVisibility(false);
		gridview = (GridView) findViewById(R.id.gv_phote_list);
		coverImageView = (ImageView) findViewById(R.id.cover_pic);
		int width = SystemUtils.getScreenWidth(PostPhotoActivity.this);
		ViewGroup.LayoutParams para = coverImageView.getLayoutParams();
		// The cover is a square a third of the screen width after 100 px of margin; for a 1080 px
		// wide screen, (1080 - 100) / 3 = 326 px.
		para.height = (width - 100) / 3;
		para.width = (width - 100) / 3;
		coverImageView.setLayoutParams(para);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(PostPhotoActivity.this, pictures);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Uri uri = pictures.get(position).getPictureUri();
				// Only the add tile has the android.resource scheme, so tapping it opens the local
				// picker and any other tile opens the preview.
				if (uri != null && uri.getScheme().equals("android.resource")) {
					Intent intent = new Intent(PostPhotoActivity.this,
							ScanLocalPicsActivity.class);
					ArrayList<PicturesEntity> tempPaths = new ArrayList<PicturesEntity>();
					tempPaths.addAll(pictures);
					for (int i = 0; i < pictures.size(); i++) {
						Uri addUri = pictures.get(i).getPictureUri();
						if (addUri != null && addUri.equals(addIconuri)) {
							tempPaths.remove(tempPaths.get(i));
						}
					}
					// The picker may return only as many pictures as fit under 9; with 4 real
					// pictures plus the add tile, 9 - 4 = 5 may be chosen.
					intent.putExtra("maxNeedCounts", 9 - tempPaths.size());
					startActivityForResult(intent, REQUEST_SCAN_LOCALPICS);
				} else {
					Intent intent = new Intent(PostPhotoActivity.this,
							ScanPicsActivity.class);
					ArrayList<PicturesEntity> tempPaths = new ArrayList<PicturesEntity>();
					tempPaths.addAll(pictures);
					for (int i = 0; i < tempPaths.size(); i++) {
						Uri addUri = tempPaths.get(i).getPictureUri();
						if (addUri != null && addUri.equals(addIconuri)) {
							tempPaths.remove(tempPaths.get(i));
						}
					}
					Bundle bundle = new Bundle();
					// The preview gets the list without the add tile and the tapped position as
					// its starting index.
					bundle.putParcelableArrayList("paths", tempPaths);
					bundle.putInt("index", position);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUEST_SCAN);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cover_pic:
			// 选择封面
			Intent intent = new Intent(PostPhotoActivity.this,
					ScanLocalPicsActivity.class);
			intent.putExtra("maxNeedCounts", 1);
			startActivityForResult(intent, REQUEST_COVER);
			break;
		case R.id.bt_back:
			finish();
			break;
		case R.id.tv_save:
			// The dialog is created before the chain starts; every later end of the chain,
			// success, error or nothing to send, cancels it.
			progressDialog = SystemUtils.createLoadingDialog(
					PostPhotoActivity.this, "");
			postCover();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each request code is handled in its own branch, and only a RESULT_OK return changes the
		// list.
		if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK) {
			ArrayList<PicturesEntity> delpaths = data
					.getParcelableArrayListExtra("delpaths");
			if (delpaths != null && delpaths.size() > 0) {
				for (int j = 0; j < delpaths.size(); j++) {
					int pid = delpaths.get(j).getPictureId();
					// A positive id marks a picture already on the server, so its deletion is
					// recorded for the submit request; a local picture is matched by URI and only
					// dropped from the list.
					if (pid > 0) {
						for (int i = pictures.size() - 1; i >= 0; i--) {
							if (pid == pictures.get(i).getPictureId()) {
								delPicIds.add(pid);
								pictures.remove(i);
							}
						}
					} else {
						Uri temUri = delpaths.get(j).getPictureUri(); 
						for (int i = pictures.size() - 1; i >= 0; i--) {
							if (temUri.equals(pictures.get(i).getPictureUri())) {
								pictures.remove(i);
							}
						}
					}
				}
				// After deletions the add tile is put back at the end unless it is already there;
				// e.g. 9 server pictures with 2 deleted leave 7, so the tile is appended.
				PicturesEntity addPic = new PicturesEntity();
				addPic.setPictureUri(addIconuri);
				if (pictures.size() == 0) {
					pictures.add(addPic);
				} else if (pictures.size() < 9 && pictures.size() > 0) {
					Uri lastUri = pictures.get(pictures.size() - 1).getPictureUri();
					if (lastUri == null || (lastUri!=null&&!lastUri.equals(addIconuri))) {
						pictures.add(addPic);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
		if (requestCode == REQUEST_SCAN_LOCALPICS && resultCode == RESULT_OK) {
			ArrayList<PicturesEntity> selpaths = data
					.getParcelableArrayListExtra("selPaths");
			if (selpaths != null) {
				// New pictures go in at the front so the add tile stays last; 6 pictures plus the
				// tile plus 3 picks make 10 entries, and dropping the last one (the tile) leaves
				// 9.
				pictures.addAll(0, selpaths);
				if (pictures.size() > 9) {
					pictures.remove(pictures.size() - 1);
				}
				adapter.notifyDataSetChanged();
			}
		}
		if (requestCode == REQUEST_COVER && resultCode == RESULT_OK) {
			ArrayList<PicturesEntity> selpaths = data
					.getParcelableArrayListExtra("selPaths");
			if (selpaths != null && selpaths.size() > 0) {
				showCover(selpaths.get(0)); 
				fileCoverPaths.clear();
				// The chosen picture's thumbnail path is kept as the file that postCover uploads.
				fileCoverPaths.add(selpaths.get(0).getThumUrl());
			}

		}
	}

	private static RequestQueue mSingleQueue = null;

	/**
	 * 上传封面
	 * 
	 */
	private void postCover() {
		// With no cover chosen the chain skips straight to the picture upload.
		if (fileCoverPaths.size() == 0) {
			postPhoto();
		} else {
			isCoverSuccess = true;
			long fileTotalSpace = 0;
			// One queue is built for the first upload and kept in a static field, so every later
			// upload and addPutUploadFileRequest reuse it.
			if (mSingleQueue == null) {
				mSingleQueue = Volley.newRequestQueue(this, new MultiPartStack());
			}
			Map<String, File> files = new HashMap<String, File>();
			if (fileCoverPaths.size() > 0) {
				for (int i = 0; i < fileCoverPaths.size(); i++) {
					File file = new File(fileCoverPaths.get(i));
					fileTotalSpace += file.length();
					files.put("picture" + i, file);
				}
				// The stack is given "cover" before the request is queued; postPhoto gives it
				// "pictures" the same way.
				MultiPartStack.setParams("cover");
			}
			Map<String, String> params = new HashMap<String, String>();
			String url = Constants.BASE_URL + "/hotel/cover/upload";
			addPutUploadFileRequest(url, files, params, fileTotalSpace,
					mResponseListenerString, mErrorListener);
		}
	}

	/**
	 * 上传图片列表及要删除的图片
	 * 
	 */
	private void postPhoto() {
		// 上传显示多张图片的文件路径
		filePaths.clear();
		for (int i = 0; i < pictures.size(); i++) {
			// Only entries with a thumbnail path are uploaded as files; the add tile, created here
			// with only a URI, is skipped.
			if (pictures.get(i).getThumUrl() != null) {
				filePaths.add(pictures.get(i).getThumUrl());
			}
		}
		// With nothing to upload and nothing to delete, no request is sent and the screen just
		// closes.
		if (filePaths.size() == 0 && delPicIds.size() == 0) { // 传空直接返回即可
			progressDialog.cancel();
			finish();
		} else {
			long fileTotalSpace = 0;
			if (mSingleQueue == null) {
				mSingleQueue = Volley.newRequestQueue(this, new MultiPartStack());
			}
			Map<String, File> files = new HashMap<String, File>();
			if (filePaths.size() > 0) {
				for (int i = 0; i < filePaths.size(); i++) {
					File file = new File(filePaths.get(i));
					fileTotalSpace += file.length();
					files.put("picture" + i, file);
				}
				MultiPartStack.setParams("pictures");
			}
			Map<String, String> params = new HashMap<String, String>();
			StringBuffer pictureIdStr = new StringBuffer();
			// Ids are joined with commas and no trailing one, e.g. [12, 15, 20] becomes
			// "12,15,20"; with no deletions an empty string is sent.
			for (int i = 0; i < delPicIds.size(); i++) {
				pictureIdStr.append(delPicIds.get(i));
				if (i + 1 < delPicIds.size()) {
					pictureIdStr.append(",");
				}
			}
			params.put("pictureIdStr", pictureIdStr.toString());
			String url = Constants.BASE_URL + "/hotel/picture/submit";
			addPutUploadFileRequest(url, files, params, fileTotalSpace,
					mResponseListenerString, mErrorListener);
		}
	}

	/**
	 * Files are keyed "picture0", "picture1" and so on by the callers; the request is dropped
	 * silently when url or the success listener is null, and both callers create mSingleQueue
	 * before calling here.
	 */
	public void addPutUploadFileRequest(String url, final Map<String, File> files,
			final Map<String, String> params, final long fileTotalSpace,
			Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
		if (null == url || null == responseListener) {
			return;
		}
		MultiPartStringRequest multiPartRequest = new MultiPartStringRequest(
				Request.Method.POST, url, responseListener, errorListener) {
			@Override
			public Map<String, File> getFileUploads() {
				return files;
			}

			@Override
			public Map<String, String> getStringUploads() {
				return params;
			}

			// 重写getHeaders()方法，以取得签名串
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// The signing helper is given the string parameters and the summed file length, so
				// both must be final before the request is queued.
				return SystemUtils.operateSign(params,
						true, fileTotalSpace, PostPhotoActivity.this, true);
			}

			// 延时设置
			@Override
			public RetryPolicy getRetryPolicy() {
				// Each call returns a new policy with a 20000 ms initial timeout and a backoff
				// multiplier of 1.0.
				return new DefaultRetryPolicy(20000, 0, 1.0f);
			}
		};
		// 允许重新请求1次
		multiPartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		mSingleQueue.add(multiPartRequest);
	}

	/**
	 * 成功回调
	 */
	Response.Listener<String> mResponseListenerString = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			// After the cover upload the flag is cleared and the picture upload starts; after the
			// picture upload the dialog closes and the screen finishes.
			if (isCoverSuccess) {
				isCoverSuccess = false;
				postPhoto();
			} else {
				progressDialog.cancel();
				finish();
			}
		}
	};

	Response.ErrorListener mErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// On failure the screen stays open with the dialog dismissed, so the user can save
			// again.
			progressDialog.cancel();
			Toast.makeText(PostPhotoActivity.this, "上传图片失败", Toast.LENGTH_SHORT)
					.show();
		}
	};

	/**
	 * 获取酒店的图片信息
	 */
	private void getHotelPicture() {
		RequestDataApi request = new RequestDataApiImpl(this);
		request.getHotelPictures(new ApiCallBack() {
			@Override
			public void completed(String response) {
				// The server reply wraps the picture data in a "data" field, which is parsed again
				// into HotelPictureBean.
				String rtJson = JSON.parseObject(response).getString("data");
				HotelPictureBean hotelPictureBean = JSON.parseObject(rtJson,
						HotelPictureBean.class);
				String cover = hotelPictureBean.getCover();
				if(hotelPictureBean.getPictures()!=null){
					pictures.addAll(hotelPictureBean.getPictures());
				}
				// The add tile is appended only when fewer than 9 pictures came back, so a full
				// set shows no tile.
				if (pictures.size() < 9) { 
					PicturesEntity picturesEntity = new PicturesEntity();
					picturesEntity.setPictureUri(addIconuri);
					pictures.add(picturesEntity);
				} 
				adapter.notifyDataSetChanged();
				// A server cover is shown by URL through showCover; no local cover path is set, so
				// saving does not re-upload it.
				if (cover != null) {
					PicturesEntity picturesEntity = new PicturesEntity();
					picturesEntity.setPictureUrl(cover);
					showCover(picturesEntity);
				}
			}

			@Override
			public void failed(int code, String msg) {
				// Without the server's pictures the add icon is still shown, so pictures can be added.
				PicturesEntity picturesEntity = new PicturesEntity();
				picturesEntity.setPictureUri(addIconuri);
				pictures.add(picturesEntity);
				adapter.notifyDataSetChanged();
				Toast.makeText(PostPhotoActivity.this, msg, Toast.LENGTH_SHORT).show();
			}

		});
	}

	
	/**
	 * 显示封面图片
	 * @param picturesEntity
	 */
	private void showCover(PicturesEntity picturesEntity) {
		try {
			Uri uriPath = picturesEntity.getPictureUri();
			String path = picturesEntity.getPictureUrl();
			ImageLoader imgLoader = new ImageLoader(PostPhotoActivity.this);
			// An http URL is loaded from the network and a URI is read as a stream; when an entry
			// carries both, both loads run on the same view.
			if (path != null && path.startsWith("http") ) {
				imgLoader.loadImage(path, coverImageView, true, false, true);
			} 
			if (uriPath!=null) {
				imgLoader.loadImageByUriStream(uriPath, coverImageView, false,true);
 			}
		} catch (Exception e) {
			// Any failure while loading the cover is printed and the view is left as it was.
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking begins here and is closed by onPageEnd in onPause with the same page name.
		MobclickAgent.onPageStart(activityName); // 统计页面
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(activityName);
	}
}

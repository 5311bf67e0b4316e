/*
 * Shows the profile screen with avatar, name and signature, and uploads a newly chosen avatar. The
 * User comes in as the serializable "user" extra. The shown signature prefers the session copy
 * that UserDescChangeActivity writes over the User's description. Tapping the avatar row opens
 * ScanLocalPicsActivity for a single picture. onActivityResult shows that picture, queues its
 * thumbnail path, opens a loading dialog and calls updateHead, which posts the file as a multipart
 * request through a shared static Volley queue. The response listener records the change in the
 * session and closes the dialog; the error listener closes it and shows a toast.
 */
package com.velnerel.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.velnerel.R;
import com.velnerel.bean.PicturesEntity;
import com.velnerel.bean.User;
import com.velnerel.content.Constants;
import com.velnerel.framework.base.activity.BaseActivity;
import com.velnerel.network.MultiPartStack;
import com.velnerel.network.MultiPartStringRequest;
import com.velnerel.util.ImageLoader;
import com.velnerel.util.SystemUtils;
import com.velnerel.view.CircleImageView;
import com.velnerel.view.NormalTopBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserMessageActivity extends BaseActivity implements View.OnClickListener {

	private NormalTopBar titlebar;
	private TextView userName;
	private TextView nameTv;
	private TextView descTv;
	private RelativeLayout headView;
	private RelativeLayout descView;
	private CircleImageView userHead;

	private User user;
	private ArrayList<String> fileCoverPaths;
	private ProgressDialog progressDialog;
	/**
	 * Created with MultiPartStack on the first upload, then reused by every later upload from any
	 * instance of this class.
	 */
	private static RequestQueue mSingleQueue;
	/**
	 * Request code sent to the picture picker and checked again in onActivityResult.
	 */
	public static final int REQUEST_COVER = 5;
	/**
	 * Set to true by updateHead; the response listener reads it to decide whether the screen stays
	 * open.
	 */
	private boolean isCoverSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_message_activity);
		fileCoverPaths = new ArrayList<String>();
		Bundle b = getIntent().getExtras();
		if (b != null) {
			user = (User) b.getSerializable("user");
		}
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the signature editor shows the newly saved
		// text.
		String desc = session.getUserDesc();
		if (desc != null && !"".equals(desc)) {
			descTv.setText(desc);
		} else if(user != null){
			descTv.setText(user.getDescription());
		}else {
			descTv.setText("");
		}
	}

	private void initView() {

		headView = (RelativeLayout) findViewById(R.id.user_msg_head_view);
		headView.setOnClickListener(this);
		userName = (TextView) findViewById(R.id.user_msg_name);

		userHead = (CircleImageView) findViewById(R.id.user_msg_head);

		descView = (RelativeLayout) findViewById(R.id.user_desc_view);
		descView.setOnClickListener(this);

		nameTv = (TextView) findViewById(R.id.user_name_tv);
		descTv = (TextView) findViewById(R.id.user_desc_tv);

		titlebar = (NormalTopBar) findViewById(R.id.user_msg_top_bar);
		titlebar.setTitle("个人信息");
		titlebar.setBackRightVisibility(false);
		titlebar.setBtSettingVisibility(false);
		titlebar.setBackTextVisibility(false);
		titlebar.setOnBackListener(this);

		if (user != null) {
			try {
				String path = user.getPicture();
				ImageLoader imgLoader = new ImageLoader(this);
				// An http path is loaded by URL and then, like any non-null path, also through
				// loadImageByUriStream, so both calls target the same view.
				if (path != null && path.startsWith("http")) {
					imgLoader.loadImage(path, userHead, true, false, true);
				}
				if (path != null) {
					imgLoader.loadImageByUriStream(path, userHead, false, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Both name views use the session's hotel name, and only when a User extra was
			// received.
			userName.setText(session.getHotelName());
			nameTv.setText(session.getHotelName());
		}
	}

	private void showHead(PicturesEntity picturesEntity) {
		try {
			// The chosen picture may have a URI, an http URL or both, and each one present is
			// loaded into the avatar.
			Uri uriPath = picturesEntity.getPictureUri();
			String path = picturesEntity.getPictureUrl();
			ImageLoader imgLoader = new ImageLoader(this);
			if (path != null && path.startsWith("http")) {
				imgLoader.loadImage(path, userHead, true, false, true);
			}
			if (uriPath != null) {
				imgLoader.loadImageByUriStream(uriPath, userHead, false, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void updateHead() {
		// Returns when no path is queued, so the flag and queue stay untouched.
		if (fileCoverPaths.size() == 0) {
			return;
		}
		isCoverSuccess = true;
		long fileTotalSpace = 0;
		if (mSingleQueue == null) {
			mSingleQueue = Volley.newRequestQueue(this, new MultiPartStack());
		}
		Map<String, File> files = new HashMap<String, File>();
		if (fileCoverPaths.size() > 0) {
			// Every file uses the same key "picture", so the map keeps only the last one while
			// fileTotalSpace adds up all their lengths; onActivityResult queues a single path.
			for (int i = 0; i < fileCoverPaths.size(); i++) {
				File file = new File(fileCoverPaths.get(i));
				fileTotalSpace += file.length();
				files.put("picture", file);
			}
			MultiPartStack.setParams("picture");
		}
		Map<String, String> params = new HashMap<String, String>();
		String url = Constants.BASE_URL + "/account/me/updatePicture";
		addPutUploadFileRequest(url, files, params, fileTotalSpace, mResponseListenerString, mErrorListener);
	}

	Response.Listener<String> mResponseListenerString = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			// After an upload started by updateHead the flag is true, so this branch only resets
			// it and the screen stays open; a response arriving with the flag false closes the
			// screen.
			if (isCoverSuccess) {
				isCoverSuccess = false;
			} else {
				progressDialog.cancel();
				finish();
			}
			// Marks in the session that the head changed; onResume here never reads this flag.
			session.setChangeHead(true);
			progressDialog.cancel();
		}
	};
	
	@SuppressWarnings("static-access")
	Response.ErrorListener mErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			progressDialog.cancel();
			Toast.makeText(UserMessageActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
		}
	};
	
	public void addPutUploadFileRequest(String url, final Map<String, File> files, final Map<String, String> params,
			final long fileTotalSpace, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
		// A null url or response listener returns without queuing anything; a null error listener
		// is still passed on.
		if (url == null || responseListener == null) {
			return;
		}
		MultiPartStringRequest multiPartRequest = new MultiPartStringRequest(Request.Method.POST, url, responseListener,
				errorListener) {
			@Override
			public Map<String, File> getFileUploads() {
				return files;
			}

			@Override
			public Map<String, String> getStringUploads() {
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				// Headers come from SystemUtils.operateSign, built from the string params, the
				// summed file size and this activity.
				return SystemUtils.operateSign(params, true, fileTotalSpace, UserMessageActivity.this, true);
			}

			@Override
			public RetryPolicy getRetryPolicy() {
				// Volley reads the policy through this method, so each request gets a 20-second
				// timeout and no retries.
				return new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
			}
		};
		multiPartRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mSingleQueue.add(multiPartRequest);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_back) {
			finish();
		}
		// The back button is matched by id, while the two rows are matched by reference to the
		// views saved in initView.
		if (v == headView) {
			Intent intent = new Intent(this, ScanLocalPicsActivity.class);
			intent.putExtra("maxNeedCounts", 1);
			startActivityForResult(intent, REQUEST_COVER);
		}else if (v==descView) {
			Bundle bundle = new Bundle();
			if (user != null) {
				// The User's description is only a fallback; the editor uses it when the session
				// copy is empty.
				bundle.putString("userDesc", user.getDescription());
			} else {
				bundle.putString("userDesc", "");
			}
			jumpTo(UserDescChangeActivity.class, bundle);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_COVER && resultCode == RESULT_OK) {
			// Reads the picker's "selPaths" list; only its first entry is used.
			ArrayList<PicturesEntity> selpaths = data.getParcelableArrayListExtra("selPaths");
			if (selpaths != null && selpaths.size() > 0) {
				showHead(selpaths.get(0));
				fileCoverPaths.clear();
				// The upload sends the thumbnail path, while showHead displays the picture's URI
				// or URL.
				fileCoverPaths.add(selpaths.get(0).getThumUrl());
				// The dialog must exist before updateHead runs, because both listeners cancel it.
				progressDialog = SystemUtils.createLoadingDialog(this, "");
				updateHead();
			}
		}
	}
}

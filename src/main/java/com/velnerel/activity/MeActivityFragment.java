/*
 * Builds the "me" tab. It inflates the layout and routes every tappable row to onClick, then
 * initData shows the app version and fetches the current user to fill in the avatar and name. Two
 * server calls, getUser and getVersionToUpdate, each parse the response's "data" member and update
 * the views from their callbacks. Their failure callbacks do nothing, so the views keep their
 * layout defaults. The user field is shared between getUser's callback and the avatar click, which
 * forwards it to the profile screen.
 */
package com.velnerel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.velnerel.R;
import com.velnerel.bean.UpdateData;
import com.velnerel.bean.User;
import com.velnerel.fragment.BaseFragment;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;
import com.velnerel.util.ImageLoader;
import com.velnerel.util.SystemUtils;
import com.velnerel.view.CircleImageView;

public class MeActivityFragment extends BaseFragment {
	private View view;
	private TextView feedBack, version, aboutUs, changePwd, exit, userName;
	private RelativeLayout updateLayout;
	private CircleImageView headPic;
	private User user;

	@Override
	public View initView() {
		view = View.inflate(myActivity, R.layout.me_activity_fragment, null);
		headPic = (CircleImageView) view.findViewById(R.id.head_pic);
		userName = (TextView) view.findViewById(R.id.user_name);
		feedBack = (TextView) view.findViewById(R.id.feed_back);
		updateLayout = (RelativeLayout) view.findViewById(R.id.update_layout);
		version = (TextView) view.findViewById(R.id.version);
		aboutUs = (TextView) view.findViewById(R.id.about_us);
		changePwd = (TextView) view.findViewById(R.id.change_pwd);
		exit = (TextView) view.findViewById(R.id.exit);

		// All six listeners point at this fragment, so onClick must switch on the view id, and a
		// new clickable view needs its own case there.
		feedBack.setOnClickListener(this);
		headPic.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		aboutUs.setOnClickListener(this);
		changePwd.setOnClickListener(this);
		exit.setOnClickListener(this);
		return view;
	}

	@Override
	public void initData() {
		// Prefixes the installed version name with "V", so a version name of 1.2.0 shows as
		// V1.2.0.
		version.setText("V" + SystemUtils.getVersionName(myActivity));
		getUser();
	}

	private void getUser() {
		RequestDataApi requestDataApi = new RequestDataApiImpl(myActivity);
		requestDataApi.getUser(new ApiCallBack() {

			@Override
			public void completed(String result) {
				// The response is a JSON object whose "data" member holds the user, so it is
				// parsed a second time, from that member's text into User.
				String mData = JSON.parseObject(result).getString(
						"data");
				user = JSON.parseObject(mData, User.class);
				if (user != null) {

					ImageLoader imgLoader = new ImageLoader(myActivity,
							R.mipmap.head_icon);
					String imagespath = user.getPicture();
					// A null picture makes startsWith throw, and the catch absorbs it, so the name
					// below is still set. A picture that does not start with "http" leaves the
					// default head icon given to the loader.
					try {

						// 设置图片
						if (imagespath.startsWith("http")) {
							imgLoader.loadImage(imagespath, headPic, false,
									false, false);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					// The name shown comes from the session, not from the parsed user.
					userName.setText(session.getUserName());
				}
			}

			@Override
			public void failed(int code, String message) {

			}

		});
	}

	/** 处理点击事件 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.change_pwd:
			jumpTo(ChangePasswordActivity.class);
			break;

		case R.id.head_pic:
			Bundle bundle = new Bundle();
			// user stays null until getUser's callback has parsed a non-null result, so a tap
			// before then forwards null.
			bundle.putSerializable("user", user);
			jumpTo(UserMessageActivity.class, bundle);
			break;

		// 意见反馈
		case R.id.feed_back:
			FeedbackAgent agent = new FeedbackAgent(myActivity);
			agent.startFeedbackActivity();
			break;

		// 检查更新 -- 新版本提示
		case R.id.update_layout:
			getVersionToUpdate();
			break;

		// 关于我们
		case R.id.about_us:
			jumpTo(AboutUsActivity.class);
			break;

		// 退出登录
		case R.id.exit:
			String msgStr = "是否退出登录";
			String loginOutMsg = "";
			loginOutDialog(msgStr, loginOutMsg);
			break;
		}
	}

	private void loginOutDialog(String msg, String loginOutMsg) {
		final AlertDialog dlg = new AlertDialog.Builder(myActivity).create();
		// show comes before setContentView because AlertDialog installs its own layout when it is
		// first shown, and that layout would replace the custom view.
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面,a_dialog_view.xml文件中定义view内容
		window.setContentView(R.layout.a_dialog_view);

		// 为确认按钮添加事件,执行退出登录操作
		TextView dialogMsg = (TextView) window.findViewById(R.id.dialog_msg);
		dialogMsg.setText(msg);
		TextView ok = (TextView) window.findViewById(R.id.agree_btn);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The session is cleared before leaving, and the host activity is then finished so
				// that back does not return to a logged-in screen.
				session.logout();
				dlg.dismiss();
				jumpTo(LoginActivity.class);
				myActivity.finish();
			}
		});

		// 关闭alert对话框架
		TextView cancel = (TextView) window.findViewById(R.id.cancel_btn);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
				dlg.dismiss();
			}
		});
	}

	/*
	 * 描述：版本更新、提示
	 */
	private void getVersionToUpdate() {
		RequestDataApi requestDataApi = new RequestDataApiImpl(myActivity);
		requestDataApi.getVersion(new ApiCallBack() {

			@Override
			public void completed(String result) {
				String mData = JSON.parseObject(result).getString(
						"data");
				final UpdateData updateData = JSON.parseObject(mData,
						UpdateData.class);
				if (updateData != null) {
					// OPTIONAL_UPDATE goes straight to the Umeng update check. MUST_UPDATE first
					// asks the user in a dialog whose positive button starts the same check. Any
					// other type, or a null result, does nothing.
					if ("OPTIONAL_UPDATE".equals(updateData.getType())) {
						UmengUpdateAgent.update(myActivity);
					}
					if ("MUST_UPDATE".equals(updateData.getType())) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								myActivity);
						builder.setTitle("重要更新");
						builder.setMessage(updateData.getUpdateMessage());
						builder.setPositiveButton("更新",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
										UmengUpdateAgent.update(myActivity);
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								});
						builder.create().show();
					}
				}
			}

			@Override
			public void failed(int code, String message) {

			}
		});
	}
}

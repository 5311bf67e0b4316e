/*
 * Shows the logged-in user's settings screen: a profile row, plus rows for password change, update
 * check, feedback, about and logout, all routed through one click handler. The profile is fetched
 * from the server on the first resume, and again whenever the session flags a changed head
 * picture. The parsed User is kept in a field and handed on to the profile screen. The update
 * check reads a version record and either starts an optional update or shows a blocking dialog
 * whose cancel closes this screen. Logout clears the session, then posts a Handler message that
 * sets the push alias to an empty string, opens login and finishes.
 */
package com.velnerel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.velnerel.R;
import com.velnerel.bean.UpdateData;
import com.velnerel.bean.User;
import com.velnerel.framework.base.activity.BaseActivity;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;
import com.velnerel.util.ImageLoader;
import com.velnerel.util.SystemUtils;
import com.velnerel.view.NormalTopBar;

import java.util.Set;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * mContext is set to this activity in onCreate and is used by the feedback agent and by the
	 * Handler to finish; activityName is the page name reported to MobclickAgent on resume and
	 * pause.
	 */
	private SettingActivity mContext ;private String activityName = "SettingActivity";
	/**
	 * 自定义顶部标题栏
	 */
	private NormalTopBar titleBar;
	/**
	 * 修改密码布局
	 */
	private RelativeLayout changePwdView;
	/**
	 * 检查更新布局
	 */
	private RelativeLayout checkUpdateView;
	/**
	 * 意见反馈布局
	 */
	private RelativeLayout feedBackView;
	/**
	 * 关于我们布局
	 */
	private RelativeLayout aboutUsView;
	/**
	 * 退出登录布局
	 */
	private RelativeLayout loginOutBtn;
	/**
	 * 版本号文本
	 */
	private TextView versionTv;
	/**
	 * True only until the first onResume, so the profile is always loaded once when the screen is
	 * first shown; later resumes reload it only when the session reports a changed head picture.
	 */
	private boolean  isFirst=true;
	/*
	 * 用户布局
	 * 
	 */
	private RelativeLayout userView;
	private TextView userName;
	private TextView userCode;
	private ImageView userHead;
	/**
	 * Last profile parsed by loadUser; it stays null until a request completes, and that null is
	 * what the profile row passes on if tapped earlier.
	 */
	private User user;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When no one is logged in, the login screen is opened and this one is finished.
		if(!session.isLogin()){
			jumpTo(LoginActivity.class);
			finish();
		}

		this.setContentView(R.layout.setting_activity);
		mContext = this ;
		
		initView();
	}
	
	private void initView() {
		titleBar = (NormalTopBar)findViewById(R.id.setting_top_bar);
		titleBar.setTitle("设置");
		titleBar.setBackTextVisibility(false);
		titleBar.setBtSettingVisibility(false);
		titleBar.setOnBackListener(this);
		
		changePwdView = (RelativeLayout)findViewById(R.id.change_pwd_view);
		changePwdView.setOnClickListener(this);
		
		checkUpdateView = (RelativeLayout)findViewById(R.id.check_update_view);
		checkUpdateView.setOnClickListener(this);
		
		feedBackView = (RelativeLayout)findViewById(R.id.feed_back_view);
		feedBackView.setOnClickListener(this);
		
		aboutUsView = (RelativeLayout)findViewById(R.id.about_us_view);
		aboutUsView.setOnClickListener(this);
		
		loginOutBtn = (RelativeLayout)findViewById(R.id.login_out);
		loginOutBtn.setOnClickListener(this);
		
		versionTv = (TextView)findViewById(R.id.version_tv);
		// The label is the fixed prefix followed by the name returned by
		// SystemUtils.getVersionName.
		versionTv.setText("版本： " + SystemUtils.getVersionName(this));
		
		userView=(RelativeLayout)findViewById(R.id.user_msg_view);
		userView.setOnClickListener(this);
		userHead=(ImageView)findViewById(R.id.user_head);
		userName=(TextView)findViewById(R.id.user_name);
		userCode=(TextView)findViewById(R.id.user_code);
	}
	/**
	 * Requests the profile, reads the "data" field of the JSON response and parses it as a User; a
	 * failed request is ignored, leaving the views as they were.
	 */
	private void loadUser(){
		RequestDataApi requestDataApi=new RequestDataApiImpl(this);
		requestDataApi.getUser(new ApiCallBack() {
			
			@Override
			public void failed(int code, String message) {
				
			}
			
			@Override
			public void completed(String result) {
				String mData = JSON.parseObject(result).getString("data");
				user=JSON.parseObject(mData, User.class);
				if(user!=null){
					ImageLoader imgLoader=new ImageLoader(SettingActivity.this, R.mipmap.head_icon);
					String imagespath = user.getPicture();
					try {
						// Only picture paths starting with "http" are loaded into the head image;
						// any exception here, such as one from a null path, is caught and printed,
						// so name and account below are still filled.
						if (imagespath.startsWith("http")) {
							imgLoader.loadImage(imagespath, userHead,
									false, false, false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Name and account text come from the session, not from the fetched user; only
					// the user's description is taken and saved back into the session.
					userName.setText(session.getHotelName());
					userCode.setText("帐号："+session.getUserName());
					session.saveUserDesc(user.getDescription());
				}

			}
		});
 
	}

	@Override
	public void onClick(View v) {
		// The top bar's back listener is this class, so its back button finishes the screen here.
		if (v.getId() == R.id.bt_back) {
			finish();
		}
		
		// Rows are told apart by view identity against the fields set in initView.
		if (v == changePwdView) {
			jumpTo(ChangePasswordActivity.class);
		}else if (v == checkUpdateView) {
			getVersionToUpdate();
		}else if (v == feedBackView) {
			//启动反馈页面:
			FeedbackAgent agent = new FeedbackAgent(mContext);
	        agent.startFeedbackActivity();
		}else if (v == aboutUsView) {
			jumpTo(AboutUsActivity.class);
		}else if (v == loginOutBtn) {
			String msgStr = "是否退出登录";
			// loginOutDialog only displays its first argument, so this empty string has no effect
			// on the dialog.
			String loginOutMsg = "";
			loginOutDialog(msgStr, loginOutMsg);
		}else if(v==userView){
			Bundle bundle=new Bundle();
			// Passes the cached profile, which is still null if loadUser has not completed.
			bundle.putSerializable("user", user);
			jumpTo(UserMessageActivity.class,bundle);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(isFirst){
			isFirst=false;
			loadUser();
		}else{
			// The flag is cleared before reloading, so one head change causes exactly one reload.
			if(session.isChangeHead()){
				session.setChangeHead(false);
				loadUser();
			}		
		}
		MobclickAgent.onPageStart(activityName); 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(activityName); 
	}

	 /**
	  * Fetches the version record and parses its "data" field as UpdateData; a failed request, or
	  * a null record, does nothing.
	  */
	 private void getVersionToUpdate() {
			 RequestDataApi requestDataApi =new RequestDataApiImpl(this);
			 requestDataApi.getVersion(new ApiCallBack() {
				
				@Override
				public void failed(int code, String message) {
					
				}
				
				@Override
				public void completed(String result) {
					String mData = JSON.parseObject(result).getString("data");
					UpdateData updateData = JSON.parseObject(mData, UpdateData.class);
					if (updateData != null){ 
						// "OPTIONAL_UPDATE" hands control straight to UmengUpdateAgent;
						// "MUST_UPDATE" first shows a dialog; any other type does nothing.
						if ("OPTIONAL_UPDATE".equals(updateData.getType())){ 
							//自动更新
							UmengUpdateAgent.update(SettingActivity.this);
						}
						if ("MUST_UPDATE".equals(updateData.getType())){ 
							AlertDialog.Builder builder = new AlertDialog.Builder(
									SettingActivity. this);
							builder.setTitle( "重要更新"); 
							builder.setMessage(updateData.getUpdateMessage());
							builder.setPositiveButton( "更新"
									, new DialogInterface.OnClickListener() { 
										public void onClick(DialogInterface dialog, int whichButton) {
											dialog.cancel(); 
											UmengUpdateAgent.update(SettingActivity.this);  
										}
									});
							builder.setNegativeButton( "取消"
									, new DialogInterface.OnClickListener() { 
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel(); 
											// Declining a required update closes the settings
											// screen.
											finish();
										}
									}); 
							builder.create().show();  
						}
					} 
				}
			});

	  }
	 /**
	  * Message code used both for the first alias request and for the delayed retry from
	  * mTagsCallback.
	  */
	 private static final int MSG_SET_ALIAS = 1001;
	    /**
	     * Created without an explicit Looper, so it runs on the thread that builds the activity.
	     * Each MSG_SET_ALIAS sets the alias from msg.obj with no tags, then opens login and
	     * finishes this screen.
	     */
	    private final Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            switch (msg.what) {
	                case MSG_SET_ALIAS:
	                    // 调用 JPush 接口来设置别名。 
	                    JPushInterface.setAliasAndTags(getApplicationContext(),
	                                                   (String) msg.obj,
	                                                   null,
	                                                   mTagsCallback);
	                    jumpToLogin();
	                    mContext.finish();
	                    break;
	            }
	        }
	    };
	
	  /**
	   * Code 0 does nothing. For code 6002, while the network is connected, the same alias is
	   * re-posted after 1000 * 60 = 60000 ms. Any other code only builds a log string.
	   */
	  private final TagAliasCallback mTagsCallback = new TagAliasCallback() {  
		    @Override  
		    public void gotResult(int code, String alias, Set<String> tags) {  
		        switch (code) {  
		        case 0:   break;  
		        case 6002: 
					if (SystemUtils.isNetworkConnected(getApplicationContext())) {   
						mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);  
					}
					break;
		        default: 
		        	String logs = "Failed with errorCode = " + code;
		            break;  
		        }   
		    }  
		};  
		
	  /**
	   * Posts the alias request at once; the JPush call and the jump to login happen in mHandler.
	   */
	  private void setAlias(String alias) {
		 // 调用 Handler 来异步设置别名 
		 mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));  
	 }
	
	/**
	 * The window's content is replaced after show(), so the custom layout with dialog_msg,
	 * agree_btn and cancel_btn is what is displayed.
	 */
	private void loginOutDialog(String msg, String loginOutMsg) {
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.a_dialog_view);
		TextView dialogMsg = (TextView) window.findViewById(R.id.dialog_msg);
		dialogMsg.setText(msg);
		TextView ok = (TextView) window.findViewById(R.id.agree_btn);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logs out of the session first, then queues the empty alias, whose handling opens
				// login and finishes this screen; the dialog is then dismissed.
				session.logout();
				setAlias("");
				dlg.dismiss();
			}
		});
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
	

}

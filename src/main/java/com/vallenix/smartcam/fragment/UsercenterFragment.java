/*
 * Shows the signed-in user's profile on a "mine" screen, sends taps on its rows to other screens,
 * lets the user replace their avatar, and signs them out. On every resume, loadData fills the
 * views from the cached "user_info" preference and counts the local album files. An avatar change
 * runs through a camera or gallery pick, a crop activity, a JPEG saved under the p2pIcon folder, a
 * multipart upload on a worker thread, a "user/userImg" call and then a "user/getUserInfo"
 * refresh. Logout posts "account/forVisitor" on a worker thread and, on success, clears the login
 * state and opens the login screen. Worker code never touches views; it posts message codes to the
 * shared handler.
 */
package com.vallenix.smartcam.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.AceApplication;
import com.vallenix.smartcam.base.BaseFragment;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.DeviceItem;
import com.vallenix.smartcam.bean.UserInfoBean;
import com.vallenix.smartcam.chatting.utils.FileHelper;
import com.vallenix.smartcam.chatting.utils.SharePreferenceManager;
import com.vallenix.smartcam.dialog.CatAlertDialog;
import com.vallenix.smartcam.managers.LocaleFileManager;
import com.vallenix.smartcam.net.HttpInferaceFactory;
import com.vallenix.smartcam.utils.DebugUtil;
import com.vallenix.smartcam.utils.DialogUtils;
import com.vallenix.smartcam.utils.FileUtil;
import com.vallenix.smartcam.utils.ImageLoaderUtil;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.utils.ToastUtils;
import com.vallenix.smartcam.view.ChooseIconImgDialog;
import com.vallenix.smartcam.view.CircleImageView;
import com.vallenix.smartcam.view.TitleView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class UsercenterFragment extends BaseFragment implements View.OnClickListener{
	private CircleImageView icon;
	private TextView userName,userNameI,realName,phoneNumber,ima_num;
	private RelativeLayout account,realname,phone,card,changePwd,about,nomal,exitLogin;
	private LinearLayout photoNumber,attentionOtherNumber,attentionMeNumber;
	private TextView photoNumberText,attentionMeNumberText,attentionOtherNumberText;
	private TitleView titleView;
	private ChooseIconImgDialog iconDialog;
	private CatAlertDialog dialog;
	private final int requestCode = 0x193;
	private final int requestSystemPic = 1003;
	/**
	 * tempFile is the file the camera writes into; it is set in onClick and read again in
	 * onActivityResult, so it must outlive the single call. tempDir is the p2pIcon folder that
	 * holds both camera shots and cropped avatars.
	 */
	private File tempFile = null,tempDir = null;
	private ImageView imag;
	/**
	 * userIconDir holds the external storage root. tempIconName names the latest cropped avatar so
	 * that setPicToView can build the upload path from it.
	 */
	private String userIconDir,tempIconName="";
	/**
	 * The cropped bitmap is kept here so the SETIMGSUCCESS case can show it at once, without
	 * waiting for the server refresh.
	 */
	private Bitmap photo;
	private String outLoginToast;
	/**
	 * The "msg" text from the last upload response. The upload thread writes it and handler cases
	 * 3 and 8 read it.
	 */
	private String massage;
	private DeviceItem deviceItem = new DeviceItem();

	/**
	 * These request codes go to startActivityForResult, while the handler codes go through
	 * Message.what. The overlapping values 2 and 3 never meet because they travel on separate
	 * channels.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	private static final int PHOTO_REQUEST_GALLERY = 2;
	private static final int PHOTO_REQUEST_CUT = 3;
	private static final int GETINFOFALIURE = 306;
	private static final int GETINFOSUCCESS = 307;
	private static final int SETIMGSUCCESS = 1004;
	private static final int VISITOR_SUCCESS = 1005;
	private static final int VISITOR_ERROR = 1006;

	/**
	 * Accepts files by extension, ignoring case, so "A.JPG" and "b.jpeg" pass and "c.mp4" or
	 * "d.gif" do not.
	 */
	private FileFilter filefiter = new FileFilter() {
		@Override
		public boolean accept(File f) {
			String tmp = f.getName().toLowerCase();
			if (tmp.endsWith(".png") || tmp.endsWith(".jpg") || tmp.endsWith(".jpeg")){
				return true;
			}
			return false;
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only widgets, the avatar folder and the logout dialog are set up here; the data fill
		// waits for onResume.
		View view=inflater.inflate(R.layout.usercenter_fragment, null);
		initToWedget(view);
		userIconDir = Environment.getExternalStorageDirectory().getPath();
		// The upload in setPicToView rebuilds this same path from getExternalStorageDirectory plus
		// "/p2pIcon/", so the two must stay in step.
		tempDir = FileUtil.getDir(userIconDir+"/p2pIcon");
		// The dialog is created before initDialog so that its buttons can be configured there.
		dialog = new CatAlertDialog(getContext());
		initDialog();
		return view;
	}
	/**
	 * Looks up every widget and points the clicks at this fragment's onClick. The title bar's
	 * right text opens the same logout confirmation as the exit_login row.
	 */
	private void initToWedget(View view) {
		photoNumberText = (TextView) view.findViewById(R.id.photo_number_text);
		attentionMeNumberText = (TextView) view.findViewById(R.id.attention_me_number_text);
		attentionOtherNumberText = (TextView) view.findViewById(R.id.attention_other_number_text);
		photoNumber = (LinearLayout) view.findViewById(R.id.photo_number);
		attentionOtherNumber = (LinearLayout) view.findViewById(R.id.attention_other_number);
		attentionMeNumber = (LinearLayout) view.findViewById(R.id.attention_me_number);
		icon = (CircleImageView) view.findViewById(R.id.profile_image);
		userName = (TextView) view.findViewById(R.id.user_name);
		account = (RelativeLayout) view.findViewById(R.id.account_rel);
		realname = (RelativeLayout) view.findViewById(R.id.realname_rel);
		phone = (RelativeLayout) view.findViewById(R.id.phone_rel);
		card = (RelativeLayout) view.findViewById(R.id.card_rel);
		changePwd = (RelativeLayout) view.findViewById(R.id.changepwd_rel);
		about = (RelativeLayout) view.findViewById(R.id.about_rel);
		nomal = (RelativeLayout) view.findViewById(R.id.nomal_rel);
		exitLogin = (RelativeLayout) view.findViewById(R.id.exit_login);
		userNameI = (TextView) view.findViewById(R.id.user_name_i);
		realName = (TextView) view.findViewById(R.id.real_name);
		phoneNumber = (TextView) view.findViewById(R.id.phone_number);
		view.findViewById(R.id.picture_ima_linearlayout).setOnClickListener(this);
		ima_num = (TextView) view.findViewById(R.id.imag_num);
		imag = (ImageView) view.findViewById(R.id.image_pic);
		titleView = (TitleView) view.findViewById(R.id.mine_title);
		titleView.setTitle(R.string.mine);
		titleView.setTitleRightText(R.string.exit_login);
		titleView.setStatusColor(getResources().getColor(R.color.pic_text));
		titleView.setRightTextColor(getResources().getColor(R.color.logout));
		titleView.setRightTextSise(13);
		titleView.setLeftButtonVisibility(View.GONE);
		titleView.setRightTextOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Contsts.isLogin){
					dialog.show();
					
				}else{
					ToastUtils.ToastMessage(getActivity(), getString(R.string.no_login_toast));
				}
				
			}
		});
		phoneNumber.setOnClickListener(this);
		attentionMeNumber.setOnClickListener(this);
		attentionOtherNumber.setOnClickListener(this);
		icon.setOnClickListener(this);
		userName.setOnClickListener(this);
		account.setOnClickListener(this);
		realname.setOnClickListener(this);
		phone.setOnClickListener(this);
		card.setOnClickListener(this);
		changePwd.setOnClickListener(this);
		about.setOnClickListener(this);
		nomal.setOnClickListener(this);
		exitLogin.setOnClickListener(this);

		// The avatar chooser's two buttons report back to onClick, which handles the R.id.sys_pai
		// and R.id.sys_list ids.
		iconDialog = (ChooseIconImgDialog) DialogUtils.createDialog(4, getActivity());
		iconDialog.setPaiOnClickListener(this);
		iconDialog.setListOnClickListener(this);

	}
	/**
	 * Sets up a two-button confirmation. Confirm checks isLogin again, shows the progress dialog
	 * and starts actionForVisitor on a new thread. The confirmation closes right away, while the
	 * progress dialog stays up until the handler gets VISITOR_SUCCESS or VISITOR_ERROR.
	 */
	private void initDialog() {
		
		dialog.setActionNumber(2);
		dialog.setCancelActionText(getString(R.string.cancel));
		dialog.setCompleteActionText(getString(R.string.jmui_confirm));
		dialog.setAlertContent(getString(R.string.sure_logout));
		dialog.setCancelActionOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCompleteActionOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Contsts.isLogin){
					showProgressDialog();
					// The network call runs off the main thread; its outcome comes back only
					// through the handler.
					new Thread(new Runnable() {

						@Override
						public void run() {
							DebugUtil.e("cs----exit_login-","exit_login");
							actionForVisitor();
						}
					}).start();

					dialog.dismiss();

				}else{
					dialog.dismiss();
					ToastUtils.ToastMessage(getActivity(),getString( R.string.no_login_toast));
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		DebugUtil.e("ce-------------UsercenterFragmentonResume","ce0-0-0-0-0-0-0-0-0-0-");
		// Reloading on every resume lets changes made in the settings screens show when the user
		// returns.
		loadData();
	}
	/**
	 * Three outcomes: logged in with a cached JSON string fills the views from it; logged in with
	 * an empty cache leaves the views as they are; logged out resets everything to defaults and
	 * zeros. getPhotoNumber runs at the end in every case, so the local media count is always
	 * refreshed.
	 */
	private void loadData() {
		if(Contsts.isLogin){
			String userInfo = Contsts.aceApplication.getPreference("user_info");
			DebugUtil.e("ce-------------userInfo",String.valueOf(userInfo));
			if(!TextUtils.isEmpty(userInfo)){
				UserInfoBean result= UserInfoBean.parse(userInfo);
				DebugUtil.e("ce-------------getUserImg",""+result.getUserImg());
				// The avatar URL is the server host with getUserImg's value appended. The options
				// from getDefDsiImgOpt supply the placeholder used while loading, for an empty URI
				// and on failure.
				ImageLoaderUtil.getImageLoader().displayImage("http://www.camserver.example" + result.getUserImg(), icon, getDefDsiImgOpt());
				DebugUtil.e("ce-------------userName",String.valueOf(userName));
				DebugUtil.e("ce-------------getNickName",String.valueOf(result));
				// With an empty nickname and the email "a@b", userName, userNameI and phoneNumber
				// all show "a@b". With a nickname set, phoneNumber shows the separately stored
				// "user_name" preference instead.
				if(TextUtils.isEmpty(result.getNickName())){
					userName.setText(result.getEmailAddr());
					userNameI.setText(result.getEmailAddr());
					phoneNumber.setText(result.getEmailAddr());
				}else{
					userName.setText(result.getNickName());
					userNameI.setText(result.getNickName());
					String email= Contsts.aceApplication.getPreference("user_name");
					if(!TextUtils.isEmpty(email))
					phoneNumber.setText(email);
					else phoneNumber.setText("");
				}
				
				if(!TextUtils.isEmpty(result.getRealName()))
					realName.setText(result.getRealName());
				else
					realName.setText("");


			}
		}else{
			icon.setImageResource(R.drawable.icon_katong_nor_3x);
			userName.setText(R.string.login_or_register);
			userNameI.setText("");
			realName.setText("");
			phoneNumber.setText("");
			// These counters reset to "0"; ima_num is then computed again by getPhotoNumber.
			photoNumberText.setText("0");
			ima_num.setText("0");
			attentionOtherNumberText.setText("0");
			attentionMeNumberText.setText("0");


		}
		getPhotoNumber();
	}


	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.phone_rel:
			if(!Contsts.isLogin){
				Toast.makeText(getActivity(), R.string.no_login_tips, Toast.LENGTH_SHORT).show();
				Contsts.startLoginActivity(getActivity());
			}
			break; 
		case R.id.picture_ima_linearlayout:
			// getPhotoNumber also refreshes the count label, and it returns true only when at
			// least one image or thumbnail exists.
			boolean isPhotoNumber =getPhotoNumber();
			if(!isPhotoNumber){
			  Toast.makeText(getActivity(),R.string.no_photos,Toast.LENGTH_SHORT).show();
			}else {
				Contsts.startAlbumActivity(getActivity());
			}
			break;
		case R.id.account_rel:
			if(Contsts.isLogin){
				// Passes the currently shown name along with the mode number.
				Contsts.startUserSettingActivity(getActivity(),0,userNameI.getText().toString());

			}else {
				Toast.makeText(getActivity(), R.string.no_login_tips, Toast.LENGTH_SHORT).show();
				Contsts.startLoginActivity(getActivity());
			}
			break;
			
		case R.id.realname_rel:	
			if(Contsts.isLogin){
				DebugUtil.e("cs----------------realname_rel",realName.getText().toString());
				Contsts.startUserSettingActivity(getActivity(),1,realName.getText().toString());
			}
			else {
				Toast.makeText(getActivity(), R.string.no_login_tips, Toast.LENGTH_SHORT).show();
				Contsts.startLoginActivity(getActivity());
			}
			break;
		case R.id.card_rel:
			if(Contsts.isLogin){
			   Contsts.startMyBusinessCardActivity(getActivity());
			}else {
				Toast.makeText(getActivity(), R.string.no_login_tips, Toast.LENGTH_SHORT).show();
				Contsts.startLoginActivity(getActivity());
			}
			break;
		case R.id.changepwd_rel:
			if(Contsts.isLogin){
				Contsts.startUserSettingActivity(getActivity(),3,null);
			}else {
				Toast.makeText(getActivity(), R.string.no_login_tips, Toast.LENGTH_SHORT).show();
				Contsts.startLoginActivity(getActivity());
			}
			break;
		case R.id.about_rel:
			Contsts.startAboutActivity(getActivity());
			break;
		case R.id.exit_login:
			if(Contsts.isLogin){
				dialog.show();
			}else{
				ToastUtils.ToastMessage(getActivity(), getString(R.string.no_login_toast));
			}
			break;
		case R.id.attention_other_number:
			Contsts.startAttentionActivity(getActivity());
			break;
		case R.id.attention_me_number:
			Contsts.startFansActivity(getActivity());
			break;
		case R.id.nomal_rel:
			Contsts.startGeneralDeviceActivity(getActivity());
			break;
		
		case R.id.user_name:
			if(!Contsts.isLogin){
			   Contsts.startLoginActivity(getActivity());
			}
			break;
		case R.id.profile_image:
			if (Contsts.isLogin) {
				iconDialog.show();

			}else {
				Contsts.startLoginActivity(getActivity());
			}
			break;
		case R.id.sys_pai:
			// Each capture gets a new timestamped file in tempDir, and EXTRA_OUTPUT tells the
			// camera to write the full image there. The chooser is dismissed only after the
			// activity has been launched.
			tempFile = new File(tempDir, getPhotoFileName());
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
			if (iconDialog.isShowing()) {
				iconDialog.dismiss();
			}

			break;
		case R.id.sys_list:
			// The gallery returns the chosen image's Uri in data.getData(), which onActivityResult
			// passes to the crop step.
			Intent sIntent = new Intent(Intent.ACTION_PICK, null);
			sIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(sIntent, PHOTO_REQUEST_GALLERY);
			if (iconDialog.isShowing()) {
				iconDialog.dismiss();
			}

			break;
		default:
			break;
		}
	}

	
	/**
	 * Signs out of push and messaging. It first caches the current messaging user's name and
	 * avatar path, then clears the push alias, stops push if it is running, and finally calls
	 * JMessageClient.logout. getMyInfo is read before that logout, so the cached values come from
	 * the session being closed.
	 */
	public void Logout() {

		LogUtil.debugLog("user center setAlias##result null start11111 .");
		AceApplication.jpushIsLogin = false;
		UserInfo userInfo = JMessageClient.getMyInfo();
		if (userInfo != null) {
			LogUtil.debugLog("user center setAlias##result null info222222 ");
			File file = userInfo.getAvatarFile();
			// Uses the SDK's avatar file when it is a regular file. Otherwise it falls back to
			// FileHelper's path for the user name, and that path is stored whether or not the file
			// exists.
			if (null == file || !file.isFile()) {
				String path = FileHelper.getUserAvatarPath(userInfo.getUserName());
				file = new File(path);
				if (file.exists()) {
					;
				}
			}
			LogUtil.debugLog("user center setAlias##result null start .33333333");
			SharePreferenceManager.setCachedUsername(userInfo.getUserName());
			SharePreferenceManager.setCachedAvatarPath(file.getAbsolutePath());
		} else {
			Log.d("usercenter", "user info is null!");
		}

		// Sets the alias to an empty string with null tags. The callback only logs the result code
		// and the alias.
		JPushInterface.setAliasAndTags(getActivity(), "", null, new TagAliasCallback() {
			@Override
			public void gotResult(int i, String s, Set<String> set) {
				if (s != null) {
					LogUtil.debugLog("user center setAlias##result null code = %d , alias = %s", i, s);
				} else {
					LogUtil.debugLog("user center setAlias##result null code = %d , alias = %s", i, "null");
				}
			}
		});


		// Stops push only if it is not already stopped.
		if (!JPushInterface.isPushStopped(getActivity())) {
			JPushInterface.stopPush(getActivity());
		}

		JMessageClient.logout();

	}
	
	/**
	 * Lists matching image files in the folders named by SD_CARD_CUT_IMG_DIR and
	 * SD_CARD_VIDEO_IMG_DIR. listFiles returns null when a folder is missing or unreadable, which
	 * the branches below treat as "no array to count". Example: 4 images and 7 thumbnails give
	 * "11" on the label and return true.
	 */
	private boolean getPhotoNumber() {
		boolean flag=false;
		String imgurl =LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_CUT_IMG_DIR);
		String videourl = LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_VIDEO_IMG_DIR);
		File albumdir = new File(imgurl);
		File videodir = new File(videourl);
		File[] imgfile = albumdir.listFiles(filefiter);
		File[] videofile = videodir.listFiles(filefiter);
		if ((imgfile == null || imgfile.length==0) && (videofile == null || videofile.length==0)) {
			ima_num.setText("0");
			
		}else {
			if (imgfile==null &&videofile.length!=0) {
				ima_num.setText(String.valueOf(videofile.length));
			}else if (imgfile.length!=0 && videofile ==null) {
				ima_num.setText(String.valueOf(imgfile.length));
			}else {
				int number = imgfile.length+videofile.length;
				ima_num.setText(String.valueOf(number));
			}
			// The count is parsed back from the label and sets the image's left margin in pixels,
			// shrinking as the count gains digits: 7 gives 50, 42 gives 30 and 150 gives 10.
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) imag.getLayoutParams();
			int count = Integer.parseInt(ima_num.getText().toString());
			if (count<10) {
				lp.setMargins(50, 0, 0, 0);
				imag.setLayoutParams(lp);
			}else if (count<100) {
				lp.setMargins(30, 0, 0, 0);
				imag.setLayoutParams(lp);
			}else {
				lp.setMargins(10, 0, 0, 0);
				imag.setLayoutParams(lp);
			}
			flag=true;
		}
		return flag;
	}


	/**
	 * Produces the literal IMG, then the date and the time to the second, then ".jpg". Two
	 * captures in the same second get the same name, so the second overwrites the first.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	/**
	 * Builds a new options object on each call. One placeholder serves the stub, empty-URI and
	 * failure cases. Images are cached in memory and on disk, decoded as RGB_565 at two bytes per
	 * pixel instead of four, and downsampled by whole-number factors.
	 */
	public DisplayImageOptions getDefDsiImgOpt(){
		return  new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.pic_nor).showImageForEmptyUri(R.drawable.pic_nor)
		.showImageOnFail(R.drawable.pic_nor).cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.cacheOnDisc(true)
		.build();
}
	
	/**
	 * Chains the avatar steps: a camera result crops tempFile, a gallery result crops the picked
	 * Uri, and a crop result saves and uploads the image. Only the camera case checks RESULT_OK,
	 * because with EXTRA_OUTPUT the image sits in tempFile rather than in data. The other two
	 * cases rely on a cancelled result having null data.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			if (resultCode == Activity.RESULT_OK && tempFile != null)
				startPhotoZoom(Uri.fromFile(tempFile), 100);
			break;
		case PHOTO_REQUEST_GALLERY:
			if (data != null)
				startPhotoZoom(data.getData(), 100);
			break;
		case PHOTO_REQUEST_CUT:
			if (data != null)
				setPicToView(data);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 13);
		intent.putExtra("aspectY", 11);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 130);
		intent.putExtra("outputY", 110);
		// return-data makes the crop activity put the bitmap itself in the result extras under
		// "data", which setPicToView reads. The small output size keeps that bitmap small enough
		// to fit in an Intent.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	
	/**
	 * Saves the cropped bitmap as a quality-100 JPEG named after the current milliseconds in
	 * tempDir, then starts the upload. If the write fails, it returns before the progress dialog
	 * appears, so no upload starts.
	 */
	private void setPicToView(android.content.Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			DebugUtil.e("cs---------------UsercenterFragmentbundle",String.valueOf(bundle));
			photo = bundle.getParcelable("data");
			DebugUtil.e("cs---------------UsercenterFragmentphoto",String.valueOf(photo));
			tempIconName = System.currentTimeMillis() + ".jpeg";
			File iconTemp = new File(tempDir, tempIconName);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(iconTemp);
				photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				if (fos != null) {
					try { fos.close(); } catch (Exception ignored) {}
				}
				return;
			}
			//URL地址
			String URL ="https://www.camserver.example/vrp/img/setUserImg";

			showProgressDialog();
			// This path points to the same file as iconTemp, because tempDir was built from the
			// same storage root and folder name.
			new Thread(new UploadUserIconTask(URL,Environment.getExternalStorageDirectory().getPath()+"/p2pIcon/"+tempIconName)).start();
		}

	}
	/**
	 * A hand-written multipart/form-data POST with a single part, "imageFiles", carrying the
	 * session cookie as PHPSESSID. It reads only the first line of the response as JSON. Outcomes
	 * go to the handler as code 8 for no response line, 2 with the "data" value when code is 0, 3
	 * with "msg" for any other code, and 1 with the exception message for any failure, including
	 * unparsable JSON.
	 */
	class UploadUserIconTask implements Runnable {
		private String LINE_END = "\r\n";
		private String PREFIX = "--";
		private String BOUNDARY = "******";
		private String upurl;
		private String filepath;
		private UploadUserIconTask(String upurl, String filePath) {
			super();
			this.upurl = upurl;
			this.filepath = filePath;

		}
		public void run() {
			HttpURLConnection httpURLConnection = null;
			DataOutputStream dos = null;
			FileInputStream fis = null;
			BufferedReader br = null;
			try {
				URL url = new URL(upurl);
				httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setDoInput(true);// 允许输入流
				httpURLConnection.setDoOutput(true);// 允许输出流
				httpURLConnection.setUseCaches(false);// 不允许使用缓存
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setRequestProperty("Connection", "Keep-Alive");// 使用长连接
				httpURLConnection.setRequestProperty("Charset", "UTF-8");
				httpURLConnection.setRequestProperty("Cookie", "PHPSESSID="
						+Contsts.aceApplication.getBusinessDate("cookie"));
				// The header names the bare boundary; each delimiter in the body adds the "--"
				// PREFIX, and the closing delimiter also ends with "--".
				httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + BOUNDARY);
				dos = new DataOutputStream(
						httpURLConnection.getOutputStream());
				dos.writeBytes(PREFIX + BOUNDARY + LINE_END);
				// The file name is the text after the last "/", so ".../p2pIcon/123.jpeg" is sent
				// as "123.jpeg".
				dos.writeBytes("Content-Disposition: form-data; name=\"imageFiles\"; filename=" + "\""
						+ filepath.substring(filepath.lastIndexOf("/") + 1) + "\"" + LINE_END);
				dos.writeBytes(LINE_END);

				int bufferSize = 1024*8;
				byte[] buffer = new byte[bufferSize];
				int count = 0;
				fis = new FileInputStream(filepath);
				// Copies the file in 8 KB chunks and writes only the count returned by each read,
				// so the last partial chunk carries no stale bytes.
				while ((count = fis.read(buffer)) != -1) {
					dos.write(buffer, 0, count);

				}
				fis.close();
				dos.writeBytes(LINE_END);
				dos.writeBytes(PREFIX + BOUNDARY + PREFIX + LINE_END);
				dos.flush();
				// getInputStream sends the request; an HTTP status of 400 or above throws an
				// IOException, which ends in handler case 1.
				InputStream is = httpURLConnection.getInputStream();
				InputStreamReader isr = new InputStreamReader(is, "utf-8");
				br = new BufferedReader(isr);
				String str = br.readLine();
				if (str == null) {
					Message m = new Message();
					m.what = 8;
					handler.sendMessage(m);
					return;
				}
				org.json.JSONObject jObject = null;
				jObject = new org.json.JSONObject(str);
				// massage is set before the code is checked, so cases 3 and 8 show the text from
				// the latest parsed reply.
				massage = jObject.getString("msg");
				int Code = jObject.getInt("code");
				if (Code == 0) {
					Message m = new Message();
					Bundle bundleData = new Bundle();
					DebugUtil.e("cs----------Usercenterpic",jObject.getString("data"));
					bundleData.putString("data", jObject.getString("data"));
					m.setData(bundleData);
					m.what = 2;
					handler.sendMessage(m);
				} else {
					Message m = new Message();
					m.what = 3;
					m.obj = jObject.getString("msg");
					handler.sendMessage(m);

				}

			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 1;
				m.obj = e.getMessage();
				handler.sendMessage(m);
			} finally {
				try { if (fis != null) fis.close(); } catch (Exception ignored) {}
				try { if (dos != null) dos.close(); } catch (Exception ignored) {}
				try { if (br != null) br.close(); } catch (Exception ignored) {}
				if (httpURLConnection != null) httpURLConnection.disconnect();
			}

		}
	}

	/**
	 * Runs on the looper of the thread that created the fragment and is the only place where
	 * results from worker threads reach the views. The progress dialog shown before the upload
	 * stays up through cases 2 and SETIMGSUCCESS, and is closed by GETINFOSUCCESS or
	 * GETINFOFALIURE.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Once the fragment has no activity, only codes 2 and SETIMGSUCCESS get through; every
			// other code is dropped here.
			if (getActivity() == null && msg.what != 2 && msg.what != SETIMGSUCCESS) {
				return;
			}
			switch (msg.what) {
			case 1:
				dismissProgressDialog();
				// Upload failures put the exception text in both the activity title and a toast.
				getActivity().setTitle((String) msg.obj);
				Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// The uploaded image reference is registered with "user/userImg" on another
				// thread.
				final String data=msg.getData().getString("data");
				DebugUtil.e("cs-----------picturedata",data);
				new Thread(new Runnable() {
					@Override
					public void run() {
						actionUserImgURl(data);
					}
				}).start();
				break;

			case 3:
				dismissProgressDialog();
				Toast.makeText(getActivity(), massage, Toast.LENGTH_SHORT).show();
				break;
			case 8:
				dismissProgressDialog();
				Toast.makeText(getActivity(), massage, Toast.LENGTH_SHORT).show();
				break;
			case SETIMGSUCCESS:
				new Thread(new Runnable() {
					@Override
					public void run() {
						loadInfoFromServer();
					}
				}).start();
				// The cropped bitmap is shown at once, while the user info refresh runs in the
				// background.
				icon.setImageBitmap(photo);
				break;
			case GETINFOFALIURE:
				dismissProgressDialog();
				if (iconDialog.isShowing()) {
					iconDialog.dismiss();
				}

				Toast.makeText(getActivity(), R.string.user_failure, Toast.LENGTH_SHORT).show();
				break;
			// The refreshed user_info is already saved; the views read it on the next loadData.
			case GETINFOSUCCESS:
				dismissProgressDialog();
				if (iconDialog.isShowing()) {
					iconDialog.dismiss();
				}
				break;
			case VISITOR_SUCCESS:

				dismissProgressDialog();
				DebugUtil.e("cs======注销登录","..................");

				// Clears the stored login flag, the cached user info and "firstmsgtime" before
				// calling Logout, then broadcasts the logout action and opens the login screen.
				Contsts.aceApplication.saveBooleanPreference("islogin", false);
				Contsts.aceApplication.savePreference("user_info", "");
				Contsts.aceApplication.savePreference("firstmsgtime", "");
				Contsts.isLogin = false;
				AceApplication.registerJni = false;

				Logout();

				//停止极光监听、
				AceApplication.jpushIsLogin = false;
				Contsts.actionBroadcast(getActivity(), 0, "com.longse.acesmart.logoutjpushaction");

				Toast.makeText(getActivity(), R.string.exit_login, Toast.LENGTH_SHORT).show();
				Contsts.startLoginActivity(getActivity());
				break;
			case VISITOR_ERROR:

				dismissProgressDialog();
				Toast.makeText(getActivity(), R.string.network_exception,Toast.LENGTH_SHORT).show();

				break;
			default:
				dismissProgressDialog();
				DebugUtil.e("cs----------失败","sssssssssssss");
				break;
			}
		}
	};
	/**
	 * Posts with no parameters. On code 0 it stores the "data" object as the "user_info" string
	 * that loadData parses. A non-zero code, a parse error and a network error all become
	 * GETINFOFALIURE.
	 */
	private void loadInfoFromServer() {
		Map<String, String> params = new HashMap<String, String>();
		DebugUtil.e("CS-----------------------loadInfoFromServer",String.valueOf(params));
		HttpInferaceFactory.getPostResponse("user/getUserInfo", params, new HttpInferaceFactory.postCallBack() {

			@Override
			public void responseSuccess(String str) {
				try {
					JSONObject jObject = new JSONObject(str);
					int code = jObject.getInt("code");
					if (code == 0) {
						JSONObject jobject = jObject.getJSONObject("data");
						Contsts.aceApplication.savePreference("user_info", String.valueOf(jobject));
						DebugUtil.e("CS-----------------------UsercenterFragmentjobject",String.valueOf(jobject));
						Message m = new Message();
						m.what = GETINFOSUCCESS;
						handler.sendMessage(m);
					} else {
						Message m = new Message();
						m.what = GETINFOFALIURE;
						handler.sendMessage(m);
					}
				} catch (Exception e) {

					Message m = new Message();
					m.what = GETINFOFALIURE;
					handler.sendMessage(m);
				}
			}

			@Override
			public void responseError(int errorCode) {
				Message m = new Message();
				m.what = GETINFOFALIURE;
				handler.sendMessage(m);
			}
		});
	}
	/**
	 * Sends the value returned by the upload as "url". Code 0 leads to SETIMGSUCCESS; every other
	 * outcome shares the GETINFOFALIURE toast with the info refresh.
	 */
	private void actionUserImgURl(String data) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("url",data);
		DebugUtil.e("CS-----------------------actionUserImgURlparams",String.valueOf(params));
		HttpInferaceFactory.getPostResponse("user/userImg", params, new HttpInferaceFactory.postCallBack() {

			@Override
			public void responseSuccess(String str) {
				try {
					JSONObject jObject = new JSONObject(str);
					DebugUtil.e("CS---------------UserImgURlmentresponse",String.valueOf(str));
					int code = jObject.getInt("code");
					if (code == 0) {
						Message m = new Message();
						m.what = SETIMGSUCCESS;
						handler.sendMessage(m);
					} else {
						Message m = new Message();
						m.what = GETINFOFALIURE;
						handler.sendMessage(m);
					}
				} catch (Exception e) {

					Message m = new Message();
					m.what = GETINFOFALIURE;
					handler.sendMessage(m);
				}
			}

			@Override
			public void responseError(int errorCode) {
				Message m = new Message();
				m.what = GETINFOFALIURE;
				handler.sendMessage(m);
			}
		});
	}
	

	/**
	 * Only a reply with code 0 lets the handler clear the login state. Any other code, a parse
	 * error or a network error becomes VISITOR_ERROR and leaves the user signed in. obtainMessage
	 * takes pooled Message objects instead of allocating new ones.
	 */
	private void actionForVisitor() {
		Map<String, String> param = new HashMap<>();
		HttpInferaceFactory.getPostResponse("account/forVisitor", param, new HttpInferaceFactory.postCallBack() {
			@Override
			public void responseSuccess(String str) {
				DebugUtil.e("cs----actionForVisitor",str);
				try {
					JSONObject jObject = new JSONObject(str);
					int code = jObject.getInt("code");
					if (code == 0) {
						Message mg = handler.obtainMessage();
						mg.what = VISITOR_SUCCESS;
						handler.sendMessage(mg);
					} else {
						Message m2 = handler.obtainMessage();
						m2.what = VISITOR_ERROR;
						handler.sendMessage(m2);
					}
				}catch (Exception e){
					e.printStackTrace();
					Message m3 = handler.obtainMessage();
					m3.what = VISITOR_ERROR;
					handler.sendMessage(m3);
				}
			}
			
			@Override
			public void responseError(int errorCode) {
				Message m = handler.obtainMessage();
				m.what = VISITOR_ERROR;
				handler.sendMessage(m);
			}
		}, null);
	}

	/**
	 * Closes the avatar chooser if it is still showing when the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugUtil.e("CS-----------------------UsercenterFragmentonDestroy", "onDestroy");
		if (iconDialog.isShowing()) {
			iconDialog.dismiss();
		}
	}

}

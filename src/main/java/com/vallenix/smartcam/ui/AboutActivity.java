/*
 * Shows the installed app version and runs an update check, download and install from the about
 * screen. Tapping the check button shows a popup that blocks touches, waits two seconds on a
 * worker thread, then asks AppVersionManager to check. The answer comes back through action() as
 * an intent carrying a result code and a VersionBean. When the server version is newer, a dialog
 * offers the update. A worker thread then downloads the package to external storage and posts
 * progress codes to a main-thread handler. The file is opened for install only after its package
 * name and signatures match the installed app.
 */
package com.vallenix.smartcam.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.bean.VersionBean;
import com.vallenix.smartcam.dialog.CatAlertDialog;
import com.vallenix.smartcam.dialog.ProgressPop;
import com.vallenix.smartcam.managers.AppVersionManager;
import com.vallenix.smartcam.utils.FileUtil;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.utils.ToastUtils;
import com.vallenix.smartcam.view.TitleView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class AboutActivity extends BaseActivity implements OnClickListener{
	
	private TitleView aboutTitle;
	
	private RelativeLayout welcomePage;
	private RelativeLayout feedBack;
	private TextView checkUpdate;
	private TextView appVersion;
	
	private ProgressDialog downLoadDialog;
	/**
	 * Total bytes reported by the server, set by the download thread and read by the handler as
	 * the progress maximum; getContentLength gives -1 when the length is unknown.
	 */
	private int fileLength;
	/**
	 * Bytes written so far, raised by the download thread and shown by the handler; it is cleared
	 * only when a finished download is handed to the installer.
	 */
	private int dowmloadFileLength = 0;
	/**
	 * Handler code for a failed or rejected download, distinct from the progress codes 0, 1 and 2.
	 */
	private static final int UPFAILED = 731;
	
	private String version ="";
 	private ProgressPop progressPop;
 	private CatAlertDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
		
	}
	
	private void initView(){
		
		aboutTitle =(TitleView) findViewById(R.id.about_title);
		appVersion =(TextView) findViewById(R.id.app_version_str);
		checkUpdate =(TextView) findViewById(R.id.app_check_version_btn);
		checkUpdate.setOnClickListener(this);
		
		aboutTitle.setTitle(R.string.about);
		aboutTitle.setLeftButtonOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// getversion can return null when the package has no versionName, so the label is only set
		// for a non-null value.
		version = getversion();
		if(version != null){
			appVersion.setText(version);
		}
		
		// The download dialog is built once and reused; it cannot be cancelled, so it stays until
		// the handler dismisses it on success or failure.
		downLoadDialog = new ProgressDialog(this);
		downLoadDialog.setTitle(getString(R.string.uptitle));
		downLoadDialog.setCanceledOnTouchOutside(false);
		downLoadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downLoadDialog.setCancelable(false); 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.app_check_version_btn:
				showPopupwindow();
				// The check runs off the main thread, and the two-second sleep keeps the popup up
				// before the request starts.
				new Thread(new Runnable(){

					@Override
					public void run() {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// This action string matches the one getActions returns, so the result is
						// delivered to action() below.
						AppVersionManager.getInstance().actionUpdateVersion("com.longse.acesmart.checkAppVersionActivityAction");
					}
					
				}).start();
				break;
		default:
			break;
		}
	}
	/**
	 *显示请稍后窗口
	 */
	private void showPopupwindow() {
 		LayoutInflater lnflatInflater = LayoutInflater.from(AboutActivity.this);
 		View view = lnflatInflater.inflate(R.layout.check_update_dialog_lay, null);
 		progressPop = new ProgressPop(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
 		// The popup takes neither focus nor outside touches; input is blocked instead by
 		// dispatchTouchEvent while it shows.
 		progressPop.setFocusable(false);
 		progressPop.setOutsideTouchable(false);
 		progressPop.setBackgroundDrawable(new BitmapDrawable());
 		progressPop.setContent(getResources().getString(R.string.checking));
 		progressPop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0,0);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning false while the popup shows drops every touch before any view sees it, so the
		// screen is unusable until the check answers.
		if(progressPop != null && progressPop.isShowing()) {
			return false;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public List<String> getActions() {
		// Returns the single action string this screen handles in action().
		List<String> list = new ArrayList<String>();
		list.add("com.longse.acesmart.checkAppVersionActivityAction");
		return list;
	}
	
	@Override
	public void action(String action, Intent intent,
			BroadcastReceiver broadcastReceiver) {
		super.action(action, intent, broadcastReceiver);
		LogUtil.e("about   action---1",action);
		LogUtil.e("about   action----2",String.valueOf("com.longse.acesmart.checkAppVersionActivityAction".equals(action)));
		
		// The popup is closed for any incoming action, before its result code is read.
		if (progressPop !=null) {
			if (progressPop.isShowing()) {
				progressPop.dismiss();
			}
		}
		if ("com.longse.acesmart.checkAppVersionActivityAction".equals(action)) {
			// A missing result code becomes -1, which falls to the default case and does nothing
			// more.
			int entryCode = intent.getIntExtra("com.longse.acesmartresultKey", -1);
			
			switch (entryCode) {
			case 200:
				if (action.equals("com.longse.acesmart.checkAppVersionActivityAction")) {
					Bundle b = intent.getBundleExtra("responseDatakey");
					// A 200 reply without the bundle skips the version comparison but still closes
					// the progress dialog.
					if (null !=b) {
						final VersionBean bean =(VersionBean) b.getSerializable("responseDatakey");
						LogUtil.e("VersionBean.String==", bean.toString());
						LogUtil.e("VersionBean.bean.getVersionName()==", bean.getVersionName());
						//需要更新
						if(isneedUpdata(getversion(),bean.getVersionName())){
							showUpdateDialog(bean);
						}else {
							ToastUtils.ToastMessage(this, getString(R.string.no_update));
						}
					}
					dismissProgressDialog();
				}
				break;
				
			// 404 and 601 close the progress dialog and show a failure toast; any other code
			// leaves it as it is.
			case 404:
				if (action.equals("com.longse.acesmart.checkAppVersionActivityAction")) {
					dismissProgressDialog();
					ToastUtils.ToastMessage(this, getString(R.string.versionFailed));
				}
				break;
			case 601:
				dismissProgressDialog();
				ToastUtils.ToastMessage(this, getString(R.string.intent_or_web));
				break;
				
			default:
				break;
			}
		}
	}
	
	/**
	 * 判断是否需要更新
	 * @param localVersion  本地版本号
	 * @param serverVersion	服务器版本号
	 * @return	需要更新 或 不需要更新 true为需要更新 false位不需要更新
	 */
	private boolean isneedUpdata(String localVersion,String serverVersion){
		boolean needUpdate = true;
		
		System.out.println("local::"+localVersion);
		System.out.println("server:::"+serverVersion);
		int local = 0;
		int server;
		//去掉版本号中的点后按数字比较
		try {
			// Dots are removed and the rest is read as one integer: local 1.2.3 gives 123 and
			// server 1.3.0 gives 130, so 130 > 123 returns true. If either string fails to parse,
			// server ends at 0, so the result is false.
			server = Integer.parseInt((serverVersion.replace(".", "")));
			local = Integer.parseInt((localVersion.replace(".", "")));
		} catch (Exception e) {
			server = 0;
		}
		
		//开始进行比较
		LogUtil.e("server > local", String.valueOf(server > local));
		LogUtil.e("local", String.valueOf(local));
		LogUtil.e("server",String.valueOf(server));
		// Equal versions also count as no update.
		if (server <= local) {
			needUpdate = false;
		}
		
		return needUpdate;
	}
	
	public String getversion(){
		PackageManager packageManager = getPackageManager();
		PackageInfo pInfo;
		// Two spaces are returned if the package lookup fails.
		String version = "  " ;
		try {
			pInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = pInfo.versionName ;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	public void showUpdateDialog(final VersionBean vBean) {
		LogUtil.e("showUpdateDialog========");
		dialog = new CatAlertDialog(AboutActivity.this);
		dialog.setTitle(getString(R.string.uptip));
		dialog.setAlertContent(getString(R.string.are_you_sure_to_update));
		dialog.setCancelable(false);
		dialog.setActionNumber(2);
		dialog.setCompleteActionText(getString(R.string.update));
		dialog.setCancelActionText(getString(R.string.later));
		// Update starts the download and leaves this dialog open; the handler's failure case is
		// what closes it.
		dialog.setCompleteActionOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtil.e("setCompleteActionOnClickListener========");
				startDownload(vBean);
			}
		});
		
		dialog.setCancelActionOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void startDownload(final VersionBean vBean) {
		downLoadDialog.show();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// This path must match the one the handler opens in case 2, or the installer
				// receives a different file.
				File file = FileUtil.getDir(Environment.getExternalStorageDirectory().getAbsolutePath()+"/p2p/apk/");
				File apkFile = new File(file,"VR_Panorama.apk");
				// Any earlier package is removed so the new bytes are not mixed with an old file.
				if(apkFile.exists())
					apkFile.delete();
				URL url;
				try {
					url = new URL(vBean.getDownloadLink());
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("GET");
					ReadableByteChannel rbc = Channels.newChannel(connection.getInputStream());
					OutputStream os = new FileOutputStream(apkFile);
					
					fileLength = connection.getContentLength();
					ByteBuffer bb = ByteBuffer.allocate(1024);
					int len = -1;
					Message m =new Message();
					m.what = 0;
					// Message 0 sets the dialog maximum before any progress message is posted.
					handler.sendMessage(m);	
					// Each read fills up to 1024 bytes. The loop ends when read returns 0 or -1,
					// and each chunk posts message 1 so the dialog tracks the running total.
					while((len = rbc.read(bb))>0){
						byte[] data = new byte[len];
						// The bytes are copied out of the buffer, which is then cleared so the
						// next read starts at position 0.
						System.arraycopy(bb.array(), 0, data, 0, len);
						bb.clear();
						os.write(data, 0, len);
						dowmloadFileLength += len;
						Message m1 =new Message();
						m1.what = 1;
						handler.sendMessage(m1);	
					}
					os.flush();
					os.close();
					rbc.close();
					// The file must pass the name and signature check before install; a mismatch
					// deletes it and reports failure.
					if (!matchesInstalledPackage(apkFile)) {
						apkFile.delete();
						Message mf = new Message();
						mf.what = UPFAILED;
						mf.obj = vBean.getUpdateStrategy();
						handler.sendMessage(mf);
						return;
					}
					Message m2 =new Message();
					m2.what = 2;
					handler.sendMessage(m2);	

				} catch (Exception e) {
					Message m = new Message();
					m.what = UPFAILED;
					m.obj = vBean.getUpdateStrategy();
					handler.sendMessage(m);
					e.printStackTrace();
				}
			}
		}).start();;
	}
	
	/**
	 * 校验下载的安装包与当前应用的包名和签名一致
	 */
	private boolean matchesInstalledPackage(File apkFile) {
		PackageManager pm = getPackageManager();
		// With GET_SIGNATURES the archive info lists the downloaded file's signers; a file that
		// cannot be parsed gives null and fails the check.
		PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || !getPackageName().equals(archive.packageName) || archive.signatures == null) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// An installed app with no signatures is refused, so two empty sets can never count as
			// a match.
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			// Comparing as sets ignores order: archive {A} matches installed {A}, but archive
			// {A,B} against installed {A} does not.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * The no-argument Handler binds to the thread that builds the activity, the main thread, so
	 * all dialog and install work runs there while the worker only posts codes.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				downLoadDialog.setMax(fileLength);
				break;
			case 1:
				downLoadDialog.setProgress(dowmloadFileLength);
				break;
			case 2:
				dowmloadFileLength = 0;
				downLoadDialog.dismiss();
				String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/p2p/apk/VR_Panorama.apk"; 
				File file = new File(filePath);
				// The installer is opened with a file Uri and the package-archive MIME type, and
				// the new-task flag lets it start in its own task.
				Intent intent = new Intent();   
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
				intent.setAction(Intent.ACTION_VIEW);   
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				AboutActivity.this.startActivity(intent);
				break;
			case UPFAILED:
				// Closes both the progress and update dialogs and shows a failure toast.
				downLoadDialog.dismiss();
				ToastUtils.ToastMessage(AboutActivity.this, getString(R.string.upfailed));
				dialog.dismiss();
			default:
				break;
			}
		}
	};
}

/*
 * Runs sign-in: the user sets a server address by typing it or scanning a code, the app fetches
 * the server configuration, then it sends the credentials and opens the home page on success.
 * State is shared through statics: Ext.WEB_SITE_URL, Globals.CONFIG, Ext.TOKEN and the IM server
 * fields. Configuration must be loaded before a token is built, so login fetches it first when it
 * is missing and resumes through mIsLoginGetInfo. A config with a different version code blocks
 * login and starts a download, which is installed only if its signature matches this app.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ixrefen.client.localdb.DbKeyValue;
import com.ixrefen.client.localdb.DbKeyValueHelper;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.client.tool.Globals;
import com.ixrefen.client.tool.ModuleHelper;
import com.ixrefen.client.update.Config;
import com.ixrefen.common.DialogOk;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtIntent;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.Form;
import com.ixrefen.common.ui.MenuItemInfo;
import com.ixrefen.domain.CallData;
import com.ixrefen.domain.InitInfo;
import com.ixrefen.domainbase.Token;
import com.ixrefen.domainbase.User;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Login extends Form{
	
	/**
	 * Popup item ids for the settings menu; they only need to differ from each other, here 111 and
	 * 2222.
	 */
	private static final int MENUITEM_OPEN = 111;
	private static final int MENUITEM_SCAN = MENUITEM_OPEN+2111; 
	
	/**
	 * Extra keys under which a caller can pass credentials to init.
	 */
	public static final String USER_CORP = "Corp";
	public static final String USER_ID = "UserId";
	public static final String USER_PWD = "Password";
	public static final String USER_CRM = "RWXCRM";
	
	/**
	 * Set only when the launching intent has extras; login then uses its id and password instead
	 * of the typed fields and skips the username check.
	 */
	private CallData mCall;
	/**
	 * True while a login is waiting for configuration; the getConfig callback reads it to resume.
	 */
	private boolean mIsLoginGetInfo = false;
	/**
	 * Set once the server reports another version; validate then refuses every login.
	 */
	private boolean mHasNewVersion = false;
	/**
	 * Set after the user agrees to bind the device, and copied into the token on the next attempt
	 * when hardware binding is on.
	 */
	private boolean mHasAddHardware = false;
	
	public static void startActivity(Activity context) {
		Intent intent = new Intent(context, Login.class);
		context.startActivity(intent);
	}
	
	@Override
	public void initForm(Bundle savedInstanceState) {
		setContentView(R.layout.login);
		Ext.setTextView(Config.getVerName(this), this, R.id.login_versionName);
		Ext.setCheckBox(null, true, this, R.id.login_rememberPwd);
		init();
	}
	
	private void showSplash(){
		startActivity(Splash.class);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				init();
			}
		}, 2000);
	}
	
	/**
	 * Loads the stored server address and the last user into the form, and fetches configuration
	 * at once if an address is known.
	 */
	private void init(){
		// Any extras at all create mCall, even if some of the three keys are absent.
		if(getIntent().getExtras()!= null){
			mCall = new CallData();
			mCall.UserId = getIntent().getStringExtra(USER_ID);
			mCall.Password = getIntent().getStringExtra(USER_PWD);
			mCall.Corp = getIntent().getStringExtra(USER_CORP);
		}
		Ext.WEB_SITE_URL = DbKeyValueHelper.getServerUrl(this);
		Ext.WEB_UPLOAD_HANDER_URL = "/Handlers/AnnexUploadHandler.ashx";
		DbKeyValue loginUser = DbKeyValueHelper.getLoginUser(this);
		Ext.setEditText(loginUser.value, this, R.id.login_id);
		// The stored user's tag holds the remembered password, which is empty when remembering was
		// off (see setLogin).
		Ext.setEditText(loginUser.tag, this, R.id.login_pwd);
		if(Ext.isNotNullOrEmpty(Ext.WEB_SITE_URL))
			getConfig();
	}
		
	public void showSettingMenu(View v) {
		final List<MenuItemInfo> mMenu = new LinkedList<MenuItemInfo>();
		mMenu.add(new MenuItemInfo(0, MENUITEM_OPEN, 0, "直接输入"));
		mMenu.add(new MenuItemInfo(0, MENUITEM_SCAN, 0, "扫一扫"));
		showPopMenu(v, mMenu, new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId())
				{
					case MENUITEM_OPEN:
						openServerUrl();
						break;
					case MENUITEM_SCAN:
						// Scanning uses request code 1002, which onActivityResult handles.
						ExtIntent.startBarCodeActivity(mThis, 1002);
						break;
				}
				return true;
			}
		});
	}
	
	/**
	 * Fills the field with the current address, or only a scheme prefix, and puts the cursor at
	 * the end.
	 */
	private void openServerUrl() {
		View view = getView(R.layout.server_url, null, null);
		final EditText txtUrl = (EditText) find(view, R.id.serverUrl);
		txtUrl.setText(Ext.isNotNullOrEmpty(Ext.WEB_SITE_URL)?Ext.WEB_SITE_URL : "http://");
		txtUrl.setSelection(txtUrl.getText().length());

		showDialog("服务器地址", view, new DialogOk(){
			@Override
			public void excute() {
				// The typed address is saved even when empty; the cache is cleared and config
				// reloaded only for a non-empty one.
				Ext.WEB_SITE_URL = txtUrl.getText().toString();
				DbKeyValueHelper.updateServerUrl(Login.this);
				if (Ext.isNotNullOrEmpty(Ext.WEB_SITE_URL)) {
					Globals.clearCache(Login.this);
					getConfig();
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 1002:
				// The scanned text becomes the server address and goes through the same steps as a
				// typed one.
				Ext.WEB_SITE_URL = ExtIntent.getExtraStr(data);
				DbKeyValueHelper.updateServerUrl(this);
				if (Ext.isNotNullOrEmpty(Ext.WEB_SITE_URL)) {
					Globals.clearCache(Login.this);
					getConfig();
				}
				break;
			default:
				break;
			}
		}
	}
	
	public void viewDeviceId(View v) {
		TextView siteUrl = new TextView(this);
		siteUrl.setText(getApp().getDeviceId_2());
		showDialog("设备号", siteUrl);
	}
	
	/**
	 * When offline it only shows a warning and fetches nothing.
	 */
	private void getConfig(){
		if(!getApp().mIsConnected){
			showToast("您的设备网络已断开！");
			return;
		}
		asyncData("初始化", new AsyncData() {
			@Override
			public Object fetch() {
				return DataHelper.getSysConfig();
			}
			@SuppressWarnings("unchecked")
			@Override
			public void after(Object entity) {
				FetchResult<InitInfo> result = Ext.checkResult((FetchResult<InitInfo>)entity, false);
				if(Ext.isNotNull(result)){
					// A missing first entity leaves CONFIG null, so the next login tries to fetch
					// it again.
					Globals.CONFIG = result.firstEntity();
					if(Globals.CONFIG == null)
						return;
					setImSocketOption();
					// The device-id button and its separator are shown only on servers that bind
					// hardware.
					if(Globals.CONFIG.HasBindHardware)
						Ext.setVisible(mThis, R.id.login_btnDeviceId, R.id.login_sepDeviceId);
					// Any difference from the local version code, higher or lower, counts as a new
					// version and starts the download.
					if(Globals.CONFIG.Version!=null && Globals.CONFIG.Version.Version != Config.getVerCode(Login.this)){
						mHasNewVersion = true;
						download();
					}
					else if(mIsLoginGetInfo){
						// Config was fetched for a pending login: with intent credentials the
						// login resumes at once, otherwise the flag is cleared and the user is
						// asked to press login again.
						if(mCall==null){
							mIsLoginGetInfo = false;
							showToast("已正确初始化，请重新登录系统。");
						}
						else{
							login(null);
						}
					}
				}
			}
		});
	}
	
	/**
	 * The port changes only for a positive value. The address comes first from config, then from
	 * an IP pulled out of the server URL, then from a domain pulled out of it, and a toast warns
	 * if all are empty.
	 */
	private void setImSocketOption(){
		if(Globals.CONFIG.ImMobilePort>0)
			Globals.IM_SERVER_PORT = Globals.CONFIG.ImMobilePort;
		 
		
		if(Ext.isNotNullOrEmpty(Globals.CONFIG.ImSeverAddress))
			Globals.IM_SERVER_IP = Globals.CONFIG.ImSeverAddress;
		else{
			Globals.IM_SERVER_IP = getSocketIp(Ext.WEB_SITE_URL);
			if(Ext.isNullOrEmpty(Globals.IM_SERVER_IP))
				Globals.IM_SERVER_IP = getSocketDomain(Ext.WEB_SITE_URL);
		}
		
		if(Ext.isNullOrEmpty(Globals.IM_SERVER_IP))
			showToast("无法获取IM服务器地址！");
	}
	
	/**
	 * Joins capture group 1 of every match of the shared IP pattern, and returns an empty string
	 * when nothing matches.
	 */
	private static String getSocketIp(String url) {
		Pattern p = Pattern.compile(Globals.IM_REGEX_ADRESS_IP);
		Matcher m = p.matcher(url);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			sb.append(m.group(1));
		}
		return sb.toString();
	}
	
	/**
	 * The lookbehind needs the label to start right after the scheme prefix or a dot and to end in
	 * one of the listed suffixes; all matches are joined, so a URL without such a suffix gives an
	 * empty string.
	 */
	private static String getSocketDomain(String url) {
		Pattern p = Pattern.compile("(?<=http://|\\.)[^.]*?\\.(com|cn|net|org|biz|info|cc|tv)", 
				Pattern.CASE_INSENSITIVE); 
		Matcher m = p.matcher(url);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			sb.append(m.group());
		}
		return sb.toString();
	}
	
	/**
	 * fetch returns an empty string on success or the exception's message, and after treats an
	 * empty string as success.
	 */
	private void download() {
		asyncData("下载新版本", new AsyncData() {
			public Object fetch() {
				String errorMsg = "";
				try {
					Ext.downloadFile(Ext.WEB_SITE_URL + "/Download/CrmClient.rar", 
							"CrmClient.apk");
				} catch (Exception e) {
					errorMsg = e.getMessage();
				}
				return errorMsg ;
			}
			public void after(Object entity) {
				String errorMsg = (String) entity;
				if(Ext.isNullOrEmpty(errorMsg)){
					// The package is looked for at the external storage root under the same file
					// name given to downloadFile.
					File apk = new File(Environment.getExternalStorageDirectory(), "CrmClient.apk");
					if(!isSignedLikeThisApp(apk)){
						showToast("安装包签名校验失败！");
						return;
					}
					// Only a package whose signature has passed the check is handed to the system
					// installer.
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setDataAndType(Uri.fromFile(apk),
							"application/vnd.android.package-archive");
					startActivity(i);// 安装程序
				}
				else
					showToast(errorMsg);
			}
		});
	}
	
	/**
	 * Returns false when the archive can't be parsed, has no signatures or names another package;
	 * otherwise it compares the installed and archive signature arrays element by element, in
	 * order, and a missing installed package also gives false.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName))
				return false;
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Saves the user id, with the password only when the box is checked, then stores the user on
	 * the app, copies its Uhash into the token and replaces the module list when the user has any
	 * modules.
	 */
	private void setLogin(User user){
		CheckBox rememberPwd = (CheckBox) find(R.id.login_rememberPwd);
		String pwd = rememberPwd.isChecked()? Ext.getEditText(this, R.id.login_pwd) :"";
		DbKeyValueHelper.updateLoginUser(this, ((Token)Ext.TOKEN).Id, pwd);
		
		getApp().setUser(user);
		Ext.TOKEN.Uhash = user.Uhash;
		if(Ext.isNotNullOrEmpty(user.Modules))
			ModuleHelper.MODULES = user.Modules;
		
	}
	
	/**
	 * Checks in order: network, server address, a pending upgrade, then a username unless
	 * credentials came from the intent; only the first failure shows a toast.
	 */
	private boolean validate(){
		boolean bOk = false;
		if(!getApp().mIsConnected){
			showToast("您的设备网络已断开！");
		}
		else if(Ext.isNullOrEmpty(Ext.WEB_SITE_URL)){
			showToast("请先设置服务器地址！");
		}
		else if(mHasNewVersion){
			showToast("请先安装新版本" + Globals.CONFIG.Version.VersionName+"!");
		}
		else if(mCall == null && Ext.isNullOrEmpty(Ext.getEditText(Login.this, R.id.login_id))){
			showToast("请输入用戶名！");
		}
		else{
			bOk = true;
		}
		return bOk;
	}
	
	public void login(View v) {
		if(!validate())
			return;
		
		// setToken reads CONFIG.HasBindHardware, so without config the login is put off and
		// retried from the getConfig callback.
		if(Globals.CONFIG == null)
		{
			mIsLoginGetInfo = true;
			getConfig();
			return;
		}
		
		// The typed fields are used only when no credentials arrived by intent.
		if(mCall==null)
			setToken(Ext.getEditText(Login.this, R.id.login_id), Ext.getEditText(Login.this, R.id.login_pwd));
		else
			setToken(mCall.UserId, mCall.Password);
		
		asyncData("正在登录", new AsyncData() {
			@Override
			public Object fetch() {
				return DataHelper.loginIn();
			}
			@SuppressWarnings("unchecked")
			@Override
			public void after(Object entity) {
				FetchResult<User> result = Ext.checkResult((FetchResult<User>)entity, false);
				if(Ext.isNotNull(result)){
					// A result with no entities is taken to mean the device must be bound, and the
					// user is asked to bind it.
					if(Ext.hasEntityList(result)){
						setLogin(result.firstEntity());
						HomePage.startActivity(mThis);
						finish();
					}
					else{
						bindDeviceId();
					}
				}
			}
		});
	}
	
	/**
	 * Confirming sets mHasAddHardware and repeats the whole login, so the new token carries the
	 * bind request.
	 */
	private void bindDeviceId(){
		showDialog("是否绑定设备号，绑定后才能正确登陆？", new DialogOk(){
			@Override
			public void excute() {
				mHasAddHardware = true;
				login(null);
			}
		});
	}
	
	private void setToken(String id, String pwd){
		Ext.TOKEN = new Token();
		((Token)Ext.TOKEN).Id = id;
		// The token carries both the MD5 digest and the plain password.
		Ext.TOKEN.Password = Ext.md5Digest(pwd);
		Ext.TOKEN.Password1 = pwd;
		
		// Hardware fields are set only when the server binds devices; HasAddHardware stays false
		// until the user confirms binding.
		if(Globals.CONFIG.HasBindHardware){
			Ext.TOKEN.HasAddHardware = mHasAddHardware;
			Ext.TOKEN.Hardware = getApp().getDeviceId_2();
		}
	}
		
}

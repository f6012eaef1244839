package com.ixrefen.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixrefen.common.model.FetchResult;
import com.ixrefen.domainbase.EntityBase;
import com.ixrefen.domainbase.Token;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Static helpers shared by every screen: session globals, null/empty checks, result checks, view
 * shortcuts, WebView setup and file download/upload.
 */
public final class Ext {
	/** 当前会话凭证，DataPortal 随每个请求发送 */
	public static Token TOKEN;
	/** 服务器根地址 */
	public static String WEB_SITE_URL = "";
	/** 附件上传处理程序（相对 WEB_SITE_URL） */
	public static String WEB_UPLOAD_HANDER_URL = "/Handlers/AnnexUploadHandler.ashx";
	/** 验证码字符表（不含易混淆的 0/O、1/I） */
	public static char[] CHAR_MAP = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();

	private static final int CONNECT_TIMEOUT = 30000;
	private static final int READ_TIMEOUT = 60000;

	/** DataPortal payload compression; off only around LoginBeforeInit */
	private static boolean sCompress = true;

	private Ext() {
	}

	// ---------------------------------------------------------------- null / empty checks

	public static boolean isNotNullOrEmpty(String value) {
		return value != null && value.length() > 0;
	}

	public static boolean isNotNullOrEmpty(Collection<?> list) {
		return list != null && !list.isEmpty();
	}

	public static boolean isNullOrEmpty(String value) {
		return !isNotNullOrEmpty(value);
	}

	public static boolean isNullOrEmpty(Collection<?> list) {
		return !isNotNullOrEmpty(list);
	}

	/** null, or an object whose text is empty */
	public static boolean isNullOrEmpty(Object value) {
		return value == null || value.toString().length() == 0;
	}

	public static boolean isEmpty(String value) {
		return isNullOrEmpty(value);
	}

	/** true when the list holds data */
	public static boolean isValid(Collection<?> list) {
		return isNotNullOrEmpty(list);
	}

	/** true when every argument is non-null */
	public static boolean isNotNull(Object... objs) {
		if (objs == null) {
			return false;
		}
		for (Object obj : objs) {
			if (obj == null) {
				return false;
			}
		}
		return true;
	}

	public static boolean isNull(Object obj) {
		return obj == null;
	}

	/** null becomes "" */
	public static String getValidStr(String value) {
		return value == null ? "" : value;
	}

	public static <T> T firstOrDefault(List<T> list) {
		return ExtList.firstEntity(list);
	}

	// ---------------------------------------------------------------- server results

	/**
	 * Gives back the result when the call succeeded, otherwise toasts why and gives null: a null
	 * result means the request timed out, a result whose IsSuccess is not true shows its Msg.
	 * flag is accepted as the callers pass it (true on list loads) and changes nothing.
	 */
	public static <T extends EntityBase> FetchResult<T> checkResult(FetchResult<T> result, boolean flag) {
		if (result == null) {
			CrmApp.getInstance().showToast("访问超时！");
			return null;
		}
		if (!Boolean.TRUE.equals(result.IsSuccess)) {
			if (isNotNullOrEmpty(result.Msg)) {
				CrmApp.getInstance().showToast(result.Msg);
			}
			return null;
		}
		return result;
	}

	/** result is non-null and holds at least one entity */
	public static boolean hasEntityList(FetchResult<?> result) {
		return result != null && isNotNullOrEmpty(result.Entities);
	}

	/** A new, empty parameter map for DataPortal.Get */
	public static HashMap<String, String> createParamMap() {
		return new HashMap<String, String>();
	}

	/** Lowercase 32-character hex MD5 of the UTF-8 bytes */
	public static String md5Digest(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void setCompressOption(boolean compress) {
		sCompress = compress;
	}

	public static boolean getCompressOption() {
		return sCompress;
	}

	// ---------------------------------------------------------------- views

	@SuppressWarnings("unchecked")
	public static <T> T find(Activity context, int id) {
		return (T) context.findViewById(id);
	}

	@SuppressWarnings("unchecked")
	public static <T> T find(View view, int id) {
		return (T) view.findViewById(id);
	}

	public static void setTextView(String text, Activity context, int id) {
		((TextView) find(context, id)).setText(text);
	}

	public static void setTextView(String text, View view, int id) {
		((TextView) find(view, id)).setText(text);
	}

	/** Same as the 3-argument form; list rows pass true */
	public static void setTextView(String text, View view, int id, boolean always) {
		setTextView(text, view, id);
	}

	public static View setEditText(String text, Activity context, int id) {
		TextView view = find(context, id);
		view.setText(text);
		return view;
	}

	public static View setEditText(String text, View parent, int id) {
		TextView view = find(parent, id);
		view.setText(text);
		return view;
	}

	public static void setEditText(Activity context, TextInfo info) {
		setEditText(info.Text, context, info.Id);
	}

	public static String getEditText(Activity context, int id) {
		return ((TextView) find(context, id)).getText().toString();
	}

	public static String getEditText(View view, int id) {
		return ((TextView) find(view, id)).getText().toString();
	}

	public static void setButtonText(String text, Activity context, int id) {
		((TextView) find(context, id)).setText(text);
	}

	/** Text only when non-empty, tag only when non-null; the listener always */
	public static void setButton(View view, int id, String text, Object tag, View.OnClickListener click) {
		WigetHelper.setButton(view, id, text, tag, click);
	}

	/** Tag only when non-null; the listener always */
	public static void setImageButton(View view, int id, Object tag, View.OnClickListener click) {
		View btn = find(view, id);
		if (tag != null) {
			btn.setTag(tag);
		}
		btn.setOnClickListener(click);
	}

	/** Sets the checked state, and the text when it is non-empty */
	public static void setCheckBox(String text, boolean checked, Activity context, int id) {
		CompoundButton box = find(context, id);
		if (isNotNullOrEmpty(text)) {
			box.setText(text);
		}
		box.setChecked(checked);
	}

	public static boolean getCheckBox(Activity context, int id) {
		return ((CompoundButton) find(context, id)).isChecked();
	}

	public static void setViewTag(Activity context, int id, String tag) {
		((View) find(context, id)).setTag(tag);
	}

	public static String getViewTag(Activity context, int id) {
		Object tag = ((View) find(context, id)).getTag();
		return tag == null ? null : tag.toString();
	}

	public static void setTagString(View view, int id, String tag) {
		((View) find(view, id)).setTag(tag);
	}

	public static String getTagString(View view, int id) {
		Object tag = ((View) find(view, id)).getTag();
		return tag == null ? null : tag.toString();
	}

	public static View setOnClick(Activity context, int id, View.OnClickListener click) {
		View view = find(context, id);
		view.setOnClickListener(click);
		return view;
	}

	public static View setOnClick(View parent, int id, View.OnClickListener click) {
		View view = find(parent, id);
		view.setOnClickListener(click);
		return view;
	}

	public static void setGone(Activity context, int... ids) {
		setVisibility(View.GONE, context, ids);
	}

	public static void setGone(View view, int... ids) {
		for (int id : ids) {
			view.findViewById(id).setVisibility(View.GONE);
		}
	}

	public static void setVisible(Activity context, int... ids) {
		setVisibility(View.VISIBLE, context, ids);
	}

	public static void setVisible(View view, int... ids) {
		for (int id : ids) {
			view.findViewById(id).setVisibility(View.VISIBLE);
		}
	}

	public static void setVisibility(int visibility, Activity context, int... ids) {
		for (int id : ids) {
			context.findViewById(id).setVisibility(visibility);
		}
	}

	/** true shows the views, false hides them (GONE) */
	public static void setVisibility(boolean visible, Activity context, int... ids) {
		setVisibility(visible ? View.VISIBLE : View.GONE, context, ids);
	}

	/** A fresh view id, for views created in code */
	public static int getRandrom() {
		return View.generateViewId();
	}

	/** Underlined text for setText */
	public static CharSequence toUnderline(String text) {
		SpannableString ss = new SpannableString(text == null ? "" : text);
		if (ss.length() > 0) {
			ss.setSpan(new UnderlineSpan(), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}

	/**
	 * The path as text, shown as the image at that path, scaled down to maxWidth when wider
	 * (maxWidth <= 0 keeps the size). Without a readable image the plain path is returned.
	 */
	public static SpannableString createImageSpan(Context context, String imagePath, int maxWidth) {
		SpannableString ss = new SpannableString(imagePath);
		Bitmap bmp = BitmapFactory.decodeFile(imagePath);
		if (bmp != null && ss.length() > 0) {
			if (maxWidth > 0 && bmp.getWidth() > maxWidth) {
				int height = Math.max(1, bmp.getHeight() * maxWidth / bmp.getWidth());
				bmp = Bitmap.createScaledBitmap(bmp, maxWidth, height, true);
			}
			ss.setSpan(new ImageSpan(context, bmp), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}

	/** Decodes the stream and closes it */
	public static Bitmap createBitmap(InputStream in) {
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			closeQuietly(in);
		}
	}

	// ---------------------------------------------------------------- web views

	/** JavaScript on, links open inside the view */
	public static void loadUrl(WebView webView, String url) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}

	public static void loadWebViewData(WebView webView, String html) {
		webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	/** No long-press menu (text selection) on the page */
	public static void disableLongClick(WebView webView) {
		webView.setLongClickable(false);
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
	}

	// ---------------------------------------------------------------- files

	public static boolean isExternalStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Extension without the dot, "" when there is none */
	public static String getExtensionName(String fileName) {
		String ext = IOHelper.getFileExtNameFromPath(fileName, false);
		return ext == null ? "" : ext;
	}

	/** true when the extension maps to a known MIME type */
	public static boolean isFileCanOpen(String fileName) {
		return getMimeType(fileName) != null;
	}

	/** Opens the file with ACTION_VIEW by its MIME type */
	public static void openFile(Activity context, String path) {
		String type = getMimeType(path);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), type == null ? "*/*" : type);
		context.startActivity(intent);
	}

	private static String getMimeType(String fileName) {
		String ext = getExtensionName(fileName).toLowerCase();
		return ext.length() == 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
	}

	/**
	 * HTTP GET of url into fileName under the external storage root. Throws when the server does
	 * not answer 200 or the transfer fails.
	 */
	public static File downloadFile(String url, String fileName) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("下载失败（HTTP " + code + "）");
			}
			File file = new File(Environment.getExternalStorageDirectory(), fileName);
			try {
				copy(conn.getInputStream(), new FileOutputStream(file));
			} catch (IOException e) {
				file.delete();
				throw e;
			}
			return file;
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * POSTs the file to WEB_SITE_URL + WEB_UPLOAD_HANDER_URL as multipart/form-data (field "file").
	 * mResult is the reply text (the stored path) when the code is 200. null when the transfer
	 * fails.
	 */
	public static UploadResult uploadFile(File file) {
		String boundary = "----CrmUpload" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			byte[] head = ("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
			byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(WEB_SITE_URL + WEB_UPLOAD_HANDER_URL).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setFixedLengthStreamingMode(head.length + file.length() + tail.length);
			OutputStream out = conn.getOutputStream();
			out.write(head);
			InputStream in = new FileInputStream(file);
			try {
				pump(in, out);
			} finally {
				in.close();
			}
			out.write(tail);
			out.close();

			UploadResult result = new UploadResult();
			result.mResponseCode = conn.getResponseCode();
			if (result.mResponseCode == HttpURLConnection.HTTP_OK) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				copy(conn.getInputStream(), body);
				result.mResult = body.toString("UTF-8");
			}
			return result;
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Copies in to out and closes both */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			pump(in, out);
		} finally {
			closeQuietly(in);
			out.close();
		}
	}

	/** Copies in to out, closing neither */
	private static void pump(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) >= 0) {
			out.write(buffer, 0, n);
		}
	}

	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}

/*
 * Opens system screens through Android intents: browser, map, web search, route planning, contact
 * insertion, SMS, MMS, e-mail, media playback and package install or removal. Methods build an
 * Intent and pass it to currentContext.startActivity, so a call with no handling activity fails
 * with ActivityNotFoundException. Some methods return quietly when Ext.isNullOrEmpty reports their
 * key argument, while openMap, openGooglePathPlanning, openSMS, openMMS and openEmail pass input
 * through unchecked. Two static maps, filled lazily by playMedia, are shared by all instances.
 */
package com.ixrefen.common;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public final class NativeFunctions extends CommonBase {
	/**
	 * Extension-to-MIME tables keyed by the lowercase extension including its dot. They stay empty
	 * until the first playMedia call fills them.
	 */
	private static HashMap<String, String> _audioContentType = new HashMap<String, String>();
	private static HashMap<String, String> _videoContentType = new HashMap<String, String>();

	public NativeFunctions(Context c) {
		super(c);
	}

	public void openUrl(String url) {
		if (Ext.isNullOrEmpty(url) == false) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			currentContext.startActivity(intent);
		}
	}

	/**
	 * Coordinates go into the geo URI latitude first, as the geo scheme expects.
	 */
	public void openMap(String longitude, String latitude) {
		// There is no empty check: openMap("20.25", "10.5") yields "geo:10.5,20.25".
		Uri uri = Uri.parse("geo:" + latitude + "," + longitude);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		currentContext.startActivity(intent);
	}

	public void openGoogleSearch(String searchString) {
		if (Ext.isNullOrEmpty(searchString) == false) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_WEB_SEARCH);
			// ACTION_WEB_SEARCH lets the system pick the search handler, and the text goes in the
			// QUERY extra.
			intent.putExtra(SearchManager.QUERY, searchString);
			currentContext.startActivity(intent);
		}
	}

	public void openGooglePathPlanning(String startPos, String endPos) {
		// {0} and {1} are placeholders replaced below, and the interface language parameter stays
		// fixed.
		String url = "http://maps.google.com/maps?saddr={0}&daddr={1}&hl=zh-cn";

		// The endpoints are URL-encoded before insertion: "a b" becomes "a%20b".
		url = url.replace("{0}", Uri.encode(startPos));
		url = url.replace("{1}", Uri.encode(endPos));

		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		currentContext.startActivity(it);
	}

	public void addContactUI(String phone) {
		if (Ext.isNullOrEmpty(phone) == false) {
			Intent it = new Intent(Intent.ACTION_INSERT);
			// Targets the legacy people directory type, with the number in a "phone" extra.
			it.setType("vnd.android.cursor.dir/person");
			it.putExtra("phone", phone);
			currentContext.startActivity(it);
		}
	}

	public void openSMS(String phone, String content) {
		// The recipient is not encoded or validated, and the body travels in the "sms_body" extra.
		Uri uri = Uri.parse("smsto:" + phone);
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		it.putExtra("sms_body", content);
		currentContext.startActivity(it);
	}

	public void openSMS(String[] phones, String content) {
		// StringEx.join with "," builds the single recipient string passed to the overload above.
		openSMS(StringEx.join(phones, ","), content);
	}

	public void openMMS(String phone, String content, String[] pictureList) {
		Intent it = new Intent(Intent.ACTION_SENDTO);
		// FLAG_ACTIVITY_NEW_TASK lets the start succeed from a Context that is not an activity.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		it.putExtra("address", phone);
		it.putExtra("sms_body", content);
		if ((pictureList != null) && (pictureList.length > 0)) {
			if (pictureList.length == 1) {
				it.setAction(Intent.ACTION_SEND);
				it.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + pictureList[0]));
			} else {
				ArrayList<Uri> lst = new ArrayList<Uri>();
				for (String url : pictureList) {
					lst.add(Uri.parse("file://" + url));
				}
				
				it.setAction(Intent.ACTION_SEND_MULTIPLE);
				it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, lst);
			}

			it.setType("image/*");
		} else {
			// Without pictures the intent built here is dropped and a plain SMS screen opens
			// instead. The return skips the start below.
			openSMS(phone, content);
			return;
		}

		currentContext.startActivity(it);
	}

	public void openMMS(String[] phones, String content, String[] pictureList) {
		openMMS(StringEx.join(phones, ","), content, pictureList);
	}

	public void openEmail(String email, String subject, String content) {
		openEmail(new String[] {
			email
		}, subject, content);
	}

	public void openEmail(String[] emails, String subject, String content) {
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(Intent.EXTRA_EMAIL, emails);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		// The mailto: data carries no address, so recipients come only from EXTRA_EMAIL.
		intent.setData(Uri.parse("mailto:"));
		currentContext.startActivity(intent);
	}

	public void openEmail(String email, String subject, String content, String[] annexlist) {
		openEmail(new String[] {
			email
		}, subject, content, annexlist);
	}

	public void openEmail(String[] emails, String subject, String content, String[] annexlist) {
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The addresses go in as a String array, as in the overload without attachments.
		intent.putExtra(Intent.EXTRA_EMAIL, emails);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, content);

		if ((annexlist != null) && (annexlist.length > 0)) {
			if (annexlist.length == 1) {
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + annexlist[0]));
			} else {
				ArrayList<Uri> lst = new ArrayList<Uri>();
				for (String s : annexlist) {
					lst.add(Uri.parse("file://" + s));
				}
				
				intent.setAction(Intent.ACTION_SEND_MULTIPLE);
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, lst);
			}
			
			// With attachments the MIME type is generic binary. Without them a mailto: address is set.
			intent.setType("application/octet-stream");
		} else {
			intent.setData(Uri.parse("mailto:"));
		}

		currentContext.startActivity(intent);
	}

	/**
	 * 播放多媒体文件
	 * @param url 文件绝对路径
	 */
	public void playMedia(String url) {
		if (Ext.isNullOrEmpty(url) == false) {
			if (_audioContentType.isEmpty()) {
				_audioContentType.put(".mp3", "audio/mp3");
				_audioContentType.put(".m4a", "audio/m4a");
				_audioContentType.put(".wav", "audio/wav");
				_audioContentType.put(".amr", "audio/amr");
				_audioContentType.put(".awb", "audio/awb");
				_audioContentType.put(".wma", "audio/wma");
				_audioContentType.put(".ogg", "audio/ogg");
			}

			if (_videoContentType.isEmpty()) {
				_videoContentType.put(".m4v", "video/m4v");
				_videoContentType.put(".3gp", "video/3gp");
				_videoContentType.put(".3gpp", "video/3gpp");
				_videoContentType.put(".3gpp2", "video/3gpp2");
				_videoContentType.put(".wmv", "video/wmv");
			}

			// The extension runs from the last dot and is lowercased: "/m/Song.MP3" gives ".mp3".
			// A dot only in a directory, as in "/a.b/c", gives ".b/c", which matches nothing.
			int dotIndex = url.lastIndexOf('.');
			if (dotIndex != -1) {
				String fileExtName = url.substring(dotIndex).toLowerCase(Locale.getDefault());

				boolean isAudio = false;
				boolean isVideo = false;

				// Audio is checked first. An extension in neither table leaves the intent null, so
				// nothing starts.
				if (_audioContentType.containsKey(fileExtName)) {
					isAudio = true;
				} else if (_videoContentType.containsKey(fileExtName)) {
					isVideo = true;
				}
				
				Intent it = null;

				if (isAudio) {
					it = new Intent(Intent.ACTION_VIEW);
				
					Uri uri = Uri.parse("file://" + url);
					it.setDataAndType(uri, _audioContentType.get(fileExtName));
				}

				if (isVideo) {
					it = new Intent(Intent.ACTION_VIEW);

					Uri uri = Uri.parse("file://" + url);
					it.setDataAndType(uri, _videoContentType.get(fileExtName));
				}

				if (it != null) {
					currentContext.startActivity(it);
				}
			}
		}
	}

	/**
	 * 安装APK程序
	 * @param packageName 包名称
	 */
	public void installApk(String packageName) {
		if (Ext.isNullOrEmpty(packageName) == false) {
			// The data is a package: URI built from the name, typed as an APK archive for
			// ACTION_VIEW.
			Uri uri = Uri.fromParts("package", packageName, null);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			currentContext.startActivity(intent);
		}
	}

	/**
	 * 卸载APK程序
	 * @param packageName 包名称
	 */
	public void uninstallApk(String packageName) {
		if (Ext.isNullOrEmpty(packageName) == false) {
			Uri uri = Uri.fromParts("package", packageName, null);
			// ACTION_DELETE with a package: URI asks the system to remove that package.
			Intent intent = new Intent(Intent.ACTION_DELETE, uri);
			currentContext.startActivity(intent);
		}
	}
}

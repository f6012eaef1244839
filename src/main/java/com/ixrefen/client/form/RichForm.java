/*
 * Adds a rich-text EditText to FileForm, in which images appear as inline spans. mImagePaths pairs
 * each local image file (Id) with its server path (Name). initRichText downloads the images named
 * in img tags and swaps those tags for spans, and replaceImageUrl turns local paths back into img
 * tags. setRicheText must run first, because every method uses mRichText.
 */
package com.ixrefen.client.form;

import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.widget.EditText;

import com.ixrefen.common.Ext;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.domain.AnnexInfo;
import com.ixrefen.domain.IdNamePair;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public class RichForm extends FileForm {
	/**
	 * Matches a whole img tag, from "<img" to the first ">".
	 */
	private static final String REGEX_IMAGE = "<img\\b([^>]*)>"; // 提取img标签正则
	/**
	 * The lookbehind yields only the text after src=' or src=" up to the next quote.
	 */
	private static final String REGEX_SRC = "(?<=src=['\"])[^'\"]+"; // 提取img标签中src里的网址正则
	private static final String IMAGE_URL_FORMAT = "<img src='~%1$s' />";
	/**
	 * A CopyOnWriteArrayList, so that entries can be added by the download task. Tag holds the
	 * original img tag only for downloaded images; inserted images leave it null.
	 */
	private List<IdNamePair> mImagePaths = new CopyOnWriteArrayList<IdNamePair>(); // 插入的图片集合
	public EditText mRichText;
	public void setRicheText(int id) {
		this.mRichText = (EditText) find(id);
	}

	public void insertImage(ArrayList<AnnexInfo> list) {
		if (list != null)
			for (AnnexInfo obj : list) {
				insertImage(obj);
			}
	}

	public void insertImage(AnnexInfo obj) {
		if (obj != null) {
			IdNamePair temp = new IdNamePair();
			temp.Id = obj.FilePath;
			temp.Name = obj.TempPath;
			mImagePaths.add(temp);
			// Scales the span to the editor's measured width less two pixels.
			SpannableString ss = Ext.createImageSpan(mThis, obj.FilePath, mRichText.getMeasuredWidth() - 2);
			Editable et = mRichText.getText();
			int start = mRichText.getSelectionStart();
			et.insert(start, ss);
			// A newline follows each image, and the cursor is moved past it. For example, a span
			// of length 10 inserted at 5 puts the newline at 15 and the cursor at 16.
			et.insert(ss.length() + start, "\n");
			mRichText.setText(et);
			mRichText.setSelection(ss.length() + start + "\n".length());
		}
	}

	public void initRichText(final String text) {
		final List<String> imgs = findImageElement(text);
		if (Ext.isNullOrEmpty(imgs)) { // 无图片时，直接显示文本
			mRichText.setText(text);
		} else {// 下载图片
			// 保存文本信息
			final Editable et = new SpannableStringBuilder();
			et.append(text);
			asyncData(new AsyncData() {
				@Override
				public Object fetch() {
					for (String temp : imgs) {
						Pattern p1 = Pattern.compile(REGEX_SRC);
						Matcher m1 = p1.matcher(temp);
						while (m1.find()) {
							dowloadImage(temp, m1.group());
						}
					}
					return null;
				}

				@Override
				public void after(Object resultObj) {
					// Walks mImagePaths from the end and skips entries without a Tag. Each tag is
					// found in the original text at or before end, removed from et and replaced
					// with its span and a newline; end then moves to just before that tag.
					int end = text.length();
					for (int i = mImagePaths.size() - 1; i >= 0; i--) {
						IdNamePair obj = mImagePaths.get(i);
						String temp = (String) obj.Tag;
						if (temp == null)
							continue;
						SpannableString ss = Ext.createImageSpan(mThis, obj.Id,
								mRichText.getMeasuredWidth() - 2);
						int start = text.lastIndexOf(temp, end);
						end = start - 1;
						et.delete(start, temp.length() + start);
						et.insert(start, ss);
						et.insert(ss.length() + start, "\n");
					}
					mRichText.setText(et);
				}
			});

		}
	}

	/**
	 * For example, "~/upload/a.jpg" becomes "/upload/a.jpg", the file name "a.jpg", and the URL
	 * WEB_SITE_URL + "/upload/a.jpg". A null file or any exception adds no entry, so that tag
	 * stays as plain text.
	 */
	private void dowloadImage(String imageFlage, String path) {
		path = path.replace("~", "");
		String[] list = path.split("/");
		String fileName = list[list.length - 1];
		String url = Ext.WEB_SITE_URL + path;
		try {
			File saveFile = Ext.downloadFile(url, fileName);
			if (saveFile != null) {
				IdNamePair cacheUrl = new IdNamePair();
				cacheUrl.Id = saveFile.getPath();
				cacheUrl.Name = path;
				cacheUrl.Tag = imageFlage;
				mImagePaths.add(cacheUrl);
			}
		} catch (Exception e) {
		}
	}

	public String removeAllImageElement(String text) {
		for (String img : findImageElement(text)) {
			text = text.replace(img, "");
		}
		return text;
	}

	private List<String> findImageElement(String text) {
		List<String> imgs = new LinkedList<String>(); // 图片集合
		Pattern p = Pattern.compile(REGEX_IMAGE);
		Matcher m = p.matcher(text);
		while (m.find()) {
			imgs.add(m.group());
		}
		// Reversed so that the last tag in the text comes first.
		Collections.reverse(imgs);
		return imgs;
	}

	/**
	 * For example, the Id "/sdcard/x.jpg" with the Name "/upload/x.jpg" becomes "<img
	 * src='~/upload/x.jpg' />". Null or empty text is returned unchanged.
	 */
	public String replaceImageUrl(String text) {
		if (Ext.isNotNullOrEmpty(text)){
			for (IdNamePair url : mImagePaths) {
				text = text.replace(url.Id,String.format(IMAGE_URL_FORMAT, url.Name));
			}
		}
		return text;
	}
}

/*
 * Implements the dialog interface on top of one AlertDialog.Builder that every show call on the
 * instance reuses. The one-, two- and three-argument text overloads fill in defaults and funnel
 * into the four-argument show. That method picks an icon from the message type, sets up buttons
 * from the button type, then applies title and message and shows the dialog. Listeners are read
 * when show runs, so setOkClick and setCancelClick must be called first.
 */
package com.ixrefen.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.ixrefen.common.CommonBase;
import com.ixrefen.common.Ext;

/**
 * 消息提示框类
 */
public final class MessageBox extends CommonBase implements IDialog {

	/**
	 * 构造器
	 * @param ctx
	 */
	public MessageBox(Context ctx) {
		super(ctx);
	}

	/**
	 * Field initializers run after super(ctx) returns, so currentContext here is whatever the
	 * CommonBase constructor left.
	 */
	private AlertDialog.Builder _dlg = new AlertDialog.Builder(currentContext);
	private DialogInterface.OnClickListener cancelClick;

	private DialogInterface.OnClickListener okClick;
	/**
	 * Default title; any non-empty title passed to a text overload replaces it and is kept for
	 * later calls on this instance.
	 */
	private String _title = "消息";

	@Override
	public void setOkClick(DialogInterface.OnClickListener event) {
		this.okClick = event;
	}

	@Override
	public void setCancelClick(DialogInterface.OnClickListener event) {
		this.cancelClick = event;
	}

	@Override
	public void show(String msg) {
		this.show(msg, _title, MessageBoxType.Information,
				MessageBoxButtonType.Ok);
	}

	@Override
	public void show(String msg, String title) {
		if(!Ext.isNullOrEmpty(title))
			_title = title;
		this.show(msg, _title, MessageBoxType.Information,
				MessageBoxButtonType.Ok);
	}

	@Override
	public void show(String msg, String title, MessageBoxType msgType) {
		if(!Ext.isNullOrEmpty(title))
			_title = title;
		MessageBoxButtonType btnType = MessageBoxButtonType.Ok;
		// Only Question gets two buttons; every other type falls back to a single OK button.
		if (msgType == MessageBoxType.Question) {
			btnType = MessageBoxButtonType.OkCancel;
		}
		this.show(msg, _title, msgType,btnType);
	}
	
	@Override
	public void show(View view, String title) {
		// The builder carries state over from earlier calls, and buttons are only replaced here
		// when the matching listener is non-null.
		this._dlg.setView(view);
		this._dlg.setTitle(title);
		if (this.okClick != null) 
			this._dlg.setPositiveButton("是", this.okClick);
		if (this.cancelClick != null) 
			this._dlg.setNegativeButton("否", this.cancelClick);
		this._dlg.create().show();
	}

	@Override
	public void show(String msg, String title, MessageBoxType msgType,
			MessageBoxButtonType btnType) {
		switch (msgType) {
		case Information:
			this._dlg.setIcon(android.R.drawable.ic_dialog_info);
			break;
		case Warning:
			this._dlg.setIcon(android.R.drawable.ic_dialog_alert);
			break;
		case Error:
			this._dlg.setIcon(android.R.drawable.ic_delete);
			break;
		case Question:
			this._dlg.setIcon(android.R.drawable.ic_menu_help);
			break;
		case Ok:
			this._dlg.setIcon(android.R.drawable.ic_menu_agenda);
			break;
		default:
			break;
		}
		switch (btnType) {
		case Ok:
			// The positive slot is cleared because the builder is shared. The single "确定" button
			// goes in the negative slot but still fires okClick.
			this._dlg.setPositiveButton(null, null);
			this._dlg.setNegativeButton("确定", this.okClick);
			break;
		case OkCancel:
			this._dlg.setPositiveButton("确定", this.okClick);
			this._dlg.setNegativeButton("取消", this.cancelClick);
			break;
		case YesNo:
			this._dlg.setPositiveButton("是", this.okClick);
			this._dlg.setNegativeButton("否", this.cancelClick);
			break;
		default:
			break;
		}
		AlertDialog dilog = this._dlg.setTitle(title).setMessage(msg).create();
		dilog.show();
	}
}

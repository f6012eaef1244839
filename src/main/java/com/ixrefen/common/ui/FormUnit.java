/*
 * Fragment base that hands view creation to createView and calls activityCreated once the host
 * activity is created; the inflater and container are not passed on, and the View returned by
 * activityCreated is ignored.
 */
package com.ixrefen.common.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 界面单元基类
 */
public abstract class FormUnit extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityCreated();
    }

    /**
     * 创建视图
     *
     * @return 视图
     */
    public abstract View createView();

    /**
     * 已经被创建
     *
     * @return 视图
     */
    public abstract View activityCreated();

    /**
     * 获取父级窗体对象
     *
     * @return 父级窗体对象
     */
    public Form getForm() {
        // The host activity must be a Form, or this cast throws.
        return (Form) getActivity();
    }
}

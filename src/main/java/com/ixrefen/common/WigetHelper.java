/*
 * Static helpers for Android views. They draw a one-pixel border around a view onto a given
 * canvas, convert between dip and pixels using the display density, and measure a view's natural
 * size. They also wire buttons and build horizontal rows that put an empty ImageView indicator
 * before a label or another view.
 */
package com.ixrefen.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrefen.common.ui.Form;

/**
 * 微件帮助类
 */
public final class WigetHelper {
	public static final String EDIT_TEXT_BORDER = "#d3d3d3";
	public static final String EDIT_TEXT_BORDER_FOCUS = "#ffa500";
	
	/**
	 * Stroke style with width 1 outlines the rectangle instead of filling it over the view's
	 * content.
	 */
	public static Paint createBorderPaint(){
        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE); 
		p.setStrokeWidth(1); 
		return p;
	}
	
	/**
	 * 为输入框添加边框
	 * @param view
	 * @param canvas
	 */
	public static void attachBorder(View view, Canvas canvas){
        Paint p = createBorderPaint();
        
        // 重画边框颜色
        if (view.isFocused()){
        	p.setColor(Color.rgb(0, 173, 173)); 
        }else{
        	p.setColor(Color.parseColor(EDIT_TEXT_BORDER));
        }

        //画一个矩形(左，上，右，下)
        RectF rect = new RectF(
    		view.getScrollX() + 1, 
    		view.getScrollY() +1, 
    		view.getWidth()  + view.getScrollX() - 1, 
    		view.getHeight() + view.getScrollY() - 1);
        canvas.drawRect(rect,p);
	}
	
	/**
	 * dip转像素
	 * @param dipValue
	 * @return
	 */
	public static int toPx(Context context, float dipValue){ 
	    // Adding 0.5 before truncating rounds to the nearest pixel for non-negative input: 7 dip
	    // at density 1.5 gives 10.5 + 0.5 = 11 px.
	    float scale = context.getResources().getDisplayMetrics().density; 
	    return (int) (dipValue * scale + 0.5f); 
	} 

	/**
	 * 像素转dip
	 * @param pxValue
	 * @return
	 */
	public static int toDip(Context context, float pxValue){  
	    // Same rounding in reverse: 11 px at density 1.5 gives 7.33 + 0.5, truncated to 7 dip.
	    float scale = context.getResources().getDisplayMetrics().density;  
	    return (int) (pxValue / scale + 0.5f);  
	}	

	/**
	 * 获取微件宽度
	 * @param v
	 * @return
	 */
	public static int getWidth(View v){
		// Measuring with UNSPECIFIED specs lets the view report its natural width, ignoring parent
		// limits; the call replaces whatever measured size the view held before.
		int w = View.MeasureSpec.makeMeasureSpec(0,   View.MeasureSpec.UNSPECIFIED);    
		int h = View.MeasureSpec.makeMeasureSpec(0,   View.MeasureSpec.UNSPECIFIED);   
		v.measure(w, h);  
		return    v.getMeasuredWidth(); 
	}
	
	/**
	 * 获取微件高度
	 * @param v
	 * @return
	 */
	public static int getHeight(View v){
		// Same unconstrained measure as getWidth, reading the height instead.
		int w = View.MeasureSpec.makeMeasureSpec(0,   View.MeasureSpec.UNSPECIFIED);    
		int h = View.MeasureSpec.makeMeasureSpec(0,   View.MeasureSpec.UNSPECIFIED);   
		v.measure(w, h);  
		return    v.getMeasuredHeight(); 
	}
	
	/**
	 * 设置按钮
	 * @param context
	 * @param resButton
	 * @param text
	 * @param tag
	 * @param onClick
	 */
	public static void setButton(View context, int resButton, String text, Object tag, View.OnClickListener onClick){
		// The cast assumes resButton names a Button inside the given view.
		Button btn = (Button)context.findViewById(resButton);
		// Text and tag are applied only when present, so the layout's own label and tag stay
		// otherwise. The listener is set in every case, and a null one clears any earlier
		// listener.
		if (Ext.isNotNullOrEmpty(text)) btn.setText(text);
		if (Ext.isNotNull(tag)) btn.setTag(tag);
		btn.setOnClickListener(onClick);
	}
	
	/**
	 * 设置返回按钮
	 * @param context
	 * @param resButton
	 */
	public static void setBackButton(final Form context, int resButton){
		// The button only finishes the given screen; no result is set here.
		Button btnBack = (Button)context.findViewById(resButton);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.finish();				
			}
		});
	}
	
	/**
	 * 创建线性布局参数
	 * @return
	 */
	public static LinearLayout.LayoutParams createLinearLayoutParams(int margin){
		// Full parent width, content height, and the same margin on all four sides.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = margin;
		params.leftMargin = margin;
		params.rightMargin = margin;
		params.topMargin = margin;
		return params;
	}
	
	/**
	 * 创建行布局
	 * @param name
	 * @return
	 */
	public static LinearLayout createRowWithIndicator(Activity context, String name){
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL); 
		
		// The ImageView is added with no image, as a leading indicator slot before the label.
		ImageView img = new ImageView(context);
		row.addView(img);
				
		TextView tv = new TextView(context);
		tv.setText(name);
		row.addView(tv);
		
		return row;
	}

	/**
	 * 创建行布局
	 * @param name
	 * @return
	 */
	public static LinearLayout createRowWithIndicator(Activity context, String name, Object tag, View.OnClickListener onClick){
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL); 
		
		ImageView img = new ImageView(context);
		row.addView(img);
				
		TextView tv = new TextView(context);
		tv.setText(Ext.toUnderline(name));
		tv.setTag(tag);
		// A null listener leaves the label without a click handler, while the tag is set either
		// way.
		if (onClick != null){
			tv.setOnClickListener(onClick);
		}
		row.addView(tv);
		
		return row;
	}
	
	/**
	 * 附加行布局标识
	 * @param context
	 * @param row
	 * @return
	 */
	public static View attachRowIndicator(Activity context, View row){
		ImageView img = new ImageView(context);
		
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL); 
		layout.addView(img);
		
		// With a null row the layout holds only the indicator.
		if ( row != null)
			layout.addView(row);
		
		return layout;
	}
}

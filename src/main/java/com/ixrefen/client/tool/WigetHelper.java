/*
 * Static helpers for Android views. They draw a one-pixel border whose colour depends on focus,
 * convert between dp and px, and measure a view's unconstrained size. They also wire buttons and
 * build horizontal rows that begin with the row-indicator icon. The class keeps no state of its
 * own, so every method works only on the views and context it is passed.
 */
package com.ixrefen.client.tool;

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

import com.ixrefen.client.R;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ui.Form;

public final  class WigetHelper {
	
	public static Paint createBorderPaint()
	{
		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(1);
		return p;
	}
	
	/**
	 * Called from a view's drawing code. The rectangle is offset by the scroll position so it
	 * stays on the visible area, and inset by 1 px so the 1-px stroke is not clipped at the edges;
	 * it is teal when the view is focused and light grey otherwise.
	 */
	public static void attachBorder(View view,Canvas canvas)
	{
		Paint p = createBorderPaint();
		if(view.isFocused())
		{
			p.setColor(android.graphics.Color.rgb(0, 173, 173));//focused 颜色
		}
		else
		{
			p.setColor(Color.parseColor("#d3d3d3"));// normal 的颜色
		}
		
		canvas.drawRect(new RectF(view.getScrollX()+1,view.getScrollY()+1, view.getWidth()+view.getScrollX()-1, view.getHeight()+view.getScrollY()-1), p);
	}
	
	/**
	 * Adding 0.5 before truncation rounds to the nearest pixel: at density 1.5, 11 dp is 16.5 and
	 * becomes 17 px.
	 */
	public static int toPx(Context context,float dp)
	{
		final float scale = context.getResources().getDisplayMetrics().density; 
		return (int) (dp * scale + 0.5f); 
	}
	
	/**
	 * Inverse of toPx with the same rounding: 17 px at density 1.5 is 11.33 and becomes 11 dp.
	 */
	public static int toDip(Context context,float px)
	{
		final float scale = context.getResources().getDisplayMetrics().density; 
		return (int) (px / scale + 0.5f); 
	}
	/**
	 * Measures with UNSPECIFIED specs, so the result is the size the view wants with no parent
	 * limits; the call also replaces the view's last measured size.
	 */
	public static int getWidth(View view)
	{
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED); 
		view.measure(w, h);
		return view.getMeasuredWidth();
	}
	
	public static int getHeight(View view)
	{
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
		view.measure(w, h);
		return view.getMeasuredHeight();
	}
	
	/**
	 * Text and tag are set only when Ext reports them present. The click listener is set in every
	 * case, so passing null clears it.
	 */
	public static void setButton(View context,int resButton,String text,Object tag,View.OnClickListener click)
	{
		Button btn =  (Button) context.findViewById(resButton);
		if(Ext.isNotNullOrEmpty(text))
		{
			btn.setText(text);
		}
		if(Ext.isNotNull(tag))
		{
			btn.setTag(tag);
		}
		btn.setOnClickListener(click);
	}
	
	/**
	 * Clicking the button calls finish on the given Form.
	 */
	public static void setBackButton(final Form context,int resButton)
	{
		Button btnBack = (Button) context.findViewById(resButton);
		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				context.finish();
			}
		});
	}
	
	/**
	 * -1 is MATCH_PARENT width and -2 is WRAP_CONTENT height; the same margin goes on all four
	 * sides.
	 */
	public static LinearLayout.LayoutParams createLinearLayoutParams(int margin)
	{
		LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams(-1, -2);
		parmas.bottomMargin =margin;
		parmas.leftMargin = margin;
		parmas.rightMargin = margin;
		parmas.topMargin = margin;
		return parmas;
	}
	
	/**
	 * Shows the indicator icon followed by plain text, with no click handling.
	 */
	public static LinearLayout createRowWithIndicator(Activity context,String text)
	{
		LinearLayout row =new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		
		ImageView img = new ImageView(context);
		img.setImageResource(R.drawable.ic_row_indicator);
		row.addView(img);
		
		TextView name = new TextView(context);
		name.setText(text);
		row.addView(name);
		
		return row;
	}
	
	/**
	 * Link-style variant: the text goes through Ext.toUnderline, is shown in the link colour and
	 * carries tag, and the listener is attached only when it is not null.
	 */
	public static LinearLayout createRowWithIndicator(Activity context,String text,Object tag,View.OnClickListener click)
	{
		LinearLayout row =new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		
		ImageView img = new ImageView(context);
		img.setImageResource(R.drawable.ic_row_indicator);
		row.addView(img);
		
		TextView name = new TextView(context);
		name.setText(Ext.toUnderline(text));
		name.setTextColor(context.getResources().getColor(R.color.link));
		name.setTag(tag);
		if(click != null)
		{			
			name.setOnClickListener(click);
		}
		row.addView(name);
		
		return row;
	}

	/**
	 * Places rowView after the indicator icon, or shows only the icon when rowView is null.
	 * rowView must not already have a parent, since addView rejects such a child.
	 */
	public static View attachRowIndicator(Activity context,View rowView)
	{
		ImageView img = new ImageView(context);
		img.setImageResource(R.drawable.ic_row_indicator);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);		
		layout.addView(img);
		if(rowView!=null)
		{
			layout.addView(rowView);
		}
		return layout;
	}
}

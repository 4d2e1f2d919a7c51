/*
 * Button that draws a one-pixel black line across its bottom row, on top of the normal button
 * drawing.
 */
package com.symeza.symeza.cn_wuhuchuzuche.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 功能描述 ：底部带线的button
 */
public class UnderLineButton extends Button {

	
	
	public UnderLineButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UnderLineButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UnderLineButton(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Paint point = new Paint();
		point.setColor(Color.BLACK);
		//线宽为1像素
		point.setStrokeWidth(1);
		// getHeight() - 1 keeps the line on the view's last visible row, and it spans the full
		// width.
		canvas.drawLine(0,this.getHeight()-1,this.getWidth(),this.getHeight()-1, point);//在屏幕上画一条直线
	}
	
	
	

}

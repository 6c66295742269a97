/*
 * Builds a white card with 5dp rounded corners that explains why two permissions are needed: a
 * header line, then an icon-and-title row with a grey explanation under it for the device
 * identifier and for storage, then a divider and an action label. The constructor creates every
 * child in top-to-bottom order. Only openText is exposed, so the code that shows the card wires
 * its action. All margins and heights go through DisplayUtils.dip2px, so they are given in dp.
 */
package com.telrario.browser.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrario.browser.utils.DisplayUtils;
import com.telrario.browser.utils.ResUtil;

public class PermissionNoticeView extends LinearLayout {
	
	/**
	 * The last child, assigned in the constructor; public so the owner can attach a click listener
	 * after creating the view.
	 */
	public TextView openText;
	
	/**
	 * Package-private, so only classes in this package can build the card.
	 */
	PermissionNoticeView(Context context){
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable d=new GradientDrawable();
		d.setColor(Color.parseColor("#FFFFFF"));
		d.setCornerRadius(DisplayUtils.dip2px(context, 5));
		setBackground(d);
		{
			TextView textView = new TextView(context);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textView.setTextColor(Color.parseColor("#333333"));
			textView.setText(" \"谷客浏览器\" 需要获取该权限才可正常使用");
			// Each child gets its own params object from the helper, so margins set here don't
			// change any other view.
			LinearLayout.LayoutParams params = createAnWidthMatchHeighWrapt();
			params.leftMargin = DisplayUtils.dip2px(context, 30);
			params.rightMargin = DisplayUtils.dip2px(context, 30);
			params.topMargin = DisplayUtils.dip2px(context, 18);
			addView(textView, params);
		}
		{
			TextView textView = new TextView(context);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			textView.setTextColor(Color.parseColor("#333333"));
			textView.setText(" 手机识别码");
			textView.setGravity(Gravity.CENTER_VERTICAL);
			Drawable drawable=ResUtil.getDrawable(context,"permission_03.png");
			// setCompoundDrawables draws nothing for a drawable without bounds, so they must be
			// set here; 54×54 is in raw pixels, unlike the dp margins around it.
			drawable.setBounds(0, 0, 54, 54);
			textView.setCompoundDrawables(drawable, null, null, null);
			
			LinearLayout.LayoutParams params = createAnWidthMatchHeighWrapt();
			params.leftMargin = DisplayUtils.dip2px(context, 30);
			params.topMargin = DisplayUtils.dip2px(context, 15);
			addView(textView, params);
		}
		{
			TextView textView = new TextView(context);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			textView.setTextColor(Color.parseColor("#808080"));
			textView.setText(" 手机识别码，为保证您正常、安全地使用APP，防止信息被盗。");
			LinearLayout.LayoutParams params = createAnWidthMatchHeighWrapt();
			// The 54dp left margin indents the explanation past the row's 30dp start, under the
			// title rather than under the icon.
			params.leftMargin = DisplayUtils.dip2px(context, 54);
			params.rightMargin = DisplayUtils.dip2px(context, 30);
			params.topMargin = DisplayUtils.dip2px(context, 8);
			addView(textView, params);
		}
		{
			TextView textView = new TextView(context);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			textView.setTextColor(Color.parseColor("#333333"));
			textView.setText(" 存储权限");
			textView.setGravity(Gravity.CENTER_VERTICAL);
			Drawable drawable=ResUtil.getDrawable(context,"permission_06.png");
			// Same raw-pixel bounds as the first icon, so both rows line up.
			drawable.setBounds(0, 0, 54, 54);
			textView.setCompoundDrawables(drawable, null, null, null);
			LinearLayout.LayoutParams params = createAnWidthMatchHeighWrapt();
			params.leftMargin = DisplayUtils.dip2px(context, 30);
			params.topMargin = DisplayUtils.dip2px(context, 15);
			addView(textView, params);
		}
		{
			TextView textView = new TextView(context);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			textView.setTextColor(Color.parseColor("#808080"));
			textView.setText("用于游戏下载、存储，缓存图片信息，降低流量消耗。");
			LinearLayout.LayoutParams params = createAnWidthMatchHeighWrapt();
			params.leftMargin = DisplayUtils.dip2px(context, 54);
			params.rightMargin = DisplayUtils.dip2px(context, 30);
			params.topMargin = DisplayUtils.dip2px(context, 8);
			addView(textView, params);
		}
		{
			View line=new View(context);
			line.setBackgroundColor(Color.parseColor("#e0e0e0"));
			// A 0.5dp height gives a hairline divider; the helper takes a float, so fractional dp
			// values work.
			LinearLayout.LayoutParams params = createAnWidthMatchHeighInt(context,0.5f);
			params.topMargin = DisplayUtils.dip2px(context, 22);
			addView(line, params);
		}
		{
			openText = new TextView(context);
			openText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			openText.setTextColor(Color.parseColor("#dbad0f"));
			openText.setText("---去开启---");
			openText.setGravity(Gravity.CENTER);
			// A fixed 40dp strip with centred text makes the whole strip the label's area instead
			// of just the text.
			LinearLayout.LayoutParams params = createAnWidthMatchHeighInt(context,40);
			addView(openText, params);
		}
	}
	
	/**
	 * Returns a new object on each call, so per-child margin edits never leak between siblings.
	 */
	private LinearLayout.LayoutParams createAnWidthMatchHeighWrapt() { // 宽度填满-高度自适应
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	private LinearLayout.LayoutParams createAnWidthMatchHeighInt(Context context, float heigh) { // 宽度填满-高度固定(dp)
		return new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(context, heigh));
	}

}

/*
 * Turns text supplied per index by the subclass into wheel item views. getItem creates a plain
 * TextView or inflates the given layout, finds the TextView to fill through itemTextResourceId,
 * and sets the text from getItemText. Only the plain TextView case gets the default styling;
 * inflated layouts keep their own.
 */
package com.library.dh.widget.wheelview.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 文字条目的滚轮适配器. 条目可以是默认的TextView, 或布局资源(及其中的TextView)
 */
public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {

	/** 条目为默认的TextView */
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	/** 条目布局本身就是TextView */
	protected static final int NO_RESOURCE = 0;

	public static final int DEFAULT_TEXT_COLOR = 0xFF101010;
	/**
	 * Passed to setTextSize(float), which treats it as scaled pixels.
	 */
	public static final int DEFAULT_TEXT_SIZE = 24;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;

	protected AbstractWheelTextAdapter(Context context) {
		// The default is a plain TextView with NO_RESOURCE, so the item itself is the TextView to
		// fill.
		this(context, TEXT_VIEW_ITEM_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource) {
		this(context, itemResource, NO_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * 条目的文字
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Out-of-range indices give null; WheelView asks for those rows through getEmptyItem
		// instead.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			convertView = getView(itemResourceId, parent);
		}
		TextView textView = getTextView(convertView, itemTextResourceId);
		if (textView != null) {
			CharSequence text = getItemText(index);
			textView.setText(text == null ? "" : text);
			if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
				configureTextView(textView);
			}
		}
		return convertView;
	}

	/**
	 * 设置默认TextView的样式
	 */
	protected void configureTextView(TextView view) {
		view.setTextColor(DEFAULT_TEXT_COLOR);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(DEFAULT_TEXT_SIZE);
		view.setLines(1);
		view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
	}

	private TextView getTextView(View view, int textResource) {
		if (textResource == NO_RESOURCE) {
			// With NO_RESOURCE the item root must itself be a TextView; otherwise null is returned
			// and getItem sets no text.
			return view instanceof TextView ? (TextView) view : null;
		}
		return (TextView) view.findViewById(textResource);
	}

	private View getView(int resource, ViewGroup parent) {
		if (resource == TEXT_VIEW_ITEM_RESOURCE) {
			return new TextView(context);
		}
		// With attachToRoot false the parent only supplies layout params, and the caller adds the
		// view.
		return inflater.inflate(resource, parent, false);
	}
}

package com.library.dh.widget.textview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RadioButton;

/**
 * 描述	     文字选中变大
 *
 */
public class ScaleTextView extends RadioButton {

	/**
	 * Unscaled text size in pixels, taken once from the first nonzero size; 0 means not yet taken,
	 * and the size is then written back unscaled. No initializers: they would run after the super
	 * constructor and undo what its setChecked took for a view declared checked; init resets them
	 * for one that is not.
	 */
	private float oldTextSize;
	private ColorStateList oldColor;
	private ColorStateList checkColor;
	
	public ScaleTextView(Context context) {
		super(context);
		init(context,null);
	}
	
	public ScaleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,attrs);
	}
	
	private void init(Context context, AttributeSet attrs){
		
		setButtonDrawable(null);
		
		if(!isChecked()){
			oldTextSize = 0;
			oldColor = null;
		}
	}
	
	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		
		// Taken only once, so a later scaled size never becomes the base. Example: base 20px gives
		// 23px when checked and 20px when unchecked.
		if(getTextSize()!=0 && oldTextSize==0){
			oldTextSize = getTextSize();
		}
		
		if(oldColor==null){
			oldColor = getTextColors();
		}
		
		// getTextSize() returns pixels, so the size is set back in pixels
		setTextSize(TypedValue.COMPLEX_UNIT_PX, checked && oldTextSize!=0?oldTextSize*1.15f:oldTextSize);
		setTextColor(checked && checkColor!=null?checkColor:oldColor);
	}
	
	/**
	 * Takes a color resource id; until it is set, the checked state keeps the original colors.
	 */
	public void setCheckedStateColors(int colorResId){
		this.checkColor = getResources().getColorStateList(colorResId);
	}

}

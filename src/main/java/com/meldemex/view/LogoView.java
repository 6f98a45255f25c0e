package com.meldemex.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class LogoView extends TextView {
	public LogoView(Context context) {
		super(context);
		applyTypeface(context);
	}

	public LogoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface(context);
	}

	public LogoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyTypeface(context);
	}

	/**
	 * Each instance loads the font again; the asset must exist at fonts/meldemex.ttf or construction
	 * throws.
	 */
	private void applyTypeface(Context context) {
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/meldemex.ttf");
		super.setTypeface(tf);
	}
}

/*
 * Grid view that measures itself to the full height of all its rows instead of a bounded height.
 */
package com.meldemex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ShowAllGridView extends GridView {

	public ShowAllGridView(Context context) {
		super(context);
	}

	public ShowAllGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShowAllGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * MAX_VALUE >> 2 keeps the size within the 30 bits a measure spec gives it, since the top two
	 * bits hold the mode.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure with an effectively unbounded height so every row is shown
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
						MeasureSpec.AT_MOST));

	}

}

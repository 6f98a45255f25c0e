/*
 * Image view whose measured height follows its measured width, using the aspectRatio style
 * attribute when set and otherwise the drawable's intrinsic proportions.
 */
package com.meldemex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.meldemex.R;

public class ImageViewKeepRatio extends ImageView {

	private float aspectRatio = -1;


	public ImageViewKeepRatio(Context context) {
		super(context);
	}

	public ImageViewKeepRatio(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray ta = context.getTheme().obtainStyledAttributes(
				attrs,
				R.styleable.ImageViewKeepRatio,
				0,
				0
		);

		try {
			aspectRatio = ta.getFloat(R.styleable.ImageViewKeepRatio_aspectRatio, -1);
		} finally {
			ta.recycle();
		}
	}

	/**
	 * This constructor does not read the attribute, so aspectRatio stays at -1.
	 */
	public ImageViewKeepRatio(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);

		int height = 0;
		// The ratio is width over height: width 600 with ratio 1.5 gives height 400; with no
		// attribute and no drawable the height is 0.
		if (aspectRatio > -1) {
			height = (int) (width / aspectRatio);
		} else if (getDrawable() != null) {
			height = width * getDrawable().getIntrinsicHeight() / getDrawable().getIntrinsicWidth();
		}

		setMeasuredDimension(width, height);
	}
}

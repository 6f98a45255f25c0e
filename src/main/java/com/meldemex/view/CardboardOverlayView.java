/*
 * Draws the same icon and label twice, in two equal halves side by side, one for each eye of a
 * left/right display. The outer view pushes text, tint and opposite horizontal offsets into both
 * OverlayPanel children, and each panel places its icon and label in onLayout from its own size
 * and offset. To show a message, call showMessage first, which sets the text at full opacity and
 * installs the listener that hides it, then call startFade, which fades the whole view out over
 * 500 ms.
 */
package com.meldemex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CardboardOverlayView extends LinearLayout {
	private final OverlayPanel leftPanel;
	private final OverlayPanel rightPanel;
	/**
	 * Shared by every message; showMessage replaces its listener on each call, so only the most
	 * recent listener runs when the fade ends.
	 */
	private AlphaAnimation fadeAnimation;

	public CardboardOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);

		// Weight 1 for both panels makes them split the width equally; the same params object
		// serves both.
		LinearLayout.LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
		params.setMargins(0, 0, 0, 0);

		leftPanel = new OverlayPanel(context, attrs);
		leftPanel.setLayoutParams(params);
		addView(leftPanel);

		rightPanel = new OverlayPanel(context, attrs);
		rightPanel.setLayoutParams(params);
		addView(rightPanel);

		setDepthOffset(0.01f);
		setColor(Color.rgb(150, 255, 180));
		setVisibility(View.VISIBLE);

		fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeAnimation.setDuration(500);
	}

	private void setColor(int color) {
		leftPanel.setTint(color);
		rightPanel.setTint(color);
	}

	// The depth offset can be used to adjust the left/right panel images for
	// differing distances to the viewer.
	private void setDepthOffset(float offset) {
		leftPanel.setOffset(offset);
		rightPanel.setOffset(-offset);
	}

	private void setText(String text) {
		leftPanel.setLabelText(text);
		rightPanel.setLabelText(text);
	}

	final void setTextAlpha(float alpha) {
		leftPanel.setLabelAlpha(alpha);
		rightPanel.setLabelAlpha(alpha);
	}

	public void startFade() {
		this.startAnimation(fadeAnimation);
	}

	public void showMessage(String text) {
		setText(text);
		setTextAlpha(1f);
		fadeAnimation.setAnimationListener(new BlankAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Without fillAfter the view returns to full opacity when the animation ends, so
				// the labels' own alpha keeps the text hidden afterwards.
				setTextAlpha(0f);
			}
		});
	}

	private class OverlayPanel extends ViewGroup {
		private final ImageView icon;
		private final TextView label;
		private float offset;

		public OverlayPanel(Context context, AttributeSet attrs) {
			super(context, attrs);

			icon = new ImageView(context, attrs);
			icon.setScaleType(ScaleType.CENTER_INSIDE);
			icon.setAdjustViewBounds(true);
			addView(icon);

			label = new TextView(context, attrs);
			label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			label.setTypeface(label.getTypeface(), Typeface.BOLD);
			label.setGravity(Gravity.CENTER);

			label.setShadowLayer(3f, 0, 0, Color.DKGRAY);

			addView(label);
		}

		public void setLabelAlpha(float alpha) {
			label.setAlpha(alpha);
		}

		public void setTint(int color) {
			icon.setColorFilter(color);
			label.setTextColor(color);
		}

		public void setLabelText(String text) {
			label.setText(text);
		}

		public void setOffset(float offset) {
			this.offset = offset;
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			final int width = right - left;
			final int height = bottom - top;

			float widthMagic = 1;

			// Panels wider than 1000 pixels scale the offset 3.8 times.
			if (width > 1000) {
				widthMagic = 3.8f;
			}

			// Positions are fractions of the panel size: at width 800 and offset 0.01 the icon
			// starts near x 368, is 80 pixels wide and is 10% of the height tall.
			float iconLeft = 0.45f + offset * widthMagic;
			float iconTop = 0.45f + -0.07f;

			float w = 0.1f;
			float h = w;

			// The icon.
			int childLeft = (int) (iconLeft * width);
			int childTop = (int) (iconTop * height);
			int childRight = (int) (childLeft + width * w);
			int childBottom = (int) (childTop + height * h);
			icon.layout(childLeft, childTop, childRight, childBottom);
			// The label.
			float labelLeft = widthMagic * offset * width;
			float labelTop = 0.52f * height;
			childLeft = (int) labelLeft;
			childTop = (int) labelTop;
			childRight = (int) (labelLeft + width);
			childBottom = (int) (0.48000002f * height + labelTop);
			label.layout(childLeft, childTop, childRight, childBottom);
		}
	}

	/**
	 * Leaves only onAnimationEnd to implement.
	 */
	abstract class BlankAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
}

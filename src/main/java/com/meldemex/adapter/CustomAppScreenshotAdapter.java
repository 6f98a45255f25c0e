/*
 * Shows one custom app's screenshot thumbnails in a RecyclerView. setModel stores the screenshot
 * array and app id, and bindScreenshot combines them with each entry's md5 into a thumbnail URL.
 * The image loader fills the holder's ImageView and, once loading finishes, sizes the view to a
 * fixed height with the width kept to the image's proportions. Clicks report the bound position to
 * one optional listener.
 */
package com.meldemex.adapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldemex.API.market.CustomAppModel;
import com.meldemex.API.market.CustomAppScreenShotsModel;
import com.meldemex.DisplayUtils;
import com.meldemex.R;
import com.meldemex.app.MoeApplication;

public class CustomAppScreenshotAdapter extends RecyclerView.Adapter<CustomAppScreenshotAdapter.ScreenshotHolder> {
	/**
	 * Starts empty so getItemCount returns 0 before setModel is called.
	 */
	private CustomAppScreenShotsModel[] screenshots = new CustomAppScreenShotsModel[0];
	private int appId;
	private OnScreenshotClickListener clickListener;

	public class ScreenshotHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		/**
		 * Rewritten on every bind, so a click reports the row the view currently shows rather than
		 * the one it was created for.
		 */
		public int position;
		public ImageView image;

		public ScreenshotHolder(View view) {
			super(view);
			image = (ImageView) view.findViewById(R.id.app_screenshots_listitem);
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			if (clickListener != null) {
				clickListener.onScreenshotClick(position);
			}
		}
	}

	public interface OnScreenshotClickListener {
		public void onScreenshotClick(int position);
	}

	private void loadThumbnail(String thumbnailUrl, ImageView target) {
		// Uses DisplayUtils.optionsFadeIn, and the listener's only non-empty callback is the
		// resize on completion.
		ImageLoader.getInstance().displayImage(thumbnailUrl, target, DisplayUtils.optionsFadeIn, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Fixed height, width follows the image's aspect ratio
				int height = DisplayUtils.dipToPx(MoeApplication.getAppContext(), 180.0F);
				// Example: a 1080×1920 image with 180 dp at 2× density gives height 360 and width
				// 1080/1920×360 = 202.5, truncated to 202.
				int width = (int) ((float) loadedImage.getWidth() / loadedImage.getHeight() * height);

				// The cast requires the item layout to place the image inside a RelativeLayout.
				RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
				imageParams.width = width;
				imageParams.height = height;
				view.setLayoutParams(imageParams);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	@Override
	public ScreenshotHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	public ScreenshotHolder createHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_screenshot, parent, false);
		ScreenshotHolder holder = new ScreenshotHolder(view);
		return holder;
	}

	public void setModel(CustomAppModel model) {
		// Does not notify the adapter, so the caller must request a refresh after changing the
		// model.
		screenshots = model.getScreenShots();
		appId = model.getId();
	}

	@Override
	public void onBindViewHolder(ScreenshotHolder holder, int position) {
		bindScreenshot(holder, position);
	}

	public void bindScreenshot(ScreenshotHolder holder, int position) {
		holder.position = position;
		// Each thumbnail is addressed by the app id and the screenshot's md5 under a fixed path.
		String url = "http://cdn.market.example/statics/customapp/"+appId+"/screenshots/"+screenshots[position].getMd5()+".thumbnail";
		loadThumbnail(url, holder.image);
	}

	public void setOnScreenshotClickListener(OnScreenshotClickListener listener) {
		this.clickListener = listener;
	}

	@Override
	public int getItemCount() {
		// A null array from getScreenShots yields zero rows.
		return screenshots == null ? 0 : screenshots.length;
	}
}

/*
 * Shows a list of screenshot URLs taken from a PlayAppDetail. Each URL is downloaded with a height
 * suffix through NetHelper, and the local file is then displayed. A static map records the URL
 * last bound at each position, and the download callback checks it to decide whether the result
 * still belongs to the row the holder now shows. Each bind records the URL and blanks the image to
 * white before starting the download. setItems swaps the list without notifying the adapter.
 */
package com.meldemex.adapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldemex.BaseActivity;
import com.meldemex.DisplayUtils;
import com.meldemex.NetHelper;
import com.meldemex.R;
import com.meldemex.app.MoeApplication;
import com.meldemex.model.PlayAppDetail;

import okhttp3.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class ScreenshotCacheAdapter extends RecyclerView.Adapter<ScreenshotCacheAdapter.ScreenshotListHolder> {
	/**
	 * Static and keyed only by position, so all instances read and write the same entries.
	 */
	private static ConcurrentHashMap<Integer, String> urlCache = new ConcurrentHashMap<>();
	private ArrayList<String> urls = new ArrayList<>();
	private OnScreenshotListClickListener clickListener;

	public class ScreenshotListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public int position;
		public ImageView image;

		public ScreenshotListHolder(View view) {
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

	public interface OnScreenshotListClickListener {
		public void onScreenshotClick(int position);
	}

	private void loadImage(String url, ImageView target, boolean fullImage) {
		ImageLoader.getInstance().displayImage(url, target, fullImage ? DisplayUtils.optionsFadeIn : DisplayUtils.optionsNoDiskCache, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Fixed height, width follows the image's aspect ratio
				int height = DisplayUtils.dipToPx(MoeApplication.getAppContext(), 180.0F);
				int width = (int) ((float) loadedImage.getWidth() / loadedImage.getHeight() * height);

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

	/**
	 * Either branch leaves url as the value for position, replacing any URL stored there before.
	 */
	private void cacheUrl(int position, String url) {
		if (urlCache.containsKey(position)) {
			urlCache.replace(position, url);
		} else {
			urlCache.put(position, url);
		}
	}

	/**
	 * Returns false for a position never bound; otherwise it compares strings with equals, so an
	 * equal URL string matches whatever list it came from.
	 */
	private boolean isCachedUrl(int position, String url) {
		if (!urlCache.containsKey(position)) return false;
		return urlCache.get(position).equals(url);
	}

	@Override
	public ScreenshotListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	public ScreenshotListHolder createHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_screenshot, parent, false);
		return new ScreenshotListHolder(view);
	}

	public void setItems(PlayAppDetail detail) {
		// Keeps the reference returned by getScreenShots as is.
		this.urls = detail.getScreenShots();
	}

	@Override
	public void onBindViewHolder(ScreenshotListHolder holder, int position) {
		bindScreenshot(holder, position);
	}

	public void bindScreenshot(final ScreenshotListHolder holder, final int position) {
		holder.position = position;

		// Recorded before the download starts so the completion check has an entry to compare
		// against.
		cacheUrl(position, urls.get(position));
		// The white placeholder hides the screenshot a recycled holder showed before.
		holder.image.setImageDrawable(new ColorDrawable(Color.WHITE));

		// The URL gets a "=h<size>-rw" suffix. The size comes from percentToPixels with a 180 dp
		// height and 500.
		NetHelper.getInstance().doGoogleFileRequest(urls.get(position) + "=h" + DisplayUtils.percentToPixels(BaseActivity.getSettings(), DisplayUtils.dipToPx(MoeApplication.getAppContext(), 180.0F), 500) + "-rw", new NetHelper.DownloadCallback() {
			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(final long downloaded, final long fileLength, final float progress, final long speed) {

			}

			@Override
			public void onSuccess(final File file) {
				// Only show the file if the holder's current position still holds the same URL
				if (file != null && isCachedUrl(holder.position, urls.get(position))) {
					// Passing false selects DisplayUtils.optionsNoDiskCache.
					loadImage("file://" + file.getAbsolutePath(), holder.image, false);
				}
			}

			@Override
			public void onFailure(final Response httpResponse, final Exception e) {

			}
		});
	}

	public void setOnScreenshotListClickListener(OnScreenshotListClickListener listener) {
		this.clickListener = listener;
	}

	@Override
	public int getItemCount() {
		// A null list from getScreenShots counts as no items.
		return urls == null ? 0 : urls.size();
	}
}

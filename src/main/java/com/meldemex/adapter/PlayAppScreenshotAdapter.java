/*
 * Shows one app's screenshots and chooses a source on each bind. When SystemUtils.isAvailable
 * returns true, the screenshot's source URL with a height suffix is downloaded through NetHelper
 * and the resulting file is shown. Otherwise a thumbnail path built from the package name and file
 * name goes straight to the image loader. Both routes end in loadImage, which resizes the view to
 * a fixed height while keeping the image's proportions. The holder stores the bound model object,
 * so a late download for a recycled row is dropped.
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

import com.meldemex.API.market.PlayAppModel;
import com.meldemex.API.market.PlayAppScreenShotsModel;
import com.meldemex.BaseActivity;
import com.meldemex.DisplayUtils;
import com.meldemex.NetHelper;
import com.meldemex.R;
import com.meldemex.SystemUtils;
import com.meldemex.app.MoeApplication;

import okhttp3.Response;

import java.io.File;

public class PlayAppScreenshotAdapter extends RecyclerView.Adapter<PlayAppScreenshotAdapter.PlayScreenshotHolder> {
	/**
	 * An empty default keeps getItemCount at 0 until setModel runs.
	 */
	private PlayAppScreenShotsModel[] screenshots = new PlayAppScreenShotsModel[0];
	/**
	 * Filled by setModel and read only on the thumbnail route.
	 */
	private String packageName = "";
	private OnPlayScreenshotClickListener clickListener;

	public class PlayScreenshotHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public int position;
		public ImageView image;
		/**
		 * Holds the bound PlayAppScreenShotsModel and is compared by reference in onSuccess.
		 */
		public Object item;

		public PlayScreenshotHolder(View view) {
			super(view);
			image = (ImageView) view.findViewById(R.id.app_screenshots_listitem);
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			if (clickListener != null) {
				clickListener.onPlayScreenshotClick(position);
			}
		}
	}

	public interface OnPlayScreenshotClickListener {
		public void onPlayScreenshotClick(int position);
	}

	/**
	 * fullImage only picks the display options (true gives optionsFadeIn, false gives
	 * optionsNoDiskCache); the resize listener is the same in both cases.
	 */
	private void loadImage(String url, ImageView target, boolean fullImage) {
		ImageLoader.getInstance().displayImage(url, target, fullImage ? DisplayUtils.optionsFadeIn : DisplayUtils.optionsNoDiskCache, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Fixed height, width follows the image's aspect ratio
				int height = DisplayUtils.dipToPx(MoeApplication.getAppContext(), 180.0F);
				// Example: a 1920×1080 image with 180 dp at 3× density gives height 540 and width
				// 1920/1080×540 = 960.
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

	@Override
	public PlayScreenshotHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	public PlayScreenshotHolder createHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_screenshot, parent, false);
		return new PlayScreenshotHolder(view);
	}

	public void setModel(PlayAppModel model) {
		// Does not notify the adapter, so the caller must refresh after setting a new model.
		this.screenshots = model.getScreenShots();
		this.packageName = model.getPackageName();
	}

	@Override
	public void onBindViewHolder(final PlayScreenshotHolder holder, final int position) {
		bindScreenshot(holder, position);
	}

	public void bindScreenshot(final PlayScreenshotHolder holder, final int position) {
		holder.position = position;
		// No placeholder is set here, so a recycled view keeps its previous image until the new
		// one loads.
		final PlayAppScreenShotsModel item = screenshots[position];
		holder.item = item;

		if (SystemUtils.isAvailable()) {
			// The "=h" suffix asks for the image by height, using percentToPixels on 180 dp with
			// 500.
			NetHelper.getInstance().doGoogleFileRequest(screenshots[position].getSourceUrl() + "=h" + DisplayUtils.percentToPixels(BaseActivity.getSettings(), DisplayUtils.dipToPx(MoeApplication.getAppContext(), 180.0F), 500) + "-rw", new NetHelper.DownloadCallback() {
				@Override
				public void onStart() {
				}

				@Override
				public void onProgress(final long downloaded, final long fileLength, final float progress, final long speed) {
				}

				@Override
				public void onSuccess(final File file) {
					// Skip if the holder was rebound to another screenshot meanwhile
					if (file != null && holder.item == item) {
						// The local file is shown with optionsNoDiskCache.
						loadImage("file://" + file.getAbsolutePath(), holder.image, false);
					}
				}

				@Override
				public void onFailure(final Response httpResponse, final Exception e) {
				}
			});
		} else {
			// No NetHelper request on this route; the image loader fetches the thumbnail from a
			// fixed path keyed by package name and file name.
			String url = "http://cdn.market.example/statics/images/app/" + packageName + "/" + screenshots[position].getFilename() + ".thumbnail";
			// Passing true selects DisplayUtils.optionsFadeIn.
			loadImage(url, holder.image, true);
		}
	}

	public void setOnPlayScreenshotClickListener(OnPlayScreenshotClickListener listener) {
		this.clickListener = listener;
	}

	@Override
	public int getItemCount() {
		// A null array from getScreenShots yields zero rows.
		return screenshots == null ? 0 : screenshots.length;
	}
}

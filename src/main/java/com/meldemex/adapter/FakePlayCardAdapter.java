/*
 * Lists app cards in a RecyclerView. Each bind sets the title, description, developer and score
 * text at once, puts a white placeholder in the icon, and starts a NetHelper download of an icon
 * sized by width. When the file arrives, the image loader shows it only if the holder still holds
 * the same card object. setCards replaces the list without notifying the adapter, and clicks pass
 * the bound position to one optional listener.
 */
package com.meldemex.adapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldemex.BaseActivity;
import com.meldemex.DisplayUtils;
import com.meldemex.NetHelper;
import com.meldemex.R;
import com.meldemex.app.MoeApplication;
import com.meldemex.model.GooglePlayWebListItem;

import okhttp3.Response;

import java.io.File;
import java.util.ArrayList;

public class FakePlayCardAdapter extends RecyclerView.Adapter<FakePlayCardAdapter.CardHolder> {
	/**
	 * Starts empty so getItemCount works before setCards; setCards stores the caller's list
	 * reference itself.
	 */
	private ArrayList<GooglePlayWebListItem> cards = new ArrayList<>();
	private OnCardClickListener clickListener;

	public class CardHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		/**
		 * Updated on each bind so a click reports the row currently shown.
		 */
		private int position;

		/**
		 * Compared by reference in the download callback to tell whether the holder has been
		 * rebound.
		 */
		private GooglePlayWebListItem card = null;

		private ImageView icon;
		private TextView title;
		private TextView description;
		private TextView developer;
		private TextView score;

		public CardHolder(View view) {
			super(view);

			icon = (ImageView) view.findViewById(R.id.icon);
			title = (TextView) view.findViewById(R.id.title);
			description = (TextView) view.findViewById(R.id.description);
			developer = (TextView) view.findViewById(R.id.developer);
			score = (TextView) view.findViewById(R.id.score);

			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			if (clickListener != null) {
				clickListener.onCardClick(position);
			}
		}
	}

	public interface OnCardClickListener {
		public void onCardClick(int position);
	}

	@Override
	public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	public CardHolder createHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_fakegoogleplaylistcard, parent, false);
		return new CardHolder(view);
	}

	@Override
	public void onBindViewHolder(CardHolder holder, int position) {
		bindCard(holder, position);
	}

	public void bindCard(final CardHolder holder, final int position) {
		final GooglePlayWebListItem item = cards.get(position);

		holder.position = position;
		holder.card = item;
		// The white placeholder covers an icon left over from the card this recycled holder showed
		// before.
		holder.icon.setImageDrawable(new ColorDrawable(Color.WHITE));

		// The "=w" suffix requests the icon by width, sized from 120 dp with 500 passed to
		// percentToPixels.
		NetHelper.getInstance().doGoogleFileRequest(item.getIconUrl() + "=w" + DisplayUtils.percentToPixels(BaseActivity.getSettings(), DisplayUtils.dipToPx(MoeApplication.getAppContext(), 120.0F), 500) + "-rw", new NetHelper.DownloadCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(final long downloaded, final long fileLength, final float progress, final long speed) {
			}

			@Override
			public void onSuccess(final File file) {
				// Skip if the holder was rebound to another card meanwhile
				if (file != null && holder.card == item) {
					// The downloaded file is shown through a file URI with
					// DisplayUtils.optionsNoDiskCache.
					ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), holder.icon, DisplayUtils.optionsNoDiskCache);
				}
			}

			@Override
			public void onFailure(final Response httpResponse, final Exception e) {
			}
		});

		// The text fields are set synchronously, before the icon download completes.
		holder.title.setText(item.getTitle());
		holder.description.setText(item.getDescription());
		holder.developer.setText(item.getDeveloper());
		holder.score.setText("分数:" + item.getStar());
	}

	public void setOnCardClickListener(OnCardClickListener listener) {
		this.clickListener = listener;
	}

	/**
	 * Swaps the reference without calling notifyDataSetChanged.
	 */
	public void setCards(ArrayList<GooglePlayWebListItem> cards) {
		this.cards = cards;
	}

	@Override
	public int getItemCount() {
		return cards.size();
	}
}

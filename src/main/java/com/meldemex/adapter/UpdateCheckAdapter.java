/*
 * Lists items that pair a PlayAppModel with an installed-app record and shows how their version
 * codes compare. Each row shows the title, an icon and a description. The icon comes from a sized
 * download through NetHelper, or from a package thumbnail on the server when there is no URL or
 * the download fails. The description is colored and worded from the version comparison. Holders
 * remember the model and position they were last bound to: download callbacks use the model to
 * drop stale results, and clicks report the position to an optional ItemClickListener.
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

import com.meldemex.API.market.PlayAppModel;
import com.meldemex.BaseActivity;
import com.meldemex.DisplayUtils;
import com.meldemex.GoogleAppUpdateCheckActivity;
import com.meldemex.NetHelper;
import com.meldemex.R;
import com.meldemex.app.MoeApplication;
import com.meldemex.view.AlwaysMarqueeTextView;

import okhttp3.Response;

import java.io.File;
import java.util.ArrayList;

public class UpdateCheckAdapter extends RecyclerView.Adapter<UpdateCheckAdapter.UpdateCheckViewHolder> {

    /**
     * Starts empty so getItemCount is 0 until setItems supplies the items.
     */
    private ArrayList<GoogleAppUpdateCheckActivity.UpdateItem> items = new ArrayList<>();
    private ItemClickListener itemClickListener;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public UpdateCheckViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(UpdateCheckViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(final UpdateCheckViewHolder holder, int position) {
        // Stored for onClick, which reports this bound position rather than asking RecyclerView at
        // tap time.
        holder.position = position;

        final PlayAppModel app = items.get(position)
                .getApp();
        final GoogleAppUpdateCheckActivity.InstalledApp installed = items.get(position)
                .getInstalled();
        // Set before any download starts. A later bind of this recycled holder replaces it, and
        // the callbacks compare by identity, so an icon that arrives late is not drawn over
        // another app's row.
        holder.app = app;
        if (app.getIconUrl() != null) {
            holder.icon.setImageDrawable(new ColorDrawable(Color.WHITE));
            // The icon is requested at 80dp through percentToPixels with 250. On failure, the package
            // thumbnail path is used instead.
            NetHelper.getInstance()
                    .doGoogleFileRequest(app.getIconUrl() + "=h" + DisplayUtils.percentToPixels(BaseActivity.getSettings(), DisplayUtils
                            .dipToPx(MoeApplication.getAppContext(), 80), 250) + "-rw", new NetHelper.DownloadCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onProgress(long downloaded, long fileLength, float progress, long speed) {

                        }

                        @Override
                        public void onFailure(Response response, Exception e) {
                            // The fallback thumbnail path uses the package name and version code,
                            // and it is skipped if the holder was rebound in the meantime.
                            if (holder.app == app) {
                                ImageLoader.getInstance()
                                        .displayImage("http://cdn.market.example/statics/apk/" + app
                                                .getPackageName() + "/" + app.getPackageName() + ".thumbnail?" + app
                                                .getCurrentVersionCode(), holder.icon, DisplayUtils.optionsDefault);
                            }
                        }

                        @Override
                        public void onSuccess(File file) {
                            // A null file leaves the white placeholder.
                            if (file != null && holder.app == app) {
                                ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), holder.icon, DisplayUtils
                                        .optionsDefault);
                            }
                        }
                    });
        } else {
            // When there is no icon URL, the server thumbnail is loaded directly.
            if (holder.app == app) {
                ImageLoader.getInstance()
                        .displayImage("http://cdn.market.example/statics/apk/" + app
                                .getPackageName() + "/" + app.getPackageName() + ".thumbnail?" + app
                                .getCurrentVersionCode(), holder.icon, DisplayUtils.optionsDefault);
            }
        }
        // A newer server version reads as an update, an equal one shows the installed version in
        // dark gray, and a lower one reads as a downgrade in blue. Example: installed 1.0(10) with
        // server 1.2(12) gives the update text ending "1.0(10)→1.2(12)". With a server code of 8
        // instead, the downgrade text is shown.
        if (app.getCurrentVersionCode() > installed.versionCode) {
            holder.description.setTextColor(Color.parseColor("#66CC00"));
            holder.description.setText("有更新: " + installed.versionName + "(" + installed.versionCode + ")→" + app
                    .getCurrentVersionName() + "(" + app.getCurrentVersionCode() + ")");
        } else if (app.getCurrentVersionCode() == installed.versionCode) {
            holder.description.setTextColor(Color.DKGRAY);
            holder.description.setText("版本" + installed.versionName + "(" + installed.versionCode + ")");
        } else {
            holder.description.setTextColor(Color.BLUE);
            holder.description.setText("有降级: " + installed.versionName + "(" + installed.versionCode + ")→" + app
                    .getCurrentVersionName() + "(" + app.getCurrentVersionCode() + ")");
        }
        holder.title.setText(app.getTitle());
    }

    public UpdateCheckViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_appcard_small, parent, false);
        return new UpdateCheckViewHolder(view);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Replaces the list reference and does not notify, so the caller must refresh the adapter.
     */
    public void setItems(ArrayList<GoogleAppUpdateCheckActivity.UpdateItem> items) {
        this.items = items;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Row view for one item; the whole item view is clickable and forwards taps to the adapter's
     * listener.
     */
    public class UpdateCheckViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private ImageView icon;
        private TextView title;
        private AlwaysMarqueeTextView description;
        private int position;
        /**
         * The model currently shown, null until the first bind, and compared by identity in the
         * download callbacks.
         */
        private PlayAppModel app = null;

        public UpdateCheckViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.title);
            description = (AlwaysMarqueeTextView) itemView.findViewById(R.id.description);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // When no listener is set, taps do nothing.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
        }
    }

}

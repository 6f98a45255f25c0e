/*
 * Fills one app card with a header image, icon, title and intro, and opens the app detail activity
 * with the package name as "app_id" when tapped. setData tags the item view with its model and
 * then picks the image sources. When SystemUtils.isAvailable is true and the model has a header or
 * icon URL, NetHelper downloads a sized file and the local copy is shown. On download failure, a
 * missing URL, or when isAvailable is false, a fixed server path built from the package name and
 * version code is used instead. The download callbacks and the header failure fallback check the
 * view tag against their model before touching any views.
 */
package com.meldemex.adapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldemex.API.market.PlayAppModel;
import com.meldemex.BaseActivity;
import com.meldemex.DisplayUtils;
import com.meldemex.GoogleAppDetailActivity;
import com.meldemex.NetHelper;
import com.meldemex.R;
import com.meldemex.SystemUtils;
import com.meldemex.app.MoeApplication;

import okhttp3.Response;

import java.io.File;

public class PlayAppViewHolder extends com.jude.easyrecyclerview.adapter.BaseViewHolder<PlayAppModel> {
    private ImageView header;
    private ImageView icon;
    private TextView title;
    private TextView intro;
    // Tallest header height seen so far, shared by all cards
    private static int cachedHeaderHeight = 0;

    public PlayAppViewHolder(ViewGroup parent) {
        super(parent, R.layout.listitem_appcard);
        header = (ImageView) $(R.id.app_card_header);
        icon = (ImageView) $(R.id.app_card_icon);
        title = (TextView) $(R.id.app_card_title);
        intro = (TextView) $(R.id.app_card_intro);
    }

    /**
     * Displays the url in the header through Universal Image Loader. If loading fails because of
     * low memory, it shows a short toast. If the holder still shows the same app, it falls back to
     * the app's icon image, cropped to fill the header.
     */
    private void loadHeader(PlayAppModel app, String url) {
        ImageLoader.getInstance().displayImage(url, header, DisplayUtils.optionsDefault, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason reason) {
                if (reason.getType() == FailReason.FailType.OUT_OF_MEMORY) {
                    Toast.makeText(MoeApplication.getAppContext(), "内存不足图片解码失败", Toast.LENGTH_SHORT).show();
                }
                if (itemView.getTag() == app) {
                    ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageLoader.getInstance()
                            .displayImage("http://cdn.market.example/statics/apk/" + app.getPackageName() + "/" + app
                                    .getPackageName() + ".icon?" + app.getCurrentVersionCode(), (ImageView) view,
                                    DisplayUtils.optionsDefault);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // Scales the header height to the bitmap's aspect ratio at the view's current
                // width, then raises it to the tallest height any card has reached. Example: a
                // 1000x500 bitmap in a 720px-wide view gives a ratio of 0.5 and a height of 360px.
                // If an earlier card set cachedHeaderHeight to 400, this card also becomes 400,
                // while a result of 500 would become the new shared value. Because the field is
                // static and only grows, headers never shrink back. An unmeasured view of width 0
                // gets the shared height once that height is nonzero.
                float ratio = (float) (bitmap.getHeight()) / bitmap.getWidth();
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.height = (int) (ratio * view.getWidth());
                if (lp.height > cachedHeaderHeight) {
                    cachedHeaderHeight = lp.height;
                }
                if (cachedHeaderHeight != 0) {
                    lp.height = cachedHeaderHeight;
                }
                view.setLayoutParams(lp);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    @Override
    public void setData(final PlayAppModel app) {
        // The tag marks which model this holder currently shows. The async callbacks below compare
        // against it with ==, so results from an earlier bind of this recycled holder are dropped.
        itemView.setTag(app);

        if (SystemUtils.isAvailable()) {
            if (app.getHeaderUrl() != null) {
                // A white placeholder replaces any image left from the previous bind while the
                // download runs.
                header.setImageDrawable(new ColorDrawable(Color.WHITE));
                // The requested height is 165dp in pixels, passed through percentToPixels with 250. The
                // same string is rebuilt in onFailure for the log.
                NetHelper.getInstance()
                        .doGoogleFileRequest(app.getHeaderUrl() + "=h" + DisplayUtils.percentToPixels(BaseActivity.getSettings(), DisplayUtils
                                .dipToPx(MoeApplication.getAppContext(), 165), 250) + "-rw", new NetHelper.DownloadCallback() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onProgress(long downloaded, long fileLength, float progress, long speed) {

                            }

                            @Override
                            public void onFailure(Response response, Exception e) {
                                // After logging, the header falls back to the package's header
                                // path on the fixed server, with the version code as the query,
                                // but only if the holder still shows this app.
                                Log.d("DEBUG",
                                        app.getHeaderUrl() + "=h" + DisplayUtils.percentToPixels(BaseActivity.getSettings(), DisplayUtils.dipToPx
                                                (MoeApplication.getAppContext(), 165), 250) + "-rw");
                                e.printStackTrace();
                                if (itemView.getTag() == app) {
                                    loadHeader(app, "http://cdn.market.example/statics/apk/" + app
                                            .getPackageName() + "/header.image?" + app.getCurrentVersionCode());
                                }
                            }

                            @Override
                            public void onSuccess(File file) {
                                if (file != null && itemView.getTag() == app) {
                                    loadHeader(app, "file://" + file.getAbsolutePath());
                                }
                            }
                        });
            } else {
                // When there is no header URL, the header goes straight to the server header path
                // for this package and version.
                if (itemView.getTag() == app) {
                    loadHeader(app, "http://cdn.market.example/statics/apk/" + app
                            .getPackageName() + "/header.image?" + app.getCurrentVersionCode());
                }
            }

            if (app.getIconUrl() != null) {
                // The icon goes through the same download-then-fallback sequence as the header,
                // requested at 80dp, but it is displayed directly without resizing.
                icon.setImageDrawable(new ColorDrawable(Color.WHITE));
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
                                // If the download fails, the package thumbnail is shown from the
                                // server, keyed by version code, but only if the holder still
                                // shows this app.
                                if (itemView.getTag() == app) {
                                    ImageLoader.getInstance()
                                            .displayImage("http://cdn.market.example/statics/apk/" + app
                                                    .getPackageName() + "/" + app.getPackageName() + ".thumbnail?" + app
                                                    .getCurrentVersionCode(), icon, DisplayUtils.optionsDefault);
                                }
                            }

                            @Override
                            public void onSuccess(File file) {
                                // As with the header, a null file leaves the placeholder in place.
                                if (file != null && itemView.getTag() == app) {
                                    ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), icon, DisplayUtils
                                            .optionsDefault);
                                }
                            }
                        });
            } else {
                if (itemView.getTag() == app) {
                    ImageLoader.getInstance()
                            .displayImage("http://cdn.market.example/statics/apk/" + app
                                    .getPackageName() + "/" + app.getPackageName() + ".thumbnail?" + app
                                    .getCurrentVersionCode(), icon, DisplayUtils.optionsDefault);
                }
            }

        } else {
            // When SystemUtils.isAvailable is false, no download is attempted and both images come
            // from the server paths.
            loadHeader(app, "http://cdn.market.example/statics/apk/" + app
                    .getPackageName() + "/header.image?" + app.getCurrentVersionCode());
            ImageLoader.getInstance()
                    .displayImage("http://cdn.market.example/statics/apk/" + app
                            .getPackageName() + "/" + app.getPackageName() + ".thumbnail?" + app
                            .getCurrentVersionCode(), icon, DisplayUtils.optionsDefault);
        }
        header.setContentDescription(app.getTitle());
        title.setText(app.getTitle());
        intro.setText(app.getIntro());
        ((ViewGroup) itemView).getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener sits on the first child of the item view and is replaced on every
                // bind. The activity is started from the application context, so
                // FLAG_ACTIVITY_NEW_TASK is added, and the package name is passed as "app_id".
                Intent i = new Intent(MoeApplication.getAppContext(), GoogleAppDetailActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("app_id", app.getPackageName());
                MoeApplication.getAppContext()
                        .startActivity(i);
            }
        });
    }
}

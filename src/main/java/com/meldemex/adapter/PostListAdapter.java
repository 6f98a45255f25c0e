/*
 * Shows posts with a thumbnail, title, author name and human-readable date. Thumbnails load
 * through Universal Image Loader with a fade-in, and each one is sized to its image's aspect ratio
 * up to 300dp. Posts accumulate through addPosts and are emptied by clear. A tap reports the
 * holder's current adapter position to the registered ItemClickListener, if there is one.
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
import android.widget.TextView;

import com.acg12.api.JsonModel.Post;
import com.meldemex.DisplayUtils;
import com.meldemex.R;

import java.util.ArrayList;

public class PostListAdapter extends RecyclerView.Adapter<PostListAdapter.PostViewHolder> {

    /**
     * Starts empty and is the list the adapter renders. getPosts hands out this same list, so
     * changes made through it show up on the next refresh.
     */
    private ArrayList<Post> posts = new ArrayList<>();
    private ItemClickListener itemClickListener;

    @Override
    public int getItemCount() {
        return posts.size();
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(PostViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public PostViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.listitem_acg12list, parent, false);
        return new PostViewHolder(itemView);
    }

    public void bindHolder(PostViewHolder holder, int position) {
        Post post = posts.get(holder.getAdapterPosition());
        holder.bind(post);
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Appends without notifying, unlike clear, so the caller must notify the adapter before the
     * new posts appear. Duplicate posts are kept.
     */
    public void addPosts(ArrayList<Post> posts) {
        this.posts.addAll(posts);
    }

    public void clear() {
        posts.clear();
        // Notifies right away so that no row is bound against indices that no longer exist.
        notifyDataSetChanged();
    }

    public ArrayList<Post> getPosts() {
        return posts;
    }


    public class PostViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private TextView title;
        private TextView author;
        private TextView time;

        public PostViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            author = (TextView) itemView.findViewById(R.id.author);
            time = (TextView) itemView.findViewById(R.id.time);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored until a listener is set.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }

        public void bind(Post post) {
            String url = post.getThumbnail().getUrl();
            boolean ssl = false;
            if (url.substring(0, 2).equals("//")) {
                ssl = true;
            }
            ImageLoader.getInstance().displayImage(ssl ? "https:" + url : url, thumbnail, DisplayUtils.optionsFadeIn,
                    new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason reason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // The height follows the image's aspect ratio at the view's width and is
                    // capped at 300dp. Example: a 400x800 bitmap in a 360px-wide view gives a
                    // ratio of 2.0 and a height of 720px. If 300dp is 600px on the device, the
                    // height is cut to 600.
                    float r = 1.0f * bitmap.getHeight() / bitmap.getWidth();
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    lp.height = (int) (r * view.getWidth());
                    if (lp.height > DisplayUtils.dipToPx(view.getContext(), 300)) {
                        lp.height = DisplayUtils.dipToPx(view.getContext(), 300);
                    }
                    view.setLayoutParams(lp);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
            title.setText(post.getTitle());
            author.setText(post.getAuthor().getName());
            time.setText(post.getDate().getHuman());
        }
    }

}

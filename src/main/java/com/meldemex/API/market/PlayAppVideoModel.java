/*
 * Holds a map from a quality key to a VideoModel and picks one entry by one of three fixed
 * preference orders over the keys mp4hd, flvhd, mp4hd2 and 3gphd. When none of those keys is
 * present, each picker falls back to whichever key the HashMap iterator yields first, and returns
 * null only for an empty map. Each VideoModel holds VideoUrlModel entries, of which only the first
 * is used. getRatio chains getSuperPossible, getUrl and that URL's own ratio.
 */
package com.meldemex.API.market;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

public class PlayAppVideoModel {
    private HashMap<String,VideoModel> video;

    /**
     * Order is mp4hd, flvhd, mp4hd2, 3gphd, so a map with only flvhd and 3gphd returns flvhd.
     */
    public VideoModel getHighPossible(){
        if(video.containsKey("mp4hd"))
            return video.get("mp4hd");
        else if(video.containsKey("flvhd"))
            return video.get("flvhd");
        else if(video.containsKey("mp4hd2"))
            return video.get("mp4hd2");
        else if(video.containsKey("3gphd"))
            return video.get("3gphd");
        else if(video.size()>0)
            return video.get(video.keySet().iterator().next());
        return null;
    }

    /**
     * Same order as getHighPossible except that flvhd is tried before mp4hd.
     */
    public VideoModel getLowPossible(){
        if(video.containsKey("flvhd"))
            return video.get("flvhd");
        else if(video.containsKey("mp4hd"))
            return video.get("mp4hd");
        else if(video.containsKey("mp4hd2"))
            return video.get("mp4hd2");
        else if(video.containsKey("3gphd"))
            return video.get("3gphd");
        else if(video.size()>0)
            return video.get(video.keySet().iterator().next());
        return null;
    }

    /**
     * 获取视频的高宽比
     * @return 高/宽
     */
    public Double getRatio(){
        return getSuperPossible().getUrl().getRatio();
    }

    /**
     * Tries mp4hd2 and 3gphd before mp4hd and flvhd, the reverse grouping of getHighPossible.
     */
    public VideoModel getSuperPossible(){
        if(video.containsKey("mp4hd2"))
            return video.get("mp4hd2");
        else if(video.containsKey("3gphd"))
            return video.get("3gphd");
        else if(video.containsKey("mp4hd"))
            return video.get("mp4hd");
        else if(video.containsKey("flvhd"))
            return video.get("flvhd");
        else if(video.size()>0)
            return video.get(video.keySet().iterator().next());
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        Set<String> sets = video.keySet();
        for (String key: sets) {
            sb.append(key).append(":").append(video.get(key)).append("\n");
        }
        return sb.toString();
    }

    public class VideoModel{
        private VideoUrlModel[] url;

        public VideoUrlModel getUrl(){
            // Returns null for an empty array, and entries after the first are never returned.
            return url.length>0?url[0]:null;
        }

        @Override
        public String toString() {
            return "VideoModel{" +
                    "url=" + Arrays.toString(url) +
                    '}';
        }
    }

    public class VideoUrlModel{
        private int height;
        private String url;
        private int width;

        public int getHeight() {
            return height;
        }

        public double getRatio(){
            // Height divided by width in floating point, for example 720/1280 = 0.5625; a width of
            // 0 gives Infinity, or NaN when height is also 0.
            return height /(double) width;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        @Override
        public String toString() {
            return "VideoUrlModel{" +
                    "height=" + height +
                    ", urls=" + url +
                    ", width=" + width +
                    '}';
        }
    }
}

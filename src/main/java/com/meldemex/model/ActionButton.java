/*
 * Holds one action button's settings, built from a server ActionButtonModel, from a CarouselModel
 * or through setters, and ActionButtonDao reads and writes its fields. showIn picks the image to
 * put into an ImageView and caches it in drawable so later calls can reuse it. id is the value
 * stored as trueid, while position holds the local row id that the DAO's updates key on. copy and
 * clone give a shallow copy that shares the cached drawable and strings.
 */
package com.meldemex.model;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.meldemex.API.index.ActionButtonModel;
import com.meldemex.API.index.CarouselModel;
import com.meldemex.DisplayUtils;
import com.meldemex.R;

public class ActionButton implements Cloneable {
    /**
     * Cached image, set by showIn, by loadPackageIcon or by a finished URL load, and read back by
     * getDrawable.
     */
    private Drawable drawable;
    private int id = 0;
    private int position;
    private boolean isDefault;
    private String expert;
    private int type = 0;
    private String enableTarget;
    private String title;
    private String imageUrl;
    private String target;
    private int enableWay = 0;
    private String action;
    /**
     * Defaults to 2, which showIn treats as neither the launcher icon nor the package icon, so a
     * button built without a source loads from its URL.
     */
    private int imageSource = 2;
    private boolean isDisplay;

    /**
     * Copies every server field. position and display keep their defaults of 0 and false, so a
     * button built here has no local row yet.
     */
    public ActionButton(ActionButtonModel model) {
        this.id = model.getId();
        this.enableWay = model.getEnableWay();
        this.imageSource = model.getImageSource();
        this.isDefault = model.getIsDefault();
        this.expert = model.getExpert();
        this.type = model.getType();
        this.enableTarget = model.getEnableTarget();
        this.title = model.getTitle();
        this.action = model.getAction();
        this.target = model.getTarget();
        this.imageUrl = model.getImageUrl();
    }

    public ActionButton() {
    }

    /**
     * Copies only title, image URL, action and target. type and enableWay stay 0 and imageSource
     * stays 2, so showIn loads from the URL.
     */
    public ActionButton(CarouselModel model) {
        this.title = model.getTitle();
        this.imageUrl = model.getImageUrl();
        this.action = model.getAction();
        this.target = model.getTarget();
    }

    public String getAction() {
        return this.action;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * Returns true when an image was set or a URL load was started, so true does not mean the
     * download succeeded. It returns false only when there is no drawable and no URL. For source
     * 2, a drawable cached by an earlier call is shown instead of loading the URL again. For
     * source 3, a missing package leaves any earlier drawable in place.
     */
    public boolean showIn(Context context, ImageView imageView) {
        boolean loadOK = true;
        // image source 1: launcher icon, 3: icon of the installed target package, otherwise the image URL
        if (this.imageSource == 1) {
            // From API 21 the overload that takes a theme is used, with no theme passed. Older
            // releases only have the one-argument form used below.
            if (Build.VERSION.SDK_INT >= 21) {
                this.drawable = context.getResources().getDrawable(R.mipmap.ic_launcher, null);
            } else {
                this.drawable = context.getResources().getDrawable(R.mipmap.ic_launcher);
            }
        }
        if (this.imageSource == 3) {
            loadPackageIcon(context, this.target);
        }
        if (this.drawable != null) {
            imageView.setImageDrawable(this.drawable);
        } else if (this.imageUrl != null) {
            ImageLoader.getInstance().displayImage(this.imageUrl, imageView, DisplayUtils.optionsDefault, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // Caching the loaded drawable lets the next showIn set it directly without
                    // going through the loader again.
                    ActionButton.this.drawable = ((ImageView) view).getDrawable();
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });
        } else {
            loadOK = false;
        }
        return loadOK;
    }

    /**
     * Returns false and leaves drawable unchanged when the package is not installed.
     */
    public boolean loadPackageIcon(Context context, String packageName) {
        boolean loadOK = false;
        try {
            this.drawable = context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo.loadIcon(context.getPackageManager());
            loadOK = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return loadOK;
    }

    public String getTarget() {
        return this.target;
    }

    public void setEnableWay(int enableWay) {
        this.enableWay = enableWay;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setDisplay(boolean display) {
        this.isDisplay = display;
    }

    public String getTitle() {
        return this.title;
    }

    public void setImageSource(int imageSource) {
        this.imageSource = imageSource;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public Object clone() {
        return copy();
    }

    public int getType() {
        return this.type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getEnableWay() {
        return this.enableWay;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setEnableTarget(String enableTarget) {
        this.enableTarget = enableTarget;
    }

    public int getImageSource() {
        return this.imageSource;
    }

    public void setExpert(String expert) {
        this.expert = expert;
    }

    public String getEnableTarget() {
        return this.enableTarget;
    }

    public boolean isDefault() {
        return this.isDefault;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public int getId() {
        return this.id;
    }

    public boolean isDisplay() {
        return this.isDisplay;
    }

    public int getPosition() {
        return this.position;
    }

    /**
     * Types 1 to 5 map to fixed labels. Any other value, such as the default 0 of a carousel
     * button, gets the fallback label held in name.
     */
    public String getTypeName() {
        String name = "未知";
        switch (this.type) {
            case 1:
                return "外部网站";
            case 2:
                return "在线应用";
            case 3:
                return "第三方应用";
            case 4:
                return "内置活动";
            case 5:
                return "程序逻辑";
            default:
                return name;
        }
    }

    /**
     * Uses the same scheme as getTypeName, for enableWay values 1 and 2.
     */
    public String getEnableWayName() {
        String name = "未知";
        switch (this.enableWay) {
            case 1:
                return "自带功能";
            case 2:
                return "从外部地址获取";
            default:
                return name;
        }
    }

    public String getExpert() {
        return this.expert;
    }

    /**
     * Shallow copy through Object.clone: primitive fields are copied, and objects such as drawable
     * and the strings are shared. Returns null if cloning throws.
     */
    public ActionButton copy() {
        ActionButton actionButton = null;
        try {
            actionButton = (ActionButton) super.clone();
        } catch (CloneNotSupportedException e) {
        } catch (Exception e) {
        }
        return actionButton;
    }

    public Drawable getDrawable() {
        return this.drawable;
    }
}

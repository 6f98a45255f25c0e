/*
 * Index page payload: a carousel list and a preview-version model, both null until set.
 */
package com.meldemex.API.index;

import java.util.ArrayList;

public class IndexModel {
    private ArrayList<CarouselModel> carousel;
    private PreviewVersionModel previewVersion;

    public ArrayList<CarouselModel> getCarouselModels() {
        return carousel;
    }

    public PreviewVersionModel getPreviewVersionModel() {
        return previewVersion;
    }

    /**
     * 设置轮播图模型列表
     *
     * @param carousel 轮播图模型列表
     */
    public void setCarouselModels(ArrayList<CarouselModel> carousel) {
        this.carousel = carousel;
    }

    /**
     * Stores into previewVersion; the accessor names differ from the field names.
     */
    public void setPreviewVersionModel(PreviewVersionModel previewVersionModel) {
        this.previewVersion = previewVersionModel;
    }
}

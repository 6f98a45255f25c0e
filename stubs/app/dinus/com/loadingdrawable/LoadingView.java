// Stand-in for the unpublished LoadingDrawable library: a view that shows a loading renderer and runs it while visible.
package app.dinus.com.loadingdrawable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import app.dinus.com.loadingdrawable.render.circle.rotate.MaterialLoadingRenderer;

public class LoadingView extends ImageView {
    private MaterialLoadingRenderer renderer;

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingRenderer(MaterialLoadingRenderer loadingRenderer) {
        renderer = loadingRenderer;
        setImageDrawable(loadingRenderer);
        update();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        update();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (renderer != null) renderer.stop();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        update();
    }

    private void update() {
        if (renderer == null) return;
        if (isShown() && getWindowToken() != null) renderer.start();
        else renderer.stop();
    }
}

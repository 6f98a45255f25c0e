// Stand-in for the HtmlTextView library (org.sufficientlysecure:html-textview, not served at a fitting version): a TextView that shows HTML through Html.fromHtml, with clickable links and no image loading.
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

public class HtmlTextView extends TextView {

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHtmlFromString(String html, boolean useLocalDrawables) {
        // Ignores useLocalDrawables and loads no images, unlike HtmlTextView, which loads them
        // through its image getters.
        setText(Html.fromHtml(html));
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}

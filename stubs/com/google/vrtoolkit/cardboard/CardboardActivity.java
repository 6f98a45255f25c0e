// Stand-in for the unpublished Google Cardboard SDK activity: with tap conversion on, a touch on the Cardboard view is a trigger.
package com.google.vrtoolkit.cardboard;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

public class CardboardActivity extends Activity {
    private boolean convertTapIntoTrigger;

    public void setCardboardView(CardboardView view) {
        // Taps are the only trigger in this stub; the SDK also calls onCardboardTrigger when the
        // viewer's magnet is pulled.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!convertTapIntoTrigger) return false;
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) onCardboardTrigger();
                return true;
            }
        });
    }

    public void setConvertTapIntoTrigger(boolean convert) {
        convertTapIntoTrigger = convert;
    }

    public void onCardboardTrigger() {
    }
}

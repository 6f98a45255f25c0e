package com.meldemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldemex.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): plays the host's part, as a phone's launcher or `am start` would.
 * Runs -Dactivity (default the launcher, IndexActivity) with -Dextras "key=value,key:int=1"
 * against the server stand-in, prints the text the screen shows and writes a PNG of its window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The seed data is used as is; this command does not reset it.
        StandInServer.start(0);
        StandInServer.pointAppHere();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("com.meldemex", System.getProperty("activity", IndexActivity.class.getName()));
        // With no "extras" property the split yields one empty entry, which has no '=' and is
        // skipped.
        for (String extra : System.getProperty("extras", "").split(",")) {
            String[] pair = extra.split("=", 2);
            if (pair.length < 2) continue;
            // A key ending in ":int" loses that suffix and gets an int value: "count:int=3" puts
            // the int 3 under "count"; everything else is put as a string.
            if (pair[0].endsWith(":int")) intent.putExtra(pair[0].substring(0, pair[0].length() - 4), Integer.parseInt(pair[1]));
            else intent.putExtra(pair[0], pair[1]);
        }
        String data = System.getProperty("data");
        if (data != null) intent.setData(android.net.Uri.parse(data));
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        View root = activity.getWindow().getDecorView();
        // Measured and laid out by hand at a fixed phone-sized screen, so text and drawing do not
        // depend on the emulated display.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("== " + activity.getClass().getName() + " shows:");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Defaults to target/screenshot.png, relative to the working directory unless the
        // "screenshot" property gives another path.
        File png = new File(System.getProperty("screenshot", "target/screenshot.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png);
    }

    private static void printTexts(View view) {
        // A view that is GONE or INVISIBLE is skipped along with all its children, so only what a
        // user could see is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}

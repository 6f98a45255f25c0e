/*
 * Static Android helpers: colour math, dp-to-pixel conversion and size formatting, bitmap
 * conversion and sharing, resolving URIs to file paths, MD5 hashing, Base64 and gzip codecs, and
 * one-time setup of crash reporting and Universal Image Loader. The display option fields stay
 * null until initImageLoader fills them, so image display calls that use them must come after it.
 * The initialized and imageLoaderReady flags make each setup body run once. getFilePathFromUri
 * routes every provider-backed URI through getDataColumn. base64Encode with gzipString, and
 * base64Decode with gunzip, form the encode and decode round trip that AccountManager applies to
 * stored values.
 */
package com.meldemex;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.tencent.bugly.crashreport.CrashReport;

import com.meldemex.app.SettingsPrefs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class DisplayUtils {
    public static DisplayImageOptions optionsDefault;
    public static DisplayImageOptions optionsFadeIn;
    public static DisplayImageOptions optionsNoMemCache;
    public static DisplayImageOptions optionsNoDiskCache;
    public static DisplayImageOptions optionsNoCache;
    public static DisplayImageOptions optionsPlain;
    public static DisplayImageOptions optionsLoadingOnly;
    private static boolean  initialized = false;
    private static Boolean imageLoaderReady = false;

    /**
     * Shifts the colour in HSV space. A positive level subtracts from saturation, so 0.3 turns
     * saturation 0.8 into 0.5. A zero or negative level adds to value (brightness), so -0.2
     * darkens. Alpha is dropped, since only r, g and b are read and HSVToColor returns an opaque
     * colour.
     */
    public static int adjustColor(int color, float level){
        float hsv[] = new float[3];
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        Color.RGBToHSV(r, g, b, hsv);
        if(level > 0){
            float v = hsv[1] - level;
            if(v > 1) v = 1;
            if(v < 0) v = 0.05f;
            hsv[1] = v;
        }else{
            float v = hsv[2] + level;
            if(v > 1) v = 1;
            if(v < 0) v = 0.00f;
            hsv[2] = v;
        }
        return Color.HSVToColor(hsv);
    }
    /**
     * Adding 0.5 before the int cast truncates rounds positive results to the nearest pixel. For
     * example, 10 dp at density 2.625 gives 26.25 + 0.5 = 26.75, which returns 26.
     */
    public static int dipToPx(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (dipValue * metrics.density + 0.5f);
    }
    /**
     * Scales original by the quality percentage from settings, using integer division: 75 percent
     * of 1000 is 750. A result above limit comes back as 0 rather than being clamped to limit.
     */
    public static int percentToPixels(SettingsPrefs prefs, int original , int limit){
        int calculated = (prefs.getGoogleImageQuality()*original)/100;
        if (calculated>limit) calculated = 0;
        return calculated;
    }

    /**
     * Builds a new bitmap of the whole source turned by deg degrees. Filtering is on, so the
     * rotated pixels are smoothed. The source bitmap is not modified.
     */
    public static Bitmap rotateBitmap(int deg, Bitmap originalBitmap){
        Matrix matrix = new Matrix();
        matrix.postRotate(deg);
        return Bitmap.createBitmap(originalBitmap,0,0,originalBitmap.getWidth(),originalBitmap.getHeight(),matrix,true);
    }

    /**
     * Only BitmapDrawable and NinePatchDrawable are handled; any other drawable, or null, yields
     * null. For a BitmapDrawable the drawable's own bitmap is returned.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmap = bitmapDrawable.getBitmap();
        } else if(drawable instanceof NinePatchDrawable) {
            // The nine-patch is drawn at its intrinsic size into a fresh bitmap. ARGB_8888 keeps
            // alpha when the drawable is not opaque, and RGB_565 uses half the memory when it is.
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    /**
     * Uses binary units. 512 gives "512 B" and 1536 gives "1.5KB". 150 MiB gives "150MB", because
     * values above 100 drop the decimal. String.format follows the default locale, so the decimal
     * separator may be a comma.
     */
    public static String formatFileSize(long size) {
        String hrSize = null;

        long m = 1024L * 1024L;
        long g = m * 1024L;

        if ( size >= g ) {
            hrSize = String.format("%.1fGB", (float) size / g);
        }
        else if ( size >= m ) {
            float mb = (float) size / m;
            hrSize = String.format(mb > 100 ? "%.0fMB" : "%.1fMB", mb);
        }
        else if ( size >= 1024L ) {
            float kb = (float) size / 1024L;
            hrSize = String.format(kb > 100 ? "%.0fKB" : "%.1fKB", kb);
        }
        else {
            hrSize = String.format("%d B", size);
        }

        return hrSize;
    }

    /**
     * Returns null whenever no branch matches. On API 19 and later, document URIs from three known
     * providers are resolved from their document id. Other content URIs query their own _data
     * column, and file URIs return their path directly.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        String filePathString = null;
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            if (DisplayUtils.isExternalStorageDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // An id such as "primary:DCIM/a.jpg" splits into type "primary" and the path
                // "DCIM/a.jpg", which is appended to the external storage root. Ids from other
                // volumes leave the result null.
                String split[] = docId.split(":");
                String type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    filePathString = Environment.getExternalStorageDirectory() + "/" + split[1];
                }

            }
            else if (DisplayUtils.isDownloadsDocument(uri)) {
                String id = DocumentsContract.getDocumentId(uri);

                // A "raw:" id carries the file path itself, an "msf:" id is a media store row and
                // a numeric id is looked up in the public downloads. Any other id resolves to null.
                if (id.startsWith("raw:")) {
                    filePathString = id.substring(4);
                } else if (id.startsWith("msf:")) {
                    filePathString = DisplayUtils.getDataColumn(context, MediaStore.Files.getContentUri("external"), "_id=?", new String[] { id.substring(4) });
                } else if (TextUtils.isDigitsOnly(id)) {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id).longValue());
                    filePathString = DisplayUtils.getDataColumn(context, contentUri,null, null);
                }
            }
            else if (DisplayUtils.isMediaDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // An id such as "image:42" picks the images table and queries it for the row with
                // _id 42. The video and audio types work the same way.
                String split[] = docId .split(":");
                String type = split[0];

                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }
                else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                String selection = "_id=?";
                String[] selectionArgs = new String[] { split[1] };

                filePathString = DisplayUtils.getDataColumn(context, contentUri, selection, selectionArgs);
            }
        }
        else if ("content".equalsIgnoreCase(uri.getScheme())) {
            filePathString = DisplayUtils.getDataColumn(context, uri, null, null);
        }
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            filePathString = uri.getPath();

        }

        return filePathString;
    }

    /**
     * Reads the _data column of the first row that matches the selection. It returns null when the
     * resolver gives no cursor or the query finds no rows. The finally block closes the cursor on
     * every path, including when getColumnIndexOrThrow throws.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = { column };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor == null)
                return null;
            if (!cursor.moveToFirst())
                return null;
            final int column_index = cursor.getColumnIndexOrThrow(column);
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    public static String toHttpsUrl(String source) {
        // If "https" appears anywhere, this step leaves the string unchanged. Otherwise the first
        // "http" (the scheme) becomes "https", and a scheme-relative URL gets "https:" prepended.
        if (!source.contains("https")) {
            if (source.contains("http")) {
                source = source.replaceFirst("http", "https");
            } else {
                source = "https:" + source;
            }
        }
        // Everything from the last "=" onward is dropped, so "a/b=c=d" becomes "a/b=c". A string
        // without "=" passes through unchanged.
        if (source.contains("=")) {
            source = source.substring(0, source.lastIndexOf("="));
        }
        return source;
    }

    /**
     * Null input returns null. Base64.DEFAULT wraps the output at 76 characters and ends it with a
     * newline.
     */
    public static String base64Encode(byte[] source) {
        return (source==null)?null:new String(Base64.encode(source,0,source.length,Base64.DEFAULT));
    }

    public static void initCrashReport(Context context) {
        // The flag is set before setup runs, so later calls skip setup entirely. The reported
        // version string is "v" plus the version name, followed by the version code in
        // parentheses.
        if (!initialized) {
            initialized = true;
            CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false);
            CrashReport.setAppChannel(context, "ExampleChannel");
            CrashReport.setAppVersion(context, "v" + SystemUtils.getVersionName(context) +
                    "(" + SystemUtils.getVersionCode() + ")");
        }
    }

    /**
     * Writes the bitmap as a PNG to one fixed file in the cache directory, overwriting it on each
     * call, then opens a share chooser. PNG is lossless, so the quality value 100 has no effect.
     * Any failure, whether writing the file or an undeclared FileProvider authority, is caught and
     * reported with a long toast.
     */
    public static void shareBitmap(Context context, Bitmap bitmap, String title) {
        File shareFile = new File(
                FileUtils.cacheDirPath
                        + "/shareBitmap.png");
        try {
            shareFile.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(shareFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100,
                    fileOutputStream);
            fileOutputStream.close();

            Intent intent = new Intent(Intent.ACTION_SEND);
            // A content URI from the app's FileProvider, readable by the app the user picks.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", shareFile);
            // setType on the next line clears the data set here. The receiving app therefore gets
            // the image through EXTRA_STREAM, together with the read-permission flag.
            intent.setData(uri);
            intent.setType("image/png");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            context.startActivity(Intent.createChooser(intent, title));
        } catch (Exception e) {
            Toast.makeText(context, "分享请求失败", Toast.LENGTH_LONG)
                    .show();
            e.printStackTrace();
        }
    }

    public static boolean isLightColor(int color) {

        int blue = color & 0xff;

        int green = color >> 8 & 0xff;

        int red = color >> 16 & 0xff;
        // Computes perceived brightness, with weights summing to 1.0, and compares it against 200
        // on a 0 to 255 scale. White gives sqrt(65025) = 255, which counts as light. Pure red
        // gives sqrt(255² × 0.241) ≈ 125, which counts as dark.
        double range = red * red * .241 + green * green * .691 + blue * blue * .068;
        return Math.sqrt(range) >= 200;
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes, or null for null input. The
     * loop bound of 16 matches MD5's 16-byte digest.
     */
    public static String md5(String param) {
        if (param == null) return null;
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        byte[] strTemp = new byte[0];
        try {
            strTemp = param.getBytes("utf-8");
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte digestByte = md[i];
                // Each byte becomes two hex characters, high nibble first. The >>> acts on the
                // sign-extended int, but & 0xf still keeps the right nibble: byte 0xA3 (-93)
                // becomes 0xFFFFFFA3, shifts to ...FA, and masks to 0xA, giving "a3".
                str[k++] = hexDigits[digestByte >>> 4 & 0xf];
                str[k++] = hexDigits[digestByte & 0xf];
            }
            return new String(str);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Decompresses in 1 KB chunks and decodes the result as UTF-8. Input that is not valid gzip
     * raises IOException, which is printed, and the method returns null.
     */
    public static String gunzipToString(byte[] compressed) {
        String decompressed = null;
        try {
            ByteArrayInputStream gzipBuffer = new ByteArrayInputStream(
                    compressed);
            GZIPInputStream gzipIn = new GZIPInputStream(gzipBuffer);
            byte[] buffer = new byte[1024];
            int offset = -1;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            while ((offset = gzipIn.read(buffer, 0, 1024)) != -1) {
                outputStream.write(buffer, 0, offset);
            }
            gzipIn.close();
            outputStream.flush();
            byte[] temp = outputStream.toByteArray();
            outputStream.close();
            decompressed = new String(temp, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return decompressed;
    }
    public static void initImageLoader(Context context) {
        // Configures the global ImageLoader once. LIFO order loads the most recently requested
        // images first. Disk files go under cacheDirPath/images with MD5-derived names. Only one
        // size of each image is kept in memory.
        if(!imageLoaderReady) {
            // 配置图片加载器并创建各组显示选项
            ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
            config.threadPriority(3);
            config.denyCacheImageMultipleSizesInMemory();
            config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
            config.diskCacheSize(50 * 1024 * 1024);
            config.tasksProcessingOrder(QueueProcessingType.LIFO);
            config.diskCache(new UnlimitedDiskCache(new File(FileUtils.cacheDirPath + "/images")));
            ImageLoader.getInstance().init(config.build());
            // optionsDefault and optionsPlain have identical settings. The next four fade images
            // in over 500 ms: optionsFadeIn caches in memory and on disk, NoMemCache only on disk,
            // NoDiskCache only in memory, and NoCache in neither. optionsLoadingOnly sets only the
            // failure image and leaves everything else at library defaults.
            optionsDefault = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.ic_launcher)
                    .showImageOnFail(R.mipmap.ic_launcher)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            optionsFadeIn = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.mipmap.ic_launcher)
                    .showImageOnLoading(new ColorDrawable(Color.TRANSPARENT))
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .displayer(new FadeInBitmapDisplayer(500))
                    .build();
            optionsNoMemCache = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.mipmap.ic_launcher)
                    .showImageOnLoading(new ColorDrawable(Color.TRANSPARENT))
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .displayer(new FadeInBitmapDisplayer(500))
                    .build();
            optionsNoDiskCache = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.mipmap.ic_launcher)
                    .showImageOnLoading(R.mipmap.ic_launcher)
                    .cacheInMemory(true)
                    .cacheOnDisk(false)
                    .displayer(new FadeInBitmapDisplayer(500))
                    .build();
            optionsNoCache = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.mipmap.ic_launcher)
                    .showImageOnLoading(R.mipmap.ic_launcher)
                    .cacheInMemory(false)
                    .cacheOnDisk(false)
                    .displayer(new FadeInBitmapDisplayer(500))
                    .build();

            optionsPlain = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.ic_launcher)
                    .showImageOnFail(R.mipmap.ic_launcher)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            optionsLoadingOnly = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.mipmap.ic_launcher)
                    .build();
            DisplayUtils.imageLoaderReady = true;

        }
    }
    /**
     * Empties the directory depth-first: each subdirectory is cleared recursively before its own
     * delete, because File.delete does not remove a non-empty directory. The directory at path
     * itself is kept. If path is not a directory, listFiles returns null, and the resulting
     * exception is caught and printed.
     */
    public static void clearDirectory(String path) {
        Log.i("Utils", "清空文件夹:" + path );
        File[] tempFile = new File(path).listFiles();
        try {
            for(int i = 0; i < tempFile.length; i++) {
                if (tempFile[i].isDirectory()) {
                    clearDirectory(path + "/" + tempFile[i].getName());
                }


                tempFile[i].delete();
        }
        }catch(Exception e){
            System.out.println("清空文件夹操作出错!");
            e.printStackTrace();
        }
    }
    public static byte[] base64Decode(String source) {
        // Null or empty input gives an empty array. Malformed Base64 makes Base64.decode throw
        // IllegalArgumentException, which AccountManager.getDecoded catches.
        return (source==null||source.length()==0)?new byte[0]:Base64.decode(source.getBytes(),0,source.getBytes().length,Base64.DEFAULT);
    }
    /**
     * Returns an empty array on any IOException, including for empty or non-gzip input. The decode
     * chain therefore yields an empty string instead of throwing.
     */
    public static byte[] gunzip(byte[] compressed) {
        byte[] decompressed = new byte[0];
        try {
            ByteArrayInputStream gzipBuffer = new ByteArrayInputStream(
                    compressed);
            GZIPInputStream gzipIn = new GZIPInputStream(gzipBuffer);
            byte[] buffer = new byte[1024];
            int offset = -1;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            while ((offset = gzipIn.read(buffer, 0, 1024)) != -1) {
                outputStream.write(buffer, 0, offset);
            }
            gzipIn.close();
            outputStream.flush();
            decompressed = outputStream.toByteArray();
            outputStream.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return decompressed;
    }
    /**
     * Null or empty input returns null, and putEncoded passes that through base64Encode as null.
     */
    public static byte[] gzipString(String source) {
        byte[] compressed = null;
        if (!(source==null || source.length()==0)) {
            try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gout = new GZIPOutputStream(out);
            gout.write(source.getBytes("UTF-8"));

            // The stream must be closed before its bytes are read, because close writes the gzip
            // trailer. Reading earlier would produce an incomplete archive that gunzip cannot
            // read.
            gout.close();
            compressed = out.toByteArray();
            out.flush();
            out.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        }
        return compressed;
    }
}

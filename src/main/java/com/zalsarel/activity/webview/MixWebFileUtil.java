/*
 * Builds WebResourceResponse objects for MixWebClient from three sources: a file under the app's
 * files directory, a bundled asset, or a lazy network download wrapped in MixWebInputStream. Each
 * response uses the MIME type guessed from the path's extension and the UTF-8 encoding label. Each
 * builder returns null instead of throwing, which lets the caller fall through to the next source
 * or leave the URL to WebView.
 */
package com.zalsarel.activity.webview;

import android.content.Context;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;

public class MixWebFileUtil {

    public static WebResourceResponse getAssetFileResponse(Context context, String relativePath) {
        try {
            // open() throws when no such asset exists; the catch turns that into null, so the
            // caller moves on to the network.
            InputStream inputStream = context.getAssets().open(relativePath);
            String mimeType = MixWebFileUtil.getMimeTypeFromUrl(relativePath);
            return new WebResourceResponse(mimeType, "UTF-8", inputStream);
        } catch (Exception exception) {
            return null;
        }
    }

    public static WebResourceResponse getCacheFileResponse(Context context, String relativePath) {
        try {
            long t = (new Date()).getTime();
            File file = new File(context.getFilesDir(), relativePath);
            if (!file.exists()) {
                return null;
            }
            String mimeType = MixWebFileUtil.getMimeTypeFromUrl(relativePath);
            // Logs the milliseconds spent since t, directly followed by the path.
            Log.e("WebView Hook TAG", (new Date()).getTime() - t + "getCacheFileResponse: " + relativePath);
            return new WebResourceResponse(mimeType, "UTF-8", new FileInputStream(file));
        } catch (Exception exception) {
            return null;
        }
    }

    public static String getMimeTypeFromUrl(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // An extension the map does not know gives a null MIME type.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }

    public static WebResourceResponse getNetworkFileResponse(Context context, String requestURL, String fileRelativePath) {
        try {
            String mimeType = MixWebFileUtil.getMimeTypeFromUrl(fileRelativePath);
            // No connection is opened here; MixWebInputStream connects on its first read.
            return new WebResourceResponse(mimeType, "UTF-8", new MixWebInputStream(context, requestURL, fileRelativePath));
        } catch (Exception exception) {
            return null;
        }
    }
}

/*
 * Lazily downloads one URL for WebView and mirrors it into the files cache. read() opens the HTTP
 * connection on its first call and copies each byte it returns into an in-memory buffer. close()
 * disconnects, checks the status and, if the body was read to its end, writes the buffer to the
 * cache path relative to the files directory. An instance serves one download: close() clears the
 * URL and other fields, so a read after close fails when it tries to build the URL.
 */
package com.zalsarel.activity.webview;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Passes a download to WebView one byte at a time while buffering every byte in memory. The buffer
 * goes to the files cache on close, once the body was read to its end.
 */
public class MixWebInputStream extends InputStream {
    private Context context = null;
    private String requestURL = null;
    private String relativePath = null;
    private HttpURLConnection connection = null;
    private InputStream inputStream = null;
    private ByteArrayOutputStream byteArrayOutputStream = null;
    /**
     * Set only when the underlying stream returns -1; close() relies on it to tell a complete body
     * from an abandoned one.
     */
    private boolean readToEnd = false;

    public MixWebInputStream(Context context, String requestURL, String relativePath) {
        this.context = context;
        this.requestURL = requestURL;
        this.relativePath = relativePath;
    }

    private void saveResponseToCacheFile() throws IOException {
        File outputFile = new File(context.getFilesDir(), relativePath);
        File parentDir = outputFile.getParentFile();
        // 确保父目录存在
        if (!parentDir.exists()) {
            boolean dirsCreated = parentDir.mkdirs();
            if (!dirsCreated) {
                throw new IOException("Failed to create parent directory: " + parentDir.getAbsolutePath());
            }
        }

        // 如果文件存在，删除旧文件
        if (outputFile.exists()) outputFile.delete();
        try (FileOutputStream fileOutputStream = new FileOutputStream(outputFile)) {
            // Writes the whole buffer in one call, so the file holds exactly the bytes that were
            // handed to WebView.
            this.byteArrayOutputStream.writeTo(fileOutputStream);
        }
    }

    @Override
    public void close() throws IOException {
        super.close();
        // 未读取过时连接尚未建立
        if (this.connection != null) {
            this.connection.disconnect();
        }
        // A non-null stream means read() got as far as getInputStream, so connection is non-null
        // here too.
        if (this.inputStream != null) {
            this.inputStream.close();
            this.inputStream = null;
            // 保存缓存文件
            int responseCode = this.connection.getResponseCode();
            // Only 2xx bodies read to their end are saved, so error and cut-off bodies never become
            // cache files.
            if (this.readToEnd && 200 <= responseCode && responseCode < 300) this.saveResponseToCacheFile();
        }
        if (this.byteArrayOutputStream != null) {
            this.byteArrayOutputStream.close();
            this.byteArrayOutputStream = null;
        }

        // Clearing the fields drops the Context reference and leaves nothing to build another
        // download from.
        this.context = null;
        this.connection = null;
        this.requestURL = null;
        this.relativePath = null;
    }

    @Override
    public int read() throws IOException {
        if (this.inputStream == null) {
            URL url = new URL(this.requestURL);
            this.connection = (HttpURLConnection) url.openConnection();
            // Redirects are followed, so the body cached is that of the final target, while the
            // cache path still comes from the original URL.
            this.connection.setUseCaches(true);
            this.connection.setInstanceFollowRedirects(true);
            this.connection.connect();
            this.inputStream = this.connection.getInputStream();
            this.byteArrayOutputStream = new ByteArrayOutputStream();
        }

        // 读取下一个字节并返回
        if (this.inputStream != null) {
            int data = this.inputStream.read();
            if (data != -1) {
                // Each returned byte is also buffered, so memory use grows with the full response
                // size until close.
                this.byteArrayOutputStream.write(data); // 将字节写入字节数组输出流
            } else {
                this.readToEnd = true;
            }
            return data;
        }
        return -1;
    }
}

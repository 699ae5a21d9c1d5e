package com.pelvozo.launcher.theme.store.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import com.pelvozo.launcher.theme.store.config.DisplayInfo;
import com.pelvozo.launcher.theme.store.model.WallpaperInfo;
import com.pelvozo.launcher.util.IoUtils;
import com.pelvozo.launcher.util.StorageUtils;
import com.pelvozo.launcher.util.UrlUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store's wallpapers on external storage: downloaded images in "<root>/.wallpaper/", their
 * thumbnails in "<root>/.wallpaper/thumb/" and the online config, kept as one line in
 * "<root>/.wallpaper/wallpaper_config". The config reads
 * {"version":n,"wallpaper":[{"wallpaperthumburi":url,"wallpaperuri":url,"description":s}]}.
 */
public final class WallpaperStore {

    private static final String CONFIG_FILE = "wallpaper_config";
    private static final int TIMEOUT_MS = 15000;

    private WallpaperStore() {
    }

    /** The folder of the downloaded wallpapers, with a trailing slash. */
    public static String getWallpaperDir() {
        return StorageUtils.getRootPath() + "/.wallpaper/";
    }

    /** The folder of the thumbnails, with a trailing slash. */
    public static String getThumbnailDir() {
        return getWallpaperDir() + "thumb/";
    }

    /** Makes the wallpaper and thumbnail folders. */
    public static void init() {
        new File(getThumbnailDir()).mkdirs();
    }

    /** The cached config (its first line), or null when none was saved. */
    public static String loadCache(Context context) {
        File file = new File(getWallpaperDir() + CONFIG_FILE);
        if (!file.isFile()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            return reader.readLine();
        } catch (IOException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }

    /** Saves the config as the cache that loadCache reads. */
    public static void saveConfig(Context context, String json) throws IOException {
        init();
        FileWriter writer = null;
        try {
            writer = new FileWriter(getWallpaperDir() + CONFIG_FILE);
            writer.write(json);
        } finally {
            IoUtils.closeQuietly(writer);
        }
    }

    /** The config's "version", 0 when it has none or is no JSON. */
    public static int getConfigVersion(String json) {
        try {
            return new JSONObject(json).optInt("version");
        } catch (JSONException e) {
            return 0;
        }
    }

    /**
     * The config's wallpapers in order. Each localPath is where WpaperConfigService saves the
     * thumbnail: the thumbnail url's base name with ".png". An unreadable config gives those read
     * before the error.
     */
    public static List<WallpaperInfo> parseWallpapers(String json) {
        List<WallpaperInfo> wallpapers = new ArrayList<WallpaperInfo>();
        try {
            JSONArray list = new JSONObject(json).getJSONArray("wallpaper");
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                WallpaperInfo info = new WallpaperInfo();
                info.url = item.optString("wallpaperuri");
                info.localPath = getThumbnailDir() + baseName(Uri.parse(item.optString("wallpaperthumburi"))) + ".png";
                info.description = item.has("description") ? item.optString("description") : null;
                wallpapers.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wallpapers;
    }

    /** The downloaded wallpapers (files with an extension in the wallpaper folder), by name. */
    public static List<String> listLocalFiles() {
        List<String> paths = new ArrayList<String>();
        File[] files = new File(getWallpaperDir()).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && file.getName().lastIndexOf('.') > 0) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        return paths;
    }

    /** Where the image at url is saved: the wallpaper folder and the url's last path segment. */
    public static String resolvePath(Uri url) {
        return getWallpaperDir() + url.getLastPathSegment();
    }

    /**
     * A decoded wallpaper scaled down to at most twice the screen in each direction, keeping its
     * ratio; a smaller one is returned as it is.
     */
    public static Bitmap prepareBitmap(Bitmap bitmap) {
        float scale = Math.min(2f * DisplayInfo.screenWidth / bitmap.getWidth(),
                2f * DisplayInfo.screenHeight / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
    }

    /** Saves a thumbnail as PNG under fileName in the thumbnail folder. */
    public static void saveThumbnail(Bitmap bitmap, String fileName) throws IOException {
        init();
        OutputStream out = new FileOutputStream(getThumbnailDir() + fileName);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * Downloads url to destPath. The bytes go to a ".part" file first, so destPath holds either
     * the whole image or nothing.
     */
    public static void saveFile(Context context, String url, String destPath) {
        init();
        File part = new File(destPath + ".part");
        InputStream in = null;
        OutputStream out = null;
        HttpURLConnection connection = null;
        try {
            Pair<InputStream, HttpURLConnection> pair = openStream(context, Uri.parse(url));
            in = pair.first;
            connection = pair.second;
            out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.close();
            out = null;
            part.renameTo(new File(destPath));
        } catch (IOException e) {
            e.printStackTrace();
            part.delete();
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Opens a GET of url (through UrlUtils, so launcher.server applies): the body's stream and
     * the connection to disconnect afterwards. Throws on a status other than 200.
     */
    public static Pair<InputStream, HttpURLConnection> openStream(Context context, Uri url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) UrlUtils.buildUrl(url.toString(), new Bundle())
                .openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("HTTP " + status + " for " + url);
        }
        return Pair.create(connection.getInputStream(), connection);
    }

    /** Same as openStream. */
    public static Pair<InputStream, HttpURLConnection> openConnection(Context context, Uri url) throws IOException {
        return openStream(context, url);
    }

    private static String baseName(Uri url) {
        String name = url.getLastPathSegment();
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}

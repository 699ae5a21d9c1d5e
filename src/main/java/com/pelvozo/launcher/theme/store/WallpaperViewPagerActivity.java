/*
 * Shows wallpapers full screen in one of two modes, chosen by fromWallpaperData. In the local
 * mode, the intent's "fileName" selects a page among the files from WallpaperStore.listLocalFiles.
 * In the online mode, one WallpaperInfo arrives as "wallpaper_data". Each page is a PhotoView
 * tagged with a PageTag that records the image's file path and whether it is on disk; the set and
 * crop buttons act only on a loaded page. Online images come either through Picasso and are then
 * saved by WallpaperSaveTask, or on low-memory devices are downloaded and subsampled by
 * ImageLoadTask. Setting a wallpaper runs on a background thread and ends this activity with an
 * "order"="finish" result, which onActivityResult also passes up when the cropper returns it.
 */
package com.pelvozo.launcher.theme.store;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.theme.store.model.WallpaperInfo;
import com.pelvozo.launcher.theme.store.util.WallpaperStore;
import com.pelvozo.launcher.theme.store.config.DisplayInfo;
import com.pelvozo.launcher.util.IoUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.kk.photoview.PhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

public class WallpaperViewPagerActivity extends Activity {
	private ViewPager viewPager;
    /**
     * The online item from the intent; it stays null in the local mode.
     */
    WallpaperInfo wallpaperInfo; 
	private Button setButton;
	private ImageView backButton;
	private ImageView cropButton;
	/**
	 * Local mode only: the page at position i shows filePaths.get(i).
	 */
	private List<String> filePaths;
    private WallpaperPagerAdapter pagerAdapter;
    /**
     * True only when wallpaper data arrived. getCount then returns exactly one page.
     */
    private boolean fromWallpaperData = false;
	/**
	 * Picks the PageTag for the current page. In the local mode it builds a fresh tag that is
	 * already loaded; in the online mode it reads the tag of pager child at the current index. The
	 * one online page sits at index 0, because setCurrentItem clamps the initial 1 to the last
	 * page.
	 */
	private View.OnClickListener setClickListener = new View.OnClickListener() {
		PageTag page;
		@Override
		public void onClick(View v) {
			int index = viewPager.getCurrentItem();
            if(!fromWallpaperData) {
                page = new PageTag();
                page.loaded = true;
                page.path = filePaths.get(index);
            }else {
                View v1 = viewPager.getChildAt(index);
                page = (PageTag)v1.getTag();
            }
            // An online page that is still downloading or saving is ignored.
            if (page.loaded) {
                showLoading(true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = null;
                        try {
                            // Below the totalMemory threshold of 1000000, the image is decoded
                            // subsampled. Otherwise the full decode goes through prepareBitmap.
                            // Any Throwable, such as running out of memory, falls back to the
                            // subsampled decode. If that also fails, bitmap stays null, no
                            // wallpaper is set, and the activity still finishes.
                            if (DisplayInfo.totalMemory < 1000000) {
                                bitmap = decodeScaled();
                            } else {
                                bitmap = WallpaperStore.prepareBitmap(BitmapFactory.decodeFile(page.path));
                            }
                        } catch (Throwable e) {
                            try {
                                bitmap = decodeScaled();
                            } catch (Throwable e2) {
                            }
                        }
                        WallpaperManager manager = WallpaperManager
                                .getInstance(WallpaperViewPagerActivity.this);
                        // Asks for a wallpaper twice the screen width by the screen height.
                        manager.suggestDesiredDimensions(DisplayInfo.screenWidth * 2,
                                DisplayInfo.screenHeight);
                        if (bitmap != null) {
                            try {
                                // The bitmap is scaled to screen height before it is applied, and
                                // the cropper is then opened on the same file.
                                manager.setBitmap(scaleToScreen(bitmap));
                                WallpaperCropperActivity.startCrop(
                                        WallpaperViewPagerActivity.this, Uri.fromFile(new File(page.path)), 
                                        false);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        Intent intent = new Intent();
                        intent.putExtra("order", "finish");
                        // -1 equals Activity.RESULT_OK; the "finish" order tells callers to close
                        // as well.
                        setResult(-1, intent);
                        finish();
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("type", "setWallpaper");
                        com.umeng.analytics.MobclickAgent.onEvent(WallpaperViewPagerActivity.this.getApplicationContext(), "KKPlay", map);
                    }

                    // Decodes in two passes: bounds first, then pixels with a whole-number sample
                    // size. For 2160x3840 on a 1080x1920 screen, max(2160/1080, 3840/1920) = 2.
                    // For 1500x1000 on the same screen, integer division gives max(1, 0) = 1, so
                    // the image is not reduced.
                    private Bitmap decodeScaled() {
                        BitmapFactory.Options option = new BitmapFactory.Options();
                        option.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(page.path, option);
                        int width = option.outWidth;
                        int height = option.outHeight;
                        int sampleSize = 1;
                        if (width > DisplayInfo.screenWidth
                                || height > DisplayInfo.screenHeight) {
                            sampleSize = Math.max(width / DisplayInfo.screenWidth,
                                    height / DisplayInfo.screenHeight);
                        }
                        option.inSampleSize = sampleSize;
                        option.inJustDecodeBounds = false;
                        return BitmapFactory.decodeFile(page.path, option);
                    }
                }).start();
            }
		}
	};
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}};
    /**
     * Uses the same page selection as the set button, but also checks for a null tag. The cropper
     * is started with request code 1, and onActivityResult acts on that code.
     */
    private View.OnClickListener cropClickListener = new View.OnClickListener() {
        PageTag page;
        @Override
        public void onClick(View v) {
            int index = viewPager.getCurrentItem();
            if(!fromWallpaperData) {
                page = new PageTag();
                page.loaded = true;
                page.path = filePaths.get(index);
            }else {
                View v1 = viewPager.getChildAt(index);
                page = (PageTag)v1.getTag();
            }
            if (page != null && page.loaded) {
                Intent intent = new Intent(WallpaperViewPagerActivity.this,
                        WallpaperCropperActivity.class);
                intent.setData(Uri.fromFile(new File(page.path)));
                startActivityForResult(intent, 1);
            }
        }};
           

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_wallpaper_viewpager_activity);
        // Integer.MAX_VALUE marks that no start page has been found yet.
        int initIndex = Integer.MAX_VALUE; 
        Intent intent = getIntent();
        String cust = intent.getStringExtra("fileName");
        if(cust != null) {
            filePaths = WallpaperStore.listLocalFiles();
            for(int i = 0; i < filePaths.size(); i++) {
                String path = filePaths.get(i);
                // The base name runs between the last '/' and the last '.', so
                // "/sdcard/wp/sea.jpg" matches "sea". When several names match, the last match
                // wins.
                String thisCust = path.substring(path.lastIndexOf("/")+1,
                        path.lastIndexOf("."));
                if(thisCust.equals(cust)) {
                    initIndex = i;
                }
            }
            fromWallpaperData = false;
        }else {
            wallpaperInfo = (WallpaperInfo)getIntent().getSerializableExtra("wallpaper_data");
            if(wallpaperInfo != null) {
                fromWallpaperData = true;
                // The loading overlay stays up until the image is on disk. The start index 1 is
                // clamped to 0 by the one-page pager.
                showLoading(true);
                initIndex = 1;
            }
        }
            
        // Neither a matching file nor wallpaper data was found. A missing wallpaper_data leaves
        // the local mode with a null list, so getCount returns 0.
        if(initIndex == Integer.MAX_VALUE) {
            Toast.makeText(this, "wallpaper is no found", Toast.LENGTH_LONG).show();
            initIndex = 0; 
        }
		backButton = (ImageView) findViewById(R.id.back);
		cropButton = (ImageView) findViewById(R.id.cropper);
		viewPager = (ViewPager) findViewById(R.id.viewpage);
		setButton = (Button) findViewById(R.id.wallpaperset);
		pagerAdapter = new WallpaperPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(initIndex);
		setButton.setOnClickListener(setClickListener);
		backButton.setOnClickListener(backClickListener);
        cropButton.setOnClickListener(cropClickListener);
		View wattingView = findViewById(R.id.watting);
		// Tapping the overlay retries. notifyDataSetChanged together with POSITION_NONE destroys
		// and rebuilds every page, which starts its load again.
		wattingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pagerAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

    private void showLoading(boolean loading) {
        View wattingView = findViewById(R.id.watting);
        if(loading) {
            wattingView.setVisibility(View.VISIBLE);
        }else {
            wattingView.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A "finish" order from the cropper is handed up the same way, so every screen in the
        // chain closes.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if(data == null) {
                return;
            }
            if(data.getStringExtra("order") != null && data.getStringExtra("order").equals("finish")) {
               Intent intent = new Intent();
               intent.putExtra("order", "finish");
               setResult(Activity.RESULT_OK, intent);
               finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	final class WallpaperPagerAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Falls back to this activity when the container supplies no context.
			Context context = null;
			if (container != null) {
				context = container.getContext();
			}
			if (context == null) {
				context = WallpaperViewPagerActivity.this;
			}
			PhotoView view = new PhotoView(context);
			final PageTag tag = new PageTag();
			view.setTag(tag);
            
            if(fromWallpaperData) {
                Uri uri = Uri.parse(wallpaperInfo.url);
                // The URL is mapped by WallpaperStore to a local path. The existence of that file
                // counts as cached, and it is where the download is written.
                final String path = WallpaperStore.resolvePath(uri);
                // Low-memory devices decode the image themselves instead of using the image loader
                if(DisplayInfo.totalMemory < 1000000) {
                    view.setImageBitmap(BitmapFactory.decodeFile(wallpaperInfo.localPath));
                    ImageLoadTask task = new ImageLoadTask();
                    task.setTarget(view);
                    task.execute(new String[]{path});
                }else {
                    // A cached image is loaded from the local file instead of the URL.
                    boolean cached = new File(path).exists();
                    if(cached){
                        uri = Uri.fromFile(new File(path));
                    }
                    tag.path = path;
                    // The preview at localPath becomes the placeholder when it decodes; otherwise
                    // there is none.
                    Drawable downloadedDrawable = BitmapDrawable.createFromPath(wallpaperInfo.localPath);
                    TextView txtView = (TextView)findViewById(R.id.description);
                    if(wallpaperInfo.description != null) {
                        txtView.setText(wallpaperInfo.description);
                    }
                    final boolean fromCache = cached;
                    RequestCreator builder = Picasso.with(container.getContext()).load(
                            uri);
                    if (downloadedDrawable != null) {
                        builder.placeholder(downloadedDrawable);
                    }else {
                        builder.noPlaceholder();
                    }
                    builder
                            .into(view,
                                    new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            // A network load is saved to path in the background,
                                            // and the page becomes loaded only after the save.
                                            // setPageInfo runs after execute but still in time,
                                            // because onPostExecute is posted to this same UI
                                            // thread and runs only after this callback returns.
                                            if(!fromCache) {
                                                WallpaperSaveTask task = new WallpaperSaveTask(); 
                                                task.setTargetPath(wallpaperInfo.url);
                                                task.execute(new String[]{path});
                                                task.setPageInfo(tag);
                                            }else {
                                                tag.loaded = true;
                                                showLoading(false);
                                            }
                                        }
                                        @Override
                                        public void onError() {
                                           // Only a toast is shown; the overlay stays up so a tap
                                           // can retry.
                                           showNetworkError(); 
                                        }
                                    });

                }
            }else {
                // Local pages are files already on disk, so they are loaded at once.
                tag.path = filePaths.get(position);
                tag.loaded = true;
                // The same two-pass subsampled decode as decodeScaled is used for low-memory
                // devices.
                if (DisplayInfo.totalMemory < 1000000) {
                    BitmapFactory.Options option = new BitmapFactory.Options();
                    option.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(tag.path, option);
                    int width = option.outWidth;
                    int height = option.outHeight;
                    int sampleSize = 1;
                    if (width > DisplayInfo.screenWidth
                            || height > DisplayInfo.screenHeight) {
                        sampleSize = Math.max(width / DisplayInfo.screenWidth,
                                height / DisplayInfo.screenHeight);
                    }
                    option.inSampleSize = sampleSize;
                    option.inJustDecodeBounds = false;
                    view.setImageBitmap(BitmapFactory.decodeFile(tag.path, option));
                } else {
                    Picasso
                            .with(container.getContext())
                            .load(Uri.fromFile(new File(tag.path))).noPlaceholder()
                            .into(view);
                }
            }
			// -1 is MATCH_PARENT, so the page fills the pager in both directions.
			container.addView(view, -1, -1);
			return view;
		}

		@Override
		public int getCount() {
            if(fromWallpaperData) {
                return 1;
            }
			return filePaths == null ? 0 : filePaths.size();
		}

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object){
		    // POSITION_NONE makes every notifyDataSetChanged rebuild all pages, which the
		    // overlay's retry relies on.
		    return POSITION_NONE;     
		}
	}

	/**
	 * path is the on-disk file used for setting and cropping; loaded turns true once that file
	 * exists.
	 */
	final class PageTag {
		public String path = null;
		public boolean loaded = false;
	}

	/**
	 * An untyped AsyncTask: execute must get a String[] whose first entry is the destination path.
	 * setPageInfo has to be called before onPostExecute runs, which marks that page loaded.
	 */
	final class WallpaperSaveTask extends AsyncTask{
		private String targetPath = null;
		private PageTag pageInfo = null;
		
		public void setTargetPath(String path){
			targetPath = path;
		}
		public void setPageInfo(PageTag info){
			pageInfo = info;
		}

		@Override
		protected Object doInBackground(Object... params) {
			String[] sources = (String[])params;
			
			WallpaperStore.saveFile(WallpaperViewPagerActivity.this, targetPath, sources[0]);
			return null;
		}
		@Override
		protected void onPostExecute(Object result) {
			pageInfo.loaded = true;
			showLoading(false);
		}
	}
	
    public final void showNetworkError() {
        Toast.makeText(this,
                R.string.network_unavailable,
                Toast.LENGTH_SHORT).show();
    }
    /**
     * Returns the downloaded file path, or the string "Error" when the download fails.
     */
    private final class ImageLoadTask extends AsyncTask{
		private ImageView target;
		@Override
		protected Object doInBackground(Object... params) {
			String[] paths = (String[])params;
			return downloadImage(paths);
		}
		@Override
		protected void onPostExecute(Object result) {
            String origin = (String)result;
            if(origin.equals("Error")) {
                showNetworkError();
                return;
            }
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(origin, option);
			int width = option.outWidth;
			int height = option.outHeight;
			int sampleSize = 1;
			if(width > DisplayInfo.screenWidth ||
				height > DisplayInfo.screenHeight){
				sampleSize = Math.max(width / DisplayInfo.screenWidth, height / DisplayInfo.screenHeight);
			}
			option.inSampleSize = sampleSize;
			option.inJustDecodeBounds = false;
			Bitmap originalBitmap = BitmapFactory.decodeFile(origin, option);
			// Only a successful decode marks the page loaded and hides the overlay; a failed
			// decode leaves the overlay up for a retry.
			if(originalBitmap != null){
				target.setImageBitmap(originalBitmap);
				PageTag tag = (PageTag)target.getTag();
				tag.path = origin;
				tag.loaded = true; 
                TextView txtView = (TextView)findViewById(R.id.description);
                if(wallpaperInfo.description != null) {
                    txtView.setText(wallpaperInfo.description);
                }
                showLoading(false);
			}
		}
		public void setTarget(ImageView view){
			target = view;
		}
		/**
		 * An existing file at origin is reused without any network access. Otherwise the wallpaper
		 * URL is streamed into origin in 1 KB chunks. On failure the partial file is deleted, so a
		 * later attempt does not take it for cached. Streams and the connection are closed in
		 * every case.
		 */
		private String downloadImage(String... params) {
			final String origin = params[0];
			if (new File(origin).exists()) {
				return origin;
			}
			InputStream is = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			try {
				Pair<InputStream, HttpURLConnection> pair = WallpaperStore
						.openStream(WallpaperViewPagerActivity.this, Uri.parse(wallpaperInfo.url));
				is = pair.first;
				connection = pair.second;
				// A missing stream is handled like any other failure: the partial file is deleted
				// and "Error" is returned.
				if (is == null) {
					throw new Exception();
				}
				output = new FileOutputStream(new File(origin));
				byte data[] = new byte[1024];
				int count;
				while ((count = is.read(data)) > 0) {
					output.write(data, 0, count);
				}
				output.flush();
				return origin;
			} catch (Exception e) {
				e.printStackTrace();
				new File(origin).delete();
				return "Error";
			} finally {
                IoUtils.closeQuietly(is);
                IoUtils.closeQuietly(output);
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
	}
    /**
     * Scales so the height equals the screen height and keeps the aspect ratio. For 2000x3000 with
     * a screen height of 1500, the ratio is 2 and the result is 1000x1500; fractional sizes are
     * truncated.
     */
    public static Bitmap scaleToScreen(Bitmap original){
        float ratio = original.getHeight() * 1.0f / DisplayInfo.screenHeight;
        return Bitmap.createScaledBitmap(original, (int)(original.getWidth()/ratio), 
        		(int)(original.getHeight()/ratio), false);
    }
}

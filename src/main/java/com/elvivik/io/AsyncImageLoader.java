/*
 * Downloads bitmaps from URLs on background threads for a single shared loader, caching each
 * result by URL through weak references and handing it to a callback through a Handler. Callers
 * queue a URL with a callback and view; pending URLs sit on a stack, so the newest request loads
 * first, and at most five downloads run at once. When a download ends, its Handler calls the
 * callback with an ImageDisplayer, frees the URL's slot in loadingImages and calls
 * updateImageQueue again, so the queue drains by chaining. An OutOfMemoryError while loading
 * clears the cache, queues and placeholder.
 */
package com.elvivik.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.elvivik.ui.ImageDisplayer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.ClientProtocolException;

public class AsyncImageLoader {
	/**
	 * Created lazily on the first getInstance call and then reused.
	 */
	private static AsyncImageLoader _imageLoader;
	/**
	 * Placeholder sent in place of images that fail to decode or are smaller than 5 pixels on a
	 * side; it is static and reset to null by clearAll.
	 */
	private static Bitmap _noImageIcon;
	
	/**
	 * Weak references let the garbage collector reclaim bitmaps, so a stored entry whose bitmap
	 * was collected reads as a cache miss.
	 */
	private ConcurrentHashMap<String, WeakReference<Bitmap>> imageCache;
	/**
	 * Keyed by URL, so queuing the same URL again replaces the earlier callback and view.
	 */
	private ConcurrentHashMap<String, ImageCallback> queueImageData;
	private ConcurrentHashMap<String, ImageView> queueImageViewData;
	
	/**
	 * URLs now downloading; its size limits concurrent downloads, and the value is only a marker.
	 */
	private ConcurrentHashMap<String, String> loadingImages;
    private Stack<String> imageStack;
    
    private final int MAX_IMAGES_TO_LOAD = 5;
    
	public interface ImageCallback {
		public void onImageReceived(ImageDisplayer displayer);
	}
	
	private AsyncImageLoader() {
	    imageCache = new ConcurrentHashMap<String, WeakReference<Bitmap>>(20);
	    queueImageData = new ConcurrentHashMap<String, ImageCallback>(20);
	    queueImageViewData = new ConcurrentHashMap<String, ImageView>(20);
    	loadingImages = new ConcurrentHashMap<String, String>(5);
    	imageStack = new Stack<String>();
	}
	
	public static AsyncImageLoader getInstance() {
		if(_imageLoader == null)
			_imageLoader = new AsyncImageLoader();
		return _imageLoader;
	}
	
	public void setNoImage(Bitmap noImageIcon) {
		_noImageIcon = noImageIcon;
	}
	
	/**
	 * Returns null for a null URL, an unknown URL or a reclaimed bitmap; a reclaimed entry stays
	 * in the map.
	 */
	public Bitmap getImageFromCache(String imageUrl) {
	    synchronized (this) {
		    // Return a cached image
		    if (imageUrl != null && this.imageCache != null && this.imageCache.containsKey(imageUrl)) {
		        WeakReference<Bitmap> weakReference = this.imageCache.get(imageUrl);
		        Bitmap bitmap = weakReference.get();
		        if (bitmap != null) {
		            return bitmap;
		        }
		    }
	    }
	    return null;
	}
	
	/**
	 * Requeuing a URL moves it to the top: queue A, then B, then A again and the stack holds B
	 * under A, so A loads next.
	 */
	public void addToLoadQueue(String imageUrl, ImageCallback imageCallback, ImageView imageview) {
	    if (imageUrl == null || imageCallback == null) return;
	    try {
	    	synchronized (this) {
		        // First remove the url if it is already queued.
		        imageStack.remove(imageUrl);
		
		        // Add the url to the stack
		        imageStack.push(imageUrl);
		
		        // Add the current image callback and view to the maps
		        queueImageData.put(imageUrl, imageCallback);
		        queueImageViewData.put(imageUrl, imageview);
		
		        // Tell the download thread to run
		        this.updateImageQueue();
	    	}
	    } catch (RuntimeException e) {
	        // ignored
	    }
	}
	
	public void clearAll() {
	    synchronized (this) {
		    clearCache();
		    if (this.queueImageData != null)
		        this.queueImageData.clear();
		    if (this.queueImageViewData != null)
		    	this.queueImageViewData.clear();
		    if (this.imageStack != null)
		        this.imageStack.clear();
		    _noImageIcon = null;
	    }
	}
	
	/**
	 * Starts at most one download per call; a popped URL with no callback is skipped and the
	 * method calls itself after leaving the lock to try the next one.
	 */
	private void updateImageQueue() {
		boolean runAgain = false;
		try {
			synchronized (this) {
				// With five URLs loading, nothing starts until a finished download's handler
				// removes one.
				if (imageStack.size() > 0 && loadingImages.size() < MAX_IMAGES_TO_LOAD) {
					final String imageUrl = imageStack.pop();
					final ImageCallback imageCallback = queueImageData.remove(imageUrl);
					final ImageView view = queueImageViewData.remove(imageUrl);
					
					if (imageCallback == null) {
						runAgain = true;
					} else {
						// start a new thread to download the image
						loadingImages.put(imageUrl, "loading");
	
						// Create a handler so the ui thread can do something
						// with the loaded image
						final Handler handler = new Handler() {
							
							@Override
							public void handleMessage(Message message) {
								// Call the callback with the loaded image
								
								// If message.what != 0, memory ran out while loading
								// and everything is cleared
								if (message.what == 0) {
									// The bitmap may be the placeholder, or null if no placeholder
									// was set.
									Bitmap image = (Bitmap) message.obj;
									ImageDisplayer displayer = new ImageDisplayer(view, image);
									imageCallback.onImageReceived(displayer);
								} else {
									clearAll();
								}
								
								// Frees this URL's download slot before pulling the next URL, so
								// the limit check in updateImageQueue can pass.
								loadingImages.remove(imageUrl);
								updateImageQueue();
							}
						};
	
						// Send a thread to the download
						new Thread() {
							@Override
							public void run() {
								Bitmap mBitmap = null;
								int what = 0;
								try {
									// get the image from the url
									mBitmap = loadImageFromUrl(imageUrl);
									// Undecodable or tiny images are not cached and get the
									// placeholder instead.
									if (mBitmap != null && mBitmap.getHeight() >= 5 && mBitmap.getWidth() >= 5) {
										imageCache.put(imageUrl, new WeakReference<Bitmap>(mBitmap));
									} else {
										mBitmap = _noImageIcon;
									}
								} catch (OutOfMemoryError e1) {
									mBitmap = null;
									// A nonzero what tells the handler to clear everything rather
									// than call the callback.
									what = 1;
								}
								
								Message message = handler.obtainMessage(what, mBitmap);
								handler.sendMessage(message);
							}
						}.start();
					}
				}
			}
		} catch (RuntimeException e) {
		    // ignored
		}
		
		if (runAgain) {
			// continue to the next image
			updateImageQueue();
		}
	}
	
	public void clearCache() {
	    synchronized (this) {
		    // Check to see if the imageCache is made
		    if (imageCache == null)
		        imageCache = new ConcurrentHashMap<String, WeakReference<Bitmap>>();
		    else if (this.imageCache.size() > 0) {
		        // clear the weak references
		        final Iterator<WeakReference<Bitmap>> cacheRefs = imageCache.values().iterator();
		        // Clearing each reference first makes the bitmap unreachable through any reference
		        // already handed out, not only through the map.
		        while (cacheRefs.hasNext()) {
		            final WeakReference<Bitmap> cacheBitmap = cacheRefs.next();
		            if (cacheBitmap.get() != null) {
		                cacheBitmap.clear();
		            }
		        }
		        this.imageCache.clear();
		    }
		}
	}
	
	/**
	 * Returns null on any exception or undecodable data; an opened stream is closed in every case.
	 */
	public static Bitmap loadImageFromUrl(String url) {
		Bitmap mBitmap = null;
		InputStream inputStream = null;
		try {
			inputStream = ConnectionHelper.connect(url);
			mBitmap = BitmapFactory.decodeStream(inputStream);
		} catch (ClientProtocolException mfe) {
			mfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		return mBitmap;
	}
}

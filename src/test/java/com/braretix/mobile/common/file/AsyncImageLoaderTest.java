/*
 * Checks AsyncImageLoader's memory and file caches. A first load returns null and delivers the
 * bitmap to the callback once the main looper settles. A second load on the same loader returns
 * the same bitmap at once without a callback. A new loader with the server stopped still gets the
 * image from the file saved in the folder.
 */
package com.braretix.mobile.common.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.braretix.mobile.assistant.task.TaskRecorder;
import com.braretix.mobile.stub.StubServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics decodes the stub server's image for real, so the bitmap has its true width of
 * 120.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AsyncImageLoaderTest {
	private Bitmap heard;
	private ImageCallback callback = new ImageCallback() {
		public void imageLoaded(Bitmap bitmap, String imageUrl) {
			heard = bitmap;
		}
	};

	@Test
	public void imagesKeptInMemoryAndOnStorage() throws Exception {
		// Starts the stub server and makes AsyncTask work run in place, so settle alone finishes a
		// load.
		TaskRecorder.setUp();
		Context context = RuntimeEnvironment.getApplication();
		File dir = new File(context.getCacheDir(), "images");
		String url = "http://backend.example/img/c101.png";
		AsyncImageLoader loader = new AsyncImageLoader(dir.getPath());
		assertNull(loader.loadBitmap(url, 0, 0, callback, context, 0));
		TaskRecorder.settle();
		Bitmap loaded = heard;
		assertEquals(120, loaded.getWidth());
		// The first download left exactly one file in the cache folder.
		assertEquals(1, dir.list().length);

		heard = null;
		assertSame(loaded, loader.loadBitmap(url, 0, 0, callback, context, 0));
		TaskRecorder.settle();
		// Served from memory, the load does not call back.
		assertNull(heard);

		StubServer.stop();
		try {
			AsyncImageLoader next = new AsyncImageLoader(dir.getPath());
			// A fresh loader has an empty memory cache, so this image can only come from the saved
			// file.
			next.loadBitmap(url, 0, 0, callback, context, 0);
			TaskRecorder.settle();
			assertEquals(120, heard.getWidth());
			heard = null;
			next.loadBitmap("http://backend.example/img/c102.png", 0, 0, callback, context, 0);
			TaskRecorder.settle();
			// Not in memory, not on storage and the server down: the callback is never called.
			assertNull(heard);
		} finally {
			StubServer.start();
		}
		loader.recycle();
		// recycle also recycles the bitmaps the loader handed out.
		assertTrue(loaded.isRecycled());
	}
}

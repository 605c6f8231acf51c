package com.braretix.mobile.common.recommend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretix.mobile.common.R;
import com.braretix.mobile.common.constant.AppConstant;
import com.braretix.mobile.common.file.AsyncImageLoader;
import com.braretix.mobile.common.file.ImageCallback;
import com.braretix.mobile.common.net.Http;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐应用列表：后台取得应用列表，每个应用一行（app_list_item2），点击一行由下载服务下载该应用
 */
public class RecommendAppLayout extends LinearLayout {

	private int mTextColor = Color.BLACK;
	private float mTextSize = 14;
	/**
	 * Image files go into the storage card's root directory.
	 */
	private AsyncImageLoader mImageLoader = new AsyncImageLoader(AppConstant.EX_STORAGE_PATH());

	public RecommendAppLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	public void setTextSize(float size) {
		mTextSize = size;
	}

	/**
	 * 取得url的推荐应用并逐行显示，至少有一个应用时在主线程执行onSuccess
	 */
	public void checkRecommendApp(final String url, final Runnable onSuccess) {
		new AsyncTask<Object, Object, JSONArray>() {
			@Override
			protected JSONArray doInBackground(Object... params) {
				try {
					// Any failure, including an answer without an "entry" array, gives null.
					return new JSONObject(Http.Get(getContext(), url).getResult()).getJSONArray("entry");
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(JSONArray apps) {
				// An empty or failed answer keeps the old rows and skips onSuccess.
				if (apps == null || apps.length() == 0) {
					return;
				}
				// Old rows are replaced only once a non-empty list has arrived.
				removeAllViews();
				for (int i = 0; i < apps.length(); i++) {
					addApp(apps.optJSONObject(i));
				}
				onSuccess.run();
			}
		}.execute();
	}

	private void addApp(final JSONObject app) {
		View row = LayoutInflater.from(getContext()).inflate(R.layout.app_list_item2, this, false);
		TextView title = (TextView) row.findViewById(R.id.tv_app_title);
		TextView description = (TextView) row.findViewById(R.id.tv_app_description);
		title.setText(app.optString("app_name"));
		description.setText(app.optString("app_description"));
		for (TextView text : new TextView[] { title, description }) {
			text.setTextColor(mTextColor);
			// Sizes are in sp, so the default 14 means 14 sp.
			text.setTextSize(mTextSize);
		}
		final ImageView logo = (ImageView) row.findViewById(R.id.iv_app_logo);
		// 0, 0 decodes the logo at full size.
		Bitmap bitmap = mImageLoader.loadBitmap(app.optString("app_image"), 0, 0, new ImageCallback() {
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				logo.setImageBitmap(bitmap);
			}
		}, getContext(), R.drawable.default_image);
		// 占位图是形状而非位图时保留布局里的默认图
		if (bitmap != null) {
			logo.setImageBitmap(bitmap);
		}
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String link = app.optString("app_download_link");
				Intent intent = new Intent("downloadtest");
				// The explicit package keeps the "downloadtest" action inside this app.
				intent.setPackage(getContext().getPackageName());
				intent.putExtra("web_url", link);
				// The last path segment becomes the file name: .../files/app.apk gives app.apk.
				intent.putExtra("apk_name", Uri.parse(link).getLastPathSegment());
				intent.putExtra("app_name", app.optString("app_name"));
				// The icon of this app, not of the recommended one.
				intent.putExtra("ic_launcher_id", getContext().getApplicationInfo().icon);
				getContext().startService(intent);
			}
		});
		addView(row);
	}
}

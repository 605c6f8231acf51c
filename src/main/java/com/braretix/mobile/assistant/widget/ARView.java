package com.braretix.mobile.assistant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.view.View;

import com.braretix.mobile.assistant.R;
import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.assistant.domain.ARCommunity;
import com.braretix.mobile.assistant.util.LocationUtil;

import java.util.List;

/**
 * 实景视图：手机朝向（方位角）左右各半个视角内的小区，按其方位与朝向的夹角横向排开，显示名称、距离和均价
 */
public class ARView extends View {

	/** 摄像头的水平视角，度 */
	private static final float VIEW_ANGLE = 60;
	/** 最远小区的距离（米），越远画得越高 */
	private static final float MAX_DISTANCE = 10000;

	private List<ARCommunity> mCommunities;
	private float mDegree;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ARView(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(16 * context.getResources().getDisplayMetrics().density);
	}

	public void setARCommunityMarkers(List<ARCommunity> communities) {
		mCommunities = communities;
		invalidate();
	}

	/**
	 * @param degree 手机朝向，0到360度，0为正北
	 */
	public void refreshSubView(float degree) {
		mDegree = degree;
		invalidate();
	}

	/**
	 * 方位角为bearing的小区在屏幕上的横坐标，不在视角内时返回-1
	 */
	private float placeX(float bearing) {
		// Folds the difference into -180..180, so a bearing just past north against a heading just
		// short of it is a small angle. For example, bearing 10 with heading 350 gives (-340 +
		// 540) % 360 - 180 = 20.
		float angle = ((bearing - mDegree) % 360 + 540) % 360 - 180;
		if (Math.abs(angle) > VIEW_ANGLE / 2) {
			return -1;
		}
		// Spreads -30..30 degrees across the full width: 0 lands in the centre and 30 lands on the
		// right edge.
		return getWidth() / 2f + angle / VIEW_ANGLE * getWidth();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mCommunities == null) {
			return;
		}
		Location here = new Location("");
		here.setLatitude(LocationUtil.getLatitude(getContext()));
		here.setLongitude(LocationUtil.getLongitude(getContext()));
		int pricePattern = AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_BUY ? R.string.buy_average_price
				: R.string.rent_average_price;
		float line = mPaint.getTextSize() * 1.3f;
		for (ARCommunity community : mCommunities) {
			Location there = new Location("");
			there.setLatitude(community.getLatitude());
			there.setLongitude(community.getLongitude());
			float x = placeX(here.bearingTo(there));
			// A visible community is never below 0, since -30 degrees maps to x = 0. Only -1 marks
			// one out of view.
			if (x < 0) {
				continue;
			}
			float distance = here.distanceTo(there);
			// Near communities sit low, at 80% of the height, and those 10 km or more away sit at
			// 20%. One 5 km away lands at 0.8 - 0.6 * 0.5 = 50%.
			float y = getHeight() * (0.8f - 0.6f * Math.min(distance / MAX_DISTANCE, 1));
			String[] texts = { community.getName(),
					distance < 1000 ? (int) distance + "米" : String.format("%.1f公里", distance / 1000),
					getContext().getString(pricePattern, community.getPrice()) };
			float width = 0;
			for (String text : texts) {
				width = Math.max(width, mPaint.measureText(text));
			}
			mPaint.setColor(0xCC1565C0);
			// The box is as wide as the widest of the three lines plus 8 px on each side, and
			// three and a third lines high.
			canvas.drawRect(x - width / 2 - 8, y, x + width / 2 + 8, y + line * 3 + line / 3, mPaint);
			mPaint.setColor(Color.WHITE);
			for (int i = 0; i < texts.length; i++) {
				canvas.drawText(texts[i], x, y + (i + 1) * line, mPaint);
			}
		}
	}
}

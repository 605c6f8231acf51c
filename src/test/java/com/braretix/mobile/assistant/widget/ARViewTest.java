/*
 * Checks where ARView draws each community's name, distance and average price for a compass
 * heading. It records every drawText call on a 600-pixel-wide canvas. The field of view is 60°, so
 * a degree is 10 pixels and the centre is at x = 300.
 */
package com.braretix.mobile.assistant.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.assistant.domain.ARCommunity;
import com.braretix.mobile.assistant.util.LocationUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ARViewTest {
	private Context context = RuntimeEnvironment.getApplication();

	/** Texts the view draws, each with its x. */
	private Map<String, Float> draw(ARView view) {
		final Map<String, Float> drawn = new LinkedHashMap<String, Float>();
		// drawText is overridden to keep only text and x; the LinkedHashMap keeps the drawing
		// order, which the key-list checks compare, and a repeated text keeps its last x.
		view.draw(new Canvas(Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.put(text, x);
			}
		});
		return drawn;
	}

	@Test
	public void placesTheCommunitiesInsideTheFieldAcrossTheWidth() {
		AssistantAppConstant.CURRENT_HOUSE_TYPE = AssistantAppConstant.HOUSE_BUY;
		// Distances are measured from this point: 0.01° of latitude north is about 1.1 km and
		// 0.02° south about 2.2 km.
		LocationUtil.setDefaultLocation(context, "39.90", "116.40");
		ARView view = new ARView(context);
		// Positions depend on the laid-out width of 600.
		view.layout(0, 0, 600, 800);
		// about 1.1 km north and 2.2 km south
		view.setARCommunityMarkers(Arrays.asList(new ARCommunity("北园", 39.91, 116.40, "50000"),
				new ARCommunity("南园", 39.88, 116.40, "40000")));

		view.refreshSubView(10);
		Map<String, Float> drawn = draw(view);
		// 10° left of a 60° field: a sixth of the width left of the centre
		assertEquals(200, drawn.get("北园"), 2);
		assertTrue(drawn.toString(), drawn.containsKey("1.1公里") && drawn.containsKey("均价：50000元/平米"));
		// Three texts, all the north one's; the south community at 170° off the heading is outside
		// the field and not drawn.
		assertEquals(3, drawn.size());

		// Heading 350 puts north 10° to the right: 300 + 100 = 400.
		view.refreshSubView(350);
		assertEquals(400, draw(view).get("北园"), 2);

		view.refreshSubView(200);
		drawn = draw(view);
		// Heading 200 puts south (180°) 20° to the left: 300 - 200 = 100.
		assertEquals(600 / 2 - 20 * 10, drawn.get("南园"), 2);
		assertEquals("[南园, 2.2公里, 均价：40000元/平米]", drawn.keySet().toString());

		// rent: a community's average over all its rentals
		AssistantAppConstant.CURRENT_HOUSE_TYPE = AssistantAppConstant.HOUSE_RENT;
		// In rent mode the same kind of marker shows its price per month.
		view.setARCommunityMarkers(Arrays.asList(new ARCommunity("北园", 39.91, 116.40, "6500")));
		view.refreshSubView(10);
		assertEquals("[北园, 1.1公里, 均价：6500元/月]", draw(view).keySet().toString());
	}
}

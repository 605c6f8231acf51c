/*
 * Shows a set of swipeable guide pages on first launch, or whenever the activity is started with a
 * "help" extra equal to "help"; in every other case it goes straight to HomeActivity. On the guide
 * path, onCreate inflates the layout, wires the views, draws the page indicator for page 0 and
 * clears the first-boot flag. It then decodes four images into the pages. The GuideView calls
 * slidingNext on each page change, which redraws the dot strip. The home button either just closes
 * the guide (help mode) or opens HomeActivity, and both paths release the four decoded bitmaps.
 */
package com.braretix.mobile.assistant;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.braretix.mobile.assistant.widget.GuideView;

public class GuideActivity extends AssistantActivity implements View.OnClickListener, GuideView.SlidingNextListener {
	
	private GuideView guideViewgroup;
	private int childViewCount;
	private ImageView indicatorPoint;
	private Bitmap bitmap;
	private Button homeBtn;
	private Bitmap bm1,bm2,bm3,bm4;
	
	/**
	 * Builds a new indicator strip with one dot per page, white at index and grey elsewhere, each
	 * dot 20px after the last, starting at x 5. Width is 25*count-10, so 4 pages give a 90x20
	 * bitmap with dots at x 5, 25, 45 and 65. An index outside 0..count-1 leaves every dot grey.
	 * childViewCount must already be set by findViews.
	 */
	private Bitmap drawPoint(int index) {
		Paint paint = new Paint();
		Bitmap gray = ((BitmapDrawable) getResources().getDrawable(R.drawable.guide_grey_point)).getBitmap();
		Bitmap white = ((BitmapDrawable) getResources().getDrawable(R.drawable.guide_white_point)).getBitmap();
		Bitmap bitmap = Bitmap.createBitmap(25 * childViewCount - 10, 20, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int i = 0; i < childViewCount; i++) {
			if (i == index) {
				canvas.drawBitmap(white, 5 + i * 20, 0, paint);
			} else {
				canvas.drawBitmap(gray, 5 + i * 20, 0, paint);
			}
		}
		return bitmap;
	}

	/**
	 * Must run after setContentView. The page count is read only here, so the indicator does not
	 * reflect pages added to the GuideView later.
	 */
	private void findViews() {
		guideViewgroup = (GuideView) findViewById(R.id.guide_viewgroup);
		guideViewgroup.setSlidingNextListener(this);
		childViewCount = guideViewgroup.getChildCount();
		indicatorPoint = (ImageView) findViewById(R.id.indicator_point);
		homeBtn = (Button) findViewById(R.id.home_btn);
		homeBtn.setOnClickListener(this);
	}
	
	/**
	 * 判断是否是第一次启动（如果是第一次显示引导界面）
	 */
	private boolean isFirstBoot() {
		// Defaults to true when the key has never been written, so a fresh install sees the guide.
		return getSharedPreferences("guide",MODE_PRIVATE).getBoolean("is_frist_install",true);
	}
	
	/**
	 * 释放Bitmap内存
	 */
	private void recycleSrc(){
		// A non-null bm1 is taken as the sign that setImageViewSrc ran. Each view is cleared
		// before its bitmap is recycled, so no view is left holding a recycled bitmap.
		if(bm1 != null){
			ImageView iv_bm1 = (ImageView) findViewById(R.id.iv_guide);
			iv_bm1.setImageBitmap(null);
			ImageView iv_bm2 = (ImageView) findViewById(R.id.iv_guide1);
			iv_bm2.setImageBitmap(null);
			ImageView iv_bm3 = (ImageView) findViewById(R.id.iv_guide2);
			iv_bm3.setImageBitmap(null);
			ImageView iv_bm4 = (ImageView) findViewById(R.id.iv_guide3);
			iv_bm4.setImageBitmap(null);
			bm1.recycle();
			bm2.recycle();
			bm3.recycle();
			bm4.recycle();
		}
	}
	
	/**
	 * 保存标志点，下次将不再显示该引导页面
	 */
	private void saveFirstBootFlag(boolean flag){
		// commit writes synchronously, so the flag is stored before onCreate goes on.
		getSharedPreferences("guide",MODE_PRIVATE).edit().putBoolean("is_frist_install", flag).commit();
	}
	
	private void setImageViewSrc(){
		// The decoded bitmaps are kept in fields so that recycleSrc can release them later.
		bm1= BitmapFactory.decodeResource(getResources(), R.drawable.launch);
		bm2= BitmapFactory.decodeResource(getResources(), R.drawable.launch2);
		bm3= BitmapFactory.decodeResource(getResources(), R.drawable.launch3);
		bm4= BitmapFactory.decodeResource(getResources(), R.drawable.launch4);

		ImageView iv_bm1 = (ImageView) findViewById(R.id.iv_guide);
		iv_bm1.setImageBitmap(bm1);
		ImageView iv_bm2 = (ImageView) findViewById(R.id.iv_guide1);
		iv_bm2.setImageBitmap(bm2);
		ImageView iv_bm3 = (ImageView) findViewById(R.id.iv_guide2);
		iv_bm3.setImageBitmap(bm3);
		ImageView iv_bm4 = (ImageView) findViewById(R.id.iv_guide3);
		iv_bm4.setImageBitmap(bm4);
		
	}
	
	private void startHome(){
		Intent i=new Intent(this,HomeActivity.class);
		// CLEAR_TOP brings an existing HomeActivity forward and drops the activities above it,
		// instead of stacking a second copy.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
		recycleSrc();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_btn:
			// In help mode the guide only closes; otherwise it launches home.
			if("help".equals(getIntent().getStringExtra("help"))){
				finish();
				recycleSrc();
			}else{
				startHome();
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//如果不是第一次启动应用，则直接进入应用
		if(!isFirstBoot() && !"help".equals(getIntent().getStringExtra("help"))){
			// On this path setContentView never runs and bm1 stays null, so the recycleSrc call
			// inside startHome does nothing.
			startHome();
		}else{
			setContentView(R.layout.guide);
			findViews();
			// Draws the starting indicator with page 0 highlighted. It needs findViews first, for
			// childViewCount and indicatorPoint.
			slidingNext(0);
			// The flag is cleared as soon as the guide appears, so the guide is skipped on the
			// next normal launch even if the user never taps the button.
			saveFirstBootFlag(false);
			
			setImageViewSrc();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void slidingNext(int position) {
		// Each page change allocates a new strip bitmap, and the field is overwritten with it.
		bitmap = drawPoint(position);
		indicatorPoint.setImageBitmap(bitmap);
	}

}

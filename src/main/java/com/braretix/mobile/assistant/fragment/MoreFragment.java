/*
 * Builds the "more" screen: it inflates a rent or buy layout according to the global house type,
 * then fills the views once the activity exists. It shows recommended apps, displays the app
 * version and wires rows for about, feedback, update check and help.
 */
package com.braretix.mobile.assistant.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braretix.mobile.assistant.AboutusActivity;
import com.braretix.mobile.assistant.GuideActivity;
import com.braretix.mobile.assistant.R;
import com.braretix.mobile.assistant.UserFeedbackActivity;
import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.common.recommend.RecommendAppLayout;
import com.braretix.mobile.common.update.UpdateUtil;
import com.braretix.mobile.common.util.AppUtil;

public class MoreFragment extends BaseFragment {

	/**
	 * Reads getView, so it works only after onCreateView has returned the layout.
	 */
	private void findViews() {
		View layout = getView();

		layout.findViewById(R.id.ll_more_abuout_us).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), AboutusActivity.class);
						getActivity().startActivity(intent);
					}
				});
		layout.findViewById(R.id.ll_more_comment).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								UserFeedbackActivity.class);
						getActivity().startActivity(intent);
					}
				});
		
		TextView more_version = (TextView) layout.findViewById(R.id.ll_more_version);
		// Shows the installed version number; tapping the row below it starts an update check.
		more_version.setText(AppUtil.getAppVersionNumber(getActivity()));
		layout.findViewById(R.id.ll_more_version_tip).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new UpdateUtil(getActivity(),
								"https://api.house.example/notifier/version/assistant",
								true, AssistantAppConstant.APP_NAME, AssistantAppConstant.APK_NAME,
								R.drawable.ic_launcher_assistant).chechVersion();
						
					}
				});
		
		
		layout.findViewById(R.id.ll_more_help).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), GuideActivity.class);
						// The extra marks the guide as opened for help.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("help", "help");
						getActivity().startActivity(intent);
					}
				});
	}

	private void showRecommendApps() {
		// Held in a final local so the callback can reveal the recommendation section.
		final View v = getView();
		RecommendAppLayout result = (RecommendAppLayout) v
				.findViewById(R.id.app_list);
		result.setTextColor(getResources().getColor(android.R.color.black));
		result.setTextSize(14);
		((RecommendAppLayout) v.findViewById(R.id.app_list))
				.checkRecommendApp(
						"http://api.house.example/notifier/apps/assistant",
						new Runnable() {

							@Override
							public void run() {
								(v.findViewById(R.id.ll_recommend))
										.setVisibility(View.VISIBLE);
							}
						});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showRecommendApps();
		findViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Any house type other than rent gets the buy layout.
		if (AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_RENT) {
			return inflater.inflate(R.layout.more_rent, container, false);
		} else {
			return inflater.inflate(R.layout.more_buy, container, false);
		}
	}
}

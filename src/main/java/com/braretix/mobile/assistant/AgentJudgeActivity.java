/*
 * Checks whether a typed phone number belongs to an agent or to a private person. A click on the
 * judge button checks the input, hides the keyboard and runs LoadingAgentInfoTask, which calls
 * AgentInfo off the UI thread, stores the resulting AgentBean in agent and sets isException on
 * failure. onPostExecute then fills the result views through loadAgentInfo, closes the spinner and
 * shows an error toast if the flag is set. phonenumber, agent and isException are fields shared by
 * the click handler, the task and the view code.
 */
package com.braretix.mobile.assistant;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braretix.mobile.assistant.domain.AgentBean;
import com.braretix.mobile.assistant.info.AgentInfo;
import com.braretix.mobile.assistant.util.DialogUtil;
import com.braretix.mobile.common.util.StringUtil;
import com.braretix.mobile.common.util.ToastUtil;

public class AgentJudgeActivity extends AssistantActivity implements View.OnClickListener {
	private Button agentJudageBtn;
	private TextView resultText;
	private AgentInfo agentService;
	private	EditText phoneNumberInput;
	private AgentBean agent;
	private String phonenumber;
	private	ProgressDialog mProgressDialog;
	private TextView cityText;
	private TextView rentResultText;
	private TextView sellResultText;
	private AsyncTask<Void, Void, Void> loadingAgentTask = null;
	/**
	 * Reset in onPreExecute, set in doInBackground on any exception, and read in onPostExecute to
	 * decide on the error toast.
	 */
	private boolean isException = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agent_judge);
		// One AgentInfo is built per activity and reused for every lookup.
		agentService = new AgentInfo(this);
		findViews();
	}

	private	void findViews() {
		phoneNumberInput = (EditText) findViewById(R.id.phonenumber_input);
		resultText = (TextView) findViewById(R.id.agent_judage_result);
		agentJudageBtn = (Button) findViewById(R.id.agent_judage_btn);
		agentJudageBtn.setOnClickListener(this);
		cityText = (TextView) findViewById(R.id.agent_city_info);
		rentResultText = (TextView) findViewById(R.id.agent_rent_info);
		sellResultText = (TextView) findViewById(R.id.agent_used_info);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case	R.id.agent_judage_btn:
				phonenumber = phoneNumberInput.getText().toString();

				// Blank input shows a toast and shakes the field instead of starting a lookup.
				if(StringUtil.isBlank(phonenumber)){
					ToastUtil.show(this, getResources().getString(R.string.phone_blank_str));
					Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
					phoneNumberInput.startAnimation(shake);
				}else{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(phoneNumberInput.getWindowToken(), 0);
					// The reuse check looks at the object from getLastNonConfigurationInstance,
					// not at the field's earlier value, so a new task starts whenever that object
					// is null or cancelled.
					loadingAgentTask = (LoadingAgentInfoTask) getLastNonConfigurationInstance();
					if(loadingAgentTask==null || loadingAgentTask.isCancelled()) {
						loadingAgentTask = new LoadingAgentInfoTask().execute();
					}
				}
				break;
			default:
				break;
		}
	}

	private class LoadingAgentInfoTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			// Cleared before each lookup so a failure from an earlier number does not raise a
			// toast for this one.
			isException = false;
			mProgressDialog = DialogUtil.showProgressDialog(AgentJudgeActivity.this,
					mProgressDialog, ProgressDialog.STYLE_SPINNER, R.string.loading_str);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try{
				// Any failure clears agent, so no earlier number's result stays on screen
				// alongside the error toast.
				agent = agentService.sendGetRequestGetAgent(phonenumber);
			}catch (Exception e) {
				agent = null;
				isException = true;
			}
			return	null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// The views are filled first, then the spinner is closed, then any error toast is
			// shown.
			loadAgentInfo();
			DialogUtil.dismissProgressDialog(mProgressDialog);
			if(isException){
				ToastUtil.show(AgentJudgeActivity.this, getString(R.string.app_exception_remind_str));
			}
		}
		@Override
		protected void onCancelled() {
			if(loadingAgentTask!=null) {
				loadingAgentTask.cancel(true);
			}
			// Cancelling clears the flag and closes the spinner only if one was created.
			isException = false;
			if(mProgressDialog != null) DialogUtil.dismissProgressDialog(mProgressDialog);
		}
	}

	private	void loadAgentInfo() {
		// The result layout is shown only for a found agent, and hidden when agent is null.
		findViewById(R.id.agent_judage_result_layout).setVisibility(agent != null ? View.VISIBLE : View.GONE);
		if(agent != null) {
			// A null or empty city is replaced with "不详" and written back into the bean, so later
			// reads see the replacement.
			if (agent.getCity() == null || agent.getCity().equals("")) {
				agent.setCity("不详");
			}
			cityText.setText("归属地: " + agent.getCity());

			// Only the value 1 counts as an agent; any other value is shown as a personal phone,
			// and the rent and sell texts are cleared so an earlier agent's details do not remain.
			if(agent.getIsAgent()== 1) {
				resultText.setText(getString(R.string.agent_agent_phone));// 设置中介电话
				rentResultText.setText(agent.getRentInfo());
				sellResultText.setText(agent.getSellInfo());
			} else {
				resultText.setText(getString(R.string.agent_person_phone));// 设置为个人电话
				rentResultText.setText("");
				sellResultText.setText("");
			}
		}
	}

}

/*
 * Collects user feedback and posts it to the server on a background AsyncTask. The feedback is
 * three yes/no problem flags, sent as "1" or "0", plus free text. onCreate picks the rent or buy
 * layout from the global house type, and findviews connects the commit button to onClick. Each
 * click rebuilds the UserFeedback from the current toggles and text, adds the device id and, if
 * set, the mobile number, then starts LoadingFeedbackInfoTask unless an earlier task is reused.
 * The task shows a progress dialog and sends the feedback; on the UI thread it closes the dialog
 * and finishes the activity only when the server replies with the message "OK".
 */
package com.braretix.mobile.assistant;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.assistant.domain.UserFeedback;
import com.braretix.mobile.assistant.info.UserFeedbackInfo;
import com.braretix.mobile.assistant.util.DialogUtil;
import com.braretix.mobile.common.util.AppUtil;
import com.braretix.mobile.common.util.StringUtil;
import com.braretix.mobile.common.util.ToastUtil;

public class UserFeedbackActivity extends AssistantActivity implements View.OnClickListener {

    /**
     * Tag for the debug logs of the typed content and the server reply.
     */
    private static final String TAG = "UserFeedbackActivity";
    /**是否页面反应慢**/
    private ToggleButton tbReaction;
    /**是否信息不精确**/
    private ToggleButton tbInacurate;
    /**是否使用效果不好**/
    private ToggleButton tbNotGood;
    /**反馈内容说明**/
    private EditText contentInput;
    /**手机号**/
    private String mobile;
    /**提交反馈**/
    private Button sendFeedbackButton;
    /**加载反馈异步任务**/
    private AsyncTask<Void,Void,Boolean> loadingFeedbackTask = null;
    /** 提交反馈需要的3信息 以1还是0来进行标识**/
    private String isSlow = "0";
    private String isPrecision = "0";
    private String isGoodUse = "0";
    private String content;
    private UserFeedback feedback;
    /**
     * Written on the background thread and read in onPostExecute; it stays null, or holds an
     * earlier reply, when the send throws.
     */
    private UserFeedback resultFeedback;
    /**处理反馈过程的对话框**/
    private ProgressDialog mProgressDialog;
    /**与服务器提交反馈信息，提交反馈的地方**/
    private UserFeedbackInfo feedbackService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置布局
        // CURRENT_HOUSE_TYPE 出租 1
        if(AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_RENT){
            setContentView(R.layout.user_rent_feedback);//租
        }else{
            setContentView(R.layout.user_buy_feedback);//买
        }

        //收集反馈信息，最后将所收集的反馈信息发送到服务器
        feedbackService = new UserFeedbackInfo(this);
        //初始化视图
        findviews();
    }

    /**
     * 初始化页面控件
     */
    private void findviews(){
        //初始化三种反馈方向
        tbInacurate = (ToggleButton) findViewById(R.id.tb_feedback_inacurate);
        tbNotGood = (ToggleButton) findViewById(R.id.tb_feedback_ui_not_good);
        tbReaction = (ToggleButton) findViewById(R.id.tb_feedback_reaction);
        contentInput = (EditText) findViewById(R.id.content_input);
        sendFeedbackButton = (Button) findViewById(R.id.btn_feedback_header_commit);
        //提交按钮
        //初始化提交按钮的时间监听器
        sendFeedbackButton.setOnClickListener(this);

    }

    /**
     * Only the commit button is wired to this listener, so only its id is handled.
     */
    public void onClick(View v) {
        //提交按钮，获取用户填写的信息进行封装以及提交反馈信息
        switch (v.getId()) {
            case R.id.btn_feedback_header_commit:
                Toast.makeText(this,"正在提交您的反馈信息，感谢支持！", Toast.LENGTH_SHORT).show();
                // Mapping: the reaction toggle sets isSlow, the inaccurate toggle sets
                // isPrecision, and the not-good toggle sets isGoodUse. Each flag is recomputed on
                // every click, so unchecking a toggle before resending puts it back to "0".
                if(tbReaction.isChecked()) {
                    isSlow = "1";
                } else {
                    isSlow = "0";
                }
                if(tbInacurate.isChecked()){
                    isPrecision = "1";
                } else {
                    isPrecision = "0";
                }
                if(tbNotGood.isChecked()){
                    isGoodUse = "1";
                } else {
                    isGoodUse = "0";
                }
                //获取反馈内容
                content = contentInput.getText().toString();
                Log.d(TAG, "content:"+content);
                //封装信息实体对象
                feedback = new UserFeedback(isSlow,isPrecision,isGoodUse,content);
                //如果手机号不为空
                if(!StringUtil.isBlank(mobile)){
                    //封装到实体中
                    feedback.setMobile(mobile);
                }
                //设置设备标识
                feedback.setDeviceId(AppUtil.getDeviceId(this));
                // A task still sending, or one kept across a configuration change, is reused; a new
                // one starts only when none exists or the old one was cancelled, which stops a second
                // concurrent send.
                if (loadingFeedbackTask == null || loadingFeedbackTask.getStatus() == AsyncTask.Status.FINISHED) {
                    loadingFeedbackTask = (LoadingFeedbackInfoTask) getLastNonConfigurationInstance();
                }
                //判断异步子线程是否从未执行或是否被取消,如果是则还可以从新开个异步子线程去提交反馈信息
                if (loadingFeedbackTask == null || loadingFeedbackTask.isCancelled()) {
                    //异步执行提交的工作
                    loadingFeedbackTask = new LoadingFeedbackInfoTask().execute();
                }
                break;
        }
    }
    /**
     * 开辟一个异步子线程去后台提交收集到的用户反馈信息
     */
    private class LoadingFeedbackInfoTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... arg0) {
            // This flag only records that no exception was thrown. onPostExecute ignores it and
            // judges success from resultFeedback.
            boolean success = false;
            try {
                resultFeedback = feedbackService.sendPostRequestFeedback(feedback);
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return success;
        }

        /**
         * If loadingFeedbackTask refers to this task, it is cancelled again. The progress dialog
         * is closed so it does not stay on screen after a cancel.
         */
        protected void onCancelled() {
            if (loadingFeedbackTask != null) {
                loadingFeedbackTask.cancel(true);
            }
            if (mProgressDialog != null ) {
                DialogUtil.dismissProgressDialog(mProgressDialog);
            }
        }

        /**
         * 在doInBackground(Params...)之后被调用，并且运行在UI线程当中
         */
        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is closed before the outcome is checked, so it closes on success and on
            // failure alike.
            DialogUtil.dismissProgressDialog(mProgressDialog);
            Log.d(TAG,"resultFeedback:"+resultFeedback);
            // Success requires a reply whose message is exactly "OK". A null reply, such as after
            // an exception, or any other message shows the failure toast and keeps the form open
            // for another try.
            if(resultFeedback != null && "OK".equals(resultFeedback.getMessage())){
                finish();
                // 通知用户发送反馈成功
                ToastUtil.show(UserFeedbackActivity.this, R.string.send_success_str);
            }else{
                // 通知用户发送反馈失败
                ToastUtil.show(UserFeedbackActivity.this, R.string.send_failure_str);
            }
        }

        /**
         * 在doInBackground(Params...)之前被调用在UI线程，显示一个进度条对话框
         */
        @Override
        protected void onPreExecute() {
            //弹出提交反馈框
            mProgressDialog = DialogUtil.showProgressDialog(UserFeedbackActivity.this, mProgressDialog, 0, R.string.submiting_str);
        }
    }
}

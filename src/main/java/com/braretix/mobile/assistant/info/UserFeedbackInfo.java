/*
 * Sends user feedback to the backend as a hand-built multipart form body and returns the server's
 * status and message in a new UserFeedback. The input bean's fields become form parts, each part's
 * value written out with null shown as empty. The reply is parsed by feedbackParser, which reads
 * only the status and message.
 */
package com.braretix.mobile.assistant.info;

import android.content.Context;
import android.util.Log;

import com.braretix.mobile.assistant.domain.UserFeedback;
import com.braretix.mobile.common.net.Http;
import com.braretix.mobile.common.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFeedbackInfo {
	private static final String TAG= "UserFeedbackService";
	private Context context;
	
	public UserFeedbackInfo(Context context){
		this.context = context;
	}
	
	//UserFeedback生成规则：将UserFeedback中的Field和Value放到Map中，发送POST请求时组装成multipart表单格式
	//parse User Feedback responding result(return UserFeedback back)
	private UserFeedback feedbackParser(String content) throws JSONException {
		// The reply must be a JSON object with status and message keys, otherwise JSONException is
		// thrown to the caller.
		JSONObject jsonObject = new JSONObject(content);
		 
		UserFeedback userFeedback = new UserFeedback();
		
		String status= jsonObject.getString("status");
		String message= jsonObject.getString("message");
		Log.i(TAG,"status:"+status);
		Log.i(TAG,"messsage:"+message);
		userFeedback.setStatus(status);
		userFeedback.setMessage(message);
				
		return userFeedback;
	}
		
	//send POST requestfeedback to server  return  feedback
	 public UserFeedback sendPostRequestFeedback(UserFeedback userFeedback) throws JSONException, Exception{
		StringBuffer url = new StringBuffer("http://backend.example/lejuassistant/feedback/submit");
		 Map<String,String> params = new HashMap<String,String>();
		 // With a null feedback the map stays empty, the body is empty, and the request is still
		 // posted.
		 if(userFeedback != null){
	   		 params.put("source", "YOUR_SOURCE_KEY");
	   		 params.put("is_slow",userFeedback.getIsSlow());
	   		params.put("is_precision",userFeedback.getIsPrecision());
	   		params.put("is_good_ue",userFeedback.getIsGoodUse());
	   		 	   		 
	   		 //Mobile number
	   		 if(!StringUtil.isBlank(userFeedback.getMobile()))
	   		 	params.put("mobile", userFeedback.getMobile());
	   		 
	   		 //Content
	   		 if(userFeedback.getFeedbackContent() != null && !"".equals(userFeedback.getFeedbackContent()))
	   		 	params.put("content", userFeedback.getFeedbackContent());
	   		 else params.put("content", "--");
	   		 	 
	   		//Device id
	   		params.put("deviceid", userFeedback.getDeviceId());
   	 	}
	   StringBuilder request = new StringBuilder();
	   // HashMap gives no fixed order, so the parts can appear in any order; each is "--" plus the
	   // boundary, CRLF, the Content-Disposition header, a blank line, the value and CRLF.
	   for (Map.Entry<String, String> entry : params.entrySet()) {
		   request.append("--");
		   request.append(Http.BOUNDARY);
		   request.append("\r\n");

		   request.append("Content-Disposition:form-data;name=\"" + entry.getKey()
				   + "\"\r\n\r\n");
		   request.append(entry.getValue()==null?"":entry.getValue());
		   request.append("\r\n");
		   Log.i(TAG,entry.getKey()+":"+entry.getValue());
	   }

		// The map is passed along with the built body; the reply text goes straight to
		// feedbackParser.
		String response= Http.Post(context,url.toString(),request.toString(),params).getResult();
		//parse the post result and return back
		return feedbackParser(response);
	 }
}

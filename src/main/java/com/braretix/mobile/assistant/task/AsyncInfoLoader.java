package com.braretix.mobile.assistant.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.braretix.mobile.assistant.domain.AgentBean;
import com.braretix.mobile.assistant.info.AgentInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks up the agent behind a phone number off the main thread; answers are kept for the run.
 */
public class AsyncInfoLoader {
	/**
	 * The cache is static, so all loaders share it for the life of the process. Entries are never
	 * removed.
	 */
	private static Map<String, AgentBean> mCache = new HashMap<String, AgentBean>();
	private Context mContext;

	public interface AgentCallback {
		/**
		 * On the main thread; agent is null when the look-up failed.
		 */
		void agentLoaded(AgentBean agent, String phone);
	}

	public AsyncInfoLoader(Context context) {
		mContext = context;
	}

	/**
	 * Returns the kept answer at once (and still calls back), or null while it is looked up.
	 */
	public AgentBean loadAgent(final String phone, final AgentCallback callback) {
		final AgentBean cached = mCache.get(phone);
		if (cached != null) {
			// The callback is posted, so even a cached answer reaches it after loadAgent returns,
			// as on the uncached path.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					callback.agentLoaded(cached, phone);
				}
			});
			return cached;
		}
		// Two calls for the same phone made before the first answer arrives both go to the server.
		new AsyncTask<Object, Object, AgentBean>() {
			@Override
			protected AgentBean doInBackground(Object... params) {
				try {
					return new AgentInfo(mContext).sendGetRequestGetAgent(phone);
				} catch (Exception e) {
					// Any failure gives null, which is not cached, so the next call for the phone
					// asks again.
					return null;
				}
			}

			@Override
			protected void onPostExecute(AgentBean agent) {
				if (agent != null) {
					mCache.put(phone, agent);
				}
				callback.agentLoaded(agent, phone);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return null;
	}
}

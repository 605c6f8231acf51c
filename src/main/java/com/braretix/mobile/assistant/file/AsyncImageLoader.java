/*
 * An image loader that passes a storage directory to the common loader, taking it from the app
 * constant unless one is given explicitly.
 */
package com.braretix.mobile.assistant.file;

import com.braretix.mobile.assistant.common.AssistantAppConstant;

public class AsyncImageLoader extends com.braretix.mobile.common.file.AsyncImageLoader {

	public AsyncImageLoader() {
		// The default directory comes from AssistantAppConstant.EX_STORAGE_PATH(), evaluated at
		// construction time.
		super(AssistantAppConstant.EX_STORAGE_PATH());
	}
	
	public AsyncImageLoader(String explicitStoragePath) {
		super(explicitStoragePath);
	}
}

/*
 * Relays the outcome of a card face download to NetspayService. On success the first list element
 * is lowercased and passed on as the updated card face index; on failure the response code and
 * error text are passed on. A missing service instance is only logged.
 */
package com.zalnovex.netspay.api;

import com.zalnovex.nets.hcesdk.exception.ServiceNotInitializedException;
import com.quamera.nofsdk.util.Logger;

import java.util.List;

public class CardFaceCallback implements ServiceCallback {

	public static final String TAG = "CardFaceCallback";
	
	public static final String CARD_FACE_DOWNLOADED = "card_face_downloaded";
	public static final String CARD_FACE_DOWNLOADED_EXTRA_CARD_FACE_INDEX = "cardfaceId";

	@Override
	public void onServiceSuccess(List<?> list) {
		if (list != null) {
			// A null list is skipped. Element 0 is cast to String, and "AB12" is passed on as
			// "ab12".
			String lastUpdatedIndex = (String) list.get(0);
			lastUpdatedIndex = lastUpdatedIndex.toLowerCase();
			try {
				Logger.debug(TAG, ">>>>>>>>>> cardface index updated " + lastUpdatedIndex);
				NetspayService.getInstance().triggerCardFaceDownloadedCallback(lastUpdatedIndex);
				
			} catch (ServiceNotInitializedException e) {
				Logger.logException(TAG, e);
			}
		}
		
	}
	
	@Override
	public void onServiceFailure(String respCode, String error) {
		Logger.debug(TAG, "respCode:" + respCode + " error:" + error);
		try {
			NetspayService.getInstance().triggerCardFaceDownloadedCallbackError(respCode, error);
		} catch (ServiceNotInitializedException e) {
			Logger.logException(TAG, e);
		}
		
	}
	
	
}

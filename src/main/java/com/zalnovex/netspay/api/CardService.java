package com.zalnovex.netspay.api;

import android.content.Context;

import com.zalnovex.nets.hcesdk.exception.ServiceNotInitializedException;
import com.quamera.nofsdk.util.CardManager;

/**
 * this class is to facilitate singleton access to the card manager
 */
public class CardService extends CardManager
{

	/**
	 * Only the first call creates the instance. Later calls return it unchanged and ignore their
	 * context argument.
	 */
	public static CardService initialize(Context context) {
		if (SINGLETON == null) {
			SINGLETON = new CardService(context);
		}
		return (CardService) SINGLETON;
	}

	/**
	 * @return the card manager singleton
	 * @throws ServiceNotInitializedException if it was not initialized yet
	 */
	public static CardManager getInstance() throws ServiceNotInitializedException {

		// Callers must call initialize() first. Until then this throws rather than returning null.
		if (SINGLETON == null) {
			throw new ServiceNotInitializedException();
		}

		return SINGLETON;
	}
	
	public CardService(Context context) {
		super(context);
	}



}

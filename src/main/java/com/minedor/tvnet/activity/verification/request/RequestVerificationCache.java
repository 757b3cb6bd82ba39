/*
 * Runs verification requests asynchronously and delivers a Boolean through a result listener, with
 * RequestVerificationFetcher doing the network work.
 */
package com.minedor.tvnet.activity.verification.request;

import com.dalvenor.framework.components.data.async.AsyncRequest;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.dalvenor.framework.components.data.async.ResultListener;

public class RequestVerificationCache extends AsyncRequest<Boolean> {

	private static RequestVerificationCache instance;	

	public RequestVerificationCache(RequestLoader<Boolean> dataLoader, ResultListener<Boolean> resultListener) {
		super(dataLoader, resultListener);
	}

	/**
	 * The instance is created on first call with a null result listener.
	 */
	public static RequestVerificationCache getInstance(){
		if (instance == null){
			instance = new RequestVerificationCache(RequestVerificationFetcher.getInstance(), null);
		}
		return instance;
	}
	
}

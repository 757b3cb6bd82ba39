/*
 * Runs verification status requests asynchronously and delivers a VerifyResult through a result
 * listener, with VerificationFetcher doing the network work.
 */
package com.minedor.tvnet.activity.verification.status;

import com.dalvenor.framework.components.data.async.AsyncRequest;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.dalvenor.framework.components.data.async.ResultListener;
import com.minedor.tvnet.activity.verification.VerifyResult;

public class VerificationCache extends AsyncRequest<VerifyResult> {

	private static VerificationCache instance;	

	public VerificationCache(RequestLoader<VerifyResult> dataLoader, ResultListener<VerifyResult> resultListener) {
		super(dataLoader, resultListener);
	}

	/**
	 * The instance is created on first call with VerificationFetcher and a null result listener.
	 */
	public static VerificationCache getInstance(){
		if (instance == null){
			instance = new VerificationCache(VerificationFetcher.getInstance(), null);
		}
		return instance;
	}
}

/*
 * Sends the caller's parameters to VerificationHandler.ashx and turns the ApiResponse into a
 * VerifyResult. An error reported in the response is thrown instead of returned.
 */
package com.minedor.tvnet.activity.verification.status;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.minedor.tvnet.FilmNetException;
import com.minedor.tvnet.activity.verification.VerifyResult;
import com.minedor.tvnet.network.ApiResponse;
import com.minedor.tvnet.network.HttpHelper;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;

public class VerificationFetcher implements RequestLoader<VerifyResult> {

	private static VerificationFetcher instance;	

	/**
	 * The entry point AsyncRequest calls; it delegates to fetchVerification.
	 */
	@Override
	public VerifyResult load(List<NameValuePair> params) throws FilmNetException {
		return fetchVerification(params);
	}

	private VerificationFetcher() {
	}

	public static VerificationFetcher getInstance(){
		if (instance == null )
			instance = new VerificationFetcher();
		return instance;
	}

	public VerifyResult fetchVerification(List<NameValuePair> params)  throws FilmNetException{
		String response = HttpHelper.getRequest("VerificationHandler.ashx", params);

		Gson gson = new GsonBuilder()
				.excludeFieldsWithoutExposeAnnotation()
				.create();
		Type responseType = new TypeToken<ApiResponse<VerifyResult>>(){}.getType();
		ApiResponse<VerifyResult> result = gson.fromJson(response, responseType);
		if (result.hasError())
			throw result.toException();
		return result.getResult();
	}

}

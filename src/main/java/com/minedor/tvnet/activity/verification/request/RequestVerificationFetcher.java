/*
 * Sends the caller's parameters to RequestVerificationHandler.ashx and turns the ApiResponse into
 * a Boolean. An error reported in the response is thrown instead of returned.
 */
package com.minedor.tvnet.activity.verification.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.minedor.tvnet.FilmNetException;
import com.minedor.tvnet.network.ApiResponse;
import com.minedor.tvnet.network.HttpHelper;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;

public class RequestVerificationFetcher implements RequestLoader<Boolean> {

	private static RequestVerificationFetcher instance;

	/**
	 * The entry point AsyncRequest calls; it delegates to requestVerification.
	 */
	@Override
	public Boolean load(List<NameValuePair> params) throws FilmNetException {
		return requestVerification(params);
	}

	private RequestVerificationFetcher() {
	}

	public static RequestVerificationFetcher getInstance(){
		if (instance == null )
			instance = new RequestVerificationFetcher();
		return instance;
	}

	public Boolean requestVerification(List<NameValuePair> params)  throws FilmNetException{
		String response = HttpHelper.getRequest("RequestVerificationHandler.ashx", params);

		Gson gson = new GsonBuilder()
				.excludeFieldsWithoutExposeAnnotation()
				.create();
		Type responseType = new TypeToken<ApiResponse<Boolean>>(){}.getType();
		ApiResponse<Boolean> result = gson.fromJson(response, responseType);
		if (result.hasError())
			throw result.toException();
		return result.getResult();
	}

}

/*
 * Fetches one help page's text from a web service chosen by page type and unwraps it from the JSON
 * response envelope. getInstance hands out one shared source per page type. load, the entry point
 * the async framework calls, passes its parameters to fetchPage. fetchPage picks the service path,
 * runs a GET through HttpHelper, parses the reply with Gson and either throws the envelope's error
 * or returns its string result.
 */
package com.minedor.tvnet.activity.htmlviewer.help;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.minedor.tvnet.FilmNetException;
import com.minedor.tvnet.network.ApiResponse;
import com.minedor.tvnet.network.HttpHelper;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;

public class HelpPageSource implements com.dalvenor.framework.components.data.async.RequestLoader {
	public static final int PAGE_FAQ = 0;
	public static final int PAGE_PRIVACY_POLICY=1;

	@Override
	public Object load(List params) throws FilmNetException {
		return fetchPage(params);
	}

	private static SparseArray<HelpPageSource> instances = new SparseArray<>();
	private int pageType;

	private HelpPageSource(int pageType){
		this.pageType = pageType;
	}

	public static HelpPageSource getInstance(int pageType) {
		if (instances.get(pageType) == null)
			instances.put(pageType, new HelpPageSource(pageType));
		return instances.get(pageType);
	}

	public String fetchPage(final List<NameValuePair> params) throws FilmNetException {
        String serviceName="";
        // Only PAGE_FAQ and PAGE_PRIVACY_POLICY select a service path.
        switch(pageType){
            case PAGE_FAQ:
                serviceName="services/info/HelpPage.ashx";
                break;
            case PAGE_PRIVACY_POLICY:
                serviceName="services/info/PrivacyPolicy.ashx";
                break;
        }
		String jsonString = HttpHelper.getRequest(serviceName, params);
		// Gson fills only fields marked @Expose in the response classes.
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

		// The anonymous TypeToken subclass keeps the generic String argument, so Gson can build an
		// ApiResponse<String> instead of a raw envelope.
		Type responseType = new TypeToken<ApiResponse<String>>() {
		}.getType();

		ApiResponse<String> response = gson.fromJson(jsonString, responseType);
		if (response.hasError())
			throw response.toException();

		return response.getResult();

	}
}

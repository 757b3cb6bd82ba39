/*
 * Keeps one asynchronous loader per help page type, each wired to the matching shared
 * HelpPageSource, so repeated requests for the same page reuse one object. Each loader starts with
 * no result listener, and callers attach theirs before executing it.
 */
package com.minedor.tvnet.activity.htmlviewer.help;

import android.util.SparseArray;

import com.dalvenor.framework.components.data.async.AsyncRequest;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.dalvenor.framework.components.data.async.ResultListener;

public class HelpPageLoader extends AsyncRequest<String> {
	private static SparseArray<HelpPageLoader> instances = new SparseArray<>();

	private HelpPageLoader(RequestLoader<String> requestLoader, ResultListener<String> resultListener) {
		super(requestLoader, resultListener);
	}

	public static HelpPageLoader getInstance(int pageType) {
		if (instances.get(pageType) == null)
            instances.put(pageType, new HelpPageLoader(HelpPageSource.getInstance(pageType), null));
		return instances.get(pageType);
	}
}

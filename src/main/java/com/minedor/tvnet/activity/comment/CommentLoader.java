/*
 * Fetches one page of comments for the current movie from CommentHandler.ashx and records the
 * total count the server reports. The single instance is shared: CommentActivity sets the movie id
 * and the comment cache uses it as its page loader.
 */
package com.minedor.tvnet.activity.comment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.data.PageLoader;
import com.minedor.tvnet.network.ApiResponse;
import com.minedor.tvnet.network.HttpHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommentLoader implements PageLoader<Comment> {

	private static CommentLoader instance;

	/**
	 * Stays 0 until a page has loaded; CommentActivity's onScroll compares the adapter count with
	 * it.
	 */
	private int totalCount = 0;
	private int movieId;

	private CommentLoader() {
	}

	public static CommentLoader getInstance() {
		if (instance == null)
			instance = new CommentLoader();
		return instance;
	}

	public int getTotalCount() {
		return totalCount;
	}

	@Override
	@SneakyThrows
	public List<Comment> loadPage(int offset, int pageSize, Comment itemBefore, Comment itemAfter) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("movieId", String.valueOf(movieId)));
		params.add(new BasicNameValuePair("size", String.valueOf(pageSize)));
		// The offset counts comments, not pages.
		params.add(new BasicNameValuePair("offset", String.valueOf(offset)));

		String response = HttpHelper.getRequest("CommentHandler.ashx", params);

		// Only @Expose fields of Comment are filled.
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		Type responseType = new TypeToken<ApiResponse<List<Comment>>>() {
		}.getType();
		ApiResponse<List<Comment>> result = gson.fromJson(response, responseType);
		
		if (result.hasError())
			throw result.toException();
		// Updated only on a successful response.
		this.totalCount = result.getCount();
		return result.getResult();
	}

	public void setMovieId(int movieId) {
		this.movieId = movieId;
	}
}

/*
 * Gson model of one comment, filled from the JSON keys named in @SerializedName. Only @Expose
 * fields are read, because CommentLoader builds its Gson with
 * excludeFieldsWithoutExposeAnnotation.
 */
package com.minedor.tvnet.activity.comment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Comment implements Serializable {

	@Expose
	@SerializedName("Id")
	private int id;

	@Expose
	@SerializedName("Sender")
	private String author;

	@Expose
	@SerializedName("Text")
	private String message;

	@Expose
	@SerializedName("rate")
	private int rate;

	@Expose
	@SerializedName("dateTime")
	private String sendDate;

	public int getRate() {
		return rate;
	}

	public String getMessage() {
		return message;
	}

	public String getAuthor() {
		return author;
	}

	/**
	 * Parses sendDate with a new MM-dd-yyyy formatter on each call, so "03-15-2014" gives 15 March
	 * 2014. Unparseable text prints the stack trace and returns null.
	 */
	public Date getSendDate() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");
		Date date = null;
		try {
			date = simpleDateFormat.parse(sendDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
}

/*
 * Represents one post, built either from a server JSON object or from a database cursor, and
 * formats its date as relative "time ago" text. Gson annotations map JSON keys to fields, and
 * POST_FIELDS holds the same key names for the JSON constructor. That constructor uses Gson with
 * custom date, image and video deserializers for the nested lists. Both constructors read dates
 * through getDateFromRawValue, which gives null on a bad string, and setDateString turns that Date
 * into text. is_favorite is transient, so Gson and Java serialization skip it, and both
 * constructors set it to false.
 */
package com.zalverel.object;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zalverel.application.BaseApplication;
import com.zalverel.sqlite.PostsCategoriesTable;
import com.osegredo.app.android.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Post implements Serializable {

	/**
	 * The JSON key post_id maps to id, and permalink maps to url further down.
	 */
	@SerializedName("post_id")
	public int id;
	
	@SerializedName("title")
	public String title;
	
	@SerializedName("content")
	public String content;
	
	@SerializedName("author")
	public User author;
	
	@SerializedName("images")
	public List<Image> list_images;
	
	@SerializedName("categories")
	public List<PostCategory> list_categories;
	
	@SerializedName("videos")
	public List<Video> list_videos;
	
	@SerializedName("date")
	public Date date;
	
	@SerializedName("permalink")
	public String url;
	
	@SerializedName("featured_image")
	public Image featuredImage;
	
	@SerializedName("post_type")
	public String type;
	
	@SerializedName("custom1")
	public String custom1;

	@SerializedName("excerpt")
	public String excerpt;

	@SerializedName("sticky")
	public boolean sticky;

	@SerializedName("comments-count")
	public int comments_count;
	
	/**
	 * Not part of the JSON or database data, so the flag is set separately from the parsed fields.
	 */
	public transient boolean is_favorite;

	public static class POST_FIELDS
	{
		public static String POST_ID = "post_id";
		public static String TITLE = "title";
		public static String CONTENT = "content";
		public static String AUTHOR = "author";
		public static String PERMALINK = "permalink";
		public static String DATE = "date";
		public static String IMAGES = "images";
		public static String VIDEOS = "videos";
		public static String CATEGORIES = "categories";
		public static String COMMENTS_COUNT = "comments-count";
		public static String POST_TYPE = "post_type";
		public static String CUSTOM1 = "custom1";
		public static String EXCERPT = "excerpt";
		public static String STICKY = "sticky";
	}
	
	/**
	 * Create a post 
	 * from a JSONObject
	 * @param json_data
	 */
	public Post(JSONObject json_data)
	{	
		
		// registerTypeHierarchyAdapter also applies the adapters to subclasses of Date,
		// Image.ImageStructure and Video in the nested arrays.
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.registerTypeHierarchyAdapter(Date.class, new DateDeserializer())
				.registerTypeHierarchyAdapter(Image.ImageStructure.class, new ImageDeserializer())
				.registerTypeHierarchyAdapter(Video.class, new VideoDeserializer())
				.create();

		//Parse the post
		try {
			// Required keys are read with getString and getJSONObject, which throw JSONException
			// when a key is missing. The catch below logs the error and leaves the later fields at
			// their defaults, so a partly filled Post is returned instead of an error.
			title = json_data.getString(POST_FIELDS.TITLE);
						
			content = json_data.getString(POST_FIELDS.CONTENT);
						
			author = new User (json_data.getJSONObject(POST_FIELDS.AUTHOR));
			url = json_data.getString(POST_FIELDS.PERMALINK);
			is_favorite = false;
			// A missing or non-numeric count gives 0, and the parse goes on.
			comments_count = json_data.optInt(POST_FIELDS.COMMENTS_COUNT);
			
			try{
				// A missing post_id gives 0.
				id = json_data.optInt(POST_FIELDS.POST_ID);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				id = 0;
			}

			type = json_data.optString(POST_FIELDS.POST_TYPE);
			// A date string that does not parse leaves date null.
			date = getDateFromRawValue(json_data.getString(POST_FIELDS.DATE));
			
			// Each nested array is read back as JSON text and parsed again with Gson into a typed
			// list.
			String json_images = json_data.getString(POST_FIELDS.IMAGES);
			Type listType = new TypeToken<ArrayList<Image>>(){}.getType();
			
			list_images = gson.fromJson(json_images, listType);
			
			String json_videos = json_data.getString(POST_FIELDS.VIDEOS);
			Type videosType = new TypeToken<ArrayList<Video>>(){}.getType();
		
			list_videos = gson.fromJson(json_videos, videosType);
			
			Type catPostsType = new TypeToken<ArrayList<PostCategory>>(){}.getType();
			String json_cats = json_data.getString(POST_FIELDS.CATEGORIES);
			list_categories = gson.fromJson(json_cats, catPostsType);
			
			// Optional text fields default to an empty string, and sticky defaults to false.
			custom1 = json_data.optString(POST_FIELDS.CUSTOM1, "");

			excerpt = json_data.optString(POST_FIELDS.EXCERPT, "");

			sticky = json_data.optBoolean(POST_FIELDS.STICKY);

		} catch (JSONException e) {

			Crashlytics.logException(e);
			e.printStackTrace();
			Log.e("PARSING_POST", "Error parsing data for post "+e.toString());
		}
	}
	
	/**
	 * Leaves every field at its Java default: null lists and strings, 0 counts and false flags.
	 */
	public Post()
	{
		System.out.println("");
		//constructor vide
	}
	/**
	 * Create a post from
	 * an SQL Database
	 * @param cursor
	 */
	public Post(Cursor cursor, Context context)
	{	
		// Reads columns by fixed index, so the query's column order must match these positions.
		// sticky is stored as text, and only "true" in any letter case gives true.
		id = cursor.getInt(1);
		title = cursor.getString(2);
		content = cursor.getString(3);
		url = cursor.getString(5);
		is_favorite = false;
		comments_count = cursor.getInt(14);
		custom1 = cursor.getString(16);
		excerpt = cursor.getString(17);
		sticky = Boolean.parseBoolean(cursor.getString(10));

		date = getDateFromRawValue(cursor.getString(6));
		
		author = User.decodeForSQLite(cursor.getString(4));
		String url_img = cursor.getString(7);
		int url_width = cursor.getInt(8);
		int url_height = cursor.getInt(9);
		
		// Only a non-empty image URL creates a one-element image list; an empty URL leaves
		// list_images null.
		if (!"".equals(url_img))
		{
			list_images = new ArrayList<Image>();
			list_images.add(new Image(url_img, url_width, url_height));
		}
		
		// Categories come from a separate table keyed by post id, so id must be read first. The
		// table is opened and closed around this single query.
		list_categories = new ArrayList<PostCategory>();
		PostsCategoriesTable postsCategoriesTable = new PostsCategoriesTable(context);
		postsCategoriesTable.open();
		list_categories = postsCategoriesTable.getForPostId(id);
		postsCategoriesTable.close();
	}
	
	/**
	 * Convert the date from the server side
	 * into a Java Date
	 * @param raw_date
	 */
	public static Date getDateFromRawValue(String raw_date) throws NullPointerException
	{
		// Parses in the device's default time zone with the US locale. A string that does not
		// match is logged to Crashlytics and gives null, while a null argument throws, as the
		// throws clause declares.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.US);

		
		Date date = null;

		try {

			date = format.parse(raw_date);
		} catch (ParseException e) {

			Crashlytics.logException(e);
			e.printStackTrace();
		}
		
		return date;
	}

	/**
	 * Returns "" for a null date. Units are checked from largest to smallest, and the first match
	 * wins. Years and months come from calendar fields, while weeks, days, hours and minutes come
	 * from elapsed milliseconds. For example, posted 20 Dec and viewed 5 Jan: the years and months
	 * are 0, as the 20th has not come round again, and days is 16, so the result is "2 weeks".
	 */
	public static String setDateString(Date postDate) {
		if (postDate == null) {
			return "";
		}
		String date_formatted = "";
		Date currentDate = new Date();
		Calendar from = new GregorianCalendar();
		from.setTime(postDate);

		Calendar to = new GregorianCalendar();
		to.setTime(currentDate);


		// Counts the difference in calendar months: December 2014 to January 2015 gives 12*2015+0
		// - (12*2014+11) = 1.
		long monthsDifference = (12 * (to.get(Calendar.YEAR))) + (to.get(Calendar.MONTH)) - (12 * from.get(Calendar.YEAR) + from.get(Calendar.MONTH));
		// A month, and so a year, counts only once the post's day of the month comes round again.
		if (to.get(Calendar.DAY_OF_MONTH) < from.get(Calendar.DAY_OF_MONTH)) {
			monthsDifference--;
		}
		// Integer division truncates, so 23 months gives 1 year.
		long yearsDifference = monthsDifference / 12;

		// Minutes, hours and days all truncate the elapsed milliseconds. For example, 90 minutes
		// gives hours 1 and minutes 90, which yields the one-hour text.
		long diff = currentDate.getTime() - postDate.getTime();

		long minutes = diff / (60 * 1000);
		long hours = diff / (60 * 60 * 1000);
		long days = diff / (24 * 60 * 60 * 1000);
		long weeks = days / 7;
		if (minutes < 0) {
			// If the date difference is negative, just return the post's day/month/year
			final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
			date_formatted = sdf.format(postDate);
		} else if ((yearsDifference > 1)) {
			// The plural strings replace the _X_ placeholder with the count.
			date_formatted = BaseApplication.getInstance().getString(R.string.years_ago).replace("_X_", "" + yearsDifference);
		} else if ((yearsDifference == 1) && (monthsDifference >= 12)) {
			date_formatted = BaseApplication.getInstance().getString(R.string.one_year_ago);
		} else if (monthsDifference > 1) {
			date_formatted = BaseApplication.getInstance().getString(R.string.months_ago).replace("_X_", "" + monthsDifference);
		} else if ((monthsDifference == 1) && (weeks != 1) && (days > 30)) {
			// Reached only when months is 1, weeks is not exactly 1 and more than 30 days have
			// passed. For example, posted 31 Jan and viewed 1 Mar of a non-leap year gives months
			// 1 but days 29, so the week branch returns "4 weeks" instead.
			date_formatted = BaseApplication.getInstance().getString(R.string.one_month_ago);
		} else if (weeks > 1) {
			date_formatted = BaseApplication.getInstance().getString(R.string.weeks_ago).replace("_X_", "" + weeks);
		} else if ((weeks == 1) && (days >= 7)) {
			date_formatted = BaseApplication.getInstance().getString(R.string.one_week_ago);
		} else if (days > 1) {
			date_formatted = BaseApplication.getInstance().getString(R.string.days_ago).replace("_X_", "" + days);
		} else if ((days == 1) && (hours >= 24)) {
			date_formatted = BaseApplication.getInstance().getString(R.string.one_day_ago);
		} else if (hours > 1) {
			date_formatted = BaseApplication.getInstance().getString(R.string.hours_ago).replace("_X_", "" + hours);
		} else if ((hours == 1) && (minutes >= 60)) {
			date_formatted = BaseApplication.getInstance().getString(R.string.one_hour_ago);
		} else if (minutes > 1) {
			date_formatted = BaseApplication.getInstance().getString(R.string.minutes_ago).replace("_X_", "" + minutes);
		} else {
			// Anything under two minutes, including no elapsed time, shows the one-minute text.
			date_formatted = BaseApplication.getInstance().getString(R.string.one_minute_ago);
		}
		return date_formatted;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public User getAuthor() {
		return author;
	}
	public void setAuthor(User author) {
		this.author = author;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	
	public String getStr_date()
	{
		// Computed on every call against the current time, so the text changes as time passes.
		return  setDateString(date);
	}
	public boolean isIs_favorite() {
		return is_favorite;
	}
	public void setIs_favorite(boolean is_favorite) {
		this.is_favorite = is_favorite;
	}
	public String getURL() {
		return url;
	}
	public void setURL(String url) {
		this.url = url;
	}

	public int getComments_count() {
		return comments_count;
	}

	public void setComments_count(int comments_count) {
		this.comments_count = comments_count;
	}

	public List<PostCategory> getList_categories() {
		return list_categories;
	}

	public void setList_categories(List<PostCategory> list_categories) {
		this.list_categories = list_categories;
	}

	public String getCustom1() {
		return custom1;
	}

	public void setCustom1(String custom) {
		this.custom1 = custom;
	}

	public String getExcerpt() {

		return excerpt;
	}

	public void setExcerpt(String excerpt) {
		this.excerpt = excerpt;
	}

	/**
	 * Boxes the primitive field, so the result is never null.
	 */
	public Boolean getSticky() {
		return sticky;
	}

	public List<Image> getList_images() {
		return list_images;
	}

	public void setList_images(List<Image> list_images) {
		this.list_images = list_images;
	}

	@Override
	public String toString() {
		// The list_comments label prints the categories list, and the content is included in full.
		return "Post [id=" + id + ", title=" + title + ", content=" + content
				+ ", author=" + author + ", date=" + date
				+ ", list_comments=" + list_categories + ", is_favorite="
				+ is_favorite + ", url=" + url + ", comments_count="
				+ comments_count + "]";
	}
	

	
}

/*
 * Holds a page's title, content, link and image URL, filled from JSON keys through the annotations
 * and passed between components as a Parcelable.
 */
package com.td.kdmengtafang.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.library.dh.json.annotation.JsonPrimitiveValue;

/**
 * 网页信息：标题、内容、链接、图片，经 Intent 的 "webinfo" 传给 WebViewActivity
 */
public class WebInfoVo implements Parcelable {

	@JsonPrimitiveValue(key = "title")
	private String title;

	@JsonPrimitiveValue(key = "content")
	private String content;

	@JsonPrimitiveValue(key = "link")
	private String link;

	@JsonPrimitiveValue(key = "imageUrl")
	private String imageUrl;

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

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here must match the reads in createFromParcel, since a Parcel is read
		// back in sequence.
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(link);
		dest.writeString(imageUrl);
	}

	public static final Parcelable.Creator<WebInfoVo> CREATOR = new Parcelable.Creator<WebInfoVo>() {
		@Override
		public WebInfoVo createFromParcel(Parcel source) {
			// Always builds a plain WebInfoVo, so a subclass sent through a Parcel comes back as
			// the base type without its own fields.
			WebInfoVo vo = new WebInfoVo();
			vo.title = source.readString();
			vo.content = source.readString();
			vo.link = source.readString();
			vo.imageUrl = source.readString();
			return vo;
		}

		@Override
		public WebInfoVo[] newArray(int size) {
			return new WebInfoVo[size];
		}
	};
}

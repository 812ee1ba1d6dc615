/*
 * Holds one home news or activity entry parsed from JSON. Each field is filled from the key named
 * in its annotation, on top of the title, content, link and image fields inherited from WebInfoVo.
 */
package com.td.kdmengtafang.entity;

import com.library.dh.json.annotation.JsonPrimitiveValue;

/**
 * 首页新闻/活动列表项
 */
public class HomeListItemVo extends WebInfoVo {

	/** 进行中的活动状态 */
	public static final String ACTIVE_STATE_ONGOING = "Ongoing";

	@JsonPrimitiveValue(key = "id")
	private String id;

	@JsonPrimitiveValue(key = "identifier")
	private String identifier;

	@JsonPrimitiveValue(key = "bigImageUrl")
	private String bigImageUrl;

	/** 活动状态文字（标签显示），空则不是活动 */
	@JsonPrimitiveValue(key = "activeState")
	private String activeState;

	@JsonPrimitiveValue(key = "startTime")
	private String startTime;

	@JsonPrimitiveValue(key = "endTime")
	private String endTime;

	@JsonPrimitiveValue(key = "createTime")
	private String createTime;

	public String getId() {
		return id;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getBigImageUrl() {
		return bigImageUrl;
	}

	public String getActiveState() {
		return activeState;
	}

	/**
	 * 活动是否进行中
	 */
	public boolean isActive() {
		// The check ignores case and is null-safe because the constant is the receiver: "ONGOING"
		// is active, while null or any other state is not.
		return ACTIVE_STATE_ONGOING.equalsIgnoreCase(activeState);
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getCreateTime() {
		return createTime;
	}
}

/*
 * Mutable holder for one room's numeric id and five address strings, filled field by field through
 * setters that store each value unchanged, null included.
 */
package com.seldeto.medicalcare.db;

/**
 * 直播间信息：房间号、推流与拉流地址
 */
public class RoomInfoEntityDao {
	/**
	 * Boxed Integer, so getRoomid returns null until setRoomid is called.
	 */
	private Integer roomid;
	private String cid;
	private String pushUrl;
	private String httpPullUrl;
	private String hlsPullUrl;
	private String rtmpPullUrl;

	public Integer getRoomid() {
		return roomid;
	}

	public void setRoomid(Integer roomid) {
		this.roomid = roomid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getPushUrl() {
		return pushUrl;
	}

	public void setPushUrl(String pushUrl) {
		this.pushUrl = pushUrl;
	}

	public void setHttpPullUrl(String httpPullUrl) {
		this.httpPullUrl = httpPullUrl;
	}

	public void setHlsPullUrl(String hlsPullUrl) {
		this.hlsPullUrl = hlsPullUrl;
	}

	public void setRtmpPullUrl(String rtmpPullUrl) {
		this.rtmpPullUrl = rtmpPullUrl;
	}
}

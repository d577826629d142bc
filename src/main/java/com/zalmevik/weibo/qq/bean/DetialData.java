/*
 * A user profile as parsed from JSON: avatar address, nickname, location and introduction as
 * strings, idolnum, fansnum and tweetnum as ints, and regtime held as a long. The class is
 * Serializable and read-only through its getters, so it can be passed between components in one
 * piece.
 */
package com.zalmevik.weibo.qq.bean;

import java.io.Serializable;

/**
 * 腾讯微博用户资料
 */
public class DetialData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String head;
	private String nick;
	private int idolnum;
	private int fansnum;
	private int tweetnum;
	private String location;
	private String introduction;
	private long regtime;

	public String getHead() {
		return head;
	}

	public String getNick() {
		return nick;
	}

	public int getIdolnum() {
		return idolnum;
	}

	public int getFansnum() {
		return fansnum;
	}

	public int getTweetnum() {
		return tweetnum;
	}

	public String getLocation() {
		return location;
	}

	public String getIntroduction() {
		return introduction;
	}

	public long getRegtime() {
		return regtime;
	}
}

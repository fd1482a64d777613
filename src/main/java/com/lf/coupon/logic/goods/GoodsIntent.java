/*
 * Carries listing options between Android components as a Parcelable: keyword, classification,
 * sort type, title, and the above and below strings. writeToParcel and the private Parcel
 * constructor must use the same order for the six strings, or values end up in the wrong fields.
 */
package com.lf.coupon.logic.goods;

import android.os.Parcel;
import android.os.Parcelable;

public class GoodsIntent implements Parcelable {
	/**
	 * Empty-string defaults keep the getters from returning null until a setter stores null.
	 */
	private String wordValue = "", classifyValue = "", sortType = "",
			titleName = "";

	private String above = "", below = "";

	public GoodsIntent() {
	}

	private GoodsIntent(Parcel in) {
		wordValue = in.readString();
		sortType = in.readString();
		titleName = in.readString();
		// classifyValue is read fourth to match its write position, not its declaration order.
		classifyValue = in.readString();

		above = in.readString();
		below = in.readString();
	}

	public void setAbove(String above) {
		this.above = above;
	}

	public void setBelow(String below) {
		this.below = below;
	}

	public String getAbove() {
		return above;
	}

	public String getBelow() {
		return below;
	}

	public String getClassifyValue() {
		return classifyValue;
	}

	public void setClassifyValue(String classifyValue) {
		this.classifyValue = classifyValue;
	}

	public String getWordValue() {
		return wordValue;
	}

	public void setWordValue(String wordValue) {
		this.wordValue = wordValue;
	}

	public String getSortType() {
		return sortType;
	}

	public void setSortType(String sortType) {
		this.sortType = sortType;
	}

	public String getTitleName() {
		return titleName;
	}

	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(wordValue);
		dest.writeString(sortType);
		dest.writeString(titleName);
		dest.writeString(classifyValue);
		dest.writeString(above);
		dest.writeString(below);
	}

	/**
	 * Parcelable needs this creator to rebuild instances through the private constructor.
	 */
	public static final Parcelable.Creator<GoodsIntent> CREATOR = new Creator<GoodsIntent>() {

		@Override
		public GoodsIntent[] newArray(int size) {
			return new GoodsIntent[size];
		}

		@Override
		public GoodsIntent createFromParcel(Parcel source) {
			return new GoodsIntent(source);
		}
	};

}

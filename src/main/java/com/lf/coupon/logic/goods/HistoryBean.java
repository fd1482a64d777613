/*
 * Holds one history entry, a name and a long time value, with setters that store whatever they are
 * given.
 */
package com.lf.coupon.logic.goods;

public class HistoryBean {
	private String historyName;
	private long historyTime;
	
	public String getHistoryName() {
		return historyName;
	}
	public void setHistoryName(String historyName) {
		this.historyName = historyName;
	}
	public long getHistoryTime() {
		return historyTime;
	}
	public void setHistoryTime(long historyTime) {
		this.historyTime = historyTime;
	}

}

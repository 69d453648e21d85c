/*
 * Immutable value object with one field per orderlist column except _id, passed to
 * BeldelinDBManager's add and insert.
 */
package com.beldelin.platform.android;

/**
 * A row of the orderlist table
 */
public class BeldelinOrderListEntity {

	private String uniqueId;
	private String userId;
	private String userName;
	/**
	 * Milliseconds since the epoch, as the tests store System.currentTimeMillis();
	 * BeldelinDBManager's deleteOld measures age in days from this value.
	 */
	private long orderDate;
	private String orderChannel;
	private String orderInfo1;
	private String orderInfo2;
	private String orderInfo3;
	private String orderInfo4;
	/**
	 * The manager's second query filter matches this field: its test passes the product user here
	 * and then selects orders by that value.
	 */
	private String orderInfo5;

	public BeldelinOrderListEntity(String uniqueId, String userId, String userName,
			long orderDate, String orderChannel, String orderInfo1, String orderInfo2,
			String orderInfo3, String orderInfo4, String orderInfo5) {
		this.uniqueId = uniqueId;
		this.userId = userId;
		this.userName = userName;
		this.orderDate = orderDate;
		this.orderChannel = orderChannel;
		this.orderInfo1 = orderInfo1;
		this.orderInfo2 = orderInfo2;
		this.orderInfo3 = orderInfo3;
		this.orderInfo4 = orderInfo4;
		this.orderInfo5 = orderInfo5;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public long getOrderDate() {
		return orderDate;
	}

	public String getOrderChannel() {
		return orderChannel;
	}

	public String getOrderInfo1() {
		return orderInfo1;
	}

	public String getOrderInfo2() {
		return orderInfo2;
	}

	public String getOrderInfo3() {
		return orderInfo3;
	}

	public String getOrderInfo4() {
		return orderInfo4;
	}

	public String getOrderInfo5() {
		return orderInfo5;
	}
}

/*
 * Mutable bean for one configured pay way: the dialogs match it by name, choose drawables by id
 * and load the class named by payMethod.
 */
package com.ct108.sdk.pay;

/**
 * 一种支付方式的配置：id、显示名称、实现类（method）和版本
 */
public class PayWayInfo {
	private int id;
	private String name;
	/**
	 * The fully qualified class name that is passed to Class.forName.
	 */
	private String payMethod;
	private String version;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPayMethod() {
		return payMethod;
	}

	public void setPayMethod(String payMethod) {
		this.payMethod = payMethod;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}

/*
 * Immutable order the game hands to ZSController.pay. ZSPay turns its yuan amount into fen and its
 * ids and name into the platform order. Once the channel reports success, the pay listener passes
 * the same fields to the plugins.
 */
package com.solratec.opencore;

/**
 * The game's order: its own order id, the product, the amount in yuan and the paying role.
 */
public class ZSPayInfo {

	private final String mCpOrderId;
	private final String mProductId;
	private final String mName;
	private final String mDesc;
	/**
	 * Amount in yuan as a Double; ZSPay.toFen rounds it to whole fen, so 19.99 becomes 1999.
	 */
	private final Double mAmount;
	private final RoleInfo mRoleInfo;

	public ZSPayInfo(String cpOrderId, String productId, String name, String desc, Double amount, RoleInfo roleInfo) {
		mCpOrderId = cpOrderId;
		mProductId = productId;
		mName = name;
		mDesc = desc;
		mAmount = amount;
		mRoleInfo = roleInfo;
	}

	public String getCpOrderId() {
		return mCpOrderId;
	}

	public String getProductId() {
		return mProductId;
	}

	public String getName() {
		return mName;
	}

	/**
	 * Passed to the plugins' onPurchase as its type argument.
	 */
	public String getDesc() {
		return mDesc;
	}

	public Double getAmount() {
		return mAmount;
	}

	public RoleInfo getRoleInfo() {
		return mRoleInfo;
	}

	/**
	 * Role and zone of the paying character, kept in public mutable fields.
	 */
	public static class RoleInfo {
		public String roleid;
		public String rolename;
		public String zoneid;
		public String zonename;

		public RoleInfo(String roleid, String rolename, String zoneid, String zonename) {
			this.roleid = roleid;
			this.rolename = rolename;
			this.zoneid = zoneid;
			this.zonename = zonename;
		}
	}
}

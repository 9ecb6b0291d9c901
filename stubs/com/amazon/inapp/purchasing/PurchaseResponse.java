// Stand-in for Amazon's answer to a purchase request.
package com.amazon.inapp.purchasing;

public final class PurchaseResponse {
	public enum PurchaseRequestStatus {
		SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED
	}

	/**
	 * Unlike Amazon's class, there is no getRequestId here; the id shows only in toString.
	 */
	private final String requestId;
	private final String userId;
	private final PurchaseRequestStatus status;
	private final Receipt receipt;

	PurchaseResponse(String requestId, String userId, PurchaseRequestStatus status, Receipt receipt) {
		this.requestId = requestId;
		this.userId = userId;
		this.status = status;
		this.receipt = receipt;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus() {
		return status;
	}

	public Receipt getReceipt() {
		return receipt;
	}

	public String getUserId() {
		return userId;
	}

	public String toString() {
		return "PurchaseResponse(" + requestId + ", " + status + ", " + receipt + ")";
	}
}

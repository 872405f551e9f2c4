/*
 * Mutable holder of six nullable Double values for an account; each has a setter, but only balance
 * can be read back through a getter.
 */
package cn.pelderix.meetoftuhao.bean;

public class AccountStats {

	private Double amount;
	private Double rate;
	private Double limit;
	private Double discount;
	private Double score;
	private Double balance;

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public void setRate(Double rate) {
		this.rate = rate;
	}

	public void setLimit(Double limit) {
		this.limit = limit;
	}

	public void setDiscount(Double discount) {
		this.discount = discount;
	}

	public void setScore(Double score) {
		this.score = score;
	}

	/**
	 * Boxed Double fields start as null, not 0.0, so unboxing this result before setBalance runs
	 * throws NullPointerException.
	 */
	public Double getBalance() {
		return balance;
	}

	public void setBalance(Double balance) {
		this.balance = balance;
	}
}

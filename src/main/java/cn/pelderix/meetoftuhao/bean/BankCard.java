package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

public class BankCard implements Serializable {

	private String bankName;
	private String branchName;
	private String cardHolder;
	private String cardNumber;

	public BankCard(String cardNumber, String bankName, String cardHolder, String branchName) {
		this.cardNumber = cardNumber;
		this.bankName = bankName;
		this.cardHolder = cardHolder;
		this.branchName = branchName;
	}

	public String getBankName() {
		return bankName;
	}

	public String getBranchName() {
		return branchName;
	}

	public String getCardHolder() {
		return cardHolder;
	}

	public String getCardNumber() {
		return cardNumber;
	}
}

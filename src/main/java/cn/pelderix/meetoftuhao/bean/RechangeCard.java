/*
 * Holds a card number and a card password, both given once through the constructor; no setter
 * exists, so these methods cannot replace either value later.
 */
package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

public class RechangeCard implements Serializable {

	private String cardNumber;
	private String cardPassword;

	public RechangeCard(String cardNumber, String cardPassword) {
		this.cardNumber = cardNumber;
		this.cardPassword = cardPassword;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getCardPassword() {
		return cardPassword;
	}
}

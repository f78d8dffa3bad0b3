package com.training.tracker.data;

/**
 * A coin pack of the purse: how many coins and what they cost.
 */
public class CountCoinToMoney {

	private int coin;
	private int money;

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}
}

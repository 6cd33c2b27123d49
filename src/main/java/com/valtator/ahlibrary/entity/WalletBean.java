/*
 * Usage-count wallet figures: number of recharges, number of payments and number of uses
 * remaining.
 */
package com.valtator.ahlibrary.entity;

public class WalletBean
{
    private int rechargeAmount; //充值次数
    private int payAmount;//已支付次数
    /**
     * Balance is a long while the two counts are int, so it can go past the int limit of about 2.1
     * billion. Nothing here keeps it consistent with the other two fields.
     */
    private long balance; //剩余次数
    public long getBalance() {
        return this.balance;
    }
    public int getPayAmount() {
        return this.payAmount;
    }
    public int getRechargeAmount() {
        return this.rechargeAmount;
    }
    public void setBalance(long balance) {
        this.balance = balance;
    }
    public void setPayAmount(int payAmount) {
        this.payAmount = payAmount;
    }
    public void setRechargeAmount(int rechargeAmount) {
        this.rechargeAmount = rechargeAmount;
    }
}

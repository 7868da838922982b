/*
 * Serializable record of a parking card and its fees, with every value, including rent, charge and
 * rate, held as a String. It can also carry a list of further ParkingFeeEntity objects through
 * renewPeriod. Getters and setters read and write the fields directly.
 */
package com.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ParkingFeeEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String card_number;
	private String plate_number;
	private String valid_time;
	private String card_type;
	private String rent;
	private String time;
	private String charge;
	private String renew_period;
	private String fee_rate;
/**
 * This list field is separate from the renew_period String above. The two names differ only in
 * case and the underscore, so keep the getters straight: getRenew_period returns the String, and
 * getRenewPeriod returns this list.
 */
private ArrayList<ParkingFeeEntity> renewPeriod;
	/**
	 * Returns the rate as stored text; any numeric use requires parsing by the caller.
	 */
	public String getFee_rate() {
		return fee_rate;
	}

	public void setFee_rate(String fee_rate) {
		this.fee_rate = fee_rate;
	}

	public String getCard_number() {
		return card_number;
	}
	public void setCard_number(String card_number) {
		this.card_number = card_number;
	}
	public String getPlate_number() {
		return plate_number;
	}
	public void setPlate_number(String plate_number) {
		this.plate_number = plate_number;
	}
	public String getValid_time() {
		return valid_time;
	}
	public void setValid_time(String valid_time) {
		this.valid_time = valid_time;
	}
	public String getRent() {
		return rent;
	}
	public void setRent(String rent) {
		this.rent = rent;
	}
	public String getCard_type() {
		return card_type;
	}
	public void setCard_type(String card_type) {
		this.card_type = card_type;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getCharge() {
		return charge;
	}
	public void setCharge(String charge) {
		this.charge = charge;
	}
	public String getRenew_period() {
		return renew_period;
	}
	public void setRenew_period(String renew_period) {
		this.renew_period = renew_period;
	}

	/**
	 * Returns the list reference itself, which stays null until setRenewPeriod has been called.
	 */
	public ArrayList<ParkingFeeEntity> getRenewPeriod() {
		return renewPeriod;
	}

	public void setRenewPeriod(ArrayList<ParkingFeeEntity> renewPeriod) {
		this.renewPeriod = renewPeriod;
	}
}

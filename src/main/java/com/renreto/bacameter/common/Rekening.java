/*
 * Holds the amounts of one bill as filled in by RekeningHelper.getRpRekening. The class itself
 * does no arithmetic.
 */
package com.renreto.bacameter.common;

public class Rekening {
	
	/**
	 * Amount for the first tier, not a per-unit rate: 10 times the rate passed in.
	 */
	private int Trp1;
	private int Trp2;
	private int Trp3;
	private int Harga;
	private int Adm;
	private int Retri;
	private int Materai;
	private int Limbah;
	/**
	 * Total is Adm + Retri + Harga + Materai. With usage 25, rates 100 and 200, Adm 500 and Retri
	 * 300, Harga is 1000+3000=4000 and Total is 4800. Tgk is not added.
	 */
	private int Total;
	private int Tgk;
	private String Idlgn;
	
	public int getTrp1() {
		return Trp1;
	}
	public void setTrp1(int trp1) {
		Trp1 = trp1;
	}
	public int getTrp2() {
		return Trp2;
	}
	public void setTrp2(int trp2) {
		Trp2 = trp2;
	}
	public int getTrp3() {
		return Trp3;
	}
	public void setTrp3(int trp3) {
		Trp3 = trp3;
	}
	public int getHarga() {
		return Harga;
	}
	public void setHarga(int harga) {
		Harga = harga;
	}
	public int getAdm() {
		return Adm;
	}
	public void setAdm(int adm) {
		Adm = adm;
	}
	public int getRetri() {
		return Retri;
	}
	public void setRetri(int retri) {
		Retri = retri;
	}
	public int getMaterai() {
		return Materai;
	}
	public void setMaterai(int materai) {
		Materai = materai;
	}
	public int getLimbah() {
		return Limbah;
	}
	public void setLimbah(int limbah) {
		Limbah = limbah;
	}
	public int getTotal() {
		return Total;
	}
	public void setTotal(int total) {
		Total = total;
	}
	public int getTgk() {
		return Tgk;
	}
	public void setTgk(int tgk) {
		Tgk = tgk;
	}
	public String getIdlgn() {
		return Idlgn;
	}
	public void setIdlgn(String idlgn) {
		Idlgn = idlgn;
	}
	
	
	
}

/*
 * Plain row model for one entry shown by ManualAdapter: four strings that the adapter copies into
 * a row's TextViews, with no checks on their values.
 */
package com.renreto.bacameter.common;

public class Manual {
	public String mIdlgn;
	public String mAlamat;
	public String mStand;
	public String stat;
	
	public Manual()
	{
		
	}
	
	public Manual(String mIdlgn, String mAlamat, String mStand, String stat)
	{
		this.mIdlgn=mIdlgn;
		this.mAlamat=mAlamat;
		this.mStand=mStand;
		this.stat=stat;
	}

	public String getmIdlgn() {
		return mIdlgn;
	}

	public void setmIdlgn(String mIdlgn) {
		this.mIdlgn = mIdlgn;
	}

	public String getmAlamat() {
		return mAlamat;
	}

	public void setmAlamat(String mAlamat) {
		this.mAlamat = mAlamat;
	}

	public String getmStand() {
		return mStand;
	}

	public void setmStand(String mStand) {
		this.mStand = mStand;
	}

	public String getStat() {
		return stat;
	}

	public void setStat(String stat) {
		this.stat = stat;
	}
	
	
}

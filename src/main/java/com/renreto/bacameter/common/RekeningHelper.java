package com.renreto.bacameter.common;

import android.content.Context;

public class RekeningHelper {

	/**
	 * Calculates a bill from usage nPakai. The first tier is always billed as 10 units and the
	 * second as the usage above 10.
	 */
	public static Rekening getRpRekening(String Idlgn, int nPakai,int nTrp1, int nTrp2,int nTrp3,int nByadm,int nBersih,int Tgk)
	{
		Rekening rek=new Rekening();
		rek.setIdlgn(Idlgn);
		
		int nLevel1 = 0;
		int nLevel2 = 0;
		int nTarif1 = 0;
		int nTarif2 = 0;
		int nHarga = 0;
		int nAdm = 0;
		int nTotal = 0;
		int nMaterai = 0;
		
		
		  // Usage up to 10 is billed as 10 units of the first tier, which sets a minimum charge.
		  if (nPakai <= 10)
		  {
		      nLevel1 = 10;
		      nLevel2 = 0;
		  }
		  else
		  {
		      // For nPakai=25, nLevel1=10 and nLevel2=15, so the tariffs are 10*nTrp1 and
		      // 15*nTrp2.
		      nLevel1 = 10;
		      nLevel2 = nPakai - 10;
		  }

		  if (nLevel2 <= 0)
		  {
		      nLevel2 = 0;
		  }

		  rek.setTgk(Tgk);
		  nTarif1 = nLevel1 * nTrp1;
		  rek.setTrp1(nTarif1);
		  nTarif2 = nLevel2 * nTrp2;
		  rek.setTrp2(nTarif2);

		  nHarga = nTarif1 + nTarif2;
		  rek.setHarga(nHarga);

		  nAdm = nByadm;
		  rek.setAdm(nAdm);
		  rek.setRetri(nBersih);

		  // The total is nAdm + nBersih + nHarga, with Materai always 0. Tgk is stored but not
		  // added to the total, and int overflow is not checked.
		  nTotal = nAdm + nBersih + nHarga;
		  nMaterai = 0;
		  rek.setMaterai(nMaterai);
		  rek.setTotal(nTotal + nMaterai);
		  
		return rek;
	}
	
	public static String getStringRekening(Rekening rekening,Context context)
	{
	    StringBuilder text = new StringBuilder();
		return text.toString();
	}
	
	private static String GantiBlTh(String Bl,String Th, int i)
	{
		// Adds i months to the month, but any month past 12 becomes January of the next year,
		// whatever the overflow amount.
		int Bln=Integer.parseInt(Bl)+i;
		int Thn=Integer.parseInt(Th);
		if(Bln>12)
		{
			Thn=Thn+1;
			Bln=1;
		}
		String NmBln=NamaBulan(Bln);
		
		return NmBln+" "+String.valueOf(Thn);
	}
	
	private static String NamaBulan(int nBln)
	{
		String NBln="";
		
		return NBln;
	}
	
}

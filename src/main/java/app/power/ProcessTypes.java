/*
 * Declares seven process kinds as constants of a nested enum.
 */
package app.power;

public class ProcessTypes {

	public static enum ProcessType{
		Pon,Onu,LookFor,Cable,BarCode,SuperM,SuperM2Onu
	}

}

/*
 * Holds the shared touch receiver. reset swaps in a fresh receiver, so code that kept the old
 * instance no longer sees the field's current one.
 */
package jp.co.gardario.orepanacchi;

public class ParamCommon {

	public CTouchReceiver touchReceiver = new CTouchReceiver();
	
	public void reset(){
		touchReceiver = new CTouchReceiver();
	}
}

/*
 * Records that a main item's value affects an influence item's value. The four-argument
 * constructor stores the values through set, and init resets all four to 0xFFFF.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct;

public class CLSSCopyInfoConflict {
	
	public int main_item;
	public int main_value;
	public int influence_item;
	public int influence_value;
	
	public CLSSCopyInfoConflict( int main_item , int main_value , int influence_item , int influence_value ){
		this.set( main_item, main_value,  influence_item,  influence_value);
	}
	/**
	 * Leaves all four fields at 0, not the 0xFFFF that init uses.
	 */
	public CLSSCopyInfoConflict(){
	}
	public void init(){
		
		this.set( 0xFFFF, 0xFFFF,  0xFFFF,  0xFFFF);
	}
	public void set( int main_item , int main_value , int influence_item , int influence_value ){
		
		this.main_item  		   = main_item;
		this.main_value			   = main_value;
		this.influence_item		   = influence_item;
		this.influence_value	   = influence_value;
	}
}

/*
 * Describes an n-up layout: pages per sheet (2 or 4), their placement order and a center margin,
 * all validated together in the constructor. CheckNupConflict then checks the layout against an
 * output orientation and lets the center margin adjust itself. GenieRender reads the count, the
 * order (mapped to a number through NupOrderIndexMap) and the margin's X and Y when it starts a
 * render.
 */
package jp.co.fenrovex.android.genie;

import jp.co.fenrovex.android.genie.GenieDefine.NupOrder;
import jp.co.fenrovex.android.genie.GenieDefine.OutputOrientation;

/// <summary>
/// Nup Layout class
/// </summary>
public class NupLayout {

    //==============================================================================
    // Method
    //==============================================================================

    public NupLayout(int nup, NupOrder order, CenterMargin centerMargin )
    {
        //1. Validate input parameters.
        if( (nup == 2 || nup == 4) == false){
            throw new IllegalArgumentException("Invalid nup");
        }
        
        // The order must fit the count: a 2UP order only with nup 2, and a NUP order only with nup
        // 4. So nup 4 with ORDER_2UP_TOP_TO_BOTTOM throws Invalid order.
        if ( order == null
                ||
            !( (nup == 2 
                && (order == NupOrder.ORDER_2UP_TOP_TO_BOTTOM||order == NupOrder.ORDER_2UP_BOTTOM_TO_TOP
                ||order == NupOrder.ORDER_2UP_RIGHT_TO_LEFT||order == NupOrder.ORDER_2UP_LEFT_TO_RIGHT))
                    ||

                (nup == 4 && (  
                        order == NupOrder.ORDER_NUP_LEFTTOP_TO_RIGHT||order == NupOrder.ORDER_NUP_LEFTTOP_TO_BOTTOM
                        ||
                        order == NupOrder.ORDER_NUP_RIGHTTOP_TO_LEFT||order == NupOrder.ORDER_NUP_RIGHTTOP_TO_BOTTOM)
                        )
                    ) ){
            throw new IllegalArgumentException("Invalid order");
        }

        //2. Set
        nup_ = nup;
        order_ = order;
        // Stored without a null check, but it must be non-null by the time CheckNupConflict runs,
        // since it is dereferenced there and again when GenieRender reads its X and Y.
        centerMargin_ = centerMargin;
    }

    /**
     * The constructor admits only 2 or 4, so the first check rejects ORIENTATION_SAME_AS_INPUT for
     * every normally built layout. Among the orders, only 2-up ones are restricted: top/bottom
     * orders fail with landscape and right/left orders fail with portrait. 4-up orders pass with
     * either orientation.
     */
    public void CheckNupConflict(OutputOrientation printOrientation)
    {
        // Check Nup vs. printOrientation
        if((nup_ == 2 || nup_ == 4) && printOrientation == OutputOrientation.ORIENTATION_SAME_AS_INPUT){
            throw new IllegalArgumentException("Conflict Nup & Orientation Same as Input");
        }

        // Check NupOrder vs. printOrientation
        if(printOrientation==OutputOrientation.ORIENTATION_LANDSCAPE && 
                (order_==NupOrder.ORDER_2UP_TOP_TO_BOTTOM || order_==NupOrder.ORDER_2UP_BOTTOM_TO_TOP)){
            throw new IllegalArgumentException("Conflict NupOrder & Orientation Landscape");
        }

        if(printOrientation==OutputOrientation.ORIENTATION_PORTRAIT && 
                (order_==NupOrder.ORDER_2UP_RIGHT_TO_LEFT || order_==NupOrder.ORDER_2UP_LEFT_TO_RIGHT)){
            throw new IllegalArgumentException("Conflict NupOrder & Orientation Portrait");
        }

        // Reset Center-margin
        centerMargin_.ResetCenterMargin(nup_, printOrientation);

    }

    public CenterMargin getCenterMargin()
    {
        return centerMargin_;
    }
    
    public int getNup()
    {
        return nup_;
    }

    public NupOrder getOrder()
    {
        return order_;
    }
    
   
    //==============================================================================
    // Data
    //==============================================================================
    public int nup_;
    public NupOrder order_;
    public CenterMargin centerMargin_;
}

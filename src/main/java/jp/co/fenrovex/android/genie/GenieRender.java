package jp.co.fenrovex.android.genie;

import android.content.Context;
import android.content.res.AssetManager;

import java.nio.ByteBuffer;
import java.util.EnumMap;

import jp.co.fenrovex.android.genie.GenieDefine.NupOrder;
import jp.co.fenrovex.android.genie.GenieDefine.OutputFormatUtil;
import jp.co.fenrovex.android.genie.GenieDefine.OutputOrientation;
import jp.co.fenrovex.android.genie.GenieDefine.OutputRotation180;

/**
 * Image processing class
 */
public class GenieRender
{
    /**
     * Index number of output orientation
            Portrait
     */
    public static final int IDX_ORIENTATION_PORTRAIT = 0;
    /**
     * Index number of output orientation
            Landscape
     */
    public static final int IDX_ORIENTATION_LANDSCAPE = 1;
    /**
     * Index number of output orientation
            Same as input
     */
    public static final int IDX_ORIENTATION_SAME_AS_INPUT = 2;

    /**
     * Index number of 2up order
            Top to bottom order
     */
    public static final int IDX_ORDER_2UP_TOP_TO_BOTTOM = 0;
    /**
     * Index number of 2up order
            Bottom to top order
     */
    public static final int IDX_ORDER_2UP_BOTTOM_TO_TOP = 1;
    /**
     * Index number of 2up order
            Right to left order
     */
    public static final int IDX_ORDER_2UP_RIGHT_TO_LEFT = 2;
    /**
     * Index number of 2up order
            Left to right order
     */
    public static final int IDX_ORDER_2UP_LEFT_TO_RIGHT = 3;

    /**
     * Index number of Nup order
            Left-top to right order
     */
    public static final int IDX_ORDER_NUP_LEFTTOP_TO_RIGHT = 4;
    /**
     * Index number of Nup order
            Left-top to bottom order
     */
    public static final int IDX_ORDER_NUP_LEFTTOP_TO_BOTTOM = 5;
    /**
     * Index number of Nup order
            Right-top to left order
     */
    public static final int IDX_ORDER_NUP_RIGHTTOP_TO_LEFT = 6;
    /**
     * Index number of Nup order
            Right-top to bottom order
     */
    public static final int IDX_ORDER_NUP_RIGHTTOP_TO_BOTTOM = 7;

    /**
     * Index number of 180 rotation
            No rotation
     */
    public static final int IDX_ROTATION_180_NONE = 0;
    /**
     * Index number of 180 rotation
            Rotation even page
     */
    public static final int IDX_ROTATION_180_EVEN_PAGE = 1;
    /**
     * Index number of 180 rotation
            Rotation odd page
     */
    public static final int IDX_ROTATION_180_ODD_PAGE = 2;
    /**
     * Index number of 180 rotation
            Rotation all page
     */
    public static final int IDX_ROTATION_180_ALL_PAGE = 3;

    /**
     * Application context
     */
    public Context appContext_;

    /**
     * Error codes
     */
    public int[] errorCodes_;

    /**
     * Notify callback listener
     */
    public NotifyCallback notifyCallback_;

    /**
     * Render settings
     */
    public RenderSettings renderSettings_;

    /**
     * Render target
     */
    public RenderTarget renderTarget_;

    /**
     * Resource in assets
     */
    public ResourceInAssets resourceInAssets_;


    /**
     * Settings specified by user
     */
    public UserSettings userSettings_;

    /**
     * Conversion map to numeric values for output orientation enum value.
     */
    public static class OutputOrientationIndexMap {
        /** Index map to find index by enum key. */
        public static EnumMap<OutputOrientation, Integer> indexByOrientation;

        static {
            // Static initializers run in textual order, so this block runs before the one below.
            // The puts there need the map to exist already.
            indexByOrientation = new EnumMap<OutputOrientation, Integer>(OutputOrientation.class);
        }

        static {
            // Values must equal the IDX_ORIENTATION_* constants sent to the native renderer. An
            // orientation left out of the map makes the lookup in renderPDF return null.
            indexByOrientation.put(OutputOrientation.ORIENTATION_PORTRAIT      , (IDX_ORIENTATION_PORTRAIT     ));
            indexByOrientation.put(OutputOrientation.ORIENTATION_LANDSCAPE     , (IDX_ORIENTATION_LANDSCAPE    ));
            indexByOrientation.put(OutputOrientation.ORIENTATION_SAME_AS_INPUT , (IDX_ORIENTATION_SAME_AS_INPUT));
        }
    }
    
    /**
     * Conversion map to numeric values for n-up order enum value.
     */
    public static class NupOrderIndexMap{
        /**
         * Holds both 2-up and 4-up orders. 2-up indices run 0 to 3 and n-up indices 4 to 7, so no
         * index is shared between the two groups.
         */
        public static EnumMap<NupOrder, Integer> indexByOrder;
        
        static{
            indexByOrder  = new EnumMap<NupOrder, Integer>(NupOrder.class);
        }
        
        static{
            indexByOrder.put(NupOrder.ORDER_2UP_TOP_TO_BOTTOM       , (IDX_ORDER_2UP_TOP_TO_BOTTOM  ));
            indexByOrder.put(NupOrder.ORDER_2UP_BOTTOM_TO_TOP       , (IDX_ORDER_2UP_BOTTOM_TO_TOP  ));
            indexByOrder.put(NupOrder.ORDER_2UP_RIGHT_TO_LEFT       , (IDX_ORDER_2UP_RIGHT_TO_LEFT  ));
            indexByOrder.put(NupOrder.ORDER_2UP_LEFT_TO_RIGHT       , (IDX_ORDER_2UP_LEFT_TO_RIGHT  ));
            indexByOrder.put(NupOrder.ORDER_NUP_LEFTTOP_TO_RIGHT    , (IDX_ORDER_NUP_LEFTTOP_TO_RIGHT ));
            indexByOrder.put(NupOrder.ORDER_NUP_LEFTTOP_TO_BOTTOM   , (IDX_ORDER_NUP_LEFTTOP_TO_BOTTOM  ));
            indexByOrder.put(NupOrder.ORDER_NUP_RIGHTTOP_TO_LEFT    , (IDX_ORDER_NUP_RIGHTTOP_TO_LEFT));
            indexByOrder.put(NupOrder.ORDER_NUP_RIGHTTOP_TO_BOTTOM  , (IDX_ORDER_NUP_RIGHTTOP_TO_BOTTOM));
        }
    }
    
    /**
     * Conversion map to numeric values for output rotation 180 enum value
     *
     */
    public static class OutputRotation180IndexMap{
        public static EnumMap<OutputRotation180, Integer> indexByRotation180;

        static{
            indexByRotation180 = new EnumMap<OutputRotation180, Integer>(OutputRotation180.class);
        }

        static{
            // NONE maps to 0, which is also the index renderPDF sends when no Finishing is set.
            indexByRotation180.put(OutputRotation180.ROTATION_180_NONE, (IDX_ROTATION_180_NONE));
            indexByRotation180.put(OutputRotation180.ROTATION_180_EVEN_PAGE, (IDX_ROTATION_180_EVEN_PAGE));
            indexByRotation180.put(OutputRotation180.ROTATION_180_ODD_PAGE, (IDX_ROTATION_180_ODD_PAGE));
            indexByRotation180.put(OutputRotation180.ROTATION_180_ALL_PAGE, (IDX_ROTATION_180_ALL_PAGE));
        }
    }

    /**
     * Constructor
     * 
     * @param appContext
     *            Handle to the application process
     * @param notifyCallback
     *            Notify callback listener
     * @param renderTarget
     *            Render target
     * @param renderSettings
     *            Render settings
     * @param resourceInAssets
     *            Resource in assets
     ***/
    public GenieRender(Context appContext, NotifyCallback notifyCallback,
            RenderTarget renderTarget, RenderSettings renderSettings,
            ResourceInAssets resourceInAssets) {

        // Delegates so the null checks live in one constructor. Callers without user settings get
        // a UserSettings built from 0.
        this(appContext, notifyCallback, renderTarget, renderSettings,
                resourceInAssets, new UserSettings(0));
    }

    /**
     * Constructor
     * 
     * @param appContext
     *            Handle to the application process
     * @param notifyCallback
     *            Notify callback listener
     * @param renderTarget
     *            Render target
     * @param renderSettings
     *            Render settings
     * @param resourceInAssets
     *            Resource in assets
     * @param userSettings
     *            Settings specified by user
     ***/
    public GenieRender(Context appContext, NotifyCallback notifyCallback,
            RenderTarget renderTarget, RenderSettings renderSettings,
            ResourceInAssets resourceInAssets, UserSettings userSettings) {

        // Every argument is checked before any field is assigned, so a rejected call throws before
        // any field is set. renderPDF relies on these fields being non-null.
        if (appContext == null) {
            throw new IllegalArgumentException(
                    "Invalid application context");
        }

        if (notifyCallback == null) {
            throw new IllegalArgumentException(
                    "Invalid notify callback");
        }

        if (renderTarget == null) {
            throw new IllegalArgumentException(
                    "Invalid render target");
        }

        if (renderSettings == null) {
            throw new IllegalArgumentException(
                    "Invalid render settings");
        }

        if (resourceInAssets == null) {
            throw new IllegalArgumentException(
                    "Invalid resource in assets");
        }

        if (userSettings == null) {
            throw new IllegalArgumentException(
                    "Invalid User settings");
        }

        appContext_         = appContext;
        notifyCallback_     = notifyCallback;
        renderTarget_       = renderTarget;
        renderSettings_     = renderSettings;
        resourceInAssets_   = resourceInAssets;
        userSettings_       = userSettings;
    }
    

    /**
     * Load library
     */
    static {
        // Runs once, when the class is initialized. If the library cannot be loaded,
        // UnsatisfiedLinkError is thrown and no GenieRender can be created.
        System.loadLibrary("genie");
    }

    /**
     * Start rendering PDF (Native method)
     * 
     * @param filePath
     *                 Full path of input PDF file
     * @param password
     *                 Password
     * @param outputFormatValue
     *                 Output format value
     * @param mediaShortEdge
     *                 Short edge of output media size
     * @param mediaLongEdge
     *                 Long edge of output media size
     * @param outputOrientationIndex
     *                 Index of Output orientation
     * @param autoRotate
     *                 Auto rotate
     *                 autoRotate:
     *                 true = Auto rotate setting.
     *                 false = Do not auto rotate.
     * @param paperFitting
     *                 Paper fitting
     *                 paperFitting:
     *                 true = Paper fitting.
     *                 false = No paper fitting.
     * @param dpi
     *                 Output dpi
     * @param pageRange
     *                 Range of pages to output
     * @param bandWidth
     *                 Width of band for dividing output image
     * @param rollPaperWidthPixel
     *                 Width in pixels of the roll paper
     * @param paperSaving
     *                 Reduce paper consumption
     *                 paperSaving:
     *                 true = Reduce paper consumption.
     *                 false = Do not Reduce paper consumption.
     * @param rotation180Index
     *                 Index for the page for which 180-degree rotation will be output
     * @param reverse
     *                 Reverse setting
     * @param numPages
     *                 Number of pages in the PDF file
     * @param fontFilesDirPaths
     *                 Font file names
     * @param am
     *                 Asset manager
     * @param memoryLimit
     *                 Maximum memory size that can be allocated
     * @param iccRgb
     *                 ICC Color Profile (RGB)
     * @param iccCmyk
     *                 ICC Color Profile (CMYK)
     * @param intervalOfUpdateProgress
     *                 Interval for updating progress callback
     * @param nup
     *                 Nup set
     * @param order
     *                 order set
     * @param centerMarginX
     *                 X side of Center margin
     * @param centerMarginY
     *                 Y side of Center margin
     * @param offsetTop
     *                 Top offset
     * @param offsetBottom
     *                 Bottom offset
     * @param offsetLeft
     *                 Left offset
     * @param offsetRight
     *                 Right offset
     * @param jpegQuality  Output JPEG quality
     * @return Rendering error codes
     */
    private native int[] jniStartRenderPDF(
                                String                      filePath                        ,
                                String                      password                        ,
                                int                         outputFormatValue               ,
                                int                         mediaShortEdge                  ,
                                int                         mediaLongEdge                   ,
                                int                         outputOrientationIndex          ,
                                boolean                     autoRotate                      ,
                                boolean                     paperFitting                    ,
                                int                         dpi                             ,
                                String                      pageRange                       ,
                                int                         bandWidth                       ,
                                int                         rollPaperWidthPixel             ,
                                boolean                     paperSaving                     ,
                                int                         rotation180Index                ,
                                boolean                     reverse                         ,
                                int                         numPages                        ,
                                String[]                    fontFilesDirPaths               ,
                                AssetManager                am                              ,
                                int                         memoryLimit                     ,
                                String                      iccRgb                          ,
                                String                      iccCmyk                         ,
                                int                         intervalOfUpdateProgress        ,
                                int                         nup                             ,
                                int                         order                           ,
                                double                      centerMarginX                   ,
                                double                      centerMarginY                   ,
                                int                         offsetTop                       ,
                                int                         offsetBottom                    ,
                                int                         offsetLeft                      ,
                                int                         offsetRight                     ,
                                int                         jpegQuality                     
                                );

    /**
     * Notify callback method, called from native code
     * 
     * @param messageType
     *                   Notification message type
     * @param arg1
     *                   (Optional) Data 1
     * @param arg2
     *                   (Optional) Data 2
     * @param pixels
     *                   (Optional) Pixel data
     * @param obj
     *                   (Optional) User-defined object
     * @return Result of the notify callback listener
     */
    @SuppressWarnings("unused")
    private boolean renderNotifyCallback(int messageType, int arg1, int arg2, ByteBuffer pixels, Object obj) {

        // Native code calls this method by name and signature, which is why Java shows no caller.
        // Renaming it or changing its parameters breaks that lookup at run time. The listener
        // returns Boolean, so a null result throws NullPointerException on unboxing.
        return notifyCallback_.renderNotifyCallback(messageType, arg1, arg2, pixels, obj);
    }

    /**
     * Start rendering PDF
     * 
     * @return First error code
     */
    private int renderPDF() {

        // Any Exception thrown while gathering arguments or inside the native call becomes an
        // error code. Errors such as UnsatisfiedLinkError are not caught here.
        try {
            
            // Default error codes kept until the native call returns
            errorCodes_ = new int[3];
            // If anything below throws, the catch returns this first value, 134217728.
            // getErrorCodes then still reports all three preset values.
            errorCodes_[0] = 134217728;
            errorCodes_[1] = 1;
            errorCodes_[2] = 218103808;

            // Either value may be null. Each dependent argument below then falls back to a fixed
            // default instead of failing.
            PrintSize                       printSize       = renderSettings_.getPrintSize();
            Finishing                       finishing       = renderSettings_.getFinishing();
            // These are read only through printSize, so no n-up layout or trimming is sent when
            // printSize is absent.
            NupLayout                       nupLayout       = printSize    != null  ? printSize.getNupLayout()        :null;
            TrimmingBox                     trimmingBox     = printSize    != null  ? printSize.getTrimmingBox()      :null;
            
            // Argument order must match the native signature exactly; a swap between adjacent ints
            // still compiles. With no printSize, media edges 0, orientation index 2, autoRotate
            // and paperFitting true, roll width 0 and paperSaving false are sent. With no
            // finishing, rotation index 0 and reverse false are sent. With no nupLayout, nup 1,
            // order -1 and zero center margins are sent. With no trimmingBox, all offsets are 0.
            // An index lookup that finds no entry yields null, and unboxing it throws
            // NullPointerException, which the catch handles.
            int[] errorCodes = jniStartRenderPDF(
                                    renderTarget_.getPdfDocument().getFile().getAbsolutePath(),
                                    renderTarget_.getPdfDocument().getPassword(),
                                    OutputFormatUtil.get(renderSettings_.getOutputFormat()),
                                    printSize   != null  ?   printSize.getMediaShortEdge()                    :0,
                                    printSize   != null  ?   printSize.getMediaLongEdge()                     :0 ,
                                    printSize   != null  ?   OutputOrientationIndexMap.indexByOrientation.get(printSize.getOrientation()):OutputOrientationIndexMap.indexByOrientation.get(OutputOrientation.ORIENTATION_SAME_AS_INPUT),
                                    printSize   != null  ?   printSize.isAutoRotate()                         :true,
                                    printSize   != null  ?   printSize.isPaperFitting()                       :true,
                                    renderSettings_.getDpiOfPrintSize(),
                                    renderSettings_.getPageRange(),
                                    renderSettings_.getBandWidth(),
                                    printSize       != null  ? printSize.getRollPaperWidthPixel()             :0,
                                    printSize       != null  ? printSize.isPaperSaving()                      :false,
                                    finishing       != null  ? OutputRotation180IndexMap.indexByRotation180.get(finishing.getOutputRotation180()):OutputRotation180IndexMap.indexByRotation180.get(OutputRotation180.ROTATION_180_NONE),
                                    finishing       != null  ? finishing.isReverse()                          :false,
                                    renderTarget_.getPdfDocument().getNumPages(),
                                    resourceInAssets_    != null  ? resourceInAssets_.getFontFileNames()       :null,
                                    resourceInAssets_    != null  ? resourceInAssets_.getAssetManager()        :null,
                                    userSettings_.getMemoryLimit(),
                                    resourceInAssets_.getIccRgb(),
                                    resourceInAssets_.getIccCmyk(),
                                    userSettings_.getIntervalOfUpdateProgress(),
                                    nupLayout != null ? nupLayout.getNup()   :1,
                                    nupLayout != null ? NupOrderIndexMap.indexByOrder.get(nupLayout.getOrder()):-1,
                                    nupLayout != null ? nupLayout.getCenterMargin().getCenterMarginX():0.0,
                                    nupLayout != null ? nupLayout.getCenterMargin().getCenterMarginY():0.0,
                                    trimmingBox     != null  ? trimmingBox.getOffsetTop()    : 0 ,
                                    trimmingBox     != null  ? trimmingBox.getOffsetBottom() : 0 ,
                                    trimmingBox     != null  ? trimmingBox.getOffsetLeft()   : 0,
                                    trimmingBox     != null  ? trimmingBox.getOffsetRight()  : 0,
                                    renderSettings_.getJpegQuality()
                                );
            // This replaces the presets even when the native call returns null or an empty array,
            // so getErrorCodes may then return null.
            errorCodes_ = errorCodes;
            
            // 83886080 is returned when no error code is available
            return errorCodes == null || errorCodes.length == 0 ?
                                    83886080 : errorCodes[0];
        } 
        catch (Exception e) {

            // errorCodes_ still holds the three presets here, because the native result is
            // assigned only after the call returns.
            return errorCodes_ == null || errorCodes_.length == 0 ?
                    83886080 : errorCodes_[0];
        }
    }


    /************
     * Get error codes
     *
     * @return  Error codes
     ***********/
    public int[] getErrorCodes(){
        // Returns the stored array itself. It is null before the first render.
        return errorCodes_;
    }
    
    /************
     * Start render
     *
      * @return  Error code
     ***********/
    public int startRender(){
        // Non-PDF targets are not rendered. The result is 0 and errorCodes_ keeps its previous
        // value.
        int ret = 0;

        if(renderTarget_.isPDFTarget()){
            ret = renderPDF();
        }
        return ret;
    }
}

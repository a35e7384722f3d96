/*
 * Holds a printer's print capabilities, read from an XML capability response by native methods
 * reached through JNI, with each result kept in a public field tagged by a @PrefField key. The
 * parsing constructor first checks its type argument. It then asks the native side for counts,
 * preallocates arrays of empty info objects of those sizes, and runs each native parser in turn,
 * treating a negative int result as failure. The index-based setters write into those preallocated
 * slots and ignore any index past the end of an array. On a parse failure init() puts every field
 * back to its default before the error is rethrown as a CLSS_Exception; an UnsatisfiedLinkError is
 * reported with str_error instead.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss;

import app.pref.annotation.PrefField;
import app.common.core.base.shared.data.support.log.PrintLog;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSBorderInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSEndJobCapabilityInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSImageProcess;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSInputbinInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSMediaInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPaperSizeInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintSettingsInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintcolormodeInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSendDataCapabilityInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetJobCapabilityInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStartJobCapabilityInfo;

public class CLSSCapabilityResponsePrint {

	/**
	 * Message given to CLSS_Exception when a native method call raises UnsatisfiedLinkError; it is
	 * an instance field, so every object carries its own copy of the text.
	 */
	public String str_error = ("load library Error( nothing code \" "
			+ "System.loadLibrary();" + "\" or nothing JNI folder)");

	public static final String PREF_CLSSCRP_JPEG = "_clsscrp_jpeg";
	public static final String PREF_CLSSCRP_JPEG_PAGE = "_clsscrp_jpeg_page";

	public static final String PREF_CLSSCRP_RAW = "_clsscrp_raw";
	public static final String PREF_CLSSCRP_NEXT_PAGE = "_clsscrp_next_page2";

	public static final String PREF_CLSSCRP_SIZE_INFO = "_clsscrp_size_info";
	public static final String PREF_CLSSCRP_MEDIA_INFO = "_clsscrp_media_info";
	public static final String PREF_CLSSCRP_SUPPORT_DATE_TIME = "_clsscrp_support_date_time";
	public static final String PREF_CLSSCRP_DVD_PRINT_PREPARATION = "_clsscrp_dvd_print_preparation";
	public static final String PREF_CLSSCRP_DVD_DEVICE_SIDE_GUIDE = "_clsscrp_dvd_device_side_guide";

	public static final String PREF_CLSSCRP_MEDIA_DETECTION = "_clsscrp_media_detection";
	public static final String PREF_CLSSCRP_JOB_QUEUE = "_clsscrp_dvd_job_queue";
	public static final String PREF_CLSSCRP_HOST_ENVIRONMENT = "_clsscrp_host_environment";
	public static final String PREF_CLSSCRP_DISC_LABEL_PRINT = "_clsscrp_disc_label_print";

	public static final String PREF_CLSSCRP_INPUTBIN_INFO = "_clsscrp_inputbin_info";
	public static final String PREF_CLSSCRP_PRINTCOLORMODE_INFO = "_clsscrp_printcolormode_info";
	public static final String PREF_CLSSCRP_STARTJOB_CAPABILITY_INFO = "_clsscrp_startjob_capability_info";
	
	public static final String PREF_CLSSCRP_SETJOB_CAPABILITY_INFO = "_clsscrp_setjob_capability_info";
	public static final String PREF_CLSSCRP_SENDDATA_CAPABILITY_INFO = "_clsscrp_senddata_capability_info";
	public static final String PREF_CLSSCRP_ENDJOB_CAPABILITY_INFO = "_clsscrp_endjob_capability_info";
	public static final String PREF_CLSSCRP_IMAGE_PROCESS = "_clsscrp_image_process";	
	
	public static final String PREF_CLSSCRP_AVAILABLE_SIZE_SETTINGS = "_clsscrp_available_size_settings";
	public static final String PREF_CLSSCRP_AVAILABLE_MEDIA_SETTINGS = "_clsscrp_available_media_settings";
	public static final String PREF_CLSSCRP_AVAILABLE_BORDER_SETTINGS = "_clsscrp_available_border_settings";
	public static final String PREF_CLSSCRP_AVAILABLE_COLOR_SETTINGS = "_clsscrp_available_color_settings";
	public static final String PREF_CLSSCRP_AVAILABLE_DUPLEX_SETTINGS = "_clsscrp_available_duplex_settings";
	public static final String PREF_CLSSCRP_AVAILABLE_QUALITY_SETTINGS = "_clsscrp_available_quality_settings";	
	public static final String PREF_CLSSCRP_AVAILABLE_INPUT_BIN_SETTINGS = "_clsscrp_available_input_bin_settings";
	public static final String PREF_CLSSCRP_AVAILABLE_PAPER_GAP_SETTINGS = "_clsscrp_available_paper_gap_settings";
	public static final String PREF_CLSSCRP_AVAILABLE_LOAD_MEDIA_TYPE_SETTINGS = "_clsscrp_available_load_media_type_settings";
	public static final String PREF_CLSSCRP_AVAILABLE_MULTI_TRAY_TYPE_SETTINGS = "_clsscrp_available_multi_tray_type_settings";
	public static final String PREF_CLSSCRP_AVAILABLE_MULTI_TRAY_POS_SETTINGS = "_clsscrp_available_multi_tray_pos_settings";
	public static final String PREF_CLSSCRP_AVAILABLE_QUALITY_DETAIL_SETTINGS = "_clsscrp_available_quality_detail";
	public static final String PREF_CLSSCRP_AVAILABLE_CUSTOM_PAPERTYPE_SETTINGS = "_clsscrp_available_custom_papertype";
	public static final String PREF_CLSSCRP_AVAILABLE_PRINT_PURPOSE_SETTINGS = "_clsscrp_available_print_purpose";	
	public static final String PREF_CLSSCRP_AVAILABLE_PRINTCOLORMODE_INTENT_SETTINGS = "_clsscrp_available_printcolormode_intent";
	public static final String PREF_CLSSCRP_AVAILABLE_PAPER_ORIENT_SETTINGS = "_clsscrp_available_paper_orient";
	public static final String PREF_CLSSCRP_AVAILABLE_PRINTAREA_LEFT_SETTINGS = "_clsscrp_available_printarea_left";
	public static final String PREF_CLSSCRP_AVAILABLE_PRINTAREA_TOP_SETTINGS = "_clsscrp_available_printarea_top";	
	public static final String PREF_CLSSCRP_AVAILABLE_PRINTAREA_WIDTH_SETTINGS = "_clsscrp_available_printarea_width";	
	public static final String PREF_CLSSCRP_AVAILABLE_PRINTAREA_HEIGHT_SETTINGS = "_clsscrp_available_printarea_height";		
	public static final String PREF_CLSSCRP_AVAILABLE_ROLLFIT_SETTINGS = "_clsscrp_available_rollfit";	
	public static final String PREF_CLSSCRP_AVAILABLE_PAPER_SAVE_SETTINGS = "_clsscrp_available_paper_save";	
	public static final String PREF_CLSSCRP_AVAILABLE_GRAYSCALE_THROUGH_MODE_SETTINGS = "_clsscrp_available_grayscale_through_mode";		
	public static final String PREF_CLSSCRP_AVAILABLE_FIT_PAGE_SETTINGS = "_clsscrp_available_fit_page";			
	public static final String PREF_CLSSCRP_AVAILABLE_FITTOPAPER = "_clsscrp_available_fittopaper";	
	public static final String PREF_CLSSCRP_AVAILABLE_ROTATE_SETTINGS = "_clsscrp_available_rotate";	
	public static final String PREF_CLSSCRP_AVAILABLE_RENDERING_RESOLUTION_SETTINGS = "_clsscrp_available_rendering_resolution";
	public static final String PREF_CLSSCRP_AVAILABLE_PHOTO_IMAGECORRECTION = "_clsscrp_available_photo_imagecorrection";
	public static final String PREF_CLSSCRP_AVAILABLE_PHOTO_SHARPNESS = "_clsscrp_available_photo_sharpness";
	public static final String PREF_CLSSCRP_AVAILABLE_PRINTSCALING = "_clsscrp_available_printscaling ";
	public static final String PREF_CLSSCRP_AVAILABLE_BORDERLESSEXTENSION = "_clsscrp_available_borderlessextension";
	
	
	public static final String PREF_CLSSCRP_BORDER_INFO = "_clsscrp_border_info";				
	public static final String PREF_CLSSCRP_MARGIN_WIDE_RECOMMEND_PAPERTYPE = "_clsscrp_margin_wide_recommend_papertype";
	
	/** Data Format Type image jpeg */
	@PrefField(key = PREF_CLSSCRP_JPEG)
	public boolean jpeg = false;

	/** Data Format Type jpeg page */
	@PrefField(key = PREF_CLSSCRP_JPEG_PAGE)
	public boolean jpegpage = false;

	/** Data Format Type raw */
	@PrefField(key = PREF_CLSSCRP_RAW)
	public boolean raw = false;

	/** Next page */
	@PrefField(key = PREF_CLSSCRP_NEXT_PAGE)
	public int nextpage = 0;

	/**
	 * One slot per paper size in the response. The constructor sizes it from
	 * WrapperParseCapabilityResponsePrintPaperSizeNum and fills it with empty CLSSPaperSizeInfo
	 * objects that setPaperSizeInfo can populate by index; after a successful parse it is never
	 * null or empty.
	 */
	@PrefField(key = PREF_CLSSCRP_SIZE_INFO)
	public CLSSPaperSizeInfo sizeinfo[] = null;

	/**
	 * One slot per media type. The count comes from
	 * WrapperCLSSParseCapabilityResponsePrintMediaTypeNum, and a count of zero or less aborts the
	 * parse, so a successfully parsed object always has at least one entry here.
	 */
	@PrefField(key = PREF_CLSSCRP_MEDIA_INFO)
	public CLSSMediaInfo mediainfo[] = null;

	/**
	 * defInt, the field initializer and init() all use 0xFFFF, so keep the three in step if this
	 * default changes; a successful parse always overwrites it with the native result.
	 */
	@PrefField(key = PREF_CLSSCRP_SUPPORT_DATE_TIME, defInt = 0xFFFF)
	public int support_datetime = 0xFFFF;

	/**
	 * Stored exactly as the native parser returns it for parameter type 2; the Java side does no
	 * range or sign check.
	 */
	@PrefField(key = PREF_CLSSCRP_DVD_PRINT_PREPARATION)
	public int dvd_print_preparation = 0;

	@PrefField(key = PREF_CLSSCRP_DVD_DEVICE_SIDE_GUIDE)
	public int device_side_guide = 0;

	/**
	 * The native parser returns an int, and the constructor turns it into a flag by testing for
	 * nonzero, so a negative return also reads as true.
	 */
	@PrefField(key = PREF_CLSSCRP_MEDIA_DETECTION)
	public boolean media_detection = false;

	@PrefField(key = PREF_CLSSCRP_JOB_QUEUE)
	public boolean job_queue = false;

	/**
	 * Stored as returned by the native parser called with 0x06; negative values are not rejected.
	 */
	@PrefField(key = PREF_CLSSCRP_HOST_ENVIRONMENT)
	public int host_environment = 0;	
	
	@PrefField(key = PREF_CLSSCRP_DISC_LABEL_PRINT)
	public boolean isDiscLabelPrint = false;
	
	/**
	 * Each available*Settings array is whatever its native method returns and may be null. The
	 * constructor null-checks only availableInputBinSettings, and the color and color-mode-intent
	 * pair before color modes are allocated.
	 */
	@PrefField(key = PREF_CLSSCRP_AVAILABLE_SIZE_SETTINGS)
	public int [] availableSizeSettings = null;
	
	@PrefField(key = PREF_CLSSCRP_AVAILABLE_MEDIA_SETTINGS)
	public int [] availableMediaSettings = null;
	
	@PrefField(key = PREF_CLSSCRP_AVAILABLE_BORDER_SETTINGS)
	public int [] availableBorderSettings = null;
	
	/**
	 * Besides being stored, its length sizes printcolormodeInfo, but only when
	 * availablePrintColorModeIntentSettings is also non-null.
	 */
	@PrefField(key = PREF_CLSSCRP_AVAILABLE_COLOR_SETTINGS)
	public int [] availableColorSettings = null;
	
	@PrefField(key = PREF_CLSSCRP_AVAILABLE_DUPLEX_SETTINGS)
	public int [] availableDuplexSettings = null;
	
	@PrefField(key = PREF_CLSSCRP_AVAILABLE_QUALITY_SETTINGS)
	public int [] availableQualitySettings = null;
	
	/**
	 * Its length decides how many CLSSInputbinInfo slots are created; null or an empty array
	 * leaves inputbininfo null.
	 */
	@PrefField(key = PREF_CLSSCRP_AVAILABLE_INPUT_BIN_SETTINGS)
	public int [] availableInputBinSettings = null;
	
	@PrefField(key = PREF_CLSSCRP_AVAILABLE_PAPER_GAP_SETTINGS)
	public int [] availablePaperGapSettings = null;
	
	@PrefField(key = PREF_CLSSCRP_AVAILABLE_LOAD_MEDIA_TYPE_SETTINGS)	
	public int [] availableLoadMediaTypeSettings = null;
	
	@PrefField(key = PREF_CLSSCRP_AVAILABLE_MULTI_TRAY_TYPE_SETTINGS)
	public int [] availableMultiTrayTypeSettings = null;
	
	@PrefField(key = PREF_CLSSCRP_AVAILABLE_MULTI_TRAY_POS_SETTINGS)
	public int [] availableMultiTrayPosSettings = null;
	
	@PrefField(key = PREF_CLSSCRP_AVAILABLE_QUALITY_DETAIL_SETTINGS)
	public int [] availableQualityDetailSettings = null;
	
	@PrefField(key = PREF_CLSSCRP_AVAILABLE_CUSTOM_PAPERTYPE_SETTINGS)
	public int []availableCustomPapertypeSettings= null;
				
	@PrefField(key = PREF_CLSSCRP_AVAILABLE_PRINT_PURPOSE_SETTINGS)
	public int [] availablePrintPurposeSettings= null;
	
	/**
	 * Apart from being stored, this array only serves as a gate: its non-null state, not its
	 * length, decides whether color-mode slots are built.
	 */
	@PrefField(key = PREF_CLSSCRP_AVAILABLE_PRINTCOLORMODE_INTENT_SETTINGS)
	public int [] availablePrintColorModeIntentSettings= null;

	@PrefField(key = PREF_CLSSCRP_AVAILABLE_PAPER_ORIENT_SETTINGS)
	public int [] availablePaperOrientSettings= null;
	
	/**
	 * The four print-area flags are true only when element 0 of the native array equals 2. A null
	 * or empty array throws inside the constructor's try block and fails the whole parse.
	 */
	@PrefField(key = PREF_CLSSCRP_AVAILABLE_PRINTAREA_LEFT_SETTINGS)
	public boolean availablePrintareaLeftSettings= false;
	
	@PrefField(key = PREF_CLSSCRP_AVAILABLE_PRINTAREA_TOP_SETTINGS)
	public boolean availablePrintareaTopSettings= false;
	
	@PrefField(key = PREF_CLSSCRP_AVAILABLE_PRINTAREA_WIDTH_SETTINGS)
	public boolean availablePrintareaWidthSettings= false;
	
	@PrefField(key = PREF_CLSSCRP_AVAILABLE_PRINTAREA_HEIGHT_SETTINGS)
	public boolean availablePrintareaHeightSettings= false;
	
	@PrefField(key = PREF_CLSSCRP_AVAILABLE_ROLLFIT_SETTINGS)
	public int [] availableRollfitSettings= null;
	
	@PrefField(key = PREF_CLSSCRP_AVAILABLE_PAPER_SAVE_SETTINGS)
	public int [] availablePaperSaveSettings= null;
	
	@PrefField(key = PREF_CLSSCRP_AVAILABLE_GRAYSCALE_THROUGH_MODE_SETTINGS)
	public int [] availableGrayscaleThroughModeSettings= null;
	
	@PrefField(key = PREF_CLSSCRP_AVAILABLE_FIT_PAGE_SETTINGS)
	public int [] availableFitPageSettings= null;
	
	/**
	 * Unlike the other available fields, this comes from the boolean print-scaling parser called
	 * with parameter 2, not from an array-returning method.
	 */
	@PrefField(key = PREF_CLSSCRP_AVAILABLE_FITTOPAPER)
	public boolean availableFitToPaper= false;	
	
	@PrefField(key = PREF_CLSSCRP_AVAILABLE_ROTATE_SETTINGS)
	public int [] availableRotateSettings= null;
	
	@PrefField(key = PREF_CLSSCRP_AVAILABLE_RENDERING_RESOLUTION_SETTINGS)
	public int [] availableRenderingResolutionSettings= null;
	
	/**
	 * This field and the next three come from the generic
	 * WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintSettings with setting types 29, 30,
	 * 31 and 32 rather than from dedicated native methods.
	 */
	@PrefField(key = PREF_CLSSCRP_AVAILABLE_PHOTO_IMAGECORRECTION)
	public int [] availablePhotoImagecorrectionSettings= null;
	
	@PrefField(key = PREF_CLSSCRP_AVAILABLE_PHOTO_SHARPNESS)
	public int [] availablePhotoSharpnessSettings= null;
	
	@PrefField(key = PREF_CLSSCRP_AVAILABLE_PRINTSCALING)
	public int [] availablePrintscalingSettings= null;	
	
	@PrefField(key = PREF_CLSSCRP_AVAILABLE_BORDERLESSEXTENSION)
	public int [] availableBorderlessextensionSettings= null;
	
	/**
	 * One slot per entry of availableInputBinSettings, created empty so that setInputbinInfo has
	 * an object to fill at each index.
	 */
	@PrefField(key = PREF_CLSSCRP_INPUTBIN_INFO)	
	public CLSSInputbinInfo inputbininfo[] = null;
	
	/**
	 * One slot per entry of availableColorSettings, built only when the color-mode-intent array is
	 * also present; otherwise it stays null.
	 */
	@PrefField(key = PREF_CLSSCRP_PRINTCOLORMODE_INFO)
	public CLSSPrintcolormodeInfo printcolormodeInfo[] = null;	
	
	/**
	 * This object, the three job capability objects below it and imageProcessPhoto are created
	 * empty by the constructor and handed to a native parser to populate; a negative return aborts
	 * the parse.
	 */
	@PrefField(key = PREF_CLSSCRP_STARTJOB_CAPABILITY_INFO)	
	public CLSSStartJobCapabilityInfo startJobCapabilityInfo = null;	
	
	@PrefField(key = PREF_CLSSCRP_SETJOB_CAPABILITY_INFO)		
	public CLSSSetJobCapabilityInfo setJobCapabilityInfo = null;
	
	@PrefField(key = PREF_CLSSCRP_SENDDATA_CAPABILITY_INFO)			
	public CLSSSendDataCapabilityInfo sendDataCapabilityInfo = null;
	
	@PrefField(key = PREF_CLSSCRP_ENDJOB_CAPABILITY_INFO)			
	public CLSSEndJobCapabilityInfo endJobCapabilityInfo = null;
	
	@PrefField(key = PREF_CLSSCRP_IMAGE_PROCESS)			
	public CLSSImageProcess imageProcessPhoto = null;
	
	/**
	 * Always exactly five elements after a successful parse; the native call receives this array
	 * itself rather than a count.
	 */
	@PrefField(key = PREF_CLSSCRP_BORDER_INFO)		
	public CLSSBorderInfo [] borderInfo = null;	
	
	/**
	 * Kept as returned by the native method with no failure check, so it may be null even after a
	 * successful parse.
	 */
	@PrefField(key = PREF_CLSSCRP_MARGIN_WIDE_RECOMMEND_PAPERTYPE)	
	public int [] marginWideRecommendPapertype = null;	
	
	/**
	 * Native parsers all take the raw XML string as given. Their int parameters are passed through
	 * unchanged, and where the constructor checks an int result a negative value means failure.
	 */
	public native boolean WrapperParseCapabilityResponsePrintFormatType(	// Format Type
			String strXmlData,
			int iFormatType
			);
	
	public native boolean WrapperParseCapabilityResponsePrintPrintScaling(	// PrintScaling
			String strXmlData,
			int iParamType				
			);	
	
	
	public native boolean WrapperParseCapabilityResponsePrintHasHostApplication(	// Has host application
			String strXmlData,
			int iHasApplication				
			);
	
	/**
	 * Its int result is stored directly in nextpage without a failure check.
	 */
	public native int WrapperCLSSParseCapabilityResponsePrintNextPage(	// Next Page
			String strXmlData,
			int iParamType				
			);
	
	/**
	 * Returns the media type count that sizes mediainfo; zero or less makes the constructor fail.
	 */
	public native int WrapperCLSSParseCapabilityResponsePrintMediaTypeNum(	// Get number of media type
			String strXmlData
			);
	
	/**
	 * Receives mediainfo.length, the number of slots already created, so mediainfo must be
	 * allocated before this call.
	 */
	public native int WrapperCLSSParseCapabilityResponsePrintMediaType(	// Param mediatype
			String strXmlData,
			int iParamNumOfMediaType			
			);
	
	public native int WrapperCLSSParseCapabilityResponsePrintDateTime(
			String strXmlData
			);
		
	public native int WrapperCLSSParseCapabilityResponsePrintPrintPreparation(
			String strXmlData,
			int iParamType
			);
	
	public native int WrapperCLSSParseCapabilityResponsePrintDVDDeviceSideGuide (
			String strXmlData,
			int iParamType
			);
		
	public native int WrapperCLSSParseCapabilityResponsePrintMediaDetection(
			String strXmlData,
			int iMediaDetection
			);
	
	public native boolean WrapperCLSSParseCapabilityResponsePrintJobQueue(
			String strXmlData
			);
	
	public native int WrapperCLSSParseCapabilityResponsePrintHostEnvironment(
			String strXmlData,
			int iParamType
			);
	
	public native boolean WrapperCLSSParseCapabilityResponsePrintIsDiscLabelPrint(
			String strXmlData
			);	
	
	
	/**
	 * Each private array-returning parser receives the constructor's iXmlDataSize, which has
	 * already been restricted to 1 or 2 by the time these run.
	 */
	private native int [] WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintSizeSettings(					//GetAvailablePrintSizeSettings 
			String strXmlData,
			int iXmlDataSize
			);
	
	private native int [] WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintMediaSettings(					//GetAvailablePrintMediaSettings 
			String strXmlData,
			int iXmlDataSize
			);
	
	private native int [] WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintBorderSettings(				//GetAvailablePrintBorderSettings 
			String strXmlData,
			int iXmlDataSize
			);
	
	private native int [] WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintColorSettings(				//GetAvailablePrintColorSettings 
			String strXmlData,
			int iXmlDataSize
			);
	
	private native int [] WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintDuplexSettings(				//GetAvailablePrintDuplexSettings 
			String strXmlData,
			int iXmlDataSize
			);
	
	private native int [] WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintQualitySettings(				//GetAvailablePrintQualitySettings 
			String strXmlData,
			int iXmlDataSize
			);
	
	private native int [] WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintInputBinSettings(				//GetAvailablePrintInputBinSettings 
			String strXmlData,
			int iXmlDataSize
			);
	
	private native int [] WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintPaperGapSettings(				//GetAvailablePrintPaperGapSettings 
			String strXmlData,
			int iXmlDataSize
			);
	
	private native int [] WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintLoadMediaTypeSettings(					//GetAvailablePrintLoadMediaTypeSettings 
			String strXmlData,
			int iXmlDataSize
			);	
	
	private native int [] WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintMultiTrayType(					//GetAvailablePrintMultiTrayType 
			String strXmlData,
			int iXmlDataSize
			);	
	
	private native int [] WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintMultiTrayPos(					//GetAvailablePrintMultiTrayPos 
			String strXmlData,
			int iXmlDataSize
			);
	
	private native int [] WrapperCLSSParseCapabilityResponsePrintGetAvailableQualityDetail(					//GetAvailableQualityDetail 
			String strXmlData,
			int iXmlDataSize
			);	
	
	private native int [] WrapperCLSSParseCapabilityResponsePrintGetAvailableCustomPapertype(					//GetAvailableCustomPapertype 
			String strXmlData,
			int iXmlDataSize
			);	
	
	private native int [] WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintPurpose(					//GetAvailablePrintPurpose 
			String strXmlData,
			int iXmlDataSize
			);	
	
	private native int [] WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintColorModeIntent(					//GetAvailablePrintColorModeIntent 
			String strXmlData,
			int iXmlDataSize
			);	
	
	private native int [] WrapperCLSSParseCapabilityResponsePrintGetAvailablePaperOrient(					//GetAvailablePaperOrient 
			String strXmlData,
			int iXmlDataSize
			);		
	
	private native int [] WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintareaLeft(				//GetAvailablePrintareaLeft
			String strXmlData,
			int iXmlDataSize
			);
	
	private native int [] WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintareaTop(				//GetAvailablePrintareaTop
			String strXmlData,
			int iXmlDataSize
			);
	
	private native int [] WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintareaWidth(				//GetAvailablePrintareaWidth
			String strXmlData,
			int iXmlDataSize
			);	
	
	private native int [] WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintareaHeight(				//GetAvailablePrintareaHeight
			String strXmlData,
			int iXmlDataSize
			);		
	
	private native int [] WrapperCLSSParseCapabilityResponsePrintGetAvailableRollfit(					//GetAvailableRollfit
			String strXmlData,
			int iXmlDataSize
			);	
	
	private native int [] WrapperCLSSParseCapabilityResponsePrintGetAvailablePaperSave(					//GetAvailablePaperSave
			String strXmlData,
			int iXmlDataSize
			);	
	
	private native int [] WrapperCLSSParseCapabilityResponsePrintGetAvailableGrayscaleThroughMode(					//GetAvailableGrayscaleThroughMode
			String strXmlData,
			int iXmlDataSize
			);
	
	private native int [] WrapperCLSSParseCapabilityResponsePrintGetAvailableFitPage(					//GetAvailableFit Page
			String strXmlData,
			int iXmlDataSize
			);	
	
	private native int [] WrapperCLSSParseCapabilityResponsePrintGetAvailableRotate(					//GetAvailableRotate
			String strXmlData,
			int iXmlDataSize
			);
	
	/**
	 * Generic form selected by iSettingType; the constructor uses it for setting types 29 through
	 * 32.
	 */
	private native int [] WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintSettings(			
			String strXmlData,
			int iXmlDataSize,
			int iSettingType
			);	
	
	private native int [] WrapperCLSSParseCapabilityResponsePrintGetAvailableRenderingResolution(					//GetAvailableRenderingResolution
			String strXmlData,
			int iXmlDataSize
			);
	
	/**
	 * Returns the paper size count used to allocate sizeinfo; the constructor aborts on zero or a
	 * negative value.
	 */
	public native int WrapperParseCapabilityResponsePrintPaperSizeNum(
			String strXmlData,
			int iXmlDataSize
			);

	/**
	 * Receives the count that sizeinfo was allocated with, so the two must agree before this runs.
	 */
	public native int WrapperParseCapabilityResponsePrintPaperSize(
			String strXmlData,
			int iPaperSizeNum,
			int iXmlDataSize
			);
	
	/**
	 * Receives inputbininfo.length and is called only when that array has at least one slot.
	 */
	public native int WrapperParseCapabilityResponsePrintInputbin(
			String strXmlData,
			int iInputBinNum
			);
	
	/**
	 * Private; callers reach it only through isPrintableSettings, which reorders the arguments.
	 */
	private native boolean WrapperCLSSParseCapabilityResponsePrintIsPrintableSettings(
			String strXmlData,
			CLSSPrintSettingsInfo settingInfo,
			int iPrintMediaType
			);
	
	/**
	 * Receives the number of CLSSPrintcolormodeInfo slots already created.
	 */
	public native int WrapperParseCapabilityResponsePrintColormode(
			String strXmlData,			
			int iColorModeNum
			);
	
	public native int WrapperParseCapabilityResponsePrintStartJobCapabilityInfo(
			String strXmlData,
			CLSSStartJobCapabilityInfo startJobCapabilityInfo			
			);
	
	public native int WrapperParseCapabilityResponsePrintSetJobCapabilityInfo(
			String strXmlData,
			CLSSSetJobCapabilityInfo settingInfo
			);
	
	public native int WrapperParseCapabilityResponsePrintSndDataCapabilityInfo(
			String strXmlData,
			CLSSSendDataCapabilityInfo sendDataCapabilityInfo			
			);
	
	public native int WrapperParseCapabilityResponsePrintEndJobCapabilityInfo(
			String strXmlData,
			CLSSEndJobCapabilityInfo endjobInfo
			);
	
	/**
	 * The constructor passes list value 1 together with a freshly created CLSSImageProcess.
	 */
	public native int WrapperParseCapabilityResponsePrintImageProcess(
			String strXmlData,			
			int iImageProcessList,
			CLSSImageProcess imageProcessInfo
			);	
	
	/**
	 * Receives the five-element borderInfo array directly.
	 */
	public native int WrapperParseCapabilityResponsePrintBorderlessInfo(
			String strXmlData,
			CLSSBorderInfo [] borderInfo
			);
	
	private native int [] WrapperParseCapabilityPrintGetMarginWideRecommendPapertype(
			String strXmlData
			);	
	
	/**
	 * Builds an object with every field at its init() default and makes no native call, so it
	 * never throws.
	 */
	public CLSSCapabilityResponsePrint() {
		// Sets the same values as the field initializers, giving the same state a failed parse
		// leaves behind.
		init();
	}
	
	/**
	 * Steps run in a fixed order: each count and its array come before the native call that takes
	 * their length, and the available-settings arrays come before the input bin and color mode
	 * steps that are sized from them.
	 */
	public CLSSCapabilityResponsePrint(String strXmlData, int iXmlDataSize)
		throws CLSS_Exception	{
		// Runs before the try block, so a value other than 1 or 2 (for example 0 or 3) throws
		// IllegalArgumentException unwrapped and no native method is called.
		if ((iXmlDataSize != 1) && (iXmlDataSize != 2))
		{
			throw new IllegalArgumentException("invalid type");
		}
		try{			
			int iPaperSizeNum = 0;
			// A count of zero or less throws a bare Exception, which the catch below turns into
			// init() plus a CLSS_Exception.
			iPaperSizeNum = WrapperParseCapabilityResponsePrintPaperSizeNum(strXmlData, iXmlDataSize);
			if (iPaperSizeNum <= 0) throw new Exception();			
			
			// Creates the slots before the native parse so that each index holds an object; with a
			// count of 3, indices 0 to 2 are valid and setPaperSizeInfo with index 3 is ignored.
			sizeinfo = new CLSSPaperSizeInfo [iPaperSizeNum];
			for (int i = 0; i < iPaperSizeNum; i++)
			{				
				CLSSPaperSizeInfo instance = new CLSSPaperSizeInfo();
				sizeinfo[i] = instance;
			}
			
			// A negative result from the size parser fails the whole construction, even though the
			// slots were already created.
			if (WrapperParseCapabilityResponsePrintPaperSize (strXmlData, iPaperSizeNum, iXmlDataSize) < 0)
				{
					throw new Exception();
				}			
			
			// Format types 2, 3 and 1 each yield one boolean, stored in jpeg, jpegpage and raw
			// respectively.
			jpeg = WrapperParseCapabilityResponsePrintFormatType(strXmlData, 2);

			jpegpage = WrapperParseCapabilityResponsePrintFormatType(strXmlData, 3);
			
			raw = WrapperParseCapabilityResponsePrintFormatType(strXmlData, 1);

			// Next Page
			nextpage = WrapperCLSSParseCapabilityResponsePrintNextPage(strXmlData, 2);
			
			// iNum is reused later for input bins and color modes, and it is reset to 0 before
			// each reuse so that an earlier count never leaks into a later step.
			int iNum = 0;			
			iNum = WrapperCLSSParseCapabilityResponsePrintMediaTypeNum(
					strXmlData
					);
			// A media count of zero or less is treated as a parse failure, unlike the input bin
			// and color mode counts, which may be zero.
			if(0 < iNum)
			{
				CLSSMediaInfo [] d = new CLSSMediaInfo[iNum];
				mediainfo = d;
				for (int i = 0; i < iNum; i++)
				{
					CLSSMediaInfo instance = new CLSSMediaInfo();
					d[i] = instance;
				}
			}
			else
			{
				throw new Exception();
			}			
			

			// mediainfo.length equals iNum here, since the array was just built with that size.
			if (WrapperCLSSParseCapabilityResponsePrintMediaType(strXmlData,
					mediainfo.length) < 0)
			{
				throw new Exception();
			}
			
			// Overwrites the 0xFFFF default with whatever the native parser returns, with no
			// failure check.
			support_datetime = WrapperCLSSParseCapabilityResponsePrintDateTime(strXmlData);
		
			dvd_print_preparation = WrapperCLSSParseCapabilityResponsePrintPrintPreparation(strXmlData,2);

			device_side_guide = WrapperCLSSParseCapabilityResponsePrintDVDDeviceSideGuide(strXmlData,2);
			
			// Any nonzero result becomes true; for example 1 and -1 both give true, and only 0
			// gives false.
			media_detection = (WrapperCLSSParseCapabilityResponsePrintMediaDetection(strXmlData,1) != 0);

			job_queue = WrapperCLSSParseCapabilityResponsePrintJobQueue(strXmlData);
			
			host_environment = WrapperCLSSParseCapabilityResponsePrintHostEnvironment(strXmlData,0x06);
			
			isDiscLabelPrint = WrapperCLSSParseCapabilityResponsePrintIsDiscLabelPrint(strXmlData);
			
			// None of these array results is null-checked here; a null is stored as is and only
			// matters where a later step reads it.
			availableSizeSettings = WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintSizeSettings(strXmlData,iXmlDataSize);
			
			availableMediaSettings = WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintMediaSettings(strXmlData,iXmlDataSize);
			
			availableBorderSettings = WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintBorderSettings(strXmlData,iXmlDataSize);
			
			availableColorSettings = WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintColorSettings(strXmlData,iXmlDataSize);	
			
			availableDuplexSettings = WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintDuplexSettings(strXmlData,iXmlDataSize);
			
			availableQualitySettings = WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintQualitySettings(strXmlData,iXmlDataSize);
			
			availableInputBinSettings = WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintInputBinSettings(strXmlData,iXmlDataSize);
			
			availablePaperGapSettings = WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintPaperGapSettings(strXmlData,iXmlDataSize);
			
			availableLoadMediaTypeSettings = WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintLoadMediaTypeSettings(strXmlData,iXmlDataSize);
			
			availableMultiTrayTypeSettings = WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintMultiTrayType(strXmlData,iXmlDataSize);
			
			availableMultiTrayPosSettings = WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintMultiTrayPos(strXmlData,iXmlDataSize);
			
			availableQualityDetailSettings = WrapperCLSSParseCapabilityResponsePrintGetAvailableQualityDetail(strXmlData,iXmlDataSize);
			
			availableCustomPapertypeSettings = WrapperCLSSParseCapabilityResponsePrintGetAvailableCustomPapertype(strXmlData,iXmlDataSize);
			
			availablePrintPurposeSettings = WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintPurpose(strXmlData,iXmlDataSize);
			
			availablePrintColorModeIntentSettings = WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintColorModeIntent(strXmlData,iXmlDataSize);
			
			availablePaperOrientSettings = WrapperCLSSParseCapabilityResponsePrintGetAvailablePaperOrient(strXmlData,iXmlDataSize);
			
			// The flag takes element 0 of the returned array and tests it against 2. For example
			// {2} gives true, {1} gives false, and null gives a NullPointerException that the
			// catch turns into a failed parse.
			availablePrintareaLeftSettings = WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintareaLeft(strXmlData,iXmlDataSize)[0]==2;
			
			availablePrintareaTopSettings = WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintareaTop(strXmlData,iXmlDataSize)[0]==2;
																									
			availablePrintareaWidthSettings = WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintareaWidth(strXmlData,iXmlDataSize)[0]==2;
			
			availablePrintareaHeightSettings = WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintareaHeight(strXmlData,iXmlDataSize)[0]==2;
			
			availableRollfitSettings = WrapperCLSSParseCapabilityResponsePrintGetAvailableRollfit(strXmlData,iXmlDataSize);
			
			availablePaperSaveSettings = WrapperCLSSParseCapabilityResponsePrintGetAvailablePaperSave(strXmlData,iXmlDataSize);
																						
			availableGrayscaleThroughModeSettings = WrapperCLSSParseCapabilityResponsePrintGetAvailableGrayscaleThroughMode(strXmlData,iXmlDataSize);

			availableRotateSettings = WrapperCLSSParseCapabilityResponsePrintGetAvailableRotate(strXmlData,iXmlDataSize);
			
			availableFitPageSettings = WrapperCLSSParseCapabilityResponsePrintGetAvailableFitPage(strXmlData,iXmlDataSize);
						
			availableRenderingResolutionSettings = WrapperCLSSParseCapabilityResponsePrintGetAvailableRenderingResolution(strXmlData,iXmlDataSize);
			
			// Parameter 2 selects the print-scaling value whose boolean answer becomes
			// availableFitToPaper.
			availableFitToPaper = WrapperParseCapabilityResponsePrintPrintScaling(strXmlData, 2);
			
			// Setting types 29 to 32 map in order to image correction, sharpness, print scaling
			// and borderless extension.
			availablePhotoImagecorrectionSettings = WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintSettings(strXmlData,iXmlDataSize,29);
			
			availablePhotoSharpnessSettings = WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintSettings(strXmlData,iXmlDataSize,30);
			
			availablePrintscalingSettings = WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintSettings(strXmlData,iXmlDataSize,31);
			
			availableBorderlessextensionSettings = WrapperCLSSParseCapabilityResponsePrintGetAvailablePrintSettings(strXmlData,iXmlDataSize,32);
			
			iNum = 0;
			// A null-safe length: a missing input bin array counts as zero bins rather than
			// throwing.
			iNum = (availableInputBinSettings != null) ? availableInputBinSettings.length : 0;
			
			
			// With zero bins no array is created, so inputbininfo keeps the null it was
			// initialized with.
			if(0 < iNum){
				CLSSInputbinInfo [] d = new CLSSInputbinInfo[iNum];
				inputbininfo = d;
				for (int i = 0; i < iNum; i++)
				{
					CLSSInputbinInfo instance = new CLSSInputbinInfo();
					d[i] = instance;
				}
			}		
			
			
			// The native input bin parse runs only when slots exist, which guarantees inputbininfo
			// is non-null inside this branch.
			if (iNum > 0) 
			{
				if (WrapperParseCapabilityResponsePrintInputbin(strXmlData,inputbininfo.length) < 0)
				{
					throw new Exception();
				}
			}
			
			iNum = 0;
			// Both arrays must be non-null, and the slot count comes from the color array. For
			// example, intent present and three color settings give 3 slots; intent null gives
			// none and printcolormodeInfo stays null.
			if ((availablePrintColorModeIntentSettings != null) && (availableColorSettings != null))	
			{
				iNum = availableColorSettings.length;
				// Logs the number of color settings that will size printcolormodeInfo.
				PrintLog.log(" Colormode "+ availableColorSettings.length );				
			}			
			
			if (iNum > 0) {
				printcolormodeInfo = new CLSSPrintcolormodeInfo [iNum];
				for (int i = 0; i < iNum; i++)
				{
					CLSSPrintcolormodeInfo instance = new CLSSPrintcolormodeInfo();
					printcolormodeInfo[i] = instance;
				}
			
				// Runs only when slots were created, so printcolormodeInfo is non-null here.
				if (WrapperParseCapabilityResponsePrintColormode(strXmlData,printcolormodeInfo.length) < 0)
				{
					throw new Exception();
				}
			}	
			
			// A fresh object is assigned to the field before its native call, so on failure the
			// field briefly holds a partly filled object until init() clears it.
			startJobCapabilityInfo =	new CLSSStartJobCapabilityInfo();
			if (WrapperParseCapabilityResponsePrintStartJobCapabilityInfo(strXmlData,startJobCapabilityInfo) < 0)
			{
				throw new Exception();
			}			
			setJobCapabilityInfo = new CLSSSetJobCapabilityInfo();
			if (WrapperParseCapabilityResponsePrintSetJobCapabilityInfo(strXmlData,setJobCapabilityInfo) < 0)
			{
				throw new Exception();
			}
			sendDataCapabilityInfo = new CLSSSendDataCapabilityInfo();
			if (WrapperParseCapabilityResponsePrintSndDataCapabilityInfo(strXmlData,sendDataCapabilityInfo) < 0)
			{
				throw new Exception();
			}
			endJobCapabilityInfo = new CLSSEndJobCapabilityInfo();
			if (WrapperParseCapabilityResponsePrintEndJobCapabilityInfo(strXmlData,endJobCapabilityInfo) < 0)
			{
				throw new Exception();
			}
			
			imageProcessPhoto = new CLSSImageProcess();
			// List value 1 selects what the native side fills into imageProcessPhoto.
			if (WrapperParseCapabilityResponsePrintImageProcess(strXmlData,1,imageProcessPhoto) < 0)
			{
				throw new Exception();
			}
			
			// The border array size is fixed at five regardless of the response content.
			borderInfo = new CLSSBorderInfo[5];			
			for(int i = 0; i <5 ; i++)
			{
				borderInfo[i] =  new CLSSBorderInfo();
			}
			
			if (WrapperParseCapabilityResponsePrintBorderlessInfo(strXmlData,borderInfo) < 0)
			{
				throw new Exception();
			}
			
			// The last step has no failure check; a null result is stored and the constructor
			// still succeeds.
			marginWideRecommendPapertype = WrapperParseCapabilityPrintGetMarginWideRecommendPapertype(strXmlData);
			
		}catch (Exception e) {		
			// Reached for the bare Exceptions thrown on failed steps and for runtime exceptions
			// such as a NullPointerException. init() clears every partial result first, and
			// e.toString() of a bare Exception gives just "java.lang.Exception".
			init(); // initialization		
			throw new CLSS_Exception(e.toString());
		}catch (java.lang.UnsatisfiedLinkError e) {
			// UnsatisfiedLinkError is an Error, not an Exception, so the first catch does not take
			// it. This branch skips init() and leaves any fields already assigned as they are.
			throw new CLSS_Exception(str_error);
		}
	}
	
	/**
	 * Passes straight to the native method with the arguments reordered, XML first; it reads no
	 * field and changes none.
	 */
	public boolean hasHostApplication(int iHasApplication, String strXmlData) {
		return WrapperParseCapabilityResponsePrintHasHostApplication(strXmlData, iHasApplication);
	}
	
	/**
	 * Delegates to the private native check, moving the XML string to the first argument; no field
	 * is read or changed.
	 */
	public boolean isPrintableSettings(CLSSPrintSettingsInfo printSettingsInfo, int iPrintMediaType, String strXmlData){
		return WrapperCLSSParseCapabilityResponsePrintIsPrintableSettings(strXmlData,printSettingsInfo,iPrintMediaType);
	}
	
	/**
	 * Restores every field to its declared initial value, including 0xFFFF for support_datetime.
	 * Any new field must be added here too, or a failed parse would keep its partial value.
	 */
	private void init() {
		jpeg = false;
		jpegpage = false;
		raw = false;
		nextpage = 0;
		sizeinfo = null;
		mediainfo = null;
		support_datetime = 0xFFFF;
		dvd_print_preparation = 0;
		device_side_guide = 0;
		media_detection = false;
		job_queue = false;
		host_environment = 0;
		isDiscLabelPrint = false;
		
		availableSizeSettings = null;
		availableMediaSettings = null;
		availableBorderSettings = null;
		availableColorSettings = null;
		availableDuplexSettings = null;
		availableQualitySettings = null;
		availableInputBinSettings = null;
		availablePaperGapSettings = null;
		availableLoadMediaTypeSettings = null;
		availableMultiTrayTypeSettings = null;
		availableMultiTrayPosSettings = null;
		availableQualityDetailSettings = null;
		availableCustomPapertypeSettings = null;
		availablePrintPurposeSettings = null;
		availablePrintColorModeIntentSettings = null;
		availablePaperOrientSettings = null;		
		availablePrintareaLeftSettings = false;
		availablePrintareaTopSettings = false;
		availablePrintareaWidthSettings = false;
		availablePrintareaHeightSettings = false;		
		availableRollfitSettings = null;
		availablePaperSaveSettings = null;
		availableFitToPaper = false;
		availableGrayscaleThroughModeSettings = null;	
		availableRotateSettings = null;
		availableFitPageSettings = null;	
		availableRenderingResolutionSettings = null;
		availablePhotoImagecorrectionSettings = null;
		availablePhotoSharpnessSettings = null;
		availablePrintscalingSettings = null;
		availableBorderlessextensionSettings = null;								
		inputbininfo = null;
		printcolormodeInfo = null;
		startJobCapabilityInfo = null;
		setJobCapabilityInfo = null;
		sendDataCapabilityInfo = null;
		endJobCapabilityInfo = null;
		imageProcessPhoto = null;
		borderInfo = null;
		marginWideRecommendPapertype = null;
	}
	
	/**
	 * Does nothing when inputbininfo is null or index is at or past its length. A negative index
	 * is not checked and would throw ArrayIndexOutOfBoundsException.
	 */
	public void setInputbinInfo(int index, int binId, int media, int priority, long[] loadableIds,
			long[] unloadableIds, int[] defaultMedia, long[] mediaThickness, long[] paperGap) {
		if(inputbininfo == null)
			return;
		if(inputbininfo.length <= index)
			return;
		
		// Updates the existing slot object in place rather than replacing the array element, so
		// the object's identity in inputbininfo does not change.
		CLSSInputbinInfo info = inputbininfo[index];
		info.set(binId,media,priority, loadableIds, unloadableIds, 
				defaultMedia, mediaThickness, paperGap);
	}
	
	/**
	 * Same guards as setInputbinInfo: no media array or an index at or past its length is ignored,
	 * and a negative index is not checked.
	 */
	public void setMediaInfo(int index, int mediatypeId, 
			boolean speedupTransfer, boolean paperGap, 
			int inputBinListItem[],int paperGapListItem[]) {
		if(mediainfo == null)
			return;
		if(mediainfo.length <= index)
			return;
		
		CLSSMediaInfo info = mediainfo[index];
		info.set(mediatypeId, speedupTransfer, paperGap, 
				inputBinListItem, paperGapListItem);
	}
	
	/**
	 * Ignores the call when sizeinfo is null or index is at or past its length; otherwise the slot
	 * created by the constructor is updated in place.
	 */
	public void setPaperSizeInfo(int index, int paperSizeIndex, 
			int width, int height, int printableTop, int printableLeft, 
			int printableBottom, int printableRight, int[] sizeExtension, 
			int[] paper_side_direction, int[] mediaType, int[] printableRange) {
		if(sizeinfo == null)
			return;
		if(sizeinfo.length <= index)
			return;
		
		CLSSPaperSizeInfo info = sizeinfo[index];
		info.set(paperSizeIndex, width, height,
				printableTop, printableLeft, printableBottom, printableRight, 
				sizeExtension,  paper_side_direction, mediaType,
				printableRange);
		
	}
	
	private void setPixels(int x, int y, int w, int h) {
		
	}	
	
	/**
	 * Follows the same guard pattern: no color-mode array or an out-of-range index returns without
	 * effect, and a negative index is not checked.
	 */
	public void setPrintColormodeInfo(int index, int colormodeId, int supportmultisides, int[] mediaType) {
		if(printcolormodeInfo == null)
			return;
		if(printcolormodeInfo.length <= index)
			return;		
		
		CLSSPrintcolormodeInfo info = printcolormodeInfo[index];
		info.set(colormodeId,supportmultisides,mediaType);
	}	
}

/*
 * Holds two independent sets of print settings, one for image jobs and one for document jobs, for
 * a printer of device category 3, and turns the printer's parsed capability record from
 * getCapPrint into selectable option lists. getChoiceIds supplies the numeric ids for a setting
 * type; buildChoicesWithSelection maps them to labels through ImageUtil and marks the entry
 * matching the stored or given value; resolveInputBin and resolveInputBinChoices narrow those id
 * lists to what the chosen bin or paper size allows. applyPaperSize chains these steps and then
 * saves the printer. load reads the stored fields and, unless the stored sdk_version marker is
 * 2840, re-parses capabilities and writes everything back. buildChoices and getChoiceIds return
 * null when no capability record exists, while several other methods dereference it directly.
 */
package print.settings2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import app.device.printer.PrinterStatus;
import app.pref.annotation.PrefEntry;
import app.print.image.ImageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSCapabilityResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSConfigurationDeviceInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSInputbinInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPaperSizeInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintSettingsInfo;

public class IjPrinter extends PrinterDevice {

	@PrefEntry(key = "img_")
	public PrintSettings imgSettings;

	@PrefEntry(key = "doc_")
	public PrintSettings docSettings;

	public IjPrinter() {
		imgSettings = new PrintSettings();
		docSettings = new PrintSettings();
		// PrinterFactory.createForCategory maps category 3 to this class, so the two values must
		// stay in step.
		this.setIjDeviceCategory(3);
	}

	/**
	 * Display labels for one setting type plus the index of the chosen label; selected stays -1
	 * until buildChoicesWithSelection finds a match.
	 */
	public static class ChoiceOption {
		public int type;
		public ArrayList<String> options;
		public int selected;

		public ChoiceOption(int value) {
			type = value;
			options = new ArrayList<String>();
			selected = -1;
		}

		/**
		 * selected must index options, because options.get runs before the try and throws to the
		 * caller; only a failing label lookup falls back to 65535.
		 */
		public int lookupCode(Context context, boolean isImg) {
			String rawOption = options.get(selected);
			int result = 65535;
			try {
				result = ImageUtil.getValueForLabel(context, type, rawOption, isImg);
			} catch (Exception e) {
				result = 65535;
			}
			return result;
		}

		/**
		 * Any out-of-range selected, including the initial -1, yields the literal "error" instead
		 * of an exception.
		 */
		public String getSelectedOption()
		{
			try
			{
				return options.get(selected);
			}
			catch (Exception e)
			{
				e.toString();
			}
			return "error";
		}

		@Override
		public boolean equals(Object other)
		{
			// Only selected and the labels in order are compared; type is ignored, so lists for
			// different settings with equal labels and selection are equal.
			if( !(other instanceof ChoiceOption) )
				return false;
			ChoiceOption rhs = (ChoiceOption) other;

			if( rhs.options == null || options == null)
				return false;

			if( rhs.selected != selected )
				return false;

			if( rhs.options.size() != options.size())
				return false;

			for(int i=0;i<options.size();i++)
			{
				if( !options.get(i).equals(rhs.options.get(i)))
					return false;
			}

			return true;
		}

		@Override
		public int hashCode()
		{
			// Uses the same two members as equals, so equal instances hash alike.
			return (options != null ? options.hashCode() : -1) ^ selected;
		}
	}



	/**
	 * Sets the image paper size, re-resolves the input bins of the image and document settings
	 * and saves the printer.
	 */
	public static boolean applyPaperSize(Context context, IjPrinter current, int newSize) {
		// Rejects null arguments and negative sizes before any state changes.
		if( context == null || current == null || newSize < 0 )
			throw new IllegalArgumentException();

		// Revert paper size back if selected paper size is not available
		int oldSize = current.getImgPrintPaperSize();
		// The size is stored first because buildChoices for type 0 reads imgSettings.paperSize as
		// the value to select; a null result (size not offered or no capability) restores the old
		// size and returns false without saving.
		current.setImgPrintPaperSize(newSize);
		ChoiceOption choices0 = current.buildChoices(context, 0, true);
		if(choices0 == null)
		{
			current.setImgPrintPaperSize(oldSize);
			return false;
		}

		// Image settings
		{
			int newPaperSize = current.getImgPrintPaperSize();
			int inputBin = current.getImgPrintInputBin();
			// an undefined input bin is left as is
			if(inputBin != 65535)
			{
				try {
					// Only the returned bin is kept; the rebuilt id list is discarded. An
					// exception (size unknown to the capability or bin not found) leaves the bin
					// as it was.
					int newInputBin = current.resolveInputBinChoices(newPaperSize, inputBin, current.getChoiceIds(9));
					current.setImgPrintInputBin(newInputBin);
				} catch (Exception e) {

				}

			}
		}

    //Document settings
		{
			PrintSettings docSettings = current.docSettings;
			// The document bin is checked against the document's own paper size, which this method
			// does not change.
			int newPaperSize = docSettings.paperSize;
			int inputBin = docSettings.inputBin;
			// an undefined input bin is left as is
			if(inputBin != 65535)
			{
				try {
					int newInputBin = current.resolveInputBinChoices(newPaperSize, inputBin, current.getChoiceIds(9));
					docSettings.inputBin = newInputBin;
				} catch (Exception e) {

				}
			}
		}

		// Reached only when the new size was accepted.
		new PrinterManager(context).savePrinter(current);
		return true;
	}



	public ChoiceOption buildChoices(Context context, int type, boolean isImage) {
		// 65535 as cButton means "select the stored value"; the plain-paper entry is never added
		// here.
		return buildChoicesWithSelection(context, type, isImage, 65535, false);
	}
	/**
	 * For types 0 and 3 a cButton other than 65535 replaces the stored value; for types 2 and 9 it
	 * instead triggers resolution from the stored settings, which may rewrite idList, and the
	 * cButton value itself is not used.
	 */
	public ChoiceOption buildChoicesWithSelection(Context context, int type, boolean isImage, int cButton, boolean wantPlainPaper) {

		CLSSCapabilityResponsePrint cPrn = getCapPrint();
		if( cPrn == null )
			return null;

		ChoiceOption choice = new ChoiceOption(type);

		ArrayList<Integer> idList = getChoiceIds(type);
		if( idList == null )
			return null;

		if( type == 0 ) {
			// Ids 61438 and 61439 sit at positions 0 and 1 so they line up with the fixed labels
			// valueArray[0] and valueArray[1] added below.
			idList.add(0, 61438); // special size entries go first
			if( !isImage && wantPlainPaper ) {
				idList.add(1, 61439);
			}
		}

		PrintSettings current = isImage ? imgSettings : docSettings;
		int value = -1;
		switch( type ) {
		case 0:
			if( cButton == 65535 )
				value = current.paperSize;
			else
				value = cButton;
			break;
		case 3:
			if( cButton == 65535 )
				value = current.color;
			else
				value = cButton;
			break;
		case 2:
			if( cButton == 65535 ) {
				value = current.border;
			} else {
				try {
					// May shrink idList to just [1] when the stored bin has no borderless margin;
					// a failed lookup makes the whole result null.
					value = resolveInputBin(current.inputBin, current.border, idList);
				} catch (Exception e) {
					e.toString();
					return null;
				}
			}
			break;
		case 9:
			if( cButton == 65535 ) {
				value = current.inputBin;
			} else {
				try {
					// Replaces idList with the bin ids that the stored paper size allows.
					value = resolveInputBinChoices(current.paperSize, current.inputBin, idList);
				} catch (Exception e) {
					e.toString();
					return null;
				}
			}
			break;
		default:
			break;
		}


		ArrayList<String> stringList = new ArrayList<String>();
		String autoSize = null;
		String plainPaper = null;
		String text = null;
		boolean found = false;
		// counter advances only for labels actually added, so selected indexes stringList and not
		// idList.
		int counter = 0;
		int valuePosition = 0;


		String[] valueArray = null;

		// Types outside 0, 2, 3 and 9 never get here, since getChoiceIds returns null for them, so
		// valueArray is set for every type reaching the next switch.
		switch( type ) {
		case 0:
			valueArray = ImageUtil.getStringArrayResourceFallback(context, "list_pscale");
			break;
		case 2:
			valueArray = ImageUtil.getStringArrayResourceFallback(context, "list_pborder" );
			break;
		case 3:
			valueArray = ImageUtil.getStringArrayResourceFallback(context, "list_pcolormode" );
			break;
		case 9:
			valueArray = ImageUtil.getStringArrayResourceFallback(context, "list_pinputbin" );
			break;
		}

		switch( type ) {
		case 0:
			autoSize = valueArray[0];
			stringList.add(autoSize);
			if( !isImage && wantPlainPaper ) {
				plainPaper = valueArray[1];
				stringList.add(plainPaper);
				text = plainPaper;
				valuePosition = 2;
			} else {
				text = autoSize;
				valuePosition = 1;
			}
			break;
		default:
			break;
		}
		counter = valuePosition;
		// Starts after the fixed entries (1, or 2 with plain paper). Example: image, capability
		// sizes [A, B], stored size B gives idList [61438, A, B], labels [auto, A, B] and selected
		// 2.
		for( int i = valuePosition; i < idList.size(); i++ ) {
			try
			{
				// When the lookup throws, text still holds the previous label, so that label is
				// added again for this id.
				text = ImageUtil.getLabelForCode(context, type, idList.get(i), isImage);
			}
			catch(Exception e)
			{
				// the previous label is kept
			}
			// A null label skips the id without advancing counter.
			if( text != null ) {
				stringList.add(text);
				int pval = idList.get(i);

				if(pval == value) {
					choice.selected = counter;
					found = true;
				}

				counter++;
			}
		}

		choice.options = stringList;



		// The special sizes are chosen by fixed position, because the loop starts past their ids
		// and never compares them.
		switch( type ) {
		case 0:
			if( value == 61438 ) {
				choice.selected = 0;
				found = true;
			} else if( value == 61439 ) {
				choice.selected = 1;
				found = true;
			}
			break;
		}

		// Null also means the current value is not among the offered ids; applyPaperSize treats it
		// as "size not available".
		if( choice.options.size() == 0 || !found ) {
			choice.options.size();
			return null;
		}

		return choice;
	}



	public long[] getInputBinCustomHeights(int inputBinPosition) {
		CLSSCapabilityResponsePrint cPrn = getCapPrint();
		// The argument is a position in inputbininfo, not an input bin id; the capability record
		// must be present.
		return cPrn.inputbininfo[inputBinPosition].getPapersize_custom_height();
	}

	public long[] getInputBinCustomWidths(int inputBinPosition) {
		CLSSCapabilityResponsePrint cPrn = getCapPrint();
		return cPrn.inputbininfo[inputBinPosition].getPapersize_custom_width();
	}

	/* cButton is the input bin id, currentBorder the border setting.
	   If the bin has no borderless margin, the border choices are limited to 1. */
	public final int resolveInputBin(int cButton, int currentBorder, @NonNull ArrayList<Integer> idList)
			throws Exception {
		// Throws when the bin id is not found (65535 from the search); otherwise only the first
		// borderless margin entry is checked, and a non-zero entry returns currentBorder with
		// idList untouched.
		int newBorder = currentBorder;

		CLSSCapabilityResponsePrint cPrn = getCapPrint();
		CLSSInputbinInfo[] inputbininfo = cPrn.inputbininfo;

		int cInputbinPos = CLSSUtility.CLSSSearchInputbinInfoIndexByInputbinId(inputbininfo, cButton);
		if( cInputbinPos == 65535 ) {
			throw new Exception("setting bin is not available");
		}

		if(inputbininfo[cInputbinPos].getMargin_borderless()[0] == 0) {
			newBorder = 1;
			idList.clear();
			idList.add(0, 1);
		}

		return newBorder;
	}

	/**
	 * Returns the bin to use for paper size cSize and rewrites idList in place to the bin ids that
	 * size allows.
	 */
	public final int resolveInputBinChoices(int cSize, int cInputBin, ArrayList<Integer> idList) throws Exception {
		if( idList == null )
			throw new Exception("input idList is null");

		// Paper size 61439 keeps the bin and leaves idList untouched.
		if( cSize == 61439 ) {
			return cInputBin;
		}
		// Paper size 61438 keeps bin 39 or 40, turns any other bin into 39, and only drops id 37
		// from the list.
		if( cSize == 61438 ) {
			if( cInputBin != 39 && cInputBin != 40 )
				cInputBin = 39;
			idList.remove(Integer.valueOf(37));
			return cInputBin;
		}

		CLSSCapabilityResponsePrint cPrn = getCapPrint();
		int cSizePos;
		// Linear search for the size's position; an unknown size throws.
		for( cSizePos = 0; cSizePos < cPrn.sizeinfo.length; cSizePos++ )
			if( cPrn.sizeinfo[cSizePos].papersizeID == cSize )
				break;
		if( cSizePos == cPrn.sizeinfo.length ) {
			throw new Exception();
		}

		int[] backendIdList = cPrn.sizeinfo[cSizePos].getAvailableinputbin();

		CLSSInputbinInfo[] inputbininfo = cPrn.inputbininfo;

		// The per-size list holds bin positions, not ids, so the current id is converted before
		// comparing.
		int cInputbinPos = CLSSUtility.CLSSConvertInputbinId2Inputbin(inputbininfo, cInputBin);
		if( cInputbinPos == 65535 ) {
			throw new Exception("setting bin is not available");
		}

		boolean found = false;
		for( int backendBin : backendIdList) {
			if( backendBin == cInputbinPos ){
				found = true;
				break;
			}
		}
		// A bin the size does not allow falls back to 39.
		if( found == false ) {
			cInputBin = 39;
		}

		idList.clear();
		// Stops at the first 65535 or unconvertible entry. Example: positions [0, 2, 65535] yield
		// the ids of positions 0 and 2.
		for( int binId : backendIdList) {
			if( binId == 65535 ) {
				break;
			} else {
				int idListElement = CLSSUtility.CLSSConvertInputbin2InputbinId(inputbininfo, binId);
				if( idListElement == 65535 ) {
					break;
				} else {
					idList.add(idListElement);
				}
			}
		}
		StringBuilder builder = new StringBuilder();
		builder.append("idList inputbin : ").append(idList);
		builder.toString();

		return cInputBin;
	}



	@Override
	public List<CLSSPaperSizeInfo> getAvailablePrintSizeDetails()
	{
		CLSSCapabilityResponsePrint cPrint = getCapPrint();
		// A fixed-size view over the capability's sizeinfo array, with no null check on the
		// capability.
		return Arrays.asList(cPrint.sizeinfo);
	}

	@Override
	public @Nullable List<Integer> getAvailablePrintSizeSettings()
	{
		CLSSCapabilityResponsePrint cPrint = getCapPrint();
		// Null, not an empty list, when the capability or its size list is absent or empty;
		// otherwise a boxed copy.
		if(cPrint == null || cPrint.availableSizeSettings == null) {
			return null;
		}
		if( cPrint.availableSizeSettings.length == 0) return null;
		ArrayList<Integer> sizes = new ArrayList<Integer>();
		for(int size : cPrint.availableSizeSettings)
			sizes.add(size);
		return  sizes;
	}

	/**
	 * These accessors and the setters below read or write the settings fields directly, with no
	 * range checks.
	 */
	@Override
	public int getDocPrintBorder()
	{
		return docSettings.border;
	}

	@Override
	public int getDocPrintColor()
	{
		return docSettings.color;
	}

	@Override
	public int getDocPrintCopies()
	{
		return docSettings.copies;
	}

	@Override
	public int getDocPrintInputBin()
	{
		return docSettings.inputBin;
	}

	@Override
	public int getDocPrintPaperSize()
	{
		return docSettings.paperSize;
	}

	@Override
	public int getDocPrintQuality()
	{
		return docSettings.quality;
	}

	@Override
	public int getImgPrintBorder()
	{
		return imgSettings.border;
	}
	@Override
	public int getImgPrintColor()
	{
		return imgSettings.color;
	}
	@Override
	public int getImgPrintCopies()
	{
		return imgSettings.copies;
	}


	@Override
	public int getImgPrintInputBin()
	{
		return imgSettings.inputBin;
	}


	@Override
	public int getImgPrintPaperSize()
	{
		return imgSettings.paperSize;
	}
	@Override
	public int getImgPrintQuality()
	{
		return imgSettings.quality;
	}


	@Override
	public @Nullable PrinterStatus getStatus()
	{
		// Called off the main looper only; otherwise IllegalStateException.
		if( Looper.myLooper() == Looper.getMainLooper() )
		{
			throw new IllegalStateException("This method must not be called on the main thread");
		}
		// The query uses the stored IP address and status protocol.
		StatusQuery iQuery = new StatusQuery(getIpAddress(), getProtocolGettingStatus(), 2);
		return iQuery.queryStatus();
	}



	/**
	 * Returns a new mutable list on each call, so callers may insert into or clear it; null for an
	 * unknown type, a missing capability or an empty result.
	 */
	public final ArrayList<Integer> getChoiceIds(int type) {
		CLSSCapabilityResponsePrint cPrn = getCapPrint();
		if( cPrn == null )
			return null;

		ArrayList<Integer> idList = new ArrayList<Integer>();
		switch( type ) {
		case 0:
			for( int i = 0; i < cPrn.sizeinfo.length; i++ ) {
				idList.add(Integer.valueOf(cPrn.sizeinfo[i].papersizeID));
			}
			break;
		case 2:
			// Border ids are fixed at [1, 2] regardless of the capability.
			idList.add(1);
			idList.add(2);
			break;
		case 3:
			for( int i = 0; i < cPrn.availableColorSettings.length; i++ ) {
				idList.add(Integer.valueOf(cPrn.availableColorSettings[i]));
			}
			break;
		case 9:
			for( int i = 0; i < cPrn.availableInputBinSettings.length; i++ ) {
				idList.add(Integer.valueOf(cPrn.availableInputBinSettings[i]));
			}
			break;
		default:
			return null;
		}

		if( idList != null && idList.size() == 0 )
			return null;

		return idList;
	}

	@Override
	public void load( SharedPreferences prefs )
	{
		// The parent state is loaded before this object's own fields.
		super.load(prefs);
		if( prefs != null )
		{
			// Fills this object's fields, including both settings groups, from prefs.
			ImageUtil.loadPreferencesIntoObject(prefs, "", this);
			// A stored marker of 2840 ends loading here, with no re-parse and no write-back.
			if( prefs.getInt( "sdk_version", 0 ) == 2840 )
			{
				return;
			}

			// The result is ignored, and an unknown protocol throws out of load.
			parseCapabilities();

			encryptAllSerialnumber();

			SharedPreferences.Editor editor = prefs.edit();
			// The marker and the whole object are written to the same prefs, so the next load
			// returns early.
			editor.putInt("sdk_version", 2840 );
			editor.apply();

			ImageUtil.saveObjectToPreferences(prefs, this);
		}
		else
		{
			// super.load has already run with the null prefs before this throws.
			throw new IllegalArgumentException("prefs and printer cannot be null");
		}
	}

	/**
	 * Updates the capabilities of this printer.
	 *
	 * @return 0 on success, -5 otherwise.
	 */
	public int parseCapabilities()
	{
		// Protocol 1 maps to 0 and protocol 2 to 3; anything else throws.
		int protocol = ImageUtil.getClssProtocol(getDeviceId());

		int protocolGettingStatus = 0;
		switch( protocol ) {
		case 1:
			protocolGettingStatus = 0;
			break;
		case 2:
			protocolGettingStatus = 3;
			break;
		default:
			throw new IllegalArgumentException("unknown protocol");
		}
		setProtocolPrinting(protocolGettingStatus);

		// Clearing the flags makes each IfNecessary parser run again instead of keeping earlier
		// results.
		mXmlCapEisParsed = false;
		mXmlConfDeviceParsed = false;
		mXmlCapDeviceParsed = false;
		mXmlConfPrintParsed = false;
		mXmlCapPrintParsed = false;

		// parseXml to get back-end capabilities...
		parseXmlCapPrintIfNecessary( 2 );
		parseXmlCapDeviceIfNecessary();
		parseXmlCapEisIfNecessary();
		parseXmlConfPrintIfNecessary( 2 );
		parseXmlConfDeviceIfNecessary();

		// Check exception...
		if (!mXmlCapPrintParsed) {
			return -5;
		}

		if (getCapPrint().availableInputBinSettings == null) {
			return -5;
		}

		// Check input bin.
		boolean inputBinSupported = false;
		for (int cmd_id : getCapPrint().availableInputBinSettings) {
			if (39 == cmd_id) {
				inputBinSupported = true;
				break;
			}
		}

		// Check media.
		boolean mediaSupported = false;
		for (int cmd_id : getCapPrint().availableMediaSettings ) {
			if (27 == cmd_id) {
				mediaSupported = true;
				break;
			}
		}

		// Check CapDevice...
		if (getCapDevice() == null) {
			return -5;
		}

		// Init parameter.
		if ((getCapDevice().pdrID == null) || (getCapDevice().pdrID.equals(""))) {
			// Blank ids become "0" even when the method goes on to return -5.
			getCapDevice().pdrID = "0";
		}
		if ((getCapDevice().hriID == null) || (getCapDevice().hriID.equals(""))) {
			getCapDevice().hriID = "0";
		}

		// The Eis parse is not part of the success test; success also needs input bin 39 and media
		// 27 in the capability lists.
		if (mXmlCapPrintParsed && mXmlConfPrintParsed && mXmlCapDeviceParsed && mXmlConfDeviceParsed
				&& inputBinSupported && mediaSupported) {
			return 0;
		}

		return -5;
	}


	@Override
	public void setDocPrintBorder(int value) {
		docSettings.border = value;
	}

	@Override
	public void setDocPrintColor(int value) {
		docSettings.color = value;
	}

	@Override
	public void setDocPrintCopies(int value) {
		docSettings.copies = value;
	}

	@Override
	public void setDocPrintInputBin(int value) {
		docSettings.inputBin = value;
	}

	@Override
	public void setDocPrintPaperSize(int value) {
		docSettings.paperSize = value;
	}

	@Override
	public void setDocPrintQuality(int value) {
		docSettings.quality = value;
	}

	@Override
	public void setImgPrintBorder(int value) {
		imgSettings.border = value;
	}

	@Override
	public void setImgPrintColor(int value) {
		imgSettings.color = value;
	}

	@Override
	public void setImgPrintCopies(int copies) {
		this.imgSettings.copies = copies;
	}

	@Override
	public void setImgPrintInputBin(int value) {
		imgSettings.inputBin = value;
	}

	@Override
	public void setImgPrintPaperSize(int value) {
		imgSettings.paperSize = value;
	}

	@Override
	public void setImgPrintQuality(int value) {
		imgSettings.quality = value;
	}

	@Override
	public int applyDefaultFunctionSettings()
	{
		// Image defaults go first; if they fail, && skips the document defaults.
		if( applyDefaultPrintSettings(true) == 0 && applyDefaultPrintSettings(false) == 0 )
		{
			return 0;
		}
		return -1;
	}

	public final int applyDefaultPrintSettings(boolean isImage)
	{
		CLSSPrintSettingsInfo cPrnSettings = getConfPrint();
		CLSSCapabilityResponsePrint cp = getCapPrint();
		// Returns -1 before changing any setting when the configuration or capability is missing
		// or has no sizes or media.
		if( cPrnSettings == null || cp == null || cp.sizeinfo == null || cp.mediainfo == null ||
				cp.sizeinfo.length == 0 || cp.mediainfo.length == 0 )
			return -1;

		PrintSettings settings = isImage ? imgSettings : docSettings;

		settings.copies = 1;
		settings.paperSize = cPrnSettings.papersize;
		settings.border = 1;
		settings.color = 1;
		settings.inputBin = 39;

		// 65535 from the configuration means no paper size, so the first capability size is used.
		boolean sizeUndef = settings.paperSize == 65535;

		if( sizeUndef ) {
			// Use the first available paper size.
			settings.paperSize = cp.sizeinfo[0].papersizeID;
		}

		try {
			if(settings.border != 65535) {
				settings.border = 1;
			}

			if(settings.color != 65535) {
				settings.color = 1;
			}
		} catch (Exception e) {
			e.toString();
			settings.border = 65535;
			settings.color = 65535;
		}
		return 0;
	}

	@Override
	public int applyDefaultDeviceSettings()
	{
		CLSSConfigurationDeviceInfo cDevice = getConfDevice();
		// The agreement is copied only when a device configuration exists.
		if( cDevice != null ) {
			setPliAgreement( cDevice.pli_agreement );
		}

		try
		{
			// A lookup exception leaves the current PLI support value unchanged.
			setPliSupport( CLSSUtility.hasPLI(getDeviceId()) );
		}
		catch(CLSS_Exception ce) {}

		// Connection details are reset; the method returns 0 in every case.
		setWiredMacAddress(null);
		setSettingByApMode(1);
		setConnectedApparatusName(null);

		return 0;
	}
}

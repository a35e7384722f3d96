/*
 * Keeps its own copy of 11 setting lists, each an array of value/status elements indexed by object
 * ID, and answers from the status bits what is supported, selected or in conflict. Display strings
 * come from the static ResourceFactory, which must be installed with setResourceFactory before any
 * getSupported...Strings call. The factory maps each element's value to a localized label through
 * parallel ID and string arrays. selectByIndex and selectByValue set bit 4 on matching elements
 * and clear it on all others. getSelectedValue returns the first element that has bit 4 set.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct;

import android.content.Context;

import java.util.ArrayList;

public class CLSSCopySettings {
	/**
	 * For a given object ID the two arrays are parallel: position i of the ID array holds the
	 * value whose label sits at position i of the string array.
	 */
	public interface ResourceFactory {
		public int[] getClssIdArray(int objectId);

		public String[] getLocalizedStringArray(int objectId);
	}

	public static final int MAX_COPIES_20 = 20;
	public static final int MAX_COPIES_21 = 21;
	public static final int MAX_COPIES_99 = 99;

	/**
	 * Shared by all instances. While it is null, every getSupported...Strings call throws
	 * NullPointerException.
	 */
	public static ResourceFactory sFactory;

	// Status bits: 1 = conflict, 2 = supported, 4 = selected
	public CLSSCopyElement[][] mElements;
	/**
	 * Holds each object's element count, or 0 where its list is null. set fills it together with
	 * mElements, and a failed set leaves both null.
	 */
	public int[] mNumElements;

	public CLSSCopySettings(CLSSCopyElement[][] elements) {
		this.set(elements);
	}

	/**
	 * Linear search that returns the position of the given value in ids; the parameter holds an
	 * element value, not a status. A value that is absent throws RuntimeException, which aborts
	 * the whole label lookup.
	 */
	private int getIndexFromClss(final int status, final int[] ids) {
		// Loop through IDs and find index
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == status) {
				return i;
			}
		}
		throw new RuntimeException("The value " + status + " cannot be found");
	}

	/**
	 * Labels every element of the object in list order, whether or not bit 2 is set. With ids
	 * {10,20,30}, strings {"A","B","C"} and element values 30 then 10, the result is {"A"... no:
	 * {"C","A"}. An unknown object or a null list returns a one-element array holding an empty
	 * string.
	 */
	private String[] getSupportedStrings(final int objectId,
			final String[] allStrings, final int[] allClssIds) {
		if (this.mElements != null && objectId < this.mElements.length
				&& this.mElements[objectId] != null) {
			final ArrayList<String> supportedStrings = new ArrayList<String>();
			for (int i = 0; i < this.mElements[objectId].length; i++) {
				final int index = this.getIndexFromClss(
						this.mElements[objectId][i].value, allClssIds);
				// A position past the end of the string array drops that element silently.
				if (index >= 0 && index < allStrings.length) {
					supportedStrings.add(allStrings[index]);
				}
			}
			return supportedStrings.toArray(new String[supportedStrings.size()]);
		} else {
			return new String[] { "" };
		}
	}

	public static void setResourceFactory(final ResourceFactory factory) {
		CLSSCopySettings.sFactory = factory;
	}

	/**
	 * Clears only bit 4, so the conflict and supported bits stay as they were.
	 */
	public void deselectAll(final int objectId) {
		if (this.mElements != null && objectId < this.mElements.length
				&& this.mElements[objectId] != null) {
			for (int i = 0; i < this.mElements[objectId].length; i++) {
				this.mElements[objectId][i].status &= ~4;
			}
		}
	}

	public CLSSCopyElement getElement(final int objectId, final int index) {
		if (this.mElements != null && objectId < this.mElements.length
				&& this.mElements[objectId] != null
				&& index < this.mElements[objectId].length) {
			return this.mElements[objectId][index];
		}
		return null;
	}

	/**
	 * Returns the count recorded when set ran, or 0 for an unknown object.
	 */
	public int getElementNum(final int objectId) {
		if (this.mNumElements != null && objectId < this.mNumElements.length) {
			return this.mNumElements[objectId];
		}
		return 0;
	}

	/**
	 * Reads the selection of object 0. A value of 1 gives 99, 2 gives 21 and 3 gives 20. No
	 * selection (-1) or any other value throws IllegalArgumentException.
	 */
	public int getMaxCopies() {
		int retNum = 0;

		// Object 0 holds the copy type
		final int selectedCopyType = getSelectedValue(0);

		switch (selectedCopyType) {
		case 1:
			retNum = MAX_COPIES_99;
			break;

		case 2:
			retNum = MAX_COPIES_21;

			break;

		case 3:
			retNum = MAX_COPIES_20;
			break;

		default:
			throw new IllegalArgumentException("Invalid copies");
		}

		return retNum;
	}

	/**
	 * Returns -1 for a null list, an out-of-range ID or a list with no element carrying bit 4.
	 */
	public int getSelectedValue(final int objectId) {
		if (this.mElements != null && objectId < this.mElements.length) {
			if (this.mElements[objectId] == null) {
				return -1;
			}
			for (int j = 0; j < this.mElements[objectId].length; j++) {
				if ((this.mElements[objectId][j].status & 4) != 0) {
					return this.mElements[objectId][j].value;
				}
			}
		}
		return -1;
	}

	/**
	 * Each of these getters uses a fixed object ID and the factory's arrays for that same ID: 6
	 * density, 4 fixed magnification, 3 magnification, 1 paper size, 2 paper type, 8 quality.
	 */
	public String[] getSupportedDensityStrings(final Context context) {
		return this.getSupportedStrings(6,
				CLSSCopySettings.sFactory
						.getLocalizedStringArray(6),
				CLSSCopySettings.sFactory
						.getClssIdArray(6));
	}

	public String[] getSupportedFixedMagnificationStrings(final Context context) {
		return this.getSupportedStrings(4,
				CLSSCopySettings.sFactory
						.getLocalizedStringArray(4),
				CLSSCopySettings.sFactory
						.getClssIdArray(4));
	}

	public String[] getSupportedMagnificationStrings(final Context context) {
		return this.getSupportedStrings(3,
				CLSSCopySettings.sFactory
						.getLocalizedStringArray(3),
				CLSSCopySettings.sFactory
						.getClssIdArray(3));
	}

	public String[] getSupportedPaperSizeStrings(final Context context) {
		return this.getSupportedStrings(1,
				CLSSCopySettings.sFactory
						.getLocalizedStringArray(1),
				CLSSCopySettings.sFactory
						.getClssIdArray(1));
	}

	public String[] getSupportedPaperTypeStrings(final Context context) {
		return this.getSupportedStrings(2,
				CLSSCopySettings.sFactory
						.getLocalizedStringArray(2),
				CLSSCopySettings.sFactory
						.getClssIdArray(2));
	}

	public String[] getSupportedQualityStrings(final Context context) {
		return this.getSupportedStrings(8,
				CLSSCopySettings.sFactory
						.getLocalizedStringArray(8),
				CLSSCopySettings.sFactory
						.getClssIdArray(8));
	}

	/**
	 * Returns true if any selected element in any list is in conflict. It throws when mElements is
	 * null, as happens after a failed set.
	 */
	public boolean hasAnyConflict() {
		if (this.mElements != null) {
			for (int i = 0; i < this.mElements.length; i++) {
				if (this.mElements[i] != null) {
					for (int j = 0; j < this.mElements[i].length; j++) {
						if (this.isConflicted(this.mElements[i][j])) {
							return true;
						}
					}
				}
			}
			return false;
		}
		throw new RuntimeException("mElements cannot be null");
	}

	/**
	 * An out-of-range ID or a null list returns false; only a null mElements throws.
	 */
	public boolean hasConflict(final int objectId) {
		if (this.mElements != null) {
			if (objectId >= 0 && objectId < this.mElements.length) {
				if (this.mElements[objectId] == null) {
					return false;
				}
				for (int j = 0; j < this.mElements[objectId].length; j++) {
					if (this.isConflicted(this.mElements[objectId][j])) {
						return true;
					}
				}
				return false;
			}
			return false;
		} else {
			throw new RuntimeException("mElements cannot be null");
		}
	}

	/**
	 * A conflict counts only for a selected element, so bits 4 and 1 must both be set. Status 5 or
	 * 7 is a conflict, while 1 or 3 is not.
	 */
	public boolean isConflicted(final CLSSCopyElement elm) {
		if (elm != null && ((elm.status & 0x4) != 0)
				&& ((elm.status & 0x1) != 0)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Tests bit 2. An invalid position throws here, where getElement returns null.
	 */
	public boolean isSupported(final int objectId, final int index) {
		if (this.mElements != null && objectId < this.mElements.length
				&& this.mElements[objectId] != null && index >= 0
				&& index < this.mElements[objectId].length) {
			if ((this.mElements[objectId][index].status & 2) != 0) {
				return true;
			}
			return false;
		} else {
			throw new RuntimeException("Invalid objectID and/or index");
		}
	}

	/**
	 * Exactly the element at index gets bit 4 and its value is returned. An index outside the list
	 * clears the selection from every element and returns -1.
	 */
	public int selectByIndex(final int objectId, final int index) {
		int value = -1;
		if (this.mElements != null && objectId < this.mElements.length
				&& this.mElements[objectId] != null) {
			for (int k = 0; k < this.mElements[objectId].length; k++) {
				if (k == index) {
					this.mElements[objectId][k].status |= 4;
					value = this.mElements[objectId][k].value;
				} else {
					this.mElements[objectId][k].status &= ~4;
				}
			}
		}
		return value;
	}

	/**
	 * Selects every element whose value matches and returns the last matching index. No match
	 * clears all selections and returns -1.
	 */
	public int selectByValue(final int objectId, final int value) {
		int index = -1;
		if (this.mElements != null && objectId < this.mElements.length
				&& this.mElements[objectId] != null) {
			for (int k = 0; k < this.mElements[objectId].length; k++) {
				if (this.mElements[objectId][k].value == value) {
					this.mElements[objectId][k].status |= 4;
					index = k;
				} else {
					this.mElements[objectId][k].status &= ~4;
				}
			}
		}
		return index;
	}

	/**
	 * Deep-copies the first 11 rows into new elements, so later changes to the caller's array have
	 * no effect here, and rows beyond 11 are ignored. Fewer than 11 rows raise
	 * ArrayIndexOutOfBoundsException, which leaves both arrays null.
	 */
	public void set(final CLSSCopyElement elments[][]) {
		try {
			int i;

			// 11 setting objects
			this.mElements = new CLSSCopyElement[11][];
			this.mNumElements = new int[11];

			for (i = 0; i < 11; ++i) {
				if (elments[i] == null) {
					this.mElements[i] = null;
					this.mNumElements[i] = 0;
				} else {
					this.mElements[i] = new CLSSCopyElement[elments[i].length];
					mNumElements[i] = elments[i].length;
					for (int cnt = 0; cnt < elments[i].length; ++cnt) {
						this.mElements[i][cnt] = new CLSSCopyElement(
								elments[i][cnt].value, elments[i][cnt].status);
					}
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.toString();
			this.mElements = null;
			this.mNumElements = null;
		}
	}

	/**
	 * Copies the value and status into the element already stored, rather than keeping the given
	 * object. A position out of range does nothing.
	 */
	public void setElement(final int objectId, final int index,
			final CLSSCopyElement status) {
		if (this.mElements != null && objectId < this.mElements.length
				&& this.mElements[objectId] != null
				&& index < this.mElements[objectId].length
				&& this.mElements[objectId][index] != null) {
			this.mElements[objectId][index].value = status.value;
			this.mElements[objectId][index].status = status.status;
		}
	}

	/**
	 * Returns true whenever the object's list exists, regardless of the supported bits.
	 */
	public boolean supports(final int objectId){
		if (this.mElements != null && objectId < this.mElements.length
				&& this.mElements[objectId] != null) {
			return true;
		}
		return false;
	}
	/**
	 * Object 3 is shared with useManualMagnification: a selected value of 2 gives true here, and 1
	 * gives true there. No selection (-1) gives false in both.
	 */
	public boolean useFixMagnification() {
		if (this.getSelectedValue(3) == 2) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * No selection on object 6 returns -1 and so gives false.
	 */
	public boolean useManualDensity() {
		if (this.getSelectedValue(6) == 1) {
			return true;
		} else {
			return false;
		}
	}

	public boolean useManualMagnification() {
		if (this.getSelectedValue(3) == 1) {
			return true;
		} else {
			return false;
		}
	}
}

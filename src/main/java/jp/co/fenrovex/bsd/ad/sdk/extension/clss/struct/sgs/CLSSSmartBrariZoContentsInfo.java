package jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs;

import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Contents data holds the printer state, the support code, one state UI info and scene UI infos
 * keyed by scene in insertion order. A null map means no scene has been stored.
 */
public class CLSSSmartBrariZoContentsInfo {
    /**
     * Contents Data: Network Printer State
     */
    @VisibleForTesting
    public String mPrinterState;
    /**
     * Contents Data: Current Support Code
     */
    @VisibleForTesting
    public String mCurrentSupportCode;
    /**
     * Contents Data: UI Parts Information
     */
    @VisibleForTesting
    public CLSSSmartBrariZoContentsUiInfo mStateUiInfo;
    /**
     * Contents Data: UI Parts Information
     */
    @VisibleForTesting
    public LinkedHashMap<String, CLSSSmartBrariZoContentsUiInfo> mSceneUiInfos;

    /**
     * Set UI Parts Information
     * @param progressString Progress Bar Section
     * @param titleString Title String
     * @param textBlockString Text Block String
     * @param currentStepString Progress Bar Section
     * @param progressValue Progress Bar Section
     * @param progressMax Progress Bar Section
     * @param progressMin Progress Bar Section
     * @param cautionTitleString Message Section
     * @param cautionExplanations Message Section
     * @param cautionImages Message Section
     * @param selectionPart Selection Part
     * @param selectionString Selection String
     * @param selectionUiType UI Type
     * @param selectionApp App Action
     * @param topLeftPart Top Left Part
     * @param topLeftString Top Left String
     * @param topLeftUiType Top Left UI Type
     * @param topLeftApp Top Left App Action
     * @param topRightPart Top Right Part
     * @param topRightString Top Right String
     * @param topRightUiType Top Right UI Type
     * @param topRightApp Top Right App Action
     * @param inkColorStrings Ink Color
     * @param inkStatuss Ink Status
     * @param inkStrings Ink String
     * @param inkImages Ink Image
     * @param autoReplyParam Auto Reply Parameter
     * @param appAction App Action
     * @return UI Parts Information
     */
    private CLSSSmartBrariZoContentsUiInfo setUiInfo(
            String progressString,
            String titleString,
            String textBlockString,
            String currentStepString,
            int progressValue,
            int progressMax,
            int progressMin,
            String cautionTitleString,
            String[] cautionExplanations,
            String[] cautionImages,
            String selectionPart,
            String selectionString,
            int selectionUiType,
            int selectionApp,
            String[] topLeftPart,
            String[] topLeftString,
            int[] topLeftUiType,
            int[] topLeftApp,
            String[] topRightPart,
            String[] topRightString,
            int[] topRightUiType,
            int[] topRightApp,
            String[] inkColorStrings,
            String[] inkStatuss,
            String[] inkStrings,
            String[] inkImages,
            String autoReplyParam,
            int appAction) {

        // Builds one UI info from parallel arrays. The progress exists only when currentStepString
        // is non-null, and it is discarded if the check below returns null.
        CLSSSmartBrariZoProgress progress = null;
        if (currentStepString != null) {
            progress = new CLSSSmartBrariZoProgress(
                    currentStepString,
                    progressValue,
                    progressMax,
                    progressMin);
        }

        // Without a progress, title or text block string there is no UI info, and the caller gets
        // null. setSceneUiInfo repeats this test so it never stores null values.
        if (progressString == null && titleString == null && textBlockString == null) {
            return null;
        }

        ArrayList<CLSSSmartBrariZoContentsCautionDetail> cautionDetails = null;
        // cautionImages is read at the same indexes. When explanations are present, it must
        // therefore be non-null and at least as long.
        if (cautionExplanations != null) {
            cautionDetails = new ArrayList<CLSSSmartBrariZoContentsCautionDetail>();
            for (int i = 0; i < cautionExplanations.length; ++i) {
                // A slot with both strings null ends the list, and later slots are ignored. For
                // example, explanations {"a", null, "c"} with images {"x", null, "z"} give one
                // detail.
                if (cautionExplanations[i] == null && cautionImages[i] == null) {
                    break;
                }
                cautionDetails.add(new CLSSSmartBrariZoContentsCautionDetail(
                        cautionExplanations[i], cautionImages[i]));
            }
        }

        // The selection is always built, even from all-null inputs. It is reachable only through
        // the caution, so it is dropped when no caution is made.
        CLSSSmartBrariZoContentsSelection selection = new CLSSSmartBrariZoContentsSelection(
                selectionPart,
                selectionString,
                selectionUiType,
                selectionApp);

        CLSSSmartBrariZoContentsCaution caution = null;
        // An empty details list counts as no caution, and so does a missing title.
        if ((cautionTitleString != null) && (cautionDetails != null) && (cautionDetails.size() != 0)) {
            caution = new CLSSSmartBrariZoContentsCaution(
                    cautionTitleString,
                    cautionDetails,
                    selection);
        }

        ArrayList<CLSSSmartBrariZoContentsSelection> topLeft = null;
        // Only the first string decides whether the list exists. The array needs at least one
        // slot, and the part, UI type and app arrays must be at least as long.
        if ((topLeftString != null) && (topLeftString[0] != null)) {
            topLeft = new ArrayList<CLSSSmartBrariZoContentsSelection>();
            for (int i = 0; i < topLeftString.length; ++i) {
                // A slot ends the list only when part and string are null and both int slots hold
                // 0xFFFF. A slot with null strings but other int values is still added.
                if (topLeftPart[i] == null
                        && topLeftString[i] == null && topLeftUiType[i] == 0xFFFF
                        && topLeftApp[i] == 0xFFFF) {
                    break;
                }
                topLeft.add(new CLSSSmartBrariZoContentsSelection(
                        topLeftPart[i],
                        topLeftString[i],
                        topLeftUiType[i],
                        topLeftApp[i]));
            }
        }

        ArrayList<CLSSSmartBrariZoContentsSelection> topRight = null;
        // The same presence, length and end-marker rules as the top-left list apply here.
        if ((topRightString != null) && (topRightString[0] != null)) {
            topRight = new ArrayList<CLSSSmartBrariZoContentsSelection>();
            for (int i = 0; i < topRightString.length; ++i) {
                if (topRightPart[i] == null
                        && topRightString[i] == null && topRightUiType[i] == 0xFFFF
                        && topRightApp[i] == 0xFFFF) {
                    break;
                }
                topRight.add(new CLSSSmartBrariZoContentsSelection(
                        topRightPart[i],
                        topRightString[i],
                        topRightUiType[i],
                        topRightApp[i]));
            }
        }

        ArrayList<CLSSSmartBrariZoContentsInkInfo> inkInfos = null;
        // All four ink arrays must be present and the first color non-null. The loop runs to the
        // length of inkColorStrings, so the other arrays must be at least that long.
        if ((inkColorStrings != null)
                && (inkStatuss != null)
                && (inkStrings != null)
                && (inkImages != null)
                && (inkColorStrings[0] != null)) {
            inkInfos = new ArrayList<CLSSSmartBrariZoContentsInkInfo>();
            for (int i = 0; i < inkColorStrings.length; ++i) {
                // A slot with all four strings null ends the list, and later slots are ignored.
                if (inkColorStrings[i] == null
                        && inkStatuss[i] == null
                        && inkStrings[i] == null
                        && inkImages[i] == null) {
                    break;
                }
                inkInfos.add(new CLSSSmartBrariZoContentsInkInfo(
                        inkColorStrings[i],
                        inkStatuss[i],
                        inkStrings[i],
                        inkImages[i]));
            }
        }

        CLSSSmartBrariZoContentsAutoReply autoReplyParameter = null;
        // A null parameter with 0xFFFF means no auto reply. Any other action value, including 0,
        // creates one.
        if (autoReplyParam != null || appAction != 0xFFFF) {
            autoReplyParameter = new CLSSSmartBrariZoContentsAutoReply(autoReplyParam, appAction);
        }

        return new CLSSSmartBrariZoContentsUiInfo(
                progressString,
                titleString,
                textBlockString,
                progress,
                caution,
                topLeft,
                topRight,
                inkInfos,
                autoReplyParameter);
    }

    /**
     * Compare Object
     * @param obj Contents Data
     * @return True:Same False:Not same
     */
    public boolean equals(CLSSSmartBrariZoContentsInfo obj) {
        // This equals applies only to arguments of this type. The strings and the state UI info
        // match when both are null or both are equal.
        if (obj == null) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        if (this.mPrinterState != null) {
            if (!this.mPrinterState.equals(obj.mPrinterState)) {
                return false;
            }
        } else {
            if (obj.mPrinterState != null) {
                return false;
            }
        }

        if (this.mCurrentSupportCode != null) {
            if (!this.mCurrentSupportCode.equals(obj.mCurrentSupportCode)) {
                return false;
            }
        } else {
            if (obj.mCurrentSupportCode != null) {
                return false;
            }
        }

        if (this.mStateUiInfo != null) {
            if (!this.mStateUiInfo.equals(obj.mStateUiInfo)) {
                return false;
            }
        } else {
            if (obj.mStateUiInfo != null) {
                return false;
            }
        }

        if (this.mSceneUiInfos == null) {
            if (obj.mSceneUiInfos != null) {
                return false;
            }
        } else {
            if (obj.mSceneUiInfos == null) {
                return false;
            }

            if (this.mSceneUiInfos.size() != obj.mSceneUiInfos.size()) {
                return false;
            }

            // Keys are compared as sets, so their order does not matter here.
            if (!this.mSceneUiInfos.keySet().equals(obj.mSceneUiInfos.keySet())) {
                return false;
            }

            // Values are copied out in this map's insertion order, and the other map's values are
            // looked up by the same keys. For example, {a:X, b:Y} against {b:Y, a:X} compares X with X.
            ArrayList<CLSSSmartBrariZoContentsUiInfo> thisValues = new ArrayList<CLSSSmartBrariZoContentsUiInfo>();
            for (CLSSSmartBrariZoContentsUiInfo value : this.mSceneUiInfos.values()) {
                thisValues.add(value);
            }
            ArrayList<CLSSSmartBrariZoContentsUiInfo> objValues = new ArrayList<CLSSSmartBrariZoContentsUiInfo>();
            for (String key : this.mSceneUiInfos.keySet()) {
                objValues.add(obj.mSceneUiInfos.get(key));
            }

            for (int i = 0; i < thisValues.size(); ++i) {
                // A null value equals only a null value at the same position.
                if (thisValues.get(i) == null) {
                    if (objValues.get(i) != null) {
                        return false;
                    }
                }
                else {
                    if (!thisValues.get(i).equals(objValues.get(i))) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Get Current Support Code
     * @return Current Support Code
     */
    public String getCurrentSupportCode() {
        return this.mCurrentSupportCode;
    }

    /**
     * Get Network Printer State
     * @return Network Printer State
     */
    public String getPrinterState() {
        return this.mPrinterState;
    }

    /**
     * Get UI Parts Information
     * @return UI Parts Information or null
     */
    public ArrayList<CLSSSmartBrariZoContentsUiInfo> getSceneUiInfos() {
        // Returns null, never an empty list, when no scene is stored. Otherwise the values come in
        // insertion order and match getScenes index for index.
        if ((this.mSceneUiInfos == null) || (this.mSceneUiInfos.size() == 0)) {
            return null;
        }

        ArrayList<CLSSSmartBrariZoContentsUiInfo> uiInfos = new ArrayList<CLSSSmartBrariZoContentsUiInfo>();
        Iterator iterator = this.mSceneUiInfos.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String,CLSSSmartBrariZoContentsUiInfo> pair = (Map.Entry) iterator.next();
            uiInfos.add(pair.getValue());
        }

        return uiInfos;
    }

    /**
     * Get Scene List
     * @return Scene List
     */
    public ArrayList<String> getScenes() {
        // Returns null when there are no scenes, as getSceneUiInfos does. The keys come in the
        // same order as its values.
        if ((this.mSceneUiInfos == null) || (this.mSceneUiInfos.size() == 0)) {
            return null;
        }

        ArrayList<String> scenes = new ArrayList<String>();
        Iterator iterator = this.mSceneUiInfos.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String,CLSSSmartBrariZoContentsUiInfo> pair = (Map.Entry) iterator.next();
            scenes.add(pair.getKey());
        }

        return scenes;
    }

    /**
     * Get UI Parts Information
     * @return UI Parts Information
     */
    public CLSSSmartBrariZoContentsUiInfo getStateUiInfo() {
        return this.mStateUiInfo;
    }

    /**
     * Set Current Support Code
     * @param currentSupportCode Current Support Code
     */
    public void setCurrentSupportCode(String currentSupportCode) {
        this.mCurrentSupportCode = currentSupportCode;
    }

    /**
     * Set Network Printer State
     * @param printerState Network Printer State
     */
    public void setPrinterState(String printerState) {
        this.mPrinterState = printerState;
    }

    /**
     * Set UI Parts Information
     * @param key Scene Key
     * @param progressString Progress Bar Section
     * @param titleString Title String
     * @param textBlockString Text Block String
     * @param currentStepString Progress Bar Section
     * @param progressValue Progress Bar Section
     * @param progressMax Progress Bar Section
     * @param progressMin Progress Bar Section
     * @param cautionTitleString Message Section
     * @param cautionExplanations Message Section
     * @param cautionImages Message Section
     * @param selectionPart Selection Part
     * @param selectionString Selection String
     * @param selectionUiType UI Type
     * @param selectionApp App Action
     * @param topLeftPart Top Left Part
     * @param topLeftString Top Left String
     * @param topLeftUiType Top Left UI Type
     * @param topLeftApp Top Left App Action
     * @param topRightPart Top Right Part
     * @param topRightString Top Right String
     * @param topRightUiType Top Right UI Type
     * @param topRightApp Top Right App Action
     * @param inkColorStrings Ink Color
     * @param inkStatuss Ink Status
     * @param inkStrings Ink String
     * @param inkImages Ink Image
     * @param autoReplyParam Auto Reply Parameter
     * @param appAction App Action
     */
    @VisibleForTesting
    public void setSceneUiInfo(
            String key,
            String progressString,
            String titleString,
            String textBlockString,
            String currentStepString,
            int progressValue,
            int progressMax,
            int progressMin,
            String cautionTitleString,
            String[] cautionExplanations,
            String[] cautionImages,
            String selectionPart,
            String selectionString,
            int selectionUiType,
            int selectionApp,
            String[] topLeftPart,
            String[] topLeftString,
            int[] topLeftUiType,
            int[] topLeftApp,
            String[] topRightPart,
            String[] topRightString,
            int[] topRightUiType,
            int[] topRightApp,
            String[] inkColorStrings,
            String[] inkStatuss,
            String[] inkStrings,
            String[] inkImages,
            String autoReplyParam,
            int appAction) {
        // Nothing is stored when all three strings are null. The map is created only once a scene
        // passes this test, so values stored here are never null.
        if (progressString == null && titleString == null && textBlockString == null) {
            return;
        }

        if (this.mSceneUiInfos == null) {
            this.mSceneUiInfos = new LinkedHashMap<String, CLSSSmartBrariZoContentsUiInfo>();
        }

        // Reusing a key replaces its UI info but keeps the key's original position in iteration
        // order.
        this.mSceneUiInfos.put(key, setUiInfo(progressString,
                titleString,
                textBlockString,
                currentStepString,
                progressValue,
                progressMax,
                progressMin,
                cautionTitleString,
                cautionExplanations,
                cautionImages,
                selectionPart,
                selectionString,
                selectionUiType,
                selectionApp,
                topLeftPart,
                topLeftString,
                topLeftUiType,
                topLeftApp,
                topRightPart,
                topRightString,
                topRightUiType,
                topRightApp,
                inkColorStrings,
                inkStatuss,
                inkStrings,
                inkImages,
                autoReplyParam,
                appAction));
    }

    /**
     * Set UI Parts Information
     * @param progressString Progress Bar Section
     * @param titleString Title String
     * @param textBlockString Text Block String
     * @param currentStepString Progress Bar Section
     * @param progressValue Progress Bar Section
     * @param progressMax Progress Bar Section
     * @param progressMin Progress Bar Section
     * @param cautionTitleString Message Section
     * @param cautionExplanations Message Section
     * @param cautionImages Message Section
     * @param selectionPart Selection Part
     * @param selectionString Selection String
     * @param selectionUiType UI Type
     * @param selectionApp App Action
     * @param topLeftPart Top Left Part
     * @param topLeftString Top Left String
     * @param topLeftUiType Top Left UI Type
     * @param topLeftApp Top Left App Action
     * @param topRightPart Top Right Part
     * @param topRightString Top Right String
     * @param topRightUiType Top Right UI Type
     * @param topRightApp Top Right App Action
     * @param inkColorStrings Ink Color
     * @param inkStatuss Ink Status
     * @param inkStrings Ink String
     * @param inkImages Ink Image
     * @param autoReplyParam Auto Reply Parameter
     * @param appAction App Action
     */
    @VisibleForTesting
    public void setStateUiInfo(
            String progressString,
            String titleString,
            String textBlockString,
            String currentStepString,
            int progressValue,
            int progressMax,
            int progressMin,
            String cautionTitleString,
            String[] cautionExplanations,
            String[] cautionImages,
            String selectionPart,
            String selectionString,
            int selectionUiType,
            int selectionApp,
            String[] topLeftPart,
            String[] topLeftString,
            int[] topLeftUiType,
            int[] topLeftApp,
            String[] topRightPart,
            String[] topRightString,
            int[] topRightUiType,
            int[] topRightApp,
            String[] inkColorStrings,
            String[] inkStatuss,
            String[] inkStrings,
            String[] inkImages,
            String autoReplyParam,
            int appAction) {
        // When all three strings are null, this sets the state UI info to null and replaces any
        // earlier one.
        this.mStateUiInfo = setUiInfo(progressString,
                titleString,
                textBlockString,
                currentStepString,
                progressValue,
                progressMax,
                progressMin,
                cautionTitleString,
                cautionExplanations,
                cautionImages,
                selectionPart,
                selectionString,
                selectionUiType,
                selectionApp,
                topLeftPart,
                topLeftString,
                topLeftUiType,
                topLeftApp,
                topRightPart,
                topRightString,
                topRightUiType,
                topRightApp,
                inkColorStrings,
                inkStatuss,
                inkStrings,
                inkImages,
                autoReplyParam,
                appAction);
    }
}

/*
 * Holds the analytics event names as constants, each built once at class load by buildName, which
 * joins group, target and operation with underscores. The groups used are Action, Window, Portal,
 * Info, PrinterSettings, About and RegisterPrinter. The operations are Add, Remove, Start, End,
 * Open, Tap, Change, GetInk and Cloud. A constant's name does not always match the string it
 * builds, so read the buildName arguments to know what is sent.
 */
package app.printer.model;

import androidx.annotation.NonNull;

public class EventNames {

    /**
     * Yields "Action_Printer_Add"; the fields below follow the same pattern.
     */
    public static final String printerAdd = buildName("Action", "Printer", "Add");

    // Removed printer
    public static final String printerRemove = buildName("Action", "Printer", "Remove");

    // Started print job
    public static final String printStart = buildName("Action", "Print", "Start");

    // Finished print job
    public static final String printEnd = buildName("Action", "Print", "End");

    // Started scanning job
    public static final String scanStart = buildName("Action", "Scan", "Start");

    // Finished scanning job
    public static final String scanEnd = buildName("Action", "Scan", "End");

    // Started copying job
    public static final String copyStart = buildName("Action", "Copy", "Start");

    // Finished copying job
    public static final String copyEnd = buildName("Action", "Copy", "End");

    // Displayed top page
    public static final String topWindowOpen = buildName("Window", "Top", "Open");

    /**
     * Yields Window_Top_GetInk, a second event for the Top window besides Open.
     */
    public static final String topGetInk = buildName("Window", "Top", "GetInk");

    /**
     * Portal taps keep their target text exactly as written, for example Portal_MIP_Tap.
     */
    public static final String mipTap = buildName("Portal", "MIP", "Tap");

    public static final String photoJewelSTap = buildName("Portal", "PhotoJewelS", "Tap");

    public static final String ufTap = buildName("Portal", "UF", "Tap");

    public static final String eppePortalTap = buildName("Portal", "EPPE", "Tap");

    public static final String smartPhoneCopyOpen = buildName("Window", "SmartPhoneCopy", "Open");

    public static final String bannerTap = buildName("Portal", "Banner", "Tap");

    public static final String atelierTap = buildName("Portal", "Atelier", "Tap");

    public static final String copyWindowOpen = buildName("Window", "Copy", "Open");

    public static final String cpTap = buildName("Portal", "CP", "Tap");

    public static final String faqTap = buildName("Portal", "FAQ", "Tap");

    public static final String smartPhoneSettingsOpen = buildName("Window", "SmartPhoneSettings", "Open");

    /**
     * Uses the Info group, while cloudPortalTap on the next field uses the Portal group with the
     * same Cloud target.
     */
    public static final String cloudInfoTap = buildName("Info", "Cloud", "Tap");

    public static final String cloudPortalTap = buildName("Portal", "Cloud", "Tap");

    public static final String printerSettingsOpen = buildName("Window", "PrinterSettings", "Open");

    public static final String recommendedServiceTap = buildName("Portal", "RecommendedService", "Tap");

    public static final String discLabelPrintTap = buildName("Portal", "DiscLabelPrint", "Tap");

    /**
     * This field and the next six record taps in the PrinterSettings group, for example
     * PrinterSettings_Utilities_Tap.
     */
    public static final String printerInformationTap = buildName("PrinterSettings", "PrinterInformation", "Tap");

    public static final String onlineManualTap = buildName("PrinterSettings", "OnlineManual", "Tap");

    public static final String inkModelNumberTap = buildName("PrinterSettings", "InkModelNumber", "Tap");

    public static final String inkOrderGuideTap = buildName("PrinterSettings", "InkOrderGuide", "Tap");

    public static final String utilitiesTap = buildName("PrinterSettings", "Utilities", "Tap");

    public static final String membershipRegistrationTap = buildName("PrinterSettings", "MembershipRegistration", "Tap");

    public static final String registerWithCloudTap = buildName("PrinterSettings", "RegisterWithCloud", "Tap");

    public static final String versionOpen = buildName("Window", "Version", "Open");

    /**
     * Despite the field name, the event is Window_About_Open.
     */
    public static final String softwareLicenseOpen = buildName("Window", "About", "Open");

    public static final String licenseTap = buildName("About", "LicenseAgreement", "Tap");

    /**
     * Despite the field name, the event is About_ExtendedSurvey_Tap. The next field uses the
     * Action group with Change.
     */
    public static final String extendedSurveyOpen = buildName("About", "ExtendedSurvey", "Tap");

    public static final String extendedSurveyAgreementTap = buildName("Action", "ExtendedSurvey", "Change");

    public static final String softwareLicenseTap = buildName("About", "SoftwareLicenseInformation", "Tap");

    public static final String maintenanceTap = buildName("About", "Maintenance", "Tap");

    public static final String privacyPolicyTap = buildName("About", "PrivacyPolicy", "Tap");

    public static final String termsOfUseTap = buildName("About", "TermsOfUse", "Tap");

    public static final String privacyStatementTap = buildName("About", "PrivacyStatement", "Tap");

    public static final String registeredPrintersOpen = buildName("Window", "RegisteredPrinters", "Open");

    /**
     * Produces Action_SelectPrinter_Change, so the target text is SelectPrinter.
     */
    public static final String selectedPrinterTap = buildName("Action", "SelectPrinter", "Change");

    public static final String registerPrinterOpen = buildName("Window", "RegisterPrinter", "Open");

    /**
     * The emitted target is spelled PrinterCannotbeFound, with a lowercase b.
     */
    public static final String printerNotFoundTap = buildName("RegisterPrinter", "PrinterCannotbeFound", "Tap");

    /**
     * Produces Window_PrinterInfoSendingSetting_Open, which is a window-open event rather than a
     * tap.
     */
    public static final String printerInfoSendingAboutTap = buildName("Window", "PrinterInfoSendingSetting", "Open");

    public static final String printerInfoSendingAgreementTap = buildName("Action", "PrinterInfoSendingSetting", "Change");

    public static final String selectImagesOpen = buildName("Window", "SelectImages", "Open");

    public static final String printOpen = buildName("Window", "Print", "Open");

    public static final String editImageOpen = buildName("Window", "EditImage", "Open");

    public static final String documentListOpen = buildName("Window", "DocumentList", "Open");

    public static final String previewDocOpen = buildName("Window", "PreviewDoc", "Open");

    /**
     * Cloud fills the operation slot, giving Action_SelectFiles_Cloud.
     */
    public static final String selectFilesCloudTap = buildName("Action", "SelectFiles", "Cloud");

    /**
     * Parts are joined exactly as given. An underscore inside a part is kept, and a null part
     * appends the text null, so buildName("A", null, "B") gives A_null_B.
     */
    public static @NonNull
    String buildName(String group, String target, String operation) {
        StringBuilder builder = new StringBuilder();
        builder.append(group).append("_")
                .append(target).append("_")
                .append(operation);
        return builder.toString();
    }
}

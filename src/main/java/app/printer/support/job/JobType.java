/*
 * Lists the print job types, each holding a fixed upper-case code string in its code field. The
 * constants fall into PDF direct, BDL JPEG, anyplace and vector families, some with NCA, NCAIJ or
 * XPT2LITE variants.
 */
package app.printer.support.job;

import androidx.annotation.NonNull;

/**
 * Enumeration object to store type of print job.
 */
public enum JobType {
    PDF_DIRECT("PDFDIRECT"), PDF_DIRECT_BDL_JPEG_RESEND("PDFDIRECTBDLJPEGRESEND"),
    PDF_DIRECT_NCA("PDFDIRECTNCA"), PDF_DIRECT_NCAIJ("PDFDIRECTNCAIJ"),
    PDF_DIRECT_XPT2LITE("PDFDIRECTXPT2LITE"),
    BDL_JPEG("BDLJPEG"), BDL_JPEG_RESEND("BDLJPEGRESEND"), BDL_JPEG_RESEND_BIDI("BDLJPEGRESENDBIDI"),
    ANYPLACE_PRINT("ANYPLACE"),
    VECTOR("VECTOR"), VECTOR_NCA("VECTORNCA"), VECTOR_NCAIJ("VECTORNCAIJ"), VECTOR_XPT2LITE("VECTORXPT2LITE");

    /** Job type code. */
    @NonNull
    public final String code;

    JobType(@NonNull String code) {
        this.code = code;
    }
}

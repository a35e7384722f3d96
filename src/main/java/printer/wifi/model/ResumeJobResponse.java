package printer.wifi.model;

/**
 * Reply of the printer's ResumeJob.cgi.
 */
public class ResumeJobResponse {
    public String status;
}

package standin.printer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.sdk.ClssXml;

/**
 * Stand-in for a new printer's guided first setup: the steps it walks through after unpacking,
 * reported in the device status (GetStatus, service 1) as
 * &lt;setup mainStatus currentSupportCode processingTotal processingRemain&gt;&lt;ink color status
 * order/&gt;&lt;/setup&gt;, and the answers it takes through SetConfiguration without a job
 * (contentID = the step's main status, contentName = the command, contentDescription = the
 * parameter). A step waits for one of its commands; a step with a processing total counts down
 * one unit on each status read and goes on by itself. When every step is done the main status is
 * empty, which tells the app the setup is complete.
 * <p>
 * Hooked into {@link StandInPrinter} by a field {@code public SetupGuide setupGuide;} (null: the
 * printer reports no setup) and two calls: {@code deviceStatus()} appends {@link #statusXml},
 * and SetConfiguration (operation 5) of service 1 carrying a contentID answers with
 * {@link #command}.
 */
public class SetupGuide {

    /** One step: its main status, its support code, the commands it takes and its processing. */
    public static class Step {
        public final String mainStatus;
        public final String supportCode;
        public final List<String> commands;
        public final int processingTotal;

        public Step(String mainStatus, String supportCode, int processingTotal, String... commands) {
            this.mainStatus = mainStatus;
            this.supportCode = supportCode;
            this.processingTotal = processingTotal;
            this.commands = Arrays.asList(commands);
        }
    }

    public final List<Step> steps = new ArrayList<>();
    /** Index of the current step; steps.size() once the setup is complete. */
    public int current;
    /** Units left of the current step's processing. */
    public int remain;
    /** The command taken for each step, by main status. */
    public final Map<String, String> answers = new LinkedHashMap<>();
    /** Every answer received ("mainStatus,command,parameter"), taken or not. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    /**
     * The usual sequence: install the ink tanks, load paper, choose the paper source, then the
     * print head alignment that runs for a few status reads.
     */
    public SetupGuide() {
        this(new Step("ink_install", "1001", 0, "positive"),
                new Step("paper_load", "1002", 0, "positive"),
                new Step("paper_source", "1003", 0, "rear_tray", "cassette"),
                new Step("head_alignment", "1004", 3));
    }

    public SetupGuide(Step... steps) {
        this.steps.addAll(Arrays.asList(steps));
        enter(0);
    }

    public synchronized boolean isComplete() {
        return current >= steps.size();
    }

    void enter(int index) {
        current = index;
        remain = index < steps.size() ? steps.get(index).processingTotal : 0;
    }

    /**
     * The setup element of the device status. Inks read as installed ("1") once the ink step is
     * behind, else "0"; a processing step loses one unit per read.
     */
    public synchronized String statusXml(List<StandInPrinter.Ink> inks) {
        StringBuilder b = new StringBuilder();
        Step step = isComplete() ? null : steps.get(current);
        b.append("<setup mainStatus=\"").append(step == null ? "" : ClssXml.escape(step.mainStatus))
                .append("\" currentSupportCode=\"").append(step == null ? "" : step.supportCode)
                .append("\" processingTotal=\"").append(step == null ? 0 : step.processingTotal)
                .append("\" processingRemain=\"").append(remain).append("\">");
        boolean inked = answers.containsKey("ink_install") || !hasStep("ink_install");
        for (int i = 0; i < inks.size(); i++) {
            b.append("<ink color=\"").append(inks.get(i).color).append("\" status=\"").append(inked ? 1 : 0)
                    .append("\" order=\"").append(i + 1).append("\"/>");
        }
        b.append("</setup>");
        if (step != null && step.processingTotal > 0) {
            if (remain > 0) {
                remain--;
            } else {
                enter(current + 1);
            }
        }
        return b.toString();
    }

    boolean hasStep(String mainStatus) {
        for (Step s : steps) {
            if (s.mainStatus.equals(mainStatus)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes an answer for the current step: true and on to the next step when the category is the
     * current main status and the command one the step takes; false otherwise.
     */
    public synchronized boolean command(String category, String command, String parameter) {
        received.add(category + "," + command + "," + parameter);
        if (isComplete()) {
            return false;
        }
        Step step = steps.get(current);
        if (!step.mainStatus.equals(category) || !step.commands.contains(command)) {
            return false;
        }
        answers.put(category, command);
        enter(current + 1);
        return true;
    }
}

package tsx.luts;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Command line options shared by the tools: -headless, -ignoreErrors and -log FILE. Other
 * arguments go to parseArgument, which a subclass provides.
 */
public abstract class CmdLineOptions {
    public List<String> lut = new ArrayList<>();
    public boolean ignoreErrors = false;
    public boolean runHeadless = false;
    public String logFile = null;

    /**
     * Parses args from scratch. The first bad argument ends parsing with an
     * IllegalArgumentException; what was parsed before it is kept.
     */
    public void parseCommandline(String[] args) {
        lut = new ArrayList<>();
        ignoreErrors = false;
        runHeadless = false;
        logFile = null;
        for (int i = 0; args != null && i < args.length; i++) {
            String arg = args[i].trim();
            if (arg.isEmpty()) {
                continue;
            } else if (arg.equalsIgnoreCase("-headless")) {
                runHeadless = true;
            } else if (arg.equalsIgnoreCase("-ignoreErrors")) {
                ignoreErrors = true;
            } else if (arg.equalsIgnoreCase("-log")) {
                if (++i == args.length) {
                    throw new IllegalArgumentException("Option -log needs a file name");
                }
                logFile = args[i];
            } else if (arg.startsWith("-") || !parseArgument(arg)) {
                throw new IllegalArgumentException("Unknown option: " + arg);
            }
        }
    }

    /** Takes an argument that is no common option; false if it is not understood. */
    protected abstract boolean parseArgument(String arg);

    /** The arguments this tool takes besides the common options, one per line. */
    protected abstract String[] getUsageLines();

    /** The usage as HTML, for the options dialog. */
    public String printLocalUsage() {
        StringBuilder sb = new StringBuilder("<html>");
        for (String line : usage()) {
            sb.append(line.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("<br>");
        }
        return sb.append("</html>").toString();
    }

    public void printUsage(PrintStream out) {
        for (String line : usage()) {
            out.println(line);
        }
    }

    private List<String> usage() {
        List<String> lines = new ArrayList<>(List.of(getUsageLines()));
        lines.add("  -headless        run without windows or dialogs (implies -ignoreErrors)");
        lines.add("  -ignoreErrors    skip failing files instead of asking");
        lines.add("  -log FILE        name of the error log (default LutUpload_ErrorLog_<date>)");
        return lines;
    }
}

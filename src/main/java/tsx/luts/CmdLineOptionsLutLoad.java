/*
 * Accepts a non-option argument as a LUT upload only in the form FILE@HOST, kept whole for the
 * uploader.
 */
package tsx.luts;

/**
 * Options of the LUT uploader: each file to upload as FILE@HOST.
 */
public class CmdLineOptionsLutLoad extends CmdLineOptions {

    @Override
    protected boolean parseArgument(String arg) {
        int at = arg.indexOf('@');
        // The first '@' needs text before and after it: "@h" and "f@" are refused, while "a@b@c"
        // passes.
        if (at <= 0 || at == arg.length() - 1) {
            return false;
        }
        lut.add(arg);
        return true;
    }

    @Override
    protected String[] getUsageLines() {
        return new String[]{"Usage: LutUploader [options] FILE@HOST ...",
                "  FILE@HOST        LUT file (.tlut, .mzlut, .milut, .mflut, .flut) and the IP of the SIP of its rig"};
    }
}

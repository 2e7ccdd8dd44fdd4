/*
 * Supplies the value names for a value-list decoder. The static block builds the twenty-three
 * descriptions once, and every decoder instance passes them to the base class.
 */
package wellerix.udpdebug.decoders;

import java.util.ArrayList;
import java.util.List;

/**
 * Decoder for IP assist debug messages
 */
public class IpAssistDebugDecoder extends ValueListDebugDecoder {
    
    static final List<String> ipdescriptions;

    static {
        List<String> tmp = new ArrayList<String>();
        tmp.add("davg_abs.flt");
        tmp.add("davg_rel.flt");
        tmp.add("davg_spd.flt");
        tmp.add("davg_pos.flt");
        tmp.add("dnear_abs.flt");
        tmp.add("dnear_rel.flt");
        tmp.add("dfar_abs.flt");
        tmp.add("dfar_rel.flt");
        tmp.add("valid_range");
        tmp.add("valid_avg");
        tmp.add("wait_range");
        tmp.add("wait_avg");
        tmp.add("dnear_corr");
        tmp.add("dfar_corr");
        tmp.add("drange_timer");
        tmp.add("cvd");
        tmp.add("iax");
        tmp.add("focus");
        tmp.add("zoom");
        tmp.add("znear");
        tmp.add("zfar");
        tmp.add("dnear");
        tmp.add("dfar");
        // Position in this list is the field index in the message, so inserting or reordering
        // names changes which parsed value each name labels.
        ipdescriptions = tmp;
    }

    
    public IpAssistDebugDecoder() {
        super(ipdescriptions);
    }

}

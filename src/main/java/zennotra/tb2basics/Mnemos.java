/*
 * Gathers the short mnemonic strings as constants in one interface, so other classes can use them
 * by name or by implementing it. The interface declares no methods. Most values are three
 * lowercase letters and match the lowercase suffix of their constant name. The MET group is the
 * exception, with longer values. Each value in the interface is distinct, so any of them can serve
 * as a map key or switch label without clashing.
 */
package zennotra.tb2basics;

public interface Mnemos {
    /**
     * Interface fields are implicitly public static final, and these string literals are
     * compile-time constants inlined into the classes that use them. After changing a value, those
     * classes must be recompiled.
     */
    String MNEMO_DNM = "dnm";
    String MNEMO_SLC = "slc";

    String MNEMO_PBN = "pbn";
    String MNEMO_PBC = "pbc";
    String MNEMO_FMN = "fmn";
    String MNEMO_FMX = "fmx";
    String MNEMO_ZTH = "zth";
    String MNEMO_PTH = "pth";
    String MNEMO_PLX = "plx";
    String MNEMO_PLY = "ply";
    String MNEMO_BNO = "bno";
    String MNEMO_MCT = "mct";
    String MNEMO_MCP = "mcp";
    String MNEMO_MCH = "mch";
    String MNEMO_MCA = "mca";
    String MNEMO_MCB = "mcb";
    String MNEMO_MCC = "mcc";
    String MNEMO_MCL = "mcl";
    String MNEMO_MCD = "mcd";
    String MNEMO_MCS = "mcs";
    String MNEMO_MCE = "mce";
    String MNEMO_MCZ = "mcz";
    String MNEMO_PLA = "pla";
    String MNEMO_CPO = "cpo";
    String MNEMO_CPL = "cpl";
    String MNEMO_UPL = "upl";
    String MNEMO_MCM = "mcm";
    String MNEMO_RIG = "rig";
    String MNEMO_SSZ = "ssz";
    String MNEMO_MSY = "msy";
    String MNEMO_ZCM = "zcm";
    String MNEMO_ZCD = "zcd";
    String MNEMO_ZCS = "zcs";
    String MNEMO_ZCR = "zcr";
    String MNEMO_ZCI = "zci";
    String MNEMO_ZCT = "zct";
    String MNEMO_CZO = "czo";
    /**
     * Five triplets follow one shape, gm plus a letter, then g plus that letter with w, then with
     * e, for y, z, r, v and q; a new member of the set would follow the same pattern.
     */
    String MNEMO_GMY = "gmy";
    String MNEMO_GYW = "gyw";
    String MNEMO_GYE = "gye";
    String MNEMO_GMZ = "gmz";
    String MNEMO_GZW = "gzw";
    String MNEMO_GZE = "gze";
    String MNEMO_GMR = "gmr";
    String MNEMO_GRW = "grw";
    String MNEMO_GRE = "gre";
    String MNEMO_GMV = "gmv";
    String MNEMO_GVW = "gvw";
    String MNEMO_GVE = "gve";
    String MNEMO_GMQ = "gmq";
    String MNEMO_GQW = "gqw";
    String MNEMO_GQE = "gqe";
    String MNEMO_SZY = "szy";
    /**
     * These six groups pair a two-letter stem with the suffixes v, e and w, though not always in
     * the same order.
     */
    String MNEMO_CRV = "crv";
    String MNEMO_CRE = "cre";
    String MNEMO_CRW = "crw";
    String MNEMO_OYV = "oyv";
    String MNEMO_OYE = "oye";
    String MNEMO_OYW = "oyw";
    String MNEMO_OCV = "ocv";
    String MNEMO_OCE = "oce";
    String MNEMO_OCW = "ocw";
    String MNEMO_SYV = "syv";
    String MNEMO_SYE = "sye";
    String MNEMO_SYW = "syw";
    String MNEMO_SCV = "scv";
    String MNEMO_SCE = "sce";
    String MNEMO_SCW = "scw";
    String MNEMO_DNY = "dny";
    String MNEMO_DFY = "dfy";
    String MNEMO_DNR = "dnr";
    String MNEMO_DFR = "dfr";
    String MNEMO_DRW = "drw";
    String MNEMO_DRE = "dre";
    String MNEMO_DNC = "dnc";
    String MNEMO_DFC = "dfc";
    String MNEMO_DRC = "drc";
    String MNEMO_DPC = "dpc";
    String MNEMO_BAR = "bar";
    String MNEMO_RAC = "rac";
    String MNEMO_SZX = "szx";
    String MNEMO_DPM = "dpm";
    String MNEMO_PPC = "ppc";
    String MNEMO_SYS = "sys";
    String MNEMO_ERR = "err";
    String MNEMO_FMR = "fmr";
    String MNEMO_FMW = "fmw";
    String MNEMO_FME = "fme";
    String MNEMO_FAL = "fal";
    String MNEMO_CRL = "crl";
    String MNEMO_IVL = "ivl";
    String MNEMO_FAR = "far";
    String MNEMO_CRR = "crr";
    String MNEMO_IVR = "ivr";
    String MNEMO_SFT = "sft";
    String MNEMO_OSM = "osm";

    /**
     * Unlike the others, these two values contain a space and mixed case, and the first also has
     * square brackets and a question mark. They are only matched as whole strings. MNEMO_MET is
     * the bare three-letter form that both of them contain.
     */
    String MNEMO_MET_FIZAC = "[?met FIZAC]";
    String MNEMO_MET_FIZACbt = "met FIZACbt";
    String MNEMO_MET = "met";

    String MNEMO_GSM = "gsm";
    String MNEMO_GST = "gst";
    String MNEMO_GSC = "gsc";

    String MNEMO_LED = "led";
    String MNEMO_PHD = "phd";
    String MNEMO_AMB = "amb";
    String MNEMO_DIE = "die";
    String MNEMO_UPT = "upt";
    String MNEMO_VER = "ver";
    String MNEMO_VNR = "vnr";
    String MNEMO_SHM = "shm";
    String MNEMO_VCE = "vce";
    String MNEMO_DMX = "dmx";
    String MNEMO_OVL = "ovl";
    String MNEMO_OVA = "ova";
    String MNEMO_MDP = "mdp";
    String MNEMO_OVR = "ovr";
    String MNEMO_VLF = "vlf";
    String MNEMO_VLS = "vls";
    String MNEMO_ISW = "isw";
    String MNEMO_ACE = "ace";

    String MNEMO_RCU = "rcu";
    String MNEMO_RCD = "rcd";
    String MNEMO_GLL = "gll";
    String MNEMO_GLI = "gli";
    String MNEMO_GLE = "gle";
    String MNEMO_GLA = "gla";
    String MNEMO_GLB = "glb";
    String MNEMO_GLC = "glc";
    String MNEMO_GLS = "gls";
    String MNEMO_RLI = "rli";
    String MNEMO_LLI = "lli";
    String MNEMO_HPE = "hpe";
    String MNEMO_HPV = "hpv";
    String MNEMO_VPE = "vpe";
    String MNEMO_VPR = "vpr";


}

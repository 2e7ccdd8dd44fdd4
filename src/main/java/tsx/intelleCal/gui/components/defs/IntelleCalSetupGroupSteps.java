/*
 * Defines the ordered groups of setup steps and converts between them and IntelleCalState values.
 * Declaration order drives most of it: ordinals give neighbours, inclusive intervals and a
 * percentage progress. getNext and getPrevious give the same neighbours through explicit cases.
 * getICalStateForStep and getStepForICalState map steps to states and back. No state is kept, so
 * every method is a pure lookup.
 */
package tsx.intelleCal.gui.components.defs;

import java.util.ArrayList;
import java.util.List;

/**
 * - all IntelleCal alignment/calibration groups of steps that have to be
 * passed through to complete the IntelleCal setup
 */
public enum IntelleCalSetupGroupSteps {
    // The order is important here as the ordinals are used for step intervals,
    // neighbouring steps and the setup progress
    Connected, MaxZoom, BackFI, ForeFI, ForeMaxZoom, ForeMinZoom;
    
    /**
     * Hard-coded successor in declaration order; ForeMinZoom has none and gets null, unlike
     * getNextStep which stays on the last step.
     */
    public IntelleCalSetupGroupSteps getNext(){
        switch (this) {
            case Connected:
                return MaxZoom;
            case MaxZoom:
                return BackFI;
            case BackFI:
                return ForeFI;
            case ForeFI:
                return ForeMaxZoom;
            case ForeMaxZoom:
                return ForeMinZoom;
            default:
                return null;
        }
    }
    
    /**
     * Hard-coded predecessor; Connected gets null, whereas getPrevStep hands back Connected again.
     */
    public IntelleCalSetupGroupSteps getPrevious(){
        switch (this) {
            case MaxZoom:
                return Connected;
            case BackFI:
                return MaxZoom;
            case ForeFI:
                return BackFI;
            case ForeMaxZoom:
                return ForeFI;
            case ForeMinZoom:
                return ForeMaxZoom;
            default:
                return null;
        }
    }
    
    public static enum SetupStepState { Todo, Done, DoneExpert, DoneUser, Calibrating }
    
    /**
     * Every current step has its own case, so no constant reaches the ICS_UNDEFINED default, and a
     * null step throws NullPointerException from the switch. Connected maps to ICS_DISCONNECTED,
     * but getStepForICalState does not map that state back.
     */
    public static IntelleCalState getICalStateForStep(IntelleCalSetupGroupSteps step){
        switch (step) {
            case Connected:
                return IntelleCalState.ICS_DISCONNECTED;
            case MaxZoom:
                return IntelleCalState.ICS_DEFINE_MAX_ZOOM;
            case BackFI:
                return IntelleCalState.ICS_DEFINE_BACKGROUND;
            case ForeFI:
                return IntelleCalState.ICS_DEFINE_FOREGROUND;
            case ForeMaxZoom:
                return IntelleCalState.ICS_DEFINE_ROI_AT_MAX_ZOOM;
            case ForeMinZoom:
                return IntelleCalState.ICS_DEFINE_ROI_AT_MIN_ZOOM;
            default:
                return IntelleCalState.ICS_UNDEFINED;
        }
    }
    
    /**
     * Reverse of getICalStateForStep for the define states; ICS_SETUP_COMPLETE also yields
     * ForeMinZoom, and every other state, ICS_DISCONNECTED included, falls through to null.
     */
    public static IntelleCalSetupGroupSteps getStepForICalState(IntelleCalState ics){
        switch (ics) {
            case ICS_DEFINE_MAX_ZOOM:
                return MaxZoom;
            case ICS_DEFINE_BACKGROUND:
                return BackFI;
            case ICS_DEFINE_FOREGROUND:
                return ForeFI;
            case ICS_DEFINE_ROI_AT_MAX_ZOOM:
                return ForeMaxZoom;
            case ICS_DEFINE_ROI_AT_MIN_ZOOM:
                return ForeMinZoom;
            case ICS_SETUP_COMPLETE:
                return ForeMinZoom;            
        }
        return null;
    }
    
    // returns 0 if the state doesn't belong to a setup step
    public static int getSetupProgressForICalState(IntelleCalState ics){
        // Integer division happens first: 100/6 is 16, minus 1 gives 15, so pps is 15 and the
        // round has nothing to round; MaxZoom then gives 15, BackFI 30, ForeFI 45 and ForeMaxZoom
        // 60.
        final int pps = Math.round(100/values().length - 1);
        switch (ics) {
            case ICS_DEFINE_MAX_ZOOM:
                return pps* MaxZoom.ordinal();
            case ICS_DEFINE_BACKGROUND:
                return pps* BackFI.ordinal();
            case ICS_DEFINE_FOREGROUND:
                return pps* ForeFI.ordinal();
            case ICS_DEFINE_ROI_AT_MAX_ZOOM:
                return pps* ForeMaxZoom.ordinal();
            // The last define state and setup completion both report the full 100 instead of pps
            // times an ordinal.
            case ICS_DEFINE_ROI_AT_MIN_ZOOM:
            case ICS_SETUP_COMPLETE:
                return 100;
        }
        return 0;
    }
    
    // get all steps between step1 and step2, both included, in declaration order
    public static List<IntelleCalSetupGroupSteps> getStepInterval(
            final IntelleCalSetupGroupSteps step1,
            final IntelleCalSetupGroupSteps step2){
        final List<IntelleCalSetupGroupSteps> list = new ArrayList<>();
        // Equal ends give a one-element list; a null step1 throws NullPointerException at this
        // call.
        if (step1.equals(step2)){
            list.add(step1);
            return list;
        }
        IntelleCalSetupGroupSteps[] steps = IntelleCalSetupGroupSteps.values();
        IntelleCalSetupGroupSteps max = null, min= null;
        // Sort the two ends by ordinal so callers may pass them in either order, e.g. (ForeFI,
        // MaxZoom) yields [MaxZoom, BackFI, ForeFI].
        if (step1.ordinal() > step2.ordinal()){
            max = step1;
            min = step2;
        }
        else {
            max = step2;
            min = step1;
        }
        // Walking values() keeps the result in declaration order whatever the argument order was.
        for (IntelleCalSetupGroupSteps s : steps)
            if (max.ordinal() >= s.ordinal() && min.ordinal() <= s.ordinal())
                list.add(s);
        return list;
    }
    
    /**
     * Ordinal-based successor that clamps at the end: for ForeMinZoom no constant has ordinal 6,
     * so the loop finds nothing.
     */
    public static IntelleCalSetupGroupSteps getNextStep(final IntelleCalSetupGroupSteps current){
        final IntelleCalSetupGroupSteps[] steps = IntelleCalSetupGroupSteps.values();
        for (IntelleCalSetupGroupSteps s : steps)
            if (current.ordinal()+1 == s.ordinal())
                return s;
        return steps[steps.length-1]; // return last element if unable to find an adjacent element
    }
    
    /**
     * Clamping predecessor: for Connected the loop looks for ordinal -1, finds none and falls to
     * the first element, Connected itself.
     */
    public static IntelleCalSetupGroupSteps getPrevStep(final IntelleCalSetupGroupSteps current){
        final IntelleCalSetupGroupSteps[] steps = IntelleCalSetupGroupSteps.values();
        for (IntelleCalSetupGroupSteps s : steps)
            if (current.ordinal()-1 == s.ordinal())
                return s;
        return steps[0]; // return first element if unable to find an adjacent element
    }
}

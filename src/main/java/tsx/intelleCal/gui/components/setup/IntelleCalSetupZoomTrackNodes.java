/*
 * Shows the zoom tracking node count in a spinner and keeps it in step with one device parameter
 * over the command port. User changes to the spinner are sent as Set commands. propertyChange
 * writes reported values back into the spinner with setByUser cleared, so they are not sent again.
 * getTrackingSpinner exposes the spinner, so IntelleCalSetupZoomMatchNodes can mirror its value
 * while its own checkbox is clear.
 */
package tsx.intelleCal.gui.components.setup;

import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleCal;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import tsx.intelleCal.gui.components.IntelleCalComponent;
import tsx.intelleCal.gui.components.defs.IntelleCalSetupGroupSteps;
import tsx.intelleCal.gui.helpers.CmdSpinnerEditor;
import tsx.intelleCal.gui.helpers.CmdSpinnerModel;
import tsx.intelleCal.gui.helpers.ValueModeDec;
import tsx.intelleCal.gui.window.IntelleCalContentPane;

public class IntelleCalSetupZoomTrackNodes extends IntelleCalComponent
{
    /**
     * The only parameter this component reads, writes and watches.
     */
    private static final String ZoomTrackingNodes = CmdPortKnownCmdKeysIntelleCal.PnTrackingNodes.key();

    /** Creates new form IntelleCalSetupZoomTrackNodes */
    public IntelleCalSetupZoomTrackNodes()
    {
        super( IntelleCalComponent.IntelleCalComponentMode.Label, null, "Zoom tracking nodes", null );
        // initComponents must run before init, because init attaches a listener to the
        // valueSpinner that initComponents creates.
        initComponents();
        init();
    }

    private void init()
    {
        valueSpinner.getModel().addChangeListener( new ChangeListener()
        {
            @Override
            public void stateChanged( ChangeEvent e )
            {
                // With no device info there is no handler to write to or send through.
                if( cmdPortDeviceInfo == null )
                    return;
                if( guimode.equals( IntelleCalContentPane.GuiMode.ViewerMode ) )
                    return;
                // False while propertyChange applies a device value, so device updates are not
                // sent back to the device.
                if( setByUser.get() )
                {
                    // The cached entry is overwritten with -1 before the Set goes out; the count
                    // is sent as a whole number, e.g. 6.0 is sent as "6".
                    cmdPortDeviceInfo.getHandler().getValueMap().put( ZoomTrackingNodes, "-1" );
                    int val = ((CmdSpinnerModel) valueSpinner.getModel()).getIntegerValue();
                    sendCmd( CmdPortCmdType.Set, ZoomTrackingNodes, String.valueOf( val ) );
                }
            }
        } );

        applyExpertMode();
    }

    @Override
    protected final List<String> getKnownCmdKeys()
    {
        // A new list on each call, holding the single key.
        List<String> tmp = new ArrayList<String>();
        tmp.add( ZoomTrackingNodes );
        return tmp;
    }

    @Override
    protected void addWatchesToHandler()
    {
        sendCmd( CmdPortCmdType.WatchAddParam, ZoomTrackingNodes, null );
    }

    @Override
    protected void addTriggersToHandler()
    {
    }

    @Override
    protected void removeWatchesFromHandler()
    {
        sendCmd( CmdPortCmdType.WatchDelete, ZoomTrackingNodes, null );
    }

    @Override
    protected void applyCmdPortDeviceInfo()
    {
        // Passes the spinner's current value as the default for getDoubleVal, for when the map
        // holds no count for the key.
        valueSpinner.setValue( cmdPortDeviceInfo.getHandler().getValueMap().getDoubleVal( ZoomTrackingNodes, ((CmdSpinnerModel) valueSpinner.getModel()).getDoubleValue() ) );
    }

    @Override
    protected void applyOperatorMode( boolean inOpMode )
    {
    }

    @Override
    public void applyLock( String lockName )
    {
    }

    @Override
    public void applyState( IntelleCalSetupGroupSteps.SetupStepState state )
    {
    }

    @Override
    public void enableInnerComps( boolean enable )
    {
    }

    @Override
    public void enableComponent( boolean enable )
    {
    }

    @Override
    public void applyDisconnect()
    {
    }

    @Override
    public void quit()
    {
        super.quit();
    }

    @Override
    public void propertyChange( PropertyChangeEvent evt )
    {
        // Cleared for the whole method and set again on each return path, so the value listener
        // treats the update as coming from the device.
        setByUser.set( false );
        String least = ((CmdSpinnerModel) valueSpinner.getModel()).getStringValue();
        // Looks up whatever property name the event carries, with the current spinner value as the
        // fallback.
        String tmp = cmdPortDeviceInfo.getHandler().getValueMap().getStringVal( evt.getPropertyName(), least );
        ValueModeDec vm = cleanValueMode( "Zoom tracking nodes", tmp, least );
        if( vm.val.isEmpty() )
        {
            setByUser.set( true );
            return;
        }
        try
        {
            // Integer.valueOf accepts only whole numbers: "4" gives 4.0, while "4.5" throws and is
            // only logged. Zero and negative counts are skipped.
            double val = Integer.valueOf( vm.val ).intValue();
            if( val > 0.0d )
            {
                valueSpinner.setValue( val );
            }
        }
        catch( NumberFormatException ex )
        {
            System.err.println( "Unable to decode number of Zoom tracking nodes" );
        }
        setByUser.set( true );
    }

    @Override
    public void applyExpertMode()
    {
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        valueSpinner = new javax.swing.JSpinner();

        setMinimumSize(new java.awt.Dimension(80, 18));
        setOpaque(false);
        setLayout(new java.awt.GridBagLayout());

        valueSpinner.setModel(new CmdSpinnerModel( 0d , 0d , 65535d , 1d ));
        valueSpinner.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(255, 255, 255), 1, true));
        valueSpinner.setEditor(new CmdSpinnerEditor( valueSpinner, false ));
        valueSpinner.setMinimumSize(new java.awt.Dimension(25, 18));
        valueSpinner.setPreferredSize(new java.awt.Dimension(250, 18));
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        add(valueSpinner, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JSpinner valueSpinner;
    // End of variables declaration//GEN-END:variables

    public JSpinner getTrackingSpinner()
    {
        // Returns the live spinner, so callers can attach listeners to its model, as
        // IntelleCalSetupZoomMatchNodes.setTrackingSpinner does.
        return valueSpinner;
    }
}

/*
 * Shows a zoom-matching node count in a spinner under a checkbox. It keeps both in step with two
 * device parameters over the command port: the node count, and whether the standalone count is
 * active. User edits to the spinner or checkbox go out as Set commands. propertyChange applies the
 * values the handler reports, with setByUser cleared so those updates are not sent back. When the
 * checkbox is clear and setTrackingSpinner has been called, the spinner copies the tracking
 * spinner's value and its value listener sends nothing.
 */
package tsx.intelleCal.gui.components.setup;

import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleCal;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import tsx.intelleCal.gui.components.IntelleCalComponent;
import tsx.intelleCal.gui.components.defs.IntelleCalSetupGroupSteps;
import tsx.intelleCal.gui.helpers.CmdSpinnerEditor;
import tsx.intelleCal.gui.helpers.CmdSpinnerModel;
import tsx.intelleCal.gui.helpers.ValueModeDec;
import tsx.intelleCal.gui.window.IntelleCalContentPane;

public class IntelleCalSetupZoomMatchNodes extends IntelleCalComponent
{
    private static final String StandaloneZoomMatchNodes = CmdPortKnownCmdKeysIntelleCal.PnStandaloneZoomNodes.key();
    private static final String StandaloneZoomMatchNodesActive = CmdPortKnownCmdKeysIntelleCal.PnInStandaloneZoomMode.key();
    /**
     * Spinner of the tracking-nodes component; null until setTrackingSpinner is called, and while
     * null the checkbox state does not stop spinner changes from being sent.
     */
    private JSpinner trackingSpinner;

    /** Creates new form IntelleCalSetupZoomMatchNodes */
    public IntelleCalSetupZoomMatchNodes()
    {
        super( IntelleCalComponent.IntelleCalComponentMode.CheckBox, null, "Standalone Zoom matching", null );
        // initComponents must run before init, because init attaches listeners to the valueSpinner
        // that initComponents creates.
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
                // With the checkbox clear, the spinner only mirrors the tracking spinner, so its
                // changes must not be sent as a standalone count.
                if( !getBorderBtn().isSelected() &&
                    trackingSpinner != null )
                {
                    return;
                }
                // False while propertyChange applies a device value, which keeps device updates
                // from echoing back as Set commands.
                if( setByUser.get() )
                {
                    // The cached entry is overwritten with -1 before the Set goes out, so the map
                    // no longer holds the old count; the spinner value is sent as a whole number,
                    // e.g. 12.0 is sent as "12".
                    cmdPortDeviceInfo.getHandler().getValueMap().put( StandaloneZoomMatchNodes, "-1" );
                    int val = ((CmdSpinnerModel) valueSpinner.getModel()).getIntegerValue();
                    sendCmd( CmdPortCmdType.Set, StandaloneZoomMatchNodes, String.valueOf( val ) );
                }
            }
        } );
        AbstractButton chkBox = getBorderBtn();
        if( chkBox != null )
        {
            chkBox.setToolTipText( "<html><b>Unselected:</b><blockquote>The number of Zoom Match nodes will be the same as Zoom Tracking.</blockquote>" +
                                   "<b>Selected:</b><blockquote>Define an independent number of nodes for Zoom Matching.</blockquote></html>" );
            chkBox.addActionListener( new ActionListener()
            {
                @Override
                public void actionPerformed( ActionEvent e )
                {
                    if( setByUser.get() )
                    {
                        // Sends "TRUE" or "FALSE"; propertyChange reads the value back with
                        // Boolean.valueOf, which ignores case.
                        sendCmd( CmdPortCmdType.Set, StandaloneZoomMatchNodesActive, String.valueOf( chkBox.isSelected() ).toUpperCase() );
                    }
                }
            } );
        }

        applyExpertMode();
    }

    @Override
    protected final List<String> getKnownCmdKeys()
    {
        // A new list is built on each call, holding both keys that the watch methods register and
        // remove as a pair.
        List<String> tmp = new ArrayList<String>();
        tmp.add( StandaloneZoomMatchNodes );
        tmp.add( StandaloneZoomMatchNodesActive );
        return tmp;
    }

    @Override
    protected void addWatchesToHandler()
    {
        sendCmd( CmdPortCmdType.WatchAddParam, StandaloneZoomMatchNodes, null );
        sendCmd( CmdPortCmdType.WatchAddParam, StandaloneZoomMatchNodesActive, null );
    }

    @Override
    protected void addTriggersToHandler()
    {
    }

    @Override
    protected void removeWatchesFromHandler()
    {
        sendCmd( CmdPortCmdType.WatchDelete, StandaloneZoomMatchNodes, null );
        sendCmd( CmdPortCmdType.WatchDelete, StandaloneZoomMatchNodesActive, null );
    }

    @Override
    protected void applyCmdPortDeviceInfo()
    {
        // Passes the spinner's current value as the default for getDoubleVal, for when the map
        // holds no count for the key.
        valueSpinner.setValue( cmdPortDeviceInfo.getHandler().getValueMap().getDoubleVal( StandaloneZoomMatchNodes, ((CmdSpinnerModel) valueSpinner.getModel()).getDoubleValue() ) );
    }

    @Override
    public void applyState( IntelleCalSetupGroupSteps.SetupStepState state )
    {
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
    public void enableInnerComps( boolean enable )
    {
        // Disabling copies the tracking count in first, so the disabled spinner shows the count
        // actually in use; enabling keeps whatever value is shown.
        if( !enable &&
            trackingSpinner != null )
        {
            valueSpinner.setValue( trackingSpinner.getValue() );
        }
        valueSpinner.setEnabled( enable );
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
        // Cleared for the whole method and set again on each return path, so the listeners treat
        // the changes below as device updates and send nothing.
        setByUser.set( false );
        if( evt.getPropertyName().equalsIgnoreCase( StandaloneZoomMatchNodes ) )
        {
            // The current spinner value is the fallback when the map has no entry; an empty result
            // from cleanValueMode means there is nothing to apply.
            String least = ((CmdSpinnerModel) valueSpinner.getModel()).getStringValue();
            String tmp = cmdPortDeviceInfo.getHandler().getValueMap().getStringVal( evt.getPropertyName(), least );
            ValueModeDec vm = cleanValueMode( "Zoom matching nodes", tmp, least );
            if( vm.val.isEmpty() )
            {
                setByUser.set( true );
                return;
            }
            try
            {
                // Integer.valueOf accepts only whole numbers: "8" gives 8.0, while "8.0" throws
                // and is only logged. Zero and negative counts are skipped, leaving the spinner as
                // it was.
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
        }
        else if( evt.getPropertyName().equalsIgnoreCase( StandaloneZoomMatchNodesActive ) )
        {
            // The checkbox's present state, as "true" or "false", serves as the fallback when the
            // map has no entry.
            String least = String.valueOf( getBorderBtn().isSelected() );
            String tmp = cmdPortDeviceInfo.getHandler().getValueMap().getStringVal( evt.getPropertyName(), least );
            ValueModeDec vm = cleanValueMode( "Zoom matching nodes active", tmp, least );
            if( vm.val.isEmpty() )
            {
                setByUser.set( true );
                return;
            }
            // Boolean.valueOf yields true only for "true" in any case; any other text clears the
            // checkbox.
            boolean sel = Boolean.valueOf( vm.val );
            getBorderBtn().setSelected( sel );
            // Clearing the checkbox here also sets the spinner back to the tracking count through
            // enableInnerComps.
            enableInnerComps( getBorderBtn().isSelected() );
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
        setLayout(new java.awt.GridBagLayout());

        valueSpinner.setModel(new CmdSpinnerModel(0d,0d,65535d,1d));
        valueSpinner.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(255, 255, 255), 1, true));
        valueSpinner.setEditor(new CmdSpinnerEditor( valueSpinner , false));
        // Starts disabled; in this class only enableInnerComps changes its enabled state.
        valueSpinner.setEnabled(false);
        valueSpinner.setMinimumSize(new java.awt.Dimension(25, 18));
        valueSpinner.setPreferredSize(new java.awt.Dimension(250, 18));
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        add(valueSpinner, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Every later change to the tracking spinner's model is copied into this spinner while the
     * checkbox is clear. The copy passes through this spinner's value listener, which returns
     * early in that state, so nothing is sent.
     */
    public void setTrackingSpinner( JSpinner ts )
    {
        trackingSpinner = ts;
        ((CmdSpinnerModel)trackingSpinner.getModel() ).addChangeListener( new ChangeListener()
        {
            @Override
            public void stateChanged( ChangeEvent e )
            {
                // Follow the tracking node count while no independent count is selected
                if( !getBorderBtn().isSelected() &&
                    trackingSpinner != null )
                {
                    valueSpinner.setValue( trackingSpinner.getValue() );
                    return;
                }
            }
        } );
    }


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JSpinner valueSpinner;
    // End of variables declaration//GEN-END:variables

}

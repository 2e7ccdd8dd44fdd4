/*
 * Holds the wizard on this page until the setup data reports a connection and a value has arrived
 * on the "upt" model. `enter` registers this object as a connection listener, attaches
 * `uptListener` to the model, asks the data to connect and then evaluates the current state.
 * Connection callbacks and model value changes both go through `applyConnectionState`, which sets
 * the Next button and shows the state name. `leave` and `cancel` both detach the two listeners,
 * and only `leave` also calls `rememberSettingsForLater`.
 */
package seltevan.steps;

import com.j3d.comm.connection.Connectable;
import com.j3d.comm.connection.ConnectionListener;
import com.j3d.comm.connection.ConnectionState;
import com.j3d.model.Model;
import com.j3d.model.ModelListener;
import com.j3d.wizard.Wizard;
import com.j3d.wizard.WizardStep;

import seltevan.SelteVanSetupData;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class ConnectionStep extends JPanel implements WizardStep, ConnectionListener
{
    //<editor-fold defaultstate="collapsed" desc="shared fields">
    private Wizard wizard;
    private final SelteVanSetupData data;
    /**
     * Looked up once at construction, so `connectModels` and `disconnectModels` add and remove the
     * listener on the same model instance.
     */
    final Model uptime;
    /**
     * True once any "upt" value has arrived since the latest `enter`; together with the connection
     * state it gates the Next button.
     */
    boolean uptimeReceived = false;
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="GUI fields">
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="ctor">
    public ConnectionStep(SelteVanSetupData data)
    {
        this.data = data;
        this.uptime = data.getModel("upt");
        initComponents();
    }
    //</editor-fold>
    
    
    private void initComponents()
    {
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();

        jLabel1.setText("test1");

        jLabel2.setText("jLabel2");

        jLabel3.setText("jLabel3");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap(203, Short.MAX_VALUE)
                    .addComponent(jLabel2)
                    .addGap(163, 163, 163))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                    .addGap(83, 83, 83)
                    .addComponent(jLabel3)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabel1)
                    .addGap(133, 133, 133))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGap(120, 120, 120)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel1)
                        .addComponent(jLabel3))
                    .addGap(54, 54, 54)
                    .addComponent(jLabel2)
                    .addContainerGap(98, Short.MAX_VALUE))
        );
    }

    //<editor-fold defaultstate="collapsed" desc="WizardStep implementation">
    @Override
    public void enter()
    {
        jLabel2.setText("entered");
        wizard.setPreviousEnabled(false);
        // Next starts disabled and is only turned on later by `applyConnectionState`.
        wizard.setNextEnabled(false);
        wizard.setCancelEnabled(true);
        // Reset on every entry so a value received during an earlier visit cannot unlock Next.
        uptimeReceived = false;
        
        // The listener is registered before `connect` so that state changes raised while
        // connecting reach this step. The direct `applyConnectionState` call afterwards sets the
        // buttons and label from whatever state is current, even if no callback arrives.
        data.addConnectionListener(this);
        connectModels();
        data.connect();
        applyConnectionState();
    }

    @Override
    public void leave()
    {
        jLabel2.setText("left");
        disconnectModels();
        data.removeConnectionListener(this);
        // Settings are remembered only on a normal `leave`; `cancel` skips this call.
        data.rememberSettingsForLater();
    }

    @Override
    public void cancel()
    {
        jLabel2.setText("canceled");
        // Detaches both listeners, as leave does.
        disconnectModels();
        data.removeConnectionListener(this);
    }

    @Override
    public void setWizard(Wizard wizard)
    {
        this.wizard = wizard;
    }
    //</editor-fold>

    
    //<editor-fold defaultstate="collapsed" desc="uptime">
    private final ModelListener uptListener = new ModelListener()
    {
        // Shows the new value, marks that a value arrived and re-evaluates, so a value arriving
        // after the connection is up can enable Next.
        @Override
        public void valueChanged(Model source)
        {
            jLabel3.setText(String.valueOf(source.getValue()));
            uptimeReceived = true;
            applyConnectionState();
        }
    };

    private void connectModels()
    {
        uptime.addListener(uptListener);
    }
    
    private void disconnectModels()
    {
        uptime.removeListener(uptListener);
    }
    //</editor-fold>
    
    
    private void applyConnectionState()
    {
        // Next needs both conditions. For example, if the state is CONNECTED but no "upt" value
        // has come yet, Next stays off; the first `valueChanged` sets the flag and this method
        // then enables it.
        ConnectionState state = data.getConnectionState();
        wizard.setNextEnabled(state == ConnectionState.CONNECTED && uptimeReceived);
        jLabel2.setText(state.name());
    }
    @Override
    public void connectionStateChanged(Connectable source, ConnectionState state)
    {
        // Ignores both arguments and re-reads the state from the data, so every update takes the
        // same path as `enter`.
        applyConnectionState();
    }
}

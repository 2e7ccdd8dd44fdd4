/*
 * Final wizard page for an aborted run. When entered, it shows a red status message, turns off the
 * Previous, Next and Cancel buttons so the user cannot move from this page, and disconnects the
 * shared setup data. `setWizard` must be called before `enter`, because `enter` uses the stored
 * wizard reference. `leave` and `cancel` only change the status label.
 */
package seltevan.steps;

import com.j3d.wizard.Wizard;
import com.j3d.wizard.WizardStep;

import seltevan.SelteVanSetupData;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class AbortStep extends JPanel implements WizardStep
{
    //<editor-fold defaultstate="collapsed" desc="shared field">
    private Wizard wizard;
    /**
     * Setup data shared with the other steps; this page only ever calls `disconnect` on it.
     */
    private final SelteVanSetupData data;
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="GUI fields">
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="ctor">
    public AbortStep(SelteVanSetupData data)
    {
        this.data = data;
        initComponents();
    }
    //</editor-fold>
 
    //<editor-fold defaultstate="collapsed" desc="generated s**t">
    private void initComponents()
    {
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();

        jLabel1.setText("test1");

        // Font style 0 is plain at size 24, and the RGB triple (255, 51, 51) gives a red
        // foreground for the abort message.
        jLabel2.setFont(new java.awt.Font("Tahoma", 0, 24));
        jLabel2.setForeground(new java.awt.Color(255, 51, 51));
        jLabel2.setText("jLabel2");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // The leading container gap prefers 242 but may stretch to `Short.MAX_VALUE`, so extra
        // width goes left of `jLabel1` and keeps it 133 pixels from the right edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap(242, Short.MAX_VALUE)
                    .addComponent(jLabel1)
                    .addGap(133, 133, 133))
                .addGroup(layout.createSequentialGroup()
                    .addGap(78, 78, 78)
                    .addComponent(jLabel2)
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGap(80, 80, 80)
                    .addComponent(jLabel2)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(jLabel1)
                    .addContainerGap(166, Short.MAX_VALUE))
        );
    }
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="WizardStep implementation">
    @Override
    public void enter()
    {
        jLabel2.setText("Aborted Wizard");
        // All three buttons are disabled, which leaves no wizard navigation out of this page.
        wizard.setPreviousEnabled(false);
        wizard.setNextEnabled(false);
        wizard.setCancelEnabled(false);
        data.disconnect();
    }

    @Override
    public void leave()
    {
        jLabel2.setText("left");
    }

    @Override
    public void cancel()
    {
        jLabel2.setText("canceled");
    }

    @Override
    public void setWizard(Wizard wizard)
    {
        this.wizard = wizard;
    }
    //</editor-fold>
}

/*
 * Parameter page that hands connected Swing components their models from the shared setup data.
 * The constructor builds the components, then gives a spinner, two labels, a rail control and a
 * checkbox models looked up by inline keys, and six position labels models looked up by
 * `SelteVanSetupData` constants. The position labels sit in a two-column grid next to caption
 * labels, and a `GroupLayout` places everything else. Unlike the connection step, this page adds
 * no listeners and no connection handling. `enter` enables all three wizard buttons, while `leave`
 * and `cancel` only rewrite the status label.
 */
package seltevan.steps;

import com.j3d.wizard.Wizard;
import com.j3d.wizard.WizardStep;

import seltevan.SelteVanSetupData;

import java.awt.GridLayout;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;

public class ParametersStep extends JPanel implements WizardStep
{
    //<editor-fold defaultstate="collapsed" desc="shared fields">
    private Wizard wizard;
    private final SelteVanSetupData data;
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="GUI fields">
    private com.j3d.gui.connectedcomponents.ConnectedCheckbox connectedCheckbox1;
    private com.j3d.gui.connectedcomponents.ConnectedLabel connectedLabel1;
    private com.j3d.gui.connectedcomponents.ConnectedLabel connectedLabel2;
    private com.j3d.gui.connectedcomponents.ConnectedRailControl connectedRailControl1;
    private com.j3d.gui.connectedcomponents.ConnectedSpinner connectedSpinner1;
    /**
     * Six position value labels; `initComponents` pairs each one in `jPanel1` with a caption label
     * from `jLabel3` to `jLabel8`.
     */
    private com.j3d.gui.connectedcomponents.ConnectedLabel cvdLabel;
    private com.j3d.gui.connectedcomponents.ConnectedLabel focusLabel;
    private com.j3d.gui.connectedcomponents.ConnectedLabel iaxLabel;
    private com.j3d.gui.connectedcomponents.ConnectedLabel iris1Label;
    private com.j3d.gui.connectedcomponents.ConnectedLabel iris2Label;
    /**
     * `jLabel2` is the status label that `enter`, `leave` and `cancel` overwrite; `jLabel1` keeps
     * its initial text.
     */
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JPanel jPanel1;
    private com.j3d.gui.connectedcomponents.ConnectedLabel zoomLabel;
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="ctor">
    public ParametersStep(SelteVanSetupData data)
    {
        this.data = data;
        // Must run before the `setConnectedModel` calls below, since every component field is null
        // until `initComponents` creates it.
        initComponents();
        
        // Each component gets its model from `data.getModel` under the key shown; any key change
        // has to match the key the setup data uses for that model.
        connectedSpinner1.setConnectedModel(data.getModel("mdp"));
        connectedLabel1.setConnectedModel(data.getModel("rli"));
        connectedLabel2.setConnectedModel(data.getModel("lli"));
        connectedRailControl1.setConnectedModel(data.getModel("vpr"));
        connectedCheckbox1.setConnectedModel(data.getModel("vpe"));
        // The position labels take their keys from SelteVanSetupData constants rather than
        // inline strings.
        focusLabel.setConnectedModel(data.getModel(SelteVanSetupData.FOCUS_POSITION));
        iris1Label.setConnectedModel(data.getModel(SelteVanSetupData.IRIS1_POSITION));
        iris2Label.setConnectedModel(data.getModel(SelteVanSetupData.IRIS2_POSITION));
        zoomLabel.setConnectedModel(data.getModel(SelteVanSetupData.ZOOM_POSITION));
        cvdLabel.setConnectedModel(data.getModel(SelteVanSetupData.CVD_POSITION));
        iaxLabel.setConnectedModel(data.getModel(SelteVanSetupData.IAX_POSITION));
    }
    //</editor-fold>
    
    
    private void initComponents()
    {
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        // Creation order here has no effect on placement, which comes only from the grid add order
        // and the `GroupLayout` groups below.
        connectedSpinner1 = new com.j3d.gui.connectedcomponents.ConnectedSpinner();
        connectedLabel1 = new com.j3d.gui.connectedcomponents.ConnectedLabel();
        connectedLabel2 = new com.j3d.gui.connectedcomponents.ConnectedLabel();
        connectedRailControl1 = new com.j3d.gui.connectedcomponents.ConnectedRailControl();
        connectedCheckbox1 = new com.j3d.gui.connectedcomponents.ConnectedCheckbox();
        jPanel1 = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        focusLabel = new com.j3d.gui.connectedcomponents.ConnectedLabel();
        jLabel4 = new javax.swing.JLabel();
        iris1Label = new com.j3d.gui.connectedcomponents.ConnectedLabel();
        jLabel5 = new javax.swing.JLabel();
        iris2Label = new com.j3d.gui.connectedcomponents.ConnectedLabel();
        jLabel6 = new javax.swing.JLabel();
        zoomLabel = new com.j3d.gui.connectedcomponents.ConnectedLabel();
        jLabel7 = new javax.swing.JLabel();
        iaxLabel = new com.j3d.gui.connectedcomponents.ConnectedLabel();
        jLabel8 = new javax.swing.JLabel();
        cvdLabel = new com.j3d.gui.connectedcomponents.ConnectedLabel();

        jLabel1.setText("test1");

        jLabel2.setText("jLabel2");

        // A no-argument `SpinnerNumberModel` starts at 0 with no bounds and a step of 1; the
        // constructor then gives the spinner its connected model.
        connectedSpinner1.setModel(new SpinnerNumberModel());

        connectedLabel1.setText("connectedLabel1");

        connectedLabel2.setText("connectedLabel1");

        // The rail covers -128 to 128 in steps of 1.0, with a shown sub range of -64 to 64 inside
        // it, an info caption and no slider.
        connectedRailControl1.setInfo("Preshift");
        connectedRailControl1.setMax(128);
        connectedRailControl1.setMin(-128);
        connectedRailControl1.setShowSubRange(true);
        connectedRailControl1.setShowinfo(true);
        connectedRailControl1.setStepSize(1.0);
        connectedRailControl1.setSubRangeMax(64);
        connectedRailControl1.setSubRangeMin(-64);
        connectedRailControl1.setUseSlider(false);

        // Zero rows lets the grid add rows as needed while keeping two columns, so the twelve
        // components added below form six rows. Each caption is added just before its value label,
        // so the add order sets the pairs: jLabel3 with focusLabel, jLabel4 with iris1Label, and
        // so on down to jLabel8 with cvdLabel. Reordering any add breaks the pairing.
        jPanel1.setLayout(new GridLayout(0, 2));

        jLabel3.setText("jLabel3");
        jPanel1.add(jLabel3);

        focusLabel.setText("connectedLabel1");
        jPanel1.add(focusLabel);

        jLabel4.setText("jLabel3");
        jPanel1.add(jLabel4);

        iris1Label.setText("connectedLabel1");
        jPanel1.add(iris1Label);

        jLabel5.setText("jLabel3");
        jPanel1.add(jLabel5);

        iris2Label.setText("connectedLabel1");
        jPanel1.add(iris2Label);

        jLabel6.setText("jLabel3");
        jPanel1.add(jLabel6);

        zoomLabel.setText("connectedLabel1");
        jPanel1.add(zoomLabel);

        jLabel7.setText("jLabel3");
        jPanel1.add(jLabel7);

        // iaxLabel is added before cvdLabel, although the constructor sets their models in the
        // opposite order; the grid rows follow this add order.
        iaxLabel.setText("connectedLabel1");
        jPanel1.add(iaxLabel);

        jLabel8.setText("jLabel3");
        jPanel1.add(jLabel8);

        cvdLabel.setText("connectedLabel1");
        jPanel1.add(cvdLabel);

        // In the lower horizontal group, a left column holds the spinner 77 pixels in,
        // `connectedLabel1` and the 300-wide rail control 45 pixels in, and `connectedLabel2` 67
        // pixels in. `connectedLabel2` is followed by a gap that prefers 191 and can stretch, then
        // `jLabel1`, then 23 pixels. `jPanel1` sits to the right of that column at its preferred
        // width, before the closing container gap.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // The first gap uses GroupLayout.DEFAULT_SIZE. It starts at the default
        // container gap and can stretch up to Short.MAX_VALUE, pushing jLabel2 toward the right
        // edge. Triples of PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE hold a component at its
        // preferred width. The rail control is fixed at 300.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabel2)
                    .addGap(163, 163, 163))
                .addGroup(layout.createSequentialGroup()
                    .addGap(169, 169, 169)
                    .addComponent(connectedCheckbox1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap())
                .addGroup(layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addGap(77, 77, 77)
                            .addComponent(connectedSpinner1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(layout.createSequentialGroup()
                            .addGap(45, 45, 45)
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(connectedLabel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(connectedRailControl1, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)))
                        .addGroup(layout.createSequentialGroup()
                            .addGap(67, 67, 67)
                            .addComponent(connectedLabel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 191, Short.MAX_VALUE)
                            .addComponent(jLabel1)
                            .addGap(23, 23, 23)))
                    .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap())
        );
        // From the top come a 65-pixel gap, the spinner, 18 pixels, then `connectedLabel1`. Next,
        // `connectedLabel2` sits beside a column in which `jPanel1` and `jLabel1` share a bottom
        // edge, with `jLabel2` 50 pixels below. The gap that prefers 22 pixels can stretch and
        // takes spare height, which keeps the rail control and checkbox near the bottom with a
        // fixed 10-pixel bottom margin.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGap(65, 65, 65)
                    .addComponent(connectedSpinner1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(18, 18, 18)
                    .addComponent(connectedLabel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(connectedLabel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel1))
                            .addGap(50, 50, 50)
                            .addComponent(jLabel2)))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 22, Short.MAX_VALUE)
                    .addComponent(connectedRailControl1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(connectedCheckbox1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(10, 10, 10))
        );
    }

    //<editor-fold defaultstate="collapsed" desc="WizardStep implementation">
    @Override
    public void enter()
    {
        jLabel2.setText("entered");
        // All three buttons are enabled on entry, since this page puts no condition on moving on
        // or going back.
        wizard.setPreviousEnabled(true);
        wizard.setNextEnabled(true);
        wizard.setCancelEnabled(true);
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

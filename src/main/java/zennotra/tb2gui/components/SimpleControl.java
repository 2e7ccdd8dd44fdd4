package zennotra.tb2gui.components;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.math.BigDecimal;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;

import zennotra.tb2basics.Instruction;
import zennotra.tb2basics.Socket_Connect;

/**
 * A simple control to set a value over the socket connection
 */
public class SimpleControl extends JPanel 
{
    /**
     * Stays null until setSc is called; sendCommand skips sending while it is null or not
     * connected.
     */
    private Socket_Connect sc;
    
    private String mnemo = "hpv";
    private int min = -100;
    private int max = 100;
    /**
     * Divisor between the slider's integers and the shown value. With 1 the value is shown and
     * sent as an integer. Otherwise it is shown with three decimals, so 250 with scl 100 shows as
     * "2.500".
     */
    private int scl = 1;
    
    /**
     * Creates new SimpleControl with default settings
     */
    public SimpleControl() 
    {
        this("hpv", -100, 100, 1);
    }

    /**
     * Create new SimpleControl with specific settings
     * @param mnemo Mnemo of the monitored/controlled VALUE
     * @param min the minimum value of the monitored node
     * @param max the maximum value of the monitored node
     * @param scl the scale factor between the int-values and the displayed float
     */
    public SimpleControl(String mnemo, int min, int max, int scl) 
    {
        this.mnemo = mnemo;
        this.min = min;
        this.max = max;
        this.scl = scl;
        initComponents();
        applyDefaultSettings();
    }
    
    /**
     * Set the Socket_Connect
     * @param sc 
     */
    public void setSc(Socket_Connect sc)
    {
        this.sc = sc;
    }
    
    /**
     * Apply the current default settings to the GUI components
     */
    private void applyDefaultSettings()
    {
        // Integer midpoint, truncated toward zero: -100..100 gives 0, 0..5 gives 2, -5..0 gives
        // -2.
        int def = (min + max) / 2;
        // JSlider's model keeps min <= value <= max, so each setter may move the other bounds. The
        // value is set last so it lands inside the new range.
        valSlider.setMinimum(min);
        valSlider.setMaximum(max);
        valSlider.setValue(def);
        showValue(def);
        // The config fields are rewritten from the stored settings, so rejected edits are
        // discarded here.
        mnemoField.setText(mnemo);
        minField.setText(Integer.toString(min));
        maxField.setText(Integer.toString(max));
        sclField.setText(Integer.toString(scl));        
    }
    
    /**
     * Apply the settings entered the config panel
     */
    private void applyGuiSettings()
    {
        // Any non-integer in min, max or scl rejects the whole edit. The fields then fall back to
        // the stored settings, not the constructor values.
        try {
            int newmin = Integer.parseInt(minField.getText());
            int newmax = Integer.parseInt(maxField.getText());
            int newscl = Integer.parseInt(sclField.getText());
            String newmnemo = mnemoField.getText();
            // The mnemo must be exactly three characters. Otherwise the numeric edits are dropped
            // as well.
            if (newmnemo.length() != 3)
                applyDefaultSettings();
            else 
            {
                min = newmin;
                max = newmax;
                mnemo = newmnemo;
                scl = newscl;            
                // The slider moves to the midpoint of the new range, but nothing is sent.
                applyDefaultSettings();                
            }
        } catch (NumberFormatException nfe)
        {
            // if something goes wrong, set the default settings
            applyDefaultSettings();
        }
    }
    
    /**
     * Send the command over the socket connection, if connected
     * @param val which should be set
     */
    private void sendCommand(int val)
    {
        // Without a live connection the value is dropped silently.
        if (sc != null && sc.isConnected()) 
        {
            try {
                // The instruction name is "%" plus the mnemo. With scl 100, a raw 250 is sent as
                // 2.5.
                if (scl == 1)
                    sc.putOrder(new Instruction("%" + mnemo, val));
                else
                    sc.putOrder(new Instruction("%" + mnemo, (double) val / scl));
            } catch (InterruptedException ex) {
                // An interrupted send is logged and the command is not retried.
                Logger.getLogger(SimpleControl.class.getName()).log(Level.SEVERE, null, ex);
            }
        }        
    } 
    
    /**
     * Read the value from the value textfield,
     * send it and apply it to the slider.
     */
    private void applyValField()
    {
        try {
            double fval = Double.parseDouble(valField.getText());            
            // Truncated toward zero on the decimal digits: "2.567" with scl 100 gives 256 and
            // "0.29" gives 29. The sent value is not limited to min..max; only the slider clamps
            // its own value.
            int sval = (int) BigDecimal.valueOf(fval).multiply(BigDecimal.valueOf(scl)).doubleValue();
            // Sent before the slider moves. setValue does not send again, because sending is tied
            // only to mouse drags.
            sendCommand(sval);
            valSlider.setValue(sval);           
        }catch(NumberFormatException nfe)
        {
            // Restores the field from the slider's value, shown as everywhere else.
            showValue(valSlider.getValue());
        }   
    }

    /**
     * Shows a value in the value field: as it is for scl 1, else divided by scl with three decimals.
     */
    private void showValue(int sval)
    {
        if (scl == 1)
            valField.setText(Integer.toString(sval));
        else
            valField.setText(String.format("%.3f", (double) sval / scl));
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        valSlider = new JSlider();
        valField = new JTextField();
        jPanel3 = new JPanel();
        mnemoField = new JTextField();
        minField = new JTextField();
        maxField = new JTextField();
        minLabel = new JLabel();
        maxLabel = new JLabel();
        mnemoLabel = new JLabel();
        applyConfigButton = new JButton();
        sclField = new JTextField();
        sclLabel = new JLabel();

        // This and the other initial texts are placeholders. The constructor calls
        // applyDefaultSettings right after initComponents and overwrites them.
        valSlider.setMaximum(1000);
        // Only drags send a value. Clicking the track or using keys moves the slider without
        // sending.
        valSlider.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent evt) {
                valSliderMouseDragged(evt);
            }
        });

        add(valSlider);

        valField.setText("1000");
        valField.setPreferredSize(new Dimension(50, 20));
        // Leaving the field applies and sends it. After Enter, tabbing away sends the same value a
        // second time.
        valField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                valFieldFocusLost(evt);
            }
        });
        valField.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                valFieldKeyPressed(evt);
            }
        });

        add(valField);

        jPanel3.setBorder(BorderFactory.createTitledBorder("Config"));
        jPanel3.setLayout(new GridBagLayout());

        mnemoField.setText("hor");
        mnemoField.setPreferredSize(new Dimension(50, 20));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel3.add(mnemoField, gridBagConstraints);

        minField.setText("0");
        minField.setPreferredSize(new Dimension(50, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel3.add(minField, gridBagConstraints);

        maxField.setText("1000");
        maxField.setPreferredSize(new Dimension(50, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel3.add(maxField, gridBagConstraints);

        minLabel.setText("min");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 4);
        jPanel3.add(minLabel, gridBagConstraints);

        maxLabel.setText("max");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 4);
        jPanel3.add(maxLabel, gridBagConstraints);

        mnemoLabel.setText("mnemo");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 4);
        jPanel3.add(mnemoLabel, gridBagConstraints);

        applyConfigButton.setText("Apply");
        applyConfigButton.setMargin(new Insets(0, 0, 0, 0));
        applyConfigButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                applyConfigButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        jPanel3.add(applyConfigButton, gridBagConstraints);

        sclField.setText("1");
        sclField.setPreferredSize(new Dimension(50, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel3.add(sclField, gridBagConstraints);

        sclLabel.setText("scl");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 4);
        jPanel3.add(sclLabel, gridBagConstraints);

        add(jPanel3);

    }//GEN-END:initComponents

    private void valFieldFocusLost(FocusEvent evt)//GEN-FIRST:event_valFieldFocusLost
    {//GEN-HEADEREND:event_valFieldFocusLost
        applyValField();
    }//GEN-LAST:event_valFieldFocusLost

    private void valFieldKeyPressed(KeyEvent evt)//GEN-FIRST:event_valFieldKeyPressed
    {//GEN-HEADEREND:event_valFieldKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ENTER)
            applyValField();
    }//GEN-LAST:event_valFieldKeyPressed

    private void valSliderMouseDragged(MouseEvent evt)//GEN-FIRST:event_valSliderMouseDragged
    {//GEN-HEADEREND:event_valSliderMouseDragged
       // The slider already holds this within min..max, so it is sent without clamping.
       int sval = valSlider.getValue();
       sendCommand(sval);
       showValue(sval);
    }//GEN-LAST:event_valSliderMouseDragged

    private void applyConfigButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_applyConfigButtonActionPerformed
    {//GEN-HEADEREND:event_applyConfigButtonActionPerformed
        applyGuiSettings();
    }//GEN-LAST:event_applyConfigButtonActionPerformed
    // Variables declaration//GEN-BEGIN:variables
    private JButton applyConfigButton;
    private JPanel jPanel3;
    private JTextField maxField;
    private JLabel maxLabel;
    private JTextField minField;
    private JLabel minLabel;
    private JTextField mnemoField;
    private JLabel mnemoLabel;
    private JTextField sclField;
    private JLabel sclLabel;
    private JTextField valField;
    private JSlider valSlider;
    // End of variables declaration//GEN-END:variables

}

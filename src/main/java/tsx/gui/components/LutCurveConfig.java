/*
 * Holds the display and value settings for one named LUT curve: a colour, two curve arrays, each
 * with its interpolator, reconstructed nodes, a draw range and a value range with a default.
 * setOptions is the only method that checks the value range.
 */
package tsx.gui.components;

import com.j3d.generics.utils.Utils;

import java.awt.Color;

import zennotra.math.LutInterpolator;

public class LutCurveConfig {
  //values
  public String name;
  public Color color;
  public Integer[] splineCurve;
  public LutInterpolator splineSpline;
  public Integer[] loadedCurve;
  public LutInterpolator loadedSpline;
  public double[] reconstructedNodes;
  public double drawMin, drawMax, valMin, valMax, valDef;
  
  //ctor
  public LutCurveConfig(String name){
    this.name = name;
    //sensible defaults
    color = Color.white;
    splineCurve = null;
    splineSpline = null;
    loadedCurve = null;
    loadedSpline = null;
    drawMin = 0;
    drawMax = 1;
    valMin = 0;
    valMax = 65535;
    // The fields are doubles, so the default works out to (65535 + 0) / 2 = 32767.5, not a rounded
    // integer.
    valDef = (valMax + valMin) / 2;
  }
  
  //externals
  public void setOptions(int valMin, int valDef, int valMax, boolean lowerPriority){
    //enforce data validity
    if(valMin > valMax){
      if(lowerPriority){
        valMax = valMin;
      } else {
        valMin = valMax;
      }
    }
    this.valMin = valMin;
    this.valMax = valMax;
    // The default is passed through Utils.clip with the already corrected bounds.
    this.valDef = Utils.clip(valDef, valMin, valMax);
  }
}

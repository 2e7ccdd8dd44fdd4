/*
 * Float CoLa parameter model; the base class registers Float values as double-typed parameters.
 */
package zennotra.colamodel;

import com.j3d.model.FloatModel;

/**
 * Representation of float CoLa Parameter
 */
public class CoLaFloatModel
    extends CoLaModel<Float>
    implements FloatModel
{

    public CoLaFloatModel(String mnemo, float value) {
        super(mnemo, value);
    }
    
}

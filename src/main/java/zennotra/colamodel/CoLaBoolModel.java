/*
 * Boolean CoLa parameter model; the base class registers its value as a bool-typed parameter.
 */
package zennotra.colamodel;

import com.j3d.model.BoolModel;

/**
 * Representation of boolean CoLa Parameter
 */
public class CoLaBoolModel 
    extends CoLaModel<Boolean>
    implements BoolModel
{

    public CoLaBoolModel(String mnemo, boolean value) {
        super(mnemo, value);
    }
    
}

/*
 * Integer CoLa parameter model; the base class registers its value as an int-typed parameter.
 */
package zennotra.colamodel;

import com.j3d.model.IntModel;

/**
 * Implementation for Integer Cola Parameters
 */
public class CoLaIntModel
    extends CoLaModel<Integer>
    implements IntModel
{

    public CoLaIntModel(String mnemo, int value) {
        super(mnemo, value);
    }
    
}

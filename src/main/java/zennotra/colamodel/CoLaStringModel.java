/*
 * String CoLa parameter model; the base class notifies listeners only when the new text differs.
 */
package zennotra.colamodel;

import com.j3d.model.StringModel;

/**
 * Representation of string CoLa Parameter
 */
public class CoLaStringModel 
    extends CoLaModel<String>
    implements StringModel
{

    public CoLaStringModel(String mnemo, String value) {
        super(mnemo, value);
    }
    
}

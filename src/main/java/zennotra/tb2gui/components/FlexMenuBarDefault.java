package zennotra.tb2gui.components;

import java.util.Observable;

/**
 * This is a template class that can be used to create an app specific instance.
 * In order to use it -- first properly override all the methods implemented by a parent
 * class.
*/
public class FlexMenuBarDefault extends FlexMenuBar {
 public FlexMenuBarDefault(String codebase, int type) {
  super(codebase, type);
 }


 /**
  * Ignores observer updates and global settings updates. Subclasses override these to react.
  */
 @Override
 public void update(Observable o, Object arg) {


 }
 public void applyGlobalSettingsUpdate(String msg) {

 }
}

// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.model.motor;

/** A motor of a rig, seen as a model. */
public interface MotorModel {
}

// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.model;

/** A model of a Float value. */
public interface FloatModel extends Model<Float> {
}

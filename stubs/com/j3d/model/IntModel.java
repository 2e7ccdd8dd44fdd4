// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.model;

/** A model of a Integer value. */
public interface IntModel extends Model<Integer> {
}

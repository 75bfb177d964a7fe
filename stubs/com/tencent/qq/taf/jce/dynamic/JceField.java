// Replacement for outside code: stands in for the vendor's JCE serialization library
// (com.tencent.qq.taf.jce.dynamic.JceField), which no package registry serves. Only the tag that
// the repo's JceFieldComparator sorts by.
package com.tencent.qq.taf.jce.dynamic;

/** A field of a struct read without a generated class: its tag number. */
public abstract class JceField {
	private final int tag;

	protected JceField(int tag) {
		this.tag = tag;
	}

	public int getTag() {
		return this.tag;
	}
}

/*
 * Holds a label string behind accessors and a name string kept in a public field with no
 * accessors.
 */
package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

public class LabelInfo implements Serializable {

	private String label;
	public String name;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}

package com.tencent.gqq2010.utils.coreui;

/**
 * A dialog button: its label, its kind and its priority among the buttons.
 */
public class Command {
	public final String label;
	public final int type;
	public final int priority;

	public Command(String label, int type, int priority) {
		this.label = label;
		this.type = type;
		this.priority = priority;
	}
}

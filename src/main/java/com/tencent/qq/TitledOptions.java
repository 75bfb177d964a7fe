/*
 * Holds a title, its option strings and an index. All three are set in the constructor and
 * afterwards only read through getters.
 */
package com.tencent.qq;

/**
 * 带标题的选项
 */
class TitledOptions {

	//标题
	private String title;
	//选项
	private String[] options;
	private int index;
	
	public TitledOptions(String title, String[] options, int index) {
		this.options = options;
		this.title = title;
		this.index = index;
	}
	
	public String[] getOptions() {
		return options;
	}

	public String getTitle() {
		return title;
	}

	public int getIndex() {
		return index;
	}
}

package com.tencent.qq.ui;

/**
 * One choice on the add-friend options screen: its name, the option id sent to the server, the
 * id of the option that follows it, and its place in the list (seq).
 */
class OptionItem {
	final AddFriendOption owner;
	final String name;
	final int optionId;
	final int nextId;
	final int seq;

	OptionItem(AddFriendOption owner, String name, int optionId, int nextId, int seq) {
		this.owner = owner;
		this.name = name;
		this.optionId = optionId;
		this.nextId = nextId;
		this.seq = seq;
	}

	boolean isSelected() {
		return owner.selectedItem == this;
	}
}

package com.tencent.gqq2010.core.im;

import com.tencent.gqq2010.core.im.util.ShownFormula;

/**
 * Orders buddy records by group index, status priority and uin.
 */
class BuddyRecordComparator implements ShownFormula {
	/**
	 * Logical-compare two BuddyRecord object's state and uin value.
	 * 
	 * @param rec0 left side BuddyRecord value
	 * @param rec1 right side BuddyRecord value
	 * @return -1 if rec0 sorts first, 1 if rec1 sorts first, 0 if equal or either is null
	 */
	@Override
	public int compare(Object rec0, Object rec1) {
		// If either side is null, the result is 0.
		int result = 0;

		if (rec0 != null && rec1 != null) {
			BuddyRecord r0, r1;
			r0 = (BuddyRecord) rec0;
			r1 = (BuddyRecord) rec1;

			if (r0.getGroupId() < r1.getGroupId()) {
				result = -1;
			}
			else if (r0.getGroupId() > r1.getGroupId()) {
				result = 1;
			}
			else if (r0.getGroupId() == r1.getGroupId()) {
				short uStatus0 = r0.getOnlineStatus();
				short uStatus1 = r1.getOnlineStatus();

				// Priority bits: status 10 gives 8, status 30 gives 4, others give 0; highlighted
				// adds 2; flag bit 4 adds 1. Higher priority sorts first, so status 10 alone (8)
				// comes before status 30, highlighted and flagged (7).
				int iPrivior0 = 0;
				int iPrivior1 = 0;

				switch (uStatus0) {
					default:
					case 20:
						break;
					case 30:
						iPrivior0 |= 4;
						break;
					case 10:
						iPrivior0 |= 8;
						break;
				}
				switch (uStatus1) {
					default:
					case 20:
						break;
					case 30:
						iPrivior1 |= 4;
						break;
					case 10:
						iPrivior1 |= 8;
						break;
				}

				if (r0.hasMqqLevel()) {
					iPrivior0 |= 2;
				}
				if (r1.hasMqqLevel()) {
					iPrivior1 |= 2;
				}

				if ((r0.getUinLevel() & 4L) != 0) {
					iPrivior0 |= 1;
				}
				if ((r1.getUinLevel() & 4L) != 0) {
					iPrivior1 |= 1;
				}

				if (iPrivior0 > iPrivior1) {
					result = -1;
				}
				else if (iPrivior0 < iPrivior1) {
					result = 1;
				}
				else if (iPrivior0 == iPrivior1) {
					// Equal priority falls back to ascending uin.
					if (r0.getUin() < r1.getUin()) {
						result = -1;
					}
					else if (r0.getUin() > r1.getUin()) {
						result = 1;
					}
					else if (r0.getUin() == r1.getUin()) {
						result = 0;
					}
				}
			} // if (r0.getGroupId() == r1.getGroupId())
		}
		return result;
	}
}

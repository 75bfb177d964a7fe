/*
 * Holds a fixed reference to the UserData given at construction.
 */
package com.tencent.gqq2010.core.im;

class OwnerHolder {
    final UserData owner;

    OwnerHolder(UserData paramUserData) {
        this.owner = paramUserData;
    }
}

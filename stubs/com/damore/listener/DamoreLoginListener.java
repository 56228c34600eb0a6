/* Part of the stand-in for the publisher's Damore SDK: answers a sign-in. */
package com.damore.listener;

import com.damore.entity.DamoreLoginInfo;

public interface DamoreLoginListener {
    void DamoreLoginInfo(DamoreLoginInfo loginInfo);
}

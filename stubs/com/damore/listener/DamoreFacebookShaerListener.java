/* Part of the stand-in for the publisher's Damore SDK: answers a share. */
package com.damore.listener;

public interface DamoreFacebookShaerListener {
    void onSuccess();

    void onError(String message);

    void onCancel();
}

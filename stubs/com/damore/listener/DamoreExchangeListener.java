/* Part of the stand-in for the publisher's Damore SDK: answers a payment. */
package com.damore.listener;

public interface DamoreExchangeListener {
    void paymentSucces();

    void paymentFailure();
}
